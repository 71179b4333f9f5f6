package com.mivino.GameTemplate;

public final class R {

    public static final class attr {
    }

    public static final class color {
        public static final int clipimage_gray = 2131099649;
        public static final int clipimage_white = 2131099648;
    }

    public static final class drawable {
        public static final int border4 = 2130837504;
        public static final int close_button = 2130837505;
        public static final int diamonds = 2130837506;
        public static final int gamesdk_shape_background = 2130837507;
        public static final int gamesdk_shape_delete_button = 2130837508;
        public static final int ic_launcher = 2130837509;
        public static final int icon = 2130837510;
        public static final int nav_back_normal = 2130837511;
        public static final int nav_back_pressing = 2130837512;
        public static final int selector_cilpimage = 2130837513;
        public static final int selector_nav_back = 2130837514;
    }

    public static final class id {
        public static final int album = 2131296258;
        public static final int btwebview_video_full = 2131296272;
        public static final int button1 = 2131296273;
        public static final int button2 = 2131296274;
        public static final int button3 = 2131296275;
        public static final int cancleBtn = 2131296262;
        public static final int capture = 2131296259;
        public static final int clipImageLayout = 2131296260;
        public static final int gamesdk_alert_content_container = 2131296264;
        public static final int gamesdk_alert_first_text = 2131296265;
        public static final int gamesdk_alert_negative = 2131296267;
        public static final int gamesdk_alert_second_text = 2131296266;
        public static final int imageView_logo = 2131296256;
        public static final int layout = 2131296261;
        public static final int openAgreement = 2131296277;
        public static final int okBtn = 2131296263;
        public static final int relative = 2131296268;
        public static final int shieldevent = 2131296257;
        public static final int system_webview = 2131296269;
        public static final int webborderImageView = 2131296270;
        public static final int webUniversal = 2131296276;
        public static final int webview_close_imageview = 2131296271;
    }

    public static final class layout {
        public static final int activity_main = 2130903045;
        public static final int bt_splansh = 2130903040;
        public static final int clipimageselect = 2130903041;
        public static final int crop_image_layout = 2130903042;
        public static final int permission_dialog_alert = 2130903043;
        public static final int systemweb = 2130903044;
    }

    public static final class raw {
        public static final int beep = 2131034112;
    }

    public static final class string {
        public static final int app_name = 2131165188;
        public static final int op_open_notification_tip_cancel = 2131165187;
        public static final int op_open_notification_tip_content = 2131165185;
        public static final int op_open_notification_tip_sure = 2131165186;
        public static final int op_open_notification_tip_title = 2131165184;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230720;
        public static final int AppTheme = 2131230721;
        public static final int MyDialogStyle3 = 2131230723;
        public static final int _dialog_style = 2131230722;
    }

    public static final class xml {
        public static final int bt_file_paths = 2130968576;
    }
}

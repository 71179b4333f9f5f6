package com.platform.sdklibrary;

/**
 * 自动生成 R文件
 *
 */
public final class R {

	public static final class xml {
		public static final int bt_file_paths=0x7f040000;
	}

	public static final class style {
		public static final int AppBaseTheme=0x7f080000;
		public static final int AppTheme=0x7f080001;
        /**
         *自定义弹框风格
         */
		public static final int _dialog_style=0x7f080002;
	}
	
	public static final class string {
        public static final int op_open_notification_tip_title=0x7f070000;
        public static final int op_open_notification_tip_content=0x7f070001;
        public static final int op_open_notification_tip_sure=0x7f070002;
        public static final int op_open_notification_tip_cancel=0x7f070003;
        public static final int app_name=0x7f070004;
	}
	
	public static final class raw {
        public static final int beep = 0x7f050000;
	}
	
	public static final class layout {
        public static final int clipimageselect = 0x7f030001;
        public static final int crop_image_layout = 0x7f030002;
        public static final int permission_dialog_alert = 0x7f030003;
        public static final int systemweb = 0x7f030004;
	}
	
	public static final class id {
        public static final int shieldevent = 0x7f090001;
        public static final int album = 0x7f090002;
        public static final int capture = 0x7f090003;
        public static final int clipImageLayout = 0x7f090004;
        public static final int layout = 0x7f090005;
        public static final int cancleBtn = 0x7f090006;
        public static final int okBtn = 0x7f090007;
        public static final int gamesdk_alert_content_container = 0x7f090008;
        public static final int gamesdk_alert_first_text = 0x7f090009;
        public static final int gamesdk_alert_second_text = 0x7f09000a;
        public static final int gamesdk_alert_negative = 0x7f09000b;
        public static final int relative = 0x7f09000c;
        public static final int system_webview = 0x7f09000d;
        public static final int webborderImageView = 0x7f09000e;
        public static final int webview_close_imageview = 0x7f09000f;
	}
	
	public static final class drawable {
        public static final int border4 = 0x7f020000;
        public static final int close_button = 0x7f020001;
        public static final int diamonds = 0x7f020002;
        public static final int gamesdk_shape_background = 0x7f020003;
        public static final int gamesdk_shape_delete_button = 0x7f020004;
        public static final int ic_launcher = 0x7f020005;
        public static final int nav_back_normal = 0x7f020007;
        public static final int nav_back_pressing = 0x7f020008;
        public static final int selector_cilpimage = 0x7f020009;
        public static final int selector_nav_back = 0x7f02000a;
	}
	
	public static final class color {
        public static final int clipimage_white = 0x7f060000;
        public static final int clipimage_gray = 0x7f060001;
	}
}

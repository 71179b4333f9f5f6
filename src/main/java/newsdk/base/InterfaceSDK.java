/*
 * Defines the contract each platform SDK adapter implements and the string codes shared across the
 * SDK: result codes, action ids and temporary event ids. Every operation and callback takes its
 * arguments as one JSONObject.
 */
package newsdk.base;

import org.json.JSONObject;

public interface InterfaceSDK {
    //回调参数
    public static  String SUCCESS = "0";
    /**
     * Interface fields are implicitly public static final, so these codes cannot be reassigned;
     * they are strings and must be compared with equals, not ==.
     */
    public static String FAILED = "1";
    public static String CANCEL = "2";

    //sdk操作函数 方法名定义 保持规范 内部 外部都按照此方法名和参数调用
    public static String kInit = "1";
    /**
     * Action ids are distinct numeric strings listed out of numeric order; a new id must not reuse
     * any value already listed here.
     */
    public static String kLogin = "2";
    public static String kGetServerlist = "3";
    public static String kGetHash = "4";
    public static String kGetVersion = "5";
    public static String kPay = "6";
    public static String kQuit = "7";
    public static String kLogout = "8";
    public static String kCrash = "9";
    public static String kDiffAccount = "10";

    //callback action type；
    public static String kShareBack = "11";

    public static String kPlayFinish = "12";// 播放完成
    public static String kLowMemory = "13";// 内存警告

    public static String kHandleOpenURL = "14";
    public static String kShowLogoFinish = "15";
    public static String kWebViewResUrlParms = "29";
    public static String kCaptureScreen = "30";//截屏
    public static String kNetworkCapture = "31";
    public static String kPermissionResult = "32";//权限处理完成后的回调
    public static String kScan = "33";//扫描
    public static String kCameraAR = "36";



    public static String kHandleUrl = "26";
    public static String kIssueDJOrders = "24";
    public static String kGetUserInformation = "21";

    public static String kCurrencyType = "37";//查询货币类型

    public static String kSendLog = "38";

    public static String kCacheWebUrlResult = "39";// 缓存页面地址
    public static String kNetworkPrivayResult = "40";// 隐私协议是否同意网络连接

    public static String kSendDohLog = "41";

    public static String kGetCropImagePath = "42";

    public static String kGetUserBind = "45";//获取绑定信息

    public static String kRestoreCompletedResult = "47";
    public static String kGetPayInfo = "48";//获取购买信息
    public static String kBind = "49";//绑定/解绑账号


    //sdk临时事件 定义参数
    public static String kNotchChange = "99";
    /**
     * Temporary event ids are 99 and 98, above every action id.
     */
    public static String kOrientationChange = "98";

    String getPlatform();

    void sendInformationToPlatform(JSONObject jsonObject);
    void initialize(JSONObject jsonObject);

    //回调相关 定义保持一致
    void initCallBack(JSONObject jsonObject);
    void login(JSONObject jsonObject);
    void loginCallBack(JSONObject jsonObject);
    void logoutCallBack(JSONObject jsonObject);
    void pay(JSONObject jsonObject);
    void payCallBack(JSONObject jsonObject);
    void logout(JSONObject jsonObject);
    /**
     * Besides getPlatform, the only operation that returns a value, given as a string.
     */
    String isLogined(JSONObject jsonObject);
    void exit(JSONObject jsonObject);


    void showToolBar(JSONObject jsonObject);
    void hideToolBar(JSONObject jsonObject);
    void enterUserCenter(JSONObject jsonObject);

}

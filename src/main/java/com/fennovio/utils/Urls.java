/*
 * Holds base addresses and endpoint path fragments for the server calls; each fragment is appended
 * to a base URL. googlePay is a format string whose %s must be filled before use. The fields are
 * public and not final, so any code can reassign them while the program runs.
 */
package com.fennovio.utils;

public class Urls {
    /**
     * base url
     */
    public static String BASE_LOGIN_URL = "https://msdk.vendor-one.example/sdk/";

    public static String BASE_LOGIN_JAPAN_URL = "https://msdk.vendor-two.example/sdk/";

    public static String WEB_BASE_LOGIN_URL = "https://websdk.vendor-one.example/user/";

    /**
     * msdk 获取服务器时间
     */
    public static String getTime = "gettime";

    /**
     * msdk 统一登录
     */
    public static String sdkLogin = "sdklogin";

    /**
     * msdk 游客登录
     */
    public static String guestLogin = "guestuser";

    /**
     * sdk 账号中心
     */
    public static String userCenter = "sdklogin";

    /**
     * user_agree
     */
    public static String user_agree = "help/getagreeversion";

    /**
     * 绑定账号
     */
    public static String binduser = "bindaccount";

    /**
     * This is the only fragment here that ends in a slash, so anything appended after it forms a
     * further path segment.
     */
    public static String forgetpasswd = "forgetpasswd/";

    /**
     * Same value as sdkLogin and userCenter, so all three names request the same path.
     */
    public static String userUpgrade = "sdklogin";

    /**
     * 谷歌支付订单
     */
    public static String googlePay = "sdkexchange/google/%s/android";

    public static String createorder = "createorder";


    public static String getuserextra = "getuserextra";
}

package com.branefen.http;

/**
 * The account server's addresses. The three base URLs are set by GamePlatform.initSDK from the
 * asset urls.json; the others are paths under them.
 */
public class Urls {
    /**
     * Empty until initSDK sets them from urls.json.
     */
    public static String BASE_LOGIN_URL = "";
    public static String BASE_WEB_URL = "";
    public static String UNIVESAL_WEB_REQUEST_URL = "";

    public static String URL_TIME = "gettime";
    public static String URL_GETSWITCH = "getswitch";
    public static String URL_AGREEVERSION = "getagreeversion";
    public static String URL_LOGIN = "login";
    public static String URL_FAST = "fastreg";
    public static String URL_CODE = "captcha";
    public static String URL_PHONECODE = "phonecode";
    public static String URL_CHECKCODE = "checkcode";
    /**
     * Unlike the others, this path starts with a slash, so a join that adds its own slash would
     * double it.
     */
    public static String URL_GETUSERINFO = "/user/getuserinfo";
    public static String URL_USERCENTER = "usercenter";
    public static String URL_USERAGREE = "useragree";
    public static String URL_CHANGEPWD = "changepwd";
    public static String InformationChildren = "";
}

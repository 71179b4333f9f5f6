/*
 * Holds the shared constants: request parameter names and action values for the HTTP API, Intent
 * extra keys, request and result codes for activity results, and names for the local user
 * database. Every field is public static but not final, so any code can reassign it at runtime.
 * INTENT_NAME and INTENT_PWD carry the credentials that the fast-register screen reads, and
 * INTENT_WEBURL carries the page address handed to WebViewActivity.
 */
package com.branefen.utils;

/**
 * 常量管理类
 */
@SuppressWarnings("unused")
public class Constants {

    // 请求参数名称
    public static String
            PARMNAME_APPID = "appid",
            PARMNAME_ACTION = "action",
            PARMNAME_OS = "os",
            PARMNAME_MEDIAID = "mediaid",
            PARMNAME_USERNAME = "username",
            PARMNAME_PASSWORD = "password",
            PARMNAME_EMAIL = "email",
            PARMNAME_TIME = "time",
            PARMNAME_SIGN = "sign",
            PARMNAME_ACCESSTOKEN = "access_token",
            PARMNAME_OPENID = "openid",
            PARMNAME_DEVICEID = "deviceid",
            PARMNAME_MOBILENUM = "mobilenum",
            PARMNAME_CODE = "code",
            PARMNAME_TOKEN = "token",
            PARMNAME_FBTOKEN = "fbtoken",
            PARMNAME_UID = "uid",
            PARMNAME_GOLD = "gold",
            PARMNAME_TYPE = "type",
            PARMNAME_SERVERID = "serverid",
            PARMNAME_EXT = "ext",
            PARMNAME_EXT2 = "ext2",
            PARMNAME_PVERSION = "pversion",
            PARMNAME_PERSON_NAME = "realname",
            PARMNAME_PERSON_CODE = "idcard",
            PARMNAME_PERSON_JSON = "json";


    public static String
            ACTION_REGISTER = "register",
            ACTION_LOGIN = "login",
            ACTION_MOBILEREG = "mobilereg",
            ACTION_QQ = "qq",
            ACTION_WX = "wx",
            ACTION_FB = "fb";

    //Intent 传值
    public static String
            INTENT_APPID = "appid",
            INTENT_NAME = "name",
            INTENT_PWD = "pwd",
            INTENT_WEBURL = "weburl";


    //OS值
    public static String OS = "android";
    // Request code
    public static int REQCODE_LOGININFO = 1;//登录界面
    /**
     * UserRegisterTypeActivity uses this one request code for both the name and the phone
     * registration screens.
     */
    public static int REQCODE_REGISTEINFO = 2;//注册信息
    public static int REQCODE_PAYINFO = 3;
    public static int REQCODE_OVERLAY_PERMISSION = 4;
    // Result code
    public static int RESCODE_LOGININFO = 1001;//密码登录
    public static int RESCODE_CODELOGIN = 1002;//验证码登录
    /**
     * UserRegisterFastActivity returns this code along with the generated username and password
     * under PARMNAME_USERNAME and PARMNAME_PASSWORD.
     */
    public static int RESCODE_FASTLOGIN = 1003;//快速登录

    /**
     * UserRegisterTypeActivity forwards exactly these two registration codes, with their data, to
     * its own caller.
     */
    public static int RESCODE_USERREGISTE = 2001;
    public static int RESCODE_PHONEREGISTE = 2002;


    // Local user database
    public static String USERCODE = "usercode";
    /**
     * This is the database file name, and USERLOGINTABLE below is the table name inside it.
     */
    public static String USERSQL = "gameuser.db";
    public static String USERLOGINTABLE = "userInfoTable";

    public static String FLG_DEFAULTLOGIN = "1";

    public static String P_KEY = "gamesdk";
}

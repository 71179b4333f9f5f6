/*
 * Holds shared constants: result codes exchanged between modules, the account database file name,
 * a username pattern and a key for the protocol-version flag. The result codes are distinct
 * integers from 2 to 14 with 3 unused, so a new code must not reuse an existing value.
 */
package com.fennovio.utils;

public class Constant {
    /**
     * 其他模块跳转游戏确定按钮回调值
     */
    public static final int RESULTCODE_ENTER_GAME = 2;
    /**
     * 其他模块返回登录失败回调值
     */
    public static final int RESULTCODE_ACCOUNT_LOGIN_FAIL = 4;
    /**
     * 其他模块返回登录成功回调值
     */
    public static final int RESULTCODE_LOGIN_SUCCESS = 5;
    /**
     * 模块调用登录模块，登录取消
     */
    public static final int RESULTCODE_LOGIN_CANCEL = 6;
    /**
     * 其他模块跳转绑定Facebook成功
     */
    public static final int RESULTCODE_BIND_FACEBOOK_SUCCESS = 7;

    /**
     * Account模块跳转返回注册成功回调值
     */
    public static final int RESULTCODE_ACCOUNT_REGISTER_SUCCESS = 8;
    /**
     * Account模块跳转返回登录成功回调值
     */
    public static final int RESULTCODE_ACCOUNT_LOGIN_SUCCESS = 9;
    /**
     * Account模块跳转返回绑定成功回调值
     */
    public static final int RESULTCODE_ACCOUNT_BIND_SUCCESS = 10;
    /**
     * 模块调用登录模块，跳转账号绑定页面
     */
    public static final int RESULTCODE_BIND_PANDA = 11;
    /**
     * 模块调用登录模块回调：服务条款同意
     */
    public static final int RESULTCODE_PROTOCOL_AGREE = 12;
    /**
     * 模块调用登录模块回调：协议服务器错误
     */
    public static final int RESULTCODE_PROTOCOL_ERROR = 13;
    /**
     * 模块切换国家地区回调：国家地区
     */
    public static final int RESULTCODE_COUNTRY_CODE = 14;

    public static final String DB_NAME = "account.db";

    /**
     * Matches 6 to 14 characters, each an ASCII letter, digit or underscore, anchored at both
     * ends. For example, "abc_12" matches, while "abc12" (too short) and "user-name" (hyphen) do
     * not.
     */
    public static final String PATTERN_USERNAME = "^[a-zA-Z0-9_]{6,14}$";
    /**
     * 协议新版本标志字段
     */
    public static final String PROTOCOL_VERSION = "protocol_version";



}

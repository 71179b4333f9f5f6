/*
 * Holds the pay SDK's view of a player. It is Serializable so it can travel in a Bundle, as
 * PlatformActivity passes it. The bound account kinds are kept as JSON text and parsed again on
 * each getBindSSonType call.
 */
package com.fennovio.bean;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The logged-in player as the pay SDK keeps it; bindSSonType lists the kinds of account bound to it.
 */
public class UserInfo implements Serializable {
    private String userName = "";
    private String token = "";
    private String passWord = "";
    private String cookie = "";
    private int type;
    private int isBind;
    /**
     * Starts as the empty array "[]". The setter stores any text unchecked, and text that is not a
     * JSON array reads back as an empty array instead of throwing.
     */
    private String bindSSonType = "[]";

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsBind() {
        return isBind;
    }

    public void setIsBind(int isBind) {
        this.isBind = isBind;
    }

    /** The bound kinds, as a JSON array (empty when none). */
    public JSONArray getBindSSonType() {
        try {
            // A new JSONArray on each call, so changing the returned array leaves the stored text
            // untouched.
            return new JSONArray(bindSSonType);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public void setBindSSonType(String bindSSonType) {
        this.bindSSonType = bindSSonType;
    }
}

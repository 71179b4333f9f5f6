/*
 * Parses a fast-registration reply into a bean holding an error code, an error description, a
 * username and a password, which callers then read through the getters. If parsing fails, fromJson
 * prints the stack trace and returns null, not a partly filled bean.
 */
package com.branefen.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class FastRegBean {
    /**
     * Stays -1 only for beans made with the constructor, because fromJson always overwrites it
     * with the required errornu value.
     */
    private int errornu = -1;//错误码信息
    private String errordesc = "";//错误具体描述
    private String username = "";
    private String password = "";

    public FastRegBean() {
    }

    public int getErrornu() {
        return errornu;
    }

    public void setErrornu(int errornu) {
        this.errornu = errornu;
    }

    public String getErrordesc() {
        return errordesc;
    }

    public void setErrordesc(String errordesc) {
        this.errordesc = errordesc;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }


    /**
     * errornu and errordesc are required, so a missing or wrongly typed key throws JSONException
     * and the method returns null. username and password use optString, which gives an empty
     * string when the key is absent.
     */
    public static FastRegBean fromJson(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);

            FastRegBean bean = new FastRegBean();
            bean.setErrornu(json.getInt("errornu"));
            bean.setErrordesc(json.getString("errordesc"));
            bean.setUsername(json.optString("username"));
            bean.setPassword(json.optString("password"));
            return bean;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}

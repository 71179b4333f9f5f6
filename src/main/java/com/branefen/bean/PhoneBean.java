/*
 * Parses a reply that carries only an error code and a description. fromJson prints the stack
 * trace and returns null when the text is not valid JSON or either key is missing.
 */
package com.branefen.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneBean {
    /**
     * Stays -1 only for beans made with the constructor; fromJson always overwrites it.
     */
    private int errornu = -1;//错误码信息
    private String errordesc = "";//错误具体描述

    public PhoneBean() {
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

    public static PhoneBean fromJson(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);

            PhoneBean bean = new PhoneBean();
            bean.setErrornu(json.getInt("errornu"));
            bean.setErrordesc(json.getString("errordesc"));
            return bean;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}

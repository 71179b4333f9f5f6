/*
 * Parses a login reply into a mostly read-only result: fromJson writes the private fields
 * directly, and a few setters let callers change userName, protocolStatus and applyDel afterwards.
 * Only errornu and errordesc decide whether parsing succeeds. Every other value falls back to a
 * default from an opt method, and three status values are kept as strings of integers.
 */
package com.branefen.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginInfo {

    private int errornu = -1;//错误码信息
    private String uid = "";
    private String errordesc = "";//错误具体描述
    private String token = "";
    private String userName = "";
    private String passWord = "";
    private int code = 0;//跳转代码

    private String sendGiftStatus = "";

    private String idcardStatus = "";
    private String isforce = "";
    /**
     * Stays null when the reply has no bind_type array; getBindType handles that case.
     */
    private String[] bindType;
    /**
     * Defaults to "0", and fromJson never sets it, so only setProtocolStatus changes it.
     */
    private String protocolStatus = "0";
    private String applyDel = "";

    public String getApplyDel() {
        return applyDel;
    }

    public void setApplyDel(String applyDel) {
        this.applyDel = applyDel;
    }

    public LoginInfo() {
    }

    public int getErrornu() {
        return errornu;
    }

    public String getUid() {
        return uid;
    }

    public String getErrordesc() {
        return errordesc;
    }

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Exposes only the first bind type, or an empty string when the array is absent or empty. Any
     * later entries are stored but cannot be read.
     */
    public String getBindType() {
        if(bindType != null && bindType.length > 0){
            return bindType[0];
        }else{
            return "";
        }

    }

    public String getPassWord() {
        return passWord;
    }

    public int getCode() {
        return code;
    }

    public String getSendGiftStatus() {
        return sendGiftStatus;
    }

    public String getIdcardStatus() {
        return idcardStatus;
    }

    public void setUserName(String userName){
        this.userName = userName;
    }

    public String getIsforce() {
        return isforce;
    }

    public String getProtocolStatus() {
        return protocolStatus;
    }

    public void setProtocolStatus(String protocolStatus) {
        this.protocolStatus = protocolStatus;
    }

    public static LoginInfo fromJson(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);

            LoginInfo loginInfo = new LoginInfo();
            loginInfo.errornu=json.getInt("errornu");
            loginInfo.errordesc=json.getString("errordesc");
            // optInt returns 0 when the key is missing or not numeric, so these status strings
            // become "0", never empty. For example, a reply without isforce gives isforce "0".
            loginInfo.idcardStatus=String.valueOf(json.optInt("idcardStatus"));
            loginInfo.isforce=String.valueOf(json.optInt("isforce"));
            loginInfo.sendGiftStatus=String.valueOf(json.optInt("sendGiftStatus"));
            loginInfo.token=json.optString("token");
            loginInfo.code =json.optInt("code");
            // The JSON keys differ from the field names: username fills userName and userpwd fills
            // passWord.
            loginInfo.userName = json.optString("username");
            loginInfo.passWord = json.optString("userpwd");
            loginInfo.applyDel = json.optString("applyDel");


            // optJSONArray returns null when the key is missing or holds a non-array, and bindType
            // then stays null. A JSONException raised while copying elements discards the whole
            // result, and the method returns null.
            JSONArray jarray = json.optJSONArray("bind_type");
            if(jarray != null){
                loginInfo.bindType = new String[jarray.length()];
                for(int i=0;i<jarray.length();++i){
                    loginInfo.bindType[i] = jarray.getString(i);
                }
            }

            return loginInfo;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}

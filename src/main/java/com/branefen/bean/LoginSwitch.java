/*
 * Parses the login switch configuration: fromJson reads the nested login object and builds one
 * Swtch per feature, each holding an icon flag, a status, a message and an optional
 * force-real-name flag. The weixin, guestuser, userlogin and userreg switches are required, so if
 * any of them is missing the whole parse fails and returns null. encrypt and autoOutTime are
 * optional and are left null, so callers must null-check those two fields.
 */
package com.branefen.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginSwitch {
    public Swtch weixinSwtch;
    public Swtch guestSwtch;
    public Swtch userLoginSwtch;
    public Swtch userRegSwtch;
    public Swtch encryptSwtch;
    public Swtch autoOutTimeSwtch;

    public static class Swtch {
        public int isshowicon;
        public int status;
        public int forcerealname;
        public String msg;

        /**
         * isshowicon, status and msg are required and throw JSONException, which reaches
         * fromJson's catch and makes it return null. forcerealname defaults to 0.
         */
        public Swtch(JSONObject json) throws JSONException {
            isshowicon = json.getInt("isshowicon");
            status = json.getInt("status");
            msg = json.getString("msg");
            forcerealname = json.optInt("forcerealname");
        }
    }

    public static LoginSwitch fromJson(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            JSONObject login = json.getJSONObject("login");

            LoginSwitch swch = new LoginSwitch();
            swch.weixinSwtch = new Swtch(login.getJSONObject("weixin"));
            swch.guestSwtch = new Swtch(login.getJSONObject("guestuser"));
            swch.userLoginSwtch = new Swtch(login.getJSONObject("userlogin"));
            swch.userRegSwtch = new Swtch(login.getJSONObject("userreg"));
            // encrypt is optional, and encryptSwtch stays null when it is absent.
            if(login.optJSONObject("encrypt")!=null){
                swch.encryptSwtch = new Swtch(login.optJSONObject("encrypt"));
            }
            if(login.optJSONObject("autoOutTime")!=null){
                swch.autoOutTimeSwtch = new Swtch(login.optJSONObject("autoOutTime"));
            }
            return swch;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}

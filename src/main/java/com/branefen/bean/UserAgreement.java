/*
 * Parses the agreement-version reply into a holder whose package-private fields are set only
 * inside formJson. Unlike the other parsers in this package, it passes JSONException to the caller
 * instead of returning null.
 */
package com.branefen.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAgreement {
    int status;
    String agreeUrl;
    String userAgree;
    String userPrivacy;
    String agreeVersion;

    public int getStatus() {
        return status;
    }

    public String getAgreeUrl() {
        return agreeUrl;
    }

    public String getUserAgree() {
        return userAgree;
    }

    public String getUserPrivacy() {
        return userPrivacy;
    }

    public String getAgreeVersion() {
        return agreeVersion;
    }

    /**
     * Required keys are errornu at the top level, the data object, and status and version inside
     * data. agreeUrl, userAgree and userPrivacy default to empty strings. The error code is read
     * but neither stored nor checked, so a reply with a nonzero code still parses if data is
     * present.
     */
    public static UserAgreement formJson(String jsonStr) throws JSONException {
        JSONObject json = new JSONObject(jsonStr);
        // throws if the response has no error code
        json.getInt("errornu");
        JSONObject data = json.getJSONObject("data");
        int status = data.getInt("status");
        String agreeVersion = data.getString("version");
        String agreeUrl = data.optString("agreeUrl");
        String userAgree = data.optString("userAgree");
        String userPrivacy = data.optString("userPrivacy");

        UserAgreement _userAgree = new UserAgreement();
        _userAgree.status = status;
        _userAgree.agreeUrl = agreeUrl;
        _userAgree.userAgree = userAgree;
        _userAgree.userPrivacy = userPrivacy;
        _userAgree.agreeVersion = agreeVersion;
        return _userAgree;
    }
}

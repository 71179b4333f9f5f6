package com.fennovio.utils;

import android.content.Context;

import newsdk.base.PlatformUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers of the pay SDK; its settings are the asset channel_sdkconfig.json.
 */
public class Utils {

    public static boolean isEmptyOrNull(String text) {
        return com.branefen.utils.Utils.isEmptyOrNull(text);
    }

    public static int findResID(Context context, String name, String type) {
        return com.branefen.utils.Utils.findResID(context, name, type);
    }

    /** The request signature, made as the account SDK makes it. */
    public static String getSign(com.bt.http.HttpParams params, String appKey) {
        return com.branefen.utils.Utils.getSign(params, appKey);
    }

    /**
     * Reads and parses the asset on every call; text that is not valid JSON gives an empty object.
     */
    private static JSONObject config(Context context) {
        try {
            return new JSONObject(PlatformUtil.readFileWithString("channel_sdkconfig.json", context));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** The game's gn in the pay settings, which picks the pay server. */
    public static String getGn(Context context) {
        // "" when the settings or the key are missing.
        return config(context).optString("gn");
    }

    /** Points Urls at the servers the pay settings name under "urls". */
    public static void loadUrls(Context context) {
        // Each address keeps its current value unless the settings give that key.
        JSONObject urls = config(context).optJSONObject("urls");
        if (urls != null) {
            Urls.BASE_LOGIN_URL = urls.optString("BASE_LOGIN_URL", Urls.BASE_LOGIN_URL);
            Urls.BASE_LOGIN_JAPAN_URL = urls.optString("BASE_LOGIN_JAPAN_URL", Urls.BASE_LOGIN_JAPAN_URL);
            Urls.WEB_BASE_LOGIN_URL = urls.optString("WEB_BASE_LOGIN_URL", Urls.WEB_BASE_LOGIN_URL);
        }
    }
}

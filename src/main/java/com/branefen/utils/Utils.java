package com.branefen.utils;

import android.content.Context;
import android.widget.Toast;

import com.branefen.http.HttpParams;
import com.branefen.lib.GamePlatform;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import newsdk.base.PlatformUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers of the account SDK: resources by name, toasts, the texts of its error codes, the
 * request signature, and the small stores it keeps.
 */
public class Utils {
    private static final String AGREEMENT_PREFS = "gamesdk_agreement";
    private static final Map<Integer, String> ERRORS = new HashMap<>();

    static {
        ERRORS.put(100, "Please enter the account name");
        ERRORS.put(101, "Please enter the password");
        ERRORS.put(102, "Please enter the verification code");
        ERRORS.put(103, "The verification code is digits only");
        ERRORS.put(105, "The new account has no password yet");
        ERRORS.put(106, "The account name needs at least 6 characters");
        ERRORS.put(107, "The password needs at least 6 characters");
        ERRORS.put(110, "The two passwords differ");
        ERRORS.put(111, "Please enter the phone number");
        ERRORS.put(113, "Please enter the SMS code");
        ERRORS.put(119, "Please enter your real name");
        ERRORS.put(120, "Please enter a valid ID card number");
    }

    public static boolean isEmptyOrNull(String text) {
        return text == null || text.length() == 0;
    }

    public static int findResID(Context context, String name, String type) {
        // Looks resources up by name in the host app's package, giving 0 when no resource of that
        // name and type exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int findStringID(Context context, String name) {
        return findResID(context, name, "string");
    }

    public static void showToast(Context context, int id) {
        Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** The text shown for one of the SDK's own error codes. */
    public static String getErrorString(int code) {
        String text = ERRORS.get(code);
        // Codes without a text show their number, e.g. 104 gives "Error 104".
        return text == null ? "Error " + code : text;
    }

    /** The game's gn from platform/game_config.json, "" without one. */
    public static String getGn(Context context) {
        try {
            // A missing gn key also gives "" through optString.
            return new JSONObject(PlatformUtil.readFileWithString("platform/game_config.json", context)).optString("gn");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * The request signature: MD5 of the parameters sorted by name, joined as name=value with "&",
     * followed by the app key.
     */
    public static String getSign(com.bt.http.HttpParams params, String appKey) {
        // Names are sorted, so the order the parameters were put in does not matter. A sign
        // already present would be signed too.
        List<String> names = new ArrayList<>(params.keySet());
        Collections.sort(names);
        StringBuilder text = new StringBuilder();
        for (String name : names) {
            if (text.length() > 0) {
                text.append('&');
            }
            // Values go in raw, not URL-encoded as in toUrlString.
            text.append(name).append('=').append(params.get(name));
        }
        // The key is appended with no separator, e.g. {b=2, a=1} with key K hashes "a=1&b=2K".
        return PlatformUtil.getMD5(text.append(appKey).toString());
    }

    /** url with the parameters as its query. */
    public static String jointUrl(String url, HttpParams params) {
        // Uses & when url already has a query, e.g. a?x=1 with y=2 gives a?x=1&y=2.
        return url + (url.contains("?") ? "&" : "?") + params.toUrlString();
    }

    public static String getNowTimeForStr() {
        // Locale.US keeps the digits ASCII whatever the device language. The device's time zone
        // applies.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** 2 to 20 letters or CJK characters, with a middle dot allowed inside. */
    public static boolean matchPersonName(String name) {
        // Whole-string match, e.g. "Li" and "A·B" pass, but "·AB" and a single letter fail.
        return name != null && name.matches("[\\p{IsHan}A-Za-z][\\p{IsHan}A-Za-z·]{0,18}[\\p{IsHan}A-Za-z]");
    }

    /** An 18-digit ID card number (the last may be X) or a 15-digit one. */
    public static boolean matchPersonId(String id) {
        // Either alternative must cover the whole string, so 16 digits fail. The last of 18 may be
        // x or X.
        return id != null && id.matches("\\d{17}[\\dXx]|\\d{15}");
    }

    /** The versions of the agreement each login (by token) accepted, as token -> version. */
    public static JSONObject getAgreementJson(Context context) {
        try {
            // A value that fails to parse reads as nothing accepted.
            return new JSONObject(context.getSharedPreferences(AGREEMENT_PREFS, Context.MODE_PRIVATE).getString("accepted", "{}"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static void saveAgreement(String token, String version) {
        Context context = GamePlatform.getInstance().getContext();
        try {
            // A token already present has its version replaced. A failed put leaves the store
            // unchanged.
            JSONObject accepted = getAgreementJson(context).put(token, version);
            context.getSharedPreferences(AGREEMENT_PREFS, Context.MODE_PRIVATE).edit()
                    .putString("accepted", accepted.toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Where downloaded pictures are kept. */
    public static String getImgDir(Context context) {
        File dir = new File(context.getCacheDir(), "gamesdk_img");
        // Creates the folder when absent; the path is returned either way.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** The file name part of a picture's URL. */
    public static String getImgNameFromUrl(String url) {
        // With no slash the whole string is kept. For example, p/a.png?v=2 gives a.png.
        String name = url.substring(url.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        return query < 0 ? name : name.substring(0, query);
    }

    public static boolean fileIsExists(String dir, String name) {
        return new File(dir, name).exists();
    }
}

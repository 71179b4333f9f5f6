/*
 * Turns tracking events into single pipe-delimited report lines and passes them to
 * HainaReport.addRetention. Events recorded before BaseSdk has an instance with a game activity
 * are held as JSON in a static list. Once the activity exists, the next record call flushes that
 * list first, in insertion order, and then sends its own event. formatData reads device, app and
 * locale details from the stored activity and shared SDK helpers when it formats, so buffered
 * events carry flush-time values for ctime and device data, not values from record time.
 */
package com.platform.main.sdk.haina;

import android.app.Activity;
import android.os.Build;

import java.util.ArrayList;
import java.util.TimeZone;

import newsdk.base.BTLog;
import newsdk.base.BaseSdk;
import newsdk.base.DeviceUuidFactory;
import newsdk.base.PlatformUtil;
import newsdk.util.MiitInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class HainaRecord {
    public static final String KTakeSample = "TakeSample";// 客户端基础字段
    public static final String KTakeSample2 = "TakeSample2";

    /**
     * pid and pl are sticky: a non-empty value from any event replaces them, and later events
     * without one reuse the last value. They start as empty strings.
     */
    private static String s_pid = "";
    private static String s_pl = "";
    private static Activity s_activity = null;

    private static ArrayList<JSONObject> s_data = new ArrayList<JSONObject>();

    private static String formatData(JSONObject prms) {

        if (s_activity == null) {
            // Returns an empty line until record has stored an activity, and record always sets it
            // before calling.
            return "";
        }

        String pid = prms.optString("pid");
        String pl = prms.optString("pl");
        String type = prms.optString("type");
        String extend = prms.optString("extend");
        // extend is kept only if it contains '=', and then ';' is added so the locale and time
        // pairs can follow. For example, "lv=3" becomes "lv=3;language=<script>;ctime=<seconds>;",
        // while "abc" leaves only the appended pairs.
        if (extend.length() < 0 || extend.contains("=") == false) {
            extend = "";
        } else {
            extend += ";";
        }

        try {
            String languages = BaseSdk.instances.getLocaleInfo(prms);
            JSONObject languageJson = new JSONObject(languages);
            String language = languageJson.optString("Language_Script");
            // ctime is the client clock in whole seconds. If the locale JSON fails to parse,
            // neither language nor ctime is added.
            extend += "language=" + language + ";ctime=" + System.currentTimeMillis() / 1000 + ";";
        } catch (JSONException e) {

        }

        long stime = HainaReport.getServerTime();
        if (stime > 0) {
            // stime is appended only when positive and has no trailing ';', so it ends the extend
            // field.
            extend += "stime=" + stime;
        }

        if (pid.length() > 0) {
            s_pid = pid;
        }

        if (pl.length() > 0) {
            s_pl = pl;
        }

        // Field order is positional and must match whatever parses the line. The bare '|' before
        // the version name leaves one empty field between IMEI and version name.
        StringBuffer line = new StringBuffer();
        line.append("[\"");
        line.append(KTakeSample);
        line.append("|" + s_pid);
        line.append("|" + DeviceUuidFactory.getUUID(s_activity).toString());
        line.append("|" + PlatformUtil.getModel());// model
        line.append("|" + Build.VERSION.RELEASE); // android_version
        line.append("|" + PlatformUtil.getNetwork(s_activity));
        line.append("|" + extend);
        line.append("|" + s_pl);
        line.append("|" + type);
        line.append("|" + PlatformUtil.getPackageName(s_activity));
        line.append("|" + "android");
        line.append("|" + DeviceUuidFactory.getIMEI(s_activity));
        line.append("|");
        line.append("|" + PlatformUtil.getVersionName(s_activity));
        line.append("|" + Build.BRAND);
        line.append("|" + PlatformUtil.getTotalMemory());
        line.append("|" + PlatformUtil.getDeviceType(s_activity));
        line.append("|" + TimeZone.getDefault().getID());//所在时区
        line.append("|" + BaseSdk.getLibraryArchJava());//手机CPU位数
        line.append("|"+ MiitInterface.getOaid());
        line.append("|" + PlatformUtil.getMD5(PlatformUtil.getAndroidID(s_activity)));

        line.append("\"]");

        return line.toString();
    }

    // 未初始化之前，是需要保存
    public static void record(String type, String extend) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("type", type);
            jo.put("extend", extend);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BTLog.d("HainaRecord", "record " + jo.toString());

        if (BaseSdk.instances == null || BaseSdk.instances.gameactivity == null) {
            //普通记录缓存起来
            synchronized (s_data) {
                s_data.add(jo);
            }
            return;
        }

        s_activity = BaseSdk.instances.gameactivity;
        // Buffered events are flushed before this one so the report keeps the order in which
        // events were recorded.
        checkCatch();
        String data = formatData(jo);

        HainaReport.getInstance().addRetention(data);
    }

    //自定义pl，和pid
    public static void record(String type, String extend, String pl, String pid) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("type", type);
            jo.put("extend", extend);
            jo.put("pl", pl);
            jo.put("pid", pid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BTLog.d("HainaRecord", "record " + jo.toString());

        if (BaseSdk.instances == null || BaseSdk.instances.gameactivity == null) {
            //自定义pid，pl的记录缓存起来
            synchronized (s_data) {
                s_data.add(jo);
            }
            return;
        }

        s_activity = BaseSdk.instances.gameactivity;

        checkCatch();

        String data = formatData(jo);

        HainaReport.getInstance().addRetention(data);
    }

    // 检测是否有缓存的
    private static void checkCatch() {
        if (s_data.size() == 0) {
            return;
        }
        // Holds s_data's lock, which record takes to add to it, so nothing added during the flush is
        // cleared unsent and no two flushes send the same items.
        synchronized (s_data) {
            for (int i = 0; i < s_data.size(); i++) {
                JSONObject buffered = s_data.get(i);
                String data = formatData(buffered);
                HainaReport.getInstance().addRetention(data);
            }
            s_data.clear();
        }
    }

}

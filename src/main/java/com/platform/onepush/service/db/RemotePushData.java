/*
 * Holds the device and game registration fields sent to a remote push service, together with a
 * server address and port. The state moves between three places: update copies fields from another
 * instance, write and read mirror them into the private SharedPreferences file "OnePush", and
 * toString turns them into a JSON request body. receivedid and pushstate are never persisted or
 * copied. toString sends them once and then clears them. Because toString changes those fields it
 * is synchronized, but the setters are not.
 */
package com.platform.onepush.service.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.platform.onepush.service.tools.OnePushTools;

import org.json.JSONObject;

public class RemotePushData {
    private String ip;
    private int port;

    private String gameName;
    private String platform;
    private String serverid;
    private String pid;
    private String uuid;
    private String type;
    private String token;
    private String receivedid;
    private int pushstate;
    private String language;
    private String packageVersion;
    private String country;

    public String getIP() {
        return ip;
    }

    public void setIP(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getServerid() {
        return serverid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getReceivedid() {
        return receivedid;
    }

    public void setReceivedid(String receivedid) {
        this.receivedid = receivedid;
    }

    public int getPushstate() {
        return pushstate;
    }

    public void setPushstate(int pushstate) {
        this.pushstate = pushstate;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Builds a JSON request body, not a debug string. Any call, including one from logging or
     * string concatenation, consumes receivedid and pushstate. The sign is the MD5 of
     * android#gameName#platform#timestamp, using the same seconds value sent in timestamp, so the
     * receiver can compute it again. ip and port are not part of the payload.
     */
    synchronized public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("gn", (getGameName()));
            json.put("serverid", getServerid());
            json.put("platform", getPlatform());

            json.put("os", "android");
            json.put("pid", getPid());
            json.put("uuid", getUuid());
            json.put("type", getType());
            json.put("deviceToken", getToken());
            json.put("language", getLanguage());

            // Sent only when non-empty, then reset to "", so later payloads omit the key until a
            // caller sets it again.
            if (!TextUtils.isEmpty(getReceivedid())) {
                json.put("receivedid", getReceivedid());
                setReceivedid("");
            }

            json.put("deviceBrand", OnePushTools.getDeviceBrand());
            json.put("deviceModel", OnePushTools.getSystemModel());
            json.put("systemVersion", OnePushTools.getSystemVersion());
            json.put("country", getCountry());
            json.put("packageVersion", getPackageVersion());

            // Only positive states are sent. Sending resets the state to 0, so the next toString
            // leaves the key out.
            if (getPushstate() > 0) {
                json.put("pushstate", getPushstate());
                setPushstate(0);
            }

            json.put("version", "1.0.8");

            // Seconds since the epoch, as a string: 12345678 ms becomes "12345".
            String curTime = System.currentTimeMillis() / 1000 + "";
            json.put("timestamp", curTime);
            json.put("sign", OnePushTools.getMD5("android#" + getGameName() + "#" + getPlatform() + "#" + curTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Copies the persisted fields from another instance and leaves receivedid and pushstate
     * untouched. A null argument throws NullPointerException at the first getter.
     */
    public void update(RemotePushData pushData) {
        setIP(pushData.getIP());
        setPort(pushData.getPort());
        setGameName(pushData.getGameName());
        setPlatform(pushData.getPlatform());
        setServerid(pushData.getServerid());
        setUuid(pushData.getUuid());
        setPid(pushData.getPid());
        setType(pushData.getType());
        setToken(pushData.getToken());

        setLanguage(pushData.getLanguage());
        setPackageVersion(pushData.getPackageVersion());
        setCountry(pushData.getCountry());
    }

    /**
     * commit writes synchronously on the calling thread. These key names must match the ones read
     * back in read, including "gn" for the game name.
     */
    public void write(Context context) {
        SharedPreferences settings = context.getSharedPreferences("OnePush", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("ip", getIP());

        editor.putInt("port", getPort());
        editor.putString("gn", getGameName());
        editor.putString("platform", getPlatform());
        editor.putString("serverid", getServerid());
        editor.putString("uuid", getUuid());
        editor.putString("pid", getPid());
        editor.putString("type", getType());
        editor.putString("token", getToken());

        editor.putString("language", getLanguage());
        editor.putString("packageVersion", getPackageVersion());
        editor.putString("country", getCountry());

        editor.commit();
    }

    /**
     * Missing keys fall back to "" or to port 0, so reading before any write gives empty strings
     * rather than nulls. The keys mirror those used by write.
     */
    public void read(Context context) {
        SharedPreferences settings = context.getSharedPreferences("OnePush", Context.MODE_PRIVATE);
        setIP(settings.getString("ip", ""));
        setPort(settings.getInt("port", 0));
        setGameName(settings.getString("gn", ""));
        setPlatform(settings.getString("platform", ""));
        setServerid(settings.getString("serverid", ""));
        setUuid(settings.getString("uuid", ""));
        setPid(settings.getString("pid", ""));
        setType(settings.getString("type", ""));
        setToken(settings.getString("token", ""));

        setLanguage(settings.getString("language", ""));
        setPackageVersion(settings.getString("packageVersion", ""));
        setCountry(settings.getString("country", ""));
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public String getPackageVersion() {
        return packageVersion;
    }

    public void setPackageVersion(String packageVersion) {
        this.packageVersion = packageVersion;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}

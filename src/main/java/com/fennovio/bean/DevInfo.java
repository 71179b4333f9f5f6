/*
 * Holds the settings a game passes to the pay SDK's initSDK as plain getters and setters, with no
 * checks on any value.
 */
package com.fennovio.bean;

/**
 * What a game gives PayPlatform.initSDK: its app id and key, media id, share app id, channel and debug.
 */
public class DevInfo {
    /**
     * Each string defaults to "", so a getter returns null only if a caller set null.
     */
    private String appId = "";
    private String appKey = "";
    private String mediaId = "";
    private String wxAppId = "";
    private String channel = "";
    /**
     * False until setDebug(true) is called.
     */
    private boolean debug;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public void setWxAppId(String wxAppId) {
        this.wxAppId = wxAppId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}

/*
 * Holds the settings a game passes to the account SDK's initSDK as plain getters and setters, with
 * no checks on any value.
 */
package com.branefen.bean;

/**
 * What a game gives initSDK: its app id and key, media id, the share and sign-in app ids, its
 * channel, and whether to use the debug servers.
 */
public class DevInfo {
    /**
     * Each string defaults to "", so a game that sets only some fields still hands over non-null
     * values unless it passes null itself.
     */
    private String appId = "";
    private String appKey = "";
    private String mediaId = "";
    private String qqAppId = "";
    private String wxAppId = "";
    private String fbAppId = "";
    private String channel = "";
    /**
     * False until setDeBug(true) is called.
     */
    private boolean deBug;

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

    public String getQqAppId() {
        return qqAppId;
    }

    public void setQqAppId(String qqAppId) {
        this.qqAppId = qqAppId;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public void setWxAppId(String wxAppId) {
        this.wxAppId = wxAppId;
    }

    public String getFbAppId() {
        return fbAppId;
    }

    public void setFbAppId(String fbAppId) {
        this.fbAppId = fbAppId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public boolean isDeBug() {
        return deBug;
    }

    public void setDeBug(boolean deBug) {
        this.deBug = deBug;
    }
}

/*
 * Mutable holder of one HainaDB row, a field per column from id to Sign; toString prints every
 * field.
 */
package com.platform.main.sdk.haina;

/**
 * One tracking line waiting to be sent.
 */
public class HainaBean {
    private int id;
    /**
     * The timestamp is kept as text like its column, so no parsing or time-zone handling happens
     * here.
     */
    private String timestamp;
    private String url;
    private String appid;
    private String content;
    private String sign;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    @Override
    public String toString() {
        // Content and sign are printed in full, so the output grows with the stored payload.
        return "HainaBean{id=" + id + ", timestamp=" + timestamp + ", url=" + url + ", appid=" + appid
                + ", content=" + content + ", sign=" + sign + "}";
    }
}

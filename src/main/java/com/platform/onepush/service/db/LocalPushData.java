/*
 * A mutable holder with plain getters and setters. OnePushService reads every field and writes
 * back only the time when a push repeats.
 */
package com.platform.onepush.service.db;

/**
 * One local push: its key, when it is due (ms since the epoch), its text and its repeat.
 */
public class LocalPushData {
    private String key;
    private long time;
    private String message;
    /**
     * Passed unchanged to OnePushSDK.nextTime, whose result decides whether the push is kept or
     * deleted after it fires.
     */
    private int repeatInterval;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getRepeatInterval() {
        return repeatInterval;
    }

    public void setRepeatInterval(int repeatInterval) {
        this.repeatInterval = repeatInterval;
    }

    @Override
    public String toString() {
        return "LocalPushData{key=" + key + ", time=" + time + ", message=" + message
                + ", repeatInterval=" + repeatInterval + "}";
    }
}

/*
 * Holds one detection task's settings in public fields; the extension and protocol setters convert
 * their input into the JSON and integer forms that are stored.
 */
package com.alibaba.netspeed.network;

import java.util.Map;

import org.json.JSONObject;

public class DetectConfig {

    public String  src;
    public int     prefer;
    public int     timeout;

    public boolean multiplePortsDetect;

    public int           interval;
    public int           maxTimes;

    public Object        context;
    public String        taskId;
    public String        domain;
    public DetectCallback callback;

    public JSONObject detectExtension;

    /**
     * 探测信息回调时，是否把任务串里面的多个探测上报信息合并成一个 callback 返回
     */
    public boolean combineCallback;

    /**
     * Copies each entry into a fresh JSONObject and assigns it only after the loop ends; a null
     * map fails inside the try, is printed, and keeps the previous extension.
     */
    public void setDetectExtension(Map<String, String> detectExtension) {
        try {
            JSONObject extension = new JSONObject();
            for (String key : detectExtension.keySet()) {
                extension.put(key, detectExtension.get(key));
            }
            this.detectExtension = extension;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void setCombineCallback(boolean combineCallback) {
        this.combineCallback = combineCallback;
    }

    public void setMultiplePortsDetect(boolean multiplePortsDetect) {
        this.multiplePortsDetect = multiplePortsDetect;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setPrefer(PROTOCOL_PREFER prefer) {
        // Stores the ordinal, e.g. PREFER_IPV4 is 0 and ONLY_IPV6 is 3, so reordering the
        // constants changes the stored number.
        this.prefer = prefer.ordinal();
    }

    public enum PROTOCOL_PREFER {
        PREFER_IPV4, // 双栈优先探测 ipv4
        PREFER_IPV6, // 双栈优先探测 ipv6
        ONLY_IPV4,   // 仅探测 ipv4
        ONLY_IPV6    // 仅探测 ipv6
    }
}

/*
 * Sets up a UDP detection whose payload is always the fixed string magicPayload; every other
 * argument goes unchanged to the UdpDetectConfig constructor.
 */
package com.alibaba.netspeed.network;

public class QuicDetectConfig extends UdpDetectConfig {
    private static final String magicPayload =
            "0x0x0x0"
                    + "-"
                    + "quic"
                    + "-"
                    + "x0x0x0x";

    public QuicDetectConfig(
            String taskId,
            String domain,
            int port,
            int maxTimes,
            int timeout,
            DetectCallback callback,
            Object context) {
        super(taskId, domain, port, magicPayload, maxTimes, timeout, callback, context);
    }
}

/*
 * Builds the settings of a repeating ping and TCP ping from one interval, splitting a port out of
 * the TCP address when it carries one. All values are fixed by the constructor and read through
 * getters; only the type and task id can be set afterwards.
 */
package com.alibaba.netspeed.network;

public class IntervalDetectionConfig {

    private String                                   type;

    private Object                                   context;

    private String                                   taskId;

    private int                                      intervalMs;

    /**
     * ping
     */
    private String                                   roomId;
    private String                                   pingAddress;
    private int                                      pingInterval;

    private String                                   tcpPingAddress;
    private int                                      tcpPort;
    private int                                      tcpPingInterval;

    public int getIntervalMs() {
        return intervalMs;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getPingAddress() {
        return pingAddress;
    }

    public int getPingInterval() {
        return pingInterval;
    }

    public String getTcpPingAddress() {
        return tcpPingAddress;
    }

    public int getTcpPort() {
        return tcpPort;
    }

    public int getTcpPingInterval() {
        return tcpPingInterval;
    }

    public Object getContext() {
        return context;
    }


    /**
     * Parsing runs before any field is set, so the stored address and port are the parsed ones; if
     * parsing throws, the error is logged and whatever was reassigned so far is kept.
     */
    public IntervalDetectionConfig(int intervalMs, String roomId, String pingAddress, String tcpPingAddress, int tcpPort, Object context) {
        // parse ip port from tcpPingAddress
        try {
            if(tcpPingAddress != null) {
                // Bracketed form: "[::1]:8080" splits into "", "::1", ":8080", giving address ::1
                // and port 8080; "[::1]" alone yields two parts and keeps the tcpPort argument.
                if (tcpPingAddress.contains("[")) {
                    String[] ipPort = tcpPingAddress.split("\\[|\\]");
                    tcpPingAddress = ipPort[1];
                    if(ipPort.length == 3) {
                        String port = ipPort[2];
                        if(port.startsWith(":")) {
                            port = port.substring(1);
                            tcpPort = Integer.parseInt(port);
                        }
                    }
                } else if (tcpPingAddress.contains(":")){
                    String[] ipPort = tcpPingAddress.split(":");
                    if(ipPort.length == 2) {
                        tcpPingAddress = ipPort[0];
                        String port = ipPort[1];
                        // A non-numeric port throws after the address was already trimmed, so the
                        // trimmed host is paired with the tcpPort argument.
                        tcpPort = Integer.parseInt(port);
                    }
                }
            }
        } catch (Throwable t) {
            Log.e("IntervalDetectionConfig", t.getMessage()+"");
        }

        this.intervalMs = intervalMs;
        this.roomId = roomId;
        this.pingAddress = pingAddress;
        this.pingInterval = intervalMs;

        // With intervalMs 10 the TCP interval is 50; with 1000 it equals 1000.
        this.tcpPingInterval = intervalMs * 5;
        if(intervalMs > 15) {
            this.tcpPingInterval = intervalMs;
        } else if(this.tcpPingInterval > 15000) {
            this.tcpPingInterval = 15000;
        }
        this.tcpPingAddress = tcpPingAddress;
        this.tcpPort = tcpPort;

        this.context = context;
    }
}

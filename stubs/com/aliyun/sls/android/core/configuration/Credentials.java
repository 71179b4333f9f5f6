/*
 * Stand-in for Aliyun SLS's credentials (see SLSAndroid).
 */
package com.aliyun.sls.android.core.configuration;

import java.util.HashMap;
import java.util.Map;

public class Credentials {
    private final NetworkDiagnosisCredentials networkDiagnosisCredentials = new NetworkDiagnosisCredentials();

    public NetworkDiagnosisCredentials getNetworkDiagnosisCredentials() {
        return networkDiagnosisCredentials;
    }

    public static class NetworkDiagnosisCredentials {
        public String secretKey;
        public String endpoint;
        public String project;
        public String accessKeyId;
        public String accessKeySecret;
        public final Map<String, String> extension = new HashMap<>();
    }
}

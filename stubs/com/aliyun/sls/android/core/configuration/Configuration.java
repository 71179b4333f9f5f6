/*
 * Stand-in for Aliyun SLS's settings (see SLSAndroid).
 */
package com.aliyun.sls.android.core.configuration;

public class Configuration {
    public boolean enableNetworkDiagnosis;
    public UserInfo userInfo;
}

/*
 * Stand-in for Aliyun SLS's network diagnosis, a cloud service that can't be had here: it keeps
 * what it is given and diagnoses nothing.
 */
package com.aliyun.sls.android.core;

import android.content.Context;

import com.aliyun.sls.android.core.configuration.Configuration;
import com.aliyun.sls.android.core.configuration.Credentials;
import com.aliyun.sls.android.core.configuration.UserInfo;

public class SLSAndroid {
    private static String utdid;
    private static UserInfo userInfo;
    private static Configuration configuration;

    public interface OptionConfiguration {
        void onConfiguration(Configuration configuration);
    }

    public static void setUtdid(Context context, String id) {
        utdid = id;
    }

    public static void setUserInfo(UserInfo info) {
        userInfo = info;
    }

    public static void initialize(Context context, Credentials credentials, OptionConfiguration option) {
        configuration = new Configuration();
        option.onConfiguration(configuration);
    }
}

/*
 * Static wrappers that read the device brand, model and Android release from Build, and hand MD5
 * hashing to PlatformUtil.
 */
package com.platform.onepush.service.tools;

import android.os.Build;

import newsdk.base.PlatformUtil;

public class OnePushTools {
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getMD5(String s) {
        return PlatformUtil.getMD5(s);
    }
}

/*
 * Static readers of the display cutout's safe insets for the activity stored in BTDeviceSDK; each
 * getter fetches the cutout afresh through getCutout and falls back to 0, so callers can compare
 * insets without null handling.
 */
package com.platform.device.feature.tools;

import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.platform.device.feature.BTDeviceSDK;

/**
 * The safe insets of the game window's display cutout, in pixels; 0 without a cutout.
 */
public class BTDisplayCutout {

    /**
     * Null below Android P, before BTDeviceSDK.init has stored an activity, or while the decor
     * view has no root insets; getDisplayCutout itself is null on screens without a cutout.
     */
    private static DisplayCutout getCutout() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || BTDeviceSDK.getInstance().getActivity() == null) {
            return null;
        }
        WindowInsets insets = BTDeviceSDK.getInstance().getActivity().getWindow().getDecorView().getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }

    public static int getSafeInsetTop() {
        DisplayCutout cutout = getCutout();
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }

    public static int getSafeInsetBottom() {
        DisplayCutout cutout = getCutout();
        return cutout == null ? 0 : cutout.getSafeInsetBottom();
    }

    public static int getSafeInsetLeft() {
        DisplayCutout cutout = getCutout();
        return cutout == null ? 0 : cutout.getSafeInsetLeft();
    }

    public static int getSafeInsetRight() {
        DisplayCutout cutout = getCutout();
        return cutout == null ? 0 : cutout.getSafeInsetRight();
    }
}

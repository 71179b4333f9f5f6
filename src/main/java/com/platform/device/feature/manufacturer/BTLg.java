/*
 * Determines whether a display cutout exists, whether it is currently in use, and how deep it is,
 * using the framework cutout string and the BTDisplayCutout safe insets. getNotchHeigth depends on
 * the other two checks and returns 0 when there is no cutout or when it is hidden. Which pair of
 * insets is compared depends on the orientation from BTDeviceSDK: vertical edges in portrait,
 * horizontal edges otherwise.
 */
package com.platform.device.feature.manufacturer;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.platform.device.feature.BTDeviceSDK;
import com.platform.device.feature.tools.BTDisplayCutout;

public class BTLg extends BTDeviceFather {
    private String TAG = "BTLg";

    @Override
    public boolean isSupportNotch() {
        boolean ret = false;
        try {
            Resources resources = BTDeviceSDK.getInstance().getActivity().getResources();
            // Resolves the framework string by name; a non-positive identifier means it is absent,
            // so spec remains null.
            int resourceId = resources.getIdentifier("config_mainBuiltInDisplayCutout","string", "android");
            String spec = null;
            if (resourceId > 0) {
                spec = resources.getString(resourceId);
            }
            if ((spec == null) || (TextUtils.isEmpty(spec))) {
                ret = false;
            } else {
                ret = true;
            }
        } catch (Exception e) {
            // Any exception, for example while getting resources, is logged and the result stays
            // false.
            Log.e(TAG, "getFeature Exception");
        }
        return ret;
    }

    @Override
    public boolean isHideNotch() {
        boolean ret = false;
        if (BTDeviceSDK.getInstance().getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            int top = BTDisplayCutout.getSafeInsetTop();
            int down = BTDisplayCutout.getSafeInsetBottom();
            // The notch is treated as hidden only when neither the top nor the bottom inset is
            // positive.
            ret =  ((top <= 0) && (down <= 0));
        } else {
            int left = BTDisplayCutout.getSafeInsetLeft();
            int right = BTDisplayCutout.getSafeInsetRight();
            ret = ((left <= 0) && (right <= 0));
        }
        return ret;
    }

    @Override
    public int getNotchHeigth() {
        int fringeHeight = 0;
        if ((isSupportNotch() == false) || (isHideNotch() == true)) {
            return fringeHeight;
        }
        if (BTDeviceSDK.getInstance().getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            int top = BTDisplayCutout.getSafeInsetTop();
            int down = BTDisplayCutout.getSafeInsetBottom();
            // The deeper inset wins, e.g. top 72 and bottom 24 give 72; this override reads insets
            // without checking the API level.
            fringeHeight = ((top > down) ? top : down);
            return fringeHeight;
        } else {
            int left = BTDisplayCutout.getSafeInsetLeft();
            int right = BTDisplayCutout.getSafeInsetRight();
            fringeHeight = ((left > right) ? left : right);
            return fringeHeight;
        }
    }
}

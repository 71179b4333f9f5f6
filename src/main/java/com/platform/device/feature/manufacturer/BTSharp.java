/*
 * Combines the standard cutout-resource check with a size comparison for the hidden state. The
 * longer side of the real resolution minus the longer side of the screenshot is compared with the
 * status bar height, and the reported notch height is the status bar height itself.
 */
package com.platform.device.feature.manufacturer;

import android.content.res.Resources;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;

import com.platform.device.feature.BTDeviceSDK;
import com.platform.device.feature.tools.DeviceTools;

public class BTSharp extends BTDeviceFather {
    private String TAG = "BTSharp";

    @Override
    public boolean isSupportNotch() {
        boolean ret = false;
        try {
            Resources resources = BTDeviceSDK.getInstance().getActivity().getResources();
            // A missing framework string (identifier 0) or an empty one means no cutout.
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
            // Exceptions are logged, and the result stays false.
            Log.e(TAG, "getFeature Exception");
        }
        return ret;
    }

    // The notch counts as hidden when the screenshot is one status bar shorter than the real screen
    @Override
    public boolean isHideNotch() {
        boolean ret = false;
        Point pReal = BTDeviceSDK.getInstance().getResolution();
        Point pShot = DeviceTools.getScreenShotSize();
        // Taking the longer side of each size keeps the comparison independent of orientation.
        int iReal = (pReal.x > pReal.y) ? pReal.x : pReal.y;
        int iShot = (pShot.x > pShot.y) ? pShot.x : pShot.y;
        int iStatusHeight = BTDeviceSDK.getInstance().getStatusBarHeight();
        int ir = iReal - iShot;
        // Matches within one pixel, e.g. real 2160, screenshot 2070 and status bar 90 give 90,
        // which counts as hidden; 88 would not.
        ret = ((ir == iStatusHeight) || (ir == iStatusHeight+1) || (ir == iStatusHeight-1));
        return ret;
    }

    @Override
    public int getNotchHeigth() {
        int fringeHeight = 0;
        if ((isSupportNotch() == false) || (isHideNotch() == true)) {
            return fringeHeight;
        }
        // Reached only when a notch is supported and shown, and returns the status bar height as
        // the notch height.
        return BTDeviceSDK.getInstance().getStatusBarHeight();
    }
}

/*
 * Handles notch checks by adding a model-name match to the standard cutout check, and by inferring
 * the hidden state and the height from screen sizes and the status bar height rather than from
 * safe insets.
 */
package com.platform.device.feature.manufacturer;

import android.graphics.Point;
import android.os.Build;

import com.platform.device.feature.BTDeviceSDK;
import com.platform.device.feature.tools.DeviceTools;

public class BTNubia extends BTDeviceFather {
    @Override
    public boolean isSupportNotch() {
        if (super.isSupportNotch())  {
            return true;
        }
        // Any model name containing NX606J counts as having a notch.
        if (Build.MODEL.contains("NX606J")) {
            return true;
        } else {
            return false;
        }
    }

    // The notch counts as hidden when the screenshot is one status bar shorter than the real screen
    @Override
    public boolean isHideNotch() {
        boolean ret = false;
        Point pReal = BTDeviceSDK.getInstance().getResolution();
        Point pShot = DeviceTools.getScreenShotSize();
        // Uses the longer side of each size so the comparison holds in either orientation.
        int iReal = (pReal.x > pReal.y) ? pReal.x : pReal.y;
        int iShot = (pShot.x > pShot.y) ? pShot.x : pShot.y;
        int iStatusHeight = BTDeviceSDK.getInstance().getStatusBarHeight();
        int ir = iReal - iShot;
        // Allows one pixel either way, e.g. real 2280, screenshot 2200 and status bar 80 give a
        // difference of 80, so hidden; 79 or 81 also count.
        ret = ((ir == iStatusHeight) || (ir == iStatusHeight+1) || (ir == iStatusHeight-1));
        return ret;
    }

    @Override
    public int getNotchHeigth() {
        int fringeHeight = 0;
        if ((isSupportNotch() == false) || (isHideNotch() == true)) {
            return fringeHeight;
        }
        // The notch height is taken to be the status bar height.
        return BTDeviceSDK.getInstance().getStatusBarHeight();
    }
}

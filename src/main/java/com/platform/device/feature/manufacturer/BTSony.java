/*
 * Reports whether the screen has a display cutout and how tall it is, overriding the base device
 * class. Notch support is read from the system string resource config_mainBuiltInDisplayCutout.
 * Whether the notch is hidden, and its height, come from the safe insets reported by
 * BTDisplayCutout, chosen by the SDK's current orientation. getNotchHeigth calls isSupportNotch
 * and isHideNotch first, so it returns 0 when there is no cutout or it is hidden.
 */
package com.platform.device.feature.manufacturer;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.platform.device.feature.BTDeviceSDK;
import com.platform.device.feature.tools.BTDisplayCutout;

/**
 * sony 手机适配
 */
public class BTSony extends BTDeviceFather {
    private String TAG = "BTSony";

    @Override
    public boolean isSupportNotch() {
        boolean ret = false;

        try {
            Resources res = BTDeviceSDK.getInstance().getActivity().getResources();
            // getIdentifier returns 0 when the resource does not exist, so the string is only read
            // for a positive id.
            int resId = res.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
            String cutoutSpec = null;
            if(resId > 0) {
                cutoutSpec = res.getString(resId);
            }

            // Any non-empty spec counts as support, whatever its content; a missing or empty one
            // means no notch.
            if(cutoutSpec != null && !TextUtils.isEmpty(cutoutSpec)) {
                ret = true;
            }

            return ret;
        } catch (Exception e) {
            // Any exception is logged and reported as no notch.
            Log.e(TAG, "getFeature Exception");
        }
        return false;
    }

    @Override
    public boolean isHideNotch() {
        // The notch counts as hidden when both insets on the current axis are zero or less: top
        // and bottom for orientation 1, left and right for any other value. Example: orientation 1
        // with top 0 and bottom 0 returns true.
        int orientation = BTDeviceSDK.getInstance().getOrientation();
        if(orientation == 1){
            int inetTop = BTDisplayCutout.getSafeInsetTop();
            int inetBottom = BTDisplayCutout.getSafeInsetBottom();

            return (inetTop <= 0) && (inetBottom <= 0);
        }else{
            int inetLeft = BTDisplayCutout.getSafeInsetLeft();
            int inetRight = BTDisplayCutout.getSafeInsetRight();

            return (inetLeft <= 0) && (inetRight <= 0);
        }
    }

    @Override
    public int getNotchHeigth() {
        if (isSupportNotch()) {
            if(!isHideNotch()){
                int orientation = BTDeviceSDK.getInstance().getOrientation();
                // The height is the larger inset on the current axis. Example: orientation 1 with
                // top 80 and bottom 0 returns 80.
                if(orientation == 1){
                    int inetTop = BTDisplayCutout.getSafeInsetTop();
                    int inetBottom = BTDisplayCutout.getSafeInsetBottom();

                    return inetTop > inetBottom ? inetTop : inetBottom;
                }else{
                    int inetLeft = BTDisplayCutout.getSafeInsetLeft();
                    int inetRight = BTDisplayCutout.getSafeInsetRight();

                    return inetLeft > inetRight ? inetLeft : inetRight;
                }
            }
        }
        return 0;
    }
}

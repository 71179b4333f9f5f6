/*
 * Adapts the resolution and notch metrics by comparing the real screen size with the screenshot
 * size and the status and navigation bar heights. Notch support first defers to the base class,
 * then asks the system class android.util.FtFeature by reflection. A hidden notch is detected when
 * the real height exceeds the screenshot height by about the status bar height. Width, height and
 * bottom danger height are non-zero only when the notch is supported and not hidden. They are then
 * scaled from the status bar height.
 */
package com.platform.device.feature.manufacturer;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;

import com.platform.device.feature.BTDeviceSDK;
import com.platform.device.feature.tools.DeviceTools;

import java.lang.reflect.Method;

/**
 * vivo 手机适配
 */
public class BTVivo extends BTDeviceFather {
    private String TAG = "BTVivo";

    @Override
    public Point getResolution() {
        // 状态栏高度
        int statusBar = BTDeviceSDK.getInstance().getStatusBarHeight();
        // 导航栏高度
        int navigationBar = BTDeviceSDK.getInstance().getNavigationBarHeight();

        Point resReal = DeviceTools.getScreenRealSize(); //手机屏幕的最大分辨率可能包含状态栏和底部虚拟栏
        Point resShot = DeviceTools.getScreenShotSize();

        // The longer side of each size is taken as the height, so the result does not depend on
        // orientation.
        int heightReal = resReal.x > resReal.y ? resReal.x : resReal.y;
        int heightScreenShot = resShot.x > resShot.y ? resShot.x : resShot.y;

        // An exact gap of status bar plus navigation bar switches to the activity's display size.
        // Example: real 2340, screenshot 2196, status 80, nav 64 gives a gap of 144, which equals
        // 144. Any other gap returns the real size.
        if(heightReal - heightScreenShot == statusBar + navigationBar){
            return DeviceTools.getScreenDisplaySize(BTDeviceSDK.getInstance().getActivity());
        }

        return resReal;
    }

    /**
     * 父类未判断为刘海屏时，通过反射调用 FtFeature.isFeatureSupport 检查是否是刘海屏。
     * @return 是否是刘海屏
     */
    @Override
    public boolean isSupportNotch() {
        try {
            if (super.isSupportNotch()) {
                return true;
            } else {
                // Reflection lets this compile without the class; if it is absent,
                // ClassNotFoundException is logged and false is returned.
                Class<?> ftFeatureClazz = Class.forName("android.util.FtFeature");

                Method[] methods = ftFeatureClazz.getDeclaredMethods();
                Method targetMethod = null;
                // The first declared method whose name matches isFeatureSupport, ignoring case, is
                // taken. It is invoked with a null receiver and its result is cast to Boolean. Any
                // failure in the lookup or the call is caught below and yields false.
                for (Method method : methods){
                    if(method.getName().equalsIgnoreCase("isFeatureSupport")){
                        targetMethod = method;
                        break;
                    }
                }

                // 0x20 为刘海屏特性
                return (Boolean) targetMethod.invoke(null, 0x00000020);
            }
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "getFeature ClassNotFoundException");
        } catch (Exception e) {
            Log.e(TAG, "getFeature Exception");
        }
        return false;
    }

    @Override
    public boolean isHideNotch() {
        Point resReal = BTDeviceSDK.getInstance().getResolution();
        Point resShot = DeviceTools.getScreenShotSize();

        // The real size here comes from the SDK's getResolution, which may differ from the raw
        // screen size.
        int heightReal = resReal.x > resReal.y ? resReal.x : resReal.y;
        int heightScreenShot = resShot.x > resShot.y ? resShot.x : resShot.y;

        int statusBarHeigth = BTDeviceSDK.getInstance().getStatusBarHeight();

        // A one-pixel tolerance applies. Example: with a status bar of 80, a gap of 79, 80 or 81
        // means hidden.
        if((heightReal - heightScreenShot == statusBarHeigth) || (heightReal - heightScreenShot == statusBarHeigth + 1) || (heightReal - heightScreenShot == statusBarHeigth - 1)){
            return true;
        }

        int orientation = BTDeviceSDK.getInstance().getOrientation();
        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape only, the listed model codes also count as hidden when the gap is
            // exactly 73.
            String model = android.os.Build.MODEL;
            if (model.contains("V1824") || model.contains("V1914") || model.contains("V1916")
                    || model.contains("V1922") || model.contains("V1936") || model.contains("V1981") || model.contains("V1986A")) {
                if(heightReal - heightScreenShot == 73) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getNotchWidth() {
        if (isSupportNotch() && !isHideNotch()){
            int statusBarHeigth = BTDeviceSDK.getInstance().getStatusBarHeight();
            // Integer math gives status bar × 100 / 32. Example: 64 gives 200.
            return statusBarHeigth * 100 / 32;
        }
        return 0;
    }

    @Override
    public int getNotchHeigth() {
        if (isSupportNotch() && !isHideNotch()){
            // The base class height is preferred. Only a zero result falls back to status bar × 27
            // / 32. Example: 64 gives 54.
            int heingth = super.getNotchHeigth();
            if(heingth == 0){
                int barHeigth = BTDeviceSDK.getInstance().getStatusBarHeight();
                heingth = barHeigth * 27 / 32;
            }
            return heingth;
        }
        return 0;
    }

    @Override
    public int getBottomDangerHeigth(){
        if(isSupportNotch() && !isHideNotch()) {
            int statusBar = BTDeviceSDK.getInstance().getStatusBarHeight();
            // Status bar × 24 / 32. Example: 64 gives 48. Each of these getters repeats the
            // reflection and size checks on every call.
            return  statusBar * 24 / 32;
        }
        return 0;
    }


}

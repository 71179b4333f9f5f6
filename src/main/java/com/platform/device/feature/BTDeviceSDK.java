/*
 * Singleton that answers the game's questions about screen insets. init stores the activity and
 * listener, picks a BTDeviceFather for Build.MANUFACTURER and takes a first notch reading;
 * onResume and a focus gain read it again, so the listener hears of changes. The danger-area
 * getters combine orientation with the device object's notch and bottom heights, using
 * BTDisplayCutout's insets to tell which landscape side holds the notch. init must run before any
 * getter, since they all rely on the stored activity and device.
 */
package com.platform.device.feature;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.view.View;

import com.platform.device.feature.listener.BTNotchChangeListener;
import com.platform.device.feature.manufacturer.BTAsus;
import com.platform.device.feature.manufacturer.BTDeviceFather;
import com.platform.device.feature.manufacturer.BTGoogle;
import com.platform.device.feature.manufacturer.BTLg;
import com.platform.device.feature.manufacturer.BTMeizu;
import com.platform.device.feature.manufacturer.BTNokia;
import com.platform.device.feature.manufacturer.BTNubia;
import com.platform.device.feature.manufacturer.BTOnePlus;
import com.platform.device.feature.manufacturer.BTSamsung;
import com.platform.device.feature.manufacturer.BTSharp;
import com.platform.device.feature.manufacturer.BTSony;
import com.platform.device.feature.manufacturer.BTVivo;
import com.platform.device.feature.tools.BTDisplayCutout;
import com.platform.device.feature.tools.DeviceTools;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The device's bars, notch and screen as the game needs them. The notch rules come from the
 * manufacturer's class, chosen by Build.MANUFACTURER; others get BTDeviceFather's.
 */
public class BTDeviceSDK {
    private static BTDeviceSDK instance;
    /**
     * Keys are lower-case; forManufacturer lower-cases the name with Locale.ROOT before the
     * lookup, so "Samsung" and "SAMSUNG" both map to BTSamsung.
     */
    private static final Map<String, Class<? extends BTDeviceFather>> MANUFACTURERS = new HashMap<>();

    static {
        MANUFACTURERS.put("samsung", BTSamsung.class);
        MANUFACTURERS.put("google", BTGoogle.class);
        MANUFACTURERS.put("lge", BTLg.class);
        MANUFACTURERS.put("asus", BTAsus.class);
        MANUFACTURERS.put("hmd global", BTNokia.class);
        MANUFACTURERS.put("oneplus", BTOnePlus.class);
        MANUFACTURERS.put("sony", BTSony.class);
        MANUFACTURERS.put("sharp", BTSharp.class);
        MANUFACTURERS.put("vivo", BTVivo.class);
        MANUFACTURERS.put("meizu", BTMeizu.class);
        MANUFACTURERS.put("nubia", BTNubia.class);
    }

    private Activity activity;
    private BTDeviceFather device;
    private BTNotchChangeListener listener;
    /**
     * Last notch reading; null until the first check, so that first reading only records the state
     * and never fires the listener.
     */
    private Boolean notchHidden;

    public static synchronized BTDeviceSDK getInstance() {
        if (instance == null) {
            instance = new BTDeviceSDK();
        }
        return instance;
    }

    public void init(Activity activity, View decorView, BTNotchChangeListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.device = forManufacturer(Build.MANUFACTURER);
        // Clearing the reading makes the check below a fresh baseline for this init rather than a
        // change from an earlier activity's state.
        this.notchHidden = null;
        checkNotch();
    }

    /**
     * Returns a new instance of the mapped class, or an anonymous subclass with BTDeviceFather's
     * own behaviour when the name is null, not in the map, or the class cannot be instantiated
     * (that exception is printed and swallowed).
     */
    static BTDeviceFather forManufacturer(String manufacturer) {
        Class<? extends BTDeviceFather> type = manufacturer == null ? null
                : MANUFACTURERS.get(manufacturer.toLowerCase(Locale.ROOT));
        try {
            if (type != null) {
                return type.newInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new BTDeviceFather() {
        };
    }

    public void onResume() {
        checkNotch();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            checkNotch();
        }
    }

    /**
     * Tells the listener once for each change of the notch's hidden state.
     */
    private void checkNotch() {
        // Devices whose rules report no notch support never reach the listener; device is null
        // only before the first init.
        if (device == null || !device.isSupportNotch()) {
            return;
        }
        boolean hidden = device.isHideNotch();
        // Example: readings false then true fire onChange(true) once; a further true fires
        // nothing, since only transitions are reported.
        if (notchHidden != null && notchHidden != hidden && listener != null) {
            listener.onChange(hidden);
        }
        notchHidden = hidden;
    }

    public Activity getActivity() {
        return activity;
    }

    public int getOrientation() {
        return activity.getResources().getConfiguration().orientation;
    }

    private int getSystemDimension(String name) {
        Resources resources = activity.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimension, so a missing bar height
        // reads as 0 rather than throwing.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public int getStatusBarHeight() {
        return getSystemDimension("status_bar_height");
    }

    public int getNavigationBarHeight() {
        return getSystemDimension("navigation_bar_height");
    }

    private boolean isPortrait() {
        return getOrientation() == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * In landscape the notch is on the side whose cutout inset is the larger.
     */
    private boolean isNotchOnLeft() {
        // Ties count as left, including both insets being 0 when there is no cutout or the API
        // level is below P.
        return BTDisplayCutout.getSafeInsetLeft()
                >= BTDisplayCutout.getSafeInsetRight();
    }

    /**
     * In portrait the notch height is the top inset; in landscape the top has none, and
     * getBottomDangerHeight follows the same rule.
     */
    public int getTopDangerHeigth() {
        return isPortrait() ? device.getNotchHeigth() : 0;
    }

    public int getBottomDangerHeight() {
        return isPortrait() ? device.getBottomDangerHeigth() : 0;
    }

    /**
     * Landscape only: the notch side gets the notch height and the opposite side the bottom danger
     * height, e.g. left inset 80 and right 0 give left = notch height and right = bottom danger
     * height.
     */
    public int getLeftDangerWidth() {
        if (isPortrait()) {
            return 0;
        }
        return isNotchOnLeft() ? device.getNotchHeigth() : device.getBottomDangerHeigth();
    }

    public int getRightDangerWidth() {
        if (isPortrait()) {
            return 0;
        }
        return isNotchOnLeft() ? device.getBottomDangerHeigth() : device.getNotchHeigth();
    }

    /**
     * The whole screen in pixels.
     */
    public Point getResolution() {
        return DeviceTools.getScreenRealSize();
    }

    /**
     * The screen the game can draw on, by the manufacturer's rules.
     */
    public Point getDisplayResolution() {
        return device.getResolution();
    }
}

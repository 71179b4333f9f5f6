/*
 * Default notch handling that the manufacturer classes extend, overriding the checks that differ
 * per vendor. Cutout sizes come from BTDisplayCutout safe insets and are read only on Android P
 * (API 28) or later; older versions yield 0. getNotchHeigth and getBottomDangerHeigth each call
 * the overridable isSupportNotch first, so a subclass's detection rule also changes their results.
 */
package com.platform.device.feature.manufacturer;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.platform.device.feature.BTDeviceSDK;
import com.platform.device.feature.tools.BTDisplayCutout;
import com.platform.device.feature.tools.DeviceTools;

public abstract class BTDeviceFather {
	/**
	 * Width is not measured here; the result is always 0 unless a subclass overrides it.
	 */
	public int getNotchWidth() {
		int fringeWidth = 0;

		return fringeWidth;
	}

	public int getNotchHeigth() {
		int fringeHeight = 0;
		// The support check runs before the hide check, and either one returning the wrong answer
		// ends with 0 before any inset is read.
		if ((isSupportNotch() == false) || (isHideNotch() == true)) {
			return fringeHeight;
		}
		// Safe insets are only read from API 28 (Build.VERSION_CODES.P) on; earlier versions
		// return 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			if (BTDeviceSDK.getInstance().getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
				int top = BTDisplayCutout.getSafeInsetTop();
				int down = BTDisplayCutout.getSafeInsetBottom();
				fringeHeight = ((top > down) ? top : down);
				return fringeHeight;
			} else {
				int left = BTDisplayCutout.getSafeInsetLeft();
				int right = BTDisplayCutout.getSafeInsetRight();
				fringeHeight = ((left > right) ? left : right);
				return fringeHeight;
			}
		} else {
			return 0;
		}
	}

	//Bottom outsize are counted in height, capped at 100
	public int getBottomDangerHeigth() {
		int fringeHeight = 0;
		int sp100 = 100;
		// Unlike getNotchHeigth, isHideNotch is not consulted, so a hidden notch still produces a
		// value here.
		if (isSupportNotch() == false) {
			return fringeHeight;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			if (BTDeviceSDK.getInstance().getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
				int top = BTDisplayCutout.getSafeInsetTop();
				int down = BTDisplayCutout.getSafeInsetBottom();
				fringeHeight = ((top > down) ? top : down);
				// Clamps the larger inset to 100, e.g. top 120 and bottom 40 give 120, which is
				// cut to 100, while 60 stays 60.
				fringeHeight = ((fringeHeight <= sp100) ? fringeHeight: sp100);
				return fringeHeight;
			} else {
				int left = BTDisplayCutout.getSafeInsetLeft();
				int right = BTDisplayCutout.getSafeInsetRight();
				fringeHeight = ((left > right) ? left : right);
				fringeHeight = ((fringeHeight <= sp100) ? fringeHeight: sp100);
				return fringeHeight;
			}
		} else {
			return 0;
		}
	}

	public boolean isHideNotch() {
		boolean ret = false;
		if (BTDeviceSDK.getInstance().getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			int top = BTDisplayCutout.getSafeInsetTop();
			int down = BTDisplayCutout.getSafeInsetBottom();
			// A notch counts as hidden only when neither inset on the current axis is positive.
			ret =  ((top <= 0) && (down <= 0));
		} else {
			int left = BTDisplayCutout.getSafeInsetLeft();
			int right = BTDisplayCutout.getSafeInsetRight();
			ret = ((left <= 0) && (right <= 0));
		}
		return ret;
	}

	public boolean isSupportNotch() {
		boolean ret = false;
		try {
			Resources resources = BTDeviceSDK.getInstance().getActivity().getResources();
			// An identifier of 0 means the framework defines no such string; a non-empty string
			// means a cutout is configured.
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
			// Exceptions are logged with an empty tag, and the result stays false.
			Log.e("", "getFeature Exception");
		}
		return ret;
	}

	public Point getResolution() {
		// Delegates to DeviceTools for the full screen size as a Point.
		return DeviceTools.getScreenRealSize();
	}
}

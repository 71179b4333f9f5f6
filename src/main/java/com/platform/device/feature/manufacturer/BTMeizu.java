/*
 * Detects and measures the display fringe using the standard cutout check first and then
 * Flyme-specific sources: a reflected feature flag, a global setting and a framework dimension.
 * getNotchHeigth gives 0 unless a fringe is supported and not hidden.
 */
package com.platform.device.feature.manufacturer;

import android.provider.Settings;
import android.util.Log;

import com.platform.device.feature.BTDeviceSDK;

import java.lang.reflect.Field;

public class BTMeizu extends BTDeviceFather {
	private String TAG = "BTMeizu";

	//Get if having hole
	@Override
	public boolean isSupportNotch() {
		if (super.isSupportNotch())  {
			return true;
		}

		boolean ret = false;

		try {
			// Reads the static IS_FRINGE_DEVICE field by reflection; if the class or field is
			// missing, the error is logged and false is returned.
			Class flyme = Class.forName("flyme.config.FlymeFeature");
			Field ISFRINGEDEVICE = flyme.getDeclaredField("IS_FRINGE_DEVICE");
			ret = (Boolean) ISFRINGEDEVICE.get(null);
		} catch (Exception e) {
			Log.e(TAG, "isSupportNotch:\n"+e.toString());
		}

		return ret;
	}

	@Override
	public boolean isHideNotch() {
		// The global setting mz_fringe_hide defaults to 0 when unset, and only the value 1 counts
		// as hidden.
		int ret = Settings.Global.getInt(BTDeviceSDK.getInstance().getActivity().getContentResolver(), "mz_fringe_hide", 0);
		return ret == 1;
	}

	@Override
	public int getNotchHeigth() {
		int fringeHeight = 0;
		if ((isSupportNotch() == false) || (isHideNotch() == true)){
			return fringeHeight;
		}
		// Height is the framework dimen fringe_height in pixels; an identifier of 0 leaves the
		// height at 0.
		int fringeHeightId = BTDeviceSDK.getInstance().getActivity().getResources().getIdentifier("fringe_height", "dimen", "android");
		if (fringeHeightId > 0) {
			fringeHeight = BTDeviceSDK.getInstance().getActivity().getResources().getDimensionPixelSize(fringeHeightId);
		}
		return fringeHeight;
	}
}

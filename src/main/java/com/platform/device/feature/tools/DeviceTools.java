package com.platform.device.feature.tools;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;

import com.platform.device.feature.BTDeviceSDK;

/**
 * Screen sizes in pixels.
 */
public class DeviceTools {

    private static Display getDisplay() {
        // Needs BTDeviceSDK.init first, because before it the activity is null.
        return BTDeviceSDK.getInstance().getActivity().getWindowManager().getDefaultDisplay();
    }

    /**
     * The whole screen, bars included.
     */
    public static Point getScreenRealSize() {
        Point point = new Point();
        getDisplay().getRealSize(point);
        return point;
    }

    /**
     * The size a screenshot of the app's area has: the screen less the system decorations.
     */
    public static Point getScreenShotSize() {
        Point point = new Point();
        getDisplay().getSize(point);
        return point;
    }

    /**
     * The part of the screen the activity's window can show.
     */
    public static Point getScreenDisplaySize(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // An empty frame, as before the first layout, falls back to the screenshot size.
        if (frame.isEmpty()) {
            return getScreenShotSize();
        }
        return new Point(frame.width(), frame.height());
    }
}

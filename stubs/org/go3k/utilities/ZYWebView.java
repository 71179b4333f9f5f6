/*
 * Stand-in for the engine's web view helper, which is not here: it keeps the game's activity.
 */
package org.go3k.utilities;

import android.app.Activity;

public class ZYWebView {
    private static Activity activity;

    public static void setActivity(Activity act) {
        activity = act;
    }
}

/*
 * Stand-in for androidx.core's ActivityCompat (no registry here serves androidx): the members the
 * project calls, handed on to the framework.
 */
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}

/*
 * Calls an optional helper class through reflection to request device identifiers and read an
 * OAID. Any failure is swallowed, so callers get nothing back, or an empty string.
 */
package newsdk.util;

import android.content.Context;

import java.lang.reflect.Method;

import newsdk.base.BTLog;
import newsdk.base.BaseSdk;

// MiitHelper is optional and is looked up by reflection, so the SDK also runs without it
public class MiitInterface {
    /**
     * Set only by getDeviceIds; getOaid does not read it.
     */
    static Object helper;

    public static void getDeviceIds(Context activity) {
        try {
            Class threadClazz = Class.forName("newsdk.util.MiitHelper");
            helper = threadClazz.newInstance();
            Method method = threadClazz.getMethod("getDeviceIds", Context.class);
            method.invoke(helper, activity);
        } catch (Throwable e) { }
    }

    public static String getOaid() {
        try {
            Class threadClazz = Class.forName("newsdk.util.MiitHelper");
            Method method = threadClazz.getMethod("getOaid");
            // A null target means getOaid must be static on the helper.
            String oaid = (String) method.invoke(null);
            return oaid;
        } catch (Throwable e) {
            BTLog.w(BaseSdk.tag, "ClassNotFound: newsdk.util.MiitHelper");
        }
        // Returned after any reflection failure.
        return "";
    }
}

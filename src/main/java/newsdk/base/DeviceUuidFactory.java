package newsdk.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * Device ids: a UUID made once per install and kept, and the IMEI where it can be read.
 */
public class DeviceUuidFactory {
    private static final String PREFS_FILE = "device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";
    /**
     * Cached for the life of the process after the first call.
     */
    private static UUID uuid;

    public static synchronized UUID getUUID(Context context) {
        // Synchronized so two first calls can't generate and store two different ids.
        if (uuid == null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            String id = prefs.getString(PREFS_DEVICE_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                // commit writes before returning, so the id is stored before it is handed out.
                // Cleared app data leads to a new id.
                prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
            }
            // A stored value that isn't a UUID makes fromString throw IllegalArgumentException.
            uuid = UUID.fromString(id);
        }
        return uuid;
    }

    /**
     * The IMEI, or "" when it can't be read (no permission, no telephony, or a newer Android).
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }
}

/*
 * Digests the first signing certificate from the package info with the named algorithm and formats
 * the bytes as colon-joined hex. Any failure, such as an unknown algorithm name, is logged and
 * gives an empty string.
 */
package newsdk.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * The digest of the app's signing certificate, as colon-separated upper-case hex.
 */
public class SignatureValidator {
    @SuppressWarnings("deprecation")
    public static String getSHA12(Context context, String algorithm) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // Only signatures[0] is digested; any further signers are ignored.
            byte[] digest = MessageDigest.getInstance(algorithm).digest(signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                if (hex.length() > 0) {
                    hex.append(':');
                }
                // Two upper-case hex digits per byte; bytes 0x0A and 0xFF give "0A:FF".
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            LogUnitils.printLog("getSHA12 " + e);
            return "";
        }
    }
}

package newsdk.base;

/**
 * Debug log of the SDK's internals, written through BTLog.
 */
public class LogUnitils {
    /**
     * Debug level under BaseSdk.TAG, the same tag as the SDK's other logs.
     */
    public static void printLog(String msg) {
        BTLog.d(BaseSdk.TAG, msg);
    }
}

/*
 * Writes SDK log messages to Android's Log under one tag and forwards error messages to crash
 * reporting. Messages below a threshold read once from the game config are dropped. init must run
 * first with the game Activity: it loads the config that sets the threshold and keeps the Activity
 * that error reporting needs. Each written message gets the caller's file and line appended.
 */
package newsdk.base;

import android.app.Activity;
import android.util.Log;

import org.json.JSONObject;

public final class BTLog {
    //log类型分级
    private enum LogLevel {
        /**
         * Declaration order is the severity order: printLog compares ordinal values, so reordering
         * these constants changes which messages are dropped.
         */
        verbose,
        debug,
        info,
        warning,
        error,
    }

    //bt SDK里所有log打印的tag
    public static String BTTag = "BTSDK_JAVA";
    //记录是否初始化过 只执行一次
    private static boolean inited = false;
    //设置默认log等级
    private static LogLevel logLevel = LogLevel.debug;
    //activity
    public static Activity activity = null;

    public static void init(Activity act) {
        //只初始化一次
        if (inited) {
            return;
        }
        // Set before the config is read, so a second call, even with another Activity, returns at
        // once and keeps the first threshold and Activity.
        inited = true;
        //获取配置文件game_config 根据debug字段 打印不同等级的log 如果debug字段为“”、0或false 不打印debug log
        String debugField = GameConfigObject.getInstance().getProperties(act).get("debug");
        // A missing debug key also lands here, since get returns "" for absent keys; any other
        // value, such as "1", keeps the debug level.
        if ("".equals(debugField) || "0".equals(debugField) || "false".equals(debugField)) {
            logLevel = LogLevel.info;
        }
        activity = act;
    }

    /**
     * 获取文件名称、行数
     */
    public static String getHeader() {
        StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
        // Fixed depth: the frame at index 5 names the caller only when reached through printLog
        // from one of the level methods; a stack of five or fewer frames gives an empty header.
        int currentIndex = 5;
        if (stacks.length > currentIndex) {
            return "" + stacks[currentIndex].getFileName()
                    + ":" + stacks[currentIndex].getLineNumber();
        }
        return "";
    }

    /**
     * verbose level的log
     */
    public static void v(String format, String str) {
        printLog(LogLevel.verbose, format, str);
    }

    /**
     * debug level的log
     */
    public static void d(String format, String str) {
        printLog(LogLevel.debug, format, str);
    }

    /**
     * info level的log
     */
    public static void i(String format, String str) {
        printLog(LogLevel.info, format, str);
    }

    /**
     * warning level的log
     */
    public static void w(String format, String str) {
        printLog(LogLevel.warning, format, str);
    }

    /**
     * errror level的log
     */
    public static void e(String format, String str) {
        printLog(LogLevel.error, format, str);
        // The message text, not the tag, becomes the report's name, which also keys the
        // per-message send cap in BuglyReport.
        sendToBulgy(str);
    }

    private static void sendToBulgy(String str) {
        if(activity==null){
            Log.w("","not init BTLog");
            return;
        }
        try {
            JSONObject params = PlatformUtil.getDeviceInfo(activity);
            params.put("os","android");
            params.put("gn", GameConfigObject.getInstance().get("gn"));
            params.put("env","java");
            params.put("name", str);
            BuglyReport buglyer=new BuglyReport(activity);
            buglyer.submitJavaBug(params);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * @param level  log等级
     * @param format tag
     * @param str    内容
     */
    private static void printLog(LogLevel level, String format, String str) {
        // The threshold is only ever debug or info, so verbose messages always return here.
        if (level.ordinal() < logLevel.ordinal()) {
            return;
        }
        // Example: d("btbugly", " result:x") logs "btbugly  result:x  (File.java:NN)" under BTTag;
        // when the tag equals BTTag, only the text and header are kept.
        if (!format.equals(BTTag)) {
            format += " " + str;
        } else {
            format = str;
        }
        format += "  (" + getHeader() + ")";
        switch (level) {
            case debug:
                Log.d(BTTag, format);
                break;
            case info:
                Log.i(BTTag, format);
                break;
            case warning:
                Log.w(BTTag, format);
                break;
            case error:
                Log.e(BTTag, format);
                break;
            default:
                break;
        }
    }
}

/*
 * Forwards debug, info, warning and error messages to a registered Logger, or to android.util.Log
 * when none is registered, and drops null messages. It also keeps endpoint, project, logstore and
 * credentials for a domestic and an oversea region, picked by Utils.isOversea(), and feeds the
 * active set into one log producer config and client. Setters store new values and rebuild the
 * client only if one exists; otherwise config and client are built lazily on the first report that
 * needs them.
 */
package com.alibaba.netspeed.network;

import android.content.Context;

import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;

import org.json.JSONObject;

public class Log {
    private static Logger mLogger;

    // LogClient
    static String mEndpoint = "https://cn-hangzhou.log.aliyuncs.com";
    static String mProject = "ipa-business";
    static String mLogstore = "ipa-business-raw";

    static String mAccessKeyId;
    static String mAccessKeySecret;
    static String mSecurityToken;

    static String mOverseaEndpoint = "https://ap-southeast-1.log.aliyuncs.com";
    static String mOverseaProject = "ipa-business-sg";
    static String mOverseaLogstore = "ipa-business-raw";

    static String mOverseaAccessKeyId;
    static String mOverseaAccessKeySecret;
    static String mOverseaSecurityToken;

    /**
     * Created by initSlsConfig and then updated in place; logClient is replaced by a new instance
     * on each updateLogClient call.
     */
    static LogProducerConfig logConfig;
    static LogProducerClient logClient;

    public static void register(Logger logger) {
        mLogger = logger;
    }

    public static void d(String TAG, String msg) {
        if (msg != null) {
            if (mLogger != null) {
                mLogger.debug(TAG, msg);
            } else {
                android.util.Log.d(TAG, msg);
            }
        }
    }

    public static void i(String TAG, String msg) {
        if (msg != null) {
            if (mLogger != null) {
                mLogger.info(TAG, msg);
            } else {
                android.util.Log.i(TAG, msg);
            }
        }
    }

    public static void w(String TAG, String msg) {
        if (msg != null) {
            if (mLogger != null) {
                mLogger.warm(TAG, msg);
            } else {
                android.util.Log.w(TAG, msg);
            }
        }
    }

    public static void e(String TAG, String msg) {
        if (msg != null) {
            if (mLogger != null) {
                mLogger.error(TAG, msg);
            } else {
                android.util.Log.e(TAG, msg);
            }
        }
    }

    /**
     * An unchanged call does nothing; a null argument never equals and is stored. The client is
     * rebuilt only when it exists and the domestic region is active, otherwise the values wait for
     * the next initSlsConfig or updateLogClient.
     */
    static void setSlsInfo(String endpoint, String project, String logstore) {
        if (!mEndpoint.equals(endpoint)
                || !mProject.equals(project)
                || !mLogstore.equals(logstore)) {
            mEndpoint = endpoint;
            mProject = project;
            mLogstore = logstore;

            if (logClient != null && !Utils.isOversea()) {
                updateLogClient();
            }
        }

    }


    /**
     * Same rules as setSlsInfo, but the rebuild happens only while the oversea region is active.
     */
    static void setOverseaSlsInfo(String endpoint, String project, String logstore) {
        if (!mOverseaEndpoint.equals(endpoint)
                || !mOverseaProject.equals(project)
                || !mOverseaLogstore.equals(logstore)) {
            mOverseaEndpoint = endpoint;
            mOverseaProject = project;
            mOverseaLogstore = logstore;

            if (logClient != null && Utils.isOversea()) {
                updateLogClient();
            }
        }
    }

    /**
     * Only stored here, and only when all three values are non-empty. They are applied to the
     * config in updateLogClient.
     */
    static void setSlsCred(JSONObject cred) {
        String accessKeyId = cred.optString("AccessKeyId");
        String accessKeySecret = cred.optString("AccessKeySecret");
        String securityToken = cred.optString("SecurityToken");

        // optString gives an empty string for a missing key, so any absent field rejects the whole
        // set and the old credentials stay.
        if (!Utils.isEmpty(accessKeyId)
                && !Utils.isEmpty(accessKeySecret)
                && !Utils.isEmpty(securityToken)) {
            d("logger-debug", "setSlsCred");
            mAccessKeyId = accessKeyId;
            mAccessKeySecret = accessKeySecret;
            mSecurityToken = securityToken;

            if (logClient != null && !Utils.isOversea()) {
                updateLogClient();
            }
        }
    }

    static void setOverseaCred(JSONObject cred) {
        String accessKeyId = cred.optString("AccessKeyId");
        String accessKeySecret = cred.optString("AccessKeySecret");
        String securityToken = cred.optString("SecurityToken");

        if (!Utils.isEmpty(accessKeyId)
                && !Utils.isEmpty(accessKeySecret)
                && !Utils.isEmpty(securityToken)) {
            d("logger-debug", "setOverseaCred");
            mOverseaAccessKeyId = accessKeyId;
            mOverseaAccessKeySecret = accessKeySecret;
            mOverseaSecurityToken = securityToken;

            if (logClient != null && Utils.isOversea()) {
                updateLogClient();
            }
        }
    }


    static void initSlsConfig(Context ctx) {
        String endpoint = Utils.isOversea() ? mOverseaEndpoint : mEndpoint;
        String project = Utils.isOversea() ? mOverseaProject : mProject;
        String logstore = Utils.isOversea() ? mOverseaLogstore : mLogstore;

        // If the config cannot be created the method returns before updateLogClient, leaving
        // logConfig unchanged (null on the first call), so no client is made and the two methods
        // cannot call each other in a loop.
        try {
            logConfig = new LogProducerConfig(ctx);
        } catch (LogProducerException e) {
            e.printStackTrace();
            return;
        }

        logConfig.setEndpoint(endpoint);
        logConfig.setProject(project);
        logConfig.setLogstore(logstore);
        logConfig.setTopic("ipa-business");
        logConfig.addTag("ipa", "Android");
        // Batches hold up to 1024 * 1024 = 1048576 bytes or 1024 logs with a 3000 packet timeout,
        // and at most 64 MiB is buffered in memory.
        logConfig.setPacketLogBytes(1024 * 1024);
        logConfig.setPacketLogCount(1024);
        logConfig.setPacketTimeout(3000);
        logConfig.setMaxBufferLimit(64 * 1024 * 1024);
        logConfig.setSendThreadCount(1);
        // Persistence writes .ipa_log.dat in the app's files directory, capped at 10 files of 1
        // MiB each and 65536 logs.
        logConfig.setPersistent(1);
        logConfig.setPersistentFilePath(ctx.getFilesDir() + "/.ipa_log.dat");
        logConfig.setPersistentForceFlush(0);
        logConfig.setPersistentMaxFileCount(10);
        logConfig.setPersistentMaxFileSize(1024 * 1024);
        logConfig.setPersistentMaxLogCount(65536);
        updateLogClient();
    }

    public static void updateLogClient() {
        // Lazy path: initSlsConfig calls back into this method, so a client gets built even if
        // only this method is called; that inner call has built it, or the config failed.
        if (logConfig == null) {
            initSlsConfig(Utils.getApplication().getApplicationContext());
            return;
        }

        // Re-read on every call so new endpoint values or a region switch take effect on the
        // existing config.
        logConfig.setEndpoint(Utils.isOversea() ? mOverseaEndpoint : mEndpoint);
        logConfig.setProject(Utils.isOversea() ? mOverseaProject : mProject);
        logConfig.setLogstore(Utils.isOversea() ? mOverseaLogstore : mLogstore);

        // Credentials are applied only when all three values of the active region are non-empty;
        // otherwise the config keeps any token set earlier.
        if (Utils.isOversea()) {
            if (!Utils.isEmpty(mOverseaAccessKeyId)
                    && !Utils.isEmpty(mOverseaAccessKeySecret)
                    && !Utils.isEmpty(mOverseaSecurityToken)) {
                logConfig.resetSecurityToken(mOverseaAccessKeyId, mOverseaAccessKeySecret, mOverseaSecurityToken);
                d("logger-debug", "set oversea ak sk token ");
            }
        } else {
            if (!Utils.isEmpty(mAccessKeyId)
                    && !Utils.isEmpty(mAccessKeySecret)
                    && !Utils.isEmpty(mSecurityToken)) {
                logConfig.resetSecurityToken(mAccessKeyId, mAccessKeySecret, mSecurityToken);
                d("logger-debug", "set ak sk token ");
            }
        }

        // A failed creation is printed and the previous logClient, possibly null, stays in use.
        try {
            logClient = new LogProducerClient(logConfig);
            d("logger-debug", "new logClient");
        } catch (LogProducerException e) {
            e.printStackTrace();
        }
    }

    public static void report(Object context, String msg) {
        if (msg == null) {
            return;
        }

        // Only a JSONObject context can choose the type; any other or null context, or an empty
        // reportType, counts as "default".
        String reportType = null;
        if (context != null && context instanceof JSONObject) {
            reportType = ((JSONObject) context).optString("reportType");
        }

        if (reportType == null || reportType.equalsIgnoreCase("")) {
            reportType = "default";
        }

        // Matching ignores case. With a Logger registered, "default" goes only to the Logger and
        // returns, while "all" goes to the Logger and continues to the producer. Without a Logger
        // both fall through, and any other type skips the Logger.
        if (reportType.equalsIgnoreCase("default") || reportType.equalsIgnoreCase("all")) {
            if (mLogger != null) {
                mLogger.report(context, msg);
                if (reportType.equalsIgnoreCase("default")) {
                    return;
                }
            }
        }

        // With this switch off, a "default" message and no Logger means the message is dropped.
        if(!Utils.isExNetInfoEnable()){
            return;
        }

        // If lazy creation of config or client fails, the message is dropped.
        if (logClient == null) {
            initSlsConfig(Utils.getApplication().getApplicationContext());
            if(logClient == null) {
                return;
            }
        }

        com.aliyun.sls.android.producer.Log slsLog = new com.aliyun.sls.android.producer.Log();
        // Each message becomes one log entry whose single field network_diagnosis holds the raw
        // text.
        slsLog.putContent("network_diagnosis", msg);
        logClient.addLog(slsLog, 1);
    }


    static native void setCred(Object obj);
}

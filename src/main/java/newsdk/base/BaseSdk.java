/*
 * Bridges a native game layer and Android. AndroidNDKHelper.SetNDKReciever registers this object
 * as the message receiver, the JSONObject-taking methods form the surface the native side uses,
 * and results come back either as returned strings or as JSON pushed through
 * AndroidNDKHelper.SendMessageWithParameters to "receiveCallBack" with an ActionType or callback
 * code. The host activity forwards its lifecycle, activity-result, permission and key events here.
 * onCreate must run first, because it stores the activity and the static instances reference that
 * the static accessors dereference. State shared across calls includes the wake lock held while
 * resumed, launch parameters parsed from a view intent, cached resolution, device-feature and
 * locale strings, and the BTUserDefault key-value store.
 */
package newsdk.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.sls.android.core.SLSAndroid;
import com.aliyun.sls.android.core.configuration.Credentials;
import com.aliyun.sls.android.core.configuration.UserInfo;
import com.bt.http.HttpClient;
import com.bt.http.HttpParams;
import com.platform.device.feature.BTDeviceSDK;
import com.platform.device.feature.listener.BTNotchChangeListener;
import com.platform.main.sdk.browser.BTWebviewActivity;
import com.platform.main.sdk.db.DBOrderDao;
import com.platform.main.sdk.haina.HainaRecord;
import com.platform.main.sdk.haina.HainaReport;
import com.platform.main.sdk.save.BTUserDefault;
import com.platform.main.sdk.scene.BTShowLogo;
import com.platform.main.sdk.screenshot.SystemScreenShotManager;
import com.platform.main.sdk.sensor.BTSensorManager;
import com.platform.main.sdk.video.PlayVideoActivity;
import com.platform.onepush.sdk.OnePushListener;
import com.platform.onepush.sdk.OnePushSDK;
import com.mivino.GameTemplate.R;
import com.platform.unitils.BTPermissions;
import com.platform.unitils.CropImageView;
import com.platform.unitils.FileProvider;
import com.platform.unitils.Imager;
import com.platform.unitils.InnerBrowser;
import com.platform.unitils.PlatformType;
import com.platform.unitils.VideoPlayer;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import newsdk.activity.CropImageActivity;
import newsdk.easyndk.AndroidNDKHelper;
import newsdk.util.MiitInterface;
import newsdk.util.MultiLanguageUtil;

import org.go3k.utilities.ZYWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base for a platform SDK. Empty methods such as preExit, enterTheGameHall,
 * createNewRole, roleLevel, setLoginInfo and diagnoseNet can be overridden by a subclass. The
 * activity callbacks and the video-finish callback from VideoPlayer.IPlayCallBack are implemented
 * here.
 */
@SuppressLint("DefaultLocale")
public abstract class BaseSdk implements InterfaceSDK, InterfaceActivity,VideoPlayer.IPlayCallBack {

    public static String tag = "BTSDK_JAVA";
    public static String message;
    public static String firstMessage;
    public static String clickMessage;
    public static int eventType;
    public static String permission;
    public static String positiveButton;
    /**
     * Request code for the storage-read permission that installApk asks for. Under this code
     * onRequestPermissionsResult resumes the pending install, and a refusal under this code or
     * CODE_FOR_CAMERA does not store the refusal time.
     */
    public final static int CODE_FOR_READ_PERMISSION = 38776;
    public final static int CODE_FOR_CAMERA = 38777;
    /**
     * Request code for the scanner activity started by openScan. onActivityResult reads the
     * scanned text only when this request code comes back with result code ID_decode_succeeded.
     */
    public final static int ID_start_capture = 8;
    public final static int ID_decode_succeeded = 3;
    /**
     * SharedPreferences keys. holdDeviceInfo writes the foreground-seconds counter under
     * BUGLY_TIME and the current app memory under BUGLY_APP_MEMORY.
     */
    public static final String BUGLY_APP_MEMORY = "bugly_app_memory";
    public static final String BUGLY_APP_MEMORY_FREE = "bugly_app_memory_free";
    public static final String BUGLY_APP_MEMORY_TOTAL = "bugly_app_memory_total";
    public static final String BUGLY_TIME = "bugly_time";
    public static final String BUGLY_HASH = "BUGLY_HASH";
    /**
     * Set to the newest instance in onCreate. Static methods such as getUuid, getPN,
     * getWritablePath, getFileData and getDeviceFeature read instances.gameactivity, so they need
     * onCreate to have run first.
     */
    public static BaseSdk instances = null;
    /**
     * Prefix for platform permission names; scan joins it with "CAMERA" to get
     * android.permission.CAMERA.
     */
    static String pre_permission = "android.permission.";
    /**
     * Seconds counted by the monitor timer while isTop is true. It is static and onCreate does not
     * reset it, so within one process it keeps counting across instances.
     */
    public static long timeI = 0L;

    public static final String TAG = "BTSDK_JAVA";

    /**
     * Host activity passed to onCreate and null until then; the methods below reach the UI, system
     * services and files through it.
     */
    public Activity gameactivity = null;
    /**
     * True between onStart and onStop; the once-a-second monitor task only counts and checks while
     * it is true.
     */
    public boolean isTop = false;
    public Timer timer;
    private DBOrderDao dbOrderDao;
    /**
     * Channel value read in onCreate from the manifest meta-data key "pl". It stays empty when the
     * application has no meta-data bundle, and it goes into launch and destroy records, crash
     * posts and diagnosis credentials.
     */
    private String pl = "";
    private String pid = "";
    private final InterfaceSDK platform = null;
    private HashMap<String, Integer> mDiagnoseUrl = new HashMap<>();

    /**
     * Hook run after the player confirms the dialog in doExit and before exitGame.
     */
    public void preExit(){

    }

    /**
     * Reads launch parameters only when the activity was started with ACTION_VIEW, and passes that
     * intent's data URI to the parser below.
     */
    protected void getParamFromBS() {
        Intent intent = gameactivity.getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            getParamFromBS(uri);
        }
    }

    protected void getParamFromBS(Uri uri) {
        if (uri != null) {
            String str_uri = uri.toString();
            if (str_uri.contains("?") && str_uri.length() > str_uri.indexOf("?")) {
                String params = str_uri.substring(str_uri.indexOf("?") + 1);
                if (params != null && params.length() > 0) {
                    String[] strs = params.split("&");
                    paramsFromBrowser = new HashMap<>();
                    for (String str : strs) {
                        if (str != null && str.contains("=") && str.length() > str.indexOf("=")) {
                            int i = str.indexOf("=");
                            String name = str.substring(0, i);
                            String value = str.substring(i + 1);
                            paramsFromBrowser.put(name, value);
                        }
                    }
                }
            }
        }
    }

    /**
     * Parameters from the last view intent. getParamFromBS and onNewIntent fill it, and
     * handleUrlCallBack consumes it.
     */
    protected Map<String, String> paramsFromBrowser;

    /**
     * Sends the stored launch parameters to the native side with ActionType kHandleUrl, merged
     * into prms (a new object when prms is null), so a key present in both ends up with the
     * browser value. Nothing is sent when no parameters are stored.
     */
    public void handleUrlCallBack(JSONObject prms) {
        if (paramsFromBrowser != null && paramsFromBrowser.size() > 0) {
            try {
                if (prms == null)
                    prms = new JSONObject();
                prms.put("ActionType", kHandleUrl);
                prms.put("errornu", "0");
                prms.put("errordesc", "获取从网页打开本地应用的参数");
                for (Map.Entry<String, String> entry : paramsFromBrowser.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    prms.put(key, value);
                }
                AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", prms);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Cleared whether or not anything was sent, so each set of parameters is delivered at most
        // once.
        paramsFromBrowser = null;
    }

    /**
     * Runs in two stages. This method does at once the work that other calls depend on, and the
     * TimerTask below finishes setup one second later on a timer thread. An exception in the first
     * stage is caught and printed; it skips the remaining first-stage steps but the delayed task
     * is still scheduled.
     */
    @Override
    public void onCreate(Activity activity) {
        BTLog.i("", "oncreate start");
        gameactivity = activity;
        instances = this;

        // Loads the game configuration before anything reads it; the breakpad, pushLoop,
        // momery_warning, crashHost and diagnosis settings used later all come from it.
        GameConfigObject.getInstance().getProperties(gameactivity); //初始化GameConigObject

        BTLog.init(activity);
        JSONObject jo = new JSONObject();
        try {
            // Creates the key-value store. getStringForKey, setStringForKey and flush return early
            // while it is null, which covers any call made before this line.
            btUserDefault = new BTUserDefault(gameactivity);
            try {
                ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        pl = (String) applicationInfo.metaData.get("pl");
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            jo.put("pl", pl);
            jo.put("pid", "");
            jo.put("type", "StartUp");
            jo.put("extend", "");
            sendLaunchTracking(jo);
            // Any stored value other than "1" counts as a first start. FirstStartUp is then
            // recorded in addition to StartUp and the flag is written, so later launches send only
            // StartUp while the stored flag survives.
            boolean isFristStartUp = !(btUserDefault.getStringForKey("isFristStartUp").equals("1"));
            if (isFristStartUp) { //第一次启动的时候采集
                jo.put("type", "FirstStartUp");
                sendLaunchTracking(jo);
                btUserDefault.setStringForKey("isFristStartUp", "1");
            }
            {
                // Registers this object as the receiver of native messages before the notch
                // listener and the queries below can produce callbacks.
                AndroidNDKHelper.SetNDKReciever(this, gameactivity);
                // Notch visibility changes go to the native side as callback code "99", with
                // isNotchHide "1" when hidden and "0" otherwise.
                BTDeviceSDK.getInstance().init(gameactivity, gameactivity.getWindow().getDecorView(), new BTNotchChangeListener(){

                    @Override
                    public void onChange(boolean isHide) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        if (isHide) {
                            map.put("isNotchHide", "1");
                        } else {
                            map.put("isNotchHide", "0");
                        }
                        JSONObject jsonObject = SDKHelper.callBack("99", "0", "刘海屏改变", map);
                        AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsonObject);
                    }

                });
                // When this runs on the UI thread, runOnUiThread executes each query immediately,
                // so both calls fill the resolution and device-feature caches early.
                getResolution(null);
                getDeviceFeature(null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Deferred setup, run once on a daemon timer thread. It covers the crash handler,
        // reporting, push, device ids, the monitor timer, the wake lock, the order database, the
        // user agent, launch parameters, the memory threshold and the locale cache. An exception
        // after the handler install stops the remaining steps and is only printed.
        TimerTask ta = new TimerTask() {
            public void run() {
                boolean isBreakpad = true;
                if (GameConfigObject.getInstance().isMapKey("breakpad")) {
                    // 如果设置为 off 说明不需要捕获异常
                    String breakpad = GameConfigObject.getInstance().get("breakpad");
                    // The handler is installed unless the config sets breakpad to exactly "off"; a
                    // missing key or any other value keeps it on.
                    if (breakpad != null && !"".equals(breakpad) && "off".equals(breakpad)) {
                        isBreakpad = false;
                    }
                }

                BTLog.i(TAG, "break is " + isBreakpad);
                if (isBreakpad) {
                    Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
                    // The previous default handler is kept so DefaultExceptionHandler can pass the
                    // crash on to it after reporting.
                    Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(BaseSdk.this, oldHandler));
                }
                try {
                    HainaReport.getInstance().init(gameactivity);
                    initPush();
                    MiitInterface.getDeviceIds(gameactivity);
                    ZYWebView.setActivity(gameactivity);
                    // 每秒计时，定期检查内存并保存设备信息
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            if (isTop) {
                                timeI++;
                                if (timeI % 60 == 0) {

                                    checkMemory();
                                } else if (timeI % 5 == 0) {
                                    holdDeviceInfo();
                                }
                            }
                        }
                    };
                    // A daemon timer, so its thread does not keep the process alive; the public
                    // timer field keeps the reference.
                    timer = new Timer(true);
                    timer.schedule(task, 1000, 1000);

                    // onResume has usually taken the lock already; only a missing one is made.
                    if (mWakeLock == null) {
                        PowerManager pm = (PowerManager) gameactivity.getSystemService(Context.POWER_SERVICE);
                        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, tag);
                        mWakeLock.acquire();
                    }

                    PlatformUtil.readSharedPreferences(gameactivity, "shortCut").equals("true");
                    // Order database used by issueDJOrders, saveDJOrder and setRequestDJOrderInfo,
                    // so those calls need this delayed step to have run.
                    dbOrderDao = new DBOrderDao(gameactivity);

                    new BuglyReport(gameactivity).checkLogFile();
                    JSONObject jsonObject = new JSONObject();
                    String UserAgent;
                    // WebSettings.getDefaultUserAgent needs API 17; below that the value is read
                    // from a throwaway WebView. The result is stored under
                    // BTWebViewDefalutWebUserAgent through setStringForKey.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        UserAgent = WebSettings.getDefaultUserAgent(gameactivity);
                    } else {
                        UserAgent = new WebView(gameactivity).getSettings().getUserAgentString();
                    }
                    jsonObject.put("key", "BTWebViewDefalutWebUserAgent");
                    jsonObject.put("value", UserAgent);
                    setStringForKey(jsonObject);

                    // Parses the launch view intent here, so a later handleUrlCallBack from the
                    // native side has the parameters.
                    getParamFromBS();

                    // Default threshold, replaced by the config value momery_warning when that key
                    // exists. A non-numeric config value throws inside this try, which skips the
                    // steps after it; setMemoryWarning can change the value later.
                    momery_warning = 500;        //500M low memory
                    if (GameConfigObject.getInstance().isMapKey("momery_warning")) {
                        momery_warning = Integer.valueOf(GameConfigObject.getInstance().get("momery_warning"));
                    }

                    PIHelper.onCreate(gameactivity);

                    // Fills the locale cache, so later getLocaleInfo calls, including the one in
                    // addRemoteNotification, return this string.
                    _localeInfo =getLocaleInfo(null);
                    BTLog.d("getLocaleInfo",""+_localeInfo);

                    SignCheck.check(instances.gameactivity);

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
        // One-shot run, one second after onCreate, on its own daemon timer.
        new Timer(true).schedule(ta, 1000);
        BTLog.i("", "oncreate end");
    }

    public void initPIManager() {

    }


    /**
     * Writes the foreground-seconds count and the current app memory to SharedPreferences every 5
     * seconds of foreground time, so the latest values are still stored after the process ends.
     */
    private void holdDeviceInfo() {
        PlatformUtil.setSharedPreferences(gameactivity,BUGLY_TIME,String.valueOf(timeI));
        PlatformUtil.setSharedPreferences(gameactivity,BUGLY_APP_MEMORY,String.valueOf(PlatformUtil.getAppMemory(gameactivity)));
    }
    /**
     * Both figures arrive as strings and are parsed as ints. A free-to-total ratio under 0.1 sends
     * kLowMemory with the free, app and total values. With 300 free of 4000 the ratio is 0.075 and
     * a message goes out; with 500 of 4000 it is 0.125 and nothing is sent. A total of zero gives
     * Infinity or NaN and no message, and a parse failure is caught.
     */
    public void checkMemory() {
        try {
            int memoryFree = Integer.parseInt(PlatformUtil.getAvailableMemory(gameactivity));
            int memoryTotal = Integer.parseInt(PlatformUtil.getTotalMemory());
            if ((float)memoryFree / memoryTotal  < 0.1) {
                BTLog.i(tag, "memoryFree "+memoryFree + "M");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("ActionType", kLowMemory);
                jsonObject.put("memoryFree", PlatformUtil.getAvailableMemory(gameactivity));
                jsonObject.put("memoryApp", PlatformUtil.getAppMemory(gameactivity));
                jsonObject.put("memoryTotal", PlatformUtil.getTotalMemory());
                AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Only TRIM_MEMORY_RUNNING_CRITICAL sends kLowMemory, with the same fields as checkMemory but
     * without the ratio test; other levels are only logged.
     */
    @Override
    public void onTrimMemory(int level) {
        BTLog.w("BTSDK_JAVA", "onTrimMemory level=" + level);
        if(level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {//critical
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("ActionType", kLowMemory);
                jsonObject.put("memoryFree", PlatformUtil.getAvailableMemory(gameactivity));
                jsonObject.put("memoryApp", PlatformUtil.getAppMemory(gameactivity));
                jsonObject.put("memoryTotal", PlatformUtil.getTotalMemory());
                AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Native method; calling it before its library is loaded throws UnsatisfiedLinkError.
     */
    public native void btAudioSetAndroidObjects();	//给C/C++调用的初始化方法

    /**
     * Loads a native library, preferring a copy under the app's files directory over the one
     * packaged with the app. resPath is appended straight onto the files-directory path, so it
     * needs a leading separator, for example "/lib/libgame.so".
     */
    private void loadLibs(String resPath, String libName) {
        if (resPath == null || "".equals(resPath)) {
            BTLog.e(tag, "resPath error");
            return;
        }

        if (libName == null || "".equals(libName)) {
            BTLog.i(tag, "libname error");
            return;
        }

        // 处理 .remove 标记
        File file_remove = new File(gameactivity.getFilesDir().getAbsolutePath() + resPath + ".remove");
        if (file_remove.exists()) {
            file_remove.delete();

            // 如果有.remove文件，那么这里直接删除.so 文件
            File file = new File(gameactivity.getFilesDir().getAbsolutePath() + resPath);
            if (file.exists())
                file.delete();
        }

        // 用 .update 文件替换旧库
        File file_update = new File(gameactivity.getFilesDir().getAbsolutePath() + resPath + ".update");
        // A pending .update file replaces the library by deleting the old file and renaming. If
        // renameTo fails, the old file is already gone, so the packaged library loads below.
        if (file_update.exists()) {
            File file = new File(gameactivity.getFilesDir().getAbsolutePath() + resPath);
            if (file.exists())
                file.delete();

            file_update.renameTo(file);
        }

        File file = new File(gameactivity.getFilesDir().getAbsolutePath() + resPath);
        // System.load takes an absolute path, while System.loadLibrary takes the bare name, for
        // example "game" for libgame.so.
        if (file.exists()) {
            System.load(file.getAbsolutePath());
        } else {
            System.loadLibrary(libName);
        }
    }

    /**
     * onStart and onStop toggle isTop, which gates the monitor timer's counting and checks.
     */
    @Override
    public void onStart() {
        isTop = true;
    }

    @Override
    public void onStop() {
        isTop = false;
    }

    /**
     * Returns the crash-report directory for the current activity; the argument is ignored.
     */
    public static String getSDCardPath(JSONObject prms) {
        return   BuglyReport.getBuglyDir(BaseSdk.instances.gameactivity);
    }

    private JSONObject crashInfo;

    /**
     * Stores extra fields from the native side. DefaultExceptionHandler copies each key into the
     * crash post, and a later call replaces the whole object.
     */
    public void setCrashInfo(JSONObject prms) {
        LogUnitils.printLog(TAG + "setCrashInfo");
        crashInfo = prms;
    }

    /**
     * Returns "" when the UUID lookup throws, so callers get a string rather than an exception.
     */
    public static String getUuid(JSONObject prms) {
        String uuid = "";
        try {
            uuid = DeviceUuidFactory.getUUID(instances.gameactivity).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uuid;
    }

    public static String getIMEI(JSONObject prms) {
        return DeviceUuidFactory.getIMEI(instances.gameactivity);
    }

    public static String getLocaleCountryCode(JSONObject prms) {
        return Locale.getDefault().getCountry();
    }

    /**
     * Parses param as JSON and returns the length of its "string" field in UTF-16 units:
     * {"string":"abc"} gives 3, and a missing field gives 0.
     */
    public static int getLength(String param) {
        JSONObject json = null;
        try {
            json = new JSONObject(param);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String string = json.optString("string");
        LogUnitils.printLog(TAG + "string is:" + string);
        int length = string.length();
        return length;
    }

    /**
     * Posts on the calling thread and blocks until the response arrives. It returns the response
     * body, or "" when the request throws.
     */
    public String sendDataByPost(String url_string, HttpParams datas) {
        BTLog.d(tag, "url+" + url_string);
        String result = "";
        try {
            HttpClient client = HttpClient.defaultClient();
            result = client.httpPost(url_string, datas);
            BTLog.d(tag, "track result:" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Shuts down in this order: the application's onTerminate, finishing the activity, this SDK's
     * onDestroy, then System.exit.
     */
    public void quit(JSONObject prms) {
        gameactivity.getApplication().onTerminate();
        gameactivity.finish();
        onDestroy();
        System.exit(0);
    }

    /**
     * Sends the Destroy record, releases the wake lock and stops push and PIHelper. A background
     * thread then waits 200 ms, brings up the home screen and kills the process.
     */
    @Override
    public void onDestroy() {
        sendDestroyTracking(null);
        System.out.println(TAG + "sdklib onDestroy");
        if (mWakeLock != null) {
            mWakeLock.release();
        }
        OnePushSDK.getInstance().onDestroy();
        PIHelper.onDestroy();


        new Thread() {
            public void run() {
                System.out.println(TAG + "Thread run");
                super.run();
                try {
                    sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                BTLog.i(tag, "onDestroy2");
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }.start();

    }

    /**
     * Set true when the player confirms exit, and also by setIsExit. It is static, so its value is
     * shared by all instances.
     */
    private static boolean isExit = false;

    /**
     * Shows a confirm dialog. Only the positive button exits; the negative button just closes the
     * dialog. PIHelper.onDestroy runs before the dialog appears, whichever button is then pressed.
     */
    public void doExit() {
        BTLog.d(tag, "doExit");
        PIHelper.onDestroy();
        new AlertDialog.Builder(gameactivity)
                .setTitle("提示")
                .setMessage("确认退出游戏")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isExit = true;
                        preExit();
                        exitGame();
                    }
                })
                .setNegativeButton("取消", null).show();
    }

    /**
     * Notifies the native side with kQuit through CallMessageWithParameters, then finishes the
     * activity and exits the process.
     */
    protected void exitGame() {
        System.out.println(TAG + "exitGame");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ActionType", kQuit);
            jsonObject.put("errornu", "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        AndroidNDKHelper.CallMessageWithParameters("receiveCallBack", jsonObject);
        gameactivity.finish();
        System.exit(0);
    }

    /**
     * Reads url and delegates. getString throws on a missing key; that exception, like one from
     * the delegate's retry, is caught and logged here.
     */
    public void openUrl(JSONObject prms) {
        try {
            String url = prms.getString("url");
            if (url == null || url.length() == 0) {
                BTLog.w("", "could not open null url ");
            }
            openUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
            BTLog.w(tag, e.getMessage());
        }

    }

    /**
     * URLs starting with "package:" open the overlay-permission settings screen for that package
     * instead of a plain view; anything else uses ACTION_VIEW.
     */
    public void openUrl(String url) {
        BTLog.d(url, "openUrl:" + url);
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (url.startsWith("package:")) {
                intent.setAction(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            }
            startActivity(intent);
        } catch (Exception e) { // 打开失败时显式指定处理的 Activity 再试
            // Retries with the resolved handler's explicit component. If nothing resolves, the
            // same implicit intent is started again, and an exception from this second start
            // reaches the caller.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            ComponentName componentName = intent.resolveActivity(gameactivity.getPackageManager());
            if (componentName != null) {
                intent.setClassName(componentName.getPackageName(), componentName.getClassName());
            }
            startActivity(intent);
        }

    }

    // 调用拨号
    public void call(JSONObject prms) {
        // ACTION_CALL places the call without showing the dialer and needs the CALL_PHONE
        // permission; a missing url key or a refused start is caught and logged.
        try {
            String url = prms.getString("url");
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + url));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            BTLog.w(tag, e.getMessage());
        }
    }

    /**
     * Screen-dim wake lock held while the activity is resumed. onPause releases it and sets it to
     * null, so the next onResume creates a new one and this field holds at most one lock.
     */
    PowerManager.WakeLock mWakeLock;

    /**
     * Pauses the in-game browser and PIHelper, then releases the wake lock; a release failure is
     * caught and logged.
     */
    @Override
    public void onPause() {
        InnerBrowser.getInstance(gameactivity).onPause();
        PIHelper.onPause();
        try {
            if (mWakeLock != null) {
                mWakeLock.release();
                mWakeLock = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            BTLog.w(tag, e.getMessage());
        }
    }

    /**
     * Resumes device, push, browser and PIHelper helpers, then takes a wake lock only if none is
     * held.
     */
    @Override
    public void onResume() {
        BTDeviceSDK.getInstance().onResume();
        OnePushSDK.getInstance().onResume();
        InnerBrowser.getInstance(gameactivity).onResume();
        PIHelper.onResume();
        try {
            if (mWakeLock==null) {
                PowerManager pm = ((PowerManager) gameactivity.getSystemService(Context.POWER_SERVICE));
                mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, tag);
                mWakeLock.acquire();
            }
        } catch (Exception e) {
            e.printStackTrace();
            BTLog.w(tag, e.getMessage());
        }
    }

    // 删除目录下dmp 文件
    public static boolean deleteFoder(File f) {
        // Deletes files directly inside f whose path ends in "dmp", without recursing into
        // subdirectories. It returns true even when f is missing or a delete fails.
        if (f.exists() && f.isDirectory()) {
            File[] files = f.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isFile() && files[i].getPath().endsWith("dmp")) {
                        files[i].delete();
                    }
                }
            }
        }
        return true;
    }

    /**
     * Launches from here go through the host activity, so an intent starts in its task unless it
     * carries FLAG_ACTIVITY_NEW_TASK.
     */
    public void startActivity(Intent intent) {
        gameactivity.startActivity(intent);
    }

    // 开启新的activity
    public void myStartActivity(Intent intent) {
        startActivity(intent);
    }

    public void addShortCut() {
    }

    public static String getLocalLang() {
        return Locale.getDefault().toString();
    }

    /**
     * Records a launch event from the type, extend, pl and pid fields; optString turns a missing
     * field into an empty string.
     */
    public void sendLaunchTracking(JSONObject prms) {
        BTLog.i(tag, "sendLaunchTracking:" + prms);
        HainaRecord.record(prms.optString("type"), prms.optString("extend"), prms.optString("pl"),
                prms.optString("pid"));
    }

    /**
     * Records a Destroy event with the stored pl and pid; prms is ignored.
     */
    public void sendDestroyTracking(JSONObject prms) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("pid", pid);
            jo.put("pl", pl);
            jo.put("type", "Destroy");
            jo.put("extend", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HainaRecord.record("Destroy", "", pl, pid);
    }

    /**
     * Builds one pipe-separated retention line and queues it. With pid "7", pl "a", time 1000,
     * uuid "u", EventID "CAMERA" and extend {"result":"0"}, data becomes
     * ["OnEventSDK||7|a|android||1000|u|CAMERA|{\"result\":\"0\"}||||"]. Quotes inside extend are
     * backslash-escaped, so the whole line stays a valid JSON array holding one string.
     */
    public void addReportForRequestPermission(JSONObject prms) {
        LogUnitils.printLog(TAG + "addReportForRequestPermission" + getPlatform());
        String uuid = getUuid(null);
        String pid = prms.optString("pid");
        String pl = prms.optString("pl");
        prms.optString("type");
        String extend = prms.optString("extend");
        String eventId = prms.optString("EventID");
        String time = "" + System.currentTimeMillis() / 1000;
        String data = "[\"OnEventSDK||" + pid + "|" + pl + "|android||" + time + "|" + uuid + "|" + eventId + "|" + extend.replace("\"", "\\\"") + "||||\"]";

        BTLog.d("tag", "addReportForRequestPermission-------data:" + data);
        HainaReport.getInstance().addRetention(data);
    }

    /**
     * Wraps the native getLibraryArch and returns "" when that method is not linked.
     */
    public static String getLibraryArchJava() {
        String libraryArch = "";
        try {
            libraryArch = getLibraryArch();
        } catch (UnsatisfiedLinkError e) {

        }
        return libraryArch;
    }

    public static native String getLibraryArch();

    /**
     * Queues the content field unchanged as a retention line; a missing field queues an empty
     * string.
     */
    public void retention(JSONObject prms) {
        LogUnitils.printLog(TAG + "retention:" + prms.toString());
        String data = prms.optString("content");
        HainaReport.getInstance().addRetention(data);
    }

    public void setIsExit(boolean bExit) {
        isExit = bExit;
    }

    /**
     * Static counterpart of getVersionName that goes through PlatformUtil; it returns "" until
     * onCreate has set instances.
     */
    public static String getVersion() {
        BaseSdk sdk = BaseSdk.instances;
        if (sdk != null) {
            return PlatformUtil.getVersionName(sdk.gameactivity);
        }
        return "";
    }

    /**
     * Returns this package's versionName, or "" if the package lookup fails.
     */
    public String getVersionName() {
        PackageManager packageManager = gameactivity.getPackageManager();
        // getPackageName()是当前类的包名，0代表是获取版本信息
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(gameactivity.getPackageName(), 0);
            String version = packInfo.versionName;
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getModel() {
        return PlatformUtil.getModel();
    }

    public static String getSysVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Needs onCreate to have set instances, as does getIMEI below.
     */
    public static String getPN() {
        return instances.gameactivity.getPackageName();
    }

    public static String getIMEI() {
        return DeviceUuidFactory.getIMEI(instances.gameactivity);
    }

    public boolean isNullOrEmpty(String s) {
        if (s == null) {
            return true;
        }
        if ("".equals(s)) {
            return true;
        }
        return false;
    }

    @Override
    public void onRestart() {

    }

    /**
     * Forwards every configuration change as kOrientationChange, even when some other field
     * changed. orientation is Configuration's int as text, for example "2" for landscape.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ActionType", kOrientationChange);
                jsonObject.put("errornu", "0");
                jsonObject.put("orientation", "" + newConfig.orientation);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsonObject);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    public void setNotificationSound(JSONObject prms) {
        LogUnitils.printLog(TAG + "setNotificationSound prms=" + prms);
        String soundName = prms.optString("soundName");
        OnePushSDK.getInstance().setNotificationSound(soundName);
    }

    /**
     * time is read as a double, truncated to whole seconds and converted to milliseconds, so 90.9
     * becomes 90 and then 90000 ms. repeatInterval is 4 unless the key is present. A missing body,
     * key or time throws inside the try, so nothing is scheduled.
     */
    public void addLocalNotification(JSONObject prms) {
        System.out.println(TAG + "addLocalNotification prms=" + prms);
        if(prms == null)
        {
            return;
        }
        String body = "";
        String key = "";
        int time = 0;
        int repeatInterval = 4;
        try {
            body = prms.getString("body");
            key = prms.getString("key");
            time = (int) prms.getDouble("time");
            if(prms.has("repeatInterval")) {
                repeatInterval = prms.getInt("repeatInterval");
            }
            long longtime = time * 1000L;
            OnePushSDK.getInstance().addLocalPush(key, body, longtime, repeatInterval);
        } catch (Exception e) {
            e.printStackTrace();
            LogUnitils.printLog(TAG + "addLocalNotification e=" + e.toString());
        }
    }

    /**
     * Cancels one local notification by the key used in addLocalNotification; a missing key is
     * caught and logged.
     */
    public void cancelLocalNotification(JSONObject prms) {
        LogUnitils.printLog(TAG + "cancelLocalNotification prms=" + prms);
        String key;
        try {
            key = prms.getString("key");
            OnePushSDK.getInstance().clearLocalNotificationByKey(key);
        } catch (Exception e) {
            e.printStackTrace();
            LogUnitils.printLog(TAG + "cancelLocalNotification e=" + e.toString());
        }
    }

    public void cancelAllLocalNotification(JSONObject prms) {
        LogUnitils.printLog(TAG + "cancelAllLocalNotification prms=" + prms);
        OnePushSDK.getInstance().clearAllLocalNotification();
    }

    /**
     * Registers for remote push using the device token stored under DeviceToken and the
     * Language_Script value from getLocaleInfo, such as "zh_Hans" or "en".
     */
    public void addRemoteNotification(JSONObject prms) {
        System.out.println(TAG + "addRemoteNotification prms=" + prms);
        String gn = prms.optString("gn");
        String platform = prms.optString("platform");
        String serverid = prms.optString("serverid");
        String pid = prms.optString("pid");
        String url = prms.optString("url");
        String deviceToken = btUserDefault.getStringForKey("DeviceToken");
        Log.i(tag, "device token = " + deviceToken);
        try {
            String languages = getLocaleInfo(prms);
            JSONObject json = new JSONObject(languages);
            String language = json.optString("Language_Script");
            OnePushSDK.getInstance().addRemotePush(gn, platform, serverid, pid, url, deviceToken, language);
        } catch (RemoteException e1) {
            e1.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void initPush() {
        // pushLoop is true only when the config value is exactly "true"; the listener's connect
        // and disconnect callbacks do nothing.
        try {
            LogUnitils.printLog(TAG + "initPush");
            boolean pushLoop = false;
            if (GameConfigObject.getInstance().isMapKey("pushLoop")) {
                String value = GameConfigObject.getInstance().get("pushLoop");
                if (value != null && !"".equals(value) && "true".equals(value)) {
                    pushLoop = true;
                }
            }
            OnePushSDK.getInstance().init(gameactivity.getApplicationContext(), pushLoop, new OnePushListener() {

                @Override
                public void onServiceDisconnected() {

                }

                @Override
                public void onServiceConnected() {

                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void restartApplication(JSONObject prms) {
        // Schedules the same activity class to start 100 ms later through AlarmManager, then exits
        // the process. FLAG_CANCEL_CURRENT drops any earlier pending intent with the same request
        // code, and FLAG_IMMUTABLE is required for a PendingIntent on API 31 and later.
        // System.exit does not return, so nothing after a call to this method runs.
        BTLog.i(tag, "restartApplication");
        Intent mStartActivity = new Intent(gameactivity, gameactivity.getClass());
        int mPendingIntentId = 123456;
        PendingIntent mPendingIntent = PendingIntent.getActivity(gameactivity, mPendingIntentId, mStartActivity,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager mgr = (AlarmManager) gameactivity.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);

        System.exit(0);
    }



    /**
     * Copies the string field to the clipboard after trimming; a missing field copies an empty
     * string.
     */
    public void copyStringToPasteboard(JSONObject prms) {
        String copy = prms.optString("string");
        ClipboardManager clip = (ClipboardManager) gameactivity.getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setText(copy.trim());
    }

    /**
     * The back key triggers exit(null). The method returns true for every key code.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        BTLog.d(tag, "onKeyDown" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BTLog.d(tag, "on back envent");
            exit(null);
        }
        return true;

    }

    /**
     * Passes this object as the play callback, so VideoPlayer reports the end through endPlay.
     */
    public void playVideo(final JSONObject json) {
        VideoPlayer.getInstance(gameactivity).setActivity(gameactivity);
        VideoPlayer.getInstance(gameactivity).playVideo(json,this);
    }

    /**
     * Closes the full-screen video activity when one is in use. While the logo sequence is
     * showing, flag -1 calls logoFinishCallBack, flag 0 calls showLogoView(null) again, and other
     * flags do nothing. Outside the logo sequence the flag goes to the native side as the errornu
     * of kPlayFinish.
     */
    @Override
    public void endPlay(int flag) {

        if( VideoPlayer.getInstance(gameactivity).isPlayVideoActivity()) {
            PlayVideoActivity.PVA.finish();
        }
        LogUnitils.printLog(TAG+"endPlay");
        if(btShowLogo != null && btShowLogo.isShowing) {
            switch (flag) {
                case -1:
                    btShowLogo.logoFinishCallBack();
                    break;

                case 0:
                    btShowLogo.showLogoView(null);
                    break;

                default:
                    break;
            }
        }else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ActionType", kPlayFinish);
                jsonObject.put("errornu", String.valueOf(flag));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsonObject);
        }
    }

    /**
     * System-wide low-memory signal. isSystemWarning "1" sets it apart from the checkMemory and
     * onTrimMemory messages, which carry memory figures instead.
     */
    @SuppressLint("NewApi")
    @Override
    public void onLowMemory() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ActionType", kLowMemory);
            jsonObject.put("errornu", "0");
            jsonObject.put("isSystemWarning", "1");
            AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsonObject);
            BTLog.i(tag, "low memory");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the share helper by class name and calls its static initWX(Context), then
     * shareWeixin(JSONObject). If the class is absent or a call fails, the exception is printed
     * and nothing is shared.
     */
    public void shareWeixin(JSONObject prms) {
        try {
            Class<?> c = Class.forName("com.platform.weixin.ShareHelper");
            Method initWx = c.getMethod("initWX", Context.class);
            System.out.println(initWx);
            initWx.invoke(null, gameactivity);
            Class[] argsClass = new Class[1];
            argsClass[0] = prms.getClass();
            Method share = c.getMethod("shareWeixin", argsClass);
            System.out.println(share);
            share.invoke(null, prms);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a new ShareSDKInvoke instance by reflection on each call and invokes
     * shareQQ(Activity, JSONObject); shareWeiBo below follows the same pattern.
     */
    public void shareQQ(JSONObject prms) {
        try {
            Class<?> c = Class.forName("com.platform.sdk.share.invoke.ShareSDKInvoke");
            Method share = c.getMethod("shareQQ", Activity.class, JSONObject.class);
            share.invoke(c.newInstance(), gameactivity, prms);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shareWeiBo(JSONObject prms) {
        try {
            Class<?> c = Class.forName("com.platform.sdk.share.invoke.ShareSDKInvoke");
            Method share = c.getMethod("shareWeiBo", Activity.class, JSONObject.class);
            share.invoke(c.newInstance(), gameactivity, prms);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards every activity result to the share module. Exceptions are swallowed without
     * logging, so when that class is absent this does nothing.
     */
    public void onShareActivityResult(final int requestCode, final int resultCode, final Intent data) {
        try {
            Class<?> c = Class.forName("com.platform.sdk.share.invoke.ShareSDKInvoke");
            Method share = c.getMethod("onActivityResult", int.class, int.class, Intent.class);
            share.invoke(c.newInstance(), requestCode, resultCode, data);
        } catch (Exception e) {
        }
    }

    /**
     * Static, so the share module can report back without an instance; it sends kShareBack with no
     * other fields.
     */
    public static void shareBack() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ActionType", kShareBack);
            AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the named file through PlatformUtil.readFileWithEncode, with the activity as context.
     */
    public static String getFileData(JSONObject prms) {
        String fileName = prms.optString("filename");
        BTLog.d("BT_SDK_JAVA", "getFileData:" + fileName);
        return PlatformUtil.readFileWithEncode(fileName,instances.gameactivity);
    }

    /**
     * Only logLevel "debug" or "release" is logged; any other value drops the message.
     */
    public static void bt_log(JSONObject prms) {
        String log = prms.optString("log");
        String loglevel = prms.optString("logLevel");
        if ("debug".equals(loglevel)) {
            BTLog.d(tag, log);
        } else if ("release".equals(loglevel)) {
            BTLog.i(tag, log);
        }
    }

    public static String getWritablePath(JSONObject prms) {
        return instances.gameactivity.getFilesDir().getAbsolutePath();
    }

    /**
     * Copies each query parameter name with its first value, so "?a=1&a=2&b=3" gives
     * {"a":"1","b":"3"}.
     */
    public static JSONObject paserUrlParam(Uri uri) {
        JSONObject jsonObject = new JSONObject();
        try {
            Set<String> name = uri.getQueryParameterNames();
            Iterator<String> iterator = name.iterator();
            while (iterator.hasNext()) {
                String string = iterator.next();
                String value = uri.getQueryParameter(string);
                jsonObject.put(string, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Handles a link delivered to the running activity. The parsed query goes to the native side
     * at once as kHandleOpenURL, and the same query is also stored for a later handleUrlCallBack.
     */
    @Override
    public void onNewIntent(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            JSONObject jsonObject = paserUrlParam(uri);
            getParamFromBS(uri);
            try {
                jsonObject.put("ActionType", kHandleOpenURL);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsonObject);
        }
    }

    /**
     * Dispatches on the position of Type in fanctionType: 0 runs createNewRole, 1 runs
     * enterTheGameHall and 2 runs roleLevel. A missing Type reads as 0, and a value outside 0 to 2
     * makes the values() lookup throw ArrayIndexOutOfBoundsException.
     */
    @Override
    public void sendInformationToPlatform(JSONObject prms) {
        int Type = 0;
        try {
            Type = prms.optInt("Type");
        } catch (Exception e) {
        }
        fanctionType fanctionTypeValue = fanctionType.values()[Type];
        switch (fanctionTypeValue) {
            case K_CREATE_NEWROLE:
                createNewRole(prms);
                break;
            case K_ENTER_THEGAMEHALL:
                enterTheGameHall(prms);
                break;
            case K_ROLE_LEVEL:
                roleLevel(prms);
                break;
            default:
                break;
        }
    }

    public void enterTheGameHall(JSONObject prms) {
    }

    public void createNewRole(JSONObject prms) {
    }

    public void roleLevel(JSONObject prms) {
    }

    public static String getDeviceInfo(JSONObject prms) {
        return PlatformUtil.getDeviceInfo(instances.gameactivity).toString();
    }


    /**
     * Returns the activity's AssetManager; needs onCreate to have set instances.
     */
    public static AssetManager getAssetManager() {
        System.out.println("java getAssetManager");
        AssetManager am = instances.gameactivity.getAssets();
        return am;
    }

    /**
     * exclusive "1" opens the page in a separate BTWebviewActivity, with prms passed as a string
     * extra; any other value uses the shared InnerBrowser.
     */
    public void openCustomWebView(JSONObject prms) {
        String exclusive = prms.optString("exclusive");
        if(exclusive!=null && exclusive.equals("1")) {
            Intent startIntent = new Intent(gameactivity, BTWebviewActivity.class);
            startIntent.putExtra("prms", prms.toString());
            startActivity(startIntent);
        }else {
            InnerBrowser.getInstance(gameactivity).openCustomWebView(prms);
        }
    }

    /**
     * Preloads a page into the InnerBrowser float view; a JSON error is printed.
     */
    public void CachedWebviewUrl(JSONObject prms) {
        try {
            InnerBrowser.getInstance(gameactivity).preloadFloatView(prms);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void closeCustomWebView(JSONObject prms) {
        InnerBrowser.getInstance(gameactivity).closeCustomWebView(null);
    }


    /**
     * Every result goes to Imager, CropImageView, InnerBrowser, PIHelper and the share module
     * regardless of request code, so each must ignore codes it does not own. Only request code
     * ID_start_capture together with result code ID_decode_succeeded reads the scanned text.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        BTLog.d("onActivityResult", "requestCode:" + requestCode
                + " resultCode:" + resultCode);
        Imager.getInstance(gameactivity).onActivityResult(requestCode, resultCode, data);
        CropImageView.getInstance(gameactivity).onActivityResult(requestCode, resultCode, data);
        InnerBrowser.getInstance(gameactivity).onActivityResult(requestCode, resultCode, data);
        PIHelper.onActivityResult(requestCode, resultCode, data);
        onShareActivityResult(requestCode, resultCode, data);
        if (requestCode == ID_start_capture && resultCode == ID_decode_succeeded) {
            String scanResult = data.getStringExtra("text");
            checkToken(scanResult);
        }
    }

    private BTShowLogo btShowLogo = null;

    /**
     * Adds the platform id to prms as pl and creates BTShowLogo on first use; endPlay later drives
     * the same instance when a logo video ends.
     */
    public void showLogoView(JSONObject prms) {
        try {
            prms.put("pl", this.getPlatform());
            if(btShowLogo == null) {
                btShowLogo = new BTShowLogo(gameactivity);
            }
            btShowLogo.showLogoView(prms);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scale that fits a 1136x640 design into the display while keeping its aspect ratio, taken as
     * the smaller of the two ratios. On 1920x1080 the ratios are about 1.690 and 1.6875, so 1.6875
     * is returned.
     */
    public float getAdaptationScale() {
        float baseSceneWidth = 1136;
        float baseSceneHeight = 640;
        WindowManager wm = (WindowManager) gameactivity.getWindowManager();
        float widthScale = wm.getDefaultDisplay().getWidth() / baseSceneWidth;
        float heightScale = wm.getDefaultDisplay().getHeight() / baseSceneHeight;
        float scale = widthScale < heightScale ? widthScale : heightScale;
        return scale;
    }
    public void setLoginInfo(JSONObject prms) {

    }

    /**
     * When true, the crash handler restarts the app after posting the report.
     */
    public boolean mIsRestartApp = true;


    /**
     * Frame rate stored by getFPS, either measured or given directly by the caller.
     */
    static public int FPS = 0;

    /**
     * Returns an empty string in every case, since map2String receives null.
     */
    public String getOrderExt(JSONObject prms) {
        Map<String, String> map = null;
        return this.map2String(map);
    }

    /**
     * Joins entries as "&key=value" with a leading ampersand, so {a=1, b=2} becomes "&a=1&b=2" in
     * the map's iteration order. Values are not encoded, and a null map gives "".
     */
    public String map2String(Map<String, String> map) {
        StringBuilder stringBuilder = new StringBuilder();
        if (map != null) {
            Iterator<Map.Entry<String, String>> entries = map.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<String, String> entry = entries.next();
                stringBuilder.append("&");
                stringBuilder.append(entry.getKey());
                stringBuilder.append("=");
                stringBuilder.append(entry.getValue());
            }
        }
        return stringBuilder.toString();
    }

    // 显示请求的message
    public void showMessage(JSONObject prms) {

        // Shows the msg field as a long toast; a missing field shows an empty toast.
        String msg = prms.optString("msg");
        Toast.makeText(gameactivity, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public String isLogined(JSONObject prms) {
        return "0";
    }

    /**
     * Order calls go to the DBOrderDao created in onCreate's delayed task, so they need that task
     * to have run.
     */
    public void issueDJOrders(JSONObject prms) {
        dbOrderDao.issueDJOrders(prms);
    }

    public void saveDJOrder(JSONObject prms) {
        dbOrderDao.saveDJOrder(prms);
    }

    public void setRequestDJOrderInfo(JSONObject prms) {
        dbOrderDao.setRequestDJOrderInfo(prms);
    }

    /*
     * 设置游戏的主屏幕亮度
     */
    public void setMainScreenBrightness(JSONObject prms) {
        // Values above 1.0 are clamped to 1.0. A negative value such as -1 leaves brightness to
        // the system setting, and a non-numeric string throws and is caught.
        try {
            if (prms.has("brightness")) {
                float value = Float.valueOf(prms.optString("brightness"));
                if (value > 1.0) {
                    value = 1.0f;
                }

                WindowManager.LayoutParams lp = gameactivity.getWindow().getAttributes();
                lp.screenBrightness = value;
                gameactivity.getWindow().setAttributes(lp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the window's override brightness. When no override is set, it returns the system
     * setting scaled from 0–255 to 0–1, so 128 gives about 0.502. Any failure returns "0.0".
     */
    public String getMainScreenBrightness(JSONObject prms) {
        try {
            WindowManager.LayoutParams lp = gameactivity.getWindow().getAttributes();
            float brightness = lp.screenBrightness;
            if (Float.compare(brightness, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) == 0) {
                int systemBrightness = Settings.System.getInt(gameactivity.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS);
                float retValue = systemBrightness / 255.0f;
                brightness = retValue;
            }

            return String.valueOf(brightness);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "0.0";
    }
    private BTUserDefault btUserDefault;

    /**
     * Reads through BTUserDefault; the result is "" until onCreate has created the store.
     */
    public String getStringForKey(JSONObject prms) {
        if (btUserDefault == null)
            return "";

        String key = prms.optString("key");
        return btUserDefault.getStringForKey(key);
    }

    public void setStringForKey( JSONObject prms) {
        if (btUserDefault == null)
            return;

        String key = prms.optString("key");
        String value = prms.optString("value");
        btUserDefault.setStringForKey(key, value);
    }

    /**
     * Writes pending values through BTUserDefault.flush; does nothing before onCreate has created
     * the store.
     */
    public void flush( JSONObject prms) {
        if (btUserDefault == null)
            return;

        btUserDefault.flush();
    }

    public void submitBug(JSONObject prms) {
        new BuglyReport(instances.gameactivity).submitBug(prms);
    }

    /**
     * 6.0权限
     **/
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] prms, int[] grantResults) {
        // The crop view sees every permission result first. Each result is then reported, the
        // refusal time may be stored, and the storage-read and camera codes get their follow-up
        // steps.
        CropImageView.getInstance(gameactivity).onRequestPermissionsResult(requestCode, prms, grantResults);
        if (prms.length > 0 && grantResults.length > 0) {
            BTLog.d("tag", "daozhelile " + prms[0] + "-----" + grantResults[0]);
            try {


                JSONObject jsonObject1 = new JSONObject();

                jsonObject1.put("pl", "");
                jsonObject1.put("pid", "");
                jsonObject1.put("type", "StartUp");
                // One report object is reused, with extend and EventID overwritten for each
                // permission before it is queued. For a refused android.permission.CAMERA, EventID
                // is "CAMERA" and extend carries result "1", the system version, the model and the
                // permission name.
                for (int i = 0; i < grantResults.length; i++) {
                    JSONObject jsonObject2 = new JSONObject();
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED)
                        jsonObject2.put("result", "1");
                    else
                        jsonObject2.put("result", "0");
                    String permis = prms[i].substring(prms[i].lastIndexOf(".") + 1);
                    jsonObject2.put("systemVersion", getSysVersion());
                    jsonObject2.put("model", getModel());
                    jsonObject2.put("permission", permis);
                    jsonObject1.put("extend", jsonObject2.toString());
                    jsonObject1.put("EventID", permis);
                    addReportForRequestPermission(jsonObject1);
                }
            } catch (Exception e) {
            }
            // isPermission is true when any permission in this result was refused.
            boolean isPermission = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    isPermission = true;
                    break;
                }
            }
            if (isPermission && requestCode != CODE_FOR_READ_PERMISSION && requestCode != CODE_FOR_CAMERA && PlatformType.platformType != 1) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(gameactivity);
                SharedPreferences.Editor editor = sp.edit();
                // Stores the refusal time that shouldOpenPermission reads. This is skipped for the
                // storage-read and camera request codes, whose dialogs below may ask again, and
                // when PlatformType.platformType is 1, so those refusals never start the 2-day
                // quiet period.
                editor.putLong("refusePermission", System.currentTimeMillis()).commit();
            }

            if (requestCode == CODE_FOR_READ_PERMISSION) {
                System.out.println("onRequestPermissionsResult requestCode=" + requestCode);
                // Only the first permission is checked. A grant (0 is PERMISSION_GRANTED) resumes
                // the install saved by installApk.
                if (prms[0].equals("android.permission.READ_EXTERNAL_STORAGE") && grantResults[0] == 0) {
                    // installApk
                    if (installApkPath != null) {
                        _installApk(installApkPath);
                    }

                } else {// 禁止权限
                    try {
                        Class c = gameactivity.getClass();
                        // shouldShowRequestPermissionRationale is called by reflection. True means
                        // the user refused without choosing never to be asked again, so the dialog
                        // offers to ask again; false sends the user to the app's settings page.
                        Method showPer = c.getMethod("shouldShowRequestPermissionRationale", new Class[]{String.class});
                        boolean isTip = (Boolean) showPer.invoke(gameactivity, new Object[]{"android.permission.READ_EXTERNAL_STORAGE"});
                        if (isTip) {
                            String text1 = "应用需要获取<font color='#62affd'>存储空间</font>权限";
                            String text2 = "用于为您提供正常的下载服务";
                            String buttonText = "去允许";
                            View.OnClickListener lister = new View.OnClickListener() {


                                @Override
                                public void onClick(View v) {
                                    // Both dialog buttons dismiss the shared dialog and set the
                                    // field to null before acting, so showDialog can store the
                                    // next one.
                                    if (dialog != null)
                                        dialog.dismiss();
                                    dialog = null;
                                    requestPermission("android.permission.READ_EXTERNAL_STORAGE", CODE_FOR_READ_PERMISSION);
                                }
                            };
                            showDialog(buttonText, text1, text2, lister);
                        } else {//简单页面设置
                            String text1 = "应用需要获取<font color='#62affd'>存储空间</font>权限才能正常使用";
                            String text2 = "点击前往设置后，在\"权限\"中设置开启";
                            String buttonText = "前往设置";
                            View.OnClickListener lister = new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (dialog != null)
                                        dialog.dismiss();
                                    dialog = null;
                                    simpleSetting();
                                }
                            };
                            showDialog(buttonText, text1, text2, lister);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == CODE_FOR_CAMERA) {
                // A camera grant opens the scanner directly. A refusal first reports failure code
                // "33" through scanCallBack, then shows one of two dialogs that cannot be
                // cancelled.
                if (prms[0].equals(pre_permission + "CAMERA") && grantResults[0] == 0) {
                    openScan();
                } else {
                    scanCallBack();
                    try {
                        Class c = gameactivity.getClass();
                        Method showPer = c.getMethod("shouldShowRequestPermissionRationale", new Class[]{String.class});
                        boolean isTip = (Boolean) showPer.invoke(gameactivity, android.Manifest.permission.CAMERA);
                        // When a rationale may be shown, confirming asks for the camera again.
                        // Otherwise confirming opens the app settings, because the system prompt
                        // will not appear.
                        if (isTip) {
                            new AlertDialog.Builder(gameactivity)
                                    .setMessage("カメラ機能の制限を解除する事で、こちらの機能を使用する事ができます。＊設定上のカメラ機能を制限している際は、正常にこちらの機能を使用する事ができません。")
                                    .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            requestPermission(android.Manifest.permission.CAMERA, CODE_FOR_CAMERA);
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();


                        } else {
                            new AlertDialog.Builder(gameactivity)
                                    .setMessage("カメラ機能の制限を解除する事で、こちらの機能を使用する事ができます。＊設定上のカメラ機能を制限している際は、設定上から制限解除を行った上で、再度こちらの機能をご利用ください。")
                                    .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            simpleSetting();
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }
        }
    }

    // 截图功能
    public void onClipImage(JSONObject prms) {
        // Image clipping and screen capture are handled by the Imager singleton, whose results
        // come back through onActivityResult.
        Imager.getInstance(gameactivity).onClipImage(prms);
    }

    public void captureScreen(JSONObject prms) {
        Imager.getInstance(gameactivity).captureScreen(prms);
    }

    public void pause(JSONObject prms) {
    }

    /**
     * Builds the path <external storage>/Android/obb/<package>/<name>.<versionCode>.<package>.obb,
     * where name is obbName, or "main" when obbName is empty. For obbName "patch", version code 12
     * and package a.b, the file is patch.12.a.b.obb. Any exception returns "".
     */
    public String generateSaveFileName(JSONObject prms) {
        try {
            String obbName = prms.optString("obbName");
            String versionCode = PlatformUtil.getVersionCode(gameactivity);
            String fileName;
            if (obbName != null && obbName.length() > 0) {
                fileName = obbName + "." + versionCode + "." + gameactivity.getPackageName()+".obb";
            }else{
                fileName = "main." + versionCode + "." + gameactivity.getPackageName()+".obb";
            }
            File root = Environment.getExternalStorageDirectory();
            String EXP_PATH = File.separator + "Android" + File.separator + "obb" + File.separator;
            String path = root.toString() + EXP_PATH + gameactivity.getPackageName();
            path += File.separator + fileName;
            return path;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Last device-feature JSON. It starts as "{}" and is replaced only when a query succeeds.
     */
    private static String deviceFeature = "{}";
    private static boolean runGetDeviceFeature = false;
    private static int runGetDeviceFeatureCount = 1;

    /**
     * Static query of the status bar, navigation bar and cutout insets. The UI-thread task writes
     * the cache and clears runGetDeviceFeature, while the calling thread waits for that. Unlike
     * getResolution, a call made while a query is pending starts another task and resets the
     * counter.
     */
    public static String getDeviceFeature(JSONObject prms) {
        runGetDeviceFeature = true;
        runGetDeviceFeatureCount = 1;
        BTLog.d("", "thread begin");
        instances.gameactivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("functionName", "getDeviceFeature");
                    jsonObject.put("statusBarHeight", BTDeviceSDK.getInstance().getStatusBarHeight());
                    jsonObject.put("navigationBarHeight", BTDeviceSDK.getInstance().getNavigationBarHeight());
                    jsonObject.put("topDangerHeigth", BTDeviceSDK.getInstance().getTopDangerHeigth());//拼写错误的旧键
                    jsonObject.put("topDangerHeight", BTDeviceSDK.getInstance().getTopDangerHeigth());//拼写正确的键
                    jsonObject.put("bottomDangerHeight", BTDeviceSDK.getInstance().getBottomDangerHeight());
                    jsonObject.put("leftDangerWidth", BTDeviceSDK.getInstance().getLeftDangerWidth());
                    jsonObject.put("rightDangerWidth", BTDeviceSDK.getInstance().getRightDangerWidth());
                    BTLog.i(TAG, "getDeviceFeature result= " + jsonObject.toString());
                    deviceFeature = jsonObject.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    runGetDeviceFeature = false;
                }
            }
        });

        // Waits for the UI-thread task to clear runGetDeviceFeature, sleeping 10 ms per pass, for
        // about 99 passes (one second) per call; then the previous cached deviceFeature is
        // returned.
        while (runGetDeviceFeature) {
            try {
                Thread.sleep(10);
                runGetDeviceFeatureCount++;
                if (runGetDeviceFeatureCount >= 100) {
                    break;

                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        BTLog.d("", "thread end");

        return deviceFeature;

    }

    /**
     * Last resolution JSON. The default has zero width and height with errornu "1" until a query
     * succeeds.
     */
    private static String resolution = "{\"width\":\"0\",\"height\":\"0\",\"errornu\":\"1\"}";
    private static boolean runGetResolution = false;
    private static int runGetResolutionCount = 1;

    public String getResolution(JSONObject prms) {
        // While a query is still pending, later calls return the cached value at once instead of
        // posting another UI task.
        if (runGetResolution) {
            return resolution;
        }
        runGetResolution = true;
        runGetResolutionCount = 1;
        BTLog.d("", "thread begin");
        gameactivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                JSONObject json = new JSONObject();
                try {
                    Point point = BTDeviceSDK.getInstance().getDisplayResolution();
                    json.put("width", String.valueOf(point.x));
                    json.put("height", String.valueOf(point.y));
                    json.put("errornu", "0");
                    BTLog.i(TAG, "getResolution result= " + json);
                    resolution = json.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {

                    runGetResolution = false;

                }
            }
        });

        // Same bounded wait as getDeviceFeature: about 1 second (99 passes of 10 ms) per call.
        // When it runs out, the last stored resolution string is returned, which is the errornu
        // "1" default if no task has finished yet.
        while (runGetResolution) {
            try {
                Thread.sleep(10);
                runGetResolutionCount++;
                if (runGetResolutionCount >= 100) {
                    break;
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        BTLog.d("", "thread end");
        BTLog.d("BTJAVA resolution",resolution);
        return resolution;

    }

    public void doCustomWebViewAction(JSONObject prms) {
        InnerBrowser.getInstance(gameactivity).doCustomWebViewAction(prms);
    }

    private SystemScreenShotManager mSystemScreenShotManager = null;
    /**
     * Creates the screenshot manager once. Its listener reports code "30", with status "1" for an
     * empty path and status "0" plus the path otherwise.
     */
    private void initSystemscreenShot() {
        if (mSystemScreenShotManager == null) {
            mSystemScreenShotManager = SystemScreenShotManager.newInstance(gameactivity);
            mSystemScreenShotManager.setListener(new SystemScreenShotManager.OnScreenShotListener() {

                @Override
                public void onShot(String imagePath) {
                    JSONObject jsonObject;
                    if (TextUtils.isEmpty(imagePath)) {
                        jsonObject = SDKHelper.callBack("30", "1", "截图失败", null);

                    } else {

                        HashMap<String, Object> hashMap = new HashMap<String, Object>();
                        hashMap.put("path", imagePath);
                        jsonObject = SDKHelper.callBack("30", "0", "截图成功", hashMap);
                    }
                    AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsonObject);
                }


            });
        }
    }

    /**
     * isOpen "0" stops listening for screenshots and "1" starts it; any other value only makes
     * sure the manager exists.
     */
    public void systemScreenShot(JSONObject prms) {
        this.initSystemscreenShot();
        if (mSystemScreenShotManager != null) {
            String isOpen = prms.optString("isOpen");
            if (isOpen.equals("0")) {
                mSystemScreenShotManager.stopListen();
            } else if (isOpen.equals("1")) {
                mSystemScreenShotManager.startListen();
            }
        }
    }

    /**
     * Window state for getFPS: isStart means the next call opens a new window, startTime is that
     * window's start in milliseconds, and FPSCount counts the calls inside it.
     */
    private boolean isStart = true;
    private double startTime = 0;
    private int FPSCount = 0;

    /**
     * A positive fps field sets FPS directly. Otherwise, when called once per frame, it counts
     * calls until 1000 ms have passed since the window opened, sets FPS to the count minus one and
     * opens a new window on the next call. With 61 calls inside the window, the next call sets FPS
     * to 60. A non-numeric fps throws and is caught.
     */
    public void getFPS(JSONObject prms) {
        try {
            String fps = prms.optString("fps");
            if (fps != null && !fps.equals("") && Integer.parseInt(fps) > 0) {
                FPS = Integer.parseInt(fps);
                return;
            }

            if (isStart) {
                startTime = System.currentTimeMillis();
                isStart = false;
                FPSCount = 0;
            }

            if (System.currentTimeMillis() - startTime >= 1000) {
                FPS = FPSCount - 1;
                FPSCount = 0;
                isStart = true;
            } else {
                FPSCount++;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the commandLine field under GraphicsDeviceType; needs onCreate to have created the
     * store.
     */
    public void setUnityCommandLineArguments(JSONObject prms) {
        String param = prms.optString("commandLine");
        btUserDefault.setStringForKey("GraphicsDeviceType", param);
    }

    /**
     * Creates a new BTSensorManager on each call and returns its sensor name and vendor as JSON.
     */
    public String getSensorInfo(JSONObject prms) {
        btSensorManager = new BTSensorManager(gameactivity);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("SensorName", btSensorManager.getSensorName());
            jsonObject.put("SensorVendor", btSensorManager.getSensorVendor());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        BTDeviceSDK.getInstance().onWindowFocusChanged(hasFocus);
    }

    private BTSensorManager btSensorManager;

    public String isZYXSDK(JSONObject prms) {
        return "0";
    }

    /**
     * Path from the last installApk call, kept so that a storage-read grant in
     * onRequestPermissionsResult can finish the install.
     */
    private String installApkPath;

    /**
     * 主动安装 apk
     */
    public void installApk(JSONObject prms) {
        // An empty path does nothing. Otherwise the path is saved and the install starts now if
        // storage read is granted, or after the permission result if not. During the refusal quiet
        // period no request is made.
        System.out.println("installApk prms="+prms);

        final String apkPath = prms.optString("path");
        if(apkPath==null || "".equals(apkPath)) {

        }else {
            installApkPath = apkPath;
            if (checkPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                _installApk(apkPath);
            } else {
                requestPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE, CODE_FOR_READ_PERMISSION);
            }
        }
    }

    /**
     * 安装包安装
     */
    private void _installApk(String file) {
        // From API 24 a file URI cannot be handed to the installer. A content URI is built instead
        // through the app's FileProvider, whose authority is found by matching the provider class
        // name among the package's declared providers, and read access is granted on the intent.
        // Any failure there shows a toast and returns. Older versions pass the file URI with
        // FLAG_ACTIVITY_NEW_TASK.
        System.out.println("_installApk file="+file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String authority = null;
            try {
                PackageInfo packageInfo = gameactivity.getPackageManager().getPackageInfo(gameactivity.getPackageName(), PackageManager.GET_PROVIDERS);
                ProviderInfo[] providers = packageInfo.providers;
                for (ProviderInfo pro : providers) {
                    if (pro.name.equals("com.platform.unitils.FileProvider")) {//这里直接使用FileProvider全名
                        authority = pro.authority;
                    }
                }
                fileUri = FileProvider.getUriForFile(gameactivity, authority, new File(file));
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(gameactivity, "安装出错", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            fileUri = Uri.fromFile(new File(file));
        }
        intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        gameactivity.startActivity(intent);
    }

    /**
     * Opens this app's details page in system settings; if that start throws, it falls back to the
     * general settings screen.
     */
    public void simpleSetting() {

        Intent intent = new Intent();
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", gameactivity.getPackageName(), null));
            }
            startActivity(intent);
        } catch (Exception e) {
            intent = new Intent(Settings.ACTION_SETTINGS);
            startActivity(intent);
        }

    }

    /**
     * Calls checkSelfPermission by reflection. If that call throws, the result is true below API
     * 23, where permissions are granted at install time, and false from API 23 on.
     */
    public boolean checkPermission(String permission) {
        boolean isGranted = false;
        try {
            Class c = gameactivity.getClass();
            Method checkSelfPer = c.getMethod("checkSelfPermission", new Class[]{String.class});
            int ret = (Integer) checkSelfPer.invoke(gameactivity, new Object[]{permission});
            if (ret != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            isGranted = true;
        } catch (Exception e) {
            e.printStackTrace();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return true;
            }

        }
        return isGranted;
    }

    /**
     * 是否需要打开权限
     */
    public boolean shouldOpenPermission() {
        // Returns false only while a refusal time stored less than two days ago exists. The window
        // is 2*24*60*60*1000 = 172800000 ms; a refusal stored one day earlier is 86400000 ms old,
        // so the answer is false. With no stored time, oldTime is 0, so the age is the full
        // current epoch time and the answer is true.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(gameactivity);
        long oldTime = sharedPreferences.getLong("refusePermission", 0);
        long curTime = System.currentTimeMillis();
        boolean outTime = curTime - oldTime < 2 * 24 * 60 * 60 * 1000 ? true : false;//拒绝后2天内不再弹出权限
        if (!outTime)
            return true;//一定要返回true
        return oldTime == 0 ? true : false;
    }

    /**
     * Asks for one permission by calling requestPermissions reflectively; the result arrives in
     * onRequestPermissionsResult with this code. Nothing is asked during the two-day quiet period.
     */
    public void requestPermission(String permission, int code) {
        if (shouldOpenPermission()) {
            Class c = gameactivity.getClass();
            Method method;
            try {
                method = c.getMethod("requestPermissions", new Class[]{String[].class, Integer.TYPE});
                method.invoke(gameactivity, new Object[]{new String[]{permission}, code});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks for several permissions at once through BTPermissions, under the same quiet-period
     * check.
     */
    public void requestPermission(String[] prms) {
        if (shouldOpenPermission()) {
            BTPermissions.requestMorePermissions(BaseSdk.instances.gameactivity,prms);
        }
    }

    /**
     * The permission dialog currently shown; its button listeners dismiss it and set this field
     * back to null.
     */
    private Dialog dialog = null;

    /**
     * Inflates the permission dialog layout and renders both texts as HTML so their font colour
     * tags take effect. The dialog can only be closed through its button.
     */
    private void showDialog(String buttonTxt, String text1, String text2, View.OnClickListener lister) {

        LayoutInflater inflater = LayoutInflater.from(gameactivity);
        View v = inflater.inflate(R.layout.permission_dialog_alert, null);
        TextView alert_content1_Text = (TextView) v.findViewById(R.id.gamesdk_alert_first_text);
        TextView alert_content2_Text = (TextView) v.findViewById(R.id.gamesdk_alert_second_text);
        alert_content1_Text.setText(Html.fromHtml(text1));
        alert_content2_Text.setText(Html.fromHtml(text2));
        Button button = (Button) v.findViewById(R.id.gamesdk_alert_negative);
        button.setText(buttonTxt);
        dialog = new Dialog(gameactivity, R.style._dialog_style);
        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        button.setOnClickListener(lister);
        dialog.show();
    }

    /**
     * Requests permissions through BTPermissions for the given context, under the same
     * quiet-period check.
     */
    public void requestPermissions(Context context) {
        if (shouldOpenPermission()) {
            BTPermissions.requestPermissions(context);
        }
    }

    private int momery_warning;    //memory warning

    /**
     * Parses memory_warning as an int into momery_warning; a missing or non-numeric value throws
     * NumberFormatException to the caller.
     */
    public void setMemoryWarning(JSONObject jsonarg) {
        String memory_warning = jsonarg.optString("memory_warning");
        if (memory_warning != null) {
            BTLog.i(TAG, "设置memory warning阀值为:" + memory_warning);
            this.momery_warning = Integer.parseInt(memory_warning);
        }

    }

    /**
     * Reports ActivityManager memory figures in kilobytes, dividing the bytes by 1024 before the
     * int cast, so 2147483648 bytes available becomes "2097152". lowMemory is the text "true" or
     * "false".
     */
    public String getMemoryInfo(JSONObject jsonarg) {

        ActivityManager am = (ActivityManager) gameactivity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("availMem", String.valueOf((int) (memoryInfo.availMem / 1024)));
            jsonObject.put("lowMemory", String.valueOf(memoryInfo.lowMemory));
            jsonObject.put("threshold", String.valueOf((int) (memoryInfo.threshold / 1024)));
            jsonObject.put("totalMem", String.valueOf((int) (memoryInfo.totalMem / 1024)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();

    }

    /**
     * Cached result of getLocaleInfo, filled by onCreate's delayed task. Once non-empty it is
     * returned without being rebuilt, so a later change of the default locale does not show up
     * here.
     */
    public String _localeInfo="";
    /*
     * jsonarg 未使用；结果缓存在 _localeInfo
     * 包含 CurrencyCode CurrencySymbol Country DisplayCountry Language TimeZoneID Script Language_Script
     */
    public String getLocaleInfo(JSONObject jsonarg) {

        if(!_localeInfo.equals("") && _localeInfo!=null)
            return _localeInfo;

        JSONObject jsonObject = new JSONObject();
        try {
            Locale lc = Locale.getDefault();
            try {
                // Currency.getInstance throws for a locale without a country, such as plain "en";
                // both currency fields are then set to empty strings.
                Currency currency = Currency.getInstance(lc);
                jsonObject.put("CurrencyCode", currency.getCurrencyCode());
                jsonObject.put("CurrencySymbol", currency.getSymbol());
            } catch (Exception e) {
                e.printStackTrace();
                jsonObject.put("CurrencyCode", "");
                jsonObject.put("CurrencySymbol", "");
            }

            jsonObject.put("Country", lc.getCountry());
            jsonObject.put("DisplayCountry", lc.getDisplayCountry());
            jsonObject.put("Language", lc.getLanguage());
            jsonObject.put("TimeZoneID", TimeZone.getDefault().getID());
            String script = lc.getScript();
            jsonObject.put("Script", script);
            // Language_Script is the language plus "_" and the script when the locale has one:
            // en-US gives "en" and sr-Latn gives "sr_Latn". Chinese without a script is mapped by
            // country: zh-CN gives "zh_Hans", and any other country, such as zh-TW, gives
            // "zh_Hant".
            String Language_script = lc.getLanguage();
            if(script.length()>0){
                Language_script = lc.getLanguage() + "_" + lc.getScript();
            }
            if("zh".equals(lc.getLanguage())) {
                if(script.length()>0){
                    Language_script = lc.getLanguage() + "_" + lc.getScript();
                }else if("CN".equals(lc.getCountry())) {
                    Language_script = "zh_Hans";
                }else{
                    Language_script = "zh_Hant";
                }
            }
            jsonObject.put("Language_Script", Language_script);

            Log.i(tag, "toString:" + lc.toString());
            Log.i(tag, "Language-Script:" + Language_script);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();

    }

    /**
     * Checks one permission through BTPermissions and sends the result string as kPermissionResult
     * instead of returning it.
     */
    public void checkPermission(JSONObject jsonarg) {
        String permission = jsonarg.optString("permission");
        String result = BTPermissions.checkPermissions(BaseSdk.instances.gameactivity, permission);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ActionType", kPermissionResult);
            jsonObject.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsonObject);

    }

    /**
     * Requests the permission named in the JSON through BTPermissions, unless the refusal quiet
     * period is running.
     */
    public void requestPermission(JSONObject jsonarg) {
        if (shouldOpenPermission()) {
            String permission = jsonarg.optString("permission");
            BTPermissions.requestPermissions(BaseSdk.instances.gameactivity, permission);
        }

    }

    /**
     * Reads platform/game_config.json from assets in one read sized by available() and returns the
     * given key from its scanMessage object. Any failure, including a missing scanMessage object,
     * returns "", and a missing key inside it also gives "".
     */
    private String getScanMsg(String key) {
        try {
            InputStream is = gameactivity.getAssets().open("platform/game_config.json");
            byte[] buff = new byte[is.available()];
            is.read(buff);
            JSONObject jsonObject = new JSONObject(new String(buff));
            is.close();
            jsonObject = jsonObject.getJSONObject("scanMessage");
            return jsonObject.optString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * With camera permission the scanner opens at once; otherwise the CODE_FOR_CAMERA branch of
     * onRequestPermissionsResult opens it after a grant.
     */
    public void scan(JSONObject param) {
        if (checkPermission(pre_permission + "CAMERA")) {
            openScan();
        } else {
            requestPermission(pre_permission + "CAMERA", CODE_FOR_CAMERA);
        }
    }

    /**
     * The scanner activity is loaded by class name, so without it the call returns quietly. Its
     * texts come from scanMessage keys "1" and "3", and it is started for a result with
     * ID_start_capture so that onActivityResult receives the scanned text.
     */
    private void openScan() {
        Class cls = null;
        try {
            cls = Class.forName("com.platform.main.scancode.CaptureActivity");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cls == null) {
            return;
        }
        Intent intent = new Intent(gameactivity, cls);
        String msg1 = getScanMsg("1");
        if (msg1 != null) {
            intent.putExtra("msg_default_status", msg1);
        }
        String scan_title = getScanMsg("3");
        if (scan_title != null) {
            intent.putExtra("msg_title", scan_title);
        }
        gameactivity.startActivityForResult(intent, ID_start_capture);
    }

    /**
     * Failure callback for scanning: code "33" with status "1" and no data.
     */
    private void scanCallBack() {
        JSONObject jsonObject = SDKHelper.callBack("33", "1", "", null);
        AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsonObject);
    }

    /**
     * Everything after the first newsdk_accessToken= is taken as the token, so
     * "login?newsdk_accessToken=abc&y=1" gives "abc&y=1". Text without the key shows scanMessage
     * "2" as a toast.
     */
    public void checkToken(String msg) {
        String key = "newsdk_accessToken=";
        if (msg.contains(key)) {
            String token = msg.substring(msg.indexOf(key) + key.length());
            HashMap<String, Object> ret = new HashMap<String, Object>();
            ret.put("accessToken", token);
            JSONObject jsonObject = SDKHelper.callBack("33", "0", "", ret);
            AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsonObject);
        } else {
            String msg2 = getScanMsg("2");
            Toast.makeText(gameactivity, msg2, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows errordesc from the native side as a toast; a null param shows nothing.
     */
    public void scanLoginCallBack(JSONObject param) {
        if (param != null) {
            Toast.makeText(gameactivity, param.optString("errordesc"), Toast.LENGTH_LONG).show();
        }

    }

    public String getFilesDir(JSONObject param) {
        return gameactivity.getFilesDir().getAbsolutePath();
    }

    // 日志接口信息补充

    public String getExtraStat(JSONObject param) {
        // Collects the IMEI, OAID and Android ID into JSON. A null OAID becomes "", and an
        // exception leaves only the fields added before it.
        System.out.println("getExtraStat param="+param);
        JSONObject jobj = new JSONObject();
        try {
            String oaid = MiitInterface.getOaid();
            String imei = PlatformUtil.getIMEI(gameactivity);
            String android_id = PlatformUtil.getAndroidID(gameactivity);
            jobj.put("IMEI", imei);
            jobj.put("OAID", oaid == null ? "" : oaid);
            jobj.put("android_id", android_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String r = jobj.toString();
        System.out.println("getExtraStat r="+r);
        return r;
    }

    // 检查方法是否存在
    public String checkMethod(JSONObject param) {
        // Returns "0" when a public method named funcName that takes one JSONObject exists,
        // including inherited ones, on the running SDK class or else on the dispatcher class from
        // SDKFactory. Returns "1" when neither class has it.
        BTLog.i(TAG, "------------checkMethod");
        String funcName = param.optString("funcName");
        try {
            Class c = BaseSdk.instances.getClass();
            c.getMethod(funcName, new Class[]{JSONObject.class});
            BTLog.d(TAG, "找方法 BaseSdk  " + funcName);
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
            try {
                Class c = SDKFactory.getDispatcherSDK(gameactivity);
                c.getMethod(funcName, new Class[]{JSONObject.class});
                BTLog.d(TAG, "找方法 SDKDispatcher" + funcName);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                return "1";
            }
        }

        return "0";
    }

    public void markTag(JSONObject jsonObject) {
        String tag = jsonObject.optString("tag");
        PIHelper.markTag(tag);
    }

    /**
     * Returns the path of cacert.pem under the app data directory, copying it from assets on first
     * use. Returns "" when the asset is missing or the copy does not return 1.
     */
    public String getCaPath(JSONObject json) {
        String assetFileName = "platform/cacert.pem";
        Context mContext = gameactivity;
        String destPath = mContext.getApplicationContext().getApplicationInfo().dataDir;
        String CertFilePath =  destPath + "/" + assetFileName;

        File file = new File(CertFilePath);
        if(file.exists()) {
            return CertFilePath;
        }

        if (!PlatformUtil.FileExistInAssets(assetFileName, mContext)) {
            BTLog.i("", assetFileName + " asset file doesnt exist");
            return "";
        }

        if (PlatformUtil.CopyAssets(mContext, assetFileName, CertFilePath) == 1)
            return CertFilePath;
        else
            return "";
    }

    /**
     * Starts CropImageActivity with only the type field as an extra.
     */
    public void openCropImageView(JSONObject json) {
        String type = json.optString("type");
        String height = json.optString("height");
        String width = json.optString("width");
        String compress = json.optString("compress");
        Intent intent = new Intent(gameactivity,CropImageActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    /**
     * Vibrates once with a fixed pattern when the device has a vibrator; an unknown type logs an
     * error.
     */
    public void vibration(JSONObject prms) {
        int vibrationType = prms.optInt("vibrationType");
        Vibrator mVibrator = (Vibrator) gameactivity.getSystemService(Context.VIBRATOR_SERVICE);
        // 判断马达是否存在
        if (mVibrator.hasVibrator()) {
            switch (vibrationType) {
                case 1:
                    // pattern为震动的模式:[静止时长,震动时长,...]; repeat为-1表示只震动一次
                    mVibrator.vibrate(new long[]{0, 1}, -1);
                    break;
                case 2:
                    // Pattern two: start at once, vibrate 50 ms, pause 100 ms, then vibrate 60 ms.
                    mVibrator.vibrate(new long[]{0, 50, 100, 60}, -1);
                    break;
                default:
                    BTLog.e(tag, "参数错误");
                    break;
            }

        }
    }

    public void diagnoseNet(JSONObject prms){

    }

    private boolean diagnoseInit = false;
    /**
     * Sets up network diagnosis in SLSAndroid from the config keys prefixed "dignose", adding pid,
     * pl, os and gn as extension fields. The device UUID from getUuid is set as the utdid before
     * initialising.
     */
    public void diagnoseInit() {
        String secretKey = GameConfigObject.getInstance().get("dignoseKey");
        String endpoint = GameConfigObject.getInstance().get("dignoseEndpoint");
        String project = GameConfigObject.getInstance().get("dignoseProject");
        String accessKeyId = GameConfigObject.getInstance().get("dignoseAccessKeyId");
        String accessKeySecret = GameConfigObject.getInstance().get("dignoseAccessKeySecret");
        String securityToken = GameConfigObject.getInstance().get("dignoseSecurityToken");
        BTLog.d(TAG," + endpoint:"+endpoint);
        BTLog.d(TAG," + project:"+project);
        BTLog.d(TAG," + accessKeyId:"+accessKeyId);

        Credentials credentials = new Credentials();
        Credentials.NetworkDiagnosisCredentials networkCred = credentials.getNetworkDiagnosisCredentials();
        networkCred.secretKey = secretKey;
        networkCred.extension.put("pid", "" + pid);
        networkCred.extension.put("pl", pl);
        networkCred.extension.put("os", "android");
        networkCred.extension.put("gn", GameConfigObject.getInstance().get("gn"));
        networkCred.endpoint = endpoint;
        networkCred.project = project;
        networkCred.accessKeyId = accessKeyId;
        networkCred.accessKeySecret = accessKeySecret;

        SLSAndroid.setUtdid(this.gameactivity, getUuid(null));

        // The initialiser enables network diagnosis and puts the same user info on both the
        // configuration and the SDK.
        SLSAndroid.initialize(this.gameactivity, credentials, configuration -> {
            // 设置 SDK配置
            configuration.enableNetworkDiagnosis = true; // 启用网络诊断
            UserInfo userInfo = new UserInfo();
            userInfo.uid = ""+pid;
            userInfo.channel = pl;
            userInfo.addExt("os", "android");
            userInfo.addExt("gn", GameConfigObject.getInstance().get("gn"));
            configuration.userInfo = userInfo;
            SLSAndroid.setUserInfo(userInfo);
        });
    }

    /**
     * Maps zh_Hans to zh-CN, zh_Hant to zh-TW, ja to ja-JP and pt to pt-PT; en and any other value
     * map to en-US, which is then applied through changeLanguage.
     */
    public void setLanguage(JSONObject param) {
        String str = param.optString("language");
        Log.e(TAG, "setLanguage: " + str);
        if(str.equals("zh_Hans")) {
            changeLanguage("zh","CN");
        } else if(str.equals("zh_Hant")) {
            changeLanguage("zh","TW");
        } else if(str.equals("ja")) {
            changeLanguage("ja","JP");
        } else if(str.equals("pt")) {
            changeLanguage("pt","PT");
        } else if(str.equals("en")) {
            changeLanguage("en","US");
        } else {
            changeLanguage("en","US");
        }

    }


    /**
     * 切换语言
     */
    private void changeLanguage(String language, String area) {
        // Applies the locale unless both parts are empty; in that case the saved language and
        // country are cleared instead.
        if (!(TextUtils.isEmpty(language) && TextUtils.isEmpty(area))) {
            Locale newLocale = new Locale(language, area);
            MultiLanguageUtil.changeAppLanguage(gameactivity, newLocale,true);
        }
        else {
            MultiLanguageUtil.saveString(MultiLanguageUtil.LOCALE_LANGUAGE, "");
            MultiLanguageUtil.saveString(MultiLanguageUtil.LOCALE_COUNTRY, "");
        }
    }

    /**
     * 更新语言
     */
    public void updateLanguage(JSONObject param) {
        String str = param.optString("language");
        if(str.equals("zh_Hans")) {
        }
        else if(str.equals("zh_Hant")) {

        }
    }

    /**
     * Converts each element to its toString form, so network lists come out as address and route
     * text.
     */
    public static JSONArray listToJsonArray(List list) {
        JSONArray jsonArray = new JSONArray();
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            jsonArray.put(iterator.next().toString());
        }
        return jsonArray;
    }

    public String getLinkProperties(JSONObject param) {
        JSONObject jsonObject = new JSONObject();
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) this.gameactivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetwork needs API 23, and getDhcpServerAddress and the private DNS calls
            // need API 28 or later (DHCP server: API 30). No network gives a null linkProperties,
            // and an empty object is returned.
            Network activeNetwork = connectivityManager.getActiveNetwork();
            LinkProperties linkProperties = connectivityManager.getLinkProperties(activeNetwork);
            if (linkProperties == null) {
                return jsonObject.toString();
            }
            // Android's JSONObject.put removes the key when the value is null, so a null
            // HttpProxy, Domains or ServerAddress leaves that key out. DnsServers and DnsAddresses
            // hold the same list.
            jsonObject.put("InterfaceName", linkProperties.getInterfaceName());
            jsonObject.put("DnsServers", listToJsonArray(linkProperties.getDnsServers()));
            jsonObject.put("Routes", listToJsonArray(linkProperties.getRoutes()));
            jsonObject.put("Mtu", linkProperties.getMtu());
            jsonObject.put("UsePrivateDns", linkProperties.isPrivateDnsActive());
            jsonObject.put("HttpProxy", linkProperties.getHttpProxy());
            jsonObject.put("PrivateDnsServerName", linkProperties.getPrivateDnsServerName());
            jsonObject.put("Domains", linkProperties.getDomains());
            jsonObject.put("LinkAddresses", listToJsonArray(linkProperties.getLinkAddresses()));
            jsonObject.put("DnsAddresses", listToJsonArray(linkProperties.getDnsServers()));
            jsonObject.put("ServerAddress", linkProperties.getDhcpServerAddress());
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        BTLog.i(tag, "getLinkProperties: " + jsonObject.toString());
        return jsonObject.toString();
    }

    /**
     * Uncaught-exception handler installed by onCreate's delayed task. It posts the crash over
     * HTTP on a new thread, may restart the app, passes the crash to the previous handler and
     * kills the process.
     */
    public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {

        private BaseSdk act = null;

        Thread.UncaughtExceptionHandler oldHandler = null;

        /**
         * Reports the crash, then holds the crashing thread for one second, giving the posting
         * thread time to run.
         */
        @Override
        public void uncaughtException(Thread thread, final Throwable ex) {
            ex.printStackTrace();
            sendCrashReport(thread, ex);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {

                e.printStackTrace();
            }
        }

        public DefaultExceptionHandler(BaseSdk act, Thread.UncaughtExceptionHandler oldHandler) {
            super();
            this.act = act;
            this.oldHandler = oldHandler;
        }

        private void sendCrashReport(final Thread thread, final Throwable ex) {
            ex.printStackTrace();
            // When BuglyReport.isBugNeedSend says this message need not be sent, nothing is
            // posted: the activity finishes, the home screen is shown and the process is killed at
            // once.
            if(!BuglyReport.isBugNeedSend(act.gameactivity,ex.getLocalizedMessage())) {
                act.gameactivity.finish();
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);
                android.os.Process.killProcess(android.os.Process.myPid());
                return;
            }

            // Posts to the crashHost config value plus "/index.php". The fields are crashInfo's
            // keys, then env, pl, os and gn, the device info, uuid, name (the exception message)
            // and detail (the logcat text).
            String host = GameConfigObject.getInstance().get("crashHost").toString();
            final String url = host + "/index.php";

            final HttpParams datas = new HttpParams();
            if (crashInfo != null) {
                Iterator<String> keys = crashInfo.keys();
                while (keys.hasNext()) {
                    String string = keys.next();
                    datas.put(string, crashInfo.optString(string));
                    LogUnitils.printLog(TAG+string+":"+crashInfo.optString(string));
                }
            }

            datas.put("env", "java");
            datas.put("pl", getPlatform());
            datas.put("os", "android");
            datas.put("gn", GameConfigObject.getInstance().get("gn"));

            JSONObject deviceInfo = PlatformUtil.getDeviceInfo(instances.gameactivity);
            Iterator<String> keys = deviceInfo.keys();
            while (keys.hasNext()) {
                String string = keys.next();
                datas.put(string, deviceInfo.optString(string));
            }

            datas.put("uuid", BaseSdk.getUuid(null));
            datas.put("name", ex.getLocalizedMessage());
            String logcat = BuglyReport.getLogcat(gameactivity);
            datas.put("detail", logcat);
            // The post blocks until the response arrives, so it and the shutdown steps run on a
            // new thread.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    BTLog.i(tag, "sendDataByPost");
                    act.sendDataByPost(url, datas);

                    // restartApplication schedules the relaunch and calls System.exit, so when
                    // mIsRestartApp is true the old handler and the kill below are not reached.
                    if (mIsRestartApp) {
                        restartApplication(null);
                    }

                    if (oldHandler != null) {
                        LogUnitils.printLog(TAG+"oldHandler not null");
                        oldHandler.uncaughtException(thread, ex);
                    }

                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startMain);
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }).start();

        }

    }

    /**
     * Order matters: sendInformationToPlatform maps the Type number to these values by position,
     * so reordering or inserting values changes which hook runs.
     */
    public enum fanctionType {
        K_CREATE_NEWROLE, K_ENTER_THEGAMEHALL, K_ROLE_LEVEL;
    }

}

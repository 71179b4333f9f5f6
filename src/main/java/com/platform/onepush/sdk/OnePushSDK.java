package com.platform.onepush.sdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;

import com.bt.http.HttpClient;
import com.platform.onepush.service.OnePushService;
import com.platform.onepush.service.db.LocalPushDBHelper;
import com.platform.onepush.service.db.LocalPushData;
import com.platform.onepush.service.db.RemotePushData;
import com.platform.onepush.service.log.OnePushLog;

import java.util.Locale;

import newsdk.base.DeviceUuidFactory;

/**
 * Local and remote notifications. Local pushes are kept in LocalPushDBHelper and armed with
 * AlarmManager, whose alarms start OnePushService to show them. A remote registration is kept
 * with RemotePushData and posted to the game's push server.
 */
public class OnePushSDK {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private static OnePushSDK instance;
    private Context context;
    private LocalPushDBHelper db;
    private String notificationSound = "";
    private ServiceConnection connection;

    public static synchronized OnePushSDK getInstance() {
        if (instance == null) {
            instance = new OnePushSDK();
        }
        return instance;
    }

    /**
     * Binds to the push service. With pushLoop the service is also started, so it keeps running
     * when the game unbinds.
     */
    public void init(Context context, boolean pushLoop, final OnePushListener listener) {
        // Kept as the application context, which outlives any activity.
        this.context = context.getApplicationContext();
        this.db = new LocalPushDBHelper(this.context);
        Intent service = new Intent(this.context, OnePushService.class);
        // A service that is only bound stops when the last client unbinds; a started one keeps
        // running.
        if (pushLoop) {
            this.context.startService(service);
        }
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // listener must not be null, since both callbacks use it directly.
                listener.onServiceConnected();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                listener.onServiceDisconnected();
            }
        };
        this.context.bindService(service, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Arms again every stored push, so none is lost when the system dropped its alarm.
     */
    public void onResume() {
        // Before init there is no store; the other push calls also need init.
        if (db == null) {
            return;
        }
        for (LocalPushData data : db.queryAllData()) {
            // set() replaces an alarm with an equal PendingIntent, so re-arming makes no
            // duplicate; a time already past fires at once.
            schedule(context, data);
        }
    }

    public void onDestroy() {
        if (connection != null) {
            // Cleared so a second onDestroy does not unbind again, which would throw.
            context.unbindService(connection);
            connection = null;
        }
    }

    public void setNotificationSound(String soundName) {
        notificationSound = soundName == null ? "" : soundName;
    }

    public String getNotificationSound() {
        return notificationSound;
    }

    /**
     * Stores (or replaces, by key) a push due delayMs from now and arms its alarm.
     */
    public void addLocalPush(String key, String body, long delayMs, int repeatInterval) {
        LocalPushData data = new LocalPushData();
        data.setKey(key);
        data.setMessage(body);
        // An absolute wall-clock time, as RTC_WAKEUP expects.
        data.setTime(System.currentTimeMillis() + delayMs);
        data.setRepeatInterval(repeatInterval);
        db.insertData(data);
        schedule(context, data);
    }

    public void clearLocalNotificationByKey(String key) {
        db.deleteData(key);
        // Cancels only an alarm whose intent is built the same way, by fireIntent with this key.
        getAlarmManager(context).cancel(fireIntent(context, key));
    }

    public void clearAllLocalNotification() {
        for (LocalPushData data : db.queryAllData()) {
            clearLocalNotificationByKey(data.getKey());
        }
    }

    public void schedule(Context context, LocalPushData data) {
        getAlarmManager(context).set(AlarmManager.RTC_WAKEUP, data.getTime(), fireIntent(context, data.getKey()));
    }

    private static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static PendingIntent fireIntent(Context context, String key) {
        Intent intent = new Intent(context, OnePushService.class);
        intent.setAction(OnePushService.ACTION_FIRE);
        // Extras do not tell PendingIntents apart but the data does, so each key gets its own
        // alarm despite the shared request code 0.
        intent.setData(android.net.Uri.parse("onepush://" + key));
        intent.putExtra(OnePushService.EXTRA_KEY, key);
        // FLAG_UPDATE_CURRENT keeps an existing PendingIntent for the key and refreshes its
        // extras.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The next time a push is due after now, or 0 when it does not repeat. repeatInterval is the
     * calendar unit the game passes on every platform: 4 year, 8 month, 16 day, 32 hour,
     * 64 minute, 256 or 8192 week.
     */
    public static long nextTime(long time, int repeatInterval, long now) {
        // Months count as 30 days and years as 365. Example: with time 1000, a minute repeat and
        // now 130000, 61000 and 121000 are not after now, so the result is 181000.
        long step;
        switch (repeatInterval) {
            case 4: step = 365 * DAY; break;
            case 8: step = 30 * DAY; break;
            case 16: step = DAY; break;
            case 32: step = HOUR; break;
            case 64: step = MINUTE; break;
            case 256:
            case 8192: step = 7 * DAY; break;
            default: return 0;
        }
        long next = time + step;
        // Skips every missed time, so the result is always after now.
        while (next <= now) {
            next += step;
        }
        return next;
    }

    /**
     * Registers this device for remote pushes: the registration is kept and posted to url.
     */
    public void addRemotePush(String gn, String platform, String serverid, String pid, final String url,
                              String deviceToken, String language) throws RemoteException {
        final RemotePushData data = new RemotePushData();
        // Stored values are read first, so the fields not set here keep them.
        data.read(context);
        data.setGameName(gn);
        data.setPlatform(platform);
        data.setServerid(serverid);
        data.setPid(pid);
        data.setUuid(DeviceUuidFactory.getUUID(context).toString());
        data.setType("android");
        data.setToken(deviceToken);
        data.setLanguage(language);
        data.setCountry(Locale.getDefault().getCountry());
        try {
            data.setPackageVersion(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            data.setPackageVersion("");
        }
        // Kept before the post, whatever the server answers.
        data.write(context);
        // Network calls are not allowed on the main thread; the answer is only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = HttpClient.defaultClient().httpPost(url, data.toString());
                OnePushLog.d("addRemotePush " + url + " -> " + response);
            }
        }).start();
    }
}

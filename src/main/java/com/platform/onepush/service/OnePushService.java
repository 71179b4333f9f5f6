/*
 * Handles an alarm's start command by finding the stored push whose key the intent carries and
 * posting it as a notification. It then either moves the push's time forward and reschedules it
 * through OnePushSDK, or deletes it from the database. The notification sound is looked up by
 * resource name from the SDK's setting, with R.raw.beep as the fallback. On Android O and later,
 * each sound gets its own channel. Binding returns a plain Binder with no methods of its own.
 */
package com.platform.onepush.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.mivino.GameTemplate.R;
import com.platform.onepush.sdk.OnePushSDK;
import com.platform.onepush.service.db.LocalPushDBHelper;
import com.platform.onepush.service.db.LocalPushData;
import com.platform.onepush.service.log.OnePushLog;

/**
 * The push service the SDK binds to. Its alarms start it with a push's key: the push is shown as
 * a notification, then kept for its next time when it repeats, or removed.
 */
public class OnePushService extends Service {
    /**
     * onStartCommand acts only on intents with this action; a null intent or any other action is
     * ignored.
     */
    public static final String ACTION_FIRE = "com.platform.onepush.FIRE";
    public static final String EXTRA_KEY = "key";

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_FIRE.equals(intent.getAction())) {
            fire(this, intent.getStringExtra(EXTRA_KEY));
        }
        // START_NOT_STICKY keeps the system from restarting a killed service with a null intent,
        // so a push fires only through a fresh alarm intent.
        return START_NOT_STICKY;
    }

    /**
     * Scans every stored push and acts on the first one whose key matches. If no row matches, it
     * only logs a debug line.
     */
    static void fire(Context context, String key) {
        LocalPushDBHelper db = new LocalPushDBHelper(context);
        for (LocalPushData data : db.queryAllData()) {
            if (data.getKey().equals(key)) {
                show(context, data);
                // nextTime gets the old due time, the repeat interval and the current time. A
                // result of zero or less ends the push.
                long next = OnePushSDK.nextTime(data.getTime(), data.getRepeatInterval(), System.currentTimeMillis());
                if (next > 0) {
                    data.setTime(next);
                    // The row is updated before the alarm is set, so the stored time matches the
                    // time scheduled for it.
                    db.updateData(data);
                    OnePushSDK.getInstance().schedule(context, data);
                } else {
                    db.deleteData(key);
                }
                return;
            }
        }
        OnePushLog.d("fire: no push " + key);
    }

    private static void show(Context context, LocalPushData data) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String sound = OnePushSDK.getInstance().getNotificationSound();
        // getIdentifier returns 0 when no raw resource has that name, and the Uri then points at
        // R.raw.beep.
        int soundId = context.getResources().getIdentifier(sound, "raw", context.getPackageName());
        Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + (soundId != 0 ? soundId : R.raw.beep));
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        PendingIntent content = launch == null ? null
                : PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The last path segment is the numeric resource id, so each sound gets its own
            // channel. A channel's sound cannot be changed once the channel exists, so a new sound
            // needs a new id.
            String channelId = "onepush_" + soundUri.getLastPathSegment();
            NotificationChannel channel = new NotificationChannel(channelId, context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(soundUri, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context).setSound(soundUri);
        }
        builder.setSmallIcon(R.drawable.icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(data.getMessage())
                .setContentIntent(content)
                .setAutoCancel(true);
        // The id is the key's hashCode, so a later push with the same key replaces the one on
        // screen instead of adding another.
        manager.notify(data.getKey().hashCode(), builder.build());
        OnePushLog.d("show " + data);
    }
}

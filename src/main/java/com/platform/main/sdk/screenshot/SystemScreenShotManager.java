/*
 * Detects screenshots by watching the media store: startListen records the start time and
 * registers an observer on external images, each change runs checkNewest on the main looper, and
 * stopListen unregisters it. Only the newest image is checked per change, and lastPath stops
 * repeat reports of the same file; the listener can be set before or after starting.
 */
package com.platform.main.sdk.screenshot;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.Locale;

/**
 * While listening, watches the media store for new images and reports each new screenshot's path.
 */
public class SystemScreenShotManager {
    private final Context context;
    private OnScreenShotListener listener;
    private ContentObserver observer;
    private long startSeconds;
    private String lastPath;

    public interface OnScreenShotListener {
        void onShot(String imagePath);
    }

    private SystemScreenShotManager(Context context) {
        // Only the application context is kept, so no activity is held while the observer stays
        // registered.
        this.context = context.getApplicationContext();
    }

    public static SystemScreenShotManager newInstance(Context context) {
        return new SystemScreenShotManager(context);
    }

    public void setListener(OnScreenShotListener listener) {
        this.listener = listener;
    }

    public void startListen() {
        // A second start is ignored, so at most one observer is registered and startSeconds keeps
        // its first value.
        if (observer != null) {
            return;
        }
        // Seconds, to match DATE_ADDED, which the media store records in seconds since the epoch.
        startSeconds = System.currentTimeMillis() / 1000;
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                checkNewest();
            }
        };
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    public void stopListen() {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    /**
     * Reports the newest image when it was added since listening began, looks like a screenshot
     * and was not reported already.
     */
    private void checkNewest() {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
        try (Cursor cursor = context.getContentResolver().query(uri, columns, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(0);
            long added = cursor.getLong(1);
            // Example: listening began at 1000 s; an image added at 995 s is skipped, a path
            // without "screenshot" in any letter case is skipped, and the same path seen again on
            // a later change is skipped.
            if (path == null || added < startSeconds || path.equals(lastPath)
                    || !path.toLowerCase(Locale.ROOT).contains("screenshot")) {
                return;
            }
            lastPath = path;
            if (listener != null) {
                listener.onShot(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

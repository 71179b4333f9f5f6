/*
 * The sampler reposts itself on the main-thread handler every second, so sampling continues until
 * a call removes it. Start, pause and stop each remove pending posts, and resume posts only after
 * a pause, so no second loop is started. The collecting and paused flags let resume restart only a
 * loop that was started and then paused. Samples and tags go through one synchronized append.
 */
package com.platform.pi.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import newsdk.base.BTLog;

/**
 * Samples the app's memory once a second while collecting (not while paused) and writes each
 * sample, and each tag the game marks, as a line of files/pi/record.csv:
 * "time,sample,javaHeapKB,nativeHeapKB" or "time,tag,text".
 */
public class PIManager implements InterfacePIManager {
    private static final long INTERVAL_MS = 1000;
    /**
     * Bound to the main looper, so samples are taken on the UI thread whichever thread calls
     * startCollect.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private File record;
    private boolean collecting;
    private boolean paused;

    private final Runnable sampler = new Runnable() {
        @Override
        public void run() {
            Runtime runtime = Runtime.getRuntime();
            // Used heap is total minus free, in KB; for example, 64 MB total and 16 MB free give
            // 49152.
            long javaKB = (runtime.totalMemory() - runtime.freeMemory()) / 1024;
            write("sample," + javaKB + "," + Debug.getNativeHeapAllocatedSize() / 1024);
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    @Override
    public void init(Activity activity) {
        File dir = new File(activity.getFilesDir(), "pi");
        dir.mkdirs();
        record = new File(dir, "record.csv");
    }

    @Override
    public void startCollect() {
        collecting = true;
        paused = false;
        // Removing first keeps a repeated startCollect from running two loops at once.
        handler.removeCallbacks(sampler);
        handler.post(sampler);
    }

    @Override
    public void stopCollect() {
        collecting = false;
        handler.removeCallbacks(sampler);
    }

    @Override
    public void pauseCollect() {
        paused = true;
        handler.removeCallbacks(sampler);
    }

    @Override
    public void resumeCollect() {
        // Does nothing after stopCollect, or when there was no pause before.
        if (collecting && paused) {
            paused = false;
            handler.post(sampler);
        }
    }

    @Override
    public void markTag(String tag) {
        write("tag," + tag);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private synchronized void write(String line) {
        // Lines written before init sets the file are dropped.
        if (record == null) {
            return;
        }
        // Opens the file in append mode for each line and creates it on first use. Each line
        // starts with the current time in milliseconds.
        try (FileWriter writer = new FileWriter(record, true)) {
            writer.write(System.currentTimeMillis() + "," + line + "\n");
        } catch (IOException e) {
            BTLog.e("PIManager", "write " + e);
        }
    }
}

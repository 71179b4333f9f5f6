package com.platform.onepush.sdk;

/**
 * Told when the push service is bound and when it goes away.
 */
public interface OnePushListener {
    /**
     * ServiceConnection calls both of these on the main thread.
     */
    void onServiceConnected();

    void onServiceDisconnected();
}

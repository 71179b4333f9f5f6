package com.platform.pi.manager;

import android.app.Activity;
import android.content.Intent;

/**
 * Collects samples of the app's own state while the game runs; PIHelper drives it.
 */
public interface InterfacePIManager {
    /**
     * Comes before the other calls; PIManager writes nothing until it has run.
     */
    void init(Activity activity);

    void startCollect();

    void stopCollect();

    void pauseCollect();

    void resumeCollect();

    void markTag(String tag);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}

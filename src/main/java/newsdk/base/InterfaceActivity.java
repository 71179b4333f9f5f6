/*
 * The SDK's receiver for the game activity's lifecycle callbacks. Each method mirrors the Activity
 * callback of the same name, and onKeyDown returns a boolean as Activity.onKeyDown does.
 */
package newsdk.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * The game activity's lifecycle as the SDK receives it from SDKWrapper.
 */
public interface InterfaceActivity {
    /**
     * The only method given the Activity itself; the others receive just their callback's
     * arguments.
     */
    void onCreate(Activity activity);

    void onDestroy();

    void onPause();

    void onResume();

    void onStart();

    void onStop();

    void onLowMemory();

    void onRestart();

    void onNewIntent(Intent intent);

    boolean onKeyDown(int keyCode, KeyEvent event);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Configuration newConfig);

    void onSaveInstanceState(Bundle outState);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onWindowFocusChanged(boolean hasFocus);

    void onTrimMemory(int level);
}

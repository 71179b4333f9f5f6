/*
 * Routes Activity lifecycle callbacks to the SDK object from SDKFactory, always through the single
 * shared instance. onCreate must run first, because it creates the Handler on the Activity's main
 * looper and obtains the SDK. It also calls the SDK's onCreate directly. Each later callback is
 * packed into a Message, with its arguments in arg1, arg2 or obj. The Message is queued on that
 * Handler, and handleMessage unpacks it on the main thread and calls the matching SDK method.
 * Callbacks therefore reach the SDK in the order they were sent, after the current main-thread
 * work is done.
 */
package newsdk.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

public class SDKWrapper {

    /**
     * Lazily created singleton; getShare is not synchronized. Every method reads and writes fields
     * through getShare(), not this, so calls on any instance reach the same handler and sdk.
     */
    protected static SDKWrapper instance = null;
    protected InterfaceActivity sdk = null;

    public static SDKWrapper getShare() {
        if (instance == null) instance = new SDKWrapper();
        return instance;
    }

    // Message Type
    private static final int k_onCreate = 0x01;
    private static final int k_onDestroy = 0x02;
    private static final int k_onPause = 0x03;
    private static final int k_onResume = 0x04;
    private static final int k_onStart = 0x05;
    private static final int k_onLowMemory = 0x06;
    private static final int k_onNewIntent = 0x07;
    private static final int k_onKeyDown = 0x08;
    private static final int k_onStop = 0x09;
    private static final int k_onActivityResult = 0x0A;
    private static final int k_onRestart = 0x0B;
    private static final int k_onConfigurationChanged = 0x0C;
    private static final int k_onSaveInstanceState = 0x0D;
    private static final int k_onRequestPermissionsResult = 0x0E;
    private static final int k_onWindowFocusChanged = 0x0F;
    private static final int k_onTrimMemory = 0x10;

    /**
     * Null until onCreate runs. Every forwarding method dereferences it, so calling one earlier
     * throws a NullPointerException.
     */
    Handler handler;

    public void onCreate(Activity act) {
        // The Handler is bound to the Activity's main looper, so SDK callbacks run on the UI
        // thread whatever thread posted them. The what codes here must match the k_ constants used
        // by the senders below.
        getShare().handler = new Handler(act.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                BTLog.d(BaseSdk.tag, "handleMessage:" + msg.what);
                switch (msg.what) {
                    case k_onDestroy:
                        SDKWrapper.getShare().sdk.onDestroy();
                        break;
                    case k_onPause:
                        SDKWrapper.getShare().sdk.onPause();
                        break;
                    case k_onResume:
                        SDKWrapper.getShare().sdk.onResume();
                        break;
                    case k_onStart:
                        SDKWrapper.getShare().sdk.onStart();
                        break;
                    case k_onStop:
                        SDKWrapper.getShare().sdk.onStop();
                        break;
                    case k_onLowMemory:
                        SDKWrapper.getShare().sdk.onLowMemory();
                        break;
                    case k_onNewIntent:
                        Intent intent = (Intent) msg.obj;
                        SDKWrapper.getShare().sdk.onNewIntent(intent);
                        break;
                    case k_onKeyDown:
                        BTLog.d(BaseSdk.tag, "k_onKeyDown");
                        // The SDK always receives the back key code with a null KeyEvent. Only
                        // back presses are ever queued.
                        SDKWrapper.getShare().sdk.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                        break;
                    case k_onActivityResult:
                        int requestCode = msg.arg1;
                        int resultCode = msg.arg2;
                        Intent data = (Intent) msg.obj;
                        SDKWrapper.getShare().sdk.onActivityResult(requestCode,resultCode, data);
                        break;
                    case k_onRestart:
                        SDKWrapper.getShare().sdk.onRestart();
                        break;
                    case k_onConfigurationChanged:
                        Configuration newConfig = (Configuration) msg.obj;
                        SDKWrapper.getShare().sdk.onConfigurationChanged(newConfig);
                        break;
                    case k_onSaveInstanceState:
                        Bundle outState = (Bundle) msg.obj;
                        SDKWrapper.getShare().sdk.onSaveInstanceState(outState);
                        break;
                    case k_onRequestPermissionsResult:
                        InterfaceBean bean = (InterfaceBean) msg.obj;
                        SDKWrapper.getShare().sdk.onRequestPermissionsResult(bean.getRequestCode(), bean.getPermissions(), bean.getGrantResults());
                        break;
                    case k_onWindowFocusChanged:
                        Boolean hasFocus = (Boolean) msg.obj;
                        SDKWrapper.getShare().sdk.onWindowFocusChanged(hasFocus);
                        break;
                    case k_onTrimMemory:
                        // obj holds an Integer boxed by onTrimMemory, and the cast unboxes it.
                        int level = (int) msg.obj;
                        SDKWrapper.getShare().sdk.onTrimMemory(level);
                        break;
                }
            }
        };
        // A null result from SDKFactory makes the next line throw. onCreate goes straight to the
        // SDK rather than through the queue, so the SDK exists before any queued callback is
        // handled.
        getShare().sdk = SDKFactory.getSDK(act);
        getShare().sdk.onCreate(act);
    }

    /**
     * The destroy callback is queued, so it runs after any messages already waiting on the main
     * looper.
     */
    public void onDestroy() {
        Message msg = new Message();
        msg.what = k_onDestroy;
        getShare().handler.sendMessage(msg);
    }

    public void onPause() {
        Message msg = new Message();
        msg.what = k_onPause;
        getShare().handler.sendMessage(msg);
    }

    public void onResume() {
        Message msg = new Message();
        msg.what = k_onResume;
        getShare().handler.sendMessage(msg);
    }

    public void onStart() {
        Message msg = new Message();
        msg.what = k_onStart;
        getShare().handler.sendMessage(msg);
    }

    public void onStop() {
        Message msg = new Message();
        msg.what = k_onStop;
        getShare().handler.sendMessage(msg);
    }

    public void onLowMemory() {
        Message msg = new Message();
        msg.what = k_onLowMemory;
        getShare().handler.sendMessage(msg);
    }

    public void onNewIntent(Intent intent) {
        Message msg = new Message();
        msg.what = k_onNewIntent;
        msg.obj = intent;
        getShare().handler.sendMessage(msg);
    }

    /**
     * Only KEYCODE_BACK is forwarded; any other key code is ignored.
     */
    public void onKeyDown(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BTLog.d(BaseSdk.tag, "onKeyDown");
            Message msg = new Message();
            msg.what = k_onKeyDown;
            getShare().handler.sendMessage(msg);
        }
    }

    /**
     * The two int codes travel in arg1 and arg2, so only the Intent needs obj.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Message msg = new Message();
        msg.what = k_onActivityResult;
        msg.arg1 = requestCode;
        msg.arg2 = resultCode;
        msg.obj = data;
        getShare().handler.sendMessage(msg);
    }

    public void onRestart() {
        Message msg = new Message();
        msg.what = k_onRestart;
        getShare().handler.sendMessage(msg);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Message msg = new Message();
        msg.what = k_onConfigurationChanged;
        msg.obj = newConfig;
        getShare().handler.sendMessage(msg);
    }

    /**
     * Handled at once, not posted: the SDK must write into the Bundle before the system keeps it.
     */
    public void onSaveInstanceState(Bundle outState) {
        Message msg = new Message();
        msg.what = k_onSaveInstanceState;
        msg.obj = outState;
        getShare().handler.handleMessage(msg);
    }

    /**
     * A Message has only one obj slot, so the request code, permissions and results are packed
     * into an InterfaceBean and taken apart again in handleMessage.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        InterfaceBean bean = new InterfaceBean();
        bean.setRequestCode(requestCode);
        bean.setPermissions(permissions);
        bean.setGrantResults(grantResults);
        Message msg = new Message();
        msg.what = k_onRequestPermissionsResult;
        msg.obj = bean;
        getShare().handler.sendMessage(msg);
    }

    /**
     * The boolean is autoboxed to a Boolean for obj and cast back in handleMessage.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        Message msg = new Message();
        msg.what = k_onWindowFocusChanged;
        msg.obj = hasFocus;
        getShare().handler.sendMessage(msg);
    }

    public void onTrimMemory(int level) {
        Message msg = new Message();
        msg.what = k_onTrimMemory;
        msg.obj = level;
        getShare().handler.sendMessage(msg);
    }
}

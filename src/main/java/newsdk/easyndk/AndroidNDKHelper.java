package newsdk.easyndk;

import android.app.Activity;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bridge between the game and the SDK. The game calls the receiver's public
 * {@code name(JSONObject)} methods by name through {@link #RecieveCppMessage}; the SDK answers the
 * game through {@link #SendMessageWithParameters} and {@link #CallMessageWithParameters}.
 */
public class AndroidNDKHelper {
    private static final String TAG = "AndroidNDKHelper";
    /**
     * One receiver for the whole process; a later SetNDKReciever replaces it.
     */
    private static Object callHandler = null;
    private static Activity activity = null;

    /**
     * Must run before the game's first message; until then every message is logged and dropped.
     * act must not be null when the receiver has methods that don't return String.
     */
    public static void SetNDKReciever(Object receiver, Activity act) {
        callHandler = receiver;
        activity = act;
    }

    /**
     * The game's entry. A method returning String runs at once on the caller's thread and its
     * result is returned; any other runs on the activity's UI thread and null is returned. An
     * unknown method name or bad parameters are logged and nothing else happens.
     */
    public static String RecieveCppMessage(String methodName, String params) {
        if (callHandler == null) {
            Log.e(TAG, "no receiver for " + methodName);
            return null;
        }
        final Method method;
        final JSONObject prms;
        try {
            // getMethod finds only public methods, inherited ones included, that take exactly one
            // JSONObject.
            method = callHandler.getClass().getMethod(methodName, JSONObject.class);
            // Null or empty params become an empty object; any other text must be a JSON object,
            // so "[1]" is refused.
            prms = (params == null || params.length() == 0) ? new JSONObject() : new JSONObject(params);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "no method " + methodName + "(JSONObject)");
            return null;
        } catch (JSONException e) {
            Log.e(TAG, methodName + ": parameters are not JSON: " + params);
            return null;
        }
        if (method.getReturnType() == String.class) {
            // Runs on the caller's thread, which need not be the UI thread.
            return (String) invoke(method, prms);
        }
        // Not waited for: the caller gets null before the method has run.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                invoke(method, prms);
            }
        });
        return null;
    }

    private static Object invoke(Method method, JSONObject prms) {
        try {
            return method.invoke(callHandler, prms);
        } catch (IllegalAccessException e) {
            Log.e(TAG, method.getName() + " is not accessible", e);
        } catch (InvocationTargetException e) {
            // Logs the method's own exception rather than the reflection wrapper; the caller gets
            // null either way.
            Log.e(TAG, method.getName() + " failed", e.getCause());
        }
        return null;
    }

    /**
     * Hands the message to the game on the engine's side, in the order the messages are sent.
     */
    public static void SendMessageWithParameters(final String methodName, JSONObject prms) {
        // A null prms is sent as "{}".
        final String json = prms == null ? "{}" : prms.toString();
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(methodName, json);
            }
        };
        // On a Cocos2dxActivity the delivery is queued on the GL thread, so this returns before
        // the Lua function runs, and messages arrive in the order sent. Otherwise it runs at once
        // on the calling thread.
        if (activity instanceof Cocos2dxActivity) {
            ((Cocos2dxActivity) activity).runOnGLThread(deliver);
        } else {
            deliver.run();
        }
    }

    /**
     * Hands the message to the game at once on the calling thread, for the moment right before
     * the process ends.
     */
    public static void CallMessageWithParameters(String methodName, JSONObject prms) {
        // No thread hop: the Lua function has run by the time this returns.
        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(methodName, prms == null ? "{}" : prms.toString());
    }
}

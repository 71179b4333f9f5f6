/*
 * Stand-in for the Facebook SDK's sign-in (see com.facebook.FacebookSdk): logging in signs in the
 * stand-in user at once and tells the registered callback; logging out clears it.
 */
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;

public class LoginManager {
    private static LoginManager instance;
    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * callbackManager is ignored here; the real SDK delivers the sign-in result through it.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        AccessToken token = new AccessToken(FacebookSdk.standInUserToken);
        AccessToken.setCurrentAccessToken(token);
        if (callback != null) {
            activity.runOnUiThread(() -> callback.onSuccess(new LoginResult()));
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}

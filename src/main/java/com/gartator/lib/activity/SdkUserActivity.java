/*
 * Extends the base login screen with Facebook login. onCreate initializes the Facebook SDK when
 * needed and registers a LoginManager callback on a CallbackManager. Tapping the Facebook image
 * starts a read-permission login, and onActivityResult feeds the returned result into that
 * CallbackManager. On success, loginFbForServer sends the current Facebook access token to the
 * login server and hands a non-empty response to the base class's onLogin; cancel and error only
 * show a toast.
 */
package com.gartator.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.branefen.http.HttpCallback;
import com.branefen.http.HttpParams;
import com.branefen.http.Urls;
import com.branefen.utils.Constants;
import newsdk.base.DeviceUuidFactory;
import com.branefen.utils.Utils;
import com.gartator.lib.ZyxGamePlatform;

import java.util.Arrays;

public class SdkUserActivity extends com.branefen.lib.SdkUserActivity {

	private CallbackManager callbackManager;

	private ZyxGamePlatform platform = ZyxGamePlatform.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// sdkInitialize runs only when the SDK is not yet initialized, so reopening this screen
		// does not repeat it.
		if (!FacebookSdk.isInitialized()) {
			FacebookSdk.sdkInitialize(getApplicationContext());
		}
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {

						AccessToken accessToken = AccessToken
								.getCurrentAccessToken();
						// The token comes from AccessToken.getCurrentAccessToken() rather than
						// from loginResult; when it is null, no server request is made.
						if (accessToken != null) {
							loginFbForServer(accessToken.getToken());
						}
					}

					@Override
					public void onCancel() {
						showToast(getString("gamesdk_login_cancel"));
					}

					@Override
					public void onError(FacebookException exception) {
						showToast(getString("gamesdk_login_fail"));
					}
				});
		init();

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// super.onClick handles every click first. The Facebook flow then starts only for the
		// Facebook image, provided that view is neither the QQ nor the WX image.
		if (v != imgQQLogin && v != imgWXLogin && v == imgFBLogin) {
			loginFB();
		}
	}

	@Override
	public void loginFB() {
		super.loginFB();
		LoginManager.getInstance().logInWithReadPermissions(this,
				Arrays.asList("public_profile", "user_friends"));
	}

	public void loginFbForServer(String token) {
		showLoadingDialog();
		HttpParams params = new HttpParams();
		params.put("channel", platform.getChannel());
		params.put(Constants.PARMNAME_OS, Constants.OS);
		params.put(Constants.PARMNAME_ACTION, Constants.ACTION_FB);
		params.put(Constants.PARMNAME_APPID, platform.getAppId());
		params.put(Constants.PARMNAME_MEDIAID, platform.getMediaId());
		params.put(Constants.PARMNAME_FBTOKEN, token);
		params.put(Constants.PARMNAME_TIME, platform.getServerTime());
		String deviceId = DeviceUuidFactory.getUUID(getApplicationContext())
				.toString();
		params.put(Constants.PARMNAME_DEVICEID, deviceId + "e");
		String url = Urls.BASE_LOGIN_URL + Urls.URL_LOGIN;
		httpGet(url, params, new HttpCallback() {

			@Override
			public void onResponse(int code, String result) {
				closeLoadingDialog();
				// A non-zero code or an empty result only closes the dialog; the login is neither
				// completed nor reported here.
				if (code == 0 && !Utils.isEmptyOrNull(result)) {
					onLogin(result, null, null);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding, the callback registered in onCreate never receives the Facebook
		// login result.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
}

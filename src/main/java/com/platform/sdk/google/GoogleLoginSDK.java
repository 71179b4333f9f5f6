/*
 * Signs the user in with Google and passes the account email and ID token to a
 * GoogleLoginListener. Either init overload builds a GoogleApiClient whose sign-in options request
 * email, ID and an ID token for a server client ID. login then reconnects that client and starts
 * the sign-in activity with request code 8001. The host activity must pass its results to
 * onActivityResult, which turns the outcome into a GoogleLoginResult via responsedClient. Apart
 * from reconnecting after a suspension, the connection callbacks only log.
 */
package com.platform.sdk.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.platform.sdk.google.bean.GoogleLoginResult;
import com.platform.sdk.google.listener.GoogleLoginListener;
import com.platform.sdk.tools.BTLog;

/**
 * Google的登陆
 *
 */
public class GoogleLoginSDK implements GoogleApiClient.ConnectionCallbacks ,GoogleApiClient.OnConnectionFailedListener{

	private static GoogleLoginSDK instance = new GoogleLoginSDK();

	private Activity mActivity;
	private GoogleApiClient mGoogleApiClient;
	private GoogleLoginListener mLoginListener;


	public static GoogleLoginSDK getInstance(){
		return instance;
	}
	/**
	 * 返回数据 登陆用
	 *
	 * @param code  返回码
	 * @param msg   返回消息
	 * @param email 邮箱
	 * @param token 服务器的token
	 */
	private void responsedClient(int code, String msg, String email, String token){
		// When no listener has been set, the result is logged and discarded.
		if(mLoginListener == null){
			BTLog.d("Google responsedClient listener is null.");
		}else{
			GoogleLoginResult result = new GoogleLoginResult();
			result.setCode(code);
			result.setMessage(msg);
			result.setAccount(email);
			result.setToken(token);
			mLoginListener.onResponse(result);
			BTLog.d("Google ResponsedClient[" + code + "][" + msg + "]][" + email + "]]");
		}
	}

	public void connectGameService(){
		// Connects GoogleGameService's separate client without queuing a screen, because
		// HandlerType_None falls to the handler's default case.
		GoogleGameService.getInstance().reConnect(GoogleGameService.HandlerType_None);
	}


	/**
	 * 销毁
	 */
	public void destroy() {
		if(mGoogleApiClient != null){
			mGoogleApiClient.disconnect();
		}
		mGoogleApiClient = null;
	}

	/**
	 * 获得mGoogleApiClient
	 *
	 * @return
	 */
	protected GoogleApiClient getGoogleApiClient(){
		return mGoogleApiClient;
	}
	
	/**
	 * 初始化，使用资源中的server_client_id
	 * @param _activity
	 */
	public void init(Activity _activity) {
		// Requests the ID token for the server_client_id string resource. The other overload takes
		// the ID as an argument and is otherwise the same.
		mActivity = _activity;
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.requestId()
				.requestIdToken(mActivity.getString(R.string.server_client_id))
				.build();

		mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
				.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
	}

	/**
	 * 初始化
	 * @param _activity
	 * @param serverClientID webclientId
	 */
	public void init(Activity _activity, String serverClientID) {
		mActivity = _activity;
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.requestId()
				.requestIdToken(serverClientID)
				.build();

		mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
				.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
	}

	/**
	 * 判断是否已连接
	 *
	 * @return
	 */
	protected boolean isConnnect(){
		// Returns false before init or after destroy, when the client is null.
		return mGoogleApiClient == null ? false : mGoogleApiClient.isConnected();
	}
	
	/**
	 * 登陆
	 * @param _listener 接口回调
	 */
	public void login(GoogleLoginListener _listener){
		BTLog.d("Google Login");
		// Replaces any earlier listener, so only the latest caller receives results.
		mLoginListener = _listener;
		if(mGoogleApiClient == null){
			// Code 3001, with empty email and token, reports a call made before init or after
			// destroy.
			responsedClient(3001, "未初始化", "", "");
			return;
		}
		// Forces a disconnect and reconnect before each sign-in. The sign-in intent is requested
		// right after connect, without waiting for onConnected.
		if(mGoogleApiClient.isConnected()) mGoogleApiClient.disconnect();
		mGoogleApiClient.connect();
		Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
		mActivity.startActivityForResult(signInIntent, 8001);
	}

	/**
	 * 注销
	 */
	public void logout() {
		if(mGoogleApiClient != null){
			BTLog.d("Google Logout");
			if(mGoogleApiClient.isConnected()){
				// Sign-out runs only while connected, and the client is disconnected in the
				// callback once sign-out finishes. When not connected, logout does nothing.
				Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
					@Override
					public void onResult(Status status) {
						mGoogleApiClient.disconnect();
						BTLog.d("Google Logout status:" + status);
					}
				});
			}
		}
	}

	/**
	 * 请在activity的onActivityResult()方法中调用此方法
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes are ignored, so every activity result can be forwarded here.
		if (requestCode == 8001) {
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			if (result.isSuccess()) {
				GoogleSignInAccount acct = result.getSignInAccount();
				// Code 0 carries the account email and the ID token. Any unsuccessful result
				// becomes code 3000 with empty fields.
				responsedClient(0, "登录成功", acct.getEmail(), acct.getIdToken());
			} else {
				responsedClient(3000, "登录失败", "", "");
			}
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		BTLog.d("GoogleLogin onConnected");
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		BTLog.d("GoogleLogin onConnectionFailed:" + result.getErrorCode());
	}

	@Override
	public void onConnectionSuspended(int i) {
		BTLog.d("GoogleLogin onConnectionSuspended:" + i);
		// Reconnects immediately after a suspension.
		mGoogleApiClient.connect();
	}

}

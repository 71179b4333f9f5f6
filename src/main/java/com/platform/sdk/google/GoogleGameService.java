/*
 * Opens the Google Play Games achievement and leaderboard screens, and submits scores and
 * achievement unlocks, through one GoogleApiClient that init builds with the Games and Plus APIs.
 * If a screen is requested while the client is disconnected, reConnect stores which screen in
 * curHanlderType and starts a connection. onConnected then posts that value to mHandler, which
 * calls the display method again now that the client is connected. On a connection failure,
 * onConnectionFailed may launch a resolution activity with request code 5001. The host must
 * forward that activity's result to onActivityResult, which reconnects on success.
 */
package com.platform.sdk.google;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.platform.google.gameutils.BaseGameUtils;
import com.platform.sdk.tools.BTLog;

/**
 * Google游戏服务（排行榜、成就）
 * @exclude
 */
@SuppressLint("HandlerLeak")
public class GoogleGameService implements GoogleApiClient.ConnectionCallbacks ,GoogleApiClient.OnConnectionFailedListener{
	/**
	 * Zero means no pending screen, and it reaches the handler's default case, which does nothing.
	 * It is static and not private so GoogleLoginSDK can start a connection without queuing a
	 * screen.
	 */
	protected static final int HandlerType_None = 0;
	private final int HandlerType_LeaderBoards = 1;
	private final int HandlerType_Achievements = 2;
	private static GoogleGameService instance = new GoogleGameService();

	private Activity mActivity;
	private GoogleApiClient mGoogleApiClient;
	private boolean mResolvingConnectionFailure = false;
	private boolean mSignInClicked = false;
	private boolean mAutoStartSignInFlow = true;
	/**
	 * Screen to show after the next successful connection. reConnect sets it and onConnected
	 * resets it to HandlerType_None, so a later reconnect does not open the screen again.
	 */
	private int curHanlderType;
	// 重新连接成功后，执行连接前请求的操作
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerType_LeaderBoards:
				displayLeaderBoards();
				break;
			case HandlerType_Achievements:
				displayAchievements();
				break;

			default:
				break;
			}
		}
	};


	public static GoogleGameService getInstance(){
		return instance;
	}

	public GoogleGameService(){
	}

	/**
	 * 销毁
	 */
	public void destroy() {
		if(mGoogleApiClient != null){
			mGoogleApiClient.disconnect();
		}
		// After destroy, init must run again before the display or unlock methods are used.
		mGoogleApiClient = null;
	}

	/**
	 * 显示所有成就
	 */
	public void displayAchievements(){
		// While disconnected this only queues the request. The screen opens later, when
		// onConnected re-enters this method through mHandler.
		if (!mGoogleApiClient.isConnected()) {
			BTLog.d("GoogleGameService displayAchievements reconnect");
			reConnect(HandlerType_Achievements);
		} else {
			BTLog.d("GoogleGameService displayAchievements");
			Intent intent = Games.Achievements.getAchievementsIntent(mGoogleApiClient);
			mActivity.startActivityForResult(intent, 7001);
		}
	}

	/**
	 * 显示所有排行榜
	 */
	public void displayLeaderBoards(){
		if (!mGoogleApiClient.isConnected()) {
			BTLog.d("GoogleGameService displayLeaderBoards reconnect");
			reConnect(HandlerType_LeaderBoards);
		} else {
			BTLog.d("GoogleGameService displayLeaderBoards");
			Intent intent = Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient);
			mActivity.startActivityForResult(intent, 6001);
		}
	}
	
	/**
	 * 初始化
	 * @param _activity
	 */
	public void init(Activity _activity) {
		mActivity = _activity;

		mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this)
			.addApi(Plus.API)
			.addApi(Games.API).addScope(Games.SCOPE_GAMES)
			.addScope(Plus.SCOPE_PLUS_LOGIN)
			.build();
	}

	public void logout() {
		if(mGoogleApiClient != null){
			BTLog.d("GoogleGameService Logout");
			if(mGoogleApiClient.isConnected()) mGoogleApiClient.disconnect();
		}
	}
	
	public void onActivityResult(int request, int response, Intent data) {
		// Only 5001 is handled, the code passed to the resolution call in onConnectionFailed. Both
		// flags are cleared so a later failure can start a new resolution. If the user cancels,
		// the queued screen type stays stored.
		if (request == 5001) {
			mSignInClicked = false;
			mResolvingConnectionFailure = false;
			if (response == Activity.RESULT_OK) {
				mGoogleApiClient.connect();
			} else {
				BTLog.d("GoogleGameService ResolvingConnectionFailure");

			}
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		BTLog.d("GoogleGameService onConnected");
        // Runs the queued screen, if any. The handler re-enters displayLeaderBoards or
        // displayAchievements, which now find the client connected.
        mHandler.sendEmptyMessage(curHanlderType);
        curHanlderType = HandlerType_None;
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		BTLog.d("GoogleGameService onConnectionFailed:" + result.getErrorCode());
		// Prevents a second resolution activity from opening while one is already showing.
		if (mResolvingConnectionFailure) {
			BTLog.d("GoogleGameService onConnectionFailed: already resolving");
			// 正在处理连接失败
			return;
		}

		// The first failure after startup is resolved automatically. After that, only failures
		// that follow reConnect, which sets mSignInClicked, are resolved, and both flags are
		// consumed here.
		if (mSignInClicked || mAutoStartSignInFlow) {
			mAutoStartSignInFlow = false;
			mSignInClicked = false;
			mResolvingConnectionFailure = true;
			if (!BaseGameUtils.resolveConnectionFailure(mActivity, mGoogleApiClient, result,
					5001, R.string.sign_in_other_error)) {
				// False means no resolution activity was started, so the guard is released for the
				// next attempt.
				mResolvingConnectionFailure = false;
			}
		}
	}

	@Override
	public void onConnectionSuspended(int i) {
		BTLog.d("GoogleGameService onConnectionSuspended:" + i);
		// Reconnects immediately. curHanlderType was already reset, so no screen is reopened.
		mGoogleApiClient.connect();
	}

	protected void reConnect(int handlerType){
		if(mGoogleApiClient != null){
			BTLog.d("GoogleGameService reconnect");
			curHanlderType = handlerType;
			// Lets onConnectionFailed start a resolution even after the automatic sign-in attempt
			// has been used up.
			mSignInClicked = true;
			// Disconnecting first makes connect produce a fresh onConnected callback, which
			// delivers the queued screen.
			if(mGoogleApiClient.isConnected()) mGoogleApiClient.disconnect();
			mGoogleApiClient.connect();
		}
	}


	/**
	 * 提交分数
	 *
	 * @param leaderboard_id 排行榜ID
	 * @param score  分数
	 */
	public void submitScore(String leaderboard_id, long score){
		if (mGoogleApiClient != null){
			if(TextUtils.isEmpty(leaderboard_id)){
				BTLog.d("GoogleLogin submitScore leaderboard_id is empty.");
				return;
			}
			// A score submitted while the client is disconnected is logged and dropped, not queued
			// or retried.
			if (mGoogleApiClient.isConnected()) {
				Games.Leaderboards.submitScore(mGoogleApiClient, leaderboard_id, score);
				BTLog.d("GoogleGameService submitScore success:" + score);
			} else {
				BTLog.d("GoogleGameService submitScore failed:" + score);
			}
		}
	}

	/**
	 * 解锁成就
	 *
	 * @param lockID  成就id
	 */
	public void unlock(String lockID){
		if(TextUtils.isEmpty(lockID)){
			BTLog.d("GoogleLogin lockID is empty.");
			return;
		}
		// As in submitScore, an unlock attempted while disconnected is only logged and lost.
		if (mGoogleApiClient.isConnected()) {
			Games.Achievements.unlock(mGoogleApiClient, lockID);
			BTLog.d("GoogleGameService unlock success:" + lockID);
		} else {
			BTLog.d("GoogleGameService unlock failed:" + lockID);
		}
	}

}

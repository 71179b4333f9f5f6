/*
 * Wraps the shared GamePlatform instance. The private constructor configures that instance once,
 * and nearly every method here forwards to it, so state such as app id, token and context lives in
 * mBase rather than in this subclass object. initSDK forwards setup and then registers a Facebook
 * logout hook that routes back into logout. login always opens SdkUserActivity, and logout clears
 * the Facebook session through LoginManager before the base session. Callers reach the object
 * through getInstance, since the constructor is private.
 */
package com.gartator.lib;

import android.content.Context;

import com.facebook.login.LoginManager;
import com.branefen.bean.DevInfo;
import com.branefen.callback.InitCallBack;
import com.branefen.callback.LogOutCallBack;
import com.branefen.callback.LoginCallBack;
import com.branefen.callback.UniversalWebRequestCallBack;
import com.branefen.lib.GamePlatform;
import com.branefen.pay.PayCallBack;
import com.branefen.pay.PayOrder;
import com.gartator.lib.activity.SdkUserActivity;

import org.json.JSONObject;

public class ZyxGamePlatform extends GamePlatform {
	
	private static ZyxGamePlatform m_instance;
	
	private PayCallBack payCallBack = null;

	/**
	 * Initialized before the constructor body runs, so the setters there act on the instance
	 * returned by GamePlatform.getInstance(), not on the fields this class inherits.
	 */
	private GamePlatform mBase = GamePlatform.getInstance();

	private ZyxGamePlatform() {
		mBase.setcType(CTYPE_TW);
		mBase.setIgnoreSslError(false);
		mBase.setShowEmail(true);
		// The base's own login(Context) opens this login screen too.
		mBase.setcls(SdkUserActivity.class);
	}
	/**
	 * 返回SDK实例化对象
	 * 
	 * @return SDK对象
	 */
	public static ZyxGamePlatform getInstance() {
		// Created on the first call; every later call returns the same configured object.
		if (m_instance == null) {
			m_instance = new ZyxGamePlatform();
		}
		return m_instance;
	}

	
	public LoginCallBack getLoginCallBack() {
		return mBase.getLoginCallBack();
	}
	
	public PayCallBack getPayCallBack() { return payCallBack; }

	public Context getContext() {
		return mBase.getContext();
	}

	public String getAppId() {
		return mBase.getAppId();
	}

	public String getAppKey() {
		return mBase.getAppKey();
	}

	public String getMediaId() {
		return mBase.getMediaId();
	}

	public String getWxAppid() {
		return mBase.getWxAppid();
	}

	public String getQqAppid() {
		return mBase.getQqAppid();
	}
	
	public String getFbAppid() {
		return mBase.getFbAppid();
	}

	public String getUserName() {
		return mBase.getUserName();
	}

	public String getToken() {
		return mBase.getToken();
	}

	public boolean isDebug() {
		return mBase.isDebug();
	}

	public boolean isFast() {
		return mBase.isFast();
	}

	public void initSDK(Context context, DevInfo devInfo,
			InitCallBack callBack) {
		mBase.initSDK(context, devInfo, callBack);
		// When this hook fires it calls logout with a null callback, so both the Facebook session
		// and the base session are cleared without notifying the game. Here getContext() reads the
		// context held by mBase.
		mBase.setLogFbOutCallBack(new LogOutCallBack() {
			
			@Override
			public void callback() {
				ZyxGamePlatform.getInstance().logout(getContext(), null);
			}
		});
	}

	public String getServerTime() {
		return mBase.getServerTime();
	}



	/**
	 * 登陆接口
	 * 
	 * @param context
	 *            要求实现登陆操作的activity的context
	 */
	public void login(Context context, LoginCallBack callBack) {
		mBase.login(context, SdkUserActivity.class, callBack);
	}
	
	
	public void logout(Context context, LogOutCallBack callBack) {
		// The Facebook session is cleared before the base logout, which is the step that receives
		// callBack.
		LoginManager.getInstance().logOut();
		
		mBase.logout(context, callBack);
	}


	public void enterUserCenter(Context context, JSONObject prms) {
		mBase.enterUserCenter(context,prms);
	}
	
	
	public void universalUserCenterFunction(Context context, JSONObject prms){
		mBase.universalUserCenterFunction(context,prms);
	}
	
	public void universalWebRequestFunction(JSONObject prms, UniversalWebRequestCallBack callBack) {
	    mBase.universalWebRequestFunction(prms,callBack);
	}

	public void userPay(Context context, PayOrder order,  PayCallBack callBack) {

	}

	/**
	 * 打开协议页面
	 * @param prms
	 */
	public void openAgreement(JSONObject prms){
		mBase.openAgreement(prms);
	}
	

	// The base instance holds the state, so these calls of GamePlatform's are handed on too.
	public String getChannel() { return mBase.getChannel(); }

	public void showFloat(JSONObject prms) { mBase.showFloat(prms); }

	public void hideFloat() { mBase.hideFloat(); }
}

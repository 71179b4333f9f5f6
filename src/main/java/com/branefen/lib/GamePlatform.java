/*
 * A process-wide singleton that holds a game SDK's configuration and session and routes each entry
 * point to HTTP requests or activities. initSDK stores the app credentials from DevInfo, copies
 * debug or online base URLs from the asset urls.json into Urls, starts a server-time request and
 * then fetches the login switch, whose reply fires the InitCallBack. The login methods fetch the
 * user agreement before opening a screen, and logout clears the session. Once a LoginInfo with a
 * token is set, the user-center, web-request and floating-button methods build parameter sets from
 * the stored ids, token and server-adjusted time and open web activities. initSDK must run first,
 * since the others read the context, URLs and app key it sets.
 */
package com.branefen.lib;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.branefen.bean.DevInfo;
import com.branefen.bean.LoginInfo;
import com.branefen.bean.LoginSwitch;
import com.branefen.callback.InitCallBack;
import com.branefen.callback.LogOutCallBack;
import com.branefen.callback.LoginCallBack;
import com.branefen.callback.UniversalWebRequestCallBack;
import com.branefen.callback.WebCallBack;
import com.branefen.db.DBOpenHelper;
import com.branefen.http.HttpCallback;
import com.branefen.http.HttpClient;
import com.branefen.http.HttpParams;
import com.branefen.http.Urls;
import com.branefen.utils.Constants;
import newsdk.base.DeviceUuidFactory;
import com.branefen.utils.Utils;
import com.branefen.view.FloatView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;

import newsdk.base.BTLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GamePlatform {
	public static final String CTYPE_TW= "tw";
	/**
	 * Created lazily by getInstance; kept protected so a subclass can place its own instance here
	 * before the first getInstance call.
	 */
	protected static GamePlatform m_instance = null;
	private String cType;
	protected String tag;
	private Context mContext = null;
	private Application application = null;
	private String mAppId = "";// 应用ID
	private String mAppKey = "";// 应用密钥
	private String mMediaId = "";
	private String mWxAppid = "";// 微信分享appid
	private String mQqAppid = "";
	private String mFbAppid="";// Facebook APPID
	private String mChannel = "";
	private boolean debug = false;
	private LoginInfo loginInfo;
	private LoginSwitch mSwtch;
	private DBOpenHelper dbHelper;
	/**
	 * Seconds by which the local clock is ahead of the server clock; zero means no offset is known
	 * yet, which makes getServerTime request one.
	 */
	private long diffTime = 0;
	private FloatView floatView = null;
	private InitCallBack initCallBack;
	private WebCallBack webCallBack;
	private LoginCallBack loginCallBack;
	private boolean ignoreSslError = false; // Webview时是否忽略SSL错误，默认不忽略
	private boolean isShowEmail=false;// 是否显示邮箱，默认不显示,
	private com.branefen.bean.UserAgreement userAgreement;

    /**
     * The activity the two-argument login opens when the "openagreement" preference is not "1"; it
     * has to be set before that login's reply arrives.
     */
    public void setcls(Class<?> cls) {
        this.cls = cls;
    }

    private Class<?> cls;
    private LogOutCallBack logFbOutCallBack;

	protected GamePlatform() {
		// Uses the runtime class name, so a subclass logs under its own name in getServerTime.
		tag = getClass().getSimpleName();
	}

	public static GamePlatform getInstance() {
		if (m_instance == null) {
			m_instance = new GamePlatform();
		}
		return m_instance;
	}

	public WebCallBack getWebCallBack() {
		return webCallBack;
	}

	public LoginCallBack getLoginCallBack() {
		return loginCallBack;
	}

	public boolean isIgnoreSslError() {
		return ignoreSslError;
	}

	public void setIgnoreSslError(boolean ignoreSslError) {
		this.ignoreSslError = ignoreSslError;
	}

	public boolean isShowEmail() {
		return isShowEmail;
	}

	// 邮箱显示
	public void setShowEmail(boolean isShowEmail) {
		this.isShowEmail = isShowEmail;
	}

	public Context getContext() {
		return mContext;
	}

	public String getAppId() {
		return mAppId;
	}

	public String getAppKey() {
		return mAppKey;
	}

	public String getMediaId() {
		return mMediaId;
	}

	public String getWxAppid() {
		return mWxAppid;
	}

	public String getQqAppid() {
		return mQqAppid;
	}


	public String getFbAppid() {
		return mFbAppid;
	}

	public String getUserName() {
		// Returns "" when no session is held, so the isEmptyOrNull checks elsewhere treat a
		// missing LoginInfo the same as an empty name.
		return loginInfo == null ? "" : loginInfo.getUserName();
	}

	public String getToken() {
		return loginInfo == null ? "" : loginInfo.getToken();
	}

	public String getChannel() {
		return mChannel;
	}

	public void setLoginInfo(LoginInfo loginInfo) {
		this.loginInfo = loginInfo;
	}

	public LoginInfo getLoginInfo() {
		return loginInfo;
	}

	public LoginSwitch getSwtch() {
		return mSwtch;
	}

	public LogOutCallBack getLogFbOutCallBack() {
		return logFbOutCallBack;
	}

	public void setLogFbOutCallBack(LogOutCallBack logFbOutCallBack) {
		this.logFbOutCallBack = logFbOutCallBack;
	}

	public boolean isDebug() {
		return debug;
	}

	/**
	 * True only when a user name is present and begins with "sdk"; no session or an empty name
	 * gives false.
	 */
	public boolean isFast() {
		if (Utils.isEmptyOrNull(getUserName()))
			return false;
		return getUserName().startsWith("sdk");
	}

	public String getcType() {
		return cType;
	}

	public void setcType(String cType) {
		this.cType = cType;
	}

	public com.branefen.bean.UserAgreement getUserAgreement() {
		return userAgreement;
	}

	public void initSDK(Context context, DevInfo info, InitCallBack callBack) {
		initCallBack = callBack;
		mAppId = info.getAppId();
		mAppKey = info.getAppKey();
		mMediaId = info.getMediaId();
		mQqAppid = info.getQqAppId();
		mWxAppid = info.getWxAppId();
		debug = info.isDeBug();
		mFbAppid = info.getFbAppId();
		mContext = context;
		mChannel = info.getChannel();
		// The application context is what showFloat and hideFloat use to build the FloatView and
		// reach the WindowManager.
		application = (Application) mContext.getApplicationContext();
		dbHelper = DBOpenHelper.getInstance();
		BufferedInputStream bis = null;
		try {
			// The buffer is sized from available() and filled by one read, and the bytes are
			// decoded with the platform default charset.
			bis = new BufferedInputStream(getContext().getAssets().open("urls.json"));
			byte[] buff = new byte[bis.available()];
			bis.read(buff);
			String jsonStr = new String(buff);
			JSONObject json = new JSONObject(jsonStr);
			// The debug flag picks the DEBUG_ or ONLINE_ keys. getString throws when a login or
			// web key is absent, which skips getServerTime. optString leaves the universal request
			// URL as "" when its key is missing.
			if (debug) {
				Urls.BASE_LOGIN_URL = json.getString("DEBUG_LOGIN_URL");
				Urls.BASE_WEB_URL = json.getString("DEBUG_WEB_URL");
				Urls.UNIVESAL_WEB_REQUEST_URL = json.optString("DEBUG_UNIVESAL_WEB_REQUEST_URL");
			} else {
				Urls.BASE_LOGIN_URL = json.getString("ONLINE_LOGIN_URL");
				Urls.BASE_WEB_URL = json.getString("ONLINE_WEB_URL");
				Urls.UNIVESAL_WEB_REQUEST_URL = json.optString("ONLINE_UNIVESAL_WEB_REQUEST_URL");
			}
			// Called only to start the time-offset request; the returned string is ignored here.
			getServerTime();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Runs outside the try, so the InitCallBack still fires even when urls.json failed to
		// load, with Urls keeping whatever values it held before.
		getSwitch();
	}

	// 获取服务器时间
	public String getServerTime() {
		// Result is in whole seconds. Example: local 1000 and server 990 give diffTime 10, so
		// later calls return 990. Until a reply sets diffTime, every call returns local time and
		// sends another request; a reply equal to local time leaves diffTime at 0, so requests
		// continue.
		long serverTime = System.currentTimeMillis() / 1000;
		if (diffTime == 0) {
			String url = Urls.BASE_LOGIN_URL + Urls.URL_TIME;
			HttpClient.defaultClient().httpGet(mContext, url, null, new HttpCallback() {
				@Override
				public void onResponse(int code, String response) {
					if (code == 0) {
						try {
							if (!Utils.isEmptyOrNull(response)) {
								JSONObject json = new JSONObject(response);
								diffTime = System.currentTimeMillis() / 1000 - json.optInt("time");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else
						BTLog.w(tag, "get time failed");
				}
			});
		} else
			serverTime -= diffTime;
		return String.valueOf(serverTime);
	}

	/**
	 * A reply with code 0 replaces mSwtch and reports 0; any other code reports -1 and leaves
	 * mSwtch unchanged.
	 */
	private void getSwitch() {
		HttpParams params = new HttpParams();
		params.put(Constants.PARMNAME_OS, Constants.OS);
		params.put("appid", mAppId);
		String url = Urls.BASE_LOGIN_URL + Urls.URL_GETSWITCH;
		HttpClient.defaultClient().httpGet(mContext, url, params, new HttpCallback() {
			@Override
			public void onResponse(int code, String response) {
				if (code == 0) {
					mSwtch = LoginSwitch.fromJson(response);
					if (initCallBack != null)
						initCallBack.callback(0, "CALLBACK_SUCCESS");
				} else {
					if (initCallBack != null)
						initCallBack.callback(-1, "Response Failure");
				}
			}
		});
	}

	// 跳转到登录界面
	public void login(Context context) {
		// Passes the stored loginCallBack, which stays null until an earlier login with a callback
		// got a valid agreement reply.
		login(context, loginCallBack);
	}

	// 跳转到登录界面
	public void login(final Context context, final LoginCallBack callBack) {
		// With no app id nothing is sent and no callback fires; only a log line is written.
		if (!Utils.isEmptyOrNull(mAppId)) {
			HttpParams params = new HttpParams();
			params.put("channel", getChannel());
			// The version is always sent empty and packageVersion as a fixed "2", alongside the
			// current token ("" when logged out).
			params.put("version", "");
			params.put("token", getToken());
			params.put("appid", getAppId());
			params.put(Constants.PARMNAME_OS, Constants.OS);
			params.put("packageVersion", "2");
			HttpClient.defaultClient().httpGet(mContext, Urls.BASE_LOGIN_URL + Urls.URL_AGREEVERSION, params, new HttpCallback() {
				@Override
				public void onResponse(int code, String response) {
					if (code == 0) {
						try {
							userAgreement = com.branefen.bean.UserAgreement.formJson(response);
							if (userAgreement != null ) {
								// The callback is kept only once the agreement parsed, which makes
								// it available through getLoginCallBack.
								if (callBack != null)
									loginCallBack = callBack;
								// logout writes "1" under "openagreement", so the next login after
								// a logout opens UserAgreement with the token, agreement URL and
								// version. While the key is absent it reads "", and the screen set
								// by setcls opens instead.
								if(PreferenceManager.getDefaultSharedPreferences(mContext).getString("openagreement","").equals("1")){
									Intent intent = new Intent(context, UserAgreement.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.putExtra("user", getToken());
									intent.putExtra("agreeUrl", userAgreement.getAgreeUrl());
									intent.putExtra("agreeVersion", userAgreement.getAgreeVersion());
									context.startActivity(intent);
								}else{
									// Unlike the agreement intent, this one adds no NEW_TASK flag.
									Intent intent = new Intent(context, cls);
									context.startActivity(intent);
								}
							} else {
								Toast.makeText(context, Utils.findStringID(context, "gamesdk_error_useragreement"),
										Toast.LENGTH_SHORT).show();
								if (callBack != null) {
									callBack.callback(-1, "用户协议获取失败", null);
								}
							}
						} catch (Exception e) {
							// Reached by parse errors and also by failures in startActivity inside
							// the try; both show the same toast but report a parse message.
							e.printStackTrace();
							Toast.makeText(context, Utils.findStringID(context, "gamesdk_error_useragreement"),
									Toast.LENGTH_SHORT).show();
							if (callBack != null) {
								callBack.callback(-1, "用户协议解析失败", null);
							}
						}
					} else {
						Toast.makeText(context, Utils.findStringID(context, "gamesdk_error_useragreement"),
								Toast.LENGTH_SHORT).show();
						if (callBack != null) {
							callBack.callback(-1, "用户协议获取失败", null);
						}
					}
				}
			});
		} else {
			BTLog.i("GameSDK", "appId is empty or null");
		}
	}

	// 跳转到登录界面
		public void login(final Context context,final Class<?> cls, final LoginCallBack callBack) {
		if (!Utils.isEmptyOrNull(mAppId)) {
			HttpParams params = new HttpParams();
			params.put("channel", getChannel());
			params.put("version", "");
			params.put("token", getToken());
			params.put("appid", getAppId());
			params.put(Constants.PARMNAME_OS, Constants.OS);
			params.put("packageVersion", "2");
			HttpClient.defaultClient().httpGet(mContext, Urls.BASE_LOGIN_URL + Urls.URL_AGREEVERSION, params, new HttpCallback() {
				@Override
				public void onResponse(int code, String response) {
					if (code == 0) {
						try {
							userAgreement = com.branefen.bean.UserAgreement.formJson(response);
							if (userAgreement != null ) {
								if (callBack != null)
									loginCallBack = callBack;
								Intent intent = new Intent(context, cls);
								context.startActivity(intent);
							} else {
								Toast.makeText(context, Utils.findStringID(context, "gamesdk_error_useragreement"),
										Toast.LENGTH_SHORT).show();
								if (callBack != null) {
									callBack.callback(-1, "用户协议获取失败", null);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(context, Utils.findStringID(context, "gamesdk_error_useragreement"),
									Toast.LENGTH_SHORT).show();
							if (callBack != null) {
								callBack.callback(-1, "用户协议解析失败", null);
							}
						}
					} else {
						Toast.makeText(context, Utils.findStringID(context, "gamesdk_error_useragreement"),
								Toast.LENGTH_SHORT).show();
						if (callBack != null) {
							callBack.callback(-1, "用户协议获取失败", null);
						}
					}
				}
			});

		} else {
			BTLog.i("GameSDK", "appId is empty or null");
		}
	}

	// 登出
	public void logout(Context context,LogOutCallBack callBack) {
		// Marks the default login as cancelled in the database and drops the session, so getToken
		// returns "" from here on.
		dbHelper.updateDefaultLoginCancel();
		loginInfo = null;

        // The preference is written only when a callback is given, and only after that callback
        // has run.
        if(callBack!=null){
            callBack.callback();
			SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(mContext);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("openagreement","1");
			editor.commit();
        }
	}

	// 跳转到用户中心
	public void enterUserCenter(Context context, JSONObject prms) {
		// Only a held token lets the user center open; otherwise a not-logged-in toast is shown.
		if (!Utils.isEmptyOrNull(getToken())) {
			HttpParams params = new HttpParams();
			params.put("channel", getChannel());
			params.put(Constants.PARMNAME_APPID, getAppId());
			params.put(Constants.PARMNAME_USERNAME, getUserName());
			params.put(Constants.PARMNAME_TOKEN, getToken());
			params.put(Constants.PARMNAME_OS, Constants.OS);
			params.put(Constants.PARMNAME_MEDIAID, getMediaId());
			params.put(Constants.PARMNAME_TIME, getServerTime());
			params.put(Constants.PARMNAME_EXT, "1");
			params.put(Constants.PARMNAME_EXT2, "1");
			if (prms != null) {

				// Each entry of prms is added as a string via optString, after the fixed
				// parameters.
				Iterator<String> iterator = prms.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					String value = prms.optString(key);
					params.put(key, value);
				}
			}
			// The signature is computed with the app key over every parameter added so far,
			// including the prms entries. Any parameter added after this line would not be covered
			// by it.
			params.addSign(Constants.PARMNAME_SIGN, Utils.getSign(params, getAppKey()));
			String url = Urls.BASE_WEB_URL + Urls.URL_USERCENTER;
			// The signed parameters are appended to the user-center URL, and the activity receives
			// the finished URL as an extra.
			url = Utils.jointUrl(url, params);
			Intent intent = new Intent(context, SdkUserCenterActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(Constants.INTENT_WEBURL, url);
			context.startActivity(intent);
		} else {
			Utils.showToast(context, Utils.findStringID(context, "gamesdk_no_login"));
		}
	}

	// 跳转到用户中心
	public void enterUserCenter(WebCallBack webCallBack, JSONObject prms) {
		// The web callback is stored even when no one is logged in. This overload starts the
		// activity from the context saved by initSDK rather than a caller's context.
		this.webCallBack = webCallBack;
		if (!Utils.isEmptyOrNull(getToken())) {
			HttpParams params = new HttpParams();
			params.put("channel", getChannel());
			params.put(Constants.PARMNAME_APPID, getAppId());
			params.put(Constants.PARMNAME_USERNAME, getUserName());
			params.put(Constants.PARMNAME_TOKEN, getToken());
			params.put(Constants.PARMNAME_OS, Constants.OS);
			params.put(Constants.PARMNAME_MEDIAID, getMediaId());
			params.put(Constants.PARMNAME_TIME, getServerTime());
			params.put(Constants.PARMNAME_EXT, "1");
			params.put(Constants.PARMNAME_EXT2, "1");
			if (prms != null) {

				Iterator<String> iterator = prms.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					String value = prms.optString(key);
					params.put(key, value);
				}
			}
			params.addSign(Constants.PARMNAME_SIGN, Utils.getSign(params, getAppKey()));
			String url = Urls.BASE_WEB_URL + Urls.URL_USERCENTER;
			url = Utils.jointUrl(url, params);
			Intent intent = new Intent(mContext, SdkUserCenterActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(Constants.INTENT_WEBURL, url);
			mContext.startActivity(intent);
		} else {
			Utils.showToast(mContext, Utils.findStringID(mContext, "gamesdk_no_login"));
		}
	}

	/**
	 * Builds the same signed user-center URL as enterUserCenter but opens it in WebViewActivity;
	 * prms is iterated without a null check.
	 */
	public void universalUserCenterFunction(Context context, JSONObject prms) {
		if (!Utils.isEmptyOrNull(getToken())) {
			HttpParams params = new HttpParams();
			params.put("channel", getChannel());
			params.put(Constants.PARMNAME_APPID, getAppId());
			params.put(Constants.PARMNAME_USERNAME, getUserName());
			params.put(Constants.PARMNAME_TOKEN, getToken());
			params.put(Constants.PARMNAME_OS, Constants.OS);
			params.put(Constants.PARMNAME_MEDIAID, getMediaId());
			params.put(Constants.PARMNAME_TIME, getServerTime());
			params.put(Constants.PARMNAME_EXT, "1");
			params.put(Constants.PARMNAME_EXT2, "1");
			Iterator<String> iterator = prms.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = prms.optString(key);
				params.put(key, value);
			}
			params.addSign(Constants.PARMNAME_SIGN, Utils.getSign(params, getAppKey()));
			String url = Urls.BASE_WEB_URL + Urls.URL_USERCENTER;
			url = Utils.jointUrl(url, params);
			Intent intent = new Intent(context, WebViewActivity.class);
			intent.putExtra(Constants.INTENT_WEBURL, url);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			Utils.showToast(context, Utils.findStringID(context, "gamesdk_no_login"));
		}
	}

	/**
	 * Sends no signature and needs no login. "type" is the only key left out, so "moudle" and
	 * "action" travel both as parameters and as path parts. Example: moudle "pay" and action
	 * "list" give UNIVESAL_WEB_REQUEST_URL + "/pay/list".
	 */
	public void universalWebRequestFunction(JSONObject prms, final UniversalWebRequestCallBack callBack) {
		HttpParams params = new HttpParams();
		params.put("channel", getChannel());
		// 添加除type以外的所有参数
		Iterator<String> iterator = prms.keys();
		while (iterator.hasNext()) {
			String key = iterator.next();
			String value = prms.optString(key);
			if(!key.equals("type")){
				params.put(key, value);
			}
		}

		// 填入用户基本数据
		params.put(Constants.PARMNAME_OS, Constants.OS);
		params.put(Constants.PARMNAME_APPID, getAppId());
		params.put(Constants.PARMNAME_USERNAME, getUserName());
		params.put(Constants.PARMNAME_TOKEN, getToken());
		params.put(Constants.PARMNAME_MEDIAID, getMediaId());
		params.put(Constants.PARMNAME_TIME, getServerTime());
		// 设备ID
		params.put(Constants.PARMNAME_DEVICEID, DeviceUuidFactory.getUUID(getContext()).toString() + "e");

		// optString yields "" for a missing key, which leaves an empty path segment, for example
		// the base URL followed by "//".
		String url = Urls.UNIVESAL_WEB_REQUEST_URL + "/" + prms.optString("moudle") + "/" + prms.optString("action");

		HttpClient.defaultClient().httpGet(mContext, url, params, new HttpCallback() {
			@Override
			public void onResponse(int code, String response) {
				if (code == 0) {
					try {
						callBack.callback(new JSONObject(response));
					} catch (JSONException e) {
						// A successful reply that is not valid JSON is answered as a failure.
						e.printStackTrace();
						callBack.callback(new JSONObject(Collections.singletonMap("errornu", "1")));
					}
				} else {
					// Every non-zero code answers with {"errornu":"1"}, so callBack receives a
					// reply on each path and must not be null.
					JSONObject json = new JSONObject();
					try {
						json.put("errornu", "1");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					callBack.callback(json);
				}
			}
		});
	}

	// 显示悬浮窗
	public void showFloat(final JSONObject prms) {
		// hideFloat always leaves floatView null, so each call removes any current button and
		// builds a fresh one with the latest prms. When logged out, the old button is still
		// removed and none is added.
		hideFloat();
		try {
			if (!Utils.isEmptyOrNull(getToken())) {
				if (floatView == null) {
					WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
					floatView = new FloatView(application, wmParams);
					floatView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The click opens the user center with the prms captured when this
							// button was created, using the context saved by initSDK.
							enterUserCenter(getContext(), prms);
						}
					});
					WindowManager windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
					windowManager.addView(floatView, wmParams);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 隐藏悬浮窗
	public void hideFloat() {
		try {
			if (floatView != null) {
				WindowManager windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
				// The view's pending delayed task is cancelled before the view leaves the window.
				floatView.cancelDelayedTask();
				windowManager.removeView(floatView);
			}
			// If removeView throws, the catch skips this reset and floatView keeps the old view.
			floatView = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With json, a type of "userAgree" or "userPrivacy" picks the matching URL, and any other type
	 * starts the screen without an agreeUrl extra. With null json, the general agreement URL is
	 * used. Both paths read the userAgreement stored by a successful login request.
	 */
	public void openAgreement(JSONObject json){
		Intent intent=new Intent(mContext,UserAgreement.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if(json!=null){
			String type=json.optString("type");
			userAgreement.getStatus();
			String userAgree=userAgreement.getUserAgree();
			String userPrivacy=userAgreement.getUserPrivacy();
			if("userAgree".equals(type)){
				intent.putExtra("agreeUrl",userAgree);
			}else if("userPrivacy".equals(type)){
				intent.putExtra("agreeUrl",userPrivacy);
			}
		}else{
			String agreeUrl=userAgreement.getAgreeUrl();
			intent.putExtra("agreeUrl",agreeUrl);
		}
		mContext.startActivity(intent);
	}

}

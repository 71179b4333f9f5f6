/*
 * Base Android activity for the SDK's screens. On create it makes every subclass window fullscreen
 * with no title bar, and it wraps navigation, toasts, HTTP GET and one reusable loading dialog.
 * Layouts, strings, ids and styles are looked up by name through Utils.findResID rather than by R
 * constants. onCreate must run before callBack or encrypt, since it sets the platform and
 * encrypter fields both rely on. callBack hands the platform's stored login result to its
 * registered LoginCallBack, and encrypt applies RSA only when the platform's login switch enables
 * it.
 */
package com.branefen.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.babaltime.rsaencrypt.RSAEncrypt;
import com.branefen.bean.LoginInfo;
import com.branefen.bean.LoginSwitch;
import com.branefen.callback.LoginCallBack;
import com.branefen.http.HttpCallback;
import com.branefen.http.HttpClient;
import com.branefen.http.HttpParams;
import com.branefen.utils.Utils;

public abstract class BaseActivity extends Activity implements View.OnClickListener {

	public static final int LOGIN_TYPE_USER = 1;

	public static final int LOGIN_TYPE_FAST = 2;

	public static final int LOGIN_TYPE_QQ = 3;

	public static final int LOGIN_TYPE_WX = 4;

	public static final int LOGIN_TYPE_FB = 5;

	/**
	 * Static, so every subclass instance shares one handler, bound to the looper of the thread
	 * that first loads this class.
	 */
	protected static Handler handler = new Handler();

	private Dialog loadingDialog = null;

	/**
	 * Counts calls to showLoadingDialog so that each delayed close can tell whether it still
	 * belongs to the latest show.
	 */
	private int loadingShows = 0;

	private GamePlatform platform;

	private RSAEncrypt rsaEncrypter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature only works before content is set, so subclasses should call
		// setContentView after super.onCreate.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题栏、全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		platform = GamePlatform.getInstance();
		rsaEncrypter = new RSAEncrypt(this);
	}

	/**
	 * The result comes back to onActivityResult under requestCode; a null bundle just sends no
	 * extras.
	 */
	protected void qStartActivityForResult(@SuppressWarnings("rawtypes") Class cls, Bundle bundle,
			int requestCode) {
		Intent intent = new Intent();
		if (null != bundle) {
			intent.putExtras(bundle);
		}
		intent.setClass(this, cls);
		startActivityForResult(intent, requestCode);
	}

	protected void qStartActivity(@SuppressWarnings("rawtypes") Class cls, Bundle bundle) {
		Intent intent = new Intent();
		if (null != bundle) {
			intent.putExtras(bundle);
		}
		// Unlike qStartActivityForResult, this adds these task flags and expects no result.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.setClass(this, cls);
		startActivity(intent);
	}

	protected void showLoadingDialog() {
		// The dialog is built once, reused on later shows, and cannot be closed by tapping outside
		// it.
		if (loadingDialog == null) {
			LayoutInflater inflate = LayoutInflater.from(this);
			View v = inflate.inflate(findLayoutID("gamesdk_loadding"), null);
			loadingDialog = new Dialog(this, findStyleID("gamesdk_dialog_style"));
			loadingDialog.setContentView(v);
			loadingDialog.setCanceledOnTouchOutside(false);
		}

		loadingDialog.show();

		// Closes the dialog after HttpClient.NET_TIMEOUT even if no response arrives. A timer from
		// an earlier show finds the dialog shown again since and leaves it open.
		final int shown = ++loadingShows;
		// For example, two quick shows raise loadingShows to 2: the first timer holds 1 and skips,
		// the second holds 2 and closes.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (shown == loadingShows) closeLoadingDialog();
			}
		}, HttpClient.NET_TIMEOUT);
	}

	protected Activity getActivity() {
		return this;
	}

	protected void closeLoadingDialog() {
		// Does nothing if the dialog was never created.
		if (loadingDialog != null) {
			loadingDialog.cancel();
		}
	}

	/**
	 * Each find*ID method returns whatever Utils.findResID reports for the given name and resource
	 * type.
	 */
	protected int findLayoutID(String layoutName) {
		return Utils.findResID(this, layoutName, "layout");
	}

	protected int findStringID(String strName) {
		return Utils.findResID(this, strName, "string");
	}

	protected int findID(String idName) {
		return Utils.findResID(this, idName, "id");
	}

	protected int findStyleID(String idName) {
		return Utils.findResID(this, idName, "style");
	}

	protected int findAnimID(String idName) {
		return Utils.findResID(this, idName, "anim");
	}

	public int findDrawableID(String idName) {
		return Utils.findResID(this, idName, "drawable");
	}

	protected void httpGet(String url, HttpParams params, HttpCallback callback) {
		HttpClient.defaultClient().httpGet(this, url, params, callback);
	}

	protected Context getContext() {
		return this;
	}

	protected void showToast(int id) {
		Utils.showToast(this, id);
	}

	protected void showToast(String text) {
		Utils.showToast(this, text);
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * These overloads take resource names, resolve them to ids and delegate to the Activity
	 * versions.
	 */
	public void setContentView(String layoutID) {
		int id = this.findLayoutID(layoutID);
		super.setContentView(id);
	}

	public View findViewById(String id) {
		int viewId = this.findID(id);
		return super.findViewById(viewId);
	}

	public String getString(String id) {
		int viewId = this.findStringID(id);
		return super.getString(viewId);
	}

	@Override
	protected void onDestroy() {
		closeLoadingDialog();
		super.onDestroy();
	}

	/**
	 * Result 0 with stored login info reports code 0 and the success text; any other case reports
	 * -2, the cancel text and null info. With no callback registered, it returns without
	 * finishing.
	 */
	protected void callBack(int result) {
		LoginInfo loginInfo = platform.getLoginInfo();
		LoginCallBack callBack = platform.getLoginCallBack();
		if (callBack == null) {
			return;
		} else if (loginInfo != null && result == 0) {
			callBack.callback(0, getString("gamesdk_login_success"), loginInfo);
		} else {
			callBack.callback(-2, getString("gamesdk_login_cancel"), null);
		}
		finish();
	}

	public String encrypt(String text) {
		// RSA applies only when the switch, its encryptSwtch and a nonzero status all hold;
		// otherwise the text is returned unchanged.
		LoginSwitch loginSwitch = platform.getSwtch();
		if (loginSwitch != null && loginSwitch.encryptSwtch != null
				&& loginSwitch.encryptSwtch.status != 0) {
			return rsaEncrypter.encrypt(text);
		} else {
			return text;
		}
	}
}

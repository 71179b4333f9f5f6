/*
 * Shows a user-agreement screen before the game starts and decides whether the player must accept
 * it. onCreate reads the link URLs, the game name gn and the host from an asset config, then
 * builds the version-check URL. If the launching intent has an agreeVersion, the accept button is
 * shown at once; otherwise getUserAgreement asks the server. The server's version is compared with
 * the one stored in files/sdk/agreement: a differing version with a non-zero status reveals the
 * dialog, and otherwise startToMain opens the game activity. Accepting writes the version to that
 * file, then either starts the game or reports result 1 to the native side through
 * AndroidNDKHelper.
 */
package newsdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bt.http.HttpCallback;
import com.bt.http.HttpClient;
import com.bt.http.HttpParams;
import newsdk.easyndk.AndroidNDKHelper;
import com.platform.main.sdk.haina.HainaRecord;
import com.mivino.GameTemplate.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import newsdk.base.BTLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKAgreementActivity extends Activity implements View.OnClickListener {
	/**
	 * Used only to schedule the delayed retry in getUserAgreement.
	 */
	protected static Handler handler = new Handler();
	/**
	 * Set in onCreate from the config host; it stays empty if the config cannot be read, and
	 * getUserAgreement still requests it.
	 */
	public String agreement_url = "";
	/**
	 * When true, accepting starts the game. When false, accepting sends the result to the game
	 * through AndroidNDKHelper and closes this screen.
	 */
	private boolean flag = true; // 接受后通知游戏回调还是进入游戏
	private Dialog loadingDialog = null;
	private String agreeUrl;
	/**
	 * Null when the launching intent has no agreeVersion extra, which selects the server check;
	 * later replaced by the server's version and written to disk on accept.
	 */
	private String agreeVersion;
	/** 游戏名称 */
	public String gn = "";
	private Button refuse, accept;
	private FrameLayout rootView;
	private View dialogView;
	/** 用户协议url */
	String userUrl = "";
	/** 隐私保护协议url */
	String privacyUrl = "";
	/** 儿童隐私规则 */
	String childRuleUrl = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView("activity_sdkagreement");
		agreeUrl = getIntent().getStringExtra("agreeUrl");
		agreeVersion = getIntent().getStringExtra("agreeVersion");

		//获取数据

		try {
			// The whole asset is read in one call sized by available(). userUrl, privacyUrl and
			// childRuleUrl are optional, but gn and host use getString, so if either is missing
			// the catch runs after the earlier fields were set and agreement_url stays empty.
			InputStream is = getAssets().open("platform/game_config.json");
			byte[] buff = new byte[is.available()];
			is.read(buff);
			JSONObject jo = new JSONObject(new String(buff));
			userUrl = jo.optString("userUrl");
			privacyUrl = jo.optString("privacyUrl");
			childRuleUrl = jo.optString("childRuleUrl");
			gn = jo.getString("gn");

			String host = jo.getString("host");
			// 获取agreement
			if(gn.equals("sanguo")){
				// The host is joined to the path as is, and gn "sanguo" uses a different endpoint
				// path from every other game.
				agreement_url = host+"/phone/getagreeversion/getagreeversion";
			}else{
				agreement_url = host + "/phone/helper/getagreeversion";
			}

			is.close();
		} catch (Exception e) {
			BTLog.w("useragreement", "unable to open game_config.json file");
			e.printStackTrace();
		}
		// setViews must run after gn is set, because it picks the button backgrounds from gn.
		setViews();
		// The dialog starts hidden and is shown only after the server reports a version the player
		// has not accepted.
		dialogView.setVisibility(View.GONE);

		//flag == true  调用getUserAgreement
		if ( agreeVersion!= null) {
			// Reloading the layout replaces every view, so setViews runs again to rebind the
			// fields and listeners to the new views.
			setContentView("activity_sdkagreement");
			setViews();
			(((View) accept.getParent())).setVisibility(View.VISIBLE);
			accept.setEnabled(true);
			// With flag false, accepting reports back to the game instead of starting it.
			flag = false;
		} else { // 第一次进入或更新协议版本
			JSONObject js = new JSONObject();
			try {
				// GET_META_DATA is needed for appInfo.metaData to be filled.
				ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
				// This is the "pl" value from the manifest meta-data. If that key, or the meta-data, is
				// missing, "pl" is sent as an empty string.
				String plfm = appInfo.metaData == null ? null : appInfo.metaData.getString("pl");
				BTLog.d("useragreement", " pl == " + plfm);
				js.put("pl", plfm);
			} catch (JSONException | PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// Runs even if reading the package info failed; js is then empty and pl is sent as an
			// empty string.
			getUserAgreement(js);
		}

	}

	/**
	 * Binds the agreement views by resource name and sets up layout and listeners. It leaves
	 * accept disabled, so callers must enable it after it runs.
	 */
	protected void setViews() {
		dialogView = findViewById("gamesdk_agreement_dialogview");
		rootView = ((FrameLayout) findViewById("gamesdk_agreementdialog"));
		refuse = (Button) findViewById("gamesdk_agreement_refuse");
		accept = (Button) findViewById("gamesdk_agreement_accept");

		// 部分游戏使用自定义的按钮背景
		if (gn.equals("sanguo") || gn.equals("cp") || gn.equals("xsg") || gn.equals("rd")) {
			// findDrawableID yields 0 when the drawable name is not found in the app package.
			refuse.setBackgroundResource(findDrawableID("gamesdk_selector_btn"));
			accept.setBackgroundResource(findDrawableID("gamesdk_selector_btn"));
		} else {
			refuse.setBackgroundResource(R.drawable.gamesdk_shape_delete_button);
			accept.setBackgroundResource(R.drawable.gamesdk_shape_delete_button);
		}
		//默认为不能点击
		accept.setEnabled(false);
		//获取宽高
		Configuration mConfiguration = getResources().getConfiguration(); //获取设置的配置信息
		int ori = mConfiguration.orientation; //获取屏幕方向
		//初始化布局参数，设置宽高和居中显示
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		//横屏
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			//宽400
			params.width = dip2px(this, 400);
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			//竖屏宽MATCH_PARENT
			params.width = FrameLayout.LayoutParams.MATCH_PARENT;
		}
		// In landscape the dialog is fixed at 400 dp, e.g. 1000 px at density 2.5; in portrait it
		// fills the width; any other orientation keeps WRAP_CONTENT.
		rootView.setLayoutParams(params);
		//注册监听
		refuse.setOnClickListener(this);
		accept.setOnClickListener(this);

		txtUser = (TextView) findViewById("gamesdk_user_protocol");
		 txtPrivacy = (TextView) findViewById("gamesdk_privacy_protocal");
		 txtChild= (TextView) findViewById("gamesdk_child_rule");
		txtUser.setOnClickListener(this);
		txtPrivacy.setOnClickListener(this);
		txtChild.setOnClickListener(this);
	}
	private TextView txtUser, txtPrivacy,txtChild;
	/**
	 * Lets layouts be named by string. It resolves through findLayoutID, which yields 0 when the
	 * name is unknown.
	 */
	public void setContentView(String resName) {
		super.setContentView(findLayoutID(this, resName));
	}

	/**
	 * Resolves an id name in the app package, so views are found without compile-time R ids.
	 */
	public View findViewById(String resName) {
		return super.findViewById(findID(resName));
	}

	/**
	 * One listener handles the two buttons and the three link texts by comparing the clicked view
	 * by identity. This depends on setViews having stored the current views.
	 */
	public void onClick(View view) {
		//跳转intent
		Intent intent = new Intent();
		//点击 拒绝
		if (view == refuse) {
			HainaRecord.record("UserAgreement", "refuse");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示").setMessage("是否退出游戏?");
			builder.setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					finish();
					// System.exit ends the whole process, not just this activity.
					System.exit(0);// 退出程序
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

				}
			});
			// Not cancelable, so the player must pick one of the two buttons.
			builder.setCancelable(false);
			builder.show();
		} else if (view == accept) { // 点击 接受
			HainaRecord.record("UserAgreement", "accept");
			// The version is saved before branching, so both paths keep it; the next server check
			// then matches it and skips the dialog.
			saveAgreement(agreeVersion);
			if (!flag) { // 通知游戏 用户已接受协议
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("functionName", "getUserAgreement");
					jsonObject.put("result", 1);
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
				// The native receiver gets the message name receiveCallBack with a payload like
				// {"functionName":"getUserAgreement","result":1}.
				AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsonObject);
				finish();
			} else { // 进入游戏
				startToMain();
			}

		} //点击 用户协议
		else if (view == txtUser) {
			jumpWebBrower(userUrl);
		} //点击隐私保护协议
		else if (view == txtPrivacy) {
			jumpWebBrower(privacyUrl);

		} //儿童隐私规则
		else if (view == txtChild) {
			jumpWebBrower(childRuleUrl);
		}
	}


	private void jumpWebBrower(String url) {
		// 未配置地址时不跳转
		if (url == null || url.isEmpty()) {
			return;
		}
		//实例化Uri  android 系统提供，用来处理网址和资源定位符。
		Uri uri = Uri.parse(url);
		// ACTION_VIEW lets the system pick an app for the URL; startActivity throws
		// ActivityNotFoundException if no app can handle it.
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	/**
	 * The empty body means Back does nothing and cannot leave the screen.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * 查找资源
	 */
	public static int findResID(Context context, String name, String type) {
		try {
			// getIdentifier returns 0 for an unknown name rather than throwing, so callers get 0
			// either way.
			int i = context.getResources().getIdentifier(name, type, context.getPackageName());
			return i;
		} catch (Exception e) {
			BTLog.i("useragreement", "can't find resource");
		}
		return 0;
	}

	public static int findLayoutID(Context context, String name) {
		return findResID(context, name, "layout");
	}

	public static int findStyleID(Context context, String name) {
		return findResID(context, name, "style");
	}

	public int findDrawableID(String name) {
		return findResID(this, name, "drawable");
	}
	protected int findID(String name) {
		return findResID(this, name, "id");
	}

	public void saveAgreement(String version) {

		setAgreementVersion(getApplicationContext(), version);
	}

	/**
	 * 将协议版本写入目录/data/data/包名/files/sdk/agreement文件
	 */
	public static void setAgreementVersion(Context context, String value) {
		// Same path as getAgreementVersion. The sdk directory must already exist, and
		// getAgreementVersion creates it when it first finds the file missing.
		File agreeFilePath = new File(context.getFilesDir() + "/sdk/agreement");
		BTLog.d("useragreement", String.valueOf(agreeFilePath));
		try {
			// FileOutputStream truncates the file, so it holds only the latest version written;
			// write errors are only printed.
			OutputStream os = new FileOutputStream(agreeFilePath);
			os.write(value.getBytes());
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 服务器获取用户协议版本
	 */
	public void getUserAgreement(final JSONObject prms) {
		try {
			// Load failures are swallowed, so a missing library does not stop the check.
			System.loadLibrary("new_sdk");// 加载新sdk
		} catch (Throwable e) {
		}
		HainaRecord.record("UserAgreement", "get");
		// optString gives an empty string when pl is absent.
		String pl = prms.optString("pl");
		BTLog.d("useragreement", "getpl:"+pl);
		HttpParams params = new HttpParams();
		params.put("pl",pl);
		params.put("os", "android");
		final JSONObject jo = new JSONObject();
		HttpClient.defaultClient().httpGetInMainThread(agreement_url, params,new HttpCallback() {
			@Override
			public void onResponse(int i, String s) {
				String agreeString;
				// Code 0 counts as success, and any other code goes to the retry branch.
				if (i == 0) {
					try {
						// The "data" field holds a JSON string that is parsed a second time, not a
						// nested object. Any parse failure skips the dialog and starts the
						// game.
						agreeString = new JSONObject(s).getString("data");
						JSONObject data = new JSONObject(agreeString);
						int status = data.optInt("status");
						agreeVersion = data.optString("version");
						agreeUrl = data.optString("agreeUrl");
						// The first read also creates an empty file, so a first run compares the
						// server version against an empty string.
						String localAgreeVersion = getAgreementVersion(getApplicationContext());
						BTLog.d("useragreement", "status:" + status + "version:" + agreeVersion);
						// status代表服务器是否开启协议，0 为未开启
						//agreeversion != localAgreeVersion    服务器和本地协议不一致，则弹出Dialog
						if (status != 0 && !agreeVersion.equals(localAgreeVersion) ) {
							try {
								jo.put("type", "UserAgreement");
								jo.put("extend", "open");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// 打开game protocol
							HainaRecord.record("UserAgreement", "open");
							// For example, server version "2" with local "1" and status 1 reveals
							// the dialog, while version "1" or status 0 goes to the game.
							dialogView.setVisibility(View.VISIBLE);
							(((View) accept.getParent())).setVisibility(View.VISIBLE);
							accept.setEnabled(true);
						} else { // 已接受或不需要提示协议
							startToMain();
						}
					} catch (Exception e) {
						e.printStackTrace();
						startToMain();
					}
				}else{
					BTLog.d("useragreement", "code:"+i+",msg:"+s+",url:"+agreement_url);
					// Any non-zero response code retries the same request after a few seconds,
					// with no limit. While the server keeps failing, the screen stays on the
					// hidden dialog.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Reuses the same prms, so each retry sends the same pl.
							getUserAgreement(prms);
						}
					}, 3000);
				}
			}
		});
	}

	/**
	 * 目录/data/data/包名/files/sdk/agreement文件中获取已接受的协议版本号，文件不存在时创建空文件
	 */
	public static String getAgreementVersion(Context context) {
		File agreeFilePath = new File(context.getFilesDir() + "/sdk/agreement");
		BTLog.d("useragreement", String.valueOf(agreeFilePath));

		// The whole file is returned as text, so the stored value must match the server version
		// exactly, character for character.
		if (agreeFilePath.exists()) {
			try {
				InputStream is = new FileInputStream(agreeFilePath);

				byte[] buff = new byte[is.available()];
				is.read(buff);
				is.close();
				return new String(buff);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A read error returns an empty string just like a missing file, so the dialog would
			// be shown again.
			return "";
		} else {
			try {
				File sdkDir = agreeFilePath.getParentFile();
				if (!sdkDir.exists()) {
					sdkDir.mkdirs();
				}
				// Creating the folder and file here is what lets setAgreementVersion write later.
				agreeFilePath.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	public void startToMain() {
		try {
			// The game activity is loaded by name; if that class is missing, the exception is
			// printed and this screen stays open.
			Class<?> clz = Class.forName("com.mivino.GameTemplate.GameTemplate");
			Intent intent = new Intent(SDKAgreementActivity.this, clz);
			startActivity(intent);
			finish();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	public static int dip2px(Context context, float dpValue) {

		final float scale = context.getResources().getDisplayMetrics().density;

		// Adding 0.5 rounds to the nearest pixel: 400 dp at density 1.5 gives 600.5, which the
		// cast turns into 600.
		return (int) (dpValue * scale + 0.5f);

	}
}

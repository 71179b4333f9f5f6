/*
 * Demo screen that sets up the platform and exercises it from buttons. onCreate fills a DevInfo
 * with the app id, key, Facebook id and the channel "zyxphone", then calls initSDK, and only after
 * that wires the listeners. Each listener reaches the same singleton through
 * ZyxGamePlatform.getInstance(). The buttons trigger login with a toast of the returned message,
 * logout that hides the float once the base reports back, the user center, a universal web request
 * whose JSON result is printed, and the agreement page.
 */
package com.gartator.lib.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.mivino.GameTemplate.R;
import com.branefen.bean.DevInfo;
import com.branefen.bean.LoginInfo;
import com.branefen.callback.LogOutCallBack;
import com.branefen.callback.LoginCallBack;
import com.branefen.callback.UniversalWebRequestCallBack;
import com.gartator.lib.ZyxGamePlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

	private Button btnLogin;
	private Button btnOut;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		DevInfo devInfo = new DevInfo();
		devInfo.setAppId("YOUR_APP_ID");
		devInfo.setAppKey("YOUR_APP_KEY");

		devInfo.setMediaId("");
		devInfo.setQqAppId("");
		devInfo.setWxAppId("");
		devInfo.setChannel("zyxphone");
		devInfo.setFbAppId("YOUR_FB_APP_ID");
		devInfo.setDeBug(false);
		// Runs before setView, so every button acts on an already initialized singleton; no
		// InitCallBack is passed.
		ZyxGamePlatform.getInstance().initSDK(this, devInfo, null);
		setView();
		
	}

	private void setView() {
		btnLogin = (Button) findViewById(R.id.button1);
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ZyxGamePlatform.getInstance().login(MainActivity.this, new LoginCallBack() {
					
					@Override
					public void callback(int code, String msg,
							LoginInfo loginInfo) {
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		
		btnOut = (Button) findViewById(R.id.button3);
		btnOut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ZyxGamePlatform.getInstance().logout(getApplicationContext(), new LogOutCallBack() {
					
					@Override
					public void callback() {
						// hideFloat runs inside the logout callback, so the float disappears only
						// after logout reports completion.
						ZyxGamePlatform.getInstance().hideFloat();
					}
				});
			}
		});
		
		findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
			// Created once along with the listener, so every click sends the same empty
			// JSONObject.
			JSONObject prms = new JSONObject();
			
			@Override
			public void onClick(View v) {
				ZyxGamePlatform.getInstance().enterUserCenter(getApplicationContext(), prms);
			}
		});
		
		findViewById(R.id.webUniversal).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONObject prms = new JSONObject();
				try {
					prms.put("moudle","getaccount");
					prms.put("action","getAccount");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ZyxGamePlatform.getInstance().universalWebRequestFunction(prms, new UniversalWebRequestCallBack() {
					@Override
					public void callback(JSONObject resultObj) {
						System.out.println("callbackRuesult="+resultObj.toString());
					}
				});
			}
		});
		findViewById(R.id.openAgreement).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZyxGamePlatform.getInstance().openAgreement(null);
			}
		});
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// The token is read and discarded; nothing on this screen uses it.
		ZyxGamePlatform.getInstance().getToken();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}


}

/*
 * Shows an agreement page loaded from the "agreeUrl" extra, with a loading dialog that closes at
 * 100% progress. Without a "user" extra, only the affirm button's row is shown, and that button
 * just finishes. With a user, the accept row is shown. Accept is enabled at once, or after a
 * countdown when the platform's cType equals CTYPE_TW. Accepting either saves the version for the
 * user and calls callBack(0) (when getGn is "twsg2"), or clears the "openagreement" preference and
 * calls platform.login. Refusing asks for confirmation, then finishes and exits the process. The
 * back key is ignored.
 */
package com.branefen.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.branefen.utils.Utils;

import newsdk.base.SampleWebViewClient;

public class UserAgreement extends BaseActivity {
	private Button refuse;
	private Button accept;
	private Button affirm;
	private WebView webview;
	private String agreeUrl;
	private String agreeVersion;
	private String user;
	private GamePlatform platform;
	/**
	 * Countdown value in seconds. startCountDown decrements it once per second, so accept becomes
	 * enabled about 5 s after the first post.
	 */
	private int seconds = 5;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		platform = GamePlatform.getInstance();
		setContentView("gamesdk_useragreement");
		setViews();
		agreeUrl = getIntent().getStringExtra("agreeUrl");
		agreeVersion = getIntent().getStringExtra("agreeVersion");
		user = getIntent().getStringExtra("user");
		webview.loadUrl(agreeUrl);
		showLoadingDialog();
		// The missing user extra, not the URL, decides which button row is visible.
		if(user == null){
			((View)affirm.getParent()).setVisibility(View.VISIBLE);
			((View)accept.getParent()).setVisibility(View.GONE);
			
		}else{
			((View)affirm.getParent()).setVisibility(View.GONE);
			((View)accept.getParent()).setVisibility(View.VISIBLE);
			if(GamePlatform.CTYPE_TW.equals(platform.getcType())){
				startCountDown();
			}else{
				accept.setEnabled(true);
			}			
		}
		
	}
	/**
	 * The runnable first fires after 1000 ms. Trace: seconds goes 5→4 and shows "<text> 4s", then
	 * 3s, 2s and 1s. On the fifth run it reaches 0, enables accept and restores the text.
	 * acceptText is captured once, so the suffix never accumulates.
	 */
	private void startCountDown() {		
		final String acceptText = accept.getText().toString();		
		handler.postDelayed(new Runnable() {
 
		@Override
			public void run() {
		 	
		 		if(--seconds >0){
		 			handler.postDelayed(this, 1000);
		 			
		 			String text = acceptText+" " + seconds+"s";
		 			accept.setText(text);
		 			System.out.println("text="+text);
		 		}else{
		 			handler.removeCallbacks(this);
		 			accept.setEnabled(true);
		 			accept.setText(acceptText);
		 		}
		 	
		 }
		}, 1000);

		}
	protected void setViews() {
		refuse = (Button) findViewById("gamesdk_agreement_refuse");
		accept = (Button) findViewById("gamesdk_agreement_accept");
		affirm = (Button) findViewById("gamesdk_agreement_affirm");
		webview = (WebView) findViewById("gamesdk_agreement_webview");
		refuse.setBackgroundResource(findDrawableID("gamesdk_selector_btn"));
		accept.setBackgroundResource(findDrawableID("gamesdk_selector_btn"));
		affirm.setBackgroundResource(findDrawableID("gamesdk_selector_btn"));
		// Accept stays disabled until onCreate enables it or the countdown ends. refuse and affirm
		// work at once.
		accept.setEnabled(false);
		refuse.setOnClickListener(this);
		accept.setOnClickListener(this);
		affirm.setOnClickListener(this);
		
		final WebSettings webSettings = webview.getSettings();
		onSetWebSettings(webSettings);
		// Together with LOAD_NO_CACHE in onSetWebSettings, this makes the agreement load fresh
		// each time.
		webview.clearCache(true);
		webview.setWebChromeClient( new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Closes the dialog that onCreate opened right after loadUrl.
				if(newProgress == 100){
					closeLoadingDialog();					
				}
			}
		});
		
		webview.setWebViewClient(new SampleWebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				handler.cancel();
			}
			
		});
	}

	/**
	 * 子类用来根据需要进行WebSettings设置
	 * 
	 * @param webSettings
	 *            要设置的WebSettings对象
	 */
	protected void onSetWebSettings(WebSettings webSettings) {
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// setMixedContentMode exists only from API 21 (LOLLIPOP), hence the version check.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
	}

	@Override
	public void onClick(View v) {
		if(v == refuse){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);			
			builder.setTitle("提示").setMessage("是否退出游戏?");
			builder.setPositiveButton( "退出游戏", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					finish();
					System.exit(0);
				}
			});
			
			builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
						}
			});
			// The dialog cannot be dismissed by back or an outside touch, so one of the two
			// buttons must be chosen.
			builder.setCancelable(false);
			builder.show();
			
		}else if(v == accept){
			if(Utils.getGn(this).equals("twsg2")){
				// The version is stored under the user token. LoginSuccessActivity reads it back
				// with that key to skip this screen next time.
				Utils.saveAgreement(user, agreeVersion);
				platform.getLoginInfo().setProtocolStatus("2");
				callBack(0);	
			}else{
				SharedPreferences sp =	PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor editor = sp.edit();
				editor.remove("openagreement");
				editor.commit();
				platform.login(this);
				finish();
			}
		
			
			
		}else if(v == affirm){
			finish();
		}
	}
	/**
	 * The empty body swallows the back key, so the screen can only be left through its buttons.
	 */
	@Override
	public void onBackPressed() {
	}
}

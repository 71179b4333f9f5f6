/*
 * Shows a URL from the intent in a WebView inside a window whose size and position come from
 * intent extras, with a close button and border that extras can hide. Navigation is routed through
 * a WebViewClient that closes, reloads or hands off links by their content. The static instance
 * exposes the live activity to other code.
 */
package com.platform.main.sdk.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.platform.unitils.PlatformType;

import newsdk.activity.UserAgreementActivity;

public class SystemWebActivity extends Activity{

	WebView syswv;
	ImageView webview_close_imageview,webborderImageView;
	String url = "",showCloseBtn = "",showBg = "";
	public static SystemWebActivity instance;
	int webW = 0,webH = 0,webPx = 0,webPy = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(UserAgreementActivity.findResID(this, "systemweb", "layout"));
		// Set before any view work; onDestroy clears it only if a newer instance has not replaced
		// it.
		instance = this;
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		webW = intent.getIntExtra("webW", 0);
		webH = intent.getIntExtra("webH", 0);
		webPx = intent.getIntExtra("webPx", 0);
		webPy = intent.getIntExtra("webPy", 0);
		showCloseBtn = intent.getStringExtra("showCloseBtn");
		showBg = intent.getStringExtra("showBg");

		syswv = (WebView) findViewById(UserAgreementActivity.findResID(this, "system_webview","id"));
		
		webview_close_imageview = (ImageView) findViewById(UserAgreementActivity.findResID(this, "webview_close_imageview", "id"));
		webborderImageView = (ImageView) findViewById(UserAgreementActivity.findResID(this, "webborderImageView", "id"));
		
		//布局设置
		Display d = getWindowManager().getDefaultDisplay();

		//是否显示关闭按钮
		if("0".equals(showCloseBtn)){
			// A missing extra is null, and "0".equals(null) is false, so the button stays visible.
			webview_close_imageview.setVisibility(View.GONE);
		}

		//是否显示背景边框
		if("0".equals(showBg)){
			webborderImageView.setVisibility(View.GONE);
		}
		
		//设置网页宽高和位置
		if(webW<=0){
			// A missing or non-positive size falls back to 80% of the display, e.g. width 1920
			// gives 1536.
			webW = (int)(d.getWidth()*0.8);
		}
		if(webH<=0){
			webH = (int)(d.getHeight()*0.8);
		}
		if(webPx<=0){
			webPx = 0;
		}
		if(webPy<=0){
			webPy = 0;
		}
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		attributes.height = webH;
		attributes.width = webW;
		// Shifts by half the display so the origin is its center; webPx 0 on a 1920 width gives x
		// = -960.
		attributes.x = webPx - d.getWidth()/2;//屏幕中心点是原点(0,0)
		attributes.y = webPy - d.getHeight()/2;
		attributes.alpha=1.0f;
		attributes.dimAmount=0.5f;
		getWindow().setAttributes(attributes);


		WebSettings settings = syswv.getSettings();
		// 是否使用javascript
		settings.setJavaScriptEnabled(true);
		// No cache plus clearCache means each open fetches the page fresh.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		syswv.setBackgroundColor(Color.TRANSPARENT);
		syswv.clearCache(true);
		syswv.loadUrl(url);
		syswv.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {


				// With platformType 1 both dialog buttons cancel, so the page is never loaded;
				// other types use the default handling, which also cancels.
				if (PlatformType.platformType == 1) {
				//处理https站点：告知用户，证书无效的页面不加载
					final SslErrorHandler handler1 = handler;
					AlertDialog.Builder builder = new AlertDialog.Builder(SystemWebActivity.this);
					builder.setMessage("SSL Error");
					builder.setPositiveButton("continue",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									handler1.cancel();
								}
							});
					builder.setNegativeButton("cancel",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									handler1.cancel();
								}
							});
					AlertDialog dialog = builder.create();
					dialog.show();

				} else {
					super.onReceivedSslError(view, handler, error);
				}

			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				//链接含close=1时关闭当前网页窗口
				if (url.contains("close=1")) {
					finish();
				} else if(url.contains("reload=1")) {
					// Falls through to the load below, so a reload=1 URL is loaded twice.
					view.loadUrl(url);
				}
				else if (url.startsWith("mqqwpa:")) {
					// The link goes to an external app and not into the WebView; with no handling
					// app, startActivity throws ActivityNotFoundException.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					return true;
				}
				// Returning true tells the WebView this method handled the navigation itself.
				view.loadUrl(url);
				return true;
			}
		});

		webview_close_imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

}

/*
 * Builds its layout in code: a full-size WebView with JavaScript on, and a close button over its
 * top-right corner. It loads the URL from the intent extra and sends every link the page navigates
 * to through onShouldOverrideUrlLoading, which by default loads it in the same WebView. Each call
 * to finish reports status 0 to the web callback held by GamePlatform when one is set.
 */
package com.branefen.lib;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.branefen.callback.WebCallBack;
import com.branefen.utils.Constants;

/**
 * A web page of the account server, from the extra "weburl", with a close button. Links it opens
 * pass through onShouldOverrideUrlLoading, which subclasses extend; closing tells
 * GamePlatform.getWebCallBack().
 */
public class WebViewActivity extends BaseActivity {
	protected WebView webView;
	private Button btnClose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				onShouldOverrideUrlLoading(view, url);
				// Returning true leaves the navigation to onShouldOverrideUrlLoading, so an
				// override that does not call loadUrl keeps the current page.
				return true;
			}
		});
		root.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		btnClose = new Button(this);
		btnClose.setText("close");
		btnClose.setTextColor(Color.WHITE);
		btnClose.setBackgroundColor(Color.DKGRAY);
		// The activity itself is the listener; onClick tells the close button apart by reference.
		btnClose.setOnClickListener(this);
		root.addView(btnClose, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		setContentView(root);
		webView.loadUrl(getIntent().getStringExtra(Constants.INTENT_WEBURL));
	}

	/**
	 * A link the page opens: loaded here, in this screen.
	 */
	protected void onShouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		if (v == btnClose) {
			finish();
		}
	}

	@Override
	public void finish() {
		// Any caller of finish, not only the close button, reaches the callback; a null callback
		// is skipped.
		super.finish();
		WebCallBack callBack = GamePlatform.getInstance().getWebCallBack();
		if (callBack != null) {
			callBack.callback(0);
		}
	}
}

package com.platform.main.sdk.browser;

import android.app.Activity;
import android.os.Bundle;

import com.mivino.GameTemplate.R;
import com.platform.unitils.InnerBrowser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The exclusive web screen. BaseSdk.openCustomWebView starts it with the game's parameters as the
 * one extra "prms"; InnerBrowser shows the page in it and finishes it when the page is closed.
 */
public class BTWebviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Malformed parameters are only logged, and the check below then ends the screen.
            InnerBrowser.getInstance(this).openCustomWebView(new JSONObject(getIntent().getStringExtra("prms")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Parameters that InnerBrowser refuses open no page, and so no screen.
        if (findViewById(R.id.system_webview) == null) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not finish the screen directly; InnerBrowser closes the page, which finishes
        // the screen.
        InnerBrowser.getInstance(this).closeCustomWebView(null);
    }
}

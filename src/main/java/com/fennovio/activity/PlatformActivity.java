/*
 * Shows only the bind page: any other action finishes the activity at once. For bind it starts a
 * BindPage against this activity with the pay SDK's current user and the hideask flag, false when
 * absent. Activity results go to whatever page the static currentPage holds.
 */
package com.fennovio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fennovio.lib.PayPlatform;
import com.fennovio.pages.BindPage;
import com.fennovio.pages.Page;

/**
 * The screen that shows the pay SDK's pages; for the extra action "bind", the bind page of the
 * current user.
 */
public class PlatformActivity extends Activity {
    /**
     * Static state not set here; onActivityResult drops results while it is null.
     */
    public static Page currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!"bind".equals(getIntent().getStringExtra("action"))) {
            finish();
            // Returning stops the bind page from being built for an activity that is already
            // finishing.
            return;
        }
        Bundle parameter = new Bundle();
        parameter.putSerializable("user", PayPlatform.getInstance().getUser());
        parameter.putBoolean("hideask", getIntent().getBooleanExtra("hideask", false));
        new BindPage(this, null, parameter).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (currentPage != null) {
            currentPage.onActivityResult(requestCode, resultCode, data);
        }
    }
}

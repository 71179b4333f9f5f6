/*
 * Shows an image loaded from Urls.BASE_LOGIN_URL + Urls.URL_CODE for the user to read a code from.
 * The refresh view loads it again. The OK button checks that the entered code is non-empty and all
 * digits, then returns it as Constants.USERCODE with RESCODE_CODELOGIN and finishes. The exit view
 * finishes without a result.
 */
package com.branefen.lib;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.branefen.http.Urls;
import com.branefen.utils.AsyncImageLoader;
import com.branefen.utils.Constants;
import com.branefen.utils.Utils;

/**
 * 说明：添加安全码登录界面,用来输入安全码
 */
public class UserLoginCodeActivity extends BaseActivity {
    private EditText edtCode;
    private ImageView imgCode;
    private Button btnOK;
    private ImageView refreshCode;
    private LinearLayout vExit;
    private AsyncImageLoader asynImageLoader = null;
    private GamePlatform platform;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        platform = GamePlatform.getInstance();
        super.onCreate(savedInstanceState);
        setContentView("gamesdk_login_code");
        setViews();
        asynImageLoader = AsyncImageLoader.getLoader(this);
        loadImage();
    }

    private void loadImage() {
        String url = Urls.BASE_LOGIN_URL + Urls.URL_CODE;
        // The name gets platform.getServerTime() appended, so it changes whenever that value does.
        String imgName = Utils.getImgNameFromUrl(url) + platform.getServerTime();
        asynImageLoader.loadImage(imgCode, url, imgName);
    }


    private void setViews() {
        vExit = (LinearLayout) findViewById("gamesdk_login_code_exit");
        edtCode = (EditText) findViewById("gamesdk_edt_code");
        imgCode = (ImageView) findViewById("gamesdk_img_code");
        btnOK = (Button) findViewById("gamesdk_code_ok");
        refreshCode = (ImageView) findViewById("gamesdk_code_refresh");
        btnOK.setBackgroundResource(findDrawableID("gamesdk_selector_btn"));
        refreshCode.setOnClickListener(this);
        vExit.setOnClickListener(this);
        btnOK.setOnClickListener(this);
    }

    private void checkCode() {
        String vCode = edtCode.getText().toString();
        // Empty input shows error 102 and keeps the screen open. Input with a non-digit, for
        // example "12a4", shows error 103.
        if (!"".equals(vCode)) {
            if (!isNumeric(vCode)) {

                showToast(Utils.getErrorString(103));
                return;
            }
            // The launching intent is reused as the result data.
            Intent intent = getIntent();
            intent.putExtra(Constants.USERCODE, vCode);
            setResult(Constants.RESCODE_CODELOGIN, intent);
            finish();
        } else {
            showToast(Utils.getErrorString(102));
        }

    }

    /**
     * Returns false at the first non-digit character. An empty string returns true, which is why
     * checkCode tests for empty input first. Character.isDigit also accepts non-ASCII Unicode
     * digits.
     */
    public boolean isNumeric(String str) {
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity against the fields set in setViews, and any other view is
        // ignored.
        if (v == refreshCode) {
            loadImage();
        } else if (v == vExit) {
            finish();
        } else if (v == btnOK) {
            checkCode();
        }

    }
}

/*
 * Lets the user choose how to register: by name or by phone, each started for result under
 * REQCODE_REGISTEINFO, or leave through the back area. While a child screen is open, this window
 * is made fully transparent instead of finished, so it can still receive the child's result.
 * onActivityResult forwards RESCODE_USERREGISTE or RESCODE_PHONEREGISTE and their data to this
 * screen's own caller, then finishes no matter what came back.
 */
package com.branefen.lib;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.branefen.utils.Constants;

public class UserRegisterTypeActivity extends BaseActivity {
    private Button btnRegByName;
    private Button btnRegByPhone;
    private LinearLayout back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView("gamesdk_register");
        setViews();
    }

    private void setViews() {
        btnRegByName = (Button) findViewById("gamesdk_register_by_name");
        btnRegByPhone = (Button) findViewById("gamesdk_register_by_phone");
        back = (LinearLayout)findViewById("gamesdk_register_back");
        btnRegByName.setBackgroundResource(findDrawableID("gamesdk_selector_btn"));
        btnRegByPhone.setBackgroundResource(findDrawableID("gamesdk_selector_btn"));
        btnRegByName.setOnClickListener(this);
        btnRegByPhone.setOnClickListener(this);
        back.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v == btnRegByName) {
            qStartActivityForResult(UserRegisterByNameActivity.class, null, Constants.REQCODE_REGISTEINFO);
            // The screen is hidden only after the child has been started; it stays in the stack so
            // that onActivityResult can relay the outcome.
            hideMainView();
        } else if (v == btnRegByPhone) {
            qStartActivityForResult(UserRegisterByPhoneActivity.class ,null , Constants.REQCODE_REGISTEINFO);
            hideMainView();
        }else if(v== back){
            finish();
        }
    }

    /**
     * Sets the window alpha to 0. Nothing restores it, because onActivityResult always finishes
     * this activity.
     */
    private void hideMainView(){
        Window window = getWindow();
        WindowManager.LayoutParams lParams = window.getAttributes();
        lParams.alpha = 0f;
        window.setAttributes(lParams);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request or result code sets no result here, but the activity still finishes
        // below.
        if (requestCode == Constants.REQCODE_REGISTEINFO) {
            if (resultCode == Constants.RESCODE_USERREGISTE) {
                setResult(Constants.RESCODE_USERREGISTE,data);
            } else if (resultCode == Constants.RESCODE_PHONEREGISTE) {
                setResult(Constants.RESCODE_PHONEREGISTE, data);
            }
        }
        finish();
    }

}

/*
 * Registration screen for a new account by user name and password. setViews finds the views and
 * uses the GamePlatform settings to decide which optional fields and agreement controls appear.
 * For the CTYPE_TW platform, every text change and agreement tap runs enableButton to enable or
 * disable the OK button. Tapping OK runs userRegisterCheck, which validates the fields in order
 * and then calls userRegisterName to send the request. On success, userRegister hands the entered
 * values and the server JSON back to the caller and closes the screen. Field visibility is set
 * once in setViews and later decides which checks apply.
 */
package com.branefen.lib;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branefen.bean.LoginInfo;
import com.branefen.http.HttpCallback;
import com.branefen.http.HttpParams;
import com.branefen.http.Urls;
import com.branefen.utils.Constants;
import newsdk.base.DeviceUuidFactory;
import com.branefen.utils.Utils;

import newsdk.base.BTLog;

// 用户注册页面
public class UserRegisterByNameActivity extends BaseActivity {

    /**
     * The person name and code fields count in validation only while visible, which setViews
     * arranges when real-name registration is forced.
     */
    private EditText edtUserName, edtPassWord, edtPassWord2, edtPersonName, edtPersonCode, edtEmail;
    private TextView inputLimit;
    private Button btnOK;
    private LinearLayout back;
    private GamePlatform platform;
    private TextView reginserAgreement;
    /**
     * Agreement toggle used only on the CTYPE_TW platform; its selected state is one of the
     * conditions enableButton checks.
     */
    private Button check;
    private TextView readAgreement;
    private LinearLayout llAgreement;
    private View line;
    private TextView tv_children_rules;
    private LinearLayout lin_children_rules;

    //用户协议视图
    private View userAgreeLayout, userAgreeCheck;
    private TextView txtUseragree;
    private TextView txtUserprivacy;
    private TextView txtChildren;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView("gamesdk_register_by_name");
        // platform must be assigned before setViews, because setViews reads its switches and
        // cType.
        platform = GamePlatform.getInstance();
        setViews();
    }

    private void enableButton() {
        // On other platforms this returns at once, so the OK button stays enabled and
        // userRegisterCheck alone catches bad input.
        if (!GamePlatform.CTYPE_TW.equals(platform.getcType())) {
            return;
        }
        String userName = edtUserName.getText().toString();
        String passWord = edtPassWord.getText().toString();
        String passWord2 = edtPassWord2.getText().toString();
        String name = edtPersonName.getText().toString();
        String id = edtPersonCode.getText().toString();
        // A GONE field counts as satisfied, so the real-name rules apply only when forced
        // real-name has made the fields visible.
        boolean nameChecked = edtPersonName.getVisibility() == View.GONE || name.length() > 0;
        boolean idChecked = edtPersonCode.getVisibility() == View.GONE || id.length() >= 15;
        boolean juanChecked = check.isSelected();

        //判断输入
        if (userName.length() > 14
                || passWord.length() > 14 || passWord2.length() > 14
                || userName.length() < 6 || passWord.length() < 6
                || passWord2.length() < 6 || !juanChecked
                || !nameChecked || !idChecked) {
            btnOK.setEnabled(false);
        } else {
            btnOK.setEnabled(true);
        }

    }

    //设置视图
    private void setViews() {
        edtUserName = (EditText) findViewById("gamesdk_user_register_name");
        edtPassWord = (EditText) findViewById("gamesdk_user_register_pwd");
        edtPassWord2 = (EditText) findViewById("gamesdk_user_register_pwd2");
        edtPersonName = (EditText) findViewById("gamesdk_user_register_person_name");
        edtPersonCode = (EditText) findViewById("gamesdk_user_register_person_code");
        edtEmail = (EditText) findViewById("gamesdk_user_register_email");
        inputLimit = (TextView) findViewById("gamesdk_input_limit");
        btnOK = (Button) findViewById("gamesdk_user_register_ok");
        back = (LinearLayout) findViewById("gamesdk_user_register_back");
        llAgreement = (LinearLayout) findViewById("gamesdk_linearlayout_reginser_agreement");
        reginserAgreement = (TextView) findViewById("gamesdk_user_reginser_agreement");
        readAgreement = (TextView) findViewById("gamesdk_user_reginser_readagreement");
        check = (Button) findViewById("gamesdk_user_reginser_check");
        line = findViewById("gamesdk_user_register_email_line");
        btnOK.setOnClickListener(this);
        back.setOnClickListener(this);
        reginserAgreement.setOnClickListener(this);
        btnOK.setBackgroundResource(findDrawableID("gamesdk_selector_btn"));

        //用户协议
        userAgreeLayout = findViewById("gamesdk_reg_useragree_layout");
        userAgreeCheck = findViewById("gamesdk_reg_useragreecheck");
        txtUseragree = (TextView) findViewById("gamesdk_reg_useragree");
        txtUserprivacy = (TextView) findViewById("gamesdk_reg_userprivacy");
        txtChildren = (TextView) findViewById("gamesdk_reg_children");
        tv_children_rules = (TextView) findViewById("tv_children_rules");
        lin_children_rules = (LinearLayout) findViewById("lin_children_rules");
        userAgreeCheck.setOnClickListener(this);
        txtUseragree.setOnClickListener(this);
        txtUseragree.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
        txtUseragree.getPaint().setAntiAlias(true);
        txtUserprivacy.setOnClickListener(this);
        txtUserprivacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
        txtUserprivacy.getPaint().setAntiAlias(true);
        //儿童信息
        txtChildren.setOnClickListener(this);
        txtChildren.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
        txtChildren.getPaint().setAntiAlias(true);


        // The email field and its divider line are hidden together, so an empty email string is
        // what gets sent.
        if (!platform.isShowEmail()) {//是否显示邮箱
            edtEmail.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }

        // 是否强制实名
        if (platform.getSwtch() != null && platform.getSwtch().userRegSwtch != null) {
            if (platform.getSwtch().userRegSwtch.forcerealname == 1) {//强制实名
                edtPersonName.setVisibility(View.VISIBLE);
                edtPersonCode.setVisibility(View.VISIBLE);
                tv_children_rules.setVisibility(View.VISIBLE);
                lin_children_rules.setVisibility(View.VISIBLE);
            }
        }

        TextWatcher textWatcher = new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The counter always shows the user name length, even when another watched field
                // changed. For example, "player1" shows "7/14".
                if (edtUserName.getText().length() > 0) {
                    inputLimit.setText(edtUserName.getText().length() + "/14");
                } else {
                    inputLimit.setText("0/14");
                }
                // The button state is re-evaluated on each keystroke in the five watched fields.
                // The email field is not watched, so it never affects the button.
                enableButton();
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {

            }
        };
        edtUserName.addTextChangedListener(textWatcher);
        edtPassWord.addTextChangedListener(textWatcher);
        edtPassWord2.addTextChangedListener(textWatcher);
        edtPersonName.addTextChangedListener(textWatcher);
        edtPersonCode.addTextChangedListener(textWatcher);
        // CTYPE_TW swaps the agreement UI: the userAgree row is hidden and the check button plus
        // llAgreement are shown instead. OK starts disabled until enableButton allows it.
        if (GamePlatform.CTYPE_TW.equals(platform.getcType())) {
            userAgreeLayout.setVisibility(View.GONE);
            btnOK.setEnabled(false);
            check.setVisibility(View.VISIBLE);
            check.setOnClickListener(this);
            llAgreement.setVisibility(View.VISIBLE);
            reginserAgreement.setTextColor(Color.argb(255, 36, 185, 240));
            readAgreement.setOnClickListener(this);
        }
    }


    //用户注册输入判断
    private void userRegisterCheck(String userName, String passWord, String passWord2, String email, String personName, String personCode) {
        // Checks run in a fixed order. The first failure shows a message looked up by code, moves
        // focus to the offending field and stops, so at most one message appears per tap.
        if (Utils.isEmptyOrNull(userName)) {
            showToast(Utils.getErrorString(100));
            edtUserName.requestFocus();
            return;
        }
        // 用户名长度验证
        if (userName.length() <= 5) {
            showToast(Utils.getErrorString(106));
            edtUserName.requestFocus();
            return;
        }

        if (Utils.isEmptyOrNull(passWord)) {
            showToast(Utils.getErrorString(101));
            edtPassWord.requestFocus();
            return;
        }
        // 密码长度验证
        if (passWord.length() <= 5) {
            showToast(Utils.getErrorString(107));
            edtPassWord.requestFocus();
            return;
        }
        // 密码 密码2验证
        if (!passWord.equals(passWord2)) {
            showToast(Utils.getErrorString(110));
            edtPassWord2.requestFocus();
            return;
        }

        //验证  姓名身份证
        if (edtPersonName.getVisibility() == View.VISIBLE) {
            if (!Utils.matchPersonName(personName)) {
                showToast(Utils.getErrorString(119));
                edtPersonName.requestFocus();
                return;
            }
        }

        if (edtPersonCode.getVisibility() == View.VISIBLE) {
            if (!Utils.matchPersonId(personCode)) {
                showToast(Utils.getErrorString(120));
                edtPersonCode.requestFocus();
                return;
            }
        }

        //用户协议
        if (userAgreeLayout.getVisibility() == View.VISIBLE) {
            if (!userAgreeCheck.isSelected()) {
                showToast("请先阅读并同意用户协议和隐私政策");
                userAgreeCheck.requestFocus();
                return;
            }
        }
        userRegisterName(userName, passWord, email, personName, personCode);
    }

    // 用户注册成功，返回注册结果
    private void userRegister(String json, String userName, String passWord, String email, String personName, String personCode) {
        // Writes the result into the Intent that started this activity and returns it with
        // RESCODE_USERREGISTE, so the caller reads it when this activity finishes.
        Intent intent = getIntent();
        intent.putExtra(Constants.PARMNAME_USERNAME, userName);
        intent.putExtra(Constants.PARMNAME_PASSWORD, passWord);
        intent.putExtra(Constants.PARMNAME_EMAIL, email);
        intent.putExtra(Constants.PARMNAME_PERSON_NAME, personName);
        intent.putExtra(Constants.PARMNAME_PERSON_CODE, personCode);
        intent.putExtra(Constants.PARMNAME_PERSON_JSON, json);
        setResult(Constants.RESCODE_USERREGISTE, intent);
        // The input fields are emptied before finish().
        if (edtUserName != null) edtUserName.setText("");
        if (edtPassWord != null) edtPassWord.setText("");
        if (edtPassWord2 != null) edtPassWord2.setText("");
        if (edtEmail != null) edtEmail.setText("");
        if (edtPersonName != null) edtPersonName.setText("");
        if (edtPersonCode != null) edtPersonCode.setText("");
        finish();
    }

    private void userRegisterName(final String userName, final String passWord, final String email, final String personName, final String personCode) {
        // The loading dialog is closed as the first step in onResponse, whatever the outcome.
        showLoadingDialog();
        HttpParams p = new HttpParams();
        p.put("channel", platform.getChannel());
        p.put(Constants.PARMNAME_OS, Constants.OS);
        p.put(Constants.PARMNAME_ACTION, Constants.ACTION_REGISTER);
        p.put(Constants.PARMNAME_APPID, platform.getAppId());
        p.put(Constants.PARMNAME_MEDIAID, platform.getMediaId());
        p.put(Constants.PARMNAME_USERNAME, userName);
        // The password goes through encrypt before it is sent, while userRegister later returns
        // the unencrypted value to the caller.
        p.put(Constants.PARMNAME_PASSWORD, encrypt(passWord));
        p.put(Constants.PARMNAME_EMAIL, email);
        p.put(Constants.PARMNAME_TIME, platform.getServerTime());
        p.put(Constants.PARMNAME_DEVICEID, DeviceUuidFactory.getUUID(this).toString() + "e");
        // Empty name and code are left out of the request entirely. This covers the case where the
        // real-name fields stayed hidden and empty.
        if (!TextUtils.isEmpty(personName)) {
            p.put(Constants.PARMNAME_PERSON_NAME, personName);
        }
        if (!TextUtils.isEmpty(personCode)) {
            p.put(Constants.PARMNAME_PERSON_CODE, personCode);
        }
        String url = Urls.BASE_LOGIN_URL + Urls.URL_LOGIN;
        httpGet(url, p, new HttpCallback() {
            @Override
            public void onResponse(int code, String response) {
                closeLoadingDialog();
                // A non-zero transport code or an empty body only closes the dialog, with no
                // message. A parsed errornu other than 0 shows the server's errordesc.
                if (code == 0 && !Utils.isEmptyOrNull(response)) {
                    LoginInfo logininfo = LoginInfo.fromJson(response);
                    if (logininfo.getErrornu() == 0) {
                        userRegister(response, userName, passWord, email, personName, personCode);
                    } else {
                        showToast(logininfo.getErrordesc());
                        BTLog.e("login", "userRegister Failed! Errordesc:" + logininfo.getErrordesc());
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by comparing the view reference with each stored field, so only
        // views whose listener was set to this activity reach here.
        if (v == btnOK) {
            String userName = edtUserName.getText().toString();
            String passWord = edtPassWord.getText().toString();
            String passWord2 = edtPassWord2.getText().toString();
            String email = edtEmail.getText().toString();
            String personName = edtPersonName.getText().toString();
            String personCode = edtPersonCode.getText().toString();
            userRegisterCheck(userName, passWord, passWord2, email, personName, personCode);
        } else if (v == back) {
            finish();
        } else if (v == reginserAgreement || v == readAgreement) {
            Intent webIntent = new Intent(getApplicationContext(), WebViewActivity.class);
            webIntent.putExtra(Constants.INTENT_WEBURL, Urls.BASE_WEB_URL + Urls.URL_USERAGREE);
            startActivity(webIntent);
        } else if (v == check) {
            // The check button toggles its own selected state, then calls enableButton so the OK
            // button follows the new state at once.
            boolean selecred = !check.isSelected();
            check.setSelected(selecred);
            enableButton();
        } else if (v == userAgreeCheck) {
            // The userAgreeCheck toggle does not touch the button. Its state is read only when OK
            // is tapped, in userRegisterCheck.
            userAgreeCheck.setSelected(!userAgreeCheck.isSelected());
        } else if (v == txtUseragree) {
            // The three links open UserAgreement with the address in the "agreeUrl" extra. The
            // user agreement and privacy addresses come from the platform settings, and the
            // children's information address is a fixed Urls entry.
            Intent intent = new Intent(this, UserAgreement.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("agreeUrl", platform.getUserAgreement().getUserAgree());
            startActivity(intent);
        } else if (v == txtUserprivacy) {
            Intent intent = new Intent(this, UserAgreement.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("agreeUrl", platform.getUserAgreement().getUserPrivacy());
            startActivity(intent);
        } else if (v == txtChildren) {
            Intent intent = new Intent(this, UserAgreement.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("agreeUrl", Urls.InformationChildren);
            startActivity(intent);
        }
    }


}

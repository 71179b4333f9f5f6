/*
 * Serves as the password step of phone registration: it receives an already-verified phone number
 * and code through its launch intent, collects a password, its confirmation and, when required,
 * real-name details, and returns them all to the caller. It makes no network calls. setViews hides
 * or shows the agreement and real-name views from the platform type and switches. When btnOK is
 * tapped, registerCheck validates the fields in order and hands off to registerByPhone.
 * registerByPhone sets RESCODE_PHONEREGISTE with all values as extras and finishes.
 */
package com.branefen.lib;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branefen.http.Urls;
import com.branefen.utils.Constants;
import com.branefen.utils.Utils;

/**
 * 手机验证码成功后，输入密码
 *
 */
public class UserRegisterByPhonePwdActivity extends BaseActivity {
	private LinearLayout back;
	private Button btnOK;

	private EditText edtPassWord;
	private EditText edtPassWord2;
	private EditText edtPersonName;
	private EditText edtPersonCode;
    /**
     * Filled from the launch intent in onCreate; getStringExtra gives null when an extra is
     * absent, replacing the empty default.
     */
    private String phone = "";
    private String code = "";
	GamePlatform platform;
	private View userAgreeLayout;
	private View userAgreeCheck;
	private TextView txtUseragree;
	private TextView txtUserprivacy;
    private TextView txtChildren;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		platform = GamePlatform.getInstance();
		setContentView("gamesdk_register_by_phone_pwd");
		Intent intent = getIntent();
		phone = intent.getStringExtra(Constants.PARMNAME_MOBILENUM);
		code = intent.getStringExtra(Constants.PARMNAME_CODE);
		setViews();
	}

	private void setViews() {
		btnOK = (Button) findViewById("gamesdk_register_by_phone_OK");
		back = (LinearLayout) findViewById("gamesdk_register_pwd_back");
		edtPassWord = (EditText) findViewById("gamesdk_register_by_phone_password");
		edtPassWord2 = (EditText) findViewById("gamesdk_register_by_phone_password2");
		edtPersonName = (EditText) findViewById("gamesdk_register_by_phone_person_name");
		edtPersonCode = (EditText) findViewById("gamesdk_register_by_phone_person_code");
		btnOK.setBackgroundResource(findDrawableID("gamesdk_selector_btn"));
		btnOK.setOnClickListener(this);
		back.setOnClickListener(this);
		userAgreeLayout = findViewById("gamesdk_reg_useragree_layout");
		userAgreeCheck = findViewById("gamesdk_reg_useragreecheck");
		txtUseragree = (TextView)findViewById("gamesdk_reg_useragree");
		txtUserprivacy = (TextView)findViewById("gamesdk_reg_userprivacy");
        txtChildren = (TextView)findViewById("gamesdk_reg_children");
		userAgreeCheck.setOnClickListener(this);
		txtUseragree.setOnClickListener(this);
		txtUseragree.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		txtUseragree.getPaint().setAntiAlias(true);
		txtUserprivacy.setOnClickListener(this);
		txtUserprivacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		txtUserprivacy.getPaint().setAntiAlias(true);
        txtChildren.setOnClickListener(this);
        txtChildren.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        txtChildren.getPaint().setAntiAlias(true);

		// Hiding the agreement layout for CTYPE_TW makes registerCheck skip its agreement check.
		if(GamePlatform.CTYPE_TW.equals(platform.getcType())){
			userAgreeLayout.setVisibility(View.GONE);
		}
		// The real-name inputs are shown only when forcerealname == 1; registerCheck validates
		// them only while they are visible.
		if(platform.getSwtch() != null && platform.getSwtch().userRegSwtch != null && platform.getSwtch().userRegSwtch.forcerealname == 1){
			edtPersonName.setVisibility(View.VISIBLE);
			edtPersonCode.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Validates in a fixed order and stops at the first failure, showing an error and focusing the
	 * field. The password needs more than 5 characters, the confirmation must be non-empty and
	 * equal to it, visible real-name fields must match their patterns, and a visible agreement
	 * must be checked.
	 */
	private void registerCheck(String passWord, String passWord2, String personName, String personCode) {
		if (passWord.length() <= 5) {
			showToast(Utils.getErrorString(101));
			edtPassWord.requestFocus();
			return;
		}
		if ("".equals(passWord2)) {
			showToast(Utils.getErrorString(101));
			edtPassWord2.requestFocus();
			return;
		}
		if (!passWord.equals(passWord2)) {
			showToast(Utils.getErrorString(110));
			edtPassWord2.requestFocus();
			return;
		}
		if (edtPersonName.getVisibility() == View.VISIBLE && !Utils.matchPersonName(personName)) {
			showToast(Utils.getErrorString(119));
			edtPersonName.requestFocus();
			return;
		}
		if (edtPersonCode.getVisibility() == View.VISIBLE && !Utils.matchPersonId(personCode)) {
			showToast(Utils.getErrorString(120));
			edtPersonCode.requestFocus();
			return;
		}
		if(userAgreeLayout.getVisibility() == View.VISIBLE && !userAgreeCheck.isSelected()) {
			showToast("请先阅读并同意用户协议和隐私政策");
			userAgreeCheck.requestFocus();
			return;
		}
		registerByPhone(passWord, personName, personCode);
	}

	private void registerByPhone(String password, String personName, String personCode) {
		// Extras are added to the launching intent, so the phone and code it came with are written
		// back alongside the password and real-name values.
		Intent intent = getIntent();
		intent.putExtra(Constants.PARMNAME_MOBILENUM, phone);
		intent.putExtra(Constants.PARMNAME_PASSWORD, password);
		intent.putExtra(Constants.PARMNAME_CODE, code);
		intent.putExtra(Constants.PARMNAME_PERSON_NAME, personName);
		intent.putExtra(Constants.PARMNAME_PERSON_CODE, personCode);
		// The result is set before the inputs are cleared and the activity finishes, so the caller
		// receives it through onActivityResult.
		setResult(Constants.RESCODE_PHONEREGISTE, intent);
		if (edtPassWord != null)
			edtPassWord.setText("");
		if (edtPassWord2 != null)
			edtPassWord2.setText("");
		if (edtPersonName != null)
			edtPersonName.setText("");
		if (edtPersonCode != null)
			edtPersonCode.setText("");
		finish();
	}

	@Override
	public void onClick(View view) {
		// The base class sees every click first; then this method dispatches on which view was
		// tapped.
		super.onClick(view);
		if (view == back) {
			finish();
		} else if (view == btnOK) {
			// The fields are read only on btnOK; the back button finishes without setting a
			// result.
			String passWord = edtPassWord.getText().toString();
			String passWord2 = edtPassWord2.getText().toString();
			String personName = edtPersonName.getText().toString();
			String personCode = edtPersonCode.getText().toString();
			registerCheck(passWord,passWord2,personName,personCode);
		} else if (view == userAgreeCheck) {
			// Flips the selected state that registerCheck reads as acceptance of the agreement.
			userAgreeCheck.setSelected(!userAgreeCheck.isSelected());
        } else if (view == txtUseragree) {
            // The three link branches differ only in the URL passed as "agreeUrl": two come from
            // the platform's agreement settings and one is a fixed constant.
            Intent intent = new Intent(this, UserAgreement.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("agreeUrl",platform.getUserAgreement().getUserAgree());
            startActivity(intent);
        } else if (view == txtUserprivacy) {
            Intent intent = new Intent(this, UserAgreement.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("agreeUrl",platform.getUserAgreement().getUserPrivacy());
            startActivity(intent);
        } else if (view == txtChildren) {
            Intent intent = new Intent(this, UserAgreement.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("agreeUrl", Urls.InformationChildren);
            startActivity(intent);
        }
	}
}

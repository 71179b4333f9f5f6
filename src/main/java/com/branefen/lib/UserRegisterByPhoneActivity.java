/*
 * Runs phone-number registration on one screen: it asks the server to text a verification code,
 * has the server check the code the user types, then validates the password, optional real-name
 * fields and agreement checkbox, and hands everything back to the caller as a result. The steps
 * run in order: btnGetCode leads to getPhoneCode; btnOK leads to checkCode, then registerCheck on
 * server success, then registerByPhone. The fields phone and codeNum are written only in
 * checkCode's success branch and read by registerByPhone, so the returned number and code are the
 * ones the server accepted. When the platform type is CTYPE_TW, the agreement layout is hidden and
 * a check button plus a text watcher decide whether btnOK is enabled.
 */
package com.branefen.lib;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branefen.bean.PhoneBean;
import com.branefen.http.HttpCallback;
import com.branefen.http.HttpParams;
import com.branefen.http.Urls;
import com.branefen.utils.Constants;
import com.branefen.utils.Utils;

public class UserRegisterByPhoneActivity extends BaseActivity {
	private LinearLayout back;
	private Button btnOK;
	private EditText edtPhoneNum;
	private EditText edtCode;
	private Button btnGetCode;
	/**
	 * Resend countdown; it is null until the first successful code request, and it is cancelled
	 * when replaced and in onDestroy.
	 */
	private TimeCount time;
	private LinearLayout llAgreement;
	private TextView readAgreement;
	private Button check;
	private EditText edtPassWord;
	private EditText edtPassWord2;
	private EditText edtPersonName;
	private EditText edtPersonCode;
    private TextView reginserAgreement = null;
    GamePlatform platform;
    private View userAgreeLayout;
    private View userAgreeCheck;
    private TextView txtUseragree;
    private TextView txtUserprivacy;
    private TextView txtChildren;
    /**
     * Phone number and code as accepted by the server in checkCode, not the live text of the
     * inputs; both stay empty until that request succeeds.
     */
    private String phone = "";
    private String codeNum = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		platform = GamePlatform.getInstance();
		setContentView("gamesdk_register_by_phone");
		setViews();
	}

	/**
	 * Finds every view by resource name, attaches this activity as the click listener, and
	 * switches parts of the form on or off from the platform type and server switches.
	 */
	protected void setViews() {
		btnOK = (Button) findViewById("gamesdk_phone_register_ok");
		back = (LinearLayout) findViewById("gamesdk_phone_register_back");
		edtPhoneNum = (EditText) findViewById("gamesdk_phone_register_name");
		edtCode = (EditText) findViewById("gamesdk_phone_register_code");
		btnGetCode = (Button) findViewById("gamesdk_phone_register_getcode");
		llAgreement = (LinearLayout)findViewById("gamesdk_linearlayout_reginser_agreement");
		reginserAgreement = (TextView)findViewById("gamesdk_phone_reginser_agreement");
		btnOK.setBackgroundResource(findDrawableID("gamesdk_selector_btn"));
		btnGetCode.setBackgroundResource(findDrawableID("gamesdk_selector_btn"));
		btnOK.setOnClickListener(this);
		back.setOnClickListener(this);
		btnGetCode.setOnClickListener(this);
		reginserAgreement.setOnClickListener(this);
		readAgreement = (TextView) findViewById("gamesdk_register_readagreement");
		check = (Button) findViewById("gamesdk_register_check");
		edtPassWord = (EditText) findViewById("gamesdk_register_by_phone_password");
		edtPassWord2 = (EditText) findViewById("gamesdk_register_by_phone_password2");
		edtPersonName = (EditText) findViewById("gamesdk_register_by_phone_person_name");
		edtPersonCode = (EditText) findViewById("gamesdk_register_by_phone_person_code");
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

        // For CTYPE_TW the agreement layout is hidden, which also makes registerCheck skip its
        // agreement-accepted check.
        if(GamePlatform.CTYPE_TW.equals(platform.getcType())){
			userAgreeLayout.setVisibility(View.GONE);
		}
        // The real-name inputs are shown only when the switch object, its userRegSwtch and
        // forcerealname == 1 all hold; registerCheck validates them only while they are visible.
        if(platform.getSwtch() != null && platform.getSwtch().userRegSwtch != null && platform.getSwtch().userRegSwtch.forcerealname == 1){
			edtPersonName.setVisibility(View.VISIBLE);
			edtPersonCode.setVisibility(View.VISIBLE);
		}
		// In CTYPE_TW mode btnOK starts disabled and is re-evaluated by enableButton whenever the
		// phone or code text changes or the check button is toggled.
		if(GamePlatform.CTYPE_TW.equals(platform.getcType())){
			check.setVisibility(View.VISIBLE);
			btnOK.setEnabled(false);
			check.setOnClickListener(this);
			llAgreement.setVisibility(View.VISIBLE);
			readAgreement.setOnClickListener(this);
			reginserAgreement.setTextColor(Color.argb(255,36,185,240));

			TextWatcher textWatcher = new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					enableButton();
				}
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				public void afterTextChanged(Editable s) {}
			};

			edtPhoneNum.addTextChangedListener(textWatcher);
			edtCode.addTextChangedListener(textWatcher);
		}
	}

	/**
	 * 判断电话号码是否为空
	 */
	private void phoneNumCheck(String phoneNum) {
		// An empty or null number sends no request; the user gets error string 111 and focus
		// returns to the phone field.
		if (!Utils.isEmptyOrNull(phoneNum)) {
			getPhoneCode(phoneNum);
		} else {
			showToast(Utils.getErrorString(111));
			edtPhoneNum.requestFocus();
		}
	}

	/**
	 * 获取手机验证码
	 * @param uPhoneNum 注册的手机号码
	 */
	private void getPhoneCode(String uPhoneNum) {

		// The loading dialog is closed in onResponse whatever the result. When code is non-zero or
		// the response is empty, nothing else happens and no message is shown.
		showLoadingDialog();

		// The request carries channel, app id, mobile number and the platform's server time
		// converted to a decimal string.
		HttpParams params = new HttpParams();
		params.put("channel", platform.getChannel());
		params.put(Constants.PARMNAME_APPID, GamePlatform.getInstance().getAppId());
		params.put(Constants.PARMNAME_MOBILENUM, uPhoneNum);
		params.put(Constants.PARMNAME_TIME, GamePlatform.getInstance().getServerTime() + "");
		String url = Urls.BASE_LOGIN_URL + Urls.URL_PHONECODE;

		httpGet(url, params, new HttpCallback() {

			@Override
			public void onResponse(int code, String response) {

				closeLoadingDialog();
				if (code == 0) {
					if (!Utils.isEmptyOrNull(response)) {
						PhoneBean phoneBean = PhoneBean.fromJson(response);
						if (phoneBean.getErrornu() == 0) {
							showToast(getString("gamesdk_phone_ver_code_notice"));
							// A 60 s countdown with 1 s ticks keeps the resend button unclickable
							// until onFinish. An earlier countdown is cancelled before it is
							// replaced.
							if (time != null) time.cancel();
							time = new TimeCount(60000, 1000);
							time.start();
						} else {
							// When the server's errornu is not zero, its errordesc is shown as is
							// and no countdown starts, so the button stays clickable.
							showToast(phoneBean.getErrordesc());
						}
					}

				}
			}
		});
	}

	/**
	 * 校验验证码
	 * @param phoneNum 手机号码
	 * @param vCode 验证码
	 */
	private void checkCode(final String phoneNum, final String vCode) {

		// Only the code is checked here; the password and real-name fields are read and validated
		// after the server accepts the code, inside the success branch.
		showLoadingDialog();

		HttpParams params = new HttpParams();
		params.put("channel", platform.getChannel());
		params.put(Constants.PARMNAME_APPID, GamePlatform.getInstance().getAppId());
		params.put(Constants.PARMNAME_MOBILENUM, phoneNum);
		params.put(Constants.PARMNAME_CODE, vCode);
		params.put(Constants.PARMNAME_TIME, GamePlatform.getInstance().getServerTime() + "");
		String url = Urls.BASE_LOGIN_URL + Urls.URL_CHECKCODE;

		httpGet(url, params, new HttpCallback() {

			@Override
			public void onResponse(int code, String response) {

				closeLoadingDialog();
				if (code == 0) {
					if (!Utils.isEmptyOrNull(response)) {
						PhoneBean phoneBean = PhoneBean.fromJson(response);
						if (phoneBean.getErrornu() == 0) {
							// These values are stored before registerCheck runs, so a later
							// validation failure leaves them set; the next btnOK tap sends
							// checkCode again and overwrites them.
							phone = phoneNum;
							codeNum = vCode;
							String passWord = edtPassWord.getText().toString();
							String passWord2 = edtPassWord2.getText().toString();
							String personName = edtPersonName.getText().toString();
							String personCode = edtPersonCode.getText().toString();
							registerCheck(passWord,passWord2,personName,personCode);
						} else {
							showToast(phoneBean.getErrordesc());
						}
					}
				}
			}
		});
	}

	/**
	 * Only has an effect in CTYPE_TW mode; in other modes btnOK keeps whatever enabled state it
	 * has. Example: a 5-character phone fails the length rule and disables the button, while an
	 * 11-character phone, a 4-character code and a selected check enable it.
	 */
	private void enableButton() {
		if (!GamePlatform.CTYPE_TW.equals(platform.getcType())) return;
		String userName = edtPhoneNum.getText().toString();
		String code = edtCode.getText().toString();
		boolean isSelected = check.isSelected();
		if (userName.length() < 6 || code.length() < 4 || !isSelected) {
			btnOK.setEnabled(false);
		} else {
			btnOK.setEnabled(true);
		}
	}

	@Override
	public void onClick(View view) {
		// Both inputs are read before dispatching, even for branches that don't use them.
		String phoneNumber = edtPhoneNum.getText().toString();
		String vCode = edtCode.getText().toString();
        if (view == btnOK) { // 确定注册
            // An empty code is rejected locally with error string 113, without a server call.
            if (Utils.isEmptyOrNull(vCode)) {
                showToast(Utils.getErrorString(113));
                edtCode.requestFocus();
                return;
            }

            checkCode(phoneNumber,vCode);
        } else if (view == back) {
            cleanEdt();
            finish();
        } else if (view == btnGetCode) {
            phoneNumCheck(phoneNumber);
        } else if (view == reginserAgreement || view == readAgreement) {
            //弹出注册协议
            Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
            intent.putExtra(Constants.INTENT_WEBURL,
                    Urls.BASE_WEB_URL + Urls.URL_USERAGREE);
            startActivity(intent);
		} else if(view == check) {
			// Toggles the selected state that enableButton reads, then re-evaluates btnOK right
			// away.
			final boolean selecred = !check.isSelected();
			check.setSelected(selecred);
			enableButton();
		} else if (view == userAgreeCheck) {
            userAgreeCheck.setSelected(!userAgreeCheck.isSelected());
        } else if (view == txtUseragree) {
            // The three link branches differ only in the URL passed as "agreeUrl": the user
            // agreement and privacy URLs come from the platform, and the children's-information
            // URL is a fixed constant.
            Intent intent = new Intent(this, UserAgreement.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("agreeUrl",platform.getUserAgreement().getUserAgree());
            startActivity(intent);
        } else if (view == txtUserprivacy) {
            Intent intent = new Intent(this, UserAgreement.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("agreeUrl", platform.getUserAgreement().getUserPrivacy());
            startActivity(intent);
        } else if (view == txtChildren) {
            Intent intent = new Intent(this, UserAgreement.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("agreeUrl", Urls.InformationChildren);
            startActivity(intent);
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes a result from the REQCODE_REGISTEINFO child up to this activity's own caller, but
		// only when that result is RESCODE_PHONEREGISTE; any other result leaves this screen open.
		if (requestCode == Constants.REQCODE_REGISTEINFO
				&& resultCode == Constants.RESCODE_PHONEREGISTE) {
			setResult(Constants.RESCODE_PHONEREGISTE, data);
			cleanEdt();
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so its callbacks don't update btnGetCode after the activity is gone.
		if (time != null) time.cancel();
	}

	/**
	 * Locks the code button and shows the seconds left on each tick, then unlocks it with the
	 * retry label when the countdown finishes.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btnGetCode.setText(getString("gamesdk_verify_code_again"));
			btnGetCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btnGetCode.setClickable(false);
			// Integer division truncates; for example, 59400 ms left shows 59.
			btnGetCode.setText(String.format(getString("gamesdk_get_code_again"),
					millisUntilFinished / 1000));
		}
	}

	/**
	 * Clears only the phone and code inputs; registerByPhone clears the password and real-name
	 * inputs.
	 */
	private void cleanEdt() {
		if (edtPhoneNum != null)
			edtPhoneNum.setText("");
		if (edtCode != null)
			edtCode.setText("");
	}

	private void registerCheck(String passWord, String passWord2, String personName, String personCode) {
		// Passwords need at least 6 characters: "abc12" (5) is rejected, while "abc123" passes.
		// Checks run in order and stop at the first failure, which shows an error and focuses its
		// field.
		if (passWord.length() <= 5) {
			showToast(Utils.getErrorString(101));
			edtPassWord.requestFocus();
			return;
		}
		// An empty confirmation reuses error string 101; a non-empty one that differs from the
		// password gets 110.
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
		// Passes the password, not the confirmation; after the equality check they are the same.
		registerByPhone(passWord, personName, personCode);
	}

	private void registerByPhone(String passWord, String personName, String personCode) {
		// Reuses the launching intent, so any extras it already carried go back with the new ones.
		Intent intent = getIntent();
		intent.putExtra(Constants.PARMNAME_MOBILENUM, phone);
		intent.putExtra(Constants.PARMNAME_PASSWORD, passWord);
		intent.putExtra(Constants.PARMNAME_CODE, codeNum);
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
}

/*
 * Runs the login screen of a game SDK. init reads the saved default account from the local
 * database and either logs in without input or shows a re-login alert, depending on a
 * server-supplied timeout switch. Otherwise the user can type credentials, quick-register, pick a
 * saved account, or open the register and change-password screens. Every login response goes to
 * onLogin. On success it saves the account as default and passes LoginInfo to GamePlatform. It
 * then opens the user center for account deletion, checks real-name and guardian status through
 * login, or goes straight to onLoginSuccess, which opens LoginSuccessActivity. The fields oldcode,
 * webClose and failShowMainView carry state between these asynchronous steps.
 */
package com.branefen.lib;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branefen.bean.FastRegBean;
import com.branefen.bean.LoginInfo;
import com.branefen.bean.LoginSwitch;
import com.branefen.bean.UserTableBean;
import com.branefen.callback.WebCallBack;
import com.branefen.db.DBOpenHelper;
import com.branefen.http.HttpCallback;
import com.branefen.http.HttpClient;
import com.branefen.http.HttpParams;
import com.branefen.http.Urls;
import com.branefen.utils.Constants;
import newsdk.base.DeviceUuidFactory;
import com.branefen.utils.Utils;

import newsdk.base.BTLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class does not declare the string-keyed findViewById and find*ID lookups, handler, httpGet,
 * showToast or callBack, so they are inherited. View fields stay null until init has run setView.
 */
public class SdkUserActivity extends BaseActivity {
    private LinearLayout selectUser;
    private Button btnClose;
    private Button btnLogin;
    private Button btnFastRegister;
    protected ImageView imgQQLogin;
    protected ImageView imgWXLogin;
    protected ImageView imgFBLogin;
    private LinearLayout otherLogin;
    private TextView forgetPwd;
    private EditText edtUserName;
    private EditText edtPassWord;
    private ImageView logoView;
    /**
     * Copied from LoginInfo.getCode() on every parsed login response, success or not. While it is
     * 1, userLoginCheck opens UserLoginCodeActivity instead of sending a request, and the returned
     * code comes back as RESCODE_CODELOGIN.
     */
    private int oldcode = 0;
    private DBOpenHelper dbHelper;
    private GamePlatform platform;
    private LayoutInflater inflater;
    /**
     * Created lazily in showLoginDialog and reused for every later request.
     */
    private Dialog loginDialog = null ;
    private View loginDialogView = null ;
    /**
     * When false, showMainView does nothing, so the form stays hidden after a failed or rejected
     * login.
     */
    private boolean failShowMainView = true ;
    /**
     * Root of the login form. It is hidden during automatic login and the re-login alert, and
     * shown again through showMainView.
     */
    private View logMain ;
    private Dialog loginAgainDialog;
    private View loginAgainDialogView;
    /**
     * Login-failure dialog, built once in setView and shown by onLogin for error 1009.
     */
    private Dialog dialog;
    private TextView loginFailType;
    private Button loginReAuth;
    private Button loginReAuthCancel;
    /**
     * Becomes true once a user center web view reports status 0. After that, login and onLogin
     * call callBack(-1) instead of opening the user center again.
     */
    private boolean webClose=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only the singletons and the inflater are fetched here; layout and views are set up later
        // in init.
        super.onCreate(savedInstanceState);
        platform = GamePlatform.getInstance();
        dbHelper = DBOpenHelper.getInstance();
        inflater = LayoutInflater.from(this);
    }

    protected void init() {
        // The layout and views must be ready before the database step, because setLoginParam
        // writes straight into edtUserName and edtPassWord.
        setContentView("gamesdk_login");
        setView();
        UserTableBean ulBean = dbHelper.selectDefaultUser();
        // Only an account flagged FLG_DEFAULTLOGIN is prefilled. If its stored password is empty,
        // the name and an empty password are filled in and the screen waits for the user.
        if (Constants.FLG_DEFAULTLOGIN.equals(ulBean.getDefaultLogin())) {
            String userName = ulBean.getUserName();
            String passWord = ulBean.getPassWord();
            setLoginParam(userName, passWord);
            if (!Utils.isEmptyOrNull(passWord)) {
                // With a stored password the form is hidden. Login then proceeds behind the
                // re-login alert when the timeout has passed, or directly through userLoginCheck.
                hideMainView();
                Log.e("ceshi", "init: "+CheckAgainLogin() );
                if (CheckAgainLogin()){
                    showLoginAgainDialog(userName, passWord);
                } else {
                    userLoginCheck(userName, passWord);
                }

            }
        }

    }

    /**
     * Returns true only when the switch and its autoOutTimeSwtch are present, its status is 1, and
     * shouldAgainLogin reports the timeout as elapsed. A NullPointerException while reading them
     * gives false.
     */
    public boolean CheckAgainLogin() {
        LoginSwitch swtch = platform.getSwtch();
        if (swtch == null) {
            return false;
        }
        if (platform.getSwtch().autoOutTimeSwtch == null) {
            return false;
        }
        boolean shouldLogin = false;
        try {
            // The && short-circuits, so shouldAgainLogin reads preferences and parses the timeout
            // only when status is 1.
            shouldLogin = platform.getSwtch().autoOutTimeSwtch.status == 1 && shouldAgainLogin();
        } catch (NullPointerException e) {
            shouldLogin = false;
        }
        return shouldLogin;
    }

    /**
     * Returns the timeout text from autoOutTimeSwtch.msg, or "0" when the switch or its sub-object
     * is missing. shouldAgainLogin reads it as seconds.
     */
    public String getMsg() {
        if (platform.getSwtch() == null) {
            return "0";
        }
        if (platform.getSwtch().autoOutTimeSwtch == null) {
            return "0";
        }
        String msg=null ;
        try{
            msg = platform.getSwtch().autoOutTimeSwtch.msg;
        }catch(NullPointerException e){
            msg = "0";
        }
        return msg ;
    }

    /**
     * Stores the current time under againLogin in the default preferences. Callers run this before
     * a user-started login, so the timeout restarts even if that attempt fails. commit() writes
     * synchronously.
     */
    public void TimeAgainLogin(){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this) ;
        SharedPreferences.Editor editor = sp.edit() ;
        editor.putLong("againLogin",System.currentTimeMillis()).commit();
    }

    /**
     * Returns true once at least msg seconds have passed since the stored againLogin time, and
     * false otherwise. Example: msg "3600" gives 3,600,000 ms; a time stored 4,000,000 ms ago is
     * not below that, so the result is true, while 1,000,000 ms ago gives false. With nothing
     * stored, the default 0 makes the difference the full epoch time, so an ordinary timeout
     * counts as elapsed.
     */
    public boolean shouldAgainLogin(){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this) ;
        long lastLoginTime = sp.getLong("againLogin",0) ;
        long now = System.currentTimeMillis();
        // msg must be a decimal count of seconds; Long.parseLong throws NumberFormatException for
        // anything else, including null.
        long msg = Long.parseLong(getMsg())*1000;
        Log.e("ceshi", "shouldAgainLogin: "+(now-lastLoginTime) );
        boolean isTimeEnough = ((now - lastLoginTime) < msg) ? true : false;
        if (!isTimeEnough) {
            return true;
        } else {
            if (lastLoginTime == 0) {
                return false;
            } else {
                return false;
            }
        }
    }

    /**
     * Looks up each view by resource name, routes clicks to onClick, applies the button selector
     * backgrounds, builds the failure dialog once and hides unconfigured third-party icons.
     */
    private void setView() {
        logMain = findViewById("gamesdk_login_main");
        btnClose = (Button) findViewById("gamesdk_login_close");
        edtUserName = (EditText) findViewById("gamesdk_login_edt_username");
        edtPassWord = (EditText) findViewById("gamesdk_login_edt_password");
        selectUser = (LinearLayout) findViewById("gamesdk_login_select_name");
        forgetPwd = (TextView) findViewById("gamesdk_login_txt_forget_password");
        btnFastRegister = (Button) findViewById("gamesdk_login_btn_fast_reghster");
        btnLogin = (Button) findViewById("gamesdk_login_btn_login");
        imgQQLogin = (ImageView) findViewById("gamesdk_login_img_qq");
        imgWXLogin = (ImageView) findViewById("gamesdk_login_img_wx");
        imgFBLogin = (ImageView) findViewById("gamesdk_login_img_fb");
        otherLogin = (LinearLayout) findViewById("gamesdk_login_register_user");
        logoView = (ImageView) findViewById("gamesdk_login_logo");
        logoView.setImageResource(findDrawableID("gamesdk_logo"));
        btnClose.setOnClickListener(this);
        selectUser.setOnClickListener(this);
        forgetPwd.setOnClickListener(this);
        btnFastRegister.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        imgQQLogin.setOnClickListener(this);
        imgWXLogin.setOnClickListener(this);
        imgFBLogin.setOnClickListener(this);
        otherLogin.setOnClickListener(this);
        btnFastRegister.setBackgroundResource(findDrawableID("gamesdk_selector_btn"));
        btnLogin.setBackgroundResource(findDrawableID("gamesdk_selector_btn"));

        // The failure dialog is inflated once here and reused. Only its cancel button is wired
        // now; loginReAuth gets a new listener each time onLogin shows the dialog.
        View dialogView = inflater.inflate(findLayoutID("gamesdk_login_fail"), null);
        dialog=new Dialog(this,findStyleID("gamesdk_dialog_style"));
        dialog.setContentView(dialogView);
        loginFailType=(TextView)dialogView.findViewById(findID("gamesdk_login_fail_type"));
        loginReAuth=(Button) dialogView.findViewById(findID("gamesdk_login_fail_auth"));
        loginReAuthCancel=(Button)dialogView.findViewById(findID("gamesdk_login_auth_cancel"));
        loginReAuth.setBackgroundResource(findDrawableID("gamesdk_selector_btn"));
        loginReAuthCancel.setBackgroundResource(findDrawableID("gamesdk_selector_btn"));
        loginReAuthCancel.setOnClickListener(this);

        // Each third-party login icon is hidden when the platform has no app id for that provider.
        if (Utils.isEmptyOrNull(platform.getQqAppid())) {
            imgQQLogin.setVisibility(View.GONE);
        }
        if (Utils.isEmptyOrNull(platform.getWxAppid())) {
            imgWXLogin.setVisibility(View.GONE);
        }
        if (Utils.isEmptyOrNull(platform.getFbAppid())){
            imgFBLogin.setVisibility(View.GONE);
        }
    }

    /**
     * 为false的时候登录失败不显示主界面 默认是true
     */
    public void setFailShowMianView(boolean flag){
        failShowMainView = flag ;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == btnClose) {
            onLoginCancel();
        } else if (view == btnLogin) {
            String userName = edtUserName.getText().toString();
            String passWord = edtPassWord.getText().toString();
            // The timestamp is written before the request is sent, so a failed attempt also
            // restarts the re-login window.
            TimeAgainLogin();
            userLoginCheck(userName, passWord);
        } else if (view == btnFastRegister) {
            userFastRegister();
        } else if (view == selectUser) {
            // The saved-account picker returns RESCODE_LOGININFO, which only fills the fields
            // without logging in.
            qStartActivityForResult(UserLoginAccountActivity.class, null, Constants.REQCODE_LOGININFO);
        } else if (view == otherLogin) {         
        	// When the game name is twsg2, the register entry goes straight to
        	// UserRegisterByNameActivity; otherwise it goes to UserRegisterTypeActivity. Both
        	// report back under REQCODE_REGISTEINFO.
        	if(Utils.getGn(this).equals("twsg2")){
        		qStartActivityForResult(UserRegisterByNameActivity.class, null, Constants.REQCODE_REGISTEINFO);
        	}else{
        		qStartActivityForResult(UserRegisterTypeActivity.class, null, Constants.REQCODE_REGISTEINFO);
        	}
            
        } else if(view==forgetPwd){
        	// Uses plain startActivity because the change-password page returns no result to this
        	// screen.
        	Intent intent=new Intent(getApplicationContext(),WebViewActivity.class);
        	intent.putExtra(Constants.INTENT_WEBURL,Urls.BASE_WEB_URL+Urls.URL_CHANGEPWD);        	
        	startActivity(intent);
        }else if (view==loginReAuthCancel){
            dialog.dismiss();
        }
    }


    /**
     * Stops with error string 100 for an empty name. For an empty password it clears the password
     * field and shows error string 101. Only after both checks does it choose between the code
     * screen (oldcode 1) and a direct request.
     */
    private void userLoginCheck(String userName, String passWord) {
        if (Utils.isEmptyOrNull(userName)) {
            showToast(Utils.getErrorString(100));
            return;
        }
        if (Utils.isEmptyOrNull(passWord)) {
            if (edtPassWord != null) {
                edtPassWord.setText("");
            }
            showToast(Utils.getErrorString(101));
            return;
        }
        if (oldcode == 1) {
            qStartActivityForResult(UserLoginCodeActivity.class, null, Constants.REQCODE_LOGININFO);
        } else {
            userLogin(userName, passWord);
        }
    }

    /**
     * The short form sends no code and loginType 1, which adds the pversion parameter.
     */
    private void userLogin(String userName, String passWord) {
        userLogin(userName, passWord, null,1);
    }

    /**
     * Shows the progress dialog with the name and sends a GET to the login URL with the password
     * passed through encrypt. A response with code 0 and a non-empty body goes to onLogin;
     * anything else closes the dialog and restores the form, subject to failShowMainView.
     * loginType 2, used after fast registration, leaves out pversion.
     */
    private void userLogin(final String userName, final String passWord, String code,int loginType) {
        showLoginDialog(userName);
        HttpParams params = new HttpParams();
        params.put("channel", platform.getChannel());
        params.put(Constants.PARMNAME_OS, Constants.OS);
        params.put(Constants.PARMNAME_APPID, platform.getAppId());
        params.put(Constants.PARMNAME_MEDIAID, platform.getMediaId());
        params.put(Constants.PARMNAME_ACTION, Constants.ACTION_LOGIN);
        params.put(Constants.PARMNAME_USERNAME, userName);
        params.put(Constants.PARMNAME_PASSWORD, encrypt(passWord));
        params.put(Constants.PARMNAME_TIME, platform.getServerTime());
        params.put(Constants.PARMNAME_DEVICEID, DeviceUuidFactory.getUUID(this).toString() + "e");
        if(loginType==1){
            params.put(Constants.PARMNAME_PVERSION, "1");
        }
        // The verification code from UserLoginCodeActivity is sent only when present.
        if (!Utils.isEmptyOrNull(code)) {
            params.put(Constants.PARMNAME_CODE, code);
        }
        String url = Urls.BASE_LOGIN_URL + Urls.URL_LOGIN;
        httpGet(url, params, new HttpCallback() {
            @Override
            public void onResponse(int code, String response) {
                closeLoginDialog();
                if (code == 0 && !Utils.isEmptyOrNull(response)) {
                    onLogin(response, userName, passWord);
                } else {
                    showMainView();
                }
            }
        });
    }

    /**
     * Used instead of automatic login once the timeout has passed. The positive button passes the
     * bean's password, which is set empty below. userLoginCheck therefore stops at its
     * empty-password check with error 101, and the form comes back for the user to type the
     * password again.
     */
    protected void showLoginAgainDialog(final String userName,final String passWord){
        hideMainView();
        final UserTableBean userLoginBean = new UserTableBean();
        userLoginBean.setUserName(userName);
        userLoginBean.setPassWord("");
        // Saves the account back with an empty password; init only logs in without input when the
        // stored password is non-empty.
        dbHelper.insertUser(userLoginBean);
        // The view and dialog are built on first use and reused. Touches outside the dialog do not
        // dismiss it.
        if ( loginAgainDialogView == null ) {
            loginAgainDialogView = inflater.inflate(findLayoutID( "gamesdk_dialog_alert" ) , null ) ;
        }
        if ( loginAgainDialog == null ) {
            loginAgainDialog = new Dialog( this , findStyleID("gamesdk_dialog_style"));
            loginAgainDialog.setContentView( loginAgainDialogView );
            loginAgainDialog.setCanceledOnTouchOutside(false);
        }
        TextView view = (TextView)loginAgainDialogView.findViewById( findID("gamesdk_alert_first_text")) ;
        Button closeButton = (Button)loginAgainDialogView.findViewById( findID("gamesdk_alert_positive")) ;
        loginAgainDialog.show();
        // The listener is replaced on each call, so the closure always uses the names passed this
        // time.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userLoginCheck(userName, userLoginBean.getPassWord());
                closeLoginAgainDialog();
                showMainView();
            }
        });
    }

    protected void closeLoginAgainDialog(){
        if (loginAgainDialog!=null){
            loginAgainDialog.dismiss();
        }
    }

    /**
     * Asks URL_FAST for a generated account using device id and server time. Any non-empty
     * response goes to onFastRegister whatever the code; nothing is logged in here.
     */
    private void userFastRegister() {
        showLoadingDialog();
        HttpParams params = new HttpParams();
        params.put("channel", platform.getChannel());
        params.put(Constants.PARMNAME_OS, Constants.OS);
        params.put(Constants.PARMNAME_APPID, platform.getAppId());
        params.put(Constants.PARMNAME_MEDIAID, platform.getMediaId());
        params.put(Constants.PARMNAME_DEVICEID, DeviceUuidFactory.getUUID(this).toString() + "e");
        params.put(Constants.PARMNAME_TIME, platform.getServerTime());
        String url = Urls.BASE_LOGIN_URL + Urls.URL_FAST;
        httpGet(url, params, new HttpCallback() {
            @Override
            public void onResponse(int code, String response) {
                closeLoadingDialog();
                if (!Utils.isEmptyOrNull(response)) {
                    onFastRegister(response);
                }
            }
        });
    }

    /**
     * 查询用户实名与监护人授权状态，未通过时进入用户中心
     */
	public void login(final String userName){
		 // Checks real-name and guardian status with the current platform token. Both equal to 1
		 // leads to onLoginSuccess. Either one equal to 0 opens the user center, and when that
		 // reports status 0 the method runs again with webClose true, so a still-unverified result
		 // ends in callBack(-1). Other values do nothing; a failed request, non-zero errornu or
		 // bad JSON gives callBack(-1).
		 HttpParams params = new HttpParams();
	        params.put("appid", platform.getAppId());
	        params.put("deviceid", DeviceUuidFactory.getUUID(getContext()).toString() + "e");
	        params.put(Constants.PARMNAME_OS, Constants.OS);
	        params.put("token", platform.getToken());
	        params.put("time", platform.getServerTime());
	        // The sign covers only the parameters added before it, so it has to be computed after
	        // every other put.
	        String sign = Utils.getSign(params, platform.getAppKey());
	        params.put("sign", sign);
	        HttpClient.defaultClient().httpGet(this, Urls.UNIVESAL_WEB_REQUEST_URL+  Urls.URL_GETUSERINFO, params, new HttpCallback() {
	        	@Override
	            public void onResponse(int code, String response) {
	                 if(code==0){
	                	 try {
	                		 JSONObject json = new JSONObject(response);
	                		 int errornu=json.getInt("errornu");
	                		 // errordesc, data, guardianStatus and isRealname are all read before
	                		 // errornu is checked. A response missing any of them throws
	                		 // JSONException and ends in callBack(-1), even when errornu is
	                		 // non-zero.
	                		 json.getString("errordesc");
	                		 JSONObject data=json.getJSONObject("data");
	                		 int guardianStatus=data.getInt("guardianStatus");
	                		 int isRealname=data.getInt("isRealname");
	                		if(errornu==0){
	                			Log.d("ceshi", "onResponse:实名验证:"+isRealname);
	                			if(isRealname==1){	                				
	                				// 监护人授权 1=同意授权，0=未授权
	                				Log.d("ceshi", "onResponse: 监护人授权:"+guardianStatus);
	                				if(guardianStatus==1){
					                    onLoginSuccess(userName);
					                }else if(guardianStatus==0){
					                	// After the user center has been closed once, reporting
					                	// failure stops the open-and-recheck cycle from repeating.
					                	if(webClose){
					                		callBack(-1);
					                		return;
					                	}
				                		JSONObject prms = new JSONObject();
										GamePlatform.getInstance().enterUserCenter(
												new WebCallBack() {

													@Override
													public void callback(int status) {
														if (status == 0) {
														      //webClose是webView关闭的标识符，为true时不再进入实名界面
															webClose=true;
															// Re-queries status with webClose now set, so the
															// next unverified result fails instead of reopening
															// the page.
															login(userName);
														}
													}
												}, prms);
				                	}
	                			}else if(isRealname==0){
	                				if(webClose){
				                		callBack(-1);
				                		return;
				                	}
			                		JSONObject prms = new JSONObject();
									GamePlatform.getInstance().enterUserCenter(
											new WebCallBack() {

												@Override
												public void callback(int status) {
													if (status == 0) {
														//webClose是webView关闭的标识符，为true时不再进入实名界面
														webClose=true;
														login(userName);
														
													}
												}
											}, prms);
	                				
	                			}
	                		}else{
	                			callBack(-1);
	                		}
	                	} catch (JSONException e) {
	                		callBack(-1);
	                	}
	                }else{
	                	callBack(-1);
	                }
	            }
	        });
	}
    /**
     * Runs for login responses and for registration JSON passed back from child activities. A
     * JSONException ends the method without any further UI change.
     */
    protected void onLogin(String json, String userName, String passWord) {
        try {
            LoginInfo logininfo = LoginInfo.fromJson(json);
            // Updated before errornu is checked, so a failed response can still switch the next
            // attempt to the code screen.
            oldcode = logininfo.getCode();
            String applyDel = logininfo.getApplyDel(); // 申请注销账号标识
            Log.e("ceshi", "onLogin: "+applyDel );
            if (logininfo.getErrornu() == 0) {
                // Missing values are filled from each other. Empty server names take the typed
                // name, and empty saved name or password take the server's values. This covers
                // callers that pass no password, such as a registration result.
                if (Utils.isEmptyOrNull(logininfo.getUserName())) {
                    logininfo.setUserName(userName);
                }
                UserTableBean userLoginBean = new UserTableBean();
                if (Utils.isEmptyOrNull(userName)) {
                    userName = logininfo.getUserName();
                }
                if (Utils.isEmptyOrNull(passWord)) {
                    passWord = logininfo.getPassWord();
                }
                userLoginBean.setUserName(userName);
                userLoginBean.setPassWord(passWord);
                userLoginBean.setToken(logininfo.getToken());
                userLoginBean.setLastLoginTime(Utils.getNowTimeForStr());
                // The saved row is flagged as default, so the next init prefills it and can log in
                // without input.
                userLoginBean.setDefaultLogin(Constants.FLG_DEFAULTLOGIN);
                userLoginBean.setDescription(logininfo.getBindType());
                dbHelper.insertUser(userLoginBean);
                platform.setLoginInfo(logininfo);
                // When account deletion was requested, the user center opens with action accdel.
                // Its callback only sets webClose, so neither onLoginSuccess nor login runs on
                // this path.
                if (applyDel!=null&&applyDel.equals("1")){
                    if (webClose) {
                        callBack(-1);
                        return;
                    }
                    JSONObject prms = new JSONObject();
                    prms.put("action", "accdel");
                    GamePlatform.getInstance().enterUserCenter(
                            new WebCallBack() {
                                @Override
                                public void callback(int status) {
                                    if (status == 0) {
                                        //webClose是webView关闭的标识符，为true时不再进入用户中心
                                        webClose=true;
                                    }
                                }
                            }, prms);
                }else{
                    // For the twsg2 game name the real-name check is skipped and success follows
                    // directly.
                    if(Utils.getGn(this).equals("twsg2")){
                        onLoginSuccess(userName);
                    }else{
                        login(userName);
                    }
                }


                // Both fields are cleared after a successful response. The name and password now
                // live in the database.
                if (edtUserName != null) {
                    edtUserName.setText("");
                }
                if (edtPassWord != null) {
                    edtPassWord.setText("");
                }

            } else {
                showMainView();
                showToast(logininfo.getErrordesc());
                BTLog.e("login","Login Failed!"+" Errordesc:"+logininfo.getErrordesc());
                 // For error 1009, the description saved at the last successful login holds the
                 // bind type. wx and fb show the failure dialog with a re-auth button bound to
                 // loginWX or loginFB. An account that is not saved, or has any other type, gets
                 // only the toast.
                 if(logininfo.getErrornu()==1009){
                	 UserTableBean ulBean=dbHelper.selectUser(userName);
                	 if(ulBean==null){
                		 return;
                	 }
                	 String description =ulBean.getDescription();
                	 if("wx".equals(description)){
                		 loginFailType.setText(getString("gamesdk_login_fail_by_wx"));
                		 dialog.show();
                		 loginReAuth.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								loginWX();
							}
						});
                	 }else if("fb".equals(description)){
                		 loginFailType.setText(getString("gamesdk_login_fail_by_fb"));
                		 dialog.show();
                		 loginReAuth.setOnClickListener(new View.OnClickListener() {
 							@Override
 							public void onClick(View v) {
 								loginFB();
 							}
 						});
                	 }
                 }
            }
        } catch (JSONException e) {
        }
    }
    public void loginWX(){
		
	}
    public void loginFB(){
		
	}

    /**
     * When errornu is 0, the generated name and password are filled in. An empty password stops
     * here with error 105. Otherwise UserRegisterFastActivity opens, and its RESCODE_FASTLOGIN
     * result triggers userLogin with loginType 2.
     */
    private void onFastRegister(String json) {
        FastRegBean fastBean = FastRegBean.fromJson(json);
        if (fastBean.getErrornu() == 0) {
            String userName = fastBean.getUsername();
            String passWord = fastBean.getPassword();
            if (Utils.isEmptyOrNull(passWord)) {
                setLoginParam(userName, "");
                showToast(Utils.getErrorString(105));
            } else {
                setLoginParam(userName, passWord);
                Bundle bundle = new Bundle();
                bundle.putString(Constants.INTENT_NAME, userName);
                bundle.putString(Constants.INTENT_PWD, passWord);
                qStartActivityForResult(UserRegisterFastActivity.class, bundle, Constants.REQCODE_LOGININFO);
            }

        } else {
            showToast(fastBean.getErrordesc());
        }
    }

    /**
     * Sends a register action to the same login URL. Its response goes through onLogin just like a
     * login, so a successful registration also saves the account and continues the login flow.
     */
    private void userRegister(final String userName, final String passWord, String email, String personName, String personCode) {
        showLoadingDialog();
        HttpParams params = new HttpParams();
        params.put("channel", platform.getChannel());
        params.put(Constants.PARMNAME_OS, Constants.OS);
        params.put(Constants.PARMNAME_ACTION, Constants.ACTION_REGISTER);
        params.put(Constants.PARMNAME_APPID, platform.getAppId());
        params.put(Constants.PARMNAME_MEDIAID, platform.getMediaId());
        params.put(Constants.PARMNAME_USERNAME, userName);
        params.put(Constants.PARMNAME_PASSWORD, encrypt(passWord));
        params.put(Constants.PARMNAME_EMAIL, email);
        params.put(Constants.PARMNAME_TIME, platform.getServerTime());
        params.put(Constants.PARMNAME_DEVICEID, DeviceUuidFactory.getUUID(this).toString() + "e");
        // TextUtils.isEmpty treats null and "" alike, so absent identity fields are left out
        // rather than sent empty.
        if (!TextUtils.isEmpty(personName))
            params.put(Constants.PARMNAME_PERSON_NAME, personName);
        if (!TextUtils.isEmpty(personCode))
            params.put(Constants.PARMNAME_PERSON_CODE, personCode);
        String url = Urls.BASE_LOGIN_URL + Urls.URL_LOGIN;
        httpGet(url, params, new HttpCallback() {
            @Override
            public void onResponse(int code, String response) {
                closeLoadingDialog();
                if (code == 0 && !Utils.isEmptyOrNull(response)) {
                    onLogin(response, userName, passWord);
                }
            }
        });
    }

    /**
     * Phone registration posts a mobile-register action with the verification code to the login
     * URL. The phone number is then used as the user name in onLogin.
     */
    private void registerByPhone(final String phone, final String passWord, String code, String personName, String personCode) {

        HttpParams params = new HttpParams();
        params.put("channel", platform.getChannel());
        params.put(Constants.PARMNAME_OS, Constants.OS);
        params.put(Constants.PARMNAME_ACTION, Constants.ACTION_MOBILEREG);
        params.put(Constants.PARMNAME_APPID, platform.getAppId());
        params.put(Constants.PARMNAME_MOBILENUM, phone);
        params.put(Constants.PARMNAME_PASSWORD, encrypt(passWord));
        params.put(Constants.PARMNAME_CODE, code);
        params.put(Constants.PARMNAME_TIME, platform.getServerTime());
        params.put(Constants.PARMNAME_DEVICEID, DeviceUuidFactory.getUUID(this).toString() + "e");
        if (!TextUtils.isEmpty(personName))
            params.put(Constants.PARMNAME_PERSON_NAME, personName);
        if (!TextUtils.isEmpty(personCode))
            params.put(Constants.PARMNAME_PERSON_CODE, personCode);
        String url = Urls.BASE_LOGIN_URL + Urls.URL_LOGIN;
        httpGet(url, params, new HttpCallback() {
            @Override
            public void onResponse(int code, String response) {
                closeLoadingDialog();
                if (code == 0 && !Utils.isEmptyOrNull(response)) {
                    onLogin(response, phone, passWord);
                }
            }
        });
    }

    /**
     * The dialog is created once and relabelled with the name on each call. The delayed close
     * after NET_TIMEOUT removes it even if no response ever arrives.
     */
    protected void showLoginDialog(final String userName) {
        if (loginDialogView == null) {
            loginDialogView = inflater.inflate(findLayoutID("gamesdk_login_dialog"), null);
        }
        if (loginDialog == null) {
            loginDialog = new Dialog(this, findStyleID("gamesdk_dialog_style"));
            loginDialog.setContentView(loginDialogView);
            loginDialog.setCanceledOnTouchOutside(false);
        }
        TextView dialogUsername = (TextView) loginDialogView.findViewById(findID("gamesdk_login_dialog_uname"));
        dialogUsername.setText(userName);
        loginDialog.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeLoginDialog();
            }
        }, HttpClient.NET_TIMEOUT);
    }

    protected void closeLoginDialog() {
        if (loginDialog != null) {
            loginDialog.dismiss();
        }
    }

    /**
     * Waits 500 ms on the handler, then closes the dialog, opens LoginSuccessActivity with the
     * name and finishes this screen.
     */
    protected void onLoginSuccess(final String userName) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeLoginDialog();
                Intent intent = new Intent(SdkUserActivity.this, LoginSuccessActivity.class);
                intent.putExtra(Constants.PARMNAME_USERNAME, userName);
                startActivity(intent);
                finish();
            }
        }, 500);
    }

    /**
     * Respects failShowMainView, so a caller can keep the form hidden after failures.
     */
    public void showMainView(){
        if (logMain != null && failShowMainView){
            logMain.setVisibility( View.VISIBLE);
        }
    }

    /**
     * Hides the form whatever failShowMainView says.
     */
    public void hideMainView(){
        if (logMain != null ){
            logMain.setVisibility( View.GONE );
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.REQCODE_LOGININFO) {
            if (resultCode == Constants.RESCODE_LOGININFO) {
                String userName = data.getStringExtra(Constants.PARMNAME_USERNAME);
                String passWord = data.getStringExtra(Constants.PARMNAME_PASSWORD);
                setLoginParam(userName, passWord);
            } else if (resultCode == Constants.RESCODE_CODELOGIN) {
                // The code from UserLoginCodeActivity is combined with whatever is currently in
                // the two fields.
                String code = data.getStringExtra(Constants.USERCODE);
                String userName = edtUserName.getText().toString();
                String passWord = edtPassWord.getText().toString();
                TimeAgainLogin();
                userLogin(userName, passWord, code,1);
            } else if (resultCode == Constants.RESCODE_FASTLOGIN) {
                String userName = data.getStringExtra(Constants.PARMNAME_USERNAME);
                String passWord = data.getStringExtra(Constants.PARMNAME_PASSWORD);
                setLoginParam(userName, passWord);
                TimeAgainLogin();
                userLogin(userName, passWord, null,2);
            }
        } else if (requestCode == Constants.REQCODE_REGISTEINFO) {
            if (resultCode == Constants.RESCODE_USERREGISTE) {
                String userName = data.getStringExtra(Constants.PARMNAME_USERNAME);
                String passWord = data.getStringExtra(Constants.PARMNAME_PASSWORD);
                data.getStringExtra(Constants.PARMNAME_EMAIL);
                data.getStringExtra(Constants.PARMNAME_PERSON_NAME);
                data.getStringExtra(Constants.PARMNAME_PERSON_CODE);
                // The registration screen has already sent its request; its raw response JSON is
                // handed to onLogin as if this screen had sent it.
                String json = data.getStringExtra(Constants.PARMNAME_PERSON_JSON);
                onLogin(json, userName, passWord);
            }
            if (resultCode == Constants.RESCODE_PHONEREGISTE) {
                String phone = data.getStringExtra(Constants.PARMNAME_MOBILENUM);
                String passWord = data.getStringExtra(Constants.PARMNAME_PASSWORD);
                String code = data.getStringExtra(Constants.PARMNAME_CODE);
                String personName = data.getStringExtra(Constants.PARMNAME_PERSON_NAME);
                String personCode = data.getStringExtra(Constants.PARMNAME_PERSON_CODE);
                // The phone number and password are shown in the form before the registration
                // request is sent.
                setLoginParam(phone, passWord);
                registerByPhone(phone, passWord, code, personName, personCode);
            }
        }
    }

    /**
     * Needs the views from setView; calling it before init would dereference null fields.
     */
    private void setLoginParam(String userName, String passWord) {
        edtUserName.setText(userName);
        edtPassWord.setText(passWord);
    }

    @Override
    public void onBackPressed() {
        // Back is treated as a cancelled login instead of the default finish.
        onLoginCancel();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Starts SService every time this activity pauses, including when one of its child screens
        // opens on top.
        startService(new Intent(this, SService.class));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 用户中断登录
     */
    private void onLoginCancel() {
        // Reports -2 to the caller before finishing, which separates a user cancel from the -1
        // used for failed checks.
        callBack(-2);
        this.finish();
    }
}

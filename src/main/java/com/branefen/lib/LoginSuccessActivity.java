/*
 * Shows a full-screen welcome view with the user name taken from the launching intent, then plays
 * an in-animation, waits 300 ms and plays an out-animation. When the out-animation ends, it checks
 * the platform's user agreement. If there is no agreement, its status is 0, or its version equals
 * the version saved locally under the current token, it calls callBack(0) directly. Otherwise,
 * only when Utils.getGn returns "twsg2", it starts UserAgreement with the token, agreement URL and
 * version, finishes, and then calls callBack(0); any other value calls callBack(0) directly.
 */
package com.branefen.lib;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branefen.utils.Constants;
import com.branefen.utils.Utils;

import org.json.JSONObject;

/**
 * 說明:登录成功后显示的欢迎界面，动画结束后回调给游戏登录成功代码
 */
public class LoginSuccessActivity extends BaseActivity {
	private GamePlatform platform;
	private LinearLayout vWelcome = null;
	private TextView txtWelcomeUsername = null;
	private Animation animWelcomeIn;
	private Animation animWelcomeOut;
	/**
	 * Posted 300 ms after the in-animation ends; it starts the out-animation, whose end listener
	 * runs the agreement check.
	 */
	private Runnable delayRunnable = new Runnable() {		
		@Override
		public void run() {
			vWelcome.startAnimation(animWelcomeOut);			
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		platform = GamePlatform.getInstance();
		// Android requires window features to be requested before setContentView, so this must
		// stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView("gamesdk_login_success");
		// Must run before setText below, because txtWelcomeUsername stays null until setViews
		// looks it up.
		setViews();
		Intent intent = getIntent();
		String userName = intent.getStringExtra(Constants.PARMNAME_USERNAME);
		txtWelcomeUsername.setText(userName);
		animWelcomeIn = AnimationUtils.loadAnimation(getApplicationContext(),
				findAnimID("gamesdk_welcome_in"));
		animWelcomeOut = AnimationUtils.loadAnimation(getApplicationContext(),
				findAnimID("gamesdk_welcome_out"));
		vWelcome.startAnimation(animWelcomeIn);
		// This listener is attached in the same onCreate pass that starts the animation, before
		// any frame is drawn, so its end callback is not missed.
		animWelcomeIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				handler.postDelayed(delayRunnable, 300);
			}
		});

		animWelcomeOut.setAnimationListener(new Animation.AnimationListener() {
			

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {	
				// This can be null, which skips the whole agreement check.
				com.branefen.bean.UserAgreement userAgreement = platform.getUserAgreement();
	            
	            if (userAgreement == null){
	            	callBack(0);
	            	
	            }else{	            	
	            	int status = userAgreement.getStatus();
	            	String agreeVersion = userAgreement.getAgreeVersion();
	            	String agreeUrl = userAgreement.getAgreeUrl();
	            	
	            	
	            	JSONObject obj = Utils.getAgreementJson(getActivity());
	            	
	            	// optString returns an empty string when nothing is stored under this token,
	            	// so a user who has never accepted only matches an empty agreeVersion.
	            	String localAgreeVersion = obj.optString(platform.getToken());
	            	
	            	if(status == 0||agreeVersion.equals(localAgreeVersion)){
	            		callBack(0);  	            		
	            		
	            	}else{	            				
	            			
	            			if(Utils.getGn(LoginSuccessActivity.this).equals("twsg2")){	            			
			            		// NEW_TASK is added because this activity finishes right after the
			            		// start.
			            		Intent intent = new Intent(LoginSuccessActivity.this, UserAgreement.class);
			        			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        			intent.putExtra("user", platform.getToken());
			        			intent.putExtra("agreeUrl", agreeUrl);
			        			intent.putExtra("agreeVersion", agreeVersion);
			        			startActivity(intent);	
			        			finish();
			        			// finish() does not end this method, so callBack(0) still runs
			        			// after the agreement screen is started.
			        			callBack(0);
		            		}else{
		            			callBack(0);
		            			
		            		}
	            	}   
	            }
			}

			
		});
	}

	private void setViews() {
		vWelcome = (LinearLayout) findViewById(findID("gamesdk_loginsuccess_welcome"));
		txtWelcomeUsername = (TextView) findViewById(findID("gamesdk_loginsuccess_username"));
	}

	@Override
	public void onClick(View v) {
		
	}
	

}

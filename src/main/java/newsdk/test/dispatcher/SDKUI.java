/*
 * Builds mock SDK screens for testing. Most public methods create a Dialog on the given Activity
 * that cannot be cancelled and has no title. Each dialog's layout is built in code from
 * LinearLayouts, and the login and pay dialogs report the user's choice through the LoginCallBack
 * or PayCallBack passed in. loginUI keeps the last accepted user id in SharedPreferences and gives
 * each successful login a fresh random UUID as its token. showToolBarUI adds a floating button to
 * the activity's window and hideToolBarUI removes it; onResume and onPause pair these calls, and
 * static fields hold the window manager, the view and the shown flag between them.
 */
package newsdk.test.dispatcher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKUI {
	/**
	 * Set by showToolBarUI and cleared by hideToolBarUI, so it is null whenever no floating button
	 * is attached.
	 */
	private static WindowManager mWindowManager;
	/**
	 * Guards showToolBarUI against adding a second floating view while one is attached; only
	 * hideToolBarUI resets it to false.
	 */
	private static boolean floatButtonHasShow;
	/**
	 * Static root of the floating button only; the dialog methods declare local variables with the
	 * same name that shadow this field.
	 */
	private static LinearLayout layoutRoot;
	/**
	 * Reassigned by each loginUI call and read later by that dialog's login click handler, so the
	 * editor writes to the preferences opened by the most recent loginUI call.
	 */
	private static SharedPreferences sharedPreferences;

	/**
	 * Receives the login dialog's outcome: loginSuccess with code 1 and a filled UserInfo, or
	 * loginFailed with code 0 and null data when close is pressed.
	 */
	public static abstract class LoginCallBack {
		public abstract void loginSuccess(int code, UserInfo data);
		public abstract void loginFailed(int code, UserInfo data);
	}
	/**
	 * Receives payUI's result: paySuccess with code 1, 2 or 3 depending on the button pressed, or
	 * payFailed with code 0 from the cancel button.
	 */
	public static abstract class PayCallBack {
		public abstract void paySuccess(int code,String msg);
		public abstract void payFailed(int code,String msg);
	}
	/**
	 * Result holder for loginUI; both fields stay null until their setters are called.
	 */
	public static class UserInfo {
		private String uid;
		private String token;

		public String getUid() {
			return uid;
		}
		public void setUid(String uid) {
			this.uid = uid;
		}
		public String getToken() {
			return token;
		}
		public void setToken(String token) {
			this.token = token;
		}

	}

	/**
	 * Shows the login dialog with the user id field prefilled from preferences. Because the dialog
	 * is not cancelable, back and outside touches do nothing, and only the login button (after
	 * validation) or the close button ends it, each calling exactly one callback method.
	 */
	public static void loginUI(final Activity activity, final LoginCallBack loginCallBack){
		final Dialog dialog= new Dialog(activity);
		dialog.setCancelable(false);
		// A 20dp margin and a 300dp button width, converted to pixels for this screen; at density
		// 2.0, 20dp becomes 40 px and 300dp becomes 600 px.
		int m20 = dip2px(activity, 20);
		int widthP = dip2px(activity, 300);
		LinearLayout layoutRoot;

		{//LinearLayout
			layoutRoot = new LinearLayout(activity);
			LinearLayout.LayoutParams layoutRootParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			layoutRootParams.gravity = Gravity.CENTER;
			layoutRoot.setLayoutParams(layoutRootParams);
			layoutRoot.setBackgroundColor(Color.GRAY);
			layoutRoot.setOrientation(LinearLayout.VERTICAL);
		}
		{//TextView
			TextView titleTV = new TextView(activity);
			titleTV.setGravity(Gravity.CENTER_HORIZONTAL);
			LinearLayout.LayoutParams titleTVParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			titleTV.setLayoutParams(titleTVParams);
			titleTV.setText("login");
			layoutRoot.addView(titleTV);
		}

		LinearLayout userNameLL = new LinearLayout(activity);{//LinearLayout
			LinearLayout.LayoutParams userNameLLParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			userNameLLParams.topMargin = m20;
			userNameLLParams.gravity = Gravity.CENTER;
			userNameLL.setLayoutParams(userNameLLParams);
			userNameLL.setOrientation(LinearLayout.HORIZONTAL);
		}
		{
			TextView userNameTV = new TextView(activity);
			LinearLayout.LayoutParams userNameTVParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			userNameTV.setLayoutParams(userNameTVParams);
			userNameLL.addView(userNameTV);
		}
		final EditText userNameET = new EditText(activity);
		{
			// The preferences file and the key share one name. A stored id is trimmed before
			// display, and with no stored id the field starts as "test01".
			sharedPreferences = activity.getSharedPreferences("TestAUname", Context.MODE_PRIVATE);
			if(sharedPreferences.contains("TestAUname")){
				String data = sharedPreferences.getString("TestAUname","");
				data = data.trim();
				userNameET.setText(data);
			}else{
				userNameET.setText("test01");
			}
			LinearLayout.LayoutParams userNameETParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			userNameET.setLayoutParams(userNameETParams);
			userNameLL.addView(userNameET);
		}
		layoutRoot.addView(userNameLL);

		LinearLayout passwordLL = new LinearLayout(activity);{//LinearLayout
			LinearLayout.LayoutParams passwordLLParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			passwordLLParams.gravity = Gravity.CENTER;
			passwordLL.setLayoutParams(passwordLLParams);
			passwordLL.setOrientation(LinearLayout.HORIZONTAL);
		}
		{//TextView
			TextView passwordTV = new TextView(activity);
			passwordTV.setText("password:");
			LinearLayout.LayoutParams passwordTVParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			passwordTV.setLayoutParams(passwordTVParams);
			passwordLL.addView(passwordTV);
		}
		{//EditText
			// This field shows fixed text and is disabled, and the click handler never reads it,
			// so only the user id affects the result.
			EditText passwordET = new EditText(activity);
			passwordET.setText("text_password");
			passwordET.setEnabled(false);
			LinearLayout.LayoutParams passwordETParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			passwordET.setLayoutParams(passwordETParams);
			passwordLL.addView(passwordET);
		}
		layoutRoot.addView(passwordLL);
		{//Button
			Button loginBtn = new Button(activity);
			loginBtn.setText("login");
			LinearLayout.LayoutParams loginBtnParams = new LinearLayout.LayoutParams(
					widthP, LayoutParams.WRAP_CONTENT);
			loginBtnParams.topMargin = m20;
			loginBtn.setLayoutParams(loginBtnParams);
			loginBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String msg = "";
					// The trimmed id must be 1 to 16 ASCII letters or digits: "test01" passes,
					// while "ab_1" fails on the underscore. A failing id only shows a toast and
					// leaves the dialog open for another try.
					String uid = userNameET.getText().toString().trim();
					if(TextUtils.isEmpty(uid) || !uid.matches("[A-Za-z0-9]{1,16}")){
						msg = "请输入1-16位字母数字组合";
						Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
					}else{
						// commit writes synchronously before returning, so a later loginUI call
						// prefills the id accepted here.
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("TestAUname", uid);
						editor.commit();

						UserInfo data = new UserInfo();
						data.setUid(uid);
						data.setUid(uid);
						// The token is a new random UUID on every successful login and is not
						// derived from the uid.
						data.setToken(UUID.randomUUID().toString());

						// The callback runs on the UI thread inside the click handler, before the
						// dialog is dismissed.
						loginCallBack.loginSuccess(1, data);

						dialog.dismiss();
					}
				}
			});

			layoutRoot.addView(loginBtn);
		}

		{//Button
			Button cancelBtn = new Button(activity);
			cancelBtn.setText("close");
			LinearLayout.LayoutParams cancelBtnParams = new LinearLayout.LayoutParams(
					widthP, LayoutParams.WRAP_CONTENT);
			cancelBtn.setLayoutParams(cancelBtnParams);
			layoutRoot.addView(cancelBtn);
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Closing reports failure with code 0 and a null UserInfo, so a loginFailed
					// implementation must not dereference data.
					loginCallBack.loginFailed(0, null);
					dialog.dismiss();
				}
			});
		}

		// requestWindowFeature has to run before setContentView, which Android enforces by
		// throwing otherwise; show comes last so the content is in place when the dialog appears.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layoutRoot);
		dialog.show();
	}



	/**
	 * Shows a read-only panel listing role fields taken from prms, each followed by a fixed hint.
	 * prms must be non-null because has is called on it directly. Nothing is reported back, and
	 * the single button only dismisses the panel.
	 */
	public static void sendInformationUI(Activity activity, JSONObject prms){
		final Dialog dialog= new Dialog(activity);
		dialog.setCancelable(false);
		int m20 = dip2px(activity, 20);
		int widthP = dip2px(activity, 300);
		LinearLayout layoutRoot;

		{//LinearLayout
			layoutRoot = new LinearLayout(activity);
			LinearLayout.LayoutParams layoutRootParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			layoutRootParams.gravity = Gravity.CENTER;
			layoutRoot.setLayoutParams(layoutRootParams);
			layoutRoot.setBackgroundColor(Color.GRAY);
			layoutRoot.setOrientation(LinearLayout.VERTICAL);
		}
		{//TextView
			TextView titleTV = new TextView(activity);
			titleTV.setGravity(Gravity.CENTER_HORIZONTAL);
			LinearLayout.LayoutParams titleTVParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			titleTV.setLayoutParams(titleTVParams);
			titleTV.setText("send information 检查面板");
			layoutRoot.addView(titleTV);
		}
		//获取参数
		String type = "";
		String uid = "";
		String uname = "";
		String ulevel = "";
		String serverID = "";
		String serverName = "";

		// Each key is read only if present. One catch covers the whole block, so if a getString
		// throws, the keys after it are skipped and keep "". The error is swallowed and the panel
		// is still shown.
		try{
			if(prms.has("Type")){
				type = prms.getString("Type");
			}
			if(prms.has("UID")){
				uid = prms.getString("UID");
			}
			if(prms.has("Uname")){
				uname = prms.getString("Uname");
			}
			if(prms.has("Ulevel")){
				ulevel = prms.getString("Ulevel");
			}
			if(prms.has("ServerID")){
				serverID = prms.getString("ServerID");
			}
			if(prms.has("ServerName")){
				serverName = prms.getString("ServerName");
			}

		}catch (JSONException e){

		}
		//创建内容
		{
			TextView contentTV = new TextView(activity);
			contentTV.setTextSize(12);
			contentTV.setGravity(Gravity.LEFT);
			LinearLayout.LayoutParams contentTVParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			contentTVParams.topMargin = m20;
			contentTV.setLayoutParams(contentTVParams);

			// Lines end with CRLF, and an extra newline leaves a blank line between the values and
			// the closing note.
			StringBuffer content = new StringBuffer();
			content.append("type=").append(type).append("(0为创建角色|1为进入游戏大厅|2为角色升级)").append("\r\n")
					.append("uid=").append(uid).append("(角色id)").append("\r\n")
					.append("uname=").append(uname).append("(角色名)").append("\r\n")
					.append("ulevel=").append(ulevel).append("(角色等级)").append("\r\n")
					.append("serverID=").append(serverID).append("(登录的服务器)").append("\r\n")
					.append("serverName=").append(serverName).append("(登录的服务器名)").append("\r\n\n")
					.append(" 可在config.json的init里加上 \"showLevel\": \"0\"关闭");

			contentTV.setText(content.toString());
			layoutRoot.addView(contentTV);
		}
		{//Button
			Button cancelBtn = new Button(activity);
			cancelBtn.setText("cancel");
			LinearLayout.LayoutParams cancelBtnParams = new LinearLayout.LayoutParams(
					widthP, LayoutParams.WRAP_CONTENT);
			cancelBtnParams.topMargin = m20;
			cancelBtn.setLayoutParams(cancelBtnParams);
			layoutRoot.addView(cancelBtn);
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layoutRoot);
		dialog.show();
	}


	/**
	 * Lifecycle hooks for the host activity. While the host calls both, the floating button is
	 * shown on resume and detached on pause, so it is not left on a paused activity's window.
	 */
	public static void onResume(Activity activity) {
		showToolBarUI(activity);
	}

	public static void onPause() {
		hideToolBarUI();
	}

	/**
	 * Adds the floating button only when none is shown, so repeated onResume calls without an
	 * onPause do not stack views.
	 */
	public static void showToolBarUI(Activity activity) {
		if (!floatButtonHasShow) {
			// The WindowManager is the activity's, which gives the window the activity's token; it is
			// kept in a static field, so hideToolBarUI can remove the view without an Activity.
			mWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
			final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			// NOT_FOCUSABLE keeps key focus with the activity's own window, so the game underneath
			// still receives input. TRANSLUCENT lets content behind the window show through
			// transparent pixels.
			params.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			params.format = PixelFormat.TRANSLUCENT;
			// Anchored at the top-left corner; x and y are offsets from that corner, so 0 and 0
			// place the button right at it.
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.x = 0;
			params.y = 0;
			params.width = LayoutParams.WRAP_CONTENT;
			params.height = LayoutParams.WRAP_CONTENT;
			// A new view is built on every show because hideToolBarUI drops the reference to the
			// old one.
			layoutRoot = new LinearLayout(activity);{//LinearLayout
				LinearLayout.LayoutParams layoutRootParams = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				layoutRootParams.gravity = Gravity.CENTER;
				layoutRoot.setLayoutParams(layoutRootParams);
				layoutRoot.setOrientation(LinearLayout.VERTICAL);
			}
			Button floatBtn = new Button(activity);{
				floatBtn.setText("悬浮球");
				// The solid white colour replaces the button's default background drawable.
				floatBtn.setBackgroundColor(Color.WHITE);
				LinearLayout.LayoutParams floatBtnParams = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				floatBtn.setLayoutParams(floatBtnParams);
				layoutRoot.addView(floatBtn);
			}

			// The flag is set only after addView returns. If addView throws, the flag stays false,
			// and the next showToolBarUI call tries again from scratch.
			mWindowManager.addView(layoutRoot, params);
			floatButtonHasShow = true;
		}
	}

	public static void hideToolBarUI() {
		// The view is removed only if it was added. Clearing the flag lets the next showToolBarUI
		// build and add a new view; the fields let go of the view and its activity.
		if (mWindowManager != null && layoutRoot != null && floatButtonHasShow) {
			mWindowManager.removeView(layoutRoot);
			floatButtonHasShow = false;
			layoutRoot = null;
			mWindowManager = null;
		}
	}

	/**
	 * Shows a static information dialog with fixed text lines; its only button dismisses it, and
	 * no callback is involved.
	 */
	public static void userCenter(Activity activity){
		final Dialog dialog= new Dialog(activity);
		dialog.setCancelable(false);
		int m20 = dip2px(activity, 20);
		int width300 = dip2px(activity, 300);
		LinearLayout layoutRoot;
		{//LinearLayout
			layoutRoot = new LinearLayout(activity);
			LinearLayout.LayoutParams layoutRootParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			layoutRootParams.gravity = Gravity.CENTER;
			layoutRoot.setLayoutParams(layoutRootParams);
			layoutRoot.setBackgroundColor(Color.GRAY);
			layoutRoot.setOrientation(LinearLayout.VERTICAL);
		}
		{//TextView
			TextView titleTV = new TextView(activity);
			titleTV.setGravity(Gravity.CENTER_HORIZONTAL);
			LinearLayout.LayoutParams titleTVParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			titleTV.setLayoutParams(titleTVParams);
			titleTV.setText("用户中心");
			layoutRoot.addView(titleTV);
		}
		{//TextView
			TextView userNameTV = new TextView(activity);
			userNameTV.setGravity(Gravity.CENTER_HORIZONTAL);
			LinearLayout.LayoutParams userNameParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			userNameParams.topMargin = m20;
			// The row height is forced to 20dp, the same value as its top margin, whatever the
			// text size.
			userNameParams.height = m20;
			userNameTV.setLayoutParams(userNameParams);
			userNameTV.setText("用户名：风雪连天射白鹿");
			layoutRoot.addView(userNameTV);
		}
		{
			TextView phoneTV = new TextView(activity);
			phoneTV.setGravity(Gravity.CENTER_HORIZONTAL);
			LinearLayout.LayoutParams phoneTVParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			// Fixed 20dp height, matching the row above it.
			phoneTVParams.height = m20;
			phoneTV.setLayoutParams(phoneTVParams);
			phoneTV.setText("电话号码：1300********0000");
			layoutRoot.addView(phoneTV);
		}
		{//Button
			Button cancelBtn = new Button(activity);
			cancelBtn.setText("cancel");
			LinearLayout.LayoutParams cancelBtnParams = new LinearLayout.LayoutParams(
					width300, LayoutParams.WRAP_CONTENT);
			cancelBtnParams.topMargin = m20;
			cancelBtn.setLayoutParams(cancelBtnParams);
			layoutRoot.addView(cancelBtn);
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layoutRoot);
		dialog.show();
	}

	/**
	 * Payment dialog with no amount or order input. Each of the three method buttons immediately
	 * calls paySuccess with its own code (1, 2 or 3) and a fixed message, then dismisses. Cancel
	 * shows a toast and calls payFailed with 0.
	 */
	public static void payUI(final Activity activity, final PayCallBack payCallBack){
		final Dialog dialog= new Dialog(activity);
		dialog.setCancelable(false);
		int m20 = dip2px(activity, 20);
		int width300 = dip2px(activity, 300);
		LinearLayout layoutRoot;
		{//LinearLayout
			layoutRoot = new LinearLayout(activity);
			LinearLayout.LayoutParams layoutRootParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			layoutRootParams.gravity = Gravity.CENTER;
			layoutRoot.setLayoutParams(layoutRootParams);
			layoutRoot.setBackgroundColor(Color.GRAY);
			layoutRoot.setOrientation(LinearLayout.VERTICAL);
		}
		{//TextView
			TextView titleTV = new TextView(activity);
			titleTV.setGravity(Gravity.CENTER_HORIZONTAL);
			LinearLayout.LayoutParams titleTVParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			titleTV.setLayoutParams(titleTVParams);
			titleTV.setText("pay");
			layoutRoot.addView(titleTV);
		}
		{
			// Only this first method button gets the 20dp top margin; the next two stack directly
			// beneath it at full width.
			Button alipayBtn = new Button(activity);
			alipayBtn.setText("支付宝支付");
			LinearLayout.LayoutParams alipayBtnParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			alipayBtnParams.topMargin = m20;
			alipayBtn.setLayoutParams(alipayBtnParams);
			layoutRoot.addView(alipayBtn);
			alipayBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String msg = "支付宝支付成功";
					// Code 1 identifies this button; the other two report 2 and 3, so a caller can
					// tell which was pressed from the code alone.
					payCallBack.paySuccess(1, msg);
					dialog.dismiss();
				}
			});
		}

		{
			Button yinlianBtn = new Button(activity);
			yinlianBtn.setText("银联支付");
			LinearLayout.LayoutParams yinlianBtnParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			yinlianBtn.setLayoutParams(yinlianBtnParams);
			layoutRoot.addView(yinlianBtn);
			yinlianBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String msg = "银联支付成功";
					payCallBack.paySuccess(2, msg);
					dialog.dismiss();
				}
			});
		}

		{
			Button weixinBtn = new Button(activity);
			weixinBtn.setText("微信支付");
			LinearLayout.LayoutParams weixinBtnParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			weixinBtn.setLayoutParams(weixinBtnParams);
			layoutRoot.addView(weixinBtn);
			weixinBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String msg = "微信支付成功";
					payCallBack.paySuccess(3, msg);
					dialog.dismiss();
				}
			});
		}

		{//Button
			// Unlike the full-width method buttons, cancel is a fixed 300dp wide.
			Button cancelBtn = new Button(activity);
			cancelBtn.setText("cancel");
			LinearLayout.LayoutParams cancelBtnParams = new LinearLayout.LayoutParams(
					width300, LayoutParams.WRAP_CONTENT);
			cancelBtnParams.topMargin = m20;
			cancelBtn.setLayoutParams(cancelBtnParams);
			layoutRoot.addView(cancelBtn);
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The same message text goes to both the toast and payFailed.
					String msg = "支付失败,取消支付";
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
					payCallBack.payFailed(0, msg);
					dialog.dismiss();
				}
			});
		}

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layoutRoot);
		dialog.show();
	}

	/**
	 * Converts dp to pixels by multiplying by the display density and adding 0.5 before the int
	 * cast, so non-negative results round to the nearest pixel. For example, 20dp at density 1.5
	 * gives 30.0 + 0.5 = 30.5, which truncates to 30, and 300dp at 2.625 gives 787.5 + 0.5 = 788.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	/**
	 * Inverse of dip2px with the same round-half-up step: 45 px at density 1.5 gives 30.0 + 0.5 =
	 * 30.5, which truncates to 30 dp, and 31 px at density 2.0 gives 15.5 + 0.5 = 16.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}

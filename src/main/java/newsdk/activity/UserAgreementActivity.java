/*
 * Shows a user-agreement screen, with refuse and accept buttons and a WebView holding the
 * agreement page, before the game's launcher activity starts. onCreate reads the game name and
 * host from an asset config to build the version-query URL. It then either loads a page passed in
 * the intent or calls getUserAgreement to ask the server whether an agreement must be shown. The
 * accepted version is kept in a file under the app's files directory, and a server version that
 * matches it goes straight to startToMain. Back presses are ignored, so the two buttons are the
 * only exits.
 */
package newsdk.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.bt.http.HttpCallback;
import com.bt.http.HttpClient;
import com.bt.http.HttpParams;
import newsdk.easyndk.AndroidNDKHelper;
import com.platform.main.sdk.haina.HainaRecord;
import com.mivino.GameTemplate.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import newsdk.base.BTLog;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAgreementActivity extends Activity implements OnClickListener{
	
	private  FrameLayout rootView;
	private  Button refuse;
	private  Button accept;
	private  WebView webview;
	/**
	 * Built in onCreate from the config host; stays "" if the config cannot be read.
	 */
	public String agreement_url = "";
	/**
	 * True means accept launches the main activity; onCreate sets it false when an agreeVersion
	 * extra arrived, so accept reports back through AndroidNDKHelper instead.
	 */
	private boolean flag = true;
	private Dialog loadingDialog = null;
	/**
	 * Taken from the intent extra or replaced by the server response; this is the value
	 * saveAgreement writes when accept is pressed.
	 */
	private String agreeVersion;
	private String agreeUrl;
    /**
     * Chooses the URL path, the button backgrounds and the landscape width; stays "" when the
     * config is unreadable, so every default branch applies.
     */
    public String gn = "";
    private View dialogView;
    private String user;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Resolves the layout by name at runtime through findLayoutID rather than through a
        // generated constant.
        setContentView("user_agreement");
		Intent intent = getIntent();
		agreeUrl = intent.getStringExtra("agreeUrl");
        agreeVersion = intent.getStringExtra("agreeVersion");
		try {
            InputStream is= getAssets().open("platform/game_config.json");
            // available() sizes the buffer so one read takes the whole asset.
            byte[] buff = new byte[is.available()];
            is.read(buff);
            JSONObject jo = new JSONObject(new String(buff));
            gn = jo.getString("gn");
            String host = jo.getString("host");
            // Only "sanguo" uses the getagreeversion path; every other name, including "", uses
            // the helper path.
            if (gn.equals("sanguo")){
                agreement_url = host+"/phone/getagreeversion/getagreeversion";
            }else {
                agreement_url = host+"/phone/helper/getagreeversion";
            }
            is.close();
        }catch (Exception e){
		    BTLog.w("useragreement","unable to open game_config.json file");
            e.printStackTrace();
        }

		// Fields must be bound before dialogView is touched; the dialog stays hidden until the
		// server says to show it.
		setViews();
		dialogView.setVisibility(View.GONE);
		if (agreeVersion!=null) {
			// Inflating the layout again replaces the views, so setViews runs again to rebind
			// every field before the page is loaded without asking the server.
			setContentView("user_agreement");
			setViews();
			webview.loadUrl(agreeUrl);
            showLoadingDialog();
            ((View)accept.getParent()).setVisibility(View.VISIBLE);
            // setViews always disables accept, so it is enabled here once the page is loading.
            accept.setEnabled(true);
            flag = false;
		}else{
			// The "pl" value comes from the manifest meta-data; if it cannot be read, or there is no
			// meta-data, the request is still sent with an empty "pl".
			JSONObject js = new JSONObject();
			try {
                ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                String plfm = appInfo.metaData == null ? null : appInfo.metaData.getString("pl");
                BTLog.d("useragreement"," pl == "+plfm);
				js.put("pl", plfm);
			} catch (JSONException |PackageManager.NameNotFoundException e) {
			    Exception e1 = e;
				e1.printStackTrace();
			}
			getUserAgreement(js);
		}
	}

	protected void setViews() {
		dialogView = findViewById("gamesdk_agreement_dialogview");
		rootView = (FrameLayout) findViewById("gamesdk_agreementdialog");
		refuse = (Button) findViewById("gamesdk_agreement_refuse");
		accept = (Button) findViewById("gamesdk_agreement_accept");
		webview = (WebView) findViewById("gamesdk_agreement_webview");
		if (gn.equals("sanguo")||gn.equals("cp")||gn.equals("xsg")||gn.equals("rd")){
			refuse.setBackgroundResource(findDrawableID("gamesdk_selector_btn"));
			accept.setBackgroundResource(findDrawableID("gamesdk_selector_btn"));
		}else if(gn.equals("sg3")){
			refuse.setBackgroundResource(R.drawable.gamesdk_shape_delete_button);
			accept.setBackgroundResource(R.drawable.gamesdk_shape_delete_button);
		}
		// Accept stays disabled until a page is actually shown, either here in onCreate or in the
		// server callback.
		accept.setEnabled(false);
		Configuration mConfiguration = this.getResources().getConfiguration();
		int ori = mConfiguration.orientation;
		// Landscape uses a fixed width (350dp for "dbz", 400dp otherwise), portrait fills the
		// parent, and any other orientation keeps WRAP_CONTENT.
		FrameLayout.LayoutParams params  = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			if (gn.equals("dbz")){
				params.width = dip2px(this,350);
			}else {
				params.width = dip2px(this,400);
			}
		}else if (ori == Configuration.ORIENTATION_PORTRAIT){
			params.width=LayoutParams.MATCH_PARENT;
		}
		rootView.setLayoutParams(params);
		refuse.setOnClickListener(this);
		accept.setOnClickListener(this);
		// These named JavaScript interfaces are removed before onSetWebSettings turns JavaScript
		// on, so the loaded page cannot reach them.
		webview.removeJavascriptInterface("searchBoxJavaBridge_");
		webview.removeJavascriptInterface("accessibility");
		webview.removeJavascriptInterface("accessibilityTraversal");
		WebSettings webSettings = webview.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setAllowFileAccess(false);
		onSetWebSettings(webSettings);
		// Passing true also clears disk cache files, so each agreement page is fetched anew.
		webview.clearCache(true);
		webview.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The loading dialog closes as soon as the page reports full progress; otherwise
				// the delayed close in showLoadingDialog ends it after the network timeout.
				if (newProgress==100) {
					closeLoadingDialog();
				}
			}
		});
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
			}
		});
	}
	/**
	 * 具体Webview可以自行添加配置策略
	 * @param settings
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected void onSetWebSettings(WebSettings settings) {
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// The constant only exists from Lollipop, hence the version check.
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
	}

	public void setContentView(String resName){
		super.setContentView(findLayoutID(this,resName));
	}
	/**
	 * Looks the id up by name; an unknown name gives id 0, and then no view is found.
	 */
	public View findViewById (String resName){
	    return super.findViewById(findID(resName));
    }

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		// Buttons are compared by reference with the fields setViews bound.
		if(view==refuse){
            HainaRecord.record("useragreement_quit","");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示").setMessage("是否退出游戏?");
			builder.setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					UserAgreementActivity.this.finish();
					// finish alone would leave the process running; exit ends it after the user
					// confirms quitting.
					System.exit(0);
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			// Only the two dialog buttons can close it; the empty negative handler just dismisses
			// it.
			builder.setCancelable(false);
			builder.show();
		}else if(view==accept){
            HainaRecord.record("useragreement_agree","");
            // Saving first means a later server check with the same version skips the screen.
            saveAgreement(agreeVersion);
		    if (flag) {
                startToMain();
            }else{
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("functionName", "getUserAgreement");
					// The native side receives functionName "getUserAgreement" with result 1 as
					// the accept signal.
					jsonObject.put("result", 1);
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
				AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsonObject);
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Swallowing back keeps the user from leaving without choosing.
		return;
	}

	protected void showLoadingDialog() {
		// The dialog is built once and reused on later calls.
		if (loadingDialog == null) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View v = inflater.inflate(findLayoutID(this,"gamesdk_loadding"), null);
			loadingDialog = new Dialog(this, findStyleID(this,"gamesdk_dialog_style"));
			loadingDialog.setContentView(v);
			loadingDialog.setCanceledOnTouchOutside(false);
		}
		loadingDialog.show();
		// Each call posts its own close after HttpClient.NET_TIMEOUT, which still runs if progress
		// already closed the dialog.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				closeLoadingDialog();
			}
		}, HttpClient.NET_TIMEOUT);
	}
	protected void closeLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.cancel();
		}
	}

	public static int findResID(Context context,String name,String type) {
		try {
			// getIdentifier returns 0 for a missing name, and an exception also ends with 0, so
			// callers see 0 for both.
			int i = context.getResources().getIdentifier(name, type, context.getPackageName());
			return i;
		} catch (Exception e) {
			BTLog.i("useragreement","can't find resource");
		}
		return 0;
	}
	
	public static int findLayoutID(Context context,String name) {
		return findResID(context,name, "layout");
	}

	public static int findStyleID(Context context,String name) {
		return findResID(context,name, "style");
	}

	public int findDrawableID(String name) {
		return findResID(this,name,"drawable");
	}

    protected int findID(String name) {
        return findResID(this,name,"id");
    }

	/**
	 * The Handler takes the Looper of the thread on which the class is first initialized, and
	 * every delayed close and retry runs there.
	 */
	protected static Handler handler = new Handler();

	public void saveAgreement(String version){
        setAgreementVersion(getApplicationContext(),version);
	}

	public static void setAgreementVersion(Context context,String value){
        // Same path as getAgreementVersion and deleteAgreementVersion, which creates the sdk
        // directory this write needs.
        File agreeFilePath = new File(context.getFilesDir()+"/sdk/agreement");
        BTLog.d("useragreement",String.valueOf(agreeFilePath));
        OutputStream os;
        try {
            // FileOutputStream truncates the file, so the new version replaces the old one rather
            // than appending.
            os = new FileOutputStream(agreeFilePath);
            os.write(value.getBytes());
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getUserAgreement(JSONObject prms) {
        try {
            System.loadLibrary("new_sdk");
        } catch (Throwable ex) {
        }
        // A null pl is dropped by JSONObject.put, so optString yields "" here.
        String pl = prms.optString("pl");
        BTLog.d("useragreement","getpl:" + pl);
        HttpParams params = new HttpParams();
        params.put("pl", pl);
        params.put("os", "android");
        params.put("gn",gn);
        JSONObject js = new JSONObject();
        HttpClient.defaultClient().httpGetInMainThread(agreement_url, params, new HttpCallback() {
            @Override
            public void onResponse(int code, String msg) {
            	if (code==0) {
					try {
						// The data field holds a JSON string, which is parsed a second time to
						// reach status, version and agreeUrl.
						String agreeString = new JSONObject(msg).getString("data");
						JSONObject data = new JSONObject(agreeString);
						int status = data.optInt("status");
						agreeVersion = data.optString("version");
                        agreeUrl = data.optString("agreeUrl");
                        String localAgreeVersion = getAgreementVersion(getApplicationContext());
                        BTLog.d("useragreement","status:"+status+",version:"+agreeVersion);
                        BTLog.d("useragreement","localAgreeVersion:"+localAgreeVersion);
						// The screen shows only when status is non-zero and the version differs
						// from the stored one; for status 1, version "2" and stored "1" it shows,
						// while stored "2" or status 0 goes to startToMain.
						if (status!=0&&!agreeVersion.equals(localAgreeVersion)){
                            JSONObject jo = new JSONObject();
                            try {
                                jo.put("type", "UserAgreement");
                                jo.put("extend", "open");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            HainaRecord.record("useragreement_display","");
							// The dialog and page are revealed only on this branch, which enables
							// accept the same way onCreate does for an intent extra.
							dialogView.setVisibility(View.VISIBLE);
							webview.loadUrl(agreeUrl);
							showLoadingDialog();
							((View)accept.getParent()).setVisibility(View.VISIBLE);
							accept.setEnabled(true);
						}else{
						    startToMain();
                        }
					} catch (Exception e) {
						// A malformed response is treated like "no agreement needed" and continues
						// to the game.
						e.printStackTrace();
						startToMain();
					}
				}else{
                    BTLog.d("useragreement","code:"+code+",msg:"+msg+",url:"+agreement_url);
					// Any non-zero code repeats the same request with the same parameters after a
					// few seconds, with no retry limit, so the activity waits until the server
					// answers with code 0.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							getUserAgreement(prms);
						}
					}, 3000);
				}
            }
       });
    }

       public static String getAgreementVersion(Context context){
           File agreeFilePath = new File(context.getFilesDir()+"/sdk/agreement");
           BTLog.d("useragreement",String.valueOf(agreeFilePath));
           if(agreeFilePath.exists()){
               try {
                   InputStream is = new FileInputStream(agreeFilePath);
                   // The whole file is read as the saved version string.
                   byte[] buff = new byte[is.available()];
                   is.read(buff);
                   is.close();
                   return new String(buff);
               }catch (Exception e){
                   e.printStackTrace();
               }
           }else{
               try {
                   // A missing file is created empty, along with its sdk directory, so a later
                   // setAgreementVersion can open it; the method returns "" for this case.
                   File sdkDir = agreeFilePath.getParentFile();
                   if (!sdkDir.exists()){
                       sdkDir.mkdirs();
                   }
                   agreeFilePath.createNewFile();
               } catch (IOException e) {
                   e.printStackTrace();
               }
           }
           return "";
       }

       public static void deleteAgreementVersion (Context context){
           File agreeFilePath = new File(context.getFilesDir()+"/sdk/agreement");
           BTLog.d("useragreement",String.valueOf(agreeFilePath));
           if(agreeFilePath.exists()){
               // After deletion the next check compares the server version with "", so any
               // non-empty version with non-zero status shows the screen again.
               deleteRecursive(agreeFilePath);
           }
       }

       private static void deleteRecursive(File fileOrDirectory) {
           // Directories are emptied child by child first, since delete removes only empty
           // directories.
           if (fileOrDirectory.isDirectory()) {
               for (File child : fileOrDirectory.listFiles()) {
                   deleteRecursive(child);
               }
           }
           fileOrDirectory.delete();
       }

       /**
        * The launcher class name is read from the assets; if it cannot be found, clz stays null
        * and nothing is started.
        */
       public void startToMain(){
           Class clz = null;
           try {
               // A "" name from an unreadable asset throws ClassNotFoundException and is logged.
               clz = Class.forName(getActivityMsg());
           } catch (ClassNotFoundException e) {
               BTLog.e("useragreement","activity not found:"+getActivityMsg());
               e.printStackTrace();
           }
           if (clz != null) {
               Intent intent = new Intent(this,clz);
               startActivity(intent);
           }
           // The activity finishes whether or not a launcher class was started.
           dialogView.setVisibility(View.GONE);
           finish();
       }

    /**
     * Returns the file contents without surrounding whitespace, such as a trailing newline;
     * returns "" when the asset cannot be read.
     */
    private String getActivityMsg() {
        try {
            InputStream is = getAssets().open("platform/launcherclass");
            byte[] buff = new byte[is.available()];
            is.read(buff);
            String str = new String(buff);
            is.close();
            return str.trim();
        } catch (Exception e) {
            BTLog.e("useragreement","unable to open launcherclass file");
            e.printStackTrace();
        }
        return "";
    }

    public static int dip2px(Context context, float dpValue){
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel; 350dp at density 2.75 gives
        // 962.5 + 0.5 = 963.
        return (int)(dpValue * scale + 0.5F);
    }

}

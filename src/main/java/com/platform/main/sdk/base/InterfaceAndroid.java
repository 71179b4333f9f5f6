/*
 * Base activity for a Cocos2d-x game that connects the Android platform with the game's native and
 * script layers, while concrete subclasses supply the platform-specific login, pay and exit hooks.
 * At startup, onCreate loads bt.properties into proMap, installs a chained crash handler, picks
 * and loads the native game library, then starts push, a per-second foreground timer, a wake lock
 * and notch tracking. Most public methods take a JSONObject of parameters; when they reply, they
 * send a JSON message whose functionName names the result to the receiveCallBack channel through
 * AndroidNDKHelper. Java and native crashes are posted to the crashHost read from bt.properties.
 * Static helpers reach the activity through the instances field that onCreate sets, and the video
 * overlay and the embedded web overlay share the rootView field.
 */
package com.platform.main.sdk.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bt.http.HttpCallback;
import com.bt.http.HttpClient;
import com.bt.http.HttpParams;
import com.easyndk.classes.AndroidNDKHelper;
import com.platform.device.feature.BTDeviceSDK;
import com.platform.device.feature.listener.BTNotchChangeListener;
import com.platform.main.sdk.haina.HainaReport;
import com.platform.onepush.sdk.OnePushListener;
import com.platform.onepush.sdk.OnePushSDK;
import com.platform.sdklib.R;
import com.platform.unitils.BTPermissions;
import com.platform.unitils.PlatformType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import newsdk.activity.UserAgreementActivity;
import newsdk.base.BTLog;
import newsdk.base.BuglyReport;
import newsdk.base.GameConfigObject;
import newsdk.base.LogUnitils;
import newsdk.base.PlatformUtil;
import newsdk.base.SDKHelper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.go3k.utilities.ZYWebView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract, so a concrete subclass per platform is the activity that actually runs; getPreferences
 * and the reflective lookup in shareWeixin both depend on that runtime class.
 */
abstract public class InterfaceAndroid extends Cocos2dxActivity {
	private static final String TAG = "android logcat InterfaceAndroid ";
	public static String packageName;
	/**
	 * Set in onCreate; every static helper that reads it (getUuid, getIMEI, getVersion, getPN,
	 * getDeviceInfo, the crash entry points) needs onCreate to have run first.
	 */
	private static  InterfaceAndroid instances = null;
	public Timer timer;
	/**
	 * Seconds counted by the timer task while the activity is in front; it is static, so it keeps
	 * counting across activity instances in one process, and crash reports send it as elapsed
	 * time.
	 */
	public static long timeI = 0;


	/**
	 * Once true, onNativeCrashed and onCrashed return at once without posting a report; doExit's
	 * confirm button and setIsExit set it.
	 */
	private static boolean isExit = false;//预防崩溃了继续上传
	private static String ip ="";

    /**
     * Filled from game_config.json in onCreate; getGameName also writes it when it falls back to
     * the manifest meta-data.
     */
    private String gn;

    /**
     * At most one pending file-chooser callback of each kind is held; onActivityResult hands it a
     * value and clears it.
     */
    private ValueCallback<Uri> mUploadMsg;
    private ValueCallback<Uri[]> mValueCallback;
	/**
	 * Request code that onActivityResult matches to route picked images back to the web view.
	 */
	private static final int REQUEST_CODE_PICK_IMAGE = 0;





	/**
	 * Lookup order is a non-empty gn from bt.properties, then the gn meta-data value, then "cp".
	 * When meta-data exists but has no gn, the null from the lookup is returned rather than "cp";
	 * "cp" comes back only when there is no meta-data or the package lookup fails.
	 */
	public String getGameName(){

		//bt.properties中配置的gn
		if(isMapKey("gn")){
			// This local shadows the gn field, so the bt.properties value is returned without
			// being stored.
			String gn = proMap.get("gn").toString();
			if(gn != null && !"".equals(gn)){
				return gn;
			}
		}


		//meta-data中获取gn
		try {
			ApplicationInfo appInfo = gameactivity.getPackageManager().getApplicationInfo(gameactivity.getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo != null && appInfo.metaData != null) {
				gn = (String) appInfo.metaData.get("gn");
				return gn;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String ret = "cp";
		return ret;
	}

	public static String getLoginName(){
		String ret = "";
		return ret;
	}

	/**
	 * Hooks each concrete subclass implements for its platform; exit is also called with a null
	 * argument from onKeyDown when the back key is pressed.
	 */
	abstract public void initialize(JSONObject prms);
	abstract public void login(JSONObject prms);
	abstract public void pay(JSONObject prms);
	abstract public void onGotError(int errorCode);
	abstract public void onGotAuthorizationCode(String code, String platform);
	abstract public void exit(JSONObject prms);
	abstract public void logout();
	abstract public void logoutCallBack();//退出时，调用该方法---lua回调
	abstract public String getPlatform();

	/**
	 * Called from doExit's confirm button before exitGame sends luaQuit and ends the process.
	 */
	public void preExit(){
		//子类可重写该方法，在退出前做处理
	}

	/**
	 * Always the same object as this; it is set first in onCreate because later startup steps pass
	 * it on as the Context.
	 */
	Activity gameactivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		gameactivity = this;


		// The properties must be loaded before any step that reads proMap, such as loadLibs, the
		// btaudio check and getGameName.
		BTLog.init(this);
		getProperties();
		
		//设置java未捕获异常的处理
		Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.UncaughtExceptionHandler defaultExceptionHandler = new DefaultExceptionHandler(this, oldHandler);
        Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);
		// Both statics are set before loadLibs, because loadLibs ends in sendLaunchTracking, which
		// reads packageName and reaches getUuid and getIMEI through instances.
		packageName = getApplicationContext().getPackageName();
		instances = this;


		//海纳上报初始化
		HainaReport.getInstance().init(this);


		//默认路径/lib/*.so
        loadLibs();

		// btAudioSetAndroidObjects is a native method, so it can only be called after loadLibs has
		// loaded the library; it runs only when btaudio is exactly "true".
		if(isMapKey("btaudio")) {
			String audioflag = proMap.get("btaudio").toString();
			if (!("".equals(audioflag) || audioflag == null)) {
				if ("true".equals(audioflag)){
					btAudioSetAndroidObjects();
				}
			}
		}

		// Runs after the native library is loaded, so the base activity's own setup finds it
		// already in place.
		super.onCreate(savedInstanceState);

        try {
            Log.i("BTSDK_JAVA", "LebianSdk.setPrivacyChecked begin");
            // An optional class is looked up by name and its static setPrivacyChecked is invoked
            // with the application and context; if the class or method is absent, the exception is
            // caught and startup continues.
            Class<?> btFile = Class.forName("com.excelliance.lbsdk.LebianSdk");
            Method m1 = btFile.getMethod("setPrivacyChecked", Application.class, Context.class);
            System.out.println(m1);
            m1.invoke(null, getApplication(), this.getApplicationContext());
            Log.i("BTSDK_JAVA", "LebianSdk.setPrivacyChecked");
        } catch (Exception e) {
            e.printStackTrace();
        }


        initPush();
        GameConfigObject.getInstance().getProperties(gameactivity);
		try{

			ZYWebView.setActivity(this);

			AndroidNDKHelper.SetNDKReciever(this);// 接受c++消息

			// Ticks once a second but counts only while isTop is true; every 60th counted tick,
			// about once a minute in the foreground, it runs checkMemory on the timer thread.
			TimerTask task = new TimerTask(){
				public void run() {
					if(isTop) {
						timeI += 1;
						//每分钟调用一次内存检测
						if ((timeI % 60) == 0) {
							checkMemory();
						}
					}
				}
			};

				// A daemon timer, so it does not keep the JVM alive; the first run comes 1000 ms
				// after scheduling and then repeats every 1000 ms.
				timer = new Timer(true);
				timer.schedule(task, 1000,1000);

			//保持屏幕唤醒
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// Acquired here and then released or re-acquired by onPause and onResume; a non-null
			// mWakeLock means the lock is held.
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, ":XYTEST");
			mWakeLock.acquire();

			// The shortcut is requested only once per install; the flag is written only after
			// addShortCut returns, and any exception in it skips the rest of this try block,
			// including the crash log check.
			if(!readSharedPreferences("shortCut").equals("true")){
				addShortCut();
				setSharedPreferences("shortCut", "true");
			}


			//bugly 回调初始化
			BuglyReport buglyReport = new BuglyReport(this);
			buglyReport.checkLogFile();

		}
		catch(Exception ex) {
			ex.printStackTrace();
		}

        // The listener turns the notch state into isNotchHide "1" when hidden or "0" when not,
        // wraps it with SDKHelper.callBack and sends it to receiveCallBack.
        BTDeviceSDK.getInstance().init(this,getWindow().getDecorView(), new BTNotchChangeListener() {

            @Override
            public void onChange(boolean isHide) {

                HashMap<String,Object> hashMap = new HashMap<String,Object>();
                if (isHide){//isNotchHide= 1 表示刘海屏已经隐藏了
                    hashMap.put("isNotchHide", "1");
                }else{//isNotchHide= 0 表示刘海屏还没隐藏
                    hashMap.put("isNotchHide", "0");
                }
				JSONObject dataJs = SDKHelper.callBack("99","0","刘海屏改变",hashMap);
				AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", dataJs);
            }
        });

        //读取game_config.json配置
		try{
			// The whole asset is read into a buffer sized by available(), and only its gn string
			// is kept; a missing file or missing key is logged and gn keeps its previous value.
			InputStream is = getAssets().open("platform/game_config.json");
			byte[] buff = new byte[is.available()];
			is.read(buff);
			JSONObject jo = new JSONObject(new String(buff));
			gn = jo.getString("gn");
			is.close();
		}catch (Exception e){
			BTLog.e("sdklib","unable to open game_config.json file");
			e.printStackTrace();
		}

	}

	public void checkMemory(){

		try{
			// Both memory figures come back as strings and are parsed to int; a parse failure is
			// caught, so no warning is sent.
			int surplus = Integer.parseInt(PlatformUtil.getAvailableMemory(gameactivity));
			int allMemory = Integer.parseInt(PlatformUtil.getTotalMemory());
			float result = (float)surplus/allMemory;

			// For example, 300 available out of 4000 total gives 0.075, which is below 0.1, so
			// lowMemory is sent with isSystemWarning "0" to tell it apart from the system callback
			// in onLowMemory.
			if(result < 0.1) {
				//可用内存低于10%，提示内存不足
				BTLog.i("sdklib", "memory use 400M");

				JSONObject json = new JSONObject();
				json.put("functionName", "lowMemory");
				json.put("isSystemWarning","0");
				AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", json);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Paths are relative to the app's files directory. updatelibpath, when set, replaces the
	 * default base name, and the ".update" and ".remove" names are derived from it.
	 */
	private void loadLibs(){
		if(isMapKey("updatelibpath")){
			String tmpspath = (String)proMap.get("updatelibpath");
			if(!isNullOrEmpty(tmpspath)) {
				oldLib = tmpspath;
				newLib = tmpspath + ".update";
				rmLib = tmpspath + ".remove";
                BTLog.d("sdklib","oldLib="+oldLib);
			}
		}

		//遍历目录文件判断
		File fileRM = new File(getFilesDir().getAbsolutePath() + rmLib);
		if (fileRM.exists()) {
			//删除remove文件
			fileRM.delete();
            BTLog.d("sdklib","rm="+fileRM);
			File file = new File(getFilesDir().getAbsolutePath() + oldLib);
			if (file.exists()) {
				file.delete();
                BTLog.d("sdklib","rm="+oldLib);
			}
		}

		File fileUpdate = new File(getFilesDir().getAbsolutePath() + newLib);
		// A staged ".update" file replaces the current library: the old file is deleted and the
		// update is renamed into its place before loading.
		if (fileUpdate.exists()) {
			File file = new File(getFilesDir().getAbsolutePath() + oldLib);
			if (file.exists()) {
				file.delete();
                BTLog.d("sdklib","rm="+oldLib);
			}

			//更新lib so
			fileUpdate.renameTo(file);
            BTLog.d("sdklib","rename="+newLib+" to "+oldLib);
		}

		// The downloaded library wins when it exists; otherwise loadLibrary loads the packaged
		// library named by libname, or "game" when libname is missing or empty.
		File file = new File(getFilesDir().getAbsolutePath() + oldLib);
		if (file.exists()) {
			System.load(file.getAbsolutePath());
            BTLog.d("sdklib","load="+oldLib);
		} else {

			if (isMapKey("libname")&&!isNullOrEmpty((String)proMap.get("libname"))) {
				String libname = (String) proMap.get("libname");
				System.loadLibrary(libname);
                BTLog.d("sdklib","libname="+libname);
			} else {
                BTLog.d("sdklib","load:game");
				System.loadLibrary("game");
			}
		}
		sendLaunchTracking("afterLoadLib");
	}

	/**
	 * Written by onStart and onStop on the main thread and read by the timer thread.
	 */
	public boolean isTop = false;

	@Override
	protected void onStart(){
		super.onStart();
		isTop = true;
	}

	@Override
	protected void onStop(){
		super.onStop();
		isTop = false;
	}

	//native crash时
	public static void onNativeCrashed(String dumpPath) {
		if(isExit)
			return;
        BTLog.i("crash error",dumpPath);
        instances.doSend(dumpPath);
	}

	//java crash时
	public static String onCrashed(String prm){
		if(isExit)
			return "";
        BTLog.d("crash",prm);
		JSONObject prms = new JSONObject();
		try {
			prms  = new JSONObject(prm);
		}catch (JSONException e){
			e.printStackTrace();
		}
		instances.doSend(prms);

		String ret = "{}";
		return ret;
	}

	//返回bugly日志目录
	public static String getSDCardPath() {
		String ret = "";
		ret= BuglyReport.getBuglyDir(instances);
		return ret;
	}

	//lua层进行设置crash上报信息
	// 崩溃前lua设置传送到后台的附加信息
	public void setCrashInfo(JSONObject prms) {
		BTLog.d("sdklib","setCrashInfo");
		crashInfo = prms;
	}

	/**
	 * Returns an empty string when the factory throws, so callers never get null from here.
	 */
	public static String getUuid() {
		String uuid = "";
		try {
			uuid = DeviceUuidFactory.getUUID(instances).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uuid;
	}
	
	public static String getIMEI() {
		return DeviceUuidFactory.getIMEI(instances);
	}
	
	public static String getLocaleCountryCode() {
		// Upper-cased country of the default locale, for example "US"; it can be empty when the
		// locale has no country.
		Locale script = Locale.getDefault();
		String countryCode = script.getCountry().toUpperCase();
		
		return countryCode;
	}

	public static int getLength(String param){
		JSONObject json=null;
		try {
			json = new JSONObject(param);
		}catch (JSONException e){
			e.printStackTrace();
		}

		String string = json.optString("string");
		BTLog.d("sdklib","string is:"+string);
		return string.length();
	}
	
	/**
	 * Despite the name, reads the whole file at once and returns it Base64-encoded with the
	 * DEFAULT flag, which inserts line breaks; any failure returns "".
	 */
	public String readFileByLines(String fileName) {
		FileInputStream fin;
		String ret = "";
		try {
			fin = new FileInputStream(fileName);
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			ret = Base64.encodeToString(buffer, Base64.DEFAULT);
			BTLog.d("crash","read file begin55");
			buffer.clone();
			BTLog.d("crash","read file begin66");
		    fin.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Each byte is cast straight to a char, so bytes map to characters 0 to 255 without charset
	 * decoding; a two-byte UTF-8 character comes back as two chars.
	 */
	public String readFileByBytes(String fileName) {
		File file = new File(fileName);
		try {
			System.out.println("以字节为单位读取文件内容，一次读一个字节：");
			//一次读一个字节
			InputStream in = new FileInputStream(file);
			int tempbyte;
			String ret="";
			while ((tempbyte = in.read()) != -1) {
				ret=ret+(char)tempbyte;
			}
			in.close();
			return ret;
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}

	}
	
	/**
	 * Wraps a bare dump path into the JSON shape that the overload below expects.
	 */
	protected void doSend(String dmpPath){
		JSONObject jsonObject = new JSONObject();
		try {
            jsonObject.put("dumpPath",dmpPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        doSend(jsonObject);
	}
	
	//上报崩溃日志，上报内容包含pl、os、gn字段
	protected void doSend(final JSONObject prms){
	    try {
            String dmpPath = prms.getString("dumpPath");
            BTLog.i("crash","doInBackground begin");
            String logText = readFileByLines(dmpPath);
            String crashHost = (String) proMap.get("crashHost");
            if (isNullOrEmpty(crashHost)){
                BTLog.i("sdklib","not set crashHost in bt.properties");
                return;
            }

            String sUrl = crashHost + "/index.php";
            HttpParams datas = new HttpParams();
            datas.put("env","cpp");
            datas.put("pl",getPlatform());
            datas.put("os","android");
            datas.put("gn",getGameName());
            JSONObject deviceInfo = PlatformUtil.getDeviceInfo(this);
            Iterator<String> iterator = deviceInfo.keys();
            while (iterator.hasNext())
            {
                String nameValuePair = iterator.next();
                datas.put(nameValuePair,deviceInfo.optString(nameValuePair));
                LogUnitils.printLog(TAG + nameValuePair + ":" + deviceInfo.optString(nameValuePair));
            }
            Iterator<String> iterator1 = prms.keys();
            while (iterator1.hasNext())
            {
                String nameValuePair = iterator1.next();
                datas.put(nameValuePair,prms.getString(nameValuePair));
            }

            datas.put("Time", String.valueOf(timeI) + "s" );
            datas.put("dumpfile",dmpPath);
            datas.put("UUID",getUuid());

            datas.put("minidump", logText);
            BTLog.i("crash","sendDataByPost");
            BTLog.i("crash",sUrl);
            BTLog.i("crash",datas.toUrlString());


            sendDataByPost(sUrl, datas);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this,e.toString(),Toast.LENGTH_LONG).show();
        }
	}
	
	/**
	 * post请求
	 * @param url	请求地址
	 * @param datas	请求参数
	 */
	public String sendDataByPost(String url, HttpParams datas) {
		HttpClient client = HttpClient.defaultClient();
		String result = client.httpPost(url, datas);
		return result;
	}
	
	/**
	 * Builds a handleCrash request with platform, os, game name and dump path, and hands it as a
	 * string to the native handleCrash.
	 */
	public void getUserInfo(String path){

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("functionName", "handleCrash");
            jsonObject.put("pl", getPlatform());
            jsonObject.put("os", "android");
            jsonObject.put("gn", getGameName());
            jsonObject.put("dumpPath", path);
        } catch (Exception e) {
            BTLog.w("sanguo", "an error occured when collect crash info");
        }
        handleCrash(jsonObject.toString());
	}

	public static native void handleCrash(String param);
	
	public void quit( JSONObject prms){
			getApplication().onTerminate();
			finish();
			onDestroy();
			System.exit(0);
	}
	/**
	 * The wake lock is released only if still held, since onPause nulls it after releasing. The
	 * background thread then waits 200 ms, sends the user to the home screen and kills the
	 * process, so destroying this activity ends the whole app.
	 */
	protected void onDestroy() {

        System.out.println(TAG+"sdklib onDestroy");
		if(mWakeLock != null)
			mWakeLock.release();

		OnePushSDK.getInstance().onDestroy();

		new Thread() {
			public void run() {
                System.out.println(TAG+"Thread run");
				super.run();
				try{
					sleep(200);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
				BTLog.d("sanguo", "onDestroy2");
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(startMain);

				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}.start();
		super.onDestroy();
	}

	/**
	 * Nothing happens unless the user confirms; the confirm button sets isExit first, so a crash
	 * during shutdown is not reported.
	 */
	public void doExit(){
		
		new AlertDialog.Builder(this)
		.setTitle("提示")
		.setMessage("确认退出游戏")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				isExit = true;
				preExit();
				exitGame();
			}
		})
		.setNegativeButton("取消", null)
		.show();		
	}
	
	/**
	 * luaQuit is sent before finish and System.exit so the script side is told about the exit.
	 */
	protected void exitGame(){
        System.out.println(TAG+"exitGame");

		JSONObject json = new JSONObject();
		try {
			json.put("functionName", "luaQuit");
		} catch (Exception e) {
			e.printStackTrace();
		}
       AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", json);

       finish();

       System.exit(0);
	}
	
	/**
	 * Reads url from the parameters; a missing key throws inside the try and is only logged.
	 */
	public void openUrl(JSONObject prms){
		
		try {
			String url = prms.getString("url");
			openUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
			BTLog.w("sango", e.getMessage());
		}
	}

	/**
	 * A "package:" URI is sent to the overlay-permission settings screen instead of a normal view
	 * action.
	 */
	public void openUrl(String url)	{
		try	{
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			//用代码启动悬浮窗权限界面
			if (url.startsWith("package:")) {
		         intent.setAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
		    }
			startActivity(intent);
		}
		catch (Exception e)
		{
			// 启动失败时解析可处理的组件后重试
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));    
	        ComponentName componentName = intent.resolveActivity(gameactivity.getPackageManager());
	        if(componentName != null) {
	            intent.setClassName(componentName.getPackageName(), componentName.getClassName());
	        }    
	        startActivity(intent);
		}
	}

	public void call(JSONObject prms) {

		try {
			String url = prms.getString("url");
			Uri uri = Uri.parse(url);

			// The url parameter is treated as a bare number and prefixed with "tel:"; any failure,
			// such as a refused call permission, is caught and logged.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+url));
			startActivity(intent);

		} catch (Exception e) {
			e.printStackTrace();
			BTLog.w("sango", e.getMessage());
		}
	}
	
	public void gamePause(JSONObject prms){

	}
	PowerManager.WakeLock mWakeLock;

	@Override
	protected void onPause(){
		super.onPause();
		try {
			if (mWakeLock != null) {
				mWakeLock.release();
				mWakeLock = null;
			}
		} catch (Exception ex){
			ex.printStackTrace();
			BTLog.w("sango", ex.getMessage());
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		BTDeviceSDK.getInstance().onResume();
		OnePushSDK.getInstance().onResume();
		try {

			if(mWakeLock  == null) {

				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, ":XYTEST");
				mWakeLock.acquire();
			}

		} catch(Exception ex){
			ex.printStackTrace();
			BTLog.w("sango", ex.getMessage());
		}
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions.length > 0 && grantResults.length > 0) {
            boolean hasAllGranted = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // 只要有一个权限被拒绝，就会执行
                    hasAllGranted = false;
                    break;
                }
            }
            if (!hasAllGranted) {
                //点了拒绝
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(instances);
                SharedPreferences.Editor editor = sp.edit();
                editor.putLong("refusePermission", System.currentTimeMillis()).commit();
            }
        }
    }


    /**
     * Deletes only plain files directly inside the directory whose path ends in "dmp";
     * subdirectories are not visited, and the result is true whatever happens.
     */
    public static boolean deleteFoder(File file) {

		if (file.exists()) {
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				if (files != null) {
					for (int i = 0; i < files.length; i++) {
					    if (files[i].isFile()&&files[i].getPath().endsWith("dmp")){
                            files[i].delete();
                        }
					}
				}
			}
		}
		return true;
	}

	@Override
	public void startActivity(Intent paramIntent){
		super.startActivity(paramIntent);
	}

	public void myStartActivity(Intent paramIntent){
		super.startActivity(paramIntent);
	}

	/**
	 * Flag values that endPlay sends with playFinish: -1 when playback could not start or failed,
	 * 0 when it ended or was skipped.
	 */
	public static final int PLAY_ERROR = -1;
	public static final int PLAY_FINISH = 0;
	
	/**
	 * Sends the launcher install-shortcut broadcast with the app's launch intent, label and icon,
	 * and asks for no duplicate.
	 */
	public void addShortCut() {  
        
		PackageManager packageManager = gameactivity.getPackageManager();
		Intent appIntent = packageManager.getLaunchIntentForPackage(gameactivity.getPackageName());
		appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		appIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		
		Intent addShortcutIntent = new Intent();
		addShortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", appIntent); // 传递参数            
		
		ApplicationInfo info = null;
		try {
			info = packageManager.getApplicationInfo(gameactivity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		
	    // The icon is drawn onto an ARGB_8888 bitmap of its intrinsic size, so any drawable type
	    // can be sent as a bitmap extra.
	    Drawable d = packageManager.getApplicationIcon(info);
	    // Drawn into a bitmap, so an adaptive icon works as well as a BitmapDrawable.
	    Bitmap bm = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(bm);
	    d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	    d.draw(canvas);
	    String appname = (String) packageManager.getApplicationLabel(info);
	    
		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appname); // 传递参数名            
		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bm); // 传递图标                       
		addShortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");        
		addShortcutIntent.putExtra("duplicate", false); 
		
		gameactivity.sendBroadcast(addShortcutIntent);
	} 
	
	/**
	 * Overloads Activity.getIntent with a package name; it returns null for a null name or a
	 * package without a launch intent.
	 */
	private Intent getIntent(String packageName){
		  PackageManager mPackageManager = this.getPackageManager();
		  if(packageName == null) return null;
		  Intent intent=  mPackageManager.getLaunchIntentForPackage(packageName);
		  return intent;
	}
	
	/**
	 * Uses the activity-private preferences file, which is separate from the default preferences
	 * used for the permission refusal time; a missing key reads as "", so callers can compare with
	 * equals without a null check.
	 */
	protected String readSharedPreferences(String key){
		String ticket;
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		ticket = preferences.getString(key, "");
		return ticket;
	}
	protected void setSharedPreferences(String key, String value){
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit(); 
        //存入数据  
        editor.putString(key, value); 
        editor.commit();
	}
	//接收Lua传来的数据
	public void receiveInformationFromLua(JSONObject prms){
		handleInfonFromLua(prms);
	}
	public void handleInfonFromLua(JSONObject prms){
	}
	
	public static String getLocalLang(){
		// Locale.toString form, for example "en_US" or just "en".
		return Locale.getDefault().toString();
	}

	/**
	 * Returns "WIFI" or "mobile_" plus the subtype name, for example "mobile_LTE", only when the
	 * active network is available and connected; otherwise, or on any exception, it returns
	 * "unkonw".
	 */
	public String getNetwork() {
		String network = "unkonw";
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isAvailable() && info.isConnected()
					&& info.getState() == NetworkInfo.State.CONNECTED) {
				if (info.getTypeName().equals("WIFI")) {
					network = "WIFI";
				} else {
					network = "mobile_" + info.getSubtypeName();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return network;
	}

	//日志上报打点
	public void sendLaunchTracking(String where) {
		BTLog.d("sanguo", "sendLaunchTracking_" + getPlatform());
		try {
			JSONObject json = new JSONObject();
			String uuid = getUuid();
			String machineid = "";
			String pl = getPlatform();
			String ua = "StartUp";
			String data = "[\"TakeSample|" + machineid + "|" + uuid + "|"
					+ Build.MODEL + "|" + Build.VERSION.RELEASE + "|" + PlatformUtil.getNetwork(gameactivity) + "|" +
					where + "|" + pl + "|" + ua + "|" + packageName + "|" + "android" + "|"
					+ getIMEI() + "|" + "" + "|" + PlatformUtil.getVersionName(gameactivity)
					+ "|" + Build.BRAND + "|" + PlatformUtil.getTotalMemory()
					+ "|" + PlatformUtil.getDeviceType(gameactivity) + "|" + TimeZone.getDefault().getID() + "\"]";

			HainaReport.getInstance().addRetention("https://report.example", "YOUR_APP_ID",
						"YOUR_APP_KEY", data);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Despite the local name, returns the versionName; it is "" when the package lookup fails.
	 */
	public static String getVersion(){
		String versionCode = "";
		
		try {
			PackageManager pm = instances.getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(instances.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			versionCode  = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e){

		}
		
		return versionCode;
	}
	
	public static String getModel(){
		return Build.MODEL;
	}
	public static String getSysVersion(){
		return Build.VERSION.RELEASE;
	}
	public static String getPN(){
		return instances.getPackageName();
	}

	public String getLocalIpAddress(){
		if(ip != null && !"".equals(ip))
			return InterfaceAndroid.ip;
		else
			return InterfaceAndroid.ip;
	}
	/**
	 * Lets callers turn crash reporting back on or off by hand.
	 */
	public void setIsExit(boolean bExit){
		isExit = bExit;
	}

	public boolean isNullOrEmpty(String str) {
		if (str == null)
			return true;
		if ("".equals(str))
			return true;
		return false;
	}
	private JSONObject crashInfo;
	
	/**
	 * Default paths, under the files directory, of the staged, current and remove-marker native
	 * library; loadLibs replaces all three when updatelibpath is set.
	 */
	public String newLib = "/Resources/libgame.so.update";
	public String oldLib = "/Resources/libgame.so";
	public String rmLib = "/Resources/libgame.so.remove";
	/**
	 * Every key and value from bt.properties; it stays empty when the asset is missing, and each
	 * lookup then uses its fallback.
	 */
	HashMap<String,Object> proMap = new HashMap<String, Object>();

	/**
	 * Shared by the video and web overlays: playVideo and addCustomWebLayout write it, and endPlay
	 * clears it.
	 */
	private FrameLayout rootView = null;

	/**
	 * Absent keys become empty strings through optString, so a remote push is registered even with
	 * partial parameters.
	 */
	public void addRemoteNotification(JSONObject prms){
		System.out.println(TAG+"addRemoteNotification prms=" + prms);
		String gn = prms.optString("gn");
		String platform = prms.optString("platform");
		String serverid = prms.optString("serverid");
		String pid = prms.optString("pid");
		String url = prms.optString("url");
		try {
		    OnePushSDK.getInstance().addRemotePush(gn,platform,serverid,pid,url,"","");
        }catch (RemoteException e){
            e.printStackTrace();
		}
	}

	/**
	 * time is read in seconds as a double, cut to an int and turned into milliseconds as a long;
	 * for example, 90.7 becomes 90 and then 90000. repeatInterval is 4 unless given.
	 */
	public void addLocalNotification(JSONObject prms){
		System.out.println(TAG+"addLocalNotification prms=" + prms);
		if (prms == null) return;
		try {
			String body = prms.getString("body");
			String key = prms.getString("key");
			int time = (int)prms.getDouble("time");
			int repeatInterval = 4;
			if(prms.has("repeatInterval"))
				repeatInterval = prms.getInt("repeatInterval");
			// The 1000L literal makes the product a long, so large second counts cannot overflow
			// an int.
			long longtime = time*1000L;
			OnePushSDK.getInstance().addLocalPush(key,body,longtime, repeatInterval);
		}catch (Exception e){
			e.printStackTrace();
			LogUnitils.printLog(TAG+"addLocalNotification e=" + e.toString());
		}
	}

	public void cancelLocalNotification(JSONObject prms){
		LogUnitils.printLog(TAG+"cancelLocalNotification prms=" + prms);
		try {
			String key = prms.getString("key");
			OnePushSDK.getInstance().clearLocalNotificationByKey(key);
		}catch (Exception e){
			e.printStackTrace();
			LogUnitils.printLog(TAG+"cancelLocalNotification e=" + e.toString());
		}
	}

	public void cancelAllLocalNotification(JSONObject prms){
		LogUnitils.printLog(TAG+"cancelAllLocalNotification prms=" + prms);
		OnePushSDK.getInstance().clearAllLocalNotification();
	}

	/**
	 * The service connect and disconnect callbacks do nothing; push is set up with the application
	 * context so it is not tied to this activity.
	 */
	protected void initPush(){
		LogUnitils.printLog(TAG+"initPush");
		OnePushSDK.getInstance().init(gameactivity.getApplicationContext(), false, new OnePushListener() {
			@Override
			public void onServiceConnected() {

			}

			@Override
			public void onServiceDisconnected() {

			}
		});
	}
	/**
	 * An alarm 100 ms ahead is set to relaunch this same activity class, then the process exits;
	 * FLAG_CANCEL_CURRENT with a fixed request code replaces any earlier pending restart.
	 */
	public void restartApplication(JSONObject prms) {

		BTLog.i("bt","restartApplication");
        Intent mStartActivity = new Intent(this, this.getClass());
        int mPendingIntentId = 123456;
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, mPendingIntentId, mStartActivity,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        System.exit(0);
    }

	/**
	 * Copies the trimmed string value, or "" when the key is absent, to the clipboard.
	 */
	public void copyStringToPasteboard(JSONObject prms) {

		String copy = prms.optString("string");
		ClipboardManager clip = (ClipboardManager)
				getSystemService(Context.CLIPBOARD_SERVICE);

		clip.setText(copy.trim());
	}


	/**
	 * Lets the platform subclass handle back-key exit with a null argument, then still passes the
	 * event to the base class.
	 */
	public boolean   onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit(null);
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Left empty so the default back handling does not finish the activity on its own.
	 */
	@Override
	public void onBackPressed() {
	}


	/**
	 * Returns the decor view if it is a FrameLayout. Otherwise it scans the decor's children from
	 * last to first and returns the first FrameLayout found, either a direct child or, failing
	 * that, a grandchild of a child ViewGroup; it returns null when none is within two levels.
	 */
	public FrameLayout getRootView(){

		Window window = getWindow();
		View viewGroup = window.getDecorView();

		FrameLayout frameRootView = null;

		if (viewGroup instanceof FrameLayout) {
			frameRootView = (FrameLayout)viewGroup;
		} else if (viewGroup instanceof ViewGroup){
			//遍历子节点查找FrameLayout
			ViewGroup gView = (ViewGroup)viewGroup;
			int childViewCount = gView.getChildCount();
			for (int i = childViewCount - 1; i >= 0; i--) {
				if(frameRootView != null)
					break;
				View chileView = gView.getChildAt(i);
				if (chileView instanceof FrameLayout) {
					return (FrameLayout)chileView;
				}else if(chileView instanceof ViewGroup){
					ViewGroup cView = (ViewGroup)chileView;
					int subViewCount = cView.getChildCount();
					for (int j = subViewCount - 1; j >= 0; j--) {
						chileView =  cView.getChildAt(j);
						if (chileView instanceof FrameLayout) {
							frameRootView = (FrameLayout)chileView;
							break;
						}
					}
				}
			}
		}
		return frameRootView;
	}

	/**
	 * Only one playback is tracked; a second playVideo call overwrites these fields.
	 */
	private MediaPlayer videoPlayer;
	private RelativeLayout playLayout;
	/**
	 * Finds a FrameLayout to host the video, sets up a MediaPlayer from an absolute file or an
	 * asset, and overlays a black full-screen layout holding a SurfaceView. Playback is prepared
	 * once the surface exists and then started. Every failure path and the normal end go through
	 * endPlay, which removes the overlay and tells the script with playFinish.
	 */
	public void playVideo(JSONObject json){
		LogUnitils.printLog(TAG+"playVideo json=" + json);

		Window window = gameactivity.getWindow();
		View viewGroup = window.getDecorView();

		if (viewGroup instanceof FrameLayout) {
			rootView = (FrameLayout)viewGroup;
		} else if (viewGroup instanceof ViewGroup){
			//遍历子节点查找FrameLayout
			ViewGroup gView = (ViewGroup)viewGroup;
			int childViewCount = gView.getChildCount();
			// If the decor is not a FrameLayout and rootView was already set, for example by the
			// web overlay, the loop stops at once and the earlier view is reused.
			for (int i = childViewCount - 1; i >= 0; i--) {
				if(rootView != null)
					break;
				View chileView = gView.getChildAt(i);
				if (chileView instanceof FrameLayout) {
					rootView = (FrameLayout)chileView;
					break;
				}else if(chileView instanceof ViewGroup){
					ViewGroup cView = (ViewGroup)chileView;
					int subViewCount = cView.getChildCount();
					for (int j = subViewCount - 1; j >= 0; j--) {
						chileView =  cView.getChildAt(j);
						if (chileView instanceof FrameLayout) {
							rootView = (FrameLayout)chileView;
							break;
						}
					}
				}
			}
		}


		// A missing host or missing parameters still produce a playFinish with PLAY_ERROR, so the
		// script is always answered.
		if(rootView == null || json == null) {
            LogUnitils.printLog(TAG+"playVideo rootView or json is null");
			endPlay(PLAY_ERROR);
			return;
		}

		String path = json.optString("path");
		final String fit = json.optString("fit");
		if(isNullOrEmpty(path)) {
            LogUnitils.printLog(TAG+"playVideo path is null");
			endPlay(PLAY_ERROR);
			return;
		}

		// replace removes every occurrence, so "assets/intro.mp4" becomes "intro.mp4" and
		// "assets/a/assets/b" becomes "a/b".
		if (path.startsWith("assets/"))
			path = path.replace("assets/", "");


		videoPlayer = new MediaPlayer();
		videoPlayer.reset();
		try {

			// Set the source of the media player
			if(path.startsWith("/"))
				videoPlayer.setDataSource(path);
			else
			{
				AssetFileDescriptor fileDescriptor = gameactivity.getAssets().openFd(path);
				videoPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
			}
		} catch (Exception e) {
			e.printStackTrace();
            LogUnitils.printLog(TAG+"playVideo setDataSource e=" + e.toString());
			endPlay(PLAY_ERROR);
			return;
		}

		playLayout = new RelativeLayout(gameactivity);
		FrameLayout.LayoutParams  frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		rootView.addView(playLayout,frameLayoutParams);

		final SurfaceView playView = new SurfaceView(gameactivity);
		// Consuming every touch keeps input from reaching the game under the video.
		playView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		RelativeLayout.LayoutParams framelayout_params =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		playLayout.addView(playView, framelayout_params);
		playLayout.setBackgroundColor(Color.BLACK);
		// Places the video surface above the regular surface view of the window, so it shows over
		// the game's own rendering surface.
		playView.setZOrderMediaOverlay(true);

		SurfaceHolder holder = playView.getHolder();
		holder.addCallback(new SurfaceHolder.Callback(){
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				holder.removeCallback(this);
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// Preparing starts only once a display surface exists; onPrepared then starts
				// playback.
				videoPlayer.setDisplay(holder);
				videoPlayer.prepareAsync();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
									   int width, int height) {
                LogUnitils.printLog("surfaceChanged width="+width+" height="+height);
			}

		});

		videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();

				// Only the "false" value letterboxes the video, centred at the screen's width or
				// height; any other value keeps the full-screen size and stretches it.
				if("false".equals(fit)){
					DisplayMetrics dm = getResources().getDisplayMetrics();
					int surfaceWidth = dm.widthPixels;
					int surfaceHeight = dm.heightPixels;

					// With a 1920x1080 screen (1.78) and a 640x480 video (1.33), the screen ratio
					// is not smaller, so the height is 1080 and the width is 1080 x 1.33 = 1440; a
					// 2.35 video instead fills 1920 wide and 817 tall.
					float screenProportion = (float)surfaceWidth / (float)surfaceHeight;

					int videoWidth = mp.getVideoWidth();
					int videoHeight = mp.getVideoHeight();
					float videoProportion = (float) videoWidth / (float) videoHeight;
					if(screenProportion < videoProportion){
						videoWidth = surfaceWidth;
						videoHeight = (int) (surfaceWidth / videoProportion);
						//横向填满
					}else {
						videoHeight = surfaceHeight;
						videoWidth = (int) (surfaceHeight * videoProportion);
						//纵向填满
					}


					RelativeLayout.LayoutParams playParams = (RelativeLayout.LayoutParams) playView.getLayoutParams();
					playParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
					playParams.width = videoWidth;
					playParams.height = videoHeight;

					playView.setLayoutParams(playParams);
				}
			}
		});

		videoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
                LogUnitils.printLog(TAG+"onError whatError="+what+" extra="+extra);
				endPlay(PLAY_ERROR);
				// Returning true marks the error as handled, so the completion listener is not
				// also called and endPlay runs once.
				return true;
			}
		});
		videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
                LogUnitils.printLog(TAG+"onCompletion");
				endPlay(PLAY_FINISH);
			}
		});

		// The optional icon acts as a tap-to-skip button; without it, setup ends here.
		if(!json.has("icon"))
			return;

		String icon = null;
		int iconX = 0;
		int iconY = 0;
		try {
			icon = json.getString("icon");
			if (icon.startsWith("assets/"))
				icon = icon.replace("assets/", "");
			iconX = json.optInt("iconX");
			iconY = json.optInt("iconY");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		InputStream is = null;
		try {
			if(icon.startsWith("/"))
                is = new FileInputStream(icon);
			else
                is = gameactivity.getAssets().open(icon);
            final Bitmap bitmap = BitmapFactory.decodeStream(is);
            ImageView image = new ImageView(gameactivity);
            image.setImageBitmap(bitmap);
            // The size is scaled by getAdaptationScale but the margins are not; for example, a
            // 200x80 bitmap at scale 1.6875 becomes 337x135.
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams((int)(bitmap.getWidth() * getAdaptationScale()), (int)(bitmap.getHeight() * getAdaptationScale()));
            imageParams.leftMargin = iconX;
            imageParams.topMargin = iconY;

            playLayout.addView(image,imageParams);
            image.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    endPlay(PLAY_FINISH);
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if(is != null) {
                    is.close();
                }
            } catch (IOException e) {
				e.printStackTrace();
            }
        }
	}

	/**
	 * Detaches the overlay and releases the player before notifying the script, so a new playVideo
	 * starts from empty fields.
	 */
	private void endPlay(int flag){
        LogUnitils.printLog(TAG+"endPlay");
        if(rootView != null){
            rootView.removeView(playLayout);
            rootView = null;
        }
        if(videoPlayer != null){
            videoPlayer.release();
            videoPlayer = null;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("functionName","playFinish");
            jsonObject.put("flag",flag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
       AndroidNDKHelper.SendMessageWithParameters("receiveCallBack",jsonObject);
	}

	/**
	 * Reads the bt.properties asset; each key is logged with its value and stored as a string in
	 * proMap.
	 */
	private void getProperties() {
		try {
			Properties properties = new Properties();
			properties.load(getAssets().open("bt.properties"));
			Set<String> set = properties.stringPropertyNames();
			for (String name : set) {
				LogUnitils.printLog(name + " : " + properties.getProperty(name));
				proMap.put(name, properties.getProperty(name));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isMapKey(String mprm) {
		return proMap.containsKey(mprm);
	}

	/**
	 * System-driven warning, marked isSystemWarning "1", alongside the timer's own check, which
	 * sends "0".
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();

		try {
            JSONObject json = new JSONObject();
            json.put("functionName", "lowMemory");
            json.put("isSystemWarning","1");
            AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", json);
            BTLog.i("sdklib", "low memory");
		}catch (Exception e){
            e.printStackTrace();
		}
	}



	/**
	 * Loads a sharing helper class by name and calls its static initWX and then shareWeixin. The
	 * initWX parameter type is the runtime class's grandparent, which is Cocos2dxActivity only
	 * when the concrete activity extends this class directly. Any reflection failure is caught and
	 * printed.
	 */
	public void shareWeixin(JSONObject prms){
		
		try{
			Class<?> btFile = Class.forName("com.platform.weixin.ShareHelper");
			Method m1 = btFile.getMethod("initWX", this.getClass().getSuperclass().getSuperclass());
			System.out.println(m1);
			m1.invoke(null, this);

			Method m = btFile.getMethod("shareWeixin", prms.getClass());
			System.out.println(m);
			m.invoke(null, prms);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Static, so it can be called without the activity; it only tells the script with functionName
	 * shareBack.
	 */
	public static void shareBack(){
		try {
            JSONObject json = new JSONObject();
            json.put("functionName", "shareBack");
            AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", json);
        } catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Missing numeric keys read as 0 and pass the checks, but an empty url, showBg or
	 * showCloseBtn, or a negative size or position, means nothing opens.
	 */
	public void openCustomWebView( JSONObject prms){
		//接受参数并把网页加在游戏层上
		//参数：url、宽高、位置、关闭按钮尺寸、是否显示关闭按钮、是否带背景
		System.out.println(prms);
		String url = prms.optString("url");
		int webW = prms.optInt("webW");
		int webH = prms.optInt("webH");
		int webPx = prms.optInt("webPx");
		int webPy =  prms.optInt("webPy");
		int closeBtnW =  prms.optInt("closeBtnW");
		int closeBtnH = prms.optInt("closeBtnH");
		String showCloseBtn = prms.optString("showCloseBtn");
		String showBg = prms.optString("showBg");

		if(!"".equals(url) && webW>=0 && webH>=0 && webPx >=0 && webPy >=0 && !"".equals(showBg)&& !"".equals(showCloseBtn)){

			createFloatView(url,webW,webH,webPx,webPy,showCloseBtn,showBg,closeBtnW,closeBtnH);
		
		}
	}
	
	/**
	 * The parameters are ignored, so callers pass null.
	 */
	public void closeCustomWebView( JSONObject prms){
	
		System.out.println("调用关闭功能");
        removeLastCustomWebLayout();
	}

	/**
	 * Refreshes the shared rootView field and attaches the current float layout to it.
	 */
	private void addCustomWebLayout(){
		rootView = getRootView();
		if(rootView != null && mFloatLayout!= null) {
            rootView.addView(mFloatLayout);
        }
 	}

    /**
     * Only the most recently created float layout is tracked, so this removes that one alone.
     */
    private void removeLastCustomWebLayout(){
		// Looked up again: endPlay clears the rootView field that a video shares with this layout.
		FrameLayout rootView = getRootView();
		if(rootView!= null && mFloatLayout!= null) {
            rootView.removeView(mFloatLayout);
        }
	}

	/**
	 * Compares by substring, so a class name fragment matches the top task's activity, for example
	 * "Main" matches "x.y.MainActivity".
	 */
	private boolean isForeground(Context context, String className) {
		if (context == null || TextUtils.isEmpty(className)) {
			return false;
		}

		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
		if (list != null && list.size() > 0) {
			ComponentName cpn = list.get(0).topActivity;
			System.out.println(cpn.getClassName());
			if (cpn.getClassName().contains(className)) {
				return true;
			}
		}

		return false;
	}

	/*
	检测类的方法
	 */
	public boolean  checkMethodInfo(JSONObject prms){

		try {
			String pkgClassName = prms.optString("classname");
			String funcName = prms.optString("funcname");
			Class clazz = Class.forName(pkgClassName);
			Method[] methods = clazz.getMethods();
			for(Method method : methods){
				String methodName = method.getName();
				if(funcName.equals(methodName))
					return true;
			}

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		return false;
	}

	private WebView syswv;

	private LinearLayout mFloatLayout;
	private ImageView webview_close_imageview;
	private ImageView webborderImageView;
	private FrameLayout videoFull;
	
	/**
	 * Builds the floating web panel from the systemweb layout, sized webW by webH and offset from
	 * the top-left corner by webPx and webPy. It attaches the panel, sets up the close button and
	 * background, configures and loads the WebView, and installs URL routing and a file-chooser
	 * client.
	 */
	private void createFloatView(String url,final int webW,final int webH,int webPx,int webPy,String showCloseBtn,String showBg,int closeBtnW,int closeBtnH){

        LayoutInflater inflater = getLayoutInflater();

		mFloatLayout = (LinearLayout) inflater.inflate(R.layout.systemweb, null);
		videoFull = (FrameLayout) mFloatLayout.findViewById(R.id.btwebview_video_full);
		
		videoFull.setVisibility(View.GONE);
		
		// 设置LayoutParam
		FrameLayout.LayoutParams framelayout_params=new FrameLayout.LayoutParams(webW,webH);
		framelayout_params.gravity=Gravity.TOP | Gravity.LEFT;
		framelayout_params.leftMargin=webPx;
		framelayout_params.topMargin=webPy;
		mFloatLayout.setLayoutParams(framelayout_params);
		
		addCustomWebLayout();

		syswv = (WebView)mFloatLayout.findViewById(R.id.system_webview);
		webview_close_imageview = (ImageView)mFloatLayout.findViewById(R.id.webview_close_imageview);
		webborderImageView= (ImageView)mFloatLayout.findViewById(R.id.webborderImageView);
		//设置按钮size大小
		if(closeBtnW>0 &&closeBtnH>0)
		{
			ViewGroup.LayoutParams para = webview_close_imageview.getLayoutParams();
			para.width = closeBtnW;
			para.height = closeBtnH;
			webview_close_imageview.setLayoutParams(para);
		}
		// Only the exact "0" hides the close button or the background; any other non-empty value
		// shows them.
		if("0".equals(showCloseBtn))
		{
			webview_close_imageview.setVisibility(View.GONE);
		}
		if("0".equals(showBg))
		{
			webborderImageView.setVisibility(View.GONE);
		}
		WebSettings webSettings = syswv.getSettings();
		webSettings.setJavaScriptEnabled(true);// 支持js
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT );
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(true);
        webSettings.setLoadsImagesAutomatically(true);

		webSettings.setDomStorageEnabled(true);
		//设置webview自适应宽度
		webSettings.setLoadWithOverviewMode(true);

		//透明背景
		syswv.setBackgroundColor(0);
		// The mixed-content setting exists only from API 21, so older devices skip it.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}

		syswv.loadUrl(url);

		// Immersive flags are applied only when the close button is shown and the screen is in
		// landscape.
		if(showCloseBtn.equals("1")){
			//横屏时隐藏底部导航栏
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
						View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
						View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
				syswv.setSystemUiVisibility(uiOptions);
			}
		}

		syswv.setWebViewClient(new WebViewClient(){
			//js触发
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// The checks are tried in order, so a URL that holds both "close=1" and
				// "t_jumpBrowser=1" closes the panel instead of opening a browser.
				if (url.contains("close=1")){
					//可以关闭
					closeCustomWebView(null);
				}
				else if(url.contains("reload=1")){
					//可以重新加载
					view.loadUrl(url);
				}else if (url.startsWith("mqqwpa:")) {
			        //处理qq客服链接
					try {
						startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;// 当处理客服协议时，不需要再执行其他处理。
				}
				else if(url.contains("t_jumpBrowser=1")){
					//跳转到外部浏览器打开链接 ，需要在自定义的url中添加 t_jumpBrowser=1
					url = url.replace("t_jumpBrowser=1", "");
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
					return true;
				}

				view.loadUrl(url);
				return true;
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			//仅指定渠道弹框告知用户，其他渠道按默认处理；证书无效的页面都不加载
			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				// Any platformType other than 1 takes the default WebViewClient handling.
				if (PlatformType.platformType != 1) {
					super.onReceivedSslError(view, handler, error);
					return;
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(InterfaceAndroid.this);
					builder.setMessage("SSL Error");
					builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							handler.cancel();
						}
					});
					builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							handler.cancel();
						}
					});
					final AlertDialog dialog = builder.create();
					dialog.show();
				}
			}

		});

		webview_close_imageview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeCustomWebView(null);
			}
		});

		syswv.setWebChromeClient(webChromeClient);
	}

    /**
     * Stores the page's chooser callback and opens an image picker with request code
     * REQUEST_CODE_PICK_IMAGE; onActivityResult completes it. The openFileChooser overloads serve
     * older WebView versions, and all of them end up in the two-argument form.
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {

        // For Android 5.0+
		@Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            mValueCallback = filePathCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i,"请选择要上传的图片"),REQUEST_CODE_PICK_IMAGE);
			return true;
        }

        // For Android 3.0+
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser( uploadMsg, "");
        }
 
        public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType ) {
            mUploadMsg  = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");

            startActivityForResult( Intent.createChooser( i, "请选择要上传的图片" ) ,REQUEST_CODE_PICK_IMAGE);
        }

 
        // For Android 4.1
        public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType, String capture ) {
            openFileChooser(uploadMsg, acceptType);
        }

		// 拦截js的alert，不弹出警告框
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
								 JsResult result) {
			// Returning true tells the WebView the alert was handled, so no dialog appears.
			return true;
		}
    };



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_CANCELED){
            if(mUploadMsg!=null) {
                mUploadMsg.onReceiveValue(null);
				mUploadMsg = null;
            }
            if(mValueCallback!= null) {
                mValueCallback.onReceiveValue(null);
				mValueCallback = null;
            }
		}

		if (requestCode == REQUEST_CODE_PICK_IMAGE) {

			try {
				Uri result = data == null || resultCode != RESULT_OK ? null
						: data.getData();

				if(mUploadMsg!=null) {
					mUploadMsg.onReceiveValue(result);
					mUploadMsg = null;
				}else if(mValueCallback != null){
					mValueCallback.onReceiveValue(new Uri[]{result});
					mValueCallback = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }

	/**
	 * Each distinct query key maps to its first value; for example, "?code=AB&code=CD&s=1" gives
	 * code "AB" and s "1".
	 */
	public static JSONObject paserUrlParam(Uri uri){
		JSONObject jsonObject = new JSONObject();
		try {
			Set<String> set = uri.getQueryParameterNames();
			for(String key : set){
				String value = uri.getQueryParameter(key);
				jsonObject.put(key, value);
			}

		}catch (JSONException e){
			e.printStackTrace();
		}

		return jsonObject;
	}
	@Override
	public void onNewIntent(Intent intent) {
		//把传入uri的参数回调给游戏
		Uri uri = intent.getData();
		if(uri != null) {
			JSONObject jsonObject = paserUrlParam(uri);
			try{
				jsonObject.put("functionName", "giftCodeBack");
			}catch (JSONException e){
				e.printStackTrace();
			}

            AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsonObject);
		}
	}

   	//屏幕适配要用
	public float getAdaptationScale(){
		float dWidth = 1136f;
		float dHeight = 640f;

		WindowManager wm = gameactivity.getWindowManager();
		float crrWidth = wm.getDefaultDisplay().getWidth();
		float crrHeight = wm.getDefaultDisplay().getHeight();

		float scale = 1.0f;
		if((crrWidth/dWidth) < (crrHeight/dHeight)){
			scale = crrWidth/dWidth;

		}else{
			scale = crrHeight/dHeight;
		}


		return scale;


	}

	/**
	 * Static, and needs instances to be set.
	 */
	public static String getDeviceInfo(){
		return PlatformUtil.getDeviceInfo(instances.gameactivity).toString();
	}

	/**
	 * Sends the six bar and unsafe-area sizes from BTDeviceSDK in one getDeviceFeature message.
	 */
	public void getDeviceFeature(JSONObject prms) {
		JSONObject json = new JSONObject();
		try{
			json.put("functionName", "getDeviceFeature");
			int statusBarHeight = BTDeviceSDK.getInstance().getStatusBarHeight();
			int navigationBarHeight = BTDeviceSDK.getInstance().getNavigationBarHeight();
			int topDangerHeigth = BTDeviceSDK.getInstance().getTopDangerHeigth();
			int bottomeDangerHeight = BTDeviceSDK.getInstance().getBottomDangerHeight();
			int leftDangerWidth = BTDeviceSDK.getInstance().getLeftDangerWidth();
			int rightDangerWidth = BTDeviceSDK.getInstance().getRightDangerWidth();

			json.put("statusBarHeight",statusBarHeight);
			json.put("navigationBarHeight",navigationBarHeight);
			json.put("topDangerHeigth",topDangerHeigth);
			json.put("bottomDangerHeight",bottomeDangerHeight);
			json.put("leftDangerWidth",leftDangerWidth);
			json.put("rightDangerWidth",rightDangerWidth);
		}catch (JSONException e){
			e.printStackTrace();
		}
		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", json);
	}

	public void retentionHHW(JSONObject prms){
		String content = prms.optString("content");

		HainaReport.getInstance().addRetention("https://report.example", "YOUR_APP_ID",
				"YOUR_APP_KEY", content);
	}




	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
        BTDeviceSDK.getInstance().onWindowFocusChanged(hasFocus);
    }

	public void getCustomWebViewDangerHeigth(JSONObject prms) {
		JSONObject json = new JSONObject();
		try{
			int topDangerHeigth = BTDeviceSDK.getInstance().getTopDangerHeigth();

			// For one manufacturer, when the global setting force_black is 1, the status bar
			// height replaces the top danger height.
			if(Build.MANUFACTURER.toLowerCase().contains("xiaomi")){
				if(Settings.Global.getInt(getContentResolver(),"force_black", 0)  == 1){
					//系统设置force_black开启时改用状态栏高度
					topDangerHeigth = BTDeviceSDK.getInstance().getStatusBarHeight();
				}
			}

            json.put("functionName", "getCustomWebViewDangerHeigth");
			json.put("topDangerHeigth",topDangerHeigth);
		}catch (JSONException e){
			e.printStackTrace();
		}
		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", json);
	}

	/**
	 * Returns false only when a refusal was stored less than two days ago. Two days is 172,800,000
	 * ms, which fits in an int; a refusal one day old gives 86,400,000, which is under the limit,
	 * so the result is false.
	 */
	public boolean shouldOpenPermission(){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(instances);
		long last = sp.getLong("refusePermission",0);
		long now = System.currentTimeMillis();

		boolean isTimeEnough = now - last < 1000*60*60*24*2;
		if(!isTimeEnough){
			//距上次拒绝超过2天，再次提示
			return true;
		}

		if(last == 0){
			//从来没点过授权
			return true;
		}
		return false;
	}

	public void requestPermissions(Context context){
		if(shouldOpenPermission()) {
			BTPermissions.requestPermissions(context);
		}
	}

	/**
	 * The caller's own functionName is echoed back, so the reply goes to whatever handler name the
	 * caller chose.
	 */
	public void checkPermission(JSONObject prms){
		String functionName = prms.optString("functionName");
		String permission = prms.optString("permission");
		String result = BTPermissions.checkPermissions(instances, permission);

		JSONObject json = new JSONObject();
		try{

			json.put("functionName", functionName);
			json.put("result", result);
		}catch (JSONException e){
			e.printStackTrace();
		}
		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", json);

	}

	public void requestPermission(JSONObject prms){
		if(shouldOpenPermission()) {
			String permission = prms.optString("permission");
			BTPermissions.requestPermissions(instances, permission);
		}
	}

    /**
     * Endpoint queried by getUserAgreement; it is public and can be reassigned.
     */
    public String hhw_agreement_url = "http://agreement.example/phone/helper/getagreeversion";
    /**
     * Asks the server for the current agreement version with pl and os. If the status is non-zero
     * and the version differs from the stored one, it opens UserAgreementActivity and sends no
     * reply. Otherwise it replies result 1 and may request permissions. A non-zero response code
     * or any parse failure replies result 0.
     */
    public void getUserAgreement(JSONObject prms) {
	    //请求服务器返回版本
        //不一致显示用户协议
        //一致不显示
	    BTLog.d("useragreement", "getuseragreement");
	    String pl = prms.optString("pl");

        HttpParams params = new HttpParams();
        params.put("pl", pl);
        params.put("os", "android");

        String url = hhw_agreement_url;
		final JSONObject json = new JSONObject();
        HttpClient.defaultClient().httpGetInMainThread(url, params, new HttpCallback() {
            @Override
            public void onResponse(int code, String result) {
                if (code == 0) {
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        // The data field holds a JSON string, so it is parsed a second time to
                        // reach status, version and agreeUrl.
                        String datasString = resultJson.getString("data");
                        JSONObject data = new JSONObject(datasString);
						int status = data.optInt("status");
						String agreeVersion = data.optString("version");
						String agreeUrl = data.optString("agreeUrl");
                        String localAgreeVersion = getAgreementVersion(gameactivity.getApplicationContext());
						if (status !=0 && !agreeVersion.equals(localAgreeVersion)){
                        	//显示
							Intent intent = new Intent(gameactivity, UserAgreementActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("agreeUrl", agreeUrl);
							intent.putExtra("agreeVersion", agreeVersion);
							startActivity(intent);
                        }else{
                        	try{
								json.put("functionName", "getUserAgreement");
								json.put("result", 1);
							}catch (JSONException e){
								e.printStackTrace();
							}
							AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", json);
                        	//请求权限
							requestPermissions(InterfaceAndroid.this);
                        }
					} catch (Exception e) {
						try{
							json.put("functionName", "getUserAgreement");
							json.put("result", 0);
						}catch (JSONException ex){
							ex.printStackTrace();
						}
						AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", json);
					}
                } else {
					try{
						json.put("functionName", "getUserAgreement");
						json.put("result", 0);
					}catch (JSONException ex){
						ex.printStackTrace();
					}
					AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", json);
				}
            }
        });
    }

    /**
     * Returns the stored version as the file's raw contents, not trimmed, so "3\n" does not equal
     * "3". When the file is missing, it creates an empty one and returns "", so on first run any
     * non-empty server version differs.
     */
    public static String getAgreementVersion(Context context) {
		File agreeFilePath = new File(context.getFilesDir() + "/sdk/agreement");
		BTLog.d("useragreement", String.valueOf(agreeFilePath));
		if (agreeFilePath.exists()) {
			try {
				InputStream is = new FileInputStream(agreeFilePath);
				byte[] buff = new byte[is.available()];
				is.read(buff);
				is.close();
				return new String(buff);
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		}else {
			try {
				File f = agreeFilePath.getParentFile();
				if (!f.exists())
					f.mkdirs();
				agreeFilePath.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return "";
		}
	}
	
	public void deleteAgreementVersion(JSONObject prms) {
		UserAgreementActivity.deleteAgreementVersion(gameactivity);
	}
	/**
	 * Registers audio objects on the native side; it needs the game library loaded first.
	 */
	public native void btAudioSetAndroidObjects();

	/**
	 * Default uncaught-exception handler that sends a Java crash report to crashHost, then passes
	 * the exception to the handler that was installed before it and ends the process.
	 */
	public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {
		private InterfaceAndroid act = null;
		Thread.UncaughtExceptionHandler oldHandler = null;

		public DefaultExceptionHandler(InterfaceAndroid act, Thread.UncaughtExceptionHandler oldHandler) {
			this.act = act;
			this.oldHandler = oldHandler;
		}

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			ex.printStackTrace();
			try {
				sendCrashReport(thread, ex);
				Thread.sleep(500);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void sendCrashReport(final Thread thread, final Throwable ex) throws PackageManager.NameNotFoundException {
			// When BuglyReport says this message needs no report, the app finishes, goes home and
			// kills itself without calling the previous handler.
			if (!BuglyReport.isBugNeedSend(act.gameactivity, ex.getLocalizedMessage())) {
				//不需要上报时直接退出
				act.gameactivity.finish();
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				InterfaceAndroid.this.startActivity(startMain);
				android.os.Process.killProcess(android.os.Process.myPid());
				return;
			}

			//拼接异常及其cause链的堆栈，最多10层
			StringBuffer exceptionStr = new StringBuffer();
			Throwable cause = ex;
			for (int j = 0; j < 10; j++) {
				exceptionStr.append(cause.getClass().getName() + " "
						+ (cause.getLocalizedMessage() != null ? cause.getLocalizedMessage() : "") + "\n");
				StackTraceElement[] elements = cause.getStackTrace();
				for (int i = 0; i < elements.length; i++) {
					exceptionStr.append("\t at " + elements[i].toString() + "\n");
				}
				cause = cause.getCause();
				if (cause == null) {
					break;
				}
			}

			String crashHost = (String) proMap.get("crashHost");
			// Without a crash host, the previous handler takes over and nothing is posted.
			if (isNullOrEmpty(crashHost)) {
				BTLog.i("sdklib", "not set crashHost in bt.properties");
				if (oldHandler != null) {
					BTLog.d("sdklib", "oldHandler not null");
					oldHandler.uncaughtException(thread, ex);
				}
				return;
			}

			final String url = crashHost + "/index.php";
			final HttpParams datas = new HttpParams();
			// Script-supplied crash info goes in first, followed by the fixed fields env "java",
			// platform, game name, device, elapsed foreground time, package, UUID and version.
			if (crashInfo != null) {
				Iterator<String> iterator = crashInfo.keys();
				while (iterator.hasNext()) {
					String nameValuePair = iterator.next();
					datas.put(nameValuePair, crashInfo.optString(nameValuePair));
					BTLog.d("sdklib", nameValuePair + ":" + crashInfo.optString(nameValuePair));
				}
			}
			datas.put("env", "java");
			datas.put("pl", getPlatform());
			datas.put("os", "android");
			datas.put("gn", getGameName());
			datas.put("MODEL", Build.MODEL);
			datas.put("SystemVersion", Build.VERSION.RELEASE);
			datas.put("timecount", String.valueOf(timeI) + "s");
			datas.put("packagename", packageName);
			datas.put("uuid", getUuid());
			// A failed package lookup throws out of sendCrashReport to uncaughtException, which
			// only prints it, so in that case nothing is posted and the process is not killed
			// here.
			datas.put("AppVersion", getPackageManager().getPackageInfo(packageName, 0).versionName);
			datas.put("name", ex.getLocalizedMessage());
			datas.put("detail", exceptionStr.toString());

			// The post runs on its own thread. After it returns, the previous handler is called
			// with any exception it throws ignored, then the app goes home and the process is
			// killed.
			new Thread(new Runnable() {
				@Override
				public void run() {
					BTLog.d("crash", "sendDataByPost");
					act.sendDataByPost(url, datas);
					if (oldHandler != null) {
						BTLog.d("sdklib", "oldHandler not null");
						try {
							oldHandler.uncaughtException(thread, ex);
						} catch (Exception e) {
						}
					}
					Intent startMain = new Intent(Intent.ACTION_MAIN);
					startMain.addCategory(Intent.CATEGORY_HOME);
					startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					InterfaceAndroid.this.startActivity(startMain);
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}).start();
		}
	}

	public enum fanctionType {
		K_ENTER_GAMESERVE,
		K_CREATE_NEWROLE,
		K_ENTER_THEGAMEHALL,
		K_OUTOF_STORYLINE,
		K_ROLE_LEVEL,
		K_FB_FEED,
		kComeInMainLayer,
		kNewPlatformAccount
	}
}

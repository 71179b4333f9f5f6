/*
 * Shows one web page at a time as a floating panel over the activity's root view, sized and placed
 * from JSON parameters, and reports open, URL-change and close events back through
 * AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", ...) tagged with an ActionType. A
 * single shared instance holds the panel, its WebView and the isOpenBrowser flag, so
 * closeCustomWebView must run before another page can be opened. The host activity has to forward
 * onActivityResult, onPause and onResume so that file uploads the page starts get answered and the
 * WebView pauses with it. preloadFloatView loads a URL in a separate, never-attached WebView and
 * reports when it finishes, and doCustomWebViewAction drives back, forward and reload on the
 * panel.
 */
package com.platform.unitils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivino.GameTemplate.R;

import java.util.HashMap;
import java.util.Map;

import newsdk.base.BTLog;
import newsdk.base.InterfaceSDK;
import newsdk.base.GameConfigObject;
import newsdk.base.SampleWebViewClient;
import newsdk.easyndk.AndroidNDKHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity field and getRootView() are not declared here and come from the FunctionBase
 * superclass chain.
 */
public class InnerBrowser  extends FunctionBase{

	/**
	 * WebView of the most recently built panel; closing does not clear it, so onPause, onResume
	 * and doCustomWebViewAction still reach the last panel after it is removed.
	 */
	private WebView syswv = null;
	private static InnerBrowser _instance = null;
	/**
	 * Root of the inflated panel; closeCustomWebView also uses its context to find the activity to
	 * finish in exclusive mode.
	 */
	private LinearLayout mFloatLayout = null;
	private ImageView webview_close_imageview = null;
	private ImageView webborderImageView = null;
	/**
	 * Container that takes over from the WebView's parent while the page shows a fullscreen custom
	 * view such as video.
	 */
	private FrameLayout videoFull;
	private View videoCustomView;
	
	/**
	 * Remembered when the panel is added so removal targets the same parent.
	 */
	private FrameLayout rootView = null;
	
	/**
	 * Nonzero only after an "exclusive" parameter was parsed; it is reset only when the close path
	 * finishes the activity, so an open call without the parameter keeps the previous value.
	 */
	public int exclusive = 0;
	
	private boolean isOpenBrowser = false;
	
	private String TAG = "webview";
	/**
	 * Request code that onActivityResult matches to deliver a picked image to the page.
	 */
	private final static int REQUEST_CODE_PICK_IMAGE = 0;     
    /**
     * Pending upload callbacks, one for the single-Uri chooser form and one for the Uri[] form;
     * each is held until onActivityResult answers and clears it.
     */
    private ValueCallback<Uri> mUploadMsg;  
    private ValueCallback<Uri[]> mValueCallback;
	public InnerBrowser(Activity pActivity){
		super(pActivity);
	}
	
	/**
	 * Creates the instance on first use; every call rebinds activity to the caller, while views
	 * built earlier stay with the activity that inflated them.
	 */
	public static InnerBrowser getInstance(Activity activity){
		if(_instance == null){
			_instance = new InnerBrowser(activity);
		}
		_instance.activity = activity;
		return _instance;
	}
	
	/*
	 * 打开内嵌的网页
	 * @ param  String url，打开的网址
	 * @ param webW 网页宽度
	 * @ param webH 网页高度
	 * @ param webPx 网页左上角坐标
	 * @ param webPy 网页左上角坐标
	 * @ param closeBtnW 关闭按钮宽度
	 * @ param closeBtnH 关闭按钮高度
	 * @ param showCloseBtn 是否显示关闭按钮,1显示，0不显示
	 * @ param showBg 是否显示边框背景,1显示，0不显示
	 */
	public void openCustomWebView(JSONObject prms){
		// Does nothing while a panel is open. Missing size or position keys read as 0 through
		// optInt, and negative values are rejected, which also rules out MATCH_PARENT (-1) and
		// WRAP_CONTENT (-2).
		System.out.println("InnerBrowser openCustomWebView");
		if(isOpenBrowser){
			return;
		}
		System.out.println(prms);
		String url = prms.optString("url");  //打开的网址 ---> 必填
		int webW = prms.optInt("webW"); //打开的网址宽度 ---> 选填
		int webH = prms.optInt("webH"); //打开的网址高度--->选填
		int webPx = prms.optInt("webPx"); //打开的网址左上角x坐标-->选填
		int webPy = prms.optInt("webPy"); //打开的网址左上角y坐标-->选填
		
		int closeBtnW = prms.optInt("closeBtnW"); // ---> 选填
		int closeBtnH = prms.optInt("closeBtnH"); // ---> 选填
		
		
		String showCloseBtn = prms.optString("showCloseBtn"); //关闭按钮是否显示，1为显示，0为不显示 --->必填
		String showBg = prms.optString("showBg"); //边框背景是否显示，1为显示，0为不显示 --->必填
		if("".equals(url)||webW < 0||webH < 0||webPx < 0||webPy < 0||"".equals(showBg)||"".equals(showCloseBtn)){
			BTLog.e(TAG, "openCustomWebView param error");
			return;
		}
		// Integer.parseInt throws NumberFormatException on a non-numeric value, which leaves this
		// method before isOpenBrowser is set.
		String _exclusive = prms.optString("exclusive");
		if(!"".equals(_exclusive)){
			exclusive = Integer.parseInt(_exclusive);
		}
		// The flag is set before the view is built, so a repeated call during construction returns
		// early.
		isOpenBrowser = true;
		createFloatView(url,webW,webH,webPx,webPy,showCloseBtn,showBg,closeBtnW,closeBtnH);
		
	}
	
	
	/*
	 * 关闭内嵌的网页
	 * 
	 */
	public void closeCustomWebView(JSONObject prms){
		// Order matters: the panel is removed, the "close" event is sent, and then the flag is
		// cleared so a new panel may open.
		System.out.println("InnerBrowser closeCustomWebView");
		if(!isOpenBrowser){
			return;
		}
		removeLastCustomWebLayout();
		browserCallBack("close", "0", null);
		isOpenBrowser = false;
		// Only callers passing null finish the activity: the close button and a close=1 URL.
		// Callers passing a JSON object keep the activity even in exclusive mode.
		if(exclusive != 0 && prms == null){
			System.out.println("InnerBrowser closeCustomWebView finish activity");
			((Activity) mFloatLayout.getContext()).finish();
			exclusive = 0;
		}
	}
	
/**
 * Reports ActionType kCacheWebUrlResult. An empty url answers at once with errornu 1. Otherwise
 * one JSON object is reused and resent on each onPageFinished, with that url and errornu set to
 * the string "0".
 */
public void preloadFloatView(JSONObject param) throws JSONException {

    	String url = param.optString("url");
    	
    	final JSONObject jsonObject = new JSONObject();
	   	jsonObject.put("ActionType", InterfaceSDK.kCacheWebUrlResult);
	   	jsonObject.put("errornu", 0);
    	
	  	if(url.length() <= 0){
	   		jsonObject.put("errornu", 1);
	   		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsonObject);
	   		return;
    	}
	  	
	  	WebView webView = new WebView(activity);
	 
	  	WebSettings webSettings = webView.getSettings();
	 
	  	webSettings.setAllowFileAccess(false);
	    webSettings.setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);
	    webSettings.setUseWideViewPort(true);
	    webSettings.setSupportZoom(true);
	    webSettings.setLoadsImagesAutomatically(true);
	    webSettings.setDomStorageEnabled(true);
	    webSettings.setLoadWithOverviewMode(true);
	    
		webView.setBackgroundColor(0);
		
		webView.removeJavascriptInterface("searchBoxJavaBridge_");  
	 	webView.removeJavascriptInterface("accessibility");  
    	webView.removeJavascriptInterface("accessibilityTraversal");  
	 
	    webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
	 
	    // A "debug" value of "1" or "true" turns on remote debugging. The call is static, so it
	    // applies to every WebView in the process.
	    String debug = GameConfigObject.getInstance().get("debug");
	    if(debug.equals("1")||debug.equals("true")){
	    	WebView.setWebContentsDebuggingEnabled(true);
	    }
	 
	    webView.setWebViewClient(new WebViewClient() {  
	 	   	
	    	@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedHttpError(WebView view_arg,
					WebResourceRequest request, WebResourceResponse errorResponse) {
				super.onReceivedHttpError(view_arg, request, errorResponse);
				errorResponse.getStatusCode();
			}
	    	
			@Override
	        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
	            // Refuse pages with SSL certificate errors
	            handler.cancel();
	        }
	    	
		 	@Override 
		 	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		 		BTLog.i("webview", "preload onPageStarted "+url);
				super.onPageStarted(view, url, favicon);
			}
		 	   
		 	@Override
			public void onPageFinished(WebView view, String url) {
		 		BTLog.i("webview", "preload onPageFinished "+url);
				super.onPageFinished(view, url);
				
				try{
					BTLog.i("webview", "url=" + url);
					jsonObject.put("url", url);
					jsonObject.put("errornu", "0");
			    	AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsonObject);
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
	 	});
	 	
	 	BTLog.i("webview", "load url "+url);
		webView.loadUrl(url);
    }
	 
	/**
	 * Builds the panel. It inflates the layout, sizes and places it, adds it to the root, then
	 * configures the WebView, loads the url, reports "open" and installs the clients.
	 */
	private void createFloatView(String url,int webW,int webH,int webPx,int webPy,String showCloseBtn,String showBg,int closeBtnW,int closeBtnH){
		LayoutInflater inflater = activity.getLayoutInflater();
		// Inflating with a null parent drops the XML root's layout params; the FrameLayout params
		// set below replace them.
		mFloatLayout = (LinearLayout)inflater.inflate(R.layout.systemweb, null);
		videoFull = (FrameLayout) mFloatLayout.findViewById(R.id.btwebview_video_full);
		videoFull.setVisibility(View.GONE);
			
		// Example: webW 800, webH 600, webPx 40 and webPy 20 give an 800x600 panel 40px from the
		// left and 20px from the top of the root.
		FrameLayout.LayoutParams framelayout_params =new FrameLayout.LayoutParams(webW, webH);
		framelayout_params.gravity = Gravity.LEFT | Gravity.TOP;
		framelayout_params.leftMargin = webPx; 
		framelayout_params.topMargin = webPy; 
		mFloatLayout.setLayoutParams(framelayout_params);
		
		syswv = (WebView)mFloatLayout.findViewById(R.id.system_webview);
		webview_close_imageview = (ImageView)mFloatLayout.findViewById(R.id.webview_close_imageview);
		webborderImageView = (ImageView) mFloatLayout.findViewById(R.id.webborderImageView);
		
		// The close button is resized only when both sizes are positive; otherwise it keeps its
		// layout size.
		if(closeBtnW > 0 && closeBtnH > 0){
			ViewGroup.LayoutParams para = webview_close_imageview.getLayoutParams();
			para.width = closeBtnW;
			para.height= closeBtnH;
			webview_close_imageview.setLayoutParams(para);
		}
		
		// Only the exact string "0" hides; "1" or any other non-empty value leaves the button
		// shown.
		if("0".equals(showCloseBtn)){
			webview_close_imageview.setVisibility(View.GONE);
		}
		
		if("0".equals(showBg)){
			webborderImageView.setVisibility(View.GONE);
		}
		
		// If getRootView() returns null the panel is never attached, yet the url still loads and
		// "open" is still reported.
		addCustomWebLayout();
		
		WebSettings webSettings = syswv.getSettings();
		
		webSettings.setSavePassword(false);
		webSettings.setAllowFileAccess(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
			
		syswv.setBackgroundColor(0);  // 设置背景透明
		syswv.removeJavascriptInterface("searchBoxJavaBridge_");  
		syswv.removeJavascriptInterface("accessibility");  
		syswv.removeJavascriptInterface("accessibilityTraversal");  
		// This setting is applied only on API 21 and later here, while preloadFloatView calls it
		// unconditionally.
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
	    		webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
	       }
		
		String debug = GameConfigObject.getInstance().get("debug");
		if(debug.equals("1")||debug.equals("true")){
			WebView.setWebContentsDebuggingEnabled(true);
		}
			
		syswv.loadUrl(url);
		
		// The "open" event carries the url's query parameters as JSON fields; browserCallBack
		// writes ActionType, errornu and sdkAction afterwards, so those keys overwrite any query
		// parameters with the same names.
		browserCallBack("open", "0", paramToMap(url));
		// Immersive flags hiding the status and navigation bars are applied only when the close
		// button is shown and the device is in landscape.
		if(showCloseBtn.equals("1") && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){        
			int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | 
			        			View.SYSTEM_UI_FLAG_FULLSCREEN |    //hide statusBar
			        			View.SYSTEM_UI_FLAG_LAYOUT_STABLE | 
			        			View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY|
			        			View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
			        			View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; //hide navBar
			//设置可见性
			syswv.setSystemUiVisibility(uiOptions);
		}
		
		
		syswv.setWebViewClient(new SampleWebViewClient(){
	
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				browserCallBack("urlChange", "0", paramToMap(url));
				
				// These are plain substring tests, so "noclose=1" anywhere in the URL, including
				// the path, also matches.
				if(url.contains("close=1")){
					closeCustomWebView(null);
				}else if(url.contains("reload=1")){
					view.loadUrl(url);
				}else if(url.startsWith("mqqwpa:")){  //点击QQ客服按钮
					try{
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						activity.startActivity(i);
					}catch(Exception e){
						e.printStackTrace();
					}
					return true;
				}else if(url.contains("t_jumpBrowser=1")){  //支持用户在网页中自已跳转到第三方游览器
					Uri uri;
					url = url.replace("t_jumpBrowser=1", "");
					uri = Uri.parse(url);
			        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			        try{
			        	activity.startActivity(intent);
			        }catch(Exception e){
			        	
			        }
			        // Returning true keeps the panel on its current page even when no app handled
			        // the intent and the exception was swallowed.
			        return true;
				}
				view.loadUrl(url);
				return true;
			}
	
			@Override
	        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
				// A platformType other than 1 defers to the superclass handling; for 1 a dialog is
				// shown in which both buttons cancel the load.
				if(PlatformType.platformType != 1){
		            super.onReceivedSslError(view, handler, error);
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		            builder.setMessage("SSL Error");
		            // The dialog only tells the user: a page with an invalid certificate is never loaded.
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
			
			@Override 
         	public void onPageStarted(WebView view, String url, Bitmap favicon) {
         		BTLog.i("webview", "onPageStarted");
				super.onPageStarted(view, url, favicon);
			}
		});

			// Same path as a close=1 URL, so in exclusive mode tapping the button also finishes
			// the activity.
			webview_close_imageview.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				closeCustomWebView(null);
			}
		});
		// The chrome client is one field created with the instance, so its callbacks read whatever
		// syswv and videoFull hold at the time they fire.
		syswv.setWebChromeClient(webChromeClient);
	}
	
	private void addCustomWebLayout(){
		rootView = getRootView();
		if(rootView != null && mFloatLayout != null){
			rootView.addView(mFloatLayout);
		}
	}
	
	private void removeLastCustomWebLayout(){
		if(rootView != null && mFloatLayout != null){
			rootView.removeView(mFloatLayout);
		}
	}
	
	
	/**
	 * Handles file upload requests, page alerts and fullscreen custom views for the panel's
	 * WebView.
	 */
	private WebChromeClient webChromeClient = new WebChromeClient(){
	
		@Override
		public boolean onShowFileChooser(WebView webView,
				ValueCallback<Uri[]> filePathCallback,
				WebChromeClient.FileChooserParams fileChooserParams) {
			// A second chooser request before a result arrives overwrites the stored callback.
			mValueCallback = filePathCallback;
			// 无论web页面需要上传的文件是什么类型，统一都返回图片类型
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);                       
			intent.addCategory(Intent.CATEGORY_OPENABLE);  
			intent.setType("image/*");  

			activity.startActivityForResult(Intent.createChooser(intent,"请选择要上传的图片"), REQUEST_CODE_PICK_IMAGE);			
			return true;
		}

         // These overloads carry no @Override. All three end in this two-argument form, which
         // ignores acceptType and capture and stores the single-Uri callback.
         public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {  
            mUploadMsg = uploadMsg;  

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);                       
            intent.addCategory(Intent.CATEGORY_OPENABLE);  
            intent.setType("image/*");  

            activity.startActivityForResult(Intent.createChooser(intent,"请选择要上传的图片"), REQUEST_CODE_PICK_IMAGE);

         }  

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {  
             openFileChooser(uploadMsg, "");  
        }  

         public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {    
             openFileChooser(uploadMsg, acceptType);
         } 

         @Override
         public boolean onJsAlert(WebView view, String url, String message,
                       JsResult result) {
                   // The alert is not shown, but confirmed, so the page's script goes on.
                   result.confirm();
                   return true;
         }

		@Override
		public void onHideCustomView() {
			// Undoes onShowCustomView: it removes the custom view, hides the container and shows
			// the WebView's parent again.
			super.onHideCustomView();
			
			videoFull.removeView(videoCustomView);
			videoFull.setVisibility(View.GONE);
			((View)(syswv.getParent())).setVisibility(View.VISIBLE);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// The WebView's parent is hidden while the page's custom view fills videoFull.
			videoCustomView = view;
			videoFull.setVisibility(View.VISIBLE);
			((View)(syswv.getParent())).setVisibility(View.GONE);
			videoFull.addView(videoCustomView);
		}
    };
	
	 /**
	  * A cancelled result answers both pending callbacks with null for any request code, so the
	  * request-code branch then finds nothing left to answer.
	  */
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {   
 	   if (resultCode==Activity.RESULT_CANCELED) {  
 		   if (mUploadMsg != null) {  
                mUploadMsg.onReceiveValue(null);  
                mUploadMsg = null;  
 		   }
 		   if (mValueCallback != null) {
 				mValueCallback.onReceiveValue(null);
 			    mValueCallback = null;
 		   }
         }
 	   // Example: RESULT_OK with null data gives result null, and a Uri[] callback then receives
 	   // new Uri[]{null}. The single-Uri callback takes precedence if both are set.
 	   if (requestCode == REQUEST_CODE_PICK_IMAGE) {
 		  try {
 		  Uri result = null;
 		  if(data != null && resultCode == Activity.RESULT_OK){
 			 result = data.getData();
 		  }
           if (mUploadMsg != null) {
                 mUploadMsg.onReceiveValue(result);
                 mUploadMsg = null;
           } else if (mValueCallback != null) {
        	   mValueCallback.onReceiveValue(new Uri[] { result });
        	   mValueCallback = null;
           }
 		  } catch (Exception ex) {
 			ex.printStackTrace();
 		  }
       }  
      } 


	/**
	 * Forwards to the last built WebView even after its panel was closed, since syswv is not
	 * cleared.
	 */
	public void onPause() {
		if (syswv != null) {
			syswv.onPause();
		}
	}

	public void onResume() {
		if (syswv != null) {
			syswv.onResume();
		}
	}

	/**
	 * Accepts "goBack", "reload" or "goForward" and ignores any other value, as well as calls made
	 * before any panel was built.
	 */
	public void doCustomWebViewAction(JSONObject prms) {
		String action = prms.optString("action");
		if(syswv == null){
			return ;
		}
		if("goBack".equals(action)){
			syswv.goBack(); 
		}else if("reload".equals(action)){
			syswv.reload();
		}else if("goForward".equals(action)){
			syswv.goForward();
		}
	}
	
	public Map<String,String> paramToMap(String paramStr) {
		Map<String,String> resMap = new HashMap<String,String>();
		int index = paramStr.indexOf("?");
		if(index > 0){
			 paramStr = paramStr.substring(index+1);
			 String[] arrs = paramStr.split("&");
			 for(String ele:arrs){
				 String[] params = ele.split("=");
				 if(params.length > 1){
					 resMap.put(params[0], params[1]);
				 }
			 }
		}
		return resMap;
	}
	
	/**
	 * URL parameters are copied first, so the fixed keys written afterwards win on name clashes. A
	 * JSONException is printed and the message is still sent with whatever fields were already
	 * set.
	 */
	public void browserCallBack(String action,String errornu,Map<String,String> urlparams) {
		JSONObject jsonObject = new JSONObject();
		try {
			if(urlparams != null){
				for (Map.Entry<String,String> entry : urlparams.entrySet())   
				{
					String key = entry.getKey().toString();
					String value = entry.getValue().toString();
					jsonObject.put(key,value);
				}
			}
			jsonObject.put("ActionType", InterfaceSDK.kWebViewResUrlParms);
	    	jsonObject.put("errornu",errornu);
	    	jsonObject.put("sdkAction",action);
		} catch (JSONException e) {
			e.printStackTrace();
		}

    	AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jsonObject);
	}
}

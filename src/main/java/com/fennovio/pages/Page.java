/*
 * Base class for screens drawn into one Activity: each page inflates a root view, installs it with
 * setContentView when shown, and keeps a link to the page that opened it. The constructor stores
 * the activity, the previous page and the parameter Bundle, caches the screen size in static
 * fields on first use, and then calls onCreate, which subclasses extend to build their views.
 * start shows the page and records it as PlatformActivity.currentPage. forward goes back by
 * re-showing the previous page and handing it a code and Bundle through onForward, or finishes the
 * activity when there is no previous page. Resource lookups go by name through Utils.findResID,
 * and a shared static Handler drives the auto-closing loading dialog.
 */
package com.fennovio.pages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovio.activity.PlatformActivity;
import com.fennovio.http.HttpClient;
import com.fennovio.utils.Utils;

public class Page implements View.OnClickListener {
    /**
     * Shared by all pages and created by the first onCreate; the loading-dialog timeouts are
     * posted to it.
     */
    protected static Handler handler;
    protected LayoutInflater inflater;
    protected boolean isShow;
    protected ViewGroup rootView;
    protected Activity activity;
    /**
     * Stays -1 until a constructor measures the screen; after that every page shares the value for
     * dialog and content sizing.
     */
    public static  int screenWidth=-1;
    public static  int screenHeight=-1;
    protected Page prevPage;
    private Dialog loadingDialog;
    protected Bundle parameter;
    public Page(Activity activity) {
        this(activity, null);
    }
    public Page(Activity activity, Page prevPage) {
        this(activity, prevPage, null);
    }
    public Page(Activity activity, Page prevPage, Bundle parameter) {
        this.activity = activity;
        if(prevPage != null)this.prevPage = prevPage;
        this.parameter = parameter;
        this.inflater = LayoutInflater.from(activity);
        if(screenWidth==-1||screenHeight==1){
            DisplayMetrics dm=new DisplayMetrics();
            WindowManager wm= (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getMetrics(dm);
            DisplayMetrics dm2=new DisplayMetrics();
                // On Android N and later outside multi-window mode the real display size is used,
                // which includes the system-decoration areas that getMetrics leaves out; if that
                // throws, dm is used instead. In multi-window mode or on older releases dm is used
                // directly.
                if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.N){
                    if(!activity.isInMultiWindowMode()){
                        try{
                            wm.getDefaultDisplay().getRealMetrics(dm2);
                            screenHeight= dm2.heightPixels;
                            screenWidth=dm2.widthPixels;
                            Log.e("Page0","Page: screenHeight:"+screenHeight+"-------screenWidth"+screenWidth);
                        }catch(Exception e){
                            screenHeight=dm.heightPixels;
                            screenWidth=dm.widthPixels;
                        }
                    }else{
                        screenWidth=dm.widthPixels;
                        screenHeight=dm.heightPixels;
                        Log.e("Page1","Page: screenHeight:"+screenHeight+"-------screenWidth"+screenWidth);
                    }
                }else{
                    screenWidth=dm.widthPixels;
                    screenHeight=dm.heightPixels;
                }

        }
        // onCreate is called last, from inside this constructor, so overrides run before any
        // subclass constructor body and can rely only on the fields assigned above.
        onCreate();
    }

    protected void onCreate() {
        if(handler == null) handler = new Handler();
    }

    protected Bundle getParameter() {
        return parameter;
    }

    public Page getPrevPage() {
        return prevPage;
    }
    public void setPrevPage(Page prevPage) {
        this.prevPage = prevPage;
    }

    protected void initView(String res) {
        // A failed name lookup or inflation is printed and swallowed, so the page carries on
        // without that layout.
        try{
            initView(findLayoutID(res));
        } catch(Exception e){
            e.printStackTrace();
        }
    }
    protected void initView(int resid) {
        // Inflated with no parent; show later installs it as the activity's content.
        rootView = (ViewGroup)inflater.inflate(resid, null);
    }
    protected int findLayoutID(String resid) {
        return Utils.findResID(activity, resid, "layout");
    }

    protected int findStringID(String resid) {
        return Utils.findResID(activity, resid, "string");
    }
    protected int findID(String resid) {
        return Utils.findResID(activity, resid, "id");
    }
    protected int findStyleID(String resid) {
        return Utils.findResID(activity, resid, "style");
    }
    protected int findAnimID(String resid) {
        return Utils.findResID(activity, resid, "anim");
    }
    public int findDrawableID(String resid) {
        return Utils.findResID(activity, resid, "drawable");
    }

    public int findColorID(String resid) {
        return Utils.findResID(activity, resid, "color");
    }
    public View findViewById(String resid) {
        // Searches only rootView, so it must not be called before rootView is set.
        return rootView.findViewById(findID(resid));
    }
    public String getString(String resid) {
        return activity.getString(findStringID(resid));
    }
    @Override
    public void onClick(View v) {
    }
    public void forward(int code, Bundle parameter) {
        // isShow is set by show and never cleared in this class, so the previous page is re-shown
        // if it was ever shown; it then receives the code and parameter and becomes the current
        // page. Example: forward(10) from BindPage re-shows its opener and calls onForward(10,
        // null) on it.
        if(prevPage != null){
            Page page=prevPage;
            if(page != null && page.isShow){
                page.show();
            }
            prevPage.onForward(code, parameter);
            PlatformActivity.currentPage = prevPage;
        } else{
            // With no previous page the whole activity ends.
            activity.finish();
        }
    }
    public void forward() {
        forward(0, null);
    }
    public void forward(int code) {
        forward(code, null);
    }

    /**
     * 回退操作
     *
     * @param requestCode
     * @param parameter
     */
    public void onForward(int requestCode, Bundle parameter) {
    }
    public void start() {
        show();
        PlatformActivity.currentPage = this;
    }
    public void show() {
        // A page without a root view does nothing and is not marked as shown.
        if(rootView == null) return;
        isShow = true;
        // System bars are hidden before the view is installed, and the window is stretched after
        // it.
        hideBottomUIMenu(activity.getWindow());
        activity.setContentView(rootView);
        initWindow();
    }

    public Activity getContext() {
        return activity;
    }

    /**
     * 关闭当前page
     */
    protected void onClose() {
        activity.finish();
    }
    /*
	 * 初始化屏幕中内容窗体
	 */
    @SuppressWarnings("static-access")
    protected void initWindow() {
        Window window = activity.getWindow();
        WindowManager.LayoutParams param = window.getAttributes();
        // The window is made to fill the screen in both directions, so the page's own layout
        // decides how much of it is used.
        param.height = param.MATCH_PARENT;
        param.width = param.MATCH_PARENT;
        window.setAttributes(param);

    }
    @SuppressLint("InlinedApi")
    @SuppressWarnings("static-access")
    protected void hideBottomUIMenu(Window window) {
        //隐藏虚拟按键，并且全屏
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){ // lower api
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            //for new api versions.
            View decorView = window.getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(uiOptions);
        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void showMainView() {
        rootView.setVisibility(View.VISIBLE);
    }

    protected void hideMainView() {
        rootView.setVisibility(View.GONE);
    }

    /**************************************************** 加载布局相关 ********************************************************/
    protected void showLoading() {
        showLoading("");
    }

    @SuppressWarnings("deprecation")
    protected void showLoading(int closeTime) {
        showLoading("");
        // This close and the NET_TIMEOUT close from showLoading(String) both wait; the earlier one
        // closes this dialog.
        closeLoadingAfter(closeTime);
    }

    @SuppressWarnings("deprecation")
    protected void showLoading(String text) {
        // A fresh view and dialog are built on each call; nothing is reused from an earlier
        // dialog.
        View v = inflater.inflate(findLayoutID("gamesdk_toast_style"), null);
        ImageView img = (ImageView)v.findViewById(findID("gamesdk_dialog_loading"));
        TextView mToastText=(TextView)v.findViewById(findID("gamesdk_toast_text"));
        img.setVisibility(View.VISIBLE);
        // Spins the icon about its centre once every 2000 ms, at constant speed and without end.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(2000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        img.startAnimation(rotateAnimation);
        // A null text keeps whatever text the layout defines.
        if(text!=null){
            mToastText.setText(text);
        }
        // A dialog that is still showing is cancelled before it is replaced.
        closeLoading();
        loadingDialog = new Dialog(activity, findStyleID("gamesdk_dialog_style"));
        loadingDialog.setContentView(v);
        loadingDialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams p = loadingDialog.getWindow().getAttributes();
        // The dialog is 45% of the cached screen width; left gravity plus an x of half the
        // leftover width centres it. Example: screenWidth 1920 gives width 864 and x 528.
        p.height = (int) WindowManager.LayoutParams.WRAP_CONTENT;
        p.width=(int)(screenWidth*0.45f);
        loadingDialog.getWindow().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        p.x = (screenWidth - p.width) / 2;
        loadingDialog.getWindow().setAttributes(p);
        loadingDialog.show();
        // Each dialog closes itself after HttpClient.NET_TIMEOUT ms unless it was closed or
        // replaced first.
        closeLoadingAfter(HttpClient.NET_TIMEOUT);
    }

    /**
     * Closes the dialog showing now after delay ms; a dialog shown after it is left to its own
     * timeout.
     */
    private void closeLoadingAfter(long delay) {
        // Captures the dialog that is current when the task is posted, so the delayed task can
        // tell whether it is still that dialog.
        final Dialog shown = loadingDialog;
        handler.postDelayed(new Runnable() {
            public void run() {
                // This is a reference comparison: after closeLoading or a newer showLoading,
                // loadingDialog no longer equals shown and the task does nothing.
                if (loadingDialog == shown) closeLoading();
            }
        }, delay);
    }

    protected void closeLoading() {
        try{
            // Does nothing when no dialog is open; a failing cancel is printed and swallowed.
            if(loadingDialog != null){
                loadingDialog.cancel();
                loadingDialog = null;
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }
}

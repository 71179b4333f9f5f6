/*
 * Wraps page content in a shared toolbar template with a title, a back button and a close button.
 * onCreate replaces the root view with the template, sizes its content box from the cached screen
 * size and wires both buttons to onClick, which goes back through forward or closes through
 * onClose. initView is redirected to add a subclass layout into the template's container instead
 * of replacing the root view. Subclasses can resize the box through the scale getters and the
 * inner layout through contentLayoutWidth and contentLayoutHeight.
 */
package com.fennovio.pages;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ToolBarPage extends Page {
    protected TextView mTxtTitle;
    protected View mBtnClose;
    protected View mBtnPrev;
    protected LinearLayout mLayoutContainer;
    public ToolBarPage(Activity activity, Page prevPage,Bundle parameter) {
        super(activity, prevPage,parameter);
    }
    public ToolBarPage(Activity activity, Page prevPage) {
        super(activity, prevPage);
    }
    public ToolBarPage(Activity activity) {
        super(activity, null);
    }
    @Override
    protected void onCreate() {
        super.onCreate();
        // Must come before any findViewById below, since lookups search rootView.
        rootView = (ViewGroup)inflater.inflate(findLayoutID("gamesdk_template"), null);
        mLayoutContainer = (LinearLayout)findViewById("gamesdk_id_layout_container");
        contentLayout();
        mBtnPrev = findViewById("gamesdk_id_template_prev");
        mBtnClose = findViewById("gamesdk_id_template_close");
        mTxtTitle = (TextView)findViewById("gamesdk_id_template_title");
        mBtnPrev.setOnClickListener(this);
        mBtnClose.setOnClickListener(this);
        if(prevPage == null){// 首页时无上一步功能
            mBtnPrev.setVisibility(View.GONE);
        }
    }
    /**
     * 配置界面宽高及显示位置
     */
    protected void contentLayout(){
        // Expects the template's first child to use FrameLayout parameters; it gets 68% of the
        // screen width and 85% of the height and is centred horizontally by a left margin.
        // Example: 1920x1080 gives 1305x918 with leftMargin 307.
        View contentContainer = rootView.getChildAt(0);
        int width=getContentWidth(),height=getContentHeight();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)contentContainer.getLayoutParams();
        params.width=width;
        params.height=height;
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        params.leftMargin=(screenWidth-width)/2;
        contentContainer.setLayoutParams(params);
        rootView.postInvalidate();
    }
    @Override
    protected void initView(int resid) {
        // Adds rather than replaces, so each call stacks another layout into the container, sized
        // by contentLayoutWidth and contentLayoutHeight.
        View view = inflater.inflate(resid, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(contentLayoutWidth(), contentLayoutHeight());
        mLayoutContainer.addView(view, params);
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v == mBtnPrev){
            // Back reports code 0 with no parameter to the previous page.
            forward();
        }else if(v == mBtnClose){
            onClose();
        }
    }
    @Override
    protected void onClose(){
        super.onClose();
    }
    @Override
    public void onForward(int requestCode, Bundle parameter) {
        super.onForward(requestCode, parameter);
    }
    @Override
    public void setPrevPage(Page prevPage) {
        super.setPrevPage(prevPage);
        // Setting a previous page later reveals the back button; passing null does not hide it
        // again.
        if(prevPage != null){
            mBtnPrev.setVisibility(View.VISIBLE);
        }
    }
    protected int getContentWidth(){
        return (int)(screenWidth*getScaleWidth());
    }
    protected int getContentHeight(){
        return (int)(screenHeight*getScaleHeight());
    }
    protected float getScaleWidth(){
        return 0.68f;
    }
    protected float getScaleHeight(){
        return 0.85f;
    }
    protected int contentLayoutWidth(){
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }
    protected int contentLayoutHeight(){
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }
}

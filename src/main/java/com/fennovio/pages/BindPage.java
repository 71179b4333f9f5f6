/*
 * Shows the account-binding screen inside the toolbar template and marks each sign-in type the
 * user already has as selected and unclickable. onCreate reads the user and the hideask flag from
 * the page parameter. start shows the page and then updates the buttons from the user's bound-type
 * list. A platform bind comes back through onForward, which rewrites the stored user under its new
 * name, adds the platform type and ends the page through closeBind, as cancelling does. closeBind
 * returns to the previous page if there is one; otherwise it finishes the activity and reports a
 * status to the registered bind callback.
 */
package com.fennovio.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fennovio.bean.UserInfo;
import com.fennovio.callback.BindCallBack;
import com.fennovio.db.DBOpenHelper;
import com.fennovio.lib.PayPlatform;
import com.fennovio.utils.Constant;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 绑定界面
 */
@SuppressWarnings("deprecation")
public class BindPage extends ToolBarPage {
    private static final String BIND_TYPE_FACEBOOK = "FACEBOOK";
    private static final String BIND_TYPE_GOOGLE = "GOOGLE";
    private static final String BIND_SSOSTYPE_FACEBOOK = "FB";
    private static final String BIND_SSOSTYPE_GOOGLE = "GOOGLE";
    private static final String BIND_SSOSTYPE_PANDA = "PLATFORM";
    private View mBindGoogle, mBindFacebook, mBindPanda;
    private UserInfo mUserinfo;
    private ImageView imgToggle;
    private boolean hideask=false;
    private void bind(String sdkToken, String bindType) {
    }

    public BindPage(Activity activity) {
        super(activity);
    }
    public BindPage(Activity activity, Page prevPage, Bundle parameter) {
        super(activity, prevPage, parameter);
    }
    public BindPage(Activity activity, Page prevPage) {
        super(activity, prevPage);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        initView("gamesdk_bind");
        mTxtTitle.setText(findStringID("gamesdk_string_bind"));
        // Requires a parameter Bundle carrying the UserInfo under "user"; this runs from inside
        // the Page constructor, after the parameter field has been assigned.
        mUserinfo = (UserInfo) getParameter().getSerializable("user");
        hideask=getParameter().getBoolean("hideask",false);
        mBtnPrev.setVisibility(View.GONE);
        if(hideask){
            ((View)imgToggle.getParent()).setVisibility(View.GONE);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
    @Override
    public void start() {
        super.start();
        // Runs after show on every start, so the buttons reflect the bound types each time the
        // page is started and not only at creation.
        setBtnSelect();
    }
    /**
     * 取消绑定
     */
    @Override
    protected void onClose() {
        // Status -2 marks a cancel; a successful bind reports 0 instead.
        closeBind(-2, "cancel bind");
    }
    /**
     * 在已绑定类型列表中追加一个类型
     * @param type
     * @return
     */
    public String addBindType(String type) {
        JSONArray ssos;
        try{
            ssos = mUserinfo.getBindSSonType();
        } catch(Exception e){
            e.printStackTrace();
            // When reading the bound types throws, the new type becomes the only entry of a fresh
            // list.
            ssos = new JSONArray();
        }
        // Entries are not checked for duplicates, so a type already present is appended again.
        ssos.put(type);
        // Example: a bound list ["FB"] plus "PLATFORM" returns the string ["FB","PLATFORM"].
        return ssos.toString();
    }
    @Override
    public void onForward(int requestCode, Bundle parameter) {
        super.onForward(requestCode, parameter);
        // RESULTCODE_BIND_PANDA carries the result of a platform-account bind as a JSON string
        // under "result".
        if(requestCode == Constant.RESULTCODE_BIND_PANDA){
            String userData = parameter.getString("result");
            try{
                JSONObject userinfo = new JSONObject(userData);
                // getString throws when any of the three keys is missing, which lands in the catch
                // before the stored user is touched.
                String userName = userinfo.getString("username"), userCookie = userinfo.getString("cookie"), unset = userinfo.getString("newpassword");
                // The old row is deleted by the previous user name, so this must run before
                // setUserName replaces it; insertUser then stores the record under the new name.
                DBOpenHelper.getInstance(activity).deleteUser(mUserinfo.getUserName());
                mUserinfo.setType(4);
                mUserinfo.setCookie(userCookie);
                mUserinfo.setUserName(userName);
                mUserinfo.setPassWord(unset);
                mUserinfo.setIsBind(1);
                mUserinfo.setBindSSonType(addBindType(BIND_SSOSTYPE_PANDA));
                DBOpenHelper.getInstance(activity).insertUser(mUserinfo);
                // Only a fully saved bind reaches closeBind; any exception leaves the page open.
                closeBind(0, "bind success");
            } catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    private void setBtnSelect() {
        try{
            if(mUserinfo != null && mUserinfo.getBindSSonType() != null){
                JSONArray ssosType = mUserinfo.getBindSSonType();
                // Each entry is compared with the three type codes; a match turns that button
                // selected and unclickable, and unknown codes are ignored.
                for (int i = 0; i < ssosType.length(); i++) {
                    if(BIND_SSOSTYPE_GOOGLE.equals(ssosType.getString(i))){
                        mBindGoogle.setSelected(true);
                        mBindGoogle.setClickable(false);
                    } else if(BIND_SSOSTYPE_FACEBOOK.equals(ssosType.getString(i))){
                        mBindFacebook.setSelected(true);
                        mBindFacebook.setClickable(false);
                    }else if(BIND_SSOSTYPE_PANDA.equals(ssosType.getString(i))){
                        mBindPanda.setSelected(true);
                        mBindPanda.setClickable(false);
                    }
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void initView(int resid) {
        // The super call inflates the bind layout into the toolbar container, so the lookups below
        // search the template root that now holds it.
        super.initView(resid);
        mBindFacebook = findViewById("gamesdk_id_bind_facebook");
        mBindGoogle = findViewById("gamesdk_id_bind_google");
        mBindPanda= findViewById("gamesdk_id_bind_gamepanda");
        imgToggle= (ImageView)findViewById("gamesdk_bind_toggle");
        imgToggle.setOnClickListener(this);
        mBindFacebook.setOnClickListener(this);
        mBindGoogle.setOnClickListener(this);
        mBindPanda.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks from the toggle and the three bind buttons arrive here but get only the toolbar
        // handling, which reacts to the back and close buttons.
        super.onClick(v);
    }

    private void closeBind(int status, String msg) {
        if(prevPage != null){
            // Code 10 reaches the previous page's onForward with a null Bundle; status and message
            // are not passed on.
            forward(10);
        } else{
            BindCallBack callback = PayPlatform.getInstance().getBindCallback();
            // Without a registered callback the activity stays open and nothing is reported.
            if(callback != null){
                activity.finish();
                callback.callback(status, msg);
            }
        }
    }
}

/*
 * Forwards init, show and onDestroy to a plugin class found by name at run time through
 * reflection. init must run first, since it loads the Class that the other two look their methods
 * up on. Every failure, a missing plugin class included, is caught and only printed.
 */
package com.platform.main.sdk.invoke;

import android.app.Activity;

import java.lang.reflect.Method;

public class CMGEInvoke {

    //CMGE
    private Class<?> mClass;

    private static CMGEInvoke instance = new CMGEInvoke();

    public CMGEInvoke() {}

    public static CMGEInvoke getInstance() {
        return instance;
    }

    public void init(Activity activity, String projectId, String parentId, String gameName, String channelName) {
        try {
            mClass = Class.forName("com.platform.cmgesdk.cn.plug.lib.CMGESDKPlug");
            Method m = mClass.getMethod("init", Activity.class, String.class, String.class, String.class, String.class);
            // Here and below, each call runs on a new instance from the no-argument constructor,
            // so no instance state carries from one call to the next.
            m.invoke(mClass.newInstance(), activity, projectId, parentId, gameName, channelName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show(String userAccount, String userId, String nickName, String serverId, String serverName, String roleName,
        String roleId, String roleLevel, int vipLevel) {
        try {
            Method m = mClass.getMethod("show", String.class, String.class, String.class, String.class, String.class
                , String.class, String.class, String.class, int.class);
            m.invoke(mClass.newInstance(), userAccount, userId, nickName, serverId, serverName, roleName, roleId
                , roleLevel, vipLevel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onDestroy() {
        try {
            Method m = mClass.getMethod("onDestroy");
            m.invoke(mClass.newInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

/*
 * Stores string values by key in one private SharedPreferences file, which is fetched again on
 * each call.
 */
package com.platform.main.sdk.save;

import android.content.Context;
import android.content.SharedPreferences;

import newsdk.base.BTLog;

public class BTUserDefault {

    private Context mContext;
    private String spName = "BTUserDefault4Cpp";

    public static final String GRAPHICSDEVICENAME = "GraphicsDeviceName";
    public static final String GRAPHICSDEVICETYPE = "GraphicsDeviceType";
    public static final String DEVICETOKEN             = "DeviceToken";


    public BTUserDefault(Context context) {
        mContext = context;
    }

    private SharedPreferences getSharedPreferences(){
        return mContext.getSharedPreferences(spName,Context.MODE_PRIVATE);
    }

    public String getStringForKey(String key) {
        SharedPreferences sp = getSharedPreferences();
        BTLog.i("BTUserDefault","getStringForKey " + key + ":" + sp.getString(key, ""));
        // Returns "" for a key that was never set; the value is read twice, once for the log line
        // and once to return.
        return sp.getString(key, "");
    }

    public void setStringForKey(String key, String value) {
        System.out.println("BTUserDefault setStringForKey " + key  + ":" + value);
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit writes synchronously, so the value is stored by the time this method returns.
        editor.commit();
    }

    /**
     * Clears every key in the file, not only pending writes; later reads return "" until keys are
     * set again.
     */
    public void flush() {
        System.out.println("BTUserDefault flush");
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }
}

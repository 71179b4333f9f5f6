/*
 * Loads a comma-separated list of names from the "activities" asset when the service is created,
 * then on each start reads the short class name of the foreground task's top activity. If that
 * name contains none of the fixed launcher or "wx"/"WX" substrings and is not found inside any
 * listed entry, it shows a warning toast. The list is filled once in onCreate and only read
 * afterwards.
 */
package com.branefen.lib;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SService extends Service {

    private List<String> activities = new ArrayList<String>();

	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
		
	}

	@Override
	public void onCreate() {
		
		super.onCreate();
		try (InputStream in = getResources().getAssets().open("activities")) {
            int len = in.available();
            byte[] buffer = new byte[len];
            in.read(buffer);
            String str = new String(buffer);
            String[] strarr = str.split(",");
            if(strarr != null){
                for(int i = 0;i < strarr.length;i++){
                    // Trimming drops the spaces around each entry, so "a, b" gives "a" and "b".
                    activities.add(strarr[i].trim());
                }
            } 
        } catch (IOException e) {
            e.printStackTrace();
        }
	}

    /**
     * True when any listed entry contains str as a substring, so entry "com.x.GameActivity"
     * matches ".GameActivity"; an empty list gives false.
     */
    private boolean contains(String str) {
        boolean res = false;
        for (String s : activities) {
            if (s.contains(str)) {
                res = true;
                break;
            }
        }
        return res;
    }

	@Override
	public void onDestroy() {
		
		super.onDestroy();
		
	}

	@Override
	public void onStart(Intent intent, int startid) {
        super.onStart(intent, startid);
        try {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(1);
            // getRunningTasks(1) returns at most the most recent task; the short class name drops
            // the package prefix when the class lies in it.
            String runActivity = rti.get(0).topActivity.getShortClassName();
            // The toast appears only when all five checks fail.
            if (!(runActivity.contains("Launcher") || runActivity.contains(("launcher")) || runActivity.contains("wx") || runActivity.contains("WX") || contains(runActivity))) {
                Toast.makeText(getApplicationContext(), "注意，当前非游戏界面，请确认登陆环境是否安全！", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

}

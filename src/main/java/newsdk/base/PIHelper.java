/*
 * Attaches an optional collection manager found by reflection and forwards Activity lifecycle
 * events to it. onCreate must run first; when the class is absent or cannot be created, piManager
 * stays null and every other method does nothing.
 */
package newsdk.base;

import android.app.Activity;
import android.content.Intent;

import com.platform.pi.manager.InterfacePIManager;

public class PIHelper {

    private static InterfacePIManager piManager = null;

    public static void onCreate(Activity activity){

        try {
            Class SDKClass =  Class.forName("com.platform.pi.manager.PIManager");
            // Needs a public no-argument constructor; any failure, including a missing class, is
            // only logged as a warning.
            piManager = (InterfacePIManager) SDKClass.newInstance();
        }catch (Exception e){
            BTLog.w("SDK_JAVA","no add pi manager");
        }

        // A successful second onCreate replaces the manager with a new one and initializes it
        // again.
        if(piManager!=null){
            piManager.init(activity);
            piManager.startCollect();
        }
    }

    protected static void onActivityResult(int requestCode, int resultCode, Intent data){
        if(piManager!=null){
            piManager.onActivityResult(requestCode,resultCode,data);
        }
    }

    protected static void onDestroy(){
        if(piManager!=null)
            piManager.stopCollect();
    }

    protected static void onResume(){
        if(piManager!=null)
            piManager.resumeCollect();
    }

    protected static void onPause(){
        if(piManager!=null)
            piManager.pauseCollect();
    }

    public static void markTag(String str){
        if(piManager!=null)
            piManager.markTag(str);
    }
}

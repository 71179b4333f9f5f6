/*
 * Compares the running app's signing hash, package name, version name, version code and "pl"
 * meta-data value with a record read as JSON from the path in dataPath, and logs an error when
 * they differ. check drives the flow: it builds one SignInfo from the package manager and another
 * from the file, then compares them with SignInfo.compile. A mismatch stores "true" under the
 * "SdkSendSingInfo" key. Any non-empty value there makes later check calls return at once, so no
 * comparison runs after the first recorded mismatch.
 */
package newsdk.base;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.bt.http.HttpParams;
import com.platform.main.sdk.save.BTUserDefault;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignCheck {

    /**
     * Per-package override of the expected hash: when the file's packageName is a key here,
     * json2SignInfo replaces the file's sign with this value before any comparison.
     */
    static Map<String, String> signMap = new HashMap<String, String>(){{
       put("com.zephyrus.sgslg.gp", "59:D2:E2:C5:13:A9:70:C8:B6:18:6F:95:71:D5:AA:AC:B0:8C:31:9C");
    }};

    /**
     * Holds the five values that must all match; every field is a string so values from JSON and
     * from the package manager can be compared with equals.
     */
    static class SignInfo{
        String sign;
        String packageName;
        String versionName;
        String versionCode;
        String platform;

        /**
         * True only when the argument is non-null and all five fields equal this object's, checked
         * in order with short-circuit &&; a null argument gives false.
         */
        public boolean compile (SignInfo signInfo) {
            if (signInfo == null) {
                return false;
            }

            return signInfo.sign.equals(sign)
                    && signInfo.packageName.equals(packageName)
                    && signInfo.versionName.equals(versionName)
                    && signInfo.versionCode.equals(versionCode)
                    && signInfo.platform.equals(platform);
        }

        /**
         * Builds the JSON text used for logging; a JSONException is printed and whatever was put
         * so far is still returned as text.
         */
        public String toJsonString() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("sign", sign);
                jsonObject.put("packageName", packageName);
                jsonObject.put("versionName", versionName);
                jsonObject.put("versionCode", versionCode);
                jsonObject.put("platform", platform);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }
    }

    /**
     * Any exception from the steps below is caught and printed, so a failure reading the package
     * data or the file never reaches the caller.
     */
    public static void check(Activity activity) {
        try {
            String sdkSendSingInfo = new BTUserDefault(activity).getStringForKey("SdkSendSingInfo");
            // A non-empty stored flag means an earlier call already recorded a mismatch, so the
            // check stops here.
            if (sdkSendSingInfo.length() > 0) {
                return;
            }
            SignInfo signInfo = getSignInfoFromApk(activity);
            BTLog.i("signCheck", "signInfo:" + signInfo.toJsonString());
            SignInfo signInfoFromFile = loadDataFromFile(activity);
            // A missing or empty record file ends the check without a comparison.
            if (signInfoFromFile == null) {
                BTLog.i("signCheck", "signInfoFromFile is null");
                return;
            }

            BTLog.i("signCheck", "signInfoFromFile:" + signInfoFromFile.toJsonString());
            // Only a mismatch is logged as an error and sets the flag; a match leaves the flag
            // unset, so the next call compares again.
            if (!signInfo.compile(signInfoFromFile)) {
                HttpParams params = new HttpParams();
                params.put("sign", signInfo.sign);
                params.put("packageName", signInfo.packageName);
                params.put("versionName", signInfo.versionName);
                params.put("versionCode", signInfo.versionCode);
                params.put("platform", signInfo.platform);
                BTLog.e("signCheck", signInfo.platform + "签名不一致:" + signInfo.sign);
                new BTUserDefault(activity).setStringForKey("SdkSendSingInfo", "true");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Path handed to PlatformUtil.readFileWithString to read the expected record.
     */
    private  static String dataPath = "platform/btSign";

    public static SignInfo getSignInfoFromApk(Activity activity) {
        String sign = SignatureValidator.getSHA12(activity, "SHA1");
        BTLog.i("signCheck", "SHA1:" + sign);
        String versionName;
        String versionCode;
        String packageName = activity.getPackageName();
        try {
            versionName = activity.getPackageManager().getPackageInfo(packageName, 0).versionName;
            // versionCode is an int field, turned into text so it compares with the string read
            // from JSON.
            versionCode = activity.getPackageManager().getPackageInfo(packageName, 0).versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            // An unresolvable own package aborts with an unchecked exception, which check catches.
            throw new RuntimeException(e);
        }
        // Stays empty when the application has no meta-data or the lookup fails; otherwise takes
        // the "pl" meta-data entry.
        String platform = "";
        try {
            ApplicationInfo appInfo = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            if(appInfo != null && appInfo.metaData != null) {
                platform = (String)appInfo.metaData.get("pl");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        SignInfo info = new SignInfo();
        info.sign = sign;
        info.packageName = packageName;
        info.versionName = versionName;
        info.versionCode = versionCode;
        info.platform = platform;
        return info;
    }

    public static SignInfo loadDataFromFile(Activity activity){

        // 获取json文件内容
        String jsonString = PlatformUtil.readFileWithString(dataPath, activity);
        if (jsonString == null || jsonString.length() == 0) {
            return null;
        }

        // 读取json
        SignInfo extInfo = json2SignInfo(jsonString);

        return extInfo;
    }

    /**
     * 提取sign
     */
    private static SignInfo json2SignInfo(String json){
        // Parse errors are swallowed, so a missing key leaves that field and every later one null
        // while the object is still returned.
        SignInfo extension = new SignInfo();
        try{
            JSONObject jsonobj = new JSONObject(json);
            extension.sign = jsonobj.getString("sign");
            extension.packageName = jsonobj.getString("packageName");
            extension.versionName = jsonobj.getString("versionName");
            extension.versionCode = jsonobj.getString("versionCode");
            extension.platform = jsonobj.getString("platform");
            // Runs only after all five keys were read, and then the map value wins over the file's
            // sign.
            if (signMap.containsKey(extension.packageName)) {
                extension.sign = signMap.get(extension.packageName);
            }
        }catch (Exception e){

        }
        return extension;
    }
}

/*
 * Sends crash reports to the server named by the crashHost config key and keeps unsent ones on
 * disk for later. Each send first posts to bugly/status. When that answers code 0, the report is
 * posted to index.php; otherwise it is written as a timestamped .log file in the bugly cache
 * folder. A check with no content replays the backlog instead: native .dmp dumps with their
 * .logcat files, then saved .log files. Java errors arrive through submitJavaBug, which caps each
 * distinct message through a date-named count file; the network work runs on new background
 * threads.
 */
package newsdk.base;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.bt.http.HttpClient;
import com.bt.http.HttpParams;
import com.platform.main.sdk.save.BTUserDefault;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class BuglyReport {

    /**
     * Used as a Context for file paths, but submitJavaBug and checkDump cast it to Activity, so
     * those paths need an Activity here.
     */
    Context context =null;
    public BuglyReport(Context co){
        context = co;
    }

    public void submitBug(final JSONObject obj){
        new Thread(new Runnable() {
            public void run() {
                // Only the content field is sent; an empty or missing one ("" from optString)
                // makes checkServer replay the backlog instead.
                String content = obj.optString("content");
                checkServer(content);
            }
        }).start();
    }

    private static String tag="btbugly";

    private void saveLog(String log,String filename){
        // The backlog check has no content of its own (null), and nothing is saved for it.
        if (log == null) {
            return;
        }
        // The save time is appended as one more &cts= field, so a replayed report still carries
        // when it was stored.
        String str = log+"&cts="+System.currentTimeMillis();
        writeFile(str,filename);
    }

    public static String getBuglyDir(Context context){
        String bugdir = "";
        // External cache is chosen when storage is mounted or built in; only removable, unmounted
        // storage falls back to internal cache.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            bugdir = context.getExternalCacheDir().getAbsolutePath();
        }else{
            bugdir = context.getCacheDir().getAbsolutePath();
        }
        File file=new File(bugdir+File.separator+"bugly");
        if (!file.exists())
        {
            file.mkdir();
        }
        Log.i(tag,"getBuglyDir:"+file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    /**
     * True when the crash server's answer says it took the report: code 0.
     */
    private static boolean taken(String result) throws JSONException {
        // optInt gives 0 for a missing code, so any JSON answer without a code counts as taken;
        // null is not taken, and non-JSON text throws JSONException to the caller.
        return result != null && new JSONObject(result).optInt("code") == 0;
    }

    /**
     * True when the crash server took the report.
     */
    private boolean sendLog(String str){
        String baseUrl = GameConfigObject.getInstance().get("crashHost");
        // crashHost is joined without a separator, so its value has to end with a slash for this
        // URL to reach index.php.
        String url_string = baseUrl+"index.php?";
        try{
            String result = sendDataByPost(url_string,str);
            BTLog.i("btbugly", " result:"+result);
            // Any failure, including an empty or non-JSON reply, ends in false, so checkLog keeps
            // the file and checkServer saves the report.
            return taken(result);
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    private void checkServer(String str){
        String baseUrl = GameConfigObject.getInstance().get("crashHost");
        String url_string = baseUrl+"bugly/status";
        try{
            // Posts an empty body; only the answer's code decides between sending now and saving.
            String result = sendDataByPost(url_string,"");
            BTLog.d("btbugly", " result:"+result);
            JSONObject json = new JSONObject(result);
            int code = json.optInt("code");
            if(code==0){
                if(str!=null &&!"".equals(str)){
                    // A report the crash server did not take is saved for the next check.
                    if(!sendLog(str)){
                        saveLog(str,getBuglyDir(context)+File.separator+System.currentTimeMillis()+".log");
                    }
                }else{
                    // Null or empty content means a backlog check from checkLogFile or submitBug,
                    // not a new report.
                    loopLogFile();
                }

            }else{
                    // Status code not 0: the report is stored as <current millis>.log, and for a
                    // backlog check saveLog stores nothing.
                    long time = System.currentTimeMillis();
                    String filename = getBuglyDir(context)+File.separator+time+".log";
                    saveLog(str,filename);
            }

        }catch (Exception e){
            // Reached when the status reply is empty or not JSON (new JSONObject throws), so an
            // unreachable server also leaves the report on disk.
            long time = System.currentTimeMillis();
            String filename = getBuglyDir(context)+File.separator+time+".log";
            saveLog(str,filename);
        }
    }

    public void checkLogFile(){
        new Thread(new Runnable()
        {
            public void run() {
                try{
                    File file=new File(getBuglyDir(context));
                    File [] list = file.listFiles();
                    // Any entry counts, including .count and .sended files, so the status check
                    // can run with nothing left to send; a missing folder makes listFiles null,
                    // and the exception is only printed.
                    if(list.length>0){
                        checkServer(null);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void loopLogFile(){
        try {
            // Dumps go before logs, and checkDump catches its own failures, so a failing dump step
            // does not stop the .log replay.
            checkDump();
            checkLog();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkLog() {
        File path =new File(getBuglyDir(context));
        File[] stats = path.listFiles();
        // Each log is deleted only once the crash server took it; otherwise it waits for the next
        // check.
        for(File f:stats){
            if(!f.isDirectory())
            {
                if(f.getName().endsWith(".log"))
                {
                    // The whole file is the POST body as saveLog wrote it: the &key=value fields
                    // plus &cts.
                    String content = readFileByLines(f.getAbsolutePath());
                    if(sendLog(content)){
                        f.delete();
                    }
                }
            }
        }
    }


    private void checkDump() {
        try {

            // Only names ending in .dmp are picked, so dumps renamed with .sended are not sent
            // again.
            List<String> list = listFileDmp(new File(getBuglyDir(context)));
            if(list.size()<=0){
                return;
            }

            String host = "";
            String gn ="";

            // Absent keys leave host and gn empty; the URL then starts at /index.php?.
            if (GameConfigObject.getInstance().isMapKey("crashHost"))
            {
                host = GameConfigObject.getInstance().get("crashHost").toString();
            }

            if (GameConfigObject.getInstance().isMapKey("gn"))
            {
                gn = GameConfigObject.getInstance().get("gn").toString();
            }

            String uuid = DeviceUuidFactory.getUUID(context).toString();

            // Unlike sendLog, a slash is inserted before index.php here.
            String url_string = host+"/index.php?";

            HttpParams datas = new HttpParams();
            JSONObject deviceInfo = PlatformUtil.getDeviceInfo((Activity)context);
            // Time and MemoryApp come from shared preferences stored under bugly_time and
            // bugly_app_memory.
            deviceInfo.put("Time",PlatformUtil.readSharedPreferences((Activity) context,"bugly_time"));
            deviceInfo.put("MemoryApp",PlatformUtil.readSharedPreferences((Activity) context,"bugly_app_memory"));
            String nameValuePair;
            // The update clause does the put: after each key is read and logged in the body, that
            // key and its string value are copied into datas.
            for (Iterator<String> iterator = deviceInfo.keys(); iterator.hasNext(); datas.put(nameValuePair, deviceInfo.optString(nameValuePair)))
            {
                nameValuePair = iterator.next();
                LogUnitils.printLog(tag+nameValuePair+":"+deviceInfo.optString(nameValuePair));
            }
            BTUserDefault defaults = new BTUserDefault(context);
            // GameCrashInfo is an optional JSON object string whose keys are added to datas after
            // the device fields.
            String info = defaults.getStringForKey("GameCrashInfo");
            if(info!=null &&info.length()>0){
                JSONObject gameCrashInfo = new JSONObject(info);
                for (Iterator<String> iterator = gameCrashInfo.keys(); iterator.hasNext(); datas.put(nameValuePair, gameCrashInfo.optString(nameValuePair)))
                {
                    nameValuePair = iterator.next();
                    LogUnitils.printLog(tag+nameValuePair+":"+gameCrashInfo.optString(nameValuePair));
                }
            }
            // env is cpp for native dumps, while Java errors reported through BTLog carry
            // env=java.
            datas.put("env","cpp");
            datas.put("os","android");
            datas.put("gn",gn);
            datas.put("UUID", uuid);
            datas.put("isReissue", "1");
            datas.put("hashid", new BTUserDefault(context).getStringForKey("BUGLY_HASH"));

            BTLog.i(tag,"send datas="+datas.toString());

            for(int i =0 ;i<list.size();i++){
                String dumpfile = list.get(i);
                // The companion log shares the dump's base name: /dir/123.dmp gives
                // /dir/123.logcat.
                String logcat = dumpfile.substring(0,dumpfile.lastIndexOf("."));
                logcat = logcat+".logcat";
                String logcatData = null;
                String dumpData = PlatformUtil.readFileWithEncode(dumpfile,context);
                // datas is reused across dumps, so each pass overwrites dumpfile and minidump,
                // while devicelog is replaced only when a .logcat file was read.
                datas.put("dumpfile",dumpfile);
                datas.put("minidump",dumpData);
                BTLog.d(tag,"send dumpfile="+dumpfile);
                BTLog.d(tag,"send logcat="+logcat);
                logcatData = PlatformUtil.readFileWithEncode(logcat,context);
                if(logcatData!=null) {
                    datas.put("devicelog",logcatData);
                }

                String strdata = "";
                // Builds the body as &key=value pairs without URL encoding, unlike submitJavaBug.
                for (String key : datas.keySet()) {
                        strdata+=("&"+key+"="+datas.get(key));
                        System.out.println("key="+key);
                }

                        String result = sendDataByPost(url_string,strdata);
                        // Marked as sent only once the crash server took it (code 0); otherwise
                        // the dump waits for the next check.
                        if(!taken(result)){
                            continue;
                        }
                        File dumpUser = new File(dumpfile);
                        // The .sended suffix takes both files out of the .dmp filter while keeping
                        // them on disk.
                        dumpUser.renameTo(new File(dumpfile+".sended"));
                        File dumpLog =new File(logcat);
                        dumpLog.renameTo(new File(logcat+".sended"));

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates or overwrites the file with the string's bytes in the platform default charset;
     * failures are only printed.
     */
    private static void writeFile(String str,String filename){
        byte[] b=str.getBytes();
        BufferedOutputStream outputStream = null;
        try {
            File file=new File(filename);
            FileOutputStream fileStream=new FileOutputStream(file);
            outputStream = new BufferedOutputStream(fileStream);
            outputStream.write(b);
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            if(null!=outputStream){
                try{
                    outputStream.close();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
        }
    }

    private static String readFileByLines(String fileName) {
        String res = "";
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(fileName);
        }catch (Exception e){

        }
        try {
            // Reads the whole file in one read sized by available(); if the file could not be
            // opened, fin is null, the NullPointerException is caught, and "" is returned.
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read(buffer);
            res = new String(buffer);
            buffer.clone();
            fin.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    private static List<String> listFileDmp(File localFile){
        List<String> file_txt_path = new ArrayList<String>();
        if (localFile == null)
            return file_txt_path;

        try {
            File[] stats = localFile.listFiles();
            for(File f:stats){
                if(!f.isDirectory())
                {
                    if(f.getName().endsWith(".dmp"))
                    {
                        file_txt_path.add(f.getAbsolutePath());
                    }

                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return file_txt_path;
    }

    private static String sendDataByPost(String url_string, String  datas) {
        BTLog.i(tag,"url+"+url_string);
        BTLog.d(tag,"datas+"+datas.length());
        String result="";
        try {
            HttpClient httpClient = HttpClient.defaultClient();
            // Any failure returns "", which callers treat as not taken or as a failed status
            // check.
            result = httpClient.httpPost(url_string, datas);
            BTLog.i(tag, "track result:" + result);

        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    private static String getBugConf(Context context){
        HashMap<String,Integer> bugs = new HashMap<String,Integer>();
        SimpleDateFormat dateFormate = new SimpleDateFormat("yyyyMMdd");
        String date = dateFormate.format(new Date());
        // One count file per day, named by yyyyMMdd with a .count suffix in the bugly folder, so
        // each day's counts are written to a separate file.
        String filename =getBuglyDir(context)+File.separator+date+".count";
        return filename;
    }

    /**
     * Message counts keyed by Base64 text, loaded from the count file on first use and then kept
     * for the life of the process.
     */
    private static HashMap<String,Integer> bugs = null;
    public static boolean isBugNeedSend(Context context,String strs){
        String host = "";
        if (GameConfigObject.getInstance().isMapKey("crashHost")){
            host = GameConfigObject.getInstance().get("crashHost").toString();
        }
        // Messages that contain the crash host itself are never reported.
        if(host.length()>0 && strs.contains(host)){
            return false;
        }
        // Base64 without wrapping contains no colon or newline, so the key fits the key:count
        // lines of the count file.
        String key = Base64.encodeToString(strs.getBytes(), Base64.NO_WRAP);
        if(bugs==null){
             bugs = readBugStatFile(context);
        }
        int counter = 0;
        if(bugs.get(key)!=null){
             counter = bugs.get(key).intValue();
        }
        // Up to six sends per message: counts 0 to 5 pass and are raised. For example, the sixth
        // call sees 5, stores 6 and sends; the seventh sees 6 and is refused.
        if(counter<=5){
            bugs.put(key,counter+1);
            saveBugCount(context);
            return true;
        }
        return false;
    }

    private static void saveBugCount(Context context){
        String filename = getBugConf(context);
        try {
            // Append false: the whole file is rewritten with every counted key each time.
            BufferedWriter bw = new BufferedWriter(new FileWriter(filename, false));
            Iterator<String> it = bugs.keySet().iterator();
            while (it.hasNext()) {
                // 获得键
                String name = it.next();
                // 获得值
                int count = bugs.get(name);
                bw.write(name + ":" + count + "\n");
            }
            bw.flush();
            bw.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private static HashMap<String,Integer> readBugStatFile(Context context) {
        HashMap<String,Integer> retMap = new HashMap<String,Integer>();
        String filename = getBugConf(context);
        try {
            File file=new File(filename);
            if(file.exists()){
                Scanner reader =  new Scanner(file);
                while(reader.hasNextLine()){
                    String str = reader.nextLine();
                    // A line without a colon or with a non-number count throws and ends reading;
                    // the entries read before it are kept.
                    String[] strs = str.split(":");
                    String name = strs[0];
                    Integer value = Integer.parseInt(strs[1]);
                    retMap.put(name, value);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return retMap;
    }


    public void submitJavaBug(final JSONObject obj){
        if(!isBugNeedSend(this.context,obj.optString("name")))
        {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                String content = "";
                try {
                    // Adds the last 2000 logcat lines as detail before encoding; if the put fails,
                    // the report goes out without it.
                    obj.put("detail", getLogcat((Activity)context));
                }catch (JSONException je){
                    je.printStackTrace();
                }
                Iterator<String> iterator = obj.keys();
                while(iterator.hasNext()){
                    String key = iterator.next();
                    String value = (String)obj.opt(key);
                    if(key.equals("detial")){
                        value = Base64.encodeToString(value.getBytes(), value.length());
                    }
                    try {
                        // Each value is URL-encoded as UTF-8, giving a body like
                        // &os=android&env=java&name=..., the same form sendLog posts.
                        content = content+"&"+key+"="+ URLEncoder.encode(value, "UTF-8");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                checkServer(content);
            }
        }).start();
    }

    public static String getLogcat(final Activity activity) {
        StringBuffer log = new StringBuffer();
        try {
            Process myProcess = null;
            ArrayList<String> cmdLine = new ArrayList<String>();
            cmdLine.add( "logcat" );
            // -t 2000 prints the most recent 2000 lines and exits, so the read loop ends.
            cmdLine.add("-t");
            cmdLine.add("2000");

            myProcess = Runtime.getRuntime().exec(cmdLine.toArray(new String[cmdLine.size()]));

            BufferedReader reader = new BufferedReader(new InputStreamReader(myProcess.getInputStream()), 1024);

            String line;

            while ((line = reader.readLine()) != null) {
                log.append(line);
                log.append("\n");
            }
            reader.close();

        }catch (IOException e){
            // On a read failure, the lines collected so far are still returned.
            e.printStackTrace();
        }
        return log.toString();
    }

}

/*
 * Collects measurement rows of one action type, samples them, buffers them and uploads each batch
 * as query parameters in an HTTP GET. paserWebInfo must be called first. It reads the upload URL,
 * sample rate and batch size from the JSON config for that action, then fills the device fields
 * from PlatformUtil. addLine adds those device fields and a per-sender trace id to each kept row.
 * When the buffer is full, it swaps the buffer out under a lock and sends the batch synchronously
 * on the calling thread. Errors in parsing or sending are printed, not thrown.
 */
package newsdk.base;

import android.text.TextUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class SLSSender {

    private String network;
    private String carrierName;
    //上报 测速工具 请求行数据 每行内部分隔符
    private static final String SEPARATOR = "|_|";
    //上报 请求行数据 - 行间分隔符
    private static final String ROWSEPARATOR = ",,,,";
    private int samprate = 1;//采样率
    private int buffer = 10;//条数 即积累到多少条 上报
    private int rep_interval = 60;//间隔 即每多长时间上报 (暂不用)
    private String uuid = "";

    private String os;
    private String os_version = "";
    public String SDKVersion;

    public String Model;
    public String DeviceType;
    public String AppVersion;
    public String PackageName;
    public String LibraryArch;

    //上报地址
    private String reportUrl = "https://report.example";
    /**
     * Shared row buffer; every add, copy and clear happens while holding its monitor.
     */
    private final List lineList = new ArrayList<>();
    //测速数据类型
    private String action = null;
    /** 支持的测速工具action */
    //网页静态文件
    public final static String ActionTiming = "timing";
    //UDPing
    public final static String ActionUDPing = "udping";
    //DOH
    public final static String ActionDoh = "doh";
    //消耗时间
    public final static String ActionScene = "staytime";
    //上报条目的 id
    private String hashid = null;

    /**
     * Needs BaseSdk.instances.gameactivity to be set. The trace id is the MD5 of the device UUID
     * plus the current time, so each sender gets its own id.
     */
    public SLSSender(String action) {
        this.action = action;
        hashid = PlatformUtil.getMD5(DeviceUuidFactory.getUUID(BaseSdk.instances.gameactivity).toString() + System.currentTimeMillis());
    }

    //解析网页返回的 json 解析 action
    public void paserWebInfo(String webStr) {
        // With an empty string no config is read and the defaults stay, but the device fields
        // below are still filled.
        if (webStr.length() > 0) {
            if (action.equals(ActionTiming)) {
                paserTimingInfo(webStr);
            } else if (action.equals(ActionUDPing)) {
                paserUDPingInfo(webStr);
            } else if (action.equals(ActionDoh)) {
                paserDohInfo(webStr);
            } else if (action.equals(ActionScene)) {
                paserStayInfo(webStr);
            } else {
                System.out.println("---paseWebInfo--- error = no support type");
            }

        } else {
            System.out.println("---paseWebInfo--- error = ");
        }

        //一些通用数据
        JSONObject info = PlatformUtil.getDeviceInfo(BaseSdk.instances.gameactivity);
        if (info.has("Network")) {
            network = info.optString("Network");
        }
        if (info.has("CarrierName")) {
            carrierName = info.optString("CarrierName");
        }
        if (info.has("SystemVersion")) {
            os_version = info.optString("SystemVersion");
        }

        if (info.has("AppVersion")) {
            AppVersion = info.optString("AppVersion");
        }
        if (info.has("PackageName")) {
            PackageName = info.optString("PackageName");
        }
        if (info.has("Model")) {
            Model = info.optString("Model");
        }
        if (info.has("DeviceType")) {
            DeviceType = info.optString("DeviceType");
        }
        if (info.has("LibraryArch")) {
            LibraryArch = info.optString("LibraryArch");
        }

        os = "android";
        SDKVersion = "";
        uuid = DeviceUuidFactory.getUUID(BaseSdk.instances.gameactivity).toString();
    }

    //云测 doh 数据
    private void paserDohInfo(String webStr) {
        // getString and getInt throw on the first missing key, so fields assigned before that key
        // keep their new values and later ones keep their old values.
        try {
            JSONObject values = new JSONObject(webStr);
            reportUrl = values.getString("reportUrl");
            samprate = values.getInt("samprate");
            buffer = values.getInt("buffer");
        } catch (Exception ex) {
            System.out.println("---paserWebInfo---Exception =" + ex);
        }
    }

    //云测 udping 数据
    private void paserUDPingInfo(String webStr) {
        try {
            JSONObject values = new JSONObject(webStr);
            reportUrl = values.getString("reportUrl");
            samprate = 1;
            buffer = values.getInt("buffer");
            rep_interval = values.getInt("rep_interval");
        } catch (Exception ex) {
            System.out.println("---paserWebInfo---Exception =" + ex);
        }
    }

    //布警任务 timing 数据
    private void paserTimingInfo(String webStr) {
        try {
            JSONObject values = new JSONObject(webStr);
            JSONObject cdnInfo = values.getJSONObject("cdn_info");
            reportUrl = cdnInfo.getString("reportUrl");
            samprate = cdnInfo.getInt("samprate");
            buffer = cdnInfo.getInt("buffer");
            rep_interval = cdnInfo.getInt("rep_interval");
        } catch (Exception ex) {
            System.out.println("---paserWebInfo---Exception =" + ex);
        }
    }

    //staytime 数据
    private void paserStayInfo(String webStr) {
        try {
            JSONObject values = new JSONObject(webStr);
            samprate = 1;
            buffer = values.getInt("buffer");
            rep_interval = values.getInt("rep_interval");
            reportUrl = values.getString("reportUrl");
        } catch (Exception ex) {
            System.out.println("---paserWebInfo---Exception =" + ex);
        }
    }

    /**
     * Empty lines are dropped. A kept row is the line followed by key=value device fields, all
     * joined by SEPARATOR.
     */
    public void addLine(String line) {
        if (line.length() == 0) {
            return;
        }
        Random rand = new Random();
        // Random.nextInt needs a positive bound, so a zero or negative rate from the config is
        // treated as 1.
        if (samprate <= 0) samprate = 1;
        // number is uniform in 1..samprate and a row is kept only when it is 1, giving a
        // 1-in-samprate chance. For example, with samprate 4 about one row in four is buffered.
        int number = rand.nextInt(samprate) + 1;
        System.out.println("---addLine--- number:" + number + " line :" + line);

        if (number == 1) {
            String[] parms = new String[]{line, "network=" + network, "carrierName=" + carrierName, "sdkVersion=" + SDKVersion, "uuid=" + uuid, "os=" + os, "os_version=" + os_version, "ctime=" + System.currentTimeMillis(), "traceid=" + hashid, "AppVersion=" + AppVersion, "PackageName=" + PackageName, "Model=" + Model, "DeviceType=" + DeviceType, "LibraryArch=" + LibraryArch};
            line = TextUtils.join(SEPARATOR, parms);
            synchronized (lineList) {
                lineList.add(line);
            }
        }
        // Checked even when the line was dropped. With buffer 10, the tenth kept row triggers an
        // upload of all ten.
        if (lineList.size() >= buffer) {
            sendBuffer(lineList);
        }
    }

    /**
     * The rows are copied and cleared in one locked step, so rows added during the upload go into
     * the next batch. If the request fails, the batch is not put back.
     */
    private void sendBuffer(final List<String> lines) {
        final List<String> cache = new ArrayList<>();
        synchronized (lineList) {
            cache.addAll(lines);
            lines.clear();
        }

        send(cache);
    }

    private void send(final List<String> lines0) {
        try {
            // Rows are joined with ROWSEPARATOR into one data parameter. It travels with action
            // and gn, and all three are URL-encoded as UTF-8.
            String data = TextUtils.join(ROWSEPARATOR, lines0.toArray(new String[lines0.size()]));
            Map<String, String> values = new HashMap<>();
            values.put("action", action);
            values.put("gn", GameConfigObject.getInstance().get("gn"));
            values.put("data", data);
            System.out.println("---send--- " + reportUrl + "/api/timing" + " values:" + values);
            String urladdr = reportUrl + "/api/timing";
            String paras = "";
            for (Object key : values.keySet()) {
                paras += key + "=" + URLEncoder.encode(values.get(key).toString(), "UTF-8") + "&";
            }
            // Removes the trailing '&' that the loop adds after the last pair. HashMap gives no
            // fixed order for the parameters.
            if (paras.length() > 0) {
                paras = paras.substring(0, paras.length() - 1);
            }
            urladdr += "?" + paras;
            System.out.println("---send--- " + urladdr);

            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(urladdr).addHeader("Content-Type", "application/x-www-form-urlencoded").build();
            // A blocking call that runs on whatever thread called addLine. The response is only
            // printed.
            Response response = client.newCall(request).execute();
            if (response.body() != null) {
                // the body can only be read once
                String responseStr = response.body().string();
                if (responseStr != null) {
                    System.out.println("---send--- result:" + responseStr);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

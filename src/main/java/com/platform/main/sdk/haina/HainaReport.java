/*
 * Queues analytics records, stores them in a local database and uploads them in signed batches
 * over HTTP. addRetention signs each record and puts it on an in-memory list; a dedicated SQL
 * thread moves each record into the database and then notifies a shared monitor. The send thread,
 * running run(), wakes on that monitor, reads every stored row, merges their JSON array contents
 * into one array and posts it with send(). The first successful response only fixes the server
 * time offset; later successful responses delete the sent rows, and each response or failure
 * notifies the monitor again so the next batch follows. init must run first, since it creates the
 * database manager, HTTP client and both threads.
 */
package com.platform.main.sdk.haina;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.bt.http.HttpParams;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import newsdk.base.BTLog;
import newsdk.base.GameConfigObject;
import newsdk.base.LogUnitils;
import newsdk.base.PlatformUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HainaReport implements Runnable {

    private final static String TAG = "HainaReport";

    /**
     * Eagerly built singleton returned by getInstance; all callers share its queues and threads.
     */
    private static HainaReport hainaReport = new HainaReport();

    /**
     * True from the start of send() until its callback finishes; while set, run() skips its
     * wake-ups so a second batch is not started while one is in flight.
     */
    private boolean isSending = false;

    /**
     * Seconds to sleep after the next failed request; grows by one per failure and returns to 1 on
     * a successful HTTP response, e.g. three failures in a row wait 1, 2 then 3 seconds.
     */
    private int sendFailCount = 1;

    /**
     * Set by the first failure and not cleared in this class, so only the first failed request's
     * error is logged.
     */
    private boolean isSendError = false;

    /**
     * Idle backoff of the SQL thread in seconds, capped at 5 and set to 0 after a successful
     * insert.
     */
    private static int wait_count = 1;

    // 服务器与本地时间差
    public static long timeOffset = 0;

    /**
     * Becomes true once a successful response parses as JSON; until then send() posts empty data
     * and no ids, and getServerTime returns -1.
     */
    private static boolean isTimeOffset = false;

    private final int DELETE_DB = 1001;

    private final int REMOVE_VECTOR = 1002;

    private DBCipherManager dbCipherManager;

    private HainaDBHelper mHelper;

    private HandlerThread mSendThread = null;

    private HandlerThread mSqlThread = null;

    private Handler mSendThreadHandler = null;

    private Handler mSqlThreadHandler = null;

    /**
     * Rows from the last database query, replaced by each run() pass and cleared when a response
     * arrives.
     */
    private Vector<HainaBean> mSendVector = new Vector<HainaBean>();

    /**
     * Monitor that the SQL thread and the HTTP callbacks notify to wake the send thread.
     */
    private Object mSendVectorLock = new Object();

    /**
     * Records accepted by addRetention but not yet written to the database; adds and removes are
     * made under its own monitor.
     */
    private Vector<HainaBean> insertBean = new Vector<HainaBean>();

    private String UserAgent = "";

    // The key given with the last queued record; send() signs each batch with it.
    private volatile String trackKey = "";
    /**
     * Built in init with 30 second timeouts; send() builds one without a write timeout if it is
     * still null.
     */
    OkHttpClient client = null;

    public static HainaReport getInstance() {
        return hainaReport;
    }

    /**
     * 初始化
     *
     * @param context
     */
    public void init(Context context) {
        // A failure anywhere in setup is only printed, leaving the fields after that point null.
        try {
            client = new OkHttpClient().newBuilder().connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).build();
            this.dbCipherManager = new DBCipherManager(context);
            mHelper = new HainaDBHelper(context);

            mSendThread = new HandlerThread("haina_send_thread");
            mSendThread.start();
            mSendThreadHandler = new Handler(mSendThread.getLooper());
            // Posts run(), which loops forever and so occupies this thread for the object's
            // lifetime.
            mSendThreadHandler.post(this);

            mSqlThread = new HandlerThread("haina_sql_thread");
            mSqlThread.start();
            mSqlThreadHandler = new Handler(mSqlThread.getLooper());
            // Takes records one at a time from the head of insertBean, so they reach the database
            // in the order they were added.
            mSqlThreadHandler.post(new Runnable() {
                @Override
                public void run() {

                    HainaBean bean;
                    while (true) {

                        try {
                            // 没有待插入数据时，逐步延长等待时间（最多5秒）
                            if (insertBean.size() <= 0) {

                                // With wait_count starting at 1, idle passes sleep 2, 3, 4, 5, 5
                                // seconds and so on; after an insert it is 0, so the first idle
                                // sleep is 1 second.
                                wait_count = wait_count < 5 ? wait_count + 1 : wait_count;
                                Thread.sleep(wait_count * 1000);
                                continue;
                            }
                            wait_count = 0;
                            // Read outside the lock because only this thread removes elements, so
                            // index 0 stays the same record until it is removed below.
                            bean = insertBean.get(0);
                            long insertedId = dbCipherManager.insertData(bean);
                            // A non-positive id counts as failure; the record stays at the head
                            // and is tried again on the next pass.
                            if (insertedId > 0) {
                                bean.setId((int) insertedId);
                                synchronized (insertBean) {
                                    insertBean.remove(0);
                                }
                                try {
                                    synchronized (mSendVectorLock) {
                                        // Wakes the send thread, whose next query will include
                                        // this row.
                                        mSendVectorLock.notify();
                                        BTLog.i(TAG, "mSendVector.notify();");
                                    }
                                } catch (Throwable th) {
                                    BTLog.e(TAG, "mSendVector.notify(); error");
                                }

                            } else {
                                BTLog.e(TAG, "insertData error");
                            }
                        } catch (Throwable th) {
                            th.printStackTrace();
                        }
                    }
                }
            });

            // API 17 and later read the default user agent without building a view; older levels
            // create a WebView just to read its user agent string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                UserAgent = WebSettings.getDefaultUserAgent(context);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                WebView webview = new WebView(context);
                WebSettings settings = webview.getSettings();
                UserAgent = settings.getUserAgentString();
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }

    }

    /**
     * 发送数据：需要参数在GameConfigObject中配置
     *
     * @param data 打点数据
     */
    public void addRetention(String data) {

        // Fallback values used when the game configuration lacks the matching key; with the empty
        // gn default the next call drops the record unless gn is configured.
        String track_host = "https://track.example";
        String gn = "";
        String track_key = "YOUR_TRACK_KEY";

        if (GameConfigObject.getInstance().isMapKey("track_host")) {
            track_host = GameConfigObject.getInstance().get("track_host").toString();
        }

        if (GameConfigObject.getInstance().isMapKey("gn")) {
            gn = GameConfigObject.getInstance().get("gn").toString();
        }

        if (GameConfigObject.getInstance().isMapKey("track_key")) {
            track_key = GameConfigObject.getInstance().get("track_key").toString();
        }

        this.addRetention(track_host, gn, track_key, data);
    }

    /**
     * 将打点数据加入待上报队列
     *
     * @param serverHost
     * @param data       打点数据
     * @param gn         gn配置
     */
    public void addRetention(String serverHost, String gn, String key, String data) {

        // Any empty argument drops the record with a log message only.
        if (TextUtils.isEmpty(serverHost) || TextUtils.isEmpty(gn)
                || TextUtils.isEmpty(key) || TextUtils.isEmpty(data)) {
            BTLog.d(TAG, "\u6253\u70b9\u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }

        // run() strips the first and last character of every stored record before merging, so data
        // is expected to be a JSON array with its brackets; shorter strings are dropped.
        if (data.length() < 2) {
            BTLog.d(TAG, "\u6253\u70b9\u6570\u636e\u957f\u5ea6\u4e0d\u7b26\u5408\u6807\u51c6\uff0c\u81f3\u5c11\u542b\u6709[]\u7684\u957f\u5ea6\u3002");
            return;
        }

        String url = serverHost + "/c.gif?";

        HttpParams datas = new HttpParams();
        datas.put("appId", gn);
        datas.put("data", data);
        datas.put("r", "1");
        // Signature over appId, data and r stored with the record; send() computes a separate
        // signature for each batch.
        String sign = getUpSign(datas, key);

        HainaBean bean = new HainaBean();
        bean.setTimestamp(System.currentTimeMillis() + "");
        bean.setUrl(url);
        bean.setAppid(gn);
        bean.setContent(data);
        bean.setSign(sign);

        // A later call with another key changes the key used for rows already queued.
        trackKey = key;
        // Locked because the SQL thread removes from the same list concurrently.
        synchronized (insertBean) {
            insertBean.add(bean);
        }
        BTLog.i(TAG, "bean:" + bean.toString());

    }

    /**
     * 线程入口函数
     */
    @Override
    public void run() {
        while (true) {
            try {
                synchronized (mSendVectorLock) {
                    // Blocks until the SQL thread or an HTTP callback calls notify.
                    mSendVectorLock.wait();
                    BTLog.i(TAG, "mSendVector.wait();");
                }

                // A wake-up during an outstanding request is dropped; that request's callback
                // notifies again when it finishes.
                if (isSending)
                    continue;

                // Every stored row goes into one batch, so rows left by failed uploads are retried
                // along with new ones.
                mSendVector = dbCipherManager.queryAllData();
                int size = mSendVector.size();
                if (size <= 0)
                    continue;

                String content = "", temp_content = "";
                for (int i = 0; i < size; i++) {
                    temp_content = mSendVector.get(i).getContent();
                    // Strips the enclosing brackets so elements can be concatenated, e.g. [a] and
                    // [b,c] become [a,b,c] after the loop.
                    temp_content = temp_content.substring(1, temp_content.length() - 1);

                    temp_content = addServerTime(temp_content);

                    if (i == 0) {
                        content = temp_content;
                    } else {
                        content = content + "," + temp_content;
                    }
                }
                content = "[" + content + "]";

                // The first row supplies the URL and appId for the whole batch and carries the
                // merged array as its content.
                HainaBean bean = mSendVector.get(0);
                bean.setContent(content);
                send(bean);

            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    /**
     * Adds a server-time field to a TakeSample record that lacks one, using the first ctime=digits
     * match; other content is returned unchanged.
     */
    private String addServerTime(String temp_content) {
        try {
            if (temp_content == null || temp_content.length() < 2)
                return temp_content;

            // 判断字符串中是否包含"TakeSample"且都不包含“stime”
            if (temp_content.contains("TakeSample") && !temp_content.contains("stime")) {

                // 定义要搜索的正则表达式
                String pattern = "ctime=\\d+";
                // 编译正则表达式
                Pattern regex = Pattern.compile(pattern);
                // 在字符串中搜索正则表达式
                Matcher matcher = regex.matcher(temp_content);
                // 如果找到匹配项，则在其后追加stime
                if (matcher.find()) {
                    String match = matcher.group();
                    BTLog.d(TAG, "\u63d0\u53d6\u7684\u7ed3\u679c\uff1a" + match);
                    // substring(6) skips the six characters of "ctime=".
                    long ctime = Long.parseLong(match.substring(6));
                    // timeOffset is server time minus local time in seconds, so stime = ctime +
                    // timeOffset. For example, with ctime=1000 and timeOffset=5, stime is 1005.
                    long stime = ctime + timeOffset;
                    // String.replace changes every occurrence of the matched text, not only the
                    // first.
                    temp_content = temp_content.replace(match, match + ";stime=" + stime);

                } else {
                    BTLog.d(TAG, "\u672a\u627e\u5230\u5339\u914d\u9879");
                }
            }
        } catch (Exception e) {

        }

        // On any exception, including a ctime too large for parseLong, the content comes back
        // without stime.
        return temp_content;
    }

    /**
     * 真正发送
     *
     * @param bean 数据对象
     */
    private void send(final HainaBean bean) {
        // Cleared again by whichever callback runs.
        isSending = true;

        HttpParams params = new HttpParams();
        params.put("appId", bean.getAppid());
        params.put("data", bean.getContent());
        params.put("r", "1");

        final Vector<HainaBean> sendingVector = new Vector<HainaBean>();
        // Before the offset is known the form carries empty data and no ids, so the request only
        // obtains the server timestamp and every row stays stored.
        if (!isTimeOffset) {
            bean.setContent("");
        } else {
            // Copies the queried rows so the callback deletes exactly these ids even after run()
            // replaces mSendVector on a later pass.
            synchronized (mSendVector) {
                sendingVector.addAll(mSendVector);
            }
        }

        // 请求参数添加选中的id
        String ids = "";
        for (HainaBean _bean : sendingVector) {
            ids = ids + _bean.getId() + ",";
        }

        // Drops the trailing comma, e.g. ids 3, 4 and 5 give "3,4,5"; an empty vector gives an
        // empty ids value.
        if (ids.length() > 0)
            ids = ids.substring(0, ids.length() - 1);
        params.put("ids", ids);

        // Signed params are appId, data, ids and r, sorted by key in getUpSign.
        String sign = getUpSign(params, trackKey);
        BTLog.i(TAG, "data:" + bean.getContent() + " ids : " + ids);
        FormBody formBody = new FormBody.Builder().add("appId", bean.getAppid())
                .add("data", bean.getContent()).add("r", "1").add("c", sign).add("ids", ids)
                .build();
        Request request = new Request.Builder().url(bean.getUrl())
                .addHeader("User-Agent", UserAgent).post(formBody)
                .addHeader("MODEL", android.os.Build.MODEL).build();

        if (client == null) {
            client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS).build();
        }
        // Asynchronous: send() returns at once and the send thread goes back to waiting while the
        // callback runs on an OkHttp thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!isSendError) {
                    isSendError = true;
                    BTLog.e(TAG, bean.getUrl() + " \u8bf7\u6c42\u5931\u8d25" + e.getMessage());
                }

                BTLog.d(TAG, "\u79fb\u9664(\u5185\u5b58):" + sendingVector.size());
                // Nothing is deleted on failure, so these rows stay stored and come back in the
                // next query.
                sendingVector.clear();

                isSending = false;
                try {
                    // Sleeping here delays the retry notify below by the backoff.
                    Thread.sleep(sendFailCount * 1000);
                    sendFailCount = sendFailCount + 1;
                } catch (InterruptedException ee) {
                    ee.printStackTrace();
                }

                try {
                    synchronized (mSendVectorLock) {
                        mSendVectorLock.notify();
                        BTLog.i(TAG, "mSendVector.notify();");
                    }
                } catch (Exception e1) {
                    BTLog.e(TAG, "mSendVector.notify();\u5f02\u5e38" + e1.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // A non-2xx response skips deletion and timing updates but still clears and
                // notifies below, so the batch is retried without backoff.
                if (response.isSuccessful()) {
                    sendFailCount = 1;
                    String body = response.body().string();
                    BTLog.i(TAG, "body=" + body);
                    try {
                        BTLog.i(TAG, body);
                        JSONObject dict = new JSONObject(body);

                        // Only a batch sent after the offset was known carried ids; its rows are
                        // deleted whatever error_code says, and a non-zero code is only logged.
                        if (isTimeOffset) {
                            int code = dict.optInt("error_code");
                            if (code != 0) {
                                BTLog.i(TAG, "data=" + bean.getContent());
                                BTLog.e(TAG, "haina \u4e0a\u62a5\u51fa\u9519, \u5730\u5740:" + bean.getUrl() + " code = " + code);
                            }
                            for (int i = 0; i < sendingVector.size(); i++) {
                                HainaBean sentBean = sendingVector.get(i);
                                dbCipherManager.deleteData(String.valueOf(sentBean.getId()));
                            }
                        }
                        // timestamp is server time in whole seconds; e.g. server 1005 and local
                        // 1000 give timeOffset 5. A missing or zero value keeps the old offset.
                        int serverTime = dict.optInt("timestamp");
                        if (serverTime > 0) {
                            long localTime = System.currentTimeMillis() / 1000;
                            timeOffset = serverTime - localTime;
                            BTLog.i(TAG, "\u65f6\u95f4\u5dee:" + timeOffset);
                        }
                        // Set even without a timestamp, as long as the body parsed as JSON; a
                        // JSONException leaves it false and the next request is another probe.
                        isTimeOffset = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    synchronized (mSendVectorLock) {
                        mSendVector.clear();
                        // Reset only after the clear, so no batch queried after it is emptied.
                        isSending = false;
                        mSendVectorLock.notify();
                        BTLog.i(TAG, "mSendVector.notify();");
                    }
                } catch (Exception e1) {
                    BTLog.e(TAG, "mSendVector.notify();\u5f02\u5e38" + e1.getMessage());
                }
            }
        });

    }

    /**
     * Sorts params by key, concatenates key=value pairs with no separator, appends the key and
     * takes the MD5 via PlatformUtil; e.g. appId=7, data=[x], r=1 with key k hashes
     * "appId=7data=[x]r=1k".
     */
    private String getUpSign(HttpParams params, String track_key) {
        String sign = "";
        List<Map.Entry<String, String>> entryList = new LinkedList<>(params.entrySet());
        Collections.sort(entryList, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> ele1, Map.Entry<String, String> ele2) {
                return ele1.getKey().compareTo(ele2.getKey());
            }
        });

        for (int i = 0; i < entryList.size(); i++) {
            sign = sign + entryList.get(i).getKey() + "=" + entryList.get(i).getValue();
        }
        // 只打印不含密钥的签名原文
        LogUnitils.printLog("sign:\n" + sign);
        sign = sign + track_key;
        sign = PlatformUtil.getMD5(sign);
        return sign;
    }

    /**
     * Current server time in seconds, or -1 until a parsed response has set the offset.
     */
    public static long getServerTime() {
        if (isTimeOffset)
            return (System.currentTimeMillis() / 1000) + timeOffset;
        else
            return -1;
    }

}

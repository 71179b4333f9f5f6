/*
 * Wraps one shared OkHttp client for GET, form POST and file download requests, each offered as a
 * blocking call, a raw-callback call or a main-thread-callback call. The client resolves hosts
 * through HttpDNS and keeps cookies per host in a static jar. It checks server certificates with
 * trustAllCert, which tests the leaf's validity dates and then defers to the platform's trusted
 * CAs. The InMainThread methods read the body on OkHttp's worker thread, then post 0 with the
 * body, or -1, to the main-looper handler. On failure they also send the URL to
 * BaseSdk.instances.diagnoseNet when that is set.
 */
package com.bt.http;

import android.os.Handler;
import android.os.Looper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import newsdk.base.BTLog;
import newsdk.base.BaseSdk;

import org.json.JSONObject;

public class HttpClient {
    private OkHttpClient okHttpClient;
    private static HttpClient _instance;
    /**
     * Static but assigned by the constructor, so it stays null until defaultClient has run once;
     * every main-thread callback posts through it.
     */
    private static Handler handler = null;
    private static String tag = "bthttp";
    private HttpDNS dns = new HttpDNS();
    /**
     * Milliseconds for the connect, read and write timeouts; it is read only when the singleton is
     * built, so changing it afterwards does not affect that instance.
     */
    public static int NET_TIMEOUT = 10000;
    /**
     * Same values as the 0 and -1 codes the callback methods pass as literals.
     */
    public static final int SUCCESS = 0;
    public static final int FAIL = -1;


    /**
     * Cookies are shared by every client instance and keyed by host only, not by path or port.
     * Each response that carries cookies replaces the host's whole list rather than merging with
     * it. The map is synchronized, as OkHttp's worker threads use it at once.
     */
    private static CookieJar cookieJar = new CookieJar() {
        private final Map<String, List<Cookie>> cookiesMap = Collections.synchronizedMap(new HashMap<String, List<Cookie>>());
        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            String host = url.host();
            if (cookies != null)
                cookiesMap.put(host, cookies);
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            String host = url.host();
            List<Cookie> cookiesList = cookiesMap.get(host);
            return cookiesList != null ? cookiesList : new ArrayList<Cookie>();
        }
    };

    /**
     * Looked up once when the class loads; if it is null, the check in trustAllCert rejects every
     * server certificate.
     */
    private static final X509TrustManager systemTrustManager = loadSystemTrustManager();

    private static X509TrustManager loadSystemTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default store of trusted CAs.
            factory.init((KeyStore) null);
            // Returns the first X509 manager found and skips any others; null comes back if there
            // is none or the factory fails.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static X509TrustManager trustAllCert =
            new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType)
                        throws CertificateException {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType)
                        throws CertificateException {
                    // Missing input is reported as IllegalArgumentException, not
                    // CertificateException.
                    if ((chain == null) || (chain.length == 0)) {
                        throw new IllegalArgumentException("Certificate chain is invalid.");
                    }
                    if ((authType == null) || (authType.length() == 0)) {
                        throw new IllegalArgumentException("Authentication type is invalid.");
                    }
                    try {
                        // Only the leaf certificate's dates are checked here; an expired or
                        // not-yet-valid leaf is rejected before the chain check runs, and the
                        // original cause is dropped.
                        chain[0].checkValidity();
                    } catch (Exception e) {
                        throw new CertificateException("Certificate not valid or trusted.");
                    }
                    // Verify the chain against the platform's trusted CAs
                    if (systemTrustManager == null) {
                        throw new CertificateException("Certificate not valid or trusted.");
                    }
                    // The platform manager throws CertificateException when the chain does not
                    // lead to a trusted CA.
                    systemTrustManager.checkServerTrusted(chain, authType);
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    // An empty issuer list is returned rather than the platform manager's list.
                    return new X509Certificate[0];
                }
            };

    private HttpClient() {
        // Bound to the main looper, so runnables posted through it run on the UI thread whichever
        // thread built the client.
        handler = new Handler(Looper.getMainLooper());
        // The builder below takes the trust manager together with the factory, and both are given
        // trustAllCert.
        SSLSocketFactory sslSocketFactory = new HttpSSLSocketFactory(trustAllCert);
        okHttpClient = new OkHttpClient.Builder()
                .dns(dns)
                .connectTimeout(NET_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(NET_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(NET_TIMEOUT,TimeUnit.MILLISECONDS)
                .cookieJar(cookieJar)
                .sslSocketFactory(sslSocketFactory, trustAllCert)
                .build();
    }

    /**
     * Builds the single client on the first call, with a second null check inside the lock so two
     * racing threads do not both construct it; later calls return the same instance.
     */
    public static HttpClient defaultClient() {
        if (_instance == null) {
            synchronized (HttpClient.class) {
                if (_instance == null) {
                    _instance = new HttpClient();
                }
            }
        }
        return _instance;
    }

    /**
     * The response body is streamed to path. The callback gets 0 on success and -1 on any failure,
     * an error status among them, always with null data. It runs on OkHttp's worker thread, not the
     * main thread.
     */
    public void download(final String url, HttpParams params, final String path, final HttpCallback callback) {
        // Reuses the async GET, so params are appended to the URL as in getCall; a null or empty
        // url makes httpGet return without enqueuing, and the callback is then never called.
        httpGet(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                BTLog.i(tag, "url:" + url);
                BTLog.e(tag,e.getLocalizedMessage());
                callback.onResponse(-1, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Any status outside 200–299 closes the response and becomes an IOException,
                    // so the catch below reports -1 and no file is created.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("status " + response.code());
                    }
                    InputStream is = response.body().byteStream();
                    File saveFile = new File(path);

                    File saveFileParent = saveFile.getParentFile();
                    // Missing parent directories are created; if mkdirs fails, the
                    // FileOutputStream constructor throws into the catch.
                    if (!saveFileParent.exists()) {
                        saveFileParent.mkdirs();
                    }
                    // An existing file at path is truncated and overwritten, not appended to.
                    FileOutputStream fos = new FileOutputStream(saveFile);
                    byte[] buf = new byte[512];
                    int len = 0;
                    try {
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }
                    } finally {
                        // Runs even when a read or write fails, closing both streams before the
                        // exception reaches the outer catch.
                        fos.close();
                        is.close();
                    }
                    // Called only after both streams are closed, so the file is complete when the
                    // callback sees 0.
                    callback.onResponse(0, null);
                    BTLog.d(tag, "url " + url + " download ok");
                } catch (Exception e) {
                    e.printStackTrace();
                    BTLog.i(tag,"url:" + url);
                    BTLog.e(tag, url + " download fail");
                    callback.onResponse(-1, null);
                }
            }
        });
    }
    private Call getCall(String url, HttpParams params) {
        if (url == null || "".equals(url)) {
            return null;
        }

        if (params != null && params.size() > 0) {
            url += url.contains("?") ? "&" : "?";
            url += params.toUrlString();
        }
        BTLog.d(tag,url);
        // A malformed URL makes Request.Builder throw IllegalArgumentException here, out of the
        // calling method.
        Request request = new Request.Builder().url(url).build();
        Call call = okHttpClient.newCall(request);
        return call;
    }

    /**
     * Builds a form-encoded POST from every params entry; null params send an empty form body
     * instead of failing.
     */
    private Call postCall(String url, HttpParams params) {
        if (url == null || "".equals(url)) {
            return null;
        }
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        if (params != null) {
            Set<Map.Entry<String, String>> entrySet = params.entrySet();
            Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                formBodyBuilder.add(entry.getKey(), entry.getValue());
            }
        }
        RequestBody formBody = formBodyBuilder.build();
        Request request = new Request.Builder().url(url).post(formBody).build();
        Call call = okHttpClient.newCall(request);
        return call;
    }

    /**
     * Sends params as a raw, already-encoded form body, and a null string sends an empty body with
     * no content type. Blocks until the body is read and returns it whatever the status code, or
     * null for an empty url or an I/O error.
     */
    public String httpPost(String url, String params) {
        if (url == null || "".equals(url)) {
            return null;
        }
        RequestBody requestBody = null;
        if (params == null) {
            requestBody = RequestBody.create(null, "");
        } else {
            requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), params);
        }

        Request request = new Request.Builder().url(url).post(requestBody).build();
        Call call = okHttpClient.newCall(request);
        try {
            Response response = call.execute();
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            BTLog.e(tag, url + " request failed");
            return null;
        }
    }

    /**
     * Blocking form POST; the body text is returned for error statuses too, so a 500 page and a
     * success look the same by the result alone.
     */
    public String httpPost(String url, HttpParams params) {
        Call call = postCall(url, params);
        if (call == null) {
            return null;
        }

        try {
            Response response = call.execute();
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            BTLog.e(tag, url + " request failed");
            return null;
        }
    }

    /**
     * The callback runs on an OkHttp worker thread; a null or empty url returns without ever
     * calling it.
     */
    public void httpPost(String url, HttpParams params, Callback callback) {
        Call call = postCall(url, params);
        if (call == null) {
            return;
        }
        call.enqueue(callback);
    }

    /**
     * Unlike the GET version, an error status passes the body text to the callback with -1, and it
     * reports the URL to diagnoseNet just as a transport failure does.
     */
    public void httpPostInMainThread(String url, HttpParams params, HttpCallback callback) {
        httpPost(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                BTLog.i(tag, "httpGet url: " + url );
                e.printStackTrace();
                BTLog.e(tag, url + " " + url + " request failed");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The diagnostic report is built after the callback has run, and any
                        // exception from it or from diagnoseNet is swallowed.
                        callback.onResponse(-1, null);
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("url", url);
                            jsonObject.put("type", "mtr");
                            if (BaseSdk.instances != null)
                                BaseSdk.instances.diagnoseNet(jsonObject);
                        } catch (Exception ex) {

                        }

                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read on the worker thread because string() does I/O and closes the
                // body; only the resulting text and the response object cross to the main thread.
                final String ret = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Codes from 400 up count as failure; for example, 404 gives -1 with the
                        // error page text, while 204 gives 0 with an empty string.
                        if(response.code() < 0 || response.code() >= 400){
                            callback.onResponse(-1, ret);
                            BTLog.e(tag,"httpGet url: " + url + " onResponse response="+ response + " ret=" + ret);
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("url", url);
                                jsonObject.put("type", "mtr");
                                if (BaseSdk.instances != null)
                                    BaseSdk.instances.diagnoseNet(jsonObject);
                            } catch (Exception ex) {

                            }
                        }
                        else{
                            callback.onResponse(0, ret);
                        }
                    }
                });
            }
        });
    }

    /**
     * Blocking GET with params in the query string; it returns the body for any status, or null on
     * an empty url or an I/O error.
     */
    public String httpGet(String url, HttpParams params) {
        Call call = getCall(url, params);
        if (call == null) {
            return null;
        }
        try {
            Response response = call.execute();
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            BTLog.e(tag, url + " request failed");
            return null;
        }
    }

    /**
     * Async GET whose callback runs on an OkHttp worker thread; a null or empty url returns
     * without calling it.
     */
    public void httpGet(String url, HttpParams params, Callback callback) {
        Call call = getCall(url, params);
        if (call == null) {
            return;
        }
        call.enqueue(callback);
    }

    public void httpGetInMainThread(String url, HttpParams params, final HttpCallback callback) {
        BTLog.d(tag, "url " + url);
        httpGet(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                BTLog.i(tag, "httpGet url: " + url );
                e.printStackTrace();
                BTLog.e(tag, url + "  request failed");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(-1, null);
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("url", url);
                            jsonObject.put("type", "mtr");
                            if (BaseSdk.instances != null)
                                BaseSdk.instances.diagnoseNet(jsonObject);
                        } catch (Exception ex) {

                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String ret = response.body().string();
                // Code and body are copied out on the worker thread so that the main-thread
                // runnable needs only these two values.
                final int code = response.code();
                BTLog.d(tag, url + " response " + ret);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An error status passes null rather than the body, and unlike onFailure
                        // it sends no diagnoseNet report.
                        if (code < 0 || code >= 400) {
                            callback.onResponse(-1, null);
                            BTLog.e(tag, url + " response code =" + code);
                        } else{
                            callback.onResponse(0, ret);
                        }
                    }
                });
            }
        });
    }
}

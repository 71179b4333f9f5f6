/*
 * Wraps a server-backed Google Play purchase flow in one process-wide instance. initSDK stores the
 * app credentials, starts a server-time request, reads product ids from channel_sdkconfig.json and
 * initializes GoogleBillingSDK, whose reissue listener passes leftover purchases to postOrderInfo.
 * A call to pay runs querySkuDetails, then createOrder to get a server order id, then googlePay to
 * launch billing with an "orderid_token_serverid" payload, then postOrderInfo to report the
 * purchase and consume it, and finally postPurchaseconfirm to confirm it and drop the cached
 * payload. Every request is signed with the app key, timed by getServerTime and sent to
 * getBaseLoginUrl, and outcomes reach the last PayCallBack given to pay, code 0 on success and 2
 * on failure.
 */
package com.fennovio.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.fennovio.activity.PlatformActivity;
import com.fennovio.bean.DevInfo;
import com.fennovio.bean.PayInfo;
import com.fennovio.bean.UserInfo;
import com.fennovio.callback.BindCallBack;
import com.fennovio.callback.PayCallBack;
import com.fennovio.http.HttpCallback;
import com.fennovio.http.HttpClient;
import com.fennovio.http.HttpParams;
import newsdk.base.DeviceUuidFactory;
import com.fennovio.utils.Urls;
import com.fennovio.utils.Utils;
import com.google.android.gms.billing.bean.GoogleBillingResult;
import com.google.android.gms.billing.bean.GoogleConsumeResult;
import com.google.android.gms.billing.bean.GoogleIssusResult;
import com.google.android.gms.billing.listener.GoogleBillingListener;
import com.google.android.gms.billing.listener.GoogleConsumeListener;
import com.google.android.gms.billing.listener.GoogleIssusListener;
import com.google.android.gms.billing.listener.GoogleQuerySkuDetailsListener;
import com.google.android.gms.billing.GoogleBillingSDK;
import newsdk.base.BTLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all SDK state in one instance, so credentials, the current user, the pending callback and
 * the billing client are shared by every caller.
 */
public class PayPlatform {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static PayPlatform m_instance;

    /**
     * Set only when openBind actually launches the bind screen, and read back through
     * getBindCallback.
     */
    private BindCallBack mBindCallback;
    /**
     * Set by initSDK and used for toasts, the device UUID and the getGn lookup, so it is null
     * until initSDK has run.
     */
    private Context mContext;
    /**
     * Created lazily by getGoogleSDK, so read it through that method rather than this field.
     */
    private GoogleBillingSDK mGoogleSDK;

    private UserInfo mUser;
    /**
     * Holds the callback from the latest pay call; the reissue path started by initSDK reports
     * through it too.
     */
    private PayCallBack payCallBack;

    private String mAppId = "";
    private String mAppKey = "";
    private String mMediaId = "";//渠道ID
    private String mWxAppid = "";
    private String mChannel = "";  // 渠道
    private boolean debug = false;
    /**
     * Local seconds minus server seconds, subtracted by getServerTime once isGetTime is true.
     */
    private long diffTime = 0;
    private boolean isGetTime = false;
    /**
     * Set while a billing flow is open so googlePay ignores a second launch until the billing
     * listener answers.
     */
    private boolean paying = false;

    protected String tag = getClass().getSimpleName();

    protected PayPlatform() {

    }

    // 单例模式
    public static PayPlatform getInstance() {
        // Lazy creation on first use; all later calls return the same object and its stored state.
        if (m_instance == null) {
            m_instance = new PayPlatform();
        }
        return m_instance;
    }

    public BindCallBack getBindCallback() {
        return mBindCallback;
    }

    public Context getContext() {
        return mContext;
    }

    public String getMediaId() {
        return mMediaId;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public void setUser(UserInfo user) {
        this.mUser = user;
    }

    public UserInfo getUser() {
        return mUser;
    }

    public String getUserName() {
        return mUser != null ? mUser.getUserName() : null;
    }

    public String getToken() {
        return mUser != null ? mUser.getToken() : null;
    }

    public String getWxAppid() {
        return mWxAppid;
    }

    public String getChannel() {
        return mChannel;
    }

    public PayCallBack getPayCallBack() {
        return payCallBack;
    }

    public boolean isDebug() {
        return debug;
    }

    public GoogleBillingSDK getGoogleSDK() {
        // Creates the billing wrapper on first access so initSDK and the payment steps share one
        // instance.
        if (mGoogleSDK == null) {
            mGoogleSDK = new GoogleBillingSDK();
        }
        return mGoogleSDK;
    }

    /**
     * 初始化
     *
     * @param context 上下文对象 Activity
     * @param devinfo 平台信息
     */
    public void initSDK(Context context, DevInfo devinfo) {

        // 初始化
        Utils.loadUrls(context);
        // These values feed every signed request, so initSDK must run before pay.
        mAppId = devinfo.getAppId();
        mAppKey = devinfo.getAppKey();
        debug = devinfo.isDebug();
        mContext = context;
        mWxAppid = devinfo.getWxAppId();
        mMediaId = devinfo.getMediaId();
        mChannel = devinfo.getChannel();

        //获取服务器时间差
        getServerTime();

        /*获取assets文件中json数据，构建商品信息*/
        try {
            // Expects an object shaped like {"pay":{"google":{"INAPP":{...},"SUBS":{...}}}}, where
            // INAPP is required and SUBS may be absent.
            InputStream is = context.getAssets().open("channel_sdkconfig.json");

            // The buffer is sized by available() and filled by a single read, then decoded with
            // the platform default charset.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            String jsonStr = new String(buffer);
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONObject payObject = jsonObject.getJSONObject("pay");
            JSONObject googleObject = payObject.getJSONObject("google");
            // getJSONObject throws when INAPP is missing, which jumps to the catch below and
            // leaves billing uninitialized.
            JSONObject inappObject = googleObject.getJSONObject("INAPP");
            //subscribe
            JSONObject subsObject = googleObject.optJSONObject("SUBS");
            BTLog.i(tag, "subsObject:" + subsObject);

            // Each map goes from a config key to a product id; only the ids (the values) are
            // passed to the billing SDK.
            Map<String, String> inappSkus = new HashMap<>();
            Map<String, String> subsSkus = new HashMap<>();
            Iterator<String> keysIterator = inappObject.keys();
            while (keysIterator.hasNext()) {
                String key = keysIterator.next();
                inappSkus.put(key, inappObject.getString(key));
            }
            if (subsObject != null) {
                keysIterator = subsObject.keys();
                while (keysIterator.hasNext()) {
                    String key = keysIterator.next();
                    subsSkus.put(key, subsObject.getString(key));
                }
            }

            // Billing is initialized only with an Activity context; any other context skips it
            // silently.
            if (context instanceof Activity) {
                // Purchases reported by the reissue listener go to postOrderInfo with a null order
                // id and PayInfo, so their payload is read from the SDK cache.
                getGoogleSDK().init(((Activity) context), new
                        ArrayList<>(inappSkus.values()), new ArrayList<>(subsSkus.values()), new GoogleIssusListener() {
                            @Override
                            public void onSuccess(GoogleIssusResult result) {
                                // 补发初始化
                                postOrderInfo(result.getPurchase(), null, null);
                            }
                        });
            }
        } catch (Exception e) {
            // A missing asset, bad JSON or an init error is only printed, and initSDK still
            // returns normally.
            e.printStackTrace();
        }
    }

    /**
     * 获取服务器时间 秒
     */
    public String getServerTime() {
        // Local time in seconds, returned unadjusted until a server response has set diffTime.
        long time = System.currentTimeMillis() / 1000;
        // While no response has arrived, each call fires another request and returns local time.
        // For example, if local time is 1000 and the server reports 990, diffTime becomes 10 and
        // later calls return local time minus 10.
        if (!isGetTime) {
            HttpClient.defaultClient().httpGet(getBaseLoginUrl() + Urls.getTime, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {

                        // An empty body leaves isGetTime false, so the next call retries.
                        String ret = response.body().string();
                        if (Utils.isEmptyOrNull(ret)) {
                            return;
                        }
                        JSONObject json = new JSONObject(ret);
                        // optInt yields 0 when "time" is absent, which would make diffTime the
                        // whole local time.
                        diffTime = System.currentTimeMillis() / 1000 - json.optInt("time");
                        isGetTime = true;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            time -= diffTime;
        }
        return String.valueOf(time);
    }

    /**
     * 打开绑定界面
     *
     * @param context  Activity
     * @param callBack 绑定结果回调
     */
    public void openBind(Context context, BindCallBack callBack) {
        // Passing type 0 makes the screen open whenever a user is set, whatever its bind state.
        openBind(context, 0, true, callBack);
    }

    /**
     * 打开绑定界面
     *
     * @param context  Activity
     * @param type     为0时直接打开绑定界面
     * @param hideask  是否隐藏绑定提示框
     * @param callBack 绑定结果回调
     */
    public void openBind(Context context, int type, boolean hideask, BindCallBack callBack) {
        // A null callback makes the call do nothing at all.
        if (callBack == null) {
            return;
        }

        if (mUser != null) {

            // The screen opens either when the user has an empty BindSSonType and type 1, or when
            // the caller passes type 0.
            if ((mUser.getBindSSonType().length() == 0 && mUser.getType() == 1) || type == 0) {
                // Stored before the launch so the opened screen can fetch it through
                // getBindCallback.
                mBindCallback = callBack;

                Intent intent = new Intent(context, PlatformActivity.class);
                intent.putExtra("action", "bind");
                intent.putExtra("hideask", hideask);
                // NEW_TASK allows the launch from a non-Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                // Only an Activity context returns here, with the transition animation turned off.
                // Any other context falls through after the launch and also gets code 0.
                if (context instanceof Activity) {
                    Activity act = (Activity) context;
                    act.overridePendingTransition(0, 0);
                    return;
                }

            }
            callBack.callback(0, "No need to open bind");
        } else {
            // A missing user reports code -1 without opening anything.
            callBack.callback(-1, "user is null");
        }
    }

    //获取当前版本号
    private String getAppVersionName(Context context) {
        // Stays empty when the package lookup fails, and is sent that way as packageVersion.
        String appVersionName = "";
        try {
            PackageInfo pi = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", e.getMessage());
        }
        return appVersionName;
    }

    /**
     * 支付
     *
     * @param context    Activity
     * @param payInfo    支付信息
     * @param payCallBack 支付回调
     */
    public void pay(Context context, PayInfo payInfo, PayCallBack payCallBack) {
        // Stored before the null check, so passing null also replaces the earlier callback.
        this.payCallBack = payCallBack;
        if (payCallBack == null) {
            return;
        }

        //确定付款
        querySkuDetails(context, payInfo);

    }

    private void querySkuDetails(Context context, PayInfo payInfo) {
        // Queries exactly one product, using the id and sku type from PayInfo.
        getGoogleSDK().querySkuDetails(java.util.Collections.singletonList(payInfo.getProductId()), payInfo.getSkuType(), new GoogleQuerySkuDetailsListener() {
            @Override
            public void onSuccess(List<ProductDetails> skuDetailsList) {

                // An empty result, a missing currency or a failed query all report code 2 with a
                // null PayInfo and create no order.
                if (skuDetailsList != null && skuDetailsList.size() > 0) {
                    ProductDetails skuDetails = skuDetailsList.get(0);
                    Log.i("querySkuDetails", "onSuccess: " + skuDetails);
                    // The currency is read from the one-time purchase offer of the first product
                    // returned.
                    String priceCurrencyCode = skuDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                    if (null != priceCurrencyCode) {
                        String appVersionName = getAppVersionName(context);
                        createOrder(payInfo, priceCurrencyCode, appVersionName);
                    } else {
                        payCallBack.callBack(2, null);
                    }
                } else {
                    payCallBack.callBack(2, null);
                }
            }

            @Override
            public void onFail(BillingResult billingResult) {
                payCallBack.callBack(2, null);
            }
        });
    }


    /**
     * Asks the server for an order id; on success it moves on to googlePay, otherwise it reports
     * code 2 with the PayInfo.
     */
    private void createOrder(PayInfo payInfo, String priceCurrencyCode, String appVersionName) {
        HttpParams params = new HttpParams();
        params.put("pl", "google");
        params.put("os", "android");
        params.put("appid", getAppId());
        params.put("token", getToken());
        params.put("group_id", payInfo.getServerId());
        params.put("product_id", payInfo.getProductId());
        params.put("product_type", payInfo.getProductType());
        params.put("amount", String.valueOf(payInfo.getAmount()));
        params.put("uuid", DeviceUuidFactory.getUUID(getContext()).toString());
        // Uses server-adjusted seconds when diffTime is known, otherwise local seconds.
        params.put("time", getServerTime());
        params.put("ext", payInfo.getExt());
        params.put("language", "TC");
        params.put("mediaid", "google");
        params.put("currency", priceCurrencyCode);
        params.put("packageVersion",appVersionName);

        // The signature is computed over the params put so far, so any param added after this line
        // is not covered by it.
        params.put("sign", Utils.getSign(params, getAppKey()));

        String baseUrl = getBaseLoginUrl() + Urls.createorder;
        HttpClient.defaultClient().httpPost(baseUrl, params, new HttpCallback() {
            @Override
            public void onResponse(int code, String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String ret = jsonObject.getString("ret");
                    // On "ok" the server supplies both the order id and the skuType used for
                    // billing; PayInfo's own sku type is not used from here on.
                    if ("ok".equals(ret)) {
                        final String orderid = jsonObject.getString("id");
                        final String skuType = jsonObject.getString("skuType");
                        googlePay(orderid, skuType, payInfo);
                    } else {
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                        if (payCallBack != null) {
                            payCallBack.callBack(2, payInfo);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (payCallBack != null) {
                        payCallBack.callBack(2, payInfo);
                    }
                }

            }
        });
    }

    private void googlePay(final String orderid, final String skuType, final PayInfo payInfo) {

        // A pay attempt while another flow is open is dropped with no callback.
        if (paying) {
            return;
        }
        paying = true;

        // Built as order id, token and server id joined by "_", for example "A12_tk_7". Later
        // parsing splits on "_", so the three parts must contain no underscore.
        final String developerPayload = orderid + "_" + getToken() + "_" + payInfo.getServerId();
        getGoogleSDK().pay(payInfo.getProductId(), skuType, developerPayload, new GoogleBillingListener() {
            @Override
            public void onSuccess(GoogleBillingResult result) {
                paying = false;

                if (result != null && result.getPurchases() != null) {
                    // Each returned purchase is reported separately under the same order id.
                    for (final Purchase purchase : result.getPurchases()) {
                        postOrderInfo(purchase, orderid, payInfo);
                    }
                }
            }

            @Override
            public void onFailed(GoogleBillingResult result) {
                paying = false;
                if (payCallBack != null) {
                    payCallBack.callBack(2, null);
                }
            }
        });
    }

    private void postOrderInfo(final Purchase purchase, final String orderid, final PayInfo payInfo) {
        String sku = null;
        // Only the last product id in the purchase is kept, and it is used as the key for the
        // cached payload.
        for (Object temp : purchase.getSkus()) {
            sku = temp.toString();
        }
        final String developerPayload;
        // In the reissue path the payload comes from the SDK cache and may be null.
        if (payInfo == null || orderid == null) {
            developerPayload = getGoogleSDK().readDeveloperPayload(sku);
        } else {
            developerPayload = orderid + "_" + getToken() + "_" + payInfo.getServerId();
        }

        String orderIdTemp = orderid;
        String serverId = null;
        String token = null;
        // Parsing "A12_tk_7" gives order id A12, token tk and server id 7. A null payload or one
        // with fewer than three parts keeps the passed order id and leaves server id and token
        // null.
        if (developerPayload != null) {
            String[] temp = developerPayload.split("_");
            if (temp.length >= 3) {
                orderIdTemp = temp[0];
                serverId = temp[2];
                token = temp[1];
            }
        }
        final String finalOrderid = orderIdTemp;
        HttpParams params = new HttpParams();
        params.put("action", "purchasepost");
        params.put("version", "3");
        params.put("inapp_purchase_data", purchase.getOriginalJson());
        params.put("inapp_data_signature", purchase.getSignature());
        params.put("developer_payload", developerPayload);
        params.put("sdk_order_id", finalOrderid);
        params.put("language", "TC");
        params.put("uuid", DeviceUuidFactory.getUUID(getContext()).toString());
        //兼容补发
        params.put("serverid", payInfo == null ? serverId : payInfo.getServerId());
        params.put("token", getToken() == null ? token : getToken());
        params.put("time", getServerTime());
        // Signed only after every other param is in place.
        params.put("sign", Utils.getSign(params, getAppKey()));

        String baseUrl = getBaseLoginUrl();
        // Urls.googlePay acts as a format template that takes the app id.
        String url = String.format(baseUrl + Urls.googlePay, getAppId());
        HttpClient.defaultClient().httpPost(url, params, new HttpCallback() {
            @Override
            public void onResponse(int code, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int errorno = jsonObject.getInt("errorno");
                    // The purchase is consumed only after the server accepts it; any other result
                    // leaves it unconsumed.
                    if (errorno == 0) {

                        //消耗商品
                        getGoogleSDK().consumePurchase(purchase, new GoogleConsumeListener() {
                            @Override
                            public void onSuccess(GoogleConsumeResult result) {
                                // The confirm step uses the purchase returned by the consume
                                // result and the resolved order id.
                                postPurchaseconfirm(result.getPurchase(), finalOrderid, payInfo);
                            }

                            @Override
                            public void onFailed(GoogleConsumeResult result) {
                                if (payCallBack != null) {
                                    // A consume failure reports code 2 with the PayInfo, whereas
                                    // server failures above report null.
                                    payCallBack.callBack(2, payInfo);
                                }
                            }
                        });

                    } else {
                        if (payCallBack != null) {
                            payCallBack.callBack(2, null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (payCallBack != null) {
                        payCallBack.callBack(2, null);
                    }
                }
            }
        });
    }

    /**
     * Derives the payload, order id, server id and token exactly as postOrderInfo does, but sends
     * action purchaseconfirm.
     */
    private void postPurchaseconfirm(final Purchase purchase, String orderid, final PayInfo payInfo) {
        Log.d("***TAG", "postPurchaseconfirm: purchase:" + purchase
                + "_orderid:" + orderid
                + "_payInfo:" + payInfo);

        String sku = null;
        for (Object temp : purchase.getSkus()) {
            sku = temp.toString();
        }

        final String developerPayload;
        if (payInfo == null || orderid == null) {
            developerPayload = getGoogleSDK().readDeveloperPayload(sku);
        } else {
            developerPayload = orderid + "_" + getToken() + "_" + payInfo.getServerId();
        }

        String orderIdTemp = orderid;
        String serverId = null;
        String token = null;
        if (developerPayload != null) {
            String[] temp = developerPayload.split("_");
            if (temp.length >= 3) {
                orderIdTemp = temp[0];
                serverId = temp[2];
                token = temp[1];
            }
        }
        final String finalOrderid = orderIdTemp;
        HttpParams params = new HttpParams();
        params.put("action", "purchaseconfirm");
        params.put("version", "3");
        params.put("inapp_purchase_data", purchase.getOriginalJson());
        params.put("inapp_data_signature", purchase.getSignature());
        params.put("developer_payload", developerPayload);
        params.put("sdk_order_id", finalOrderid);
        params.put("language", "TC");
        params.put("uuid", DeviceUuidFactory.getUUID(getContext()).toString());
        // 兼容补发
        params.put("serverid", payInfo == null ? serverId : payInfo.getServerId());
        params.put("token", getToken() == null ? token : getToken());
        params.put("time", getServerTime());
        params.put("sign", Utils.getSign(params, getAppKey()));

        String baseUrl = getBaseLoginUrl();
        String url = String.format(baseUrl + Urls.googlePay, getAppId());
        // Captured so the cached payload for this product can be removed after the server
        // confirms.
        final String finalSku = sku;
        HttpClient.defaultClient().httpPost(url, params, new HttpCallback() {
            @Override
            public void onResponse(int code, String response) {
                Log.d("TAG", "onResponse: code:" + code + ",response:" + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int errorno = jsonObject.getInt("errorno");
                    // On errorno 0 the cached payload is removed. Success is reported only when
                    // PayInfo is present, so reissued purchases confirm silently, and a non-zero
                    // errorno produces no callback.
                    if (errorno == 0) {
                        getGoogleSDK().removeCacheDeveloperPayload(finalSku);
                        if (payCallBack != null && payInfo != null) {
                            payCallBack.callBack(0, payInfo);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A bad or non-JSON response reports code 2 with a null PayInfo.
                    if (payCallBack != null) {
                        payCallBack.callBack(2, null);
                    }
                }
            }
        });
    }

    public String getBaseLoginUrl() {
        String baseUrl = null;
        // The request base URL is chosen from the getGn value of the stored context, so initSDK
        // must have set mContext first.
        String gn = Utils.getGn(mContext);

        if (gn.equals("jpsg2")) {
            baseUrl = Urls.BASE_LOGIN_JAPAN_URL;
        } else if (gn.equals("twsg2")) {
            baseUrl = Urls.BASE_LOGIN_URL;
        }
        // Null when getGn matches neither value; callers that concatenate it then build a URL that
        // starts with "null".
        return baseUrl;
    }
}

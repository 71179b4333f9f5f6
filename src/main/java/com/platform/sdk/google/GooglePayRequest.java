/*
 * Sends a completed purchase to the payment callback URL from GooglePaySDK for server
 * verification, and reports the server's status and message back to GooglePaySDK. getAllParams
 * builds the POST body from the purchase's payload, original JSON and signature, plus a timestamp,
 * a version field and an MD5 sign. getSign computes that sign over those same values. postOrder
 * sends one request and reports through payConsumeAsync. issusOrder repeats the request on a
 * background thread with growing delays and reports every response through issusConsumeAsync.
 * Problems detected locally are reported with status "3" and a message.
 */
package com.platform.sdk.google;

import com.platform.google.pay.Purchase;
import com.platform.sdk.tools.BTLog;
import com.platform.sdk.tools.BTTools;
import com.platform.sdk.tools.https.HttpRequest;
import com.platform.sdk.tools.https.HttpRequestListener;
import com.platform.sdk.tools.https.HttpRequestParamManager;
import com.platform.sdk.tools.https.HttpResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送服务端请求
 * @exclude
 */
class GooglePayRequest {
    private static HttpRequestParamManager getAllParams(final Purchase _purchase) {
        // The timestamp is taken once and passed to getSign, so the sent time field and the signed
        // one are identical.
        String time = System.currentTimeMillis() + "";
        HttpRequestParamManager params = new HttpRequestParamManager();
        params.add("developPayload", _purchase.getDeveloperPayload());
        params.add("inapp_purchase_data", _purchase.getOriginalJson());
        params.add("inapp_data_signature", _purchase.getSignature());
        params.add("time", time);
        params.add("sdkexversion", "1");
        // Computed from the same values as the fields above. A field added or changed there must
        // also change in getSign, or the sign will no longer cover the request.
        params.add("sign", getSign(_purchase, time));
        return params;
    }

    /**
     * Signs the five sent fields with the key from GooglePaySDK. BTTools.getUpSign builds one
     * string from the pairs and the key, and the MD5 of that string is returned.
     */
    protected static String getSign(Purchase _purchase, String _time){
        List<NameValuePair> initParams = new ArrayList<NameValuePair>();
        initParams.add(new BasicNameValuePair("developPayload", _purchase.getDeveloperPayload()));
        initParams.add(new BasicNameValuePair("inapp_purchase_data", _purchase.getOriginalJson()));
        initParams.add(new BasicNameValuePair("inapp_data_signature", _purchase.getSignature()));
        initParams.add(new BasicNameValuePair("time", _time ));
        // Must match the sdkexversion value sent in getAllParams.
        initParams.add(new BasicNameValuePair("sdkexversion", "1"));
        String signCallbackParams = BTTools.getUpSign(initParams, GooglePaySDK.getInstance().getSignKey());
        return BTTools.getMD5(signCallbackParams);
    }

    /**
     * 重复发送网络请求，间隔按2的次方递增，直到服务端返回状态1或2，或请求次数超过9次。
     *
     * @param _purchase
     */
    protected static void issusOrder(final Purchase _purchase)
    {
        if(_purchase == null)
        {
            BTLog.d("GoogleIssusRequest postOrder purchase is null!");
            // A null purchase is still reported, with status 3, so the consume path receives an
            // answer.
            GooglePaySDK.getInstance().issusConsumeAsync(_purchase, "3", "Purchase为空");
        } else {
            new Thread(new Runnable() {
                // Loop state shared by the thread and the response handler. requestTime counts
                // requests starting from 1, and only the handler clears isRun.
                int requestTime = 1;
                boolean isRun = true;

                public void run() {
                    try {
                        // Built once, so every retry resends the same time and sign.
                        final HttpRequestParamManager params = getAllParams(_purchase);
                        final String url = GooglePaySDK.getInstance().getPayCallBackUrl();
                        while (isRun){
                            BTLog.d("Request times:" + requestTime);
                            new HttpRequest(new HttpRequestListener() {
                                @Override
                                public void onResult(HttpResult result) {
                                    if (result.code == 0){
                                        String result_msg = (String) result.obj;
                                        try {
                                            BTLog.d("MSDK Result:" + result_msg);
                                            JSONObject msdkResult = new JSONObject(result_msg);
                                            String status = msdkResult.getString("status");
                                            String msg = msdkResult.getString("msg");
                                            GooglePaySDK.getInstance().issusConsumeAsync(_purchase, status, msg);
                                            // Status 1 or 2 ends the retries. Any other status is
                                            // reported and the loop continues, until a response
                                            // arrives while requestTime is above 9. Failed
                                            // requests and unparseable bodies never clear isRun.
                                            if (status.equals("1")
                                                    || status.equals("2")
                                                    || requestTime > 9)
                                            {
                                                isRun = false;
                                            }

                                        } catch (JSONException e1) {
                                            e1.printStackTrace();
                                            GooglePaySDK.getInstance().issusConsumeAsync(_purchase, "3", "Http请求异常");
                                        }
                                    }else{
                                        GooglePaySDK.getInstance().issusConsumeAsync(_purchase, "3", "Http请求失败");
                                    }
                                }
                            }).execute(url, params, "POST", 0);

                            // The delay after request n is 2^n minutes. Request 1 waits 2 minutes,
                            // request 2 waits 4, and request 9 waits 512 minutes, about 8.5 hours.
                            double offset = Math.pow(2.0, (double)requestTime);
                            requestTime ++;
                            //Google MSDK 发送时间的倍增
                            Thread.sleep((long)(offset * 60000.0));
                        }
                    } catch (Exception e) {
                        // An interrupted sleep or an error while building the parameters ends the
                        // loop and is reported as status 3.
                        e.printStackTrace();
                        GooglePaySDK.getInstance().issusConsumeAsync(_purchase, "3", "Http请求异常");
                    }
                }
            }).start();

        }
    }

    /**
     * http服务端请求，验证支付结果.
     *
     * @param _purchase
     */
    protected static void postOrder(final Purchase _purchase)
    {
        if(_purchase == null)
        {
            BTLog.d("GooglePayRequest postOrder purchase is null!");
            GooglePaySDK.getInstance().payConsumeAsync(_purchase, "3", "Purchase为空");
        } else {
            final HttpRequestParamManager params = getAllParams(_purchase);
            final String url = GooglePaySDK.getInstance().getPayCallBackUrl();
            new HttpRequest(
                    new HttpRequestListener(){

                        @Override
                        public void onResult(HttpResult result)
                        {

                            // A zero code means the HTTP call succeeded. The body must be JSON
                            // with string fields status and msg, and a missing field raises
                            // JSONException, which is reported as status 3.
                            if(0 ==result.code)
                            {
                                String result_msg = (String) result.obj;
                                try {
                                    BTLog.d("MSDK Result:" + result_msg);
                                    JSONObject msdkResult = new JSONObject(result_msg);
                                    String status = msdkResult.getString("status");
                                    String msg = msdkResult.getString("msg");

                                    // Reported once. Unlike issusOrder, there is no retry,
                                    // whatever the status.
                                    GooglePaySDK.getInstance().payConsumeAsync(_purchase, status, msg);


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    GooglePaySDK.getInstance().payConsumeAsync(_purchase,  "3", "Http请求异常");
                                }
                            }else{
                                GooglePaySDK.getInstance().payConsumeAsync(_purchase,  "3", "Http请求失败");
                            }

                        }

                    }).execute(url, params, "POST", 0);
        }
    }
}

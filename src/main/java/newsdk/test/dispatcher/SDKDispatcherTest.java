/*
 * Test implementation of the BaseSdk contract that answers game calls with simulated SDK screens
 * from SDKUI and reports results back through AndroidNDKHelper as "receiveCallBack" messages. Each
 * reply is built by callBack, which stamps an ActionType (1 init, 2 login, 8 logout, 6 pay, 21
 * user information), an errornu of "0" for success or "1" for failure, and a description onto the
 * incoming parameters. initialize sets host, payCallBackUrl and showLevel, which pay and the tool
 * bar methods read later. login and logout keep the hasLogined flag that isLogined reports.
 */
package newsdk.test.dispatcher;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bt.http.HttpClient;
import com.bt.http.HttpParams;

import java.util.HashMap;
import java.util.Map;

import newsdk.base.BTLog;
import newsdk.base.BaseSdk;
import newsdk.base.GameConfigObject;
import newsdk.easyndk.AndroidNDKHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在这里实现所有对游戏客户端的调用SDK，
 */
public class SDKDispatcherTest extends BaseSdk {
    public static String tag = "BTSDK_JAVA";
    /**
     * Set by initialize; when non-empty, pay uses it as the receipt address unless host is also
     * set.
     */
    private String payCallBackUrl = "";
    private String host = "";
    /**
     * Shared with the background posting thread in pay; starts empty and keeps the last chosen
     * address between payments.
     */
    private String url ="";
    /**
     * Set by a successful login and cleared by logout; a failed login leaves it as it was.
     */
    private boolean hasLogined = false;
    /**
     * Only the value 1 lets showToolBar and sendInformationToPlatform open their screens;
     * initialize may replace this default.
     */
    private int showLevel = 1;

    /**
     * 判断是否登录
     */
    @Override
    public String isLogined(JSONObject prms) {
        return hasLogined ? "1" : "0";
    }

    /**
     * SDK初始化
     *
     * @param prms 初始化信息
     */
    @Override
    public void initialize(JSONObject prms) {
        Log.d(tag, "initialize prms ＝ " + (prms == null ? "" : prms.toString()));

        // Each key is read only when present, so an absent key keeps the current value instead of
        // optString's or optInt's default.
        if(prms != null && prms.has("host")) {
            host = prms.optString("host");
        }

        if(prms != null && prms.has("payCallBackUrl")) {
            payCallBackUrl = prms.optString("payCallBackUrl");
        }

        if(prms != null && prms.has("showLevel")) {
            showLevel = prms.optInt("showLevel");
        }

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("hasLogin", "1");
        map.put("supportPayType", "3");

        // Reports success at once with ActionType 1, with hasLogin and supportPayType merged into
        // the caller's parameters.
        initCallBack(callBack("1", "0", "初始化成功", prms, map));
    }

    /**
     * 初始化回调
     */
    @Override
    public void initCallBack(JSONObject prms) {
        // A null argument is replaced by an empty object so a message is still sent; the other
        // callback methods below follow the same pattern.
        JSONObject callBackPrms = (prms == null) ? new JSONObject() : prms;
        Log.d(tag, "init call back prms = " + callBackPrms.toString());
        AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", callBackPrms);
    }

    /**
     * SDK登录
     *
     * @param prms 登录信息
     */
    @Override
    public void login(final JSONObject prms) {
        Log.d(tag, "login prms ＝ " + (prms == null ? "" : prms.toString()));

        // The result arrives later through SDKUI; prms is final so the callbacks can stamp the
        // outcome onto that same object.
        SDKUI.loginUI(gameactivity, new SDKUI.LoginCallBack() {
            @Override
            public void loginSuccess(int style, SDKUI.UserInfo userInfo) {
                Map<String, Object> map = new HashMap<String, Object>();
                // The same user id fills both qid and uid.
                map.put("qid", userInfo.getUid());
                map.put("uid", userInfo.getUid());
                map.put("token", userInfo.getToken());
                hasLogined = true;
                loginCallBack(callBack("2", "0", "登录成功", prms, map));
            }

            @Override
            public void loginFailed(int style, SDKUI.UserInfo userInfo) {
                loginCallBack(callBack("2", "1", "登录失败", prms, null));
            }
        });
    }

    @Override
    public void loginCallBack(JSONObject prms) {
        JSONObject callBackPrms = (prms == null) ? new JSONObject() : prms;
        Log.d(tag, "login call back prms = " + callBackPrms.toString());
        AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", callBackPrms);
    }

    @Override
    public void logout(JSONObject prms) {
        Log.d(tag, "logout prms ＝ " + (prms == null ? "" : prms.toString()));
        hasLogined = false;
        logoutCallBack(callBack("8", "0", "登出成功", prms, null));
    }

    @Override
    public void logoutCallBack(JSONObject prms) {
        JSONObject callBackPrms = (prms == null) ? new JSONObject() : prms;
        Log.d(tag, "logout call back prms = " + callBackPrms.toString());
        AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", callBackPrms);
    }

    /**
     * 更多游戏
     */
    public void moreGame(JSONObject prms) {
        Log.d(tag, "moreGame prms ＝ " + (prms == null ? "" : prms.toString()));
    }

    @Override
    public void pay(final JSONObject prms) {
        Log.d(tag, "pay prms ＝ " + (prms == null ? "" : prms.toString()));
        SDKUI.payUI(gameactivity, new SDKUI.PayCallBack() {
            @Override
            public void paySuccess(int style, String payId) {
                //发送充值的请求
                try {
                    // The order id comes from the "id" field of a JSON document stored as text
                    // under WebInfo.
                    String webInfo = prms.getString("WebInfo");
                    JSONObject json = new JSONObject(webInfo);
                    String id = json.getString("id");

                    // Address choice: payCallBackUrl first, then host overrides it. For host "h"
                    // and game name "g" the result is "h/phone/exchange/testa/g/android?". With
                    // neither set, url keeps its earlier value.
                    if(!TextUtils.isEmpty(payCallBackUrl)) {
                        url = payCallBackUrl;
                    }

                    String gn = GameConfigObject.getInstance().get("gn");
                    String gid = "testa";
                    if (!TextUtils.isEmpty(host)) {
                        url = host + "/phone/exchange/" + gid + "/" + gn +"/android?";
                    }

                    final HttpParams datas = new HttpParams();
                    datas.put("babel_orderid", id);
                    BTLog.i(tag, "url:" + url);
                    BTLog.i(tag, "param:" + datas);
                    // 使用HttpClient 时一定要在子线程使用
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            HttpClient httpClient = HttpClient.defaultClient();
                            String response = httpClient.httpPost(url, datas);
                            Log.i(tag, "pay web " + response);

                        }
                    }).start();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Reached whether or not the post was started, so a malformed WebInfo still ends
                // in a toast and a success reply.
                String price = prms.optString("ProductPrice");
                Toast.makeText(gameactivity, price + "元" + payId, Toast.LENGTH_SHORT).show();
                payCallBack(callBack("6", "0", "支付成功", prms, null));
            }

            @Override
            public void payFailed(int style, String payId) {
                // A failure reports errornu "1" with no extra fields.
                payCallBack(callBack("6", "1", "充值失败(2-301)", prms, null));
            }
        });
    }

    @Override
    public void payCallBack(JSONObject prms) {
        JSONObject callBackPrms = (prms == null) ? new JSONObject() : prms;
        Log.d(tag, "pay call back prms = " + callBackPrms.toString());
        AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", callBackPrms);
    }

    @Override
    public void exit(JSONObject prms) {
        Log.d(tag, "exit prms ＝ " + (prms == null ? "" : prms.toString()));
        // No callback is sent here; the exit itself is left to BaseSdk's doExit.
        doExit();
    }

    @Override
    public String getPlatform() {
        return "newsdk";
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void enterUserCenter(JSONObject prms) {
        Log.d(tag, "enterUserCenter prms ＝ " + (prms == null ? "" : prms.toString()));
        SDKUI.userCenter(gameactivity);
    }

    @Override
    public void showToolBar(JSONObject prms) {
        Log.d(tag, "showToolBar prms ＝ " + (prms == null ? "" : prms.toString()));
        if (showLevel == 1) {
            SDKUI.showToolBarUI(gameactivity);
        }
    }

    @Override
    public void hideToolBar(JSONObject prms) {
        Log.d(tag, "hideToolBar prms ＝ " + (prms == null ? "" : prms.toString()));
        SDKUI.hideToolBarUI();
    }

    @Override
    public void onPause() {
        // The base class runs first, then SDKUI pauses its own views; onResume follows the same
        // order.
        super.onPause();
        SDKUI.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        SDKUI.onResume(gameactivity);
    }

    @Override
    public void sendInformationToPlatform(JSONObject prms) {
        Log.d(tag, "sendInformationToPlatform prms ＝ " + (prms == null ? "" : prms.toString()));

        if (showLevel == 1) {
            SDKUI.sendInformationUI(gameactivity, prms == null ? new JSONObject() : prms);
        }
    }

    public void getUserInformation(JSONObject prms) {
        Log.d(tag, "getUserInformation prms ＝ " + (prms == null ? "" : prms.toString()));

        Map<String, Object> map = new HashMap<String, Object>();
        // Fixed sample values that are merged into the reply with ActionType 21.
        map.put("icon", "https://cdn.example/web/img/201811/66s41542349812.png");
        map.put("sex", "female");

        getUserInformationCallBack(callBack("21", "0", "获取用户信息成功", prms, map));
    }

    public void getUserInformationCallBack(JSONObject prms) {
        JSONObject callBackPrms = (prms == null) ? new JSONObject() : prms;
        Log.d(tag, "getUserInformation call back prms = " + callBackPrms.toString());
        AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", callBackPrms);
    }

    /**
     * Writes the three status fields and then each map entry into prms itself and returns that
     * same object. The caller's JSON is therefore changed, and map keys overwrite equal keys,
     * including the status fields. Example: callBack("2", "1", "登录失败", p, null) returns p with
     * ActionType "2", errornu "1" and that description added. A null prms starts from an empty
     * object.
     */
    public static JSONObject callBack(String ActionType, String errornu, String errordesc, JSONObject prms, Map<String, Object> map) {
        if (prms == null)
            prms = new JSONObject();
        try {
            prms.put("ActionType", ActionType);
            prms.put("errornu", errornu);
            prms.put("errordesc", errordesc);
            if (map != null && map.size() > 0) {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    prms.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return prms;
    }

}

/*
 * Part of the backend stand-in (see Backend): the pay server of the pay SDK (com.fennovio). It
 * creates orders for signed requests and settles them from Google Play purchases: a purchase is
 * posted (checked against its order and its signature), then confirmed.
 */
package backend;

import com.android.billingclient.api.BillingClient;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayServer {
    /** Orders by id: {product id, state, the game's ext} where the state is created, posted or confirmed. */
    public final Map<String, String[]> orders = Collections.synchronizedMap(new HashMap<>());
    /** While true, the server refuses purchases posted to it. */
    public volatile boolean refusePost;
    /** While true, the server refuses to confirm purchases. */
    public volatile boolean refuseConfirm;
    private final Map<String, String> apps;
    private int next = 1000;

    PayServer(Map<String, String> apps) {
        this.apps = apps;
    }

    /** The answer to path (below /pay/), or null when there is no such endpoint. */
    String answer(String path, Map<String, String> form) throws JSONException {
        if (path.equals("gettime")) {
            return new JSONObject().put("time", System.currentTimeMillis() / 1000).toString();
        }
        if (path.equals("createorder")) {
            if (!Backend.signed(form, apps.get(form.get("appid")))) {
                return new JSONObject().put("ret", "fail").put("msg", "Bad sign").toString();
            }
            String id;
            synchronized (this) {
                id = "P" + next++;
            }
            orders.put(id, new String[]{form.get("product_id"), "created", form.get("ext")});
            String type = BillingClient.PRODUCTS.containsKey(form.get("product_id"))
                    ? BillingClient.PRODUCTS.get(form.get("product_id"))[0] : BillingClient.ProductType.INAPP;
            return new JSONObject().put("ret", "ok").put("id", id).put("skuType", type).toString();
        }
        if (path.matches("sdkexchange/google/[^/]+/android")) {
            return exchange(path.split("/")[2], form);
        }
        return null;
    }

    private String exchange(String appId, Map<String, String> form) throws JSONException {
        String[] order = orders.get(form.get("sdk_order_id"));
        String refused = null;
        try {
            JSONObject purchase = new JSONObject(form.get("inapp_purchase_data"));
            if (!Backend.signed(form, apps.get(appId))) {
                refused = "Bad sign";
            } else if (order == null || !order[0].equals(purchase.getString("productId"))) {
                refused = "The purchase is not of this order";
            } else if (!BillingClient.sign(form.get("inapp_purchase_data")).equals(form.get("inapp_data_signature"))) {
                refused = "The purchase's signature is wrong";
            } else if ("purchasepost".equals(form.get("action")) && !refusePost) {
                order[1] = "posted";
            } else if ("purchaseconfirm".equals(form.get("action")) && !refuseConfirm && !"created".equals(order[1])) {
                order[1] = "confirmed";
            } else {
                refused = "The purchase cannot be confirmed";
            }
        } catch (Exception e) {
            refused = "Bad purchase data";
        }
        return refused == null ? new JSONObject().put("errorno", 0).toString()
                : new JSONObject().put("errorno", 1).put("msg", refused).toString();
    }
}

/*
 * Keeps a local record of DJ orders and drives the polling of their recharge status through the
 * native bridge. saveDJOrder stores an order once payment is requested. issueDJOrders and
 * queryDJOrder send order ids out as receiveCallBack messages built by SDKHelper.callBack.
 * setRequestDJOrderInfo handles the returned status list: it deletes successful orders, counts
 * failed queries, and either re-sends a query on a timer or reports failure. The per-order Count
 * stored through DatabaseHelper is the shared state that limits retries.
 */
package com.platform.main.sdk.db;

import android.content.Context;
import android.text.TextUtils;

import com.platform.main.sdk.bean.OrderBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import newsdk.base.SDKHelper;
import newsdk.easyndk.AndroidNDKHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBOrderDao {
	/**
	 * The helper creates the order table on construction, so every DAO instance can use it right
	 * away.
	 */
	private DatabaseHelper databaseHelper;
	
	public DBOrderDao(Context context){
		databaseHelper = new DatabaseHelper(context);
	}
	
	/**
	 * 获取所有上次充值失败的订单发起充值
	 */
	public void issueDJOrders(JSONObject prms){
		// Ids are joined with underscores and sent in batches of ten. A batch is flushed after
		// every tenth id and after the last one. Example: 23 orders give three queries, holding
		// ids 1–10, 11–20 and 21–23. With no orders, queryDJOrder(null) reports that there is
		// nothing to recover.
		ArrayList<OrderBean> orderList = databaseHelper.queryAllData();
		String orderIds = null;

		if(orderList.size() <= 0){
			queryDJOrder(orderIds);
		}else{
			for (int i=0; i<orderList.size(); i++) {
				if(orderIds == null){
					orderIds = orderList.get(i).getOrderId();
				}else{
					orderIds = orderIds+"_"+orderList.get(i).getOrderId();
				}
				
				if(i == orderList.size()-1 || (i+1)%10 == 0){
					queryDJOrder(orderIds);
					orderIds = null;
				}
			}
		}
	}
	
	public void queryDJOrder(String orderIds){
		Map<String, Object> map = new HashMap<String, Object>();
		
		// A non-empty id string is sent as {"id": ids} under WebInfo with code 24. A null or empty
		// one sends code 24 with queryDJOrderError set to 1 instead.
		if(!TextUtils.isEmpty(orderIds)){
			try {
				JSONObject json = new JSONObject();
				json.put("id", orderIds);
				
				map.put("WebInfo", json.toString());
				JSONObject prms = SDKHelper.callBack("24", "1", "查询单机掉单", map);
				AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", prms);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			map.put("queryDJOrderError","1");
			JSONObject prms = SDKHelper.callBack("24", "1", "无单机掉单", map);
			AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", prms);
		}
	}

	/**
	 * 请求支付后，在本地保存单机订单号，做掉单轮询查询使用。
	 * @param prms
	 * {"WebInfo":"{\"id\":\"565669880\"}","ProductId":"12","PayType":"YeeUWebPay","ProductPrice":"6"}
	 */
	public void saveDJOrder(JSONObject prms){
		try {
			// WebInfo is itself a JSON string, so it is parsed a second time to get the id. If
			// WebInfo is missing, optString gives an empty string, the parse throws, and nothing
			// is saved. Other missing fields are stored as empty strings.
			String webInfo = prms.optString("WebInfo");
			JSONObject webInfoJson = new JSONObject(webInfo);
			String orderId = webInfoJson.optString("id");

			String payType = prms.optString("PayType");
			String productId = prms.optString("ProductId");
			String productPrice = prms.optString("ProductPrice");

			OrderBean bean = new OrderBean();
			// Count starts at 0 and is raised once per status response; insertData ignores an id
			// that is already stored.
			bean.setCount(0);
			bean.setOrderId(orderId);
			bean.setPayType(payType);
			bean.setProductId(productId);
			bean.setProductPrice(productPrice);

			databaseHelper.insertData(bean);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the re-query payload: only the order id, nested as a JSON string under WebInfo, the
	 * same shape saveDJOrder reads.
	 */
	private JSONObject callBackCPP(OrderBean bean){
		JSONObject json = new JSONObject();
		try {
			JSONObject webInfoJson = new JSONObject();
			webInfoJson.put("id",bean.getOrderId());
			
			json.put("WebInfo", webInfoJson.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Builds the full order result used for success and final failure reports; the stored price is
	 * sent under the key Price.
	 */
	private JSONObject callBackLua(OrderBean bean){
		JSONObject json = new JSONObject();
		try {
			json.put("OrderId", bean.getOrderId());
			json.put("PayType", bean.getPayType());
			json.put("ProductId", bean.getProductId());
			json.put("Price", bean.getProductPrice());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 轮询查询单机掉单结果
	 * 页面返回
	 * {"list":"{\"0\":{\"status\":\"0\",\"money\":\"6.00\",\"item_id\":\"12\"}}"}
	 * @param prms
	 */
	public void setRequestDJOrderInfo(JSONObject prms){
		try {
			String webInfo = prms.optString("WebInfo");
			// A response without WebInfo is ignored and nothing is sent.
			if(TextUtils.isEmpty(webInfo)){
				return;
			}

			String isIssueOrder = "";
			// isIssueOrder equal to "1" selects the batch recovery branch; if it is absent or has
			// any other value, a single order is handled.
			if(prms.has("isIssueOrder")){
				isIssueOrder = prms.optString("isIssueOrder");
			}

			JSONObject webInfoJson = new JSONObject(webInfo);
			String list = webInfoJson.optString("list");
			if(!list.equals("")){
			    JSONObject listData = new JSONObject(list);

                Iterator<String> it = listData.keys();

                // 单个订单查询(非补单)
                if(!isIssueOrder.equals("1")){
                    // Only the first key of the list is read in this branch.
                    String orderId = it.next();
                    String value = listData.optString(orderId);
                    JSONObject data = new JSONObject(value);

                    // 0：充值成功；1：充值失败；
                    String status = data.getString("status");
                    // 充值金额
                    String productPrice = data.getString("money");

                    // The stored row supplies the retry count, and every response increments it
                    // before the outcome is chosen.
                    OrderBean bean = databaseHelper.queryDataByOrderId(orderId);
                    bean.setCount(bean.getCount()+1);
                    bean.setProductPrice(productPrice);
                    if(status.equals("0")){ // 充值成功
                        // 商品编号
                        String item_id = data.getString("item_id");
                        bean.setProductId(item_id);
                        JSONObject callBack = callBackLua(bean);
                        callBack.put("isConfirm", "1");

                        // Success is reported with code 6 and status 0, then the row is deleted,
                        // so later polls no longer see it.
                        JSONObject payPrms = SDKHelper.callBack("6", "0", "充值成功", callBack, null);
                        AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", payPrms);

                        // 充值成功删除本地订单记录
                        databaseHelper.deleteData(bean.getOrderId());
                    }else{
                        // 查询未满 3 次则延时再次查询，第 3 次通知充值失败
                        if(bean.getCount() <= 2){
                            // After the increment, count 1 re-queries after 1500 ms and count 2
                            // after 2500 ms. Count 3 sends the final failure. Above 3 nothing is
                            // sent, but the count is still saved.
                            JSONObject callBack = callBackCPP(bean);

                            // Each retry gets its own one-shot Timer, which the task cancels after
                            // sending so the timer thread ends.
                            final Timer timer = new Timer();
                            final JSONObject finalCallBack = callBack;
                            TimerTask tt = new TimerTask() {
                                @Override
                                public void run() {
                                    JSONObject prms = SDKHelper.callBack("6", "1", "查询单机订单", finalCallBack, null);
                                    AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", prms);
                                    timer.cancel();
                                }
                            };
                            timer.schedule(tt, bean.getCount() == 2 ? 2500 : 1500);
                        }else if(bean.getCount() == 3){
                            JSONObject callBack = callBackLua(bean);
                            callBack.put("isConfirm", "1");

                            JSONObject payPrms = SDKHelper.callBack("6", "1", "充值失败(2-301)", callBack, null);
                            AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", payPrms);
                        }

                        // 修改查询次数
                        databaseHelper.updateData(bean);
                    }
                }else{
                    // 补单遍历所有订单
                    JSONArray arrayJson = new JSONArray();
                    // Every key in the list is processed: successes are collected and deleted, and
                    // failures are counted. Rows whose count passes 10, that is on the 11th failed
                    // response, are removed.
                    int arrayJsonCount = 0;
                    while (it.hasNext()){
                        String orderId = it.next();
                        String value = listData.getString(orderId);
                        JSONObject data = new JSONObject(value);

                        // 0：充值成功；1：充值失败；
                        String status = data.getString("status");
                        // 充值金额
                        String productPrice = data.getString("money");

                        OrderBean bean = databaseHelper.queryDataByOrderId(orderId);
                        bean.setCount(bean.getCount()+1);
                        bean.setProductPrice(productPrice);
                        if(status.equals("0")){ // 补单充值成功
                            arrayJsonCount ++;
                            // 商品编号
                            String item_id = data.getString("item_id");
                            bean.setProductId(item_id);
                            arrayJson.put(callBackLua(bean));

                            // 充值成功删除本地订单记录
                            databaseHelper.deleteData(bean.getOrderId());
                        }else{
                            if(bean.getCount() > 10){ // 查询超过 10 次还未充值成功移除本地数据库
                                databaseHelper.deleteData(bean.getOrderId());
                            }else{
                                // 修改查询次数
                                databaseHelper.updateData(bean);
                            }
                        }
                    }

                    // One code 24 message is sent only if at least one order succeeded, carrying
                    // the collected orders as a JSON array string under issueDJOrders.
                    if(arrayJsonCount>0){
                        JSONObject listJson = new JSONObject();
                        listJson.put("isConfirm", "1");
                        listJson.put("issueDJOrders", arrayJson.toString());

                        JSONObject payPrms = SDKHelper.callBack("24", "0", "补单成功", listJson, null);
                        AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", payPrms);
                    }
                }
            }else{
                // An empty list is reported as a failed recharge with code 6 and isConfirm set.
                JSONObject listJson = new JSONObject();
                listJson.put("isConfirm", "1");

                JSONObject payPrms = SDKHelper.callBack("6", "1", "充值失败(2-301)", listJson, null);
                AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", payPrms);
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}

/*
 * Builds and sends the signed order-creation POST to the platform server and turns the JSON reply
 * into an MSDKOrderResult. getAllParams assembles the form fields plus a millisecond timestamp,
 * and getSign signs the same ten fields with that same timestamp using the merchant key held by
 * GooglePaySDK. The listener gets one result per reply: 0 with the order id, or 2000, 2001 or 2002
 * with a null id.
 */
package com.platform.sdk.google;

import com.platform.sdk.google.bean.MSDKOrder;
import com.platform.sdk.google.bean.MSDKOrderResult;
import com.platform.sdk.google.listener.MSDKCreateOrderListener;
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
 * 服务器支付请求
 */
class MSDKRequest {


	/**
	 * 创建订单
	 * @param order
	 * @param listener
	 */
	protected static void createOrder(final MSDKOrder order, final MSDKCreateOrderListener listener) {
		// 获取请求所需要的参数集合
		HttpRequestParamManager manager = getAllParams(order);
		// Read from the singleton, so it is null until GooglePaySDK.init has run.
		final String url = GooglePaySDK.getInstance().getCreateOrderUrl();
		HttpRequest request = new HttpRequest(new HttpRequestListener() {
			@Override
			public void onResult(HttpResult result) {
				String orderId = null;
				int errcode = 0;
				String msg = "";
				// Any nonzero code from HttpRequest is reported as 2001 "timeout", whatever the
				// cause.
				if (result.code==0) {
					String response = (String) result.obj;
					System.out.println("创建订单结果:"+response);
					try {
						JSONObject json = new JSONObject(response);
						// A missing "ret", or "ok" without an "id", throws JSONException and ends
						// as 2002.
						if (json.getString("ret").equals("ok")) {
							errcode = 0;
							msg = "创建成功";
							orderId = json.getString("id");
						}else {
							errcode = 2000;
							msg = "创建失败";
							orderId = null;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						errcode = 2002;
						msg= "数据异常";
						orderId = null;
					}
				}else {
					errcode = 2001;
					msg = "创建超时";
					orderId = null;
				}
				MSDKOrderResult msdkOrderResult = new MSDKOrderResult();
				msdkOrderResult.setErrCode(errcode);
				msdkOrderResult.setErrMsg(msg);
				msdkOrderResult.setObj(orderId);
				listener.onResponse(msdkOrderResult);
			}
		});
		request.execute(url, manager, "POST", 0);
	}


	/**
	 * 获取所有的参数，构建参数对象
	 * @param obj
	 * @return
	 */
	private static HttpRequestParamManager getAllParams(MSDKOrder obj) {
		// Computed once and passed to getSign so the sent time and the signed time are identical.
		String time = System.currentTimeMillis()+"";
		HttpRequestParamManager manager = new HttpRequestParamManager();
		manager.add("pl", obj.getPl());
		manager.add("os", "android");
		manager.add("group_id", obj.getGroupid());
		manager.add("token", obj.getToken());
		manager.add("amount", obj.getAmount());
		manager.add("uuid", obj.getUuid());
		manager.add("product_type", obj.getProductType());
		manager.add("appid", obj.getAppid());
		manager.add("time", time);
		manager.add("ext", obj.getExt());
		// Added last and not itself part of the signed list.
		manager.add("sign", getSign(obj, time));
		return manager;
	}

	/**
	 * 获取签名
	 * @param order
	 * @param curTime
	 * @return
	 */
	protected static String getSign(MSDKOrder order, String curTime) {
		// Same names and values as getAllParams apart from sign; a field changed in one place but
		// not the other leaves the signature out of step with the sent values.
		List<NameValuePair> params = new ArrayList<NameValuePair>();  
		params.add(new BasicNameValuePair("pl", order.getPl()));
		params.add(new BasicNameValuePair("os", "android"));
		params.add(new BasicNameValuePair("group_id", order.getGroupid()));
		params.add(new BasicNameValuePair("token", order.getToken()));
		params.add(new BasicNameValuePair("amount", order.getAmount()));
		params.add(new BasicNameValuePair("uuid", order.getUuid()));
		params.add(new BasicNameValuePair("product_type", order.getProductType()));
		params.add(new BasicNameValuePair("appid", order.getAppid()));
		params.add(new BasicNameValuePair("time", curTime));
		params.add(new BasicNameValuePair("ext", order.getExt()));
		// 获取签名所需要的参数str
		String sign = BTTools.getUpSign(GooglePaySDK.getInstance().getSignKey(), params);
		// 进行MD5
		sign = BTTools.getMD5(sign);
		return sign;
	}



}

/*
 * Wraps Google Play in-app billing through IabHelper as one process-wide instance. init stores
 * merchant settings and the product-to-sku map, starts helper setup, and on success queries
 * inventory so owned purchases for mapped skus are handed to GooglePayRequest.issusOrder. pay
 * first asks the platform server for an order, then launches the purchase flow, and a finished
 * purchase goes to GooglePayRequest.postOrder. The server's answer comes back through
 * payConsumeAsync or issusConsumeAsync, which post the purchase to mHandler for consumption.
 * Results reach the caller's GooglePayListener as a message and code, 0 meaning success, and init
 * must succeed before pay.
 */
package com.platform.sdk.google;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.platform.google.pay.IabHelper;
import com.platform.google.pay.IabHelper.IabAsyncInProgressException;
import com.platform.google.pay.IabResult;
import com.platform.google.pay.Inventory;
import com.platform.google.pay.Purchase;
import com.platform.sdk.google.bean.GooglePayOrder;
import com.platform.sdk.google.bean.MSDKOrder;
import com.platform.sdk.google.bean.MSDKOrderResult;
import com.platform.sdk.google.listener.GoogleInitListener;
import com.platform.sdk.google.listener.GooglePayListener;
import com.platform.sdk.google.listener.MSDKCreateOrderListener;
import com.platform.sdk.tools.BTLog;
import com.platform.sdk.tools.DeviceUuidFactory;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Google SDK
 */
public class GooglePaySDK {
	/**
	 * Created eagerly when the class loads; getInstance always returns this same object.
	 */
	private static GooglePaySDK instance = new GooglePaySDK();

	/**
	 * pay casts this to Activity to launch the purchase flow, so init must receive an Activity for
	 * paying to work.
	 */
	private Context mContext;

	private IabHelper mHelper;
	/**
	 * Device id string from DeviceUuidFactory, sent as the order's uuid.
	 */
	private String uuid;

	/**
	 * Set only after setup succeeds and the inventory query has started; pay refuses with 1000
	 * while it is false.
	 */
	private boolean isInitOK = false;

	private String zyxAppid;
	private String zyxKey;
	private String payCallBackUrl;
	/**
	 * Keys are the product ids callers pass to pay, values are Google skus; pay looks up by key,
	 * the inventory query walks the values.
	 */
	private Map<String, String> payParams;

	/**
	 * Replaced on every pay call, so only the most recent caller receives results, including
	 * consume results for earlier purchases.
	 */
	private GooglePayListener googlePayListener;

	private String createOrderUrl;

	/**
	 * Message codes: ISSUS consumes a restored purchase and only logs, PAY consumes a fresh
	 * purchase and reports to the caller.
	 */
	private final int Handler_ISSUS = 1000;
	private final int Handler_PAY = 1001;
	/**
	 * 处理消耗请求的Handler
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Consumption is always routed through this handler, so consumeAsync starts on the
			// handler's looper thread whichever thread delivered the server reply.
			switch (msg.what) {
			case Handler_ISSUS:
				try {
					Purchase purchase = (Purchase) msg.obj;
					// If another async helper operation is running, the restored purchase is only
					// logged here and stays unconsumed.
					mHelper.consumeAsync(purchase, mIssusConsumeFinishedListener);
				} catch (IabAsyncInProgressException e) {
					e.printStackTrace();
				}
				break;
			case Handler_PAY:
				try {
					Purchase purchase = (Purchase) msg.obj;
					mHelper.consumeAsync(purchase, mPayConsumeFinishedListener);
				} catch (IabAsyncInProgressException e) {
					e.printStackTrace();
					responsedClient("支付订单消耗异常", 1004);
				}
				break;
			}
		};
	};

	/**
	 * 查询掉单
	 */
	private IabHelper.QueryInventoryFinishedListener inventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
		// A failed query, a null inventory or a null sku map each just log; nothing is reported to
		// the caller.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (result.isFailure()) {
				BTLog.d("查询掉单失败!");
			} else if (inventory == null) {
				BTLog.d("查询掉单失败!--订单为空");
			} else if (payParams == null) {
				BTLog.d("查询掉单失败!--没有商品ID");
			} else {
				BTLog.d("查询掉单成功!");
				// 循环所有的商品
				Iterator<Entry<String, String>> iterator = payParams.entrySet().iterator();
				while (iterator.hasNext()) {
					Entry<String, String> entry = iterator.next();
					// Only map values are used; keys are ignored, and each owned purchase found is
					// sent to the server for recovery.
					String sku = entry.getValue();
					BTLog.s("查询商品ID[" + sku + "]");
					Purchase purchase = inventory.getPurchase(sku);
					if (purchase != null) {
						BTLog.d("掉单["+purchase.getOriginalJson()+"]");
						GooglePayRequest.issusOrder(purchase);
					}
				}
			}
		}
	};

	/**
	 * Google支付返回结果监听
	 */
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			BTLog.d("Google Purchase:"+result+", purchase: "+purchase);
			if (result.isFailure()) {
				// 支付失败，直接通知客户端
				responsedClient("钱包获取失败", 1002);
				return;
			}
			BTLog.d("Google Purchase successful.");
			// 点击购买成功，先传服务器在消耗
			GooglePayRequest.postOrder(purchase);
		}
	};

	/**
	 * 消耗掉单的监听
	 */
	private IabHelper.OnConsumeFinishedListener mIssusConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			BTLog.d("消耗掉单响应:"+result.getResponse()+"|"+result.getMessage());
			// The outcome is logged only; no listener is told.
			if (result.isSuccess()) {
				BTLog.d("消耗掉单成功！");
			} else {
				BTLog.d("消耗掉单失败！");
			}
		}
	};

	/**
	 * 消耗:支付订单的监听
	 */
	private IabHelper.OnConsumeFinishedListener mPayConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			BTLog.d("消耗支付订单响应:"+result.getResponse()+"|"+result.getMessage());
			// 消耗成功，直接通知客户端支付成功
			if (result.isSuccess()) {
				// Success is reported only after consumption, so 0 means the item was both paid
				// and consumed.
				responsedClient("支付成功", 0);
			} else {
				// 消耗失败，给予客户端提示
				responsedClient("订单消耗失败", 1003);
			}
		}
	};

	/**
	 * 获取SDK实例
	 * @return
	 */
	public static GooglePaySDK getInstance(){
		return instance;
	}

	/**
	 * 回调结果给客户端
	 * @param msg
	 * @param errcode
	 */
	private void responsedClient(String msg, int errcode){
		// Before the first pay call there is no listener, so results are dropped with a log line.
		if (googlePayListener==null) {
			BTLog.d("Google responsedClient listener is null.");
			return;
		}
		BTLog.d("Google ResponsedClient["+msg+"]"+"["+errcode+"]");
		googlePayListener.onResponse(msg, errcode);
	}

	/**
	 * 获取创建订单地址
	 * @return
	 */
	protected String getCreateOrderUrl() {
		return createOrderUrl;
	}

	/**
	 * 获取支付回调地址
	 * @return
	 */
	protected String getPayCallBackUrl(){
		return payCallBackUrl;
	}

	/**
	 * 获取签名Key
	 * @return
	 */
	protected String getSignKey(){
		return zyxKey;
	}

	/**
	 * 这方法必须写到当前Activity:onActivityResult方法里
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @return
	 */
	public boolean  handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false before init or after onDestroy, letting the activity handle its own
		// request codes.
		if (mHelper==null) {
			return false;
		}
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			return false;
		}else {
			BTLog.d("Google onActivityResult handled by IABUtil.");
			return true;
		}
	}

	/**
	 * 初始化
	 * @param mContext
	 * @param GoogleSDKParams
	 * @param googlePayParams
	 */
	public void init(Context mContext, Map<String, String> GoogleSDKParams, Map<String, String> googlePayParams, final GoogleInitListener googleInitListener){
		// 初始化本地上下文
		this.mContext = mContext;
		// 设置商户appId
		this.zyxAppid = GoogleSDKParams.get("zyx_appId");
		// 设置商户key值
		this.zyxKey = GoogleSDKParams.get("zyx_appKey");
		// 设置回调地址
		this.payCallBackUrl = GoogleSDKParams.get("payCallBackUrl");
		// 创建订单
		this.createOrderUrl = GoogleSDKParams.get("createOrderUrl");
		// 设置商品
		this.payParams = googlePayParams;
		// 设置唯一设备
		this.uuid = DeviceUuidFactory.getUUID(mContext).toString();
		/**
		 * 连接
		 */
		if (mHelper == null) {
			// The helper is built only once, so a second init updates the stored settings but
			// neither repeats setup nor calls the new init listener.
			mHelper = new IabHelper(mContext, GoogleSDKParams.get("base64PublicKey"));
			mHelper.enableDebugLogging(false);
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					BTLog.d("Google Setup finished.");
					if (!result.isSuccess()) {
						// 回调权限初始化结果给客户端
						googleInitListener.onResponse("初始化失败", 100);
						return;
					}
					try {
						BTLog.d("Google Setup successful. Querying inventory.");
						// The listener is called before isInitOK is set, so a pay issued inside
						// onResponse still sees the SDK as not initialised.
						mHelper.queryInventoryAsync(inventoryFinishedListener);
						googleInitListener.onResponse("初始化成功", 0);
						isInitOK = true;
					} catch (IabAsyncInProgressException e) {
						e.printStackTrace();
						googleInitListener.onResponse("初始化异常", 101);
					}
				}
			});
		}
	}

	/**
	 * 消耗充值平台的掉单
	 * @param purchase
	 * @param errcode
	 * @param msg
	 */
	protected void issusConsumeAsync(Purchase purchase, String errcode, String msg) {
		// Server codes "1" and "2" count as accepted; anything else leaves the restored purchase
		// unconsumed.
		if (errcode.equals("1") || errcode.equals("2")) {
			BTLog.d("Google IssusConsumeAsync Http Request success!");
			mHandler.obtainMessage(Handler_ISSUS, purchase).sendToTarget();
		}else {
			BTLog.d("Google IssusConsumeAsync Http Request failed!");
		}
	}

	/**
	 * 销毁
	 */
	public void onDestroy(){
		if (mHelper != null){
			try {
				// If dispose throws, mHelper is kept rather than cleared.
				mHelper.dispose();
				mHelper = null;
			} catch (IabAsyncInProgressException e) {
				e.printStackTrace();
			} 
		}
	}

	/**
	 * 发起支付
	 * @param payOrder
	 * @param gglListener
	 */
	public void pay(final GooglePayOrder payOrder, final GooglePayListener gglListener){
		// Stored before the init check so the 1000 error reaches this call's listener.
		googlePayListener = gglListener;
		// 判断是否初始化
		if (!isInitOK) {
			responsedClient("尚未初始化", 1000);
			return;
		}
		final MSDKOrder msdkOrder = new MSDKOrder();
		// 设置uuid
		msdkOrder.setUuid(uuid);
		// 设置appid
		msdkOrder.setAppid(zyxAppid);
		// 设置用户id
		msdkOrder.setToken(payOrder.getToken());
		// 设置渠道
		msdkOrder.setPl(payOrder.getPl());
		// 设置groupid
		msdkOrder.setGroupid(payOrder.getGroupid());
		// 设置金额
		msdkOrder.setAmount(payOrder.getAmount());
		// 设置支付方式
		msdkOrder.setProductType(payOrder.getProductType());
		// 设置扩展参数
		msdkOrder.setExt(payOrder.getExt());
		// 创建订单
		MSDKRequest.createOrder(msdkOrder, new MSDKCreateOrderListener() {
			
			@Override
			public void onResponse(MSDKOrderResult result) {
				switch (result.getErrCode()) {
				case 0:// 成功
					try {
						String orderid = (String) result.getObj();
						// For order id "A1", token "t9" and group "g2" the payload is "A1_t9_g2".
						String developerPayload = orderid+"_"+payOrder.getToken()+"_"+payOrder.getGroupid();
						// Request code 9001 is what the helper matches inside
						// handleActivityResult.
						mHelper.launchPurchaseFlow((Activity)mContext, payParams.get(payOrder.getProductId()), 9001,  mPurchaseFinishedListener, developerPayload); //记录订单
					} catch (IabAsyncInProgressException e) {
						e.printStackTrace();
						responsedClient("支付拉起异常", 1001);
					}
					break;
				default:
					// Every nonzero code from MSDKRequest (2000, 2001, 2002) collapses to 1007
					// here.
					responsedClient("支付创建订单失败", 1007);
					break;
				}
			}
		});
	}


	/**
	 * 充值平台的消耗判断
	 * @param purchase
	 * @param errcode
	 * @param msg
	 */
	protected void payConsumeAsync(Purchase purchase, String errcode, String msg){
		// A null purchase is reported as 1006 carrying the server's message.
		if (purchase == null) {
			responsedClient(msg, 1006);
			return;
		}
		// Same acceptance codes as issusConsumeAsync; any other code reports 1005 with the server
		// message and leaves the purchase unconsumed.
		if (errcode.equals("1") || errcode.equals("2")) {
			BTLog.d("Google PayConsumeAsync Http Request success!");
			mHandler.obtainMessage(Handler_PAY, purchase).sendToTarget();
		}else {
			responsedClient(msg, 1005);
		}
	}


}

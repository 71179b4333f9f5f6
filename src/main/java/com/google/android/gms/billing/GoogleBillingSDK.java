/*
 * Wraps the Play Billing client for one activity. init builds the client and starts a connection.
 * On a successful setup the code marks the service connected, refills the product-details cache
 * for the configured one-time and subscription ids, and hands already-paid purchases to the issus
 * listener. pay saves the payload and product type per product id, looks up the product's details
 * and launches the purchase screen; the outcome returns through onPurchasesUpdated to the static
 * billing listener. The caller then passes the purchase to consumePurchase, which consumes or
 * acknowledges it by its saved type and reports through onConsumePurchases.
 */
package com.google.android.gms.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.billing.bean.GoogleBillingData;
import com.google.android.gms.billing.bean.GoogleBillingResult;
import com.google.android.gms.billing.bean.GoogleConsumeResult;
import com.google.android.gms.billing.bean.GoogleIssusResult;
import com.google.android.gms.billing.listener.GoogleBillingListener;
import com.google.android.gms.billing.listener.GoogleConsumeListener;
import com.google.android.gms.billing.listener.GoogleIssusListener;
import com.google.android.gms.billing.listener.GoogleQuerySkuDetailsListener;
import com.google.android.gms.billing.listener.GoogleRestoreSubListener;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import newsdk.base.BTLog;

public class GoogleBillingSDK implements PurchasesUpdatedListener {
	private String TAG = "GoogleBillingSDK";
	private Activity mActivity;
	/**
	 * Set true only by a successful setup callback and false on setup failure or disconnect; pay
	 * and querySkuDetails fail at once while it is false.
	 */
	private boolean mIsServiceConnected;
	private BillingClient mBillingClient = null;
	private List<String> mINAPPSkusList;
	private List<String> mSUBSSkusList;
	private ProductDetails mProductDetails;
	/**
	 * Static, so whichever listener the most recent pay call stored receives every
	 * onPurchasesUpdated result, across all instances.
	 */
	private static GoogleBillingListener mBillingListener;
	private GoogleIssusListener mIssusListener;
	/**
	 * Product details by product id, cleared on each successful connection and filled by
	 * querySkuDetails responses; pay reads the details it launches with from here.
	 */
	private Map<String, ProductDetails> mMapSkuDetails = new HashMap<String,ProductDetails>();
	private GoogleBillingData mGoogleBillingData;
	private boolean isFeatureSupportedSUBS;
	/**
	 * Setup failures and disconnects add to the same count and nothing here resets it, so once it
	 * reaches 3 the callbacks stop reconnecting; startConnection calls from pay and
	 * querySkuDetails still run.
	 */
	private int serviceConnectCount = 0;
	/**
	 * Last failed setup result, handed to callers of pay and querySkuDetails while disconnected
	 * instead of a generic disconnected result.
	 */
	private BillingResult connectBillingResult = null;

	/**
	 * The lists and listener are stored before the connection starts because the setup callback
	 * reads them.
	 */
	public void init(
			Activity activity,
			List<String> sInappSkusList,
			List<String> sSubsSkusList,
			GoogleIssusListener issusListener) {
		this.mActivity = activity;
		this.mINAPPSkusList = sInappSkusList;
		this.mSUBSSkusList = sSubsSkusList;
		this.mIssusListener = issusListener;
		// Registering this object as the listener routes every purchase result to
		// onPurchasesUpdated.
		mBillingClient = BillingClient.newBuilder(mActivity)
				.setListener(this)
				.enablePendingPurchases().build();
		mGoogleBillingData = new GoogleBillingData();
		//等待Google Service Client 连接完成
		startConnection();
	}

	/**
	 * Builds another client with this object as listener; it is neither stored nor connected here,
	 * so the caller has to start its connection.
	 */
	public BillingClient getBillingClient(Activity activity)
	{
		BillingClient billingClient = BillingClient.newBuilder(activity)
				.setListener(this)
				.enablePendingPurchases().build();
		return billingClient;
	}


	/**
	 * 询问Google Play获取用户的所有订阅信息
	 */
	public void onRestoreSubscription(GoogleRestoreSubListener listener)
	{
		// Lists the user's owned subscriptions; only a null list counts as failure, so onSuccess
		// also receives results whose response code is not OK.
		mBillingClient.queryPurchasesAsync(
				QueryPurchasesParams.newBuilder()
						.setProductType(BillingClient.ProductType.SUBS)
						.build(),
				new PurchasesResponseListener() {
					@Override
					public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
						if(null != purchases) {
							listener.onSuccess(billingResult,purchases);
						}else
						{
							listener.onFailed();
						}
					}
				});
	}

	/**
	 * 开始支付商品
	 * @param sku
	 * @param skuType
	 * @param developerPayload
	 * @param listener
	 */
	public void pay(String sku,
					String skuType,
					String developerPayload,
					GoogleBillingListener listener)
	{
		// Stored before the connection check so a later onPurchasesUpdated still reaches this
		// caller.
		mBillingListener = listener;
		//在等待Google Service Client 连接完成之前 pay按钮失效
		if(!mIsServiceConnected) {
			// A reconnect is only requested; this call still fails now and pay must be called
			// again once connected.
			startConnection();
			if (null != connectBillingResult) {
				GoogleBillingResult googleBillingResult = new GoogleBillingResult(
						connectBillingResult.getResponseCode(),
						connectBillingResult.getDebugMessage(),
						null);
				listener.onFailed(googleBillingResult);
			} else {
				GoogleBillingResult googleBillingResult = new GoogleBillingResult(
						BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
						"Service connection is disconnected.",
						null);
				listener.onFailed(googleBillingResult);
			}
			return;
		}
		String productId = sku;  // 商品id。必须唯一。
		// The payload is saved under the product id and the type under id plus "skuType", e.g.
		// "gold" and "goldskuType"; consumePurchase later reads the type key to pick consume or
		// acknowledge.
		mGoogleBillingData.save(mActivity,productId,developerPayload);
		mGoogleBillingData.save(mActivity,productId+"skuType",skuType);

		List<String> productIdList = new ArrayList<>();
		productIdList.add(productId);
		// For one id, a cached entry answers synchronously inside this call; otherwise the
		// callback runs later, after the async query.
		querySkuDetails(productIdList,
				skuType,
				new GoogleQuerySkuDetailsListener() {
					@Override
					public void onSuccess(List<ProductDetails> skuDetailsList) {
						if (skuDetailsList != null && skuDetailsList.size() > 0) {
							BTLog.d("google_pay", "querySkuDetails-sku: " + sku);
							// Details come from the cache rather than the returned list;
							// querySkuDetails puts every returned product into the cache before
							// calling onSuccess, so the entry is present.
							ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = ImmutableList.of(
									BillingFlowParams.ProductDetailsParams.newBuilder()
											// 使用缓存中通过 queryProductDetailsAsync() 获取的商品信息
											.setProductDetails(mMapSkuDetails.get(productId))
											.build()
							);
							BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
									.setProductDetailsParamsList(productDetailsParamsList)
									.build();
							// Launch the billing flow
							BillingResult billingResult = mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
							// 用户取消不视为失败
							if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK && billingResult.getResponseCode() != BillingClient.BillingResponseCode.USER_CANCELED) {
								//错误码记录
								GoogleBillingResult googleBillingResult = new GoogleBillingResult(billingResult.getResponseCode(), billingResult.getDebugMessage(),null);
								// Only launch codes other than OK and USER_CANCELED reach here; a
								// launched flow reports its result later through
								// onPurchasesUpdated.
								listener.onFailed(googleBillingResult);
							}
						} else {
							// An empty details list is reported with the disconnected code and a
							// fixed message.
							GoogleBillingResult googleBillingResult = new GoogleBillingResult(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "can not get sku details",null);
							listener.onFailed(googleBillingResult);
						}
					}

					@Override
					public void onFail(BillingResult billingResult) {
						//错误码记录
						GoogleBillingResult result = new GoogleBillingResult(
								billingResult.getResponseCode(),
								billingResult.getDebugMessage(),
								null
						);
						listener.onFailed(result);
					}
				});
	}

	/**
	 * 支付结果回调
	 * @param billingResult
	 * @param purchases
	 */
	@Override
	public void onPurchasesUpdated(BillingResult billingResult,
										 List<Purchase> purchases) {
		int code = billingResult.getResponseCode();
		String mes = billingResult.getDebugMessage();
		GoogleBillingResult result = new GoogleBillingResult(code,mes,purchases);
		// Pending and other non-purchased entries are dropped; e.g. OK with only a pending
		// purchase yields an empty list, so onFailed gets the unfiltered list.
		List<Purchase> purchased = filterPurchased(purchases);
		// With no pay call since start, purchase results are ignored.
		if(null != mBillingListener) {
			if(code == BillingClient.BillingResponseCode.OK && purchased != null && !purchased.isEmpty()) {
				mBillingListener.onSuccess(new GoogleBillingResult(code,mes,purchased));
			} else {
				mBillingListener.onFailed(result);
				BTLog.e("googlepay","pay failed!" +
						" code:" + billingResult.getResponseCode() +
						" debugMessage:" + billingResult.getDebugMessage());
			}
		}
	}

	/**
	 *
	 * 消耗购买商品
	 * @param purchase
	 * @param listener
	 */
	public void consumePurchase(Purchase purchase, GoogleConsumeListener listener)
	{
		BTLog.d("google_pay", "ConsumePurchase Purchase:" + purchase.toString());

		String purchaseToken = purchase.getPurchaseToken();
		String sku = null;
		// The loop runs over all product ids and keeps the last one, which alone decides the
		// stored type used below.
		List<String> skus = purchase.getProducts();
		for(String skuItem : skus)
		{
			sku = skuItem.toString();
		}
		// The type must have been saved by pay for this product id.
		String skuType = getSkuType(sku);

		//是消耗品还是订阅
		if(skuType == BillingClient.ProductType.INAPP) {

			// One-time products are consumed so they can be bought again; subscriptions are
			// acknowledged in the branch below instead.
			ConsumeParams consumeParams =
					ConsumeParams.newBuilder()
							.setPurchaseToken(purchaseToken)
							.build();

			mBillingClient.consumeAsync(consumeParams,new ConsumeResponseListener() {
				@Override
				public void onConsumeResponse(BillingResult billingResult, String s) {
					BTLog.d("google_pay", "onConsumeResponse");
					onConsumePurchases(billingResult, purchase, listener);
				}
			});

		}else if(skuType == BillingClient.ProductType.SUBS)
		{
			// An already acknowledged subscription triggers no call, and the listener hears
			// nothing.
			if(!purchase.isAcknowledged()) {
				AcknowledgePurchaseParams acknowledgePurchaseParams =
						AcknowledgePurchaseParams.newBuilder()
								.setPurchaseToken(purchaseToken)
								.build();
				mBillingClient.acknowledgePurchase(acknowledgePurchaseParams,
						new AcknowledgePurchaseResponseListener() {
							@Override
							public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
								BTLog.d("google_pay", "onAcknowledgePurchaseResponse");
								onConsumePurchases(billingResult, purchase, listener);
							}
						});
			}
		}

	}

	/**
	 * 只保留已完成付款（PURCHASED）的订单
	 */
	private List<Purchase> filterPurchased(List<Purchase> purchases)
	{
		// Null stays null, which onPurchasesUpdated treats like an empty result.
		if (null == purchases) return null;
		List<Purchase> purchased = new ArrayList<>();
		for (Purchase purchase : purchases) {
			if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
				purchased.add(purchase);
			}
		}
		return purchased;
	}

	/**
	 * 一次确认订单成功，就应该在缓存中移除此订单记录。
	 *
	 * @param sku
	 */
	public void removeCacheDeveloperPayload(String sku)
	{
		// Removes only the payload key; the type saved under sku plus "skuType" stays.
		mGoogleBillingData.remove(mActivity,sku);
	}

	/**
	 * 读取缓存的developerPayload
	 */
	public String readDeveloperPayload(String sku)
	{
		return mGoogleBillingData.read(mActivity,sku);
	}

	/**
	 * Runs after each successful setup and forwards each owned PURCHASED purchase of both types to
	 * onConsumePurchases with no listener, so only the issus listener hears of them; nothing is
	 * consumed or acknowledged here and the query's code stands in as the result code.
	 */
	private void issusPurchases()
	{
		mBillingClient.queryPurchasesAsync(
				QueryPurchasesParams.newBuilder()
						.setProductType(BillingClient.ProductType.INAPP)
						.build(),
				new PurchasesResponseListener() {
					@Override
					public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
						if(null != list)
						{
							BTLog.i("google_pay", "IssusPurchases INAPP:" + list.size());
							Iterator<Purchase> iterator = list.iterator();
							while (iterator.hasNext()) {
								Purchase purchase = iterator.next();
								BTLog.i("google_pay", "Purchase:" + purchase.toString());
								// Pending purchases are skipped; a later successful connection
								// queries them again.
								if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
									continue;
								}
								onConsumePurchases(billingResult, purchase, null);
							}
						}
					}
				});
		mBillingClient.queryPurchasesAsync(
				QueryPurchasesParams.newBuilder()
						.setProductType(BillingClient.ProductType.SUBS)
						.build(),
				new PurchasesResponseListener() {
					@Override
					public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
						if(null != list)
						{
							BTLog.i("google_pay", "IssusPurchases SUBS:" + list.size());
							Iterator<Purchase> iterator = list.iterator();
							while (iterator.hasNext()) {
								Purchase purchase = iterator.next();
								BTLog.i("google_pay", "Purchase:" + purchase.toString());
								if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
									continue;
								}
								onConsumePurchases(billingResult, purchase, null);
							}
						}
					}
				});
	}

	private void startConnection()
	{
		// Returns quietly before init has built the client.
		if (mBillingClient == null) return;
		mBillingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				Log.d(TAG, "onBillingSetupFinished");
				if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
					mIsServiceConnected = true;
					// Cleared so that details from an earlier session are fetched again.
					mMapSkuDetails.clear();
					//判断当前客户端是否支持订阅
					BillingResult billingResult_SUBS = mBillingClient.isFeatureSupported(
							BillingClient.FeatureType.SUBSCRIPTIONS);
					// Records whether the device's client supports subscriptions.
					if(null != billingResult_SUBS && billingResult_SUBS.getResponseCode() == BillingClient.BillingResponseCode.OK)
					{
						isFeatureSupportedSUBS = true;
					}

					// Both queries pass no listener and only fill the cache; a null id list is
					// logged and skipped. issusPurchases then re-delivers paid purchases.
					querySkuDetails(mINAPPSkusList, BillingClient.ProductType.INAPP, null);
					querySkuDetails(mSUBSSkusList, BillingClient.ProductType.SUBS, null);
					//每次启动时查询是否有还没有支付验证和入账的订单，进行补单。
					issusPurchases();
				} else {
					BTLog.e("googlepay","pay failed!" +
							" code:" + billingResult.getResponseCode() +
							" debugMessage:" + billingResult.getDebugMessage());
					mIsServiceConnected = false;
					connectBillingResult = billingResult;
					// The first and second failures reconnect at once; the third stops, e.g. two
					// failed setups followed by a disconnect reach 3.
					serviceConnectCount++;
					if(serviceConnectCount < 3) {
						//服务重连接
						startConnection();
					}
				}
			}
			@Override
			public void onBillingServiceDisconnected() {
				Log.d(TAG, "onBillingServiceDisconnected");
				mIsServiceConnected = false;
				serviceConnectCount++;
				if(serviceConnectCount < 3) {
					//服务重连接
					startConnection();
				}
			}
		});
	}

	/**
	 * 查询商品信息  服务连接成功后才能查询。
	 * @param sdkList
	 * @param type  INAPP 一次性商品  or   SUBS 订阅模式
	 * @param listener 查询回调函数
	 */
	public void querySkuDetails(List<String> sdkList, String type, GoogleQuerySkuDetailsListener listener)
	{
		BTLog.i("google_pay", "skuList: "+sdkList+"======type："+type);
		if(null == sdkList){
			BTLog.e("google_pay", "sdkList is null");
			 return;
		}
		// Without a connection, any listener gets the stored setup failure or a built
		// SERVICE_DISCONNECTED result synchronously, and nothing is queried.
		if(!mIsServiceConnected) {
			startConnection();
			if(null != listener){
				if(null != connectBillingResult){
					listener.onFail(connectBillingResult);
				}else{
					BillingResult billingResult = BillingResult.newBuilder()
							.setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
							.setDebugMessage("Service connection is disconnected.")
							.build();
					listener.onFail(billingResult);
				}
			}
			return ;
		}
		BTLog.i("google_pay", "size: "+sdkList.size());
		// An empty list returns without calling the listener.
		if (null == sdkList || sdkList.size() <= 0) return;
		//单个商品已在缓存中时直接返回缓存的商品信息
		if(sdkList.size() == 1) {
			// Only a one-id request is answered from the cache; lists of two or more ids go to a
			// query.
			String sku = sdkList.get(0);
			if(mMapSkuDetails.containsKey(sku)) {
				if (null != listener) {
					List<ProductDetails> skuDetailsList = new ArrayList<ProductDetails>();
					skuDetailsList.add(mMapSkuDetails.get(sku));
					listener.onSuccess(skuDetailsList);//返回此商品的商品信息
				}
				return;
			}
		}
		List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
		// Every id gets the same type, so one-time and subscription ids need separate calls.
		for (int i = 0; i < sdkList.size(); i++){
			productList.add(QueryProductDetailsParams.Product.newBuilder()
					.setProductId(sdkList.get(i))
					.setProductType(type)
					.build());
		}
		BTLog.i("google_pay", "productList: "+productList);
		// 异步查询商品信息
		QueryProductDetailsParams queryProductDetailsParams =
				QueryProductDetailsParams.newBuilder()
						.setProductList(productList)
						.build();
		mBillingClient.queryProductDetailsAsync(
				queryProductDetailsParams,
				new ProductDetailsResponseListener() {
					@Override
					public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
						BTLog.i("google_pay", "getDebugMessage: "+
								billingResult.getDebugMessage()+
								"----------getResponseCode："+ billingResult.getResponseCode() );
						BTLog.i("google_pay", "查询["+type+"]商品信息数量: " + (productDetailsList == null ? 0 : productDetailsList.size()));
						// Products are cached before onSuccess so callers such as pay can read
						// them by id; ids the store does not return stay absent from the cache.
						if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && productDetailsList != null) {
							for (ProductDetails productItem : productDetailsList) {
								// Each put locks the map object.
								synchronized (mMapSkuDetails)
								{
									String sku = productItem.getProductId();
									BTLog.i("google_pay", "sku: " + sku);
									BTLog.i("google_pay", "["+type+"]商品信息: " + productItem.toString());
									mMapSkuDetails.put(sku, productItem);
								}
							}
							if (null != listener) {
								listener.onSuccess(productDetailsList);//返回此商品的商品信息
							}
						}else{
							if (null != listener)
							{
								listener.onFail(billingResult);
							}
							BTLog.e("google_pay","pay failed!" +
									" code:" + billingResult.getResponseCode() +
									" debugMessage:" + billingResult.getDebugMessage());
						}
					}
				}
		);
	}

	/********************************************
	 * 分发消耗/确认结果，无回调时交给补单监听
	 ********************************************/
	private void onConsumePurchases(BillingResult result,Purchase purchase, GoogleConsumeListener listener) {
		if(null == result) return;
		int code = result.getResponseCode();
		String mes = result.getDebugMessage();

		// No listener means the call came from issusPurchases: only OK results reach
		// mIssusListener, and other codes are dropped without a log.
		if(null == listener){
			if(null != mIssusListener){
				if (code == BillingClient.BillingResponseCode.OK && purchase != null) {
					mIssusListener.onSuccess(new GoogleIssusResult(code,mes,purchase));
				}
			}
		}else {
			// A non-null purchase with an OK code succeeds; every other case goes to onFailed with
			// the code and message only.
			if (code == BillingClient.BillingResponseCode.OK && purchase != null) {
				listener.onSuccess(new GoogleConsumeResult(code, mes, purchase));
			} else {
				listener.onFailed(new GoogleConsumeResult(code, mes));
				BTLog.e("googlepay", "pay failed!" +
						" code:" + code +
						" debugMessage:" + mes);
			}
		}
	}

	/**
	 * 从缓存中读取 sku 的类型
	 * @param sku
	 * @return
	 */
	private String getSkuType(String sku)
	{
			// Reads the type pay saved under sku plus "skuType"; INAPP or SUBS return the library
			// constant, and anything else returns "", which matches neither branch in
			// consumePurchase, so nothing is consumed or acknowledged.
			String str = mGoogleBillingData.read(mActivity,sku+"skuType");
			if(str.equals(BillingClient.ProductType.INAPP)) {
				return BillingClient.ProductType.INAPP;
			}else if(str.equals(BillingClient.ProductType.SUBS)) {
				return BillingClient.ProductType.SUBS;
			}
		return "";
	}

}

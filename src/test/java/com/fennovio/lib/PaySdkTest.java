/*
 * Robolectric tests that drive PayPlatform against a local backend started from config, with a
 * billing stub whose next purchase can be made paid. setUp resets the driver and PayPlatform's
 * static m_instance field and clears the stub's owned purchases. It then starts a game activity,
 * initializes with the demo DevInfo and sets a signed-in user. Pay results are recorded as "code
 * productId" strings. Each backend order is an array of product, state and ext.
 */
package com.fennovio.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import backend.Backend;

import com.android.billingclient.api.BillingClient;
import com.fennovio.activity.PlatformActivity;
import com.fennovio.bean.DevInfo;
import com.fennovio.bean.PayInfo;
import com.fennovio.bean.UserInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.GameDriver;

@RunWith(RobolectricTestRunner.class)
public class PaySdkTest {
    private Backend backend;
    private Activity game;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = Backend.startFromConfig();
        // Both refusal switches start off; individual tests turn one on to make the backend reject
        // posting or confirming.
        backend.pay.refusePost = false;
        backend.pay.refuseConfirm = false;
        GameDriver.reset();
        GameDriver.clearStatic("com.fennovio.lib.PayPlatform", "m_instance");
        // Each test's account starts with no purchases, so that no earlier subscription is posted again.
        Field owned = BillingClient.class.getDeclaredField("owned");
        owned.setAccessible(true);
        ((List<?>) owned.get(null)).clear();
        game = GameDriver.start(Activity.class, GameDriver.intent(Activity.class, null));
        initDemoApp();
        UserInfo user = new UserInfo();
        user.setUserName("payer1");
        user.setToken("token-payer1");
        user.setType(1);
        PayPlatform.getInstance().setUser(user);
        // Runs the work that init and setUser queued on the main looper before any test starts.
        GameDriver.idle();
    }

    private void pay(String productId, String ext) {
        PayInfo item = new PayInfo();
        item.setProductId(productId);
        item.setExt(ext);
        item.setServerId("s9");
        item.setAmount(60);
        // A result is recorded as code and product id; for example, "0 gold_300", or "2 " with a
        // trailing space when no PayInfo comes back.
        PayPlatform.getInstance().pay(game, item, (code, payInfo) -> results.add(code + " " + (payInfo == null ? "" : payInfo.getProductId())));
        // Fails the test if no pay callback arrives within the driver's wait.
        assertTrue(GameDriver.await(() -> !results.isEmpty()));
    }

    /** PayPlatform.initSDK with the demo app's DevInfo, as a calling app does. */
    private void initDemoApp() {
        DevInfo info = new DevInfo();
        info.setAppId("YOUR_APP_ID");
        info.setAppKey("YOUR_APP_KEY");
        PayPlatform.getInstance().initSDK(game, info);
    }

    /** Time for a request the app has sent to the local backend to be answered and handled. */
    private static void settle() {
        GameDriver.idle();
        // The sleep gives the backend's answer time to arrive. The idles before and after run
        // main-thread work queued around it.
        GameDriver.sleep(500);
        GameDriver.idle();
    }

    private String[] onlyOrder() {
        // Asserts exactly one order, so each caller clears the orders first and checks only its
        // own purchase.
        assertEquals(1, backend.pay.orders.size());
        return backend.pay.orders.values().iterator().next();
    }

    @Test
    public void initPointsAtThePayServer() {
        assertEquals("http://127.0.0.1:18080/pay/", PayPlatform.getInstance().getBaseLoginUrl());
        // Server time is in seconds and must come within 2 seconds of the device clock.
        assertTrue(GameDriver.await(() -> Math.abs(Long.parseLong(PayPlatform.getInstance().getServerTime())
                - System.currentTimeMillis() / 1000) <= 2));
    }

    @Test
    public void anUnpaidPurchaseComesBackUnpaidWithItsOrderCreated() {
        backend.pay.orders.clear();
        pay("gold_60", "chest 7 for hero 12");
        // With no paid purchase queued, the callback reports code 2 with no item, yet an order
        // with state "created" and the ext text exists.
        assertEquals(List.of("2 "), results);
        assertEquals("gold_60", onlyOrder()[0]);
        assertEquals("created", onlyOrder()[1]);
        assertEquals("chest 7 for hero 12", onlyOrder()[2]);
    }

    @Test
    public void aPaidPurchaseIsPostedConfirmedAndConsumed() {
        backend.pay.orders.clear();
        BillingClient.payNextPurchase();
        pay("gold_300", "");
        assertEquals(List.of("0 gold_300"), results);
        assertEquals("confirmed", onlyOrder()[1]);
        // An empty payload after success shows the purchase's stored data was cleared once it was
        // confirmed.
        assertEquals("", PayPlatform.getInstance().getGoogleSDK().readDeveloperPayload("gold_300"));
    }

    @Test
    public void anUnfinishedPurchaseIsPostedAgainAtInitOnce() {
        backend.pay.orders.clear();
        // With posting refused, the paid purchase leaves its order at "created" and the pay
        // reports code 2.
        backend.pay.refusePost = true;
        BillingClient.payNextPurchase();
        pay("gold_60", "");
        assertEquals(List.of("2 "), results);
        assertEquals("created", onlyOrder()[1]);

        backend.pay.refusePost = false;
        initDemoApp();
        assertTrue(GameDriver.await(() -> "confirmed".equals(onlyOrder()[1])));
        // A second init after the order is confirmed must leave it confirmed; settle gives any
        // extra post time to land first.
        initDemoApp();
        settle();
        assertEquals("confirmed", onlyOrder()[1]);
    }

    @Test
    public void initAfterABoughtSubscriptionPostsItAgainAndIsAnswered() {
        BillingClient.payNextPurchase();
        pay("vip_month", "");
        assertEquals(List.of("0 vip_month"), results);
        // Init posts the earlier subscription again, and its answer arrives as a second callback
        // with code 2 and no item.
        initDemoApp();
        assertTrue(GameDriver.await(() -> results.size() == 2));
        assertEquals("2 ", results.get(1));
    }

    @Test
    public void aRefusedConfirmKeepsThePurchasesPayload() {
        backend.pay.orders.clear();
        // With confirming refused, the order stops at "posted", no callback arrives, and the
        // payload keeps the order key, the user's token and the server id.
        backend.pay.refuseConfirm = true;
        BillingClient.payNextPurchase();
        PayInfo item = new PayInfo();
        item.setProductId("gold_60");
        item.setServerId("s9");
        PayPlatform.getInstance().pay(game, item, (code, payInfo) -> results.add(code + ""));
        assertTrue(GameDriver.await(() -> backend.pay.orders.size() == 1 && "posted".equals(onlyOrder()[1])));
        settle();
        assertTrue(results.isEmpty());
        assertTrue(PayPlatform.getInstance().getGoogleSDK().readDeveloperPayload("gold_60").startsWith(
                backend.pay.orders.keySet().iterator().next() + "_token-payer1_s9"));
    }

    @Test
    public void theBindPageOpensAndCloses() {
        List<String> bind = new ArrayList<>();
        // openBind shows a PlatformActivity with a "Bind Google" control, and tapping Close
        // reports code -2 with "cancel bind".
        PayPlatform.getInstance().openBind(game, (code, msg) -> bind.add(code + " " + msg));
        GameDriver.idle();
        assertTrue(GameDriver.top() instanceof PlatformActivity);
        assertTrue(GameDriver.find("Bind Google") != null);
        GameDriver.tap("Close");
        assertEquals(List.of("-2 cancel bind"), bind);
    }
}

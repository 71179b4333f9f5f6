/*
 * Exercises the game SDK's order store, event tracking and crash reporting against the local
 * backend. Most steps send the engine's own messages through GameDriver.call or AndroidNDKHelper,
 * then read what reached the backend's trackingLines and crashReports lists or the Lua bridge's
 * received messages. Some tests change entries in GameConfigObject's private proMap through
 * reflection and restore them in finally, because that config is a singleton that later tests also
 * read. Fixed sleeps after an await let late duplicate sends arrive before occurrences are
 * counted.
 */
package com.platform.main.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.GameDriver.await;
import static testsupport.GameDriver.awaitMessage;

import backend.Backend;

import com.mivino.GameTemplate.GameTemplate;
import com.platform.main.sdk.bean.OrderBean;
import com.platform.main.sdk.db.DatabaseHelper;
import com.platform.main.sdk.haina.DBCipherManager;
import com.platform.main.sdk.haina.HainaBean;
import com.platform.main.sdk.haina.HainaReport;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import newsdk.base.BaseSdk;
import newsdk.base.BuglyReport;
import newsdk.base.GameConfigObject;
import newsdk.easyndk.AndroidNDKHelper;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.GameDriver;

@RunWith(RobolectricTestRunner.class)
public class OrdersTrackingCrashTest {
    private Backend backend;
    private GameTemplate game;

    @Before
    public void setUp() throws Exception {
        backend = Backend.startFromConfig();
        game = GameDriver.startGame();
    }


    @Test
    public void ordersAreSavedIssuedAndSettled() {
        GameDriver.call("saveDJOrder", "{\"WebInfo\":\"{\\\"id\\\":\\\"A1\\\"}\",\"ProductId\":\"12\",\"PayType\":\"Web\",\"ProductPrice\":\"6\"}");
        GameDriver.call("saveDJOrder", "{\"WebInfo\":\"{\\\"id\\\":\\\"B2\\\"}\",\"ProductId\":\"13\",\"PayType\":\"Web\",\"ProductPrice\":\"30\"}");
        GameDriver.call("issueDJOrders", "{}");
        // The reply lists the WebInfo ids of both saved orders joined by an underscore.
        awaitMessage("\"ActionType\":\"24\"", "A1_B2");

        // Clearing received makes each awaitMessage match only the reply to the call that follows.
        Cocos2dxLuaJavaBridge.received.clear();
        GameDriver.call("setRequestDJOrderInfo", "{\"WebInfo\":\"{\\\"list\\\":\\\"{\\\\\\\"A1\\\\\\\":{\\\\\\\"status\\\\\\\":\\\\\\\"0\\\\\\\",\\\\\\\"money\\\\\\\":\\\\\\\"6.00\\\\\\\",\\\\\\\"item_id\\\\\\\":\\\\\\\"12\\\\\\\"}}\\\"}\"}");
        // Order A1 with status 0 is settled and confirmed through an action 6 message.
        awaitMessage("\"ActionType\":\"6\"", "\"errornu\":\"0\"", "\"OrderId\":\"A1\"", "\"isConfirm\":\"1\"");

        Cocos2dxLuaJavaBridge.received.clear();
        // With isIssueOrder set to 1, the reply comes back as an action 24 message naming B2.
        GameDriver.call("setRequestDJOrderInfo", "{\"isIssueOrder\":\"1\",\"WebInfo\":\"{\\\"list\\\":\\\"{\\\\\\\"B2\\\\\\\":{\\\\\\\"status\\\\\\\":\\\\\\\"0\\\\\\\",\\\\\\\"money\\\\\\\":\\\\\\\"30.00\\\\\\\",\\\\\\\"item_id\\\\\\\":\\\\\\\"13\\\\\\\"}}\\\"}\"}");
        awaitMessage("\"ActionType\":\"24\"", "\"errornu\":\"0\"", "B2");

        Cocos2dxLuaJavaBridge.received.clear();
        GameDriver.call("issueDJOrders", "{}");
        // Once both orders are settled, issuing again reports a query error.
        awaitMessage("\"ActionType\":\"24\"", "\"queryDJOrderError\":\"1\"");
    }

    @Test
    public void aBurstOfTrackingCallsReachesTheServerOnceEach() {
        // There are 40 events: one launch tracking, one permission report and 38 retention lines.
        // The trailing ";" keeps "line-2;" from matching inside "line-20;".
        String[] events = new String[40];
        events[0] = "LevelUp";
        AndroidNDKHelper.RecieveCppMessage("sendLaunchTracking", "{\"type\":\"LevelUp\",\"extend\":\"lv9\",\"pl\":\"newsdk\",\"pid\":\"p1\"}");
        events[1] = "ask-camera-3";
        AndroidNDKHelper.RecieveCppMessage("addReportForRequestPermission", "{\"EventID\":\"ask-camera-3\",\"pid\":\"p1\",\"pl\":\"newsdk\"}");
        for (int i = 2; i < events.length; i++) {
            events[i] = "line-" + i + ";";
            AndroidNDKHelper.RecieveCppMessage("retention", "{\"content\":\"[\\\"custom|" + events[i] + "\\\"]\"}");
        }
        assertTrue(await(() -> {
            for (String event : events) {
                if (!joined(backend).contains(event)) {
                    return false;
                }
            }
            return true;
        }));
        GameDriver.sleep(1000);
        for (String event : events) {
            // split with limit -1 keeps trailing empty pieces, so pieces minus one is the number
            // of occurrences even at the end. For example, "a\nLevelUp" split on "LevelUp" gives
            // two pieces, so one occurrence.
            assertEquals(event, 1, joined(backend).split(event, -1).length - 1);
        }
    }

    @Test
    public void aTrackingBatchIsDeletedAfterSuccessAndKeptAfterFailure() {
        DBCipherManager store = new DBCipherManager(game);
        GameDriver.call("retention", "{\"content\":\"[\\\"sent-once|1\\\"]\"}");
        // A successful send both delivers the batch and empties the local queue.
        assertTrue(await(() -> joined(backend).contains("sent-once|1") && store.queryAllData().isEmpty()));
        GameDriver.sleep(500);
        // The pipe is escaped because split takes a regex, where a bare | means alternation.
        assertEquals(1, joined(backend).split("sent-once\\|1", -1).length - 1);

        // Port 1 makes the send fail, so the batch stays queued.
        HainaReport.getInstance().addRetention("http://127.0.0.1:1", "gametemplate", "gametemplate-track-key", "[\"kept|2\"]");
        assertTrue(await(() -> !store.queryAllData().isEmpty()));
        GameDriver.sleep(1500);
        assertFalse(joined(backend).contains("kept|2"));
        for (HainaBean bean : store.queryAllData()) {
            // A queued batch keeps the host it was given with the "/c.gif?" path, and it is
            // deleted so it does not linger into later tests.
            assertEquals("http://127.0.0.1:1/c.gif?", bean.getUrl());
            store.deleteData(String.valueOf(bean.getId()));
        }
    }

    @Test
    public void aBatchIsSignedWithTheKeyItWasQueuedWith() throws Exception {
        Map<String, Object> config = config();
        // With track_key removed from the config, the batch still reaches the backend, signed with
        // the key passed to addRetention.
        Object key = config.remove("track_key");
        try {
            HainaReport.getInstance().addRetention("http://127.0.0.1:18080", "gametemplate", "gametemplate-track-key", "[\"own-key|3\"]");
            assertTrue(await(() -> joined(backend).contains("own-key|3")));
        } finally {
            config.put("track_key", key);
        }
    }

    @Test
    public void aBugReportAndACrashReachTheCrashServerOnceEach() {
        // The content is form-encoded, so the "+" signs become spaces in the name the backend
        // records.
        GameDriver.call("submitBug", "{\"content\":\"name=lua+bug+7&detail=stack\"}");
        assertTrue(await(() -> reports(backend, "lua bug 7") == 1));

        GameDriver.call("setCrashInfo", "{\"roleId\":\"r-77\"}");
        BaseSdk.instances.mIsRestartApp = false;
        // The installed default handler is called directly instead of throwing, so the test thread
        // keeps running.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash 77"));
        assertTrue(await(() -> reports(backend, "crash 77") == 1));
        GameDriver.sleep(500);
        assertEquals(1, reports(backend, "lua bug 7"));
        assertEquals(1, reports(backend, "crash 77"));
        for (Map<String, String> report : backend.crashReports) {
            if ("crash 77".equals(report.get("name"))) {
                // The crash report carries the role id set just before it and marks its source as
                // java.
                assertEquals("r-77", report.get("roleId"));
                assertEquals("java", report.get("env"));
            }
        }
    }

    @Test
    public void aSavedCrashLogIsKeptUntilTheCrashServerTakesIt() throws Exception {
        GameDriver.sleep(500); // the start's own backlog check ends first
        File dir = new File(BuglyReport.getBuglyDir(game));
        // The saved log is named after its cts value.
        File saved = new File(dir, "1000.log");
        Files.write(saved.toPath(), "name=saved+bug+9&detail=stack&cts=1000".getBytes(StandardCharsets.UTF_8));
        Map<String, Object> config = config();
        // put returns the previous host, which the finally block restores. Port 1 makes the first
        // check fail to connect.
        Object host = config.put("crashHost", "http://127.0.0.1:1/");
        try {
            new BuglyReport(game).checkLogFile();
            GameDriver.sleep(1500);
        } finally {
            config.put("crashHost", host);
        }
        // The second check fails because the server refuses the report instead of being
        // unreachable.
        backend.refuseCrashReports = true;
        try {
            new BuglyReport(game).checkLogFile();
            GameDriver.sleep(1500);
        } finally {
            backend.refuseCrashReports = false;
        }
        // After both failures the saved log is still the only one.
        assertEquals(1, dir.listFiles((d, name) -> name.endsWith(".log")).length);
        assertTrue(saved.exists());
        new BuglyReport(game).checkLogFile();
        assertTrue(await(() -> reports(backend, "saved bug 9") == 1 && !saved.exists()));
    }

    @Test
    public void ordersAreKeptOncePerOrderIdAndDeletedByIt() {
        DatabaseHelper db = new DatabaseHelper(game);
        db.insertData(order("C3", 0));
        db.insertData(order("C3", 5));
        assertEquals(1, db.queryAllData().size());
        // A second insert with the same order id leaves the first row in place, so its count of 0
        // remains.
        assertEquals(0, db.queryDataByOrderId("C3").getCount());
        db.updateData(order("C3", 2));
        assertEquals(2, db.queryDataByOrderId("C3").getCount());
        db.insertData(order("D4", 0));
        db.deleteData("C3");
        // After deletion the query yields null, not an empty result.
        assertNull(db.queryDataByOrderId("C3"));
        assertEquals("D4", db.queryAllData().get(0).getOrderId());
    }

    @Test
    public void identicalBugReportsAreCappedPerDay() {
        for (int i = 0; i < 6; i++) {
            // Six identical reports are accepted and the seventh is refused. A different text is
            // still accepted, and a text naming the crash endpoint is refused on its first
            // appearance.
            assertTrue(BuglyReport.isBugNeedSend(game, "same bug"));
        }
        assertFalse(BuglyReport.isBugNeedSend(game, "same bug"));
        assertTrue(BuglyReport.isBugNeedSend(game, "other bug"));
        assertFalse(BuglyReport.isBugNeedSend(game, "timeout at http://127.0.0.1:18080/crash/index.php"));
    }

    private static OrderBean order(String id, int count) {
        OrderBean bean = new OrderBean();
        bean.setOrderId(id);
        bean.setCount(count);
        bean.setPayType("Web");
        bean.setProductId("12");
        bean.setProductPrice("6");
        return bean;
    }

    /** The game config's keys, which a test changes for a while. */
    private static Map<String, Object> config() throws ReflectiveOperationException {
        // proMap is private, so it is read through reflection. The map returned is the config's
        // own, so edits reach the SDK.
        Field field = GameConfigObject.class.getDeclaredField("proMap");
        field.setAccessible(true);
        return (Map<String, Object>) field.get(GameConfigObject.getInstance());
    }

    private static String joined(Backend backend) {
        // The join runs under the list's lock so a concurrent append cannot break it. reports
        // counts crash reports under the same kind of lock.
        synchronized (backend.trackingLines) {
            return String.join("\n", backend.trackingLines);
        }
    }

    private static int reports(Backend backend, String name) {
        int n = 0;
        synchronized (backend.crashReports) {
            for (Map<String, String> report : backend.crashReports) {
                if (name.equals(report.get("name"))) {
                    n++;
                }
            }
        }
        return n;
    }
}

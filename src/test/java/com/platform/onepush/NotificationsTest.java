/*
 * Drives the game's local and remote push calls through GameDriver and checks their effects in
 * three places: the rows LocalPushDBHelper reads back, the alarms held by Robolectric's shadow
 * AlarmManager, and the notifications in the shadow NotificationManager. Each test starts a fresh
 * game in setUp and sends JSON calls by name. For a push that is due, fireNextAlarm plays the
 * alarm's part by hand: it runs OnePushService with the intent the scheduled alarm carries, and
 * the test then checks what was shown and what was kept.
 */
package com.platform.onepush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import backend.Backend;

import com.mivino.GameTemplate.GameTemplate;
import com.platform.onepush.service.OnePushService;
import com.platform.onepush.service.db.LocalPushDBHelper;
import com.platform.onepush.service.db.LocalPushData;

import java.util.List;

import newsdk.base.DeviceUuidFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import testsupport.GameDriver;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private GameTemplate game;
    /**
     * Opened on the game's context, so it reads the rows the push calls write. It is queried
     * afresh after each call rather than caching results.
     */
    private LocalPushDBHelper db;
    /**
     * Shadow of the system AlarmManager; the size of getScheduledAlarms is how many pushes are
     * still waiting to fire.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        game = GameDriver.startGame();
        db = new LocalPushDBHelper(game);
        alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
    }


    @Test
    public void localNotificationsAreAddedAndCancelled() {
        GameDriver.call("addLocalNotification", "{\"key\":\"k1\",\"body\":\"one\",\"time\":60}");
        // k1 leaves out repeatInterval and k2 sets it to 0; either form must give one row and one
        // alarm.
        GameDriver.call("addLocalNotification", "{\"key\":\"k2\",\"body\":\"two\",\"time\":120,\"repeatInterval\":0}");
        assertEquals(2, db.queryAllData().size());
        assertEquals(2, alarms.getScheduledAlarms().size());
        GameDriver.call("cancelLocalNotification", "{\"key\":\"k1\"}");
        // With k1 cancelled, the only row left is k2, read at index 0.
        assertEquals("k2", db.queryAllData().get(0).getKey());
        assertEquals(1, alarms.getScheduledAlarms().size());
        GameDriver.call("cancelAllLocalNotification", "{}");
        assertTrue(db.queryAllData().isEmpty());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void aDueNotificationShowsAndIsRemoved() {
        GameDriver.call("setNotificationSound", "{\"soundName\":\"beep\"}");
        // A one-off push (repeatInterval 0) that fireNextAlarm fires at once, without waiting for
        // its time; once it has been shown, its row must be gone.
        GameDriver.call("addLocalNotification", "{\"key\":\"gold\",\"body\":\"Gold is ready\",\"time\":1,\"repeatInterval\":0}");
        fireNextAlarm();
        List<Notification> shown = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Gold is ready", shadowOf(shown.get(0)).getContentText().toString());
        assertTrue(db.queryAllData().isEmpty());
    }

    @Test
    public void aRemoteRegistrationReachesTheBackend() throws Exception {
        Backend backend = Backend.startFromConfig();
        String uuid = DeviceUuidFactory.getUUID(game).toString();
        GameDriver.call("addRemoteNotification", "{\"gn\":\"gametemplate\",\"platform\":\"newsdk\",\"serverid\":\"s1\",\"pid\":\"p9\","
                + "\"url\":\"http://127.0.0.1:18080/push/register\"}");
        // The registration goes over HTTP to the local backend, so the test polls until the
        // backend holds an entry under this device's UUID.
        assertTrue(GameDriver.await(() -> backend.pushDevices.containsKey(uuid)));
        assertEquals("s1", backend.pushDevices.get(uuid).getString("serverid"));
        assertEquals("p9", backend.pushDevices.get(uuid).getString("pid"));
    }

    @Test
    public void aKeyIsKeptOnceAndCancellingAnUnknownKeyKeepsTheOthers() {
        GameDriver.call("addLocalNotification", "{\"key\":\"same\",\"body\":\"first\",\"time\":60}");
        // The same key added again replaces the first row instead of adding a second one, and
        // still leaves a single alarm.
        GameDriver.call("addLocalNotification", "{\"key\":\"same\",\"body\":\"second\",\"time\":90}");
        List<LocalPushData> rows = db.queryAllData();
        assertEquals(1, rows.size());
        assertEquals("second", rows.get(0).getMessage());
        // Cancelling a key that was never added must leave the existing row and its alarm
        // untouched.
        GameDriver.call("cancelLocalNotification", "{\"key\":\"never-added\"}");
        assertEquals("same", db.queryAllData().get(0).getKey());
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void aRepeatingPushIsKeptForItsNextTimeAfterFiring() {
        GameDriver.call("addLocalNotification", "{\"key\":\"daily\",\"body\":\"come back\",\"time\":1,\"repeatInterval\":16}");
        long first = db.queryAllData().get(0).getTime();
        fireNextAlarm();
        assertEquals(1, db.queryAllData().size());
        // After firing, the row stays, with its time moved on by 24 × 3600 × 1000 = 86,400,000 ms.
        // One alarm is scheduled again for that time.
        assertEquals(first + 24 * 3600 * 1000L, db.queryAllData().get(0).getTime());
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    private void fireNextAlarm() {
        // getNextScheduledAlarm takes the alarm off the shadow's list, so any count made
        // afterwards sees only alarms set after the firing.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        // Checks that the alarm targets the service's fire action before replaying it.
        assertEquals(OnePushService.ACTION_FIRE, intent.getAction());
        // Creates OnePushService and delivers the saved intent with flags 0 and start id 1, all on
        // the test thread.
        Robolectric.buildService(OnePushService.class, intent).create().startCommand(0, 1);
    }
}

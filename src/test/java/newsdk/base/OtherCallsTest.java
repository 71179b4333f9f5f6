/*
 * Checks game calls that hand work to the platform: links and the dialer, clipboard, vibration,
 * toasts, logging, restart, quit and runtime permissions. Each test starts a fresh game through
 * GameDriver, makes a call by name with a JSON argument, then reads the effect from Robolectric's
 * shadows, the SDK's preferences, the messages sent back to the game or the backend's tracking
 * lines. The driver does not create screens that belong to other apps; it collects them in
 * GameDriver.unhandled, and nextStarted reads them from there.
 */
package newsdk.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import backend.Backend;

import com.mivino.GameTemplate.GameTemplate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import testsupport.GameDriver;

@RunWith(RobolectricTestRunner.class)
public class OtherCallsTest {
    /**
     * Set anew before every test, so no test sees an activity left over from an earlier one.
     */
    private GameTemplate game;

    @Before
    public void setUp() throws Exception {
        game = GameDriver.startGame();
    }

    /**
     * Idles first so the start request is moved into GameDriver.unhandled, then removes and
     * returns the newest entry; it throws if the call started nothing outside the app.
     */
    private Intent nextStarted() {
        GameDriver.idle();
        return GameDriver.unhandled.remove(GameDriver.unhandled.size() - 1).intent;
    }

    @Test
    public void openUrlAndCallStartTheirApps() {
        // The URL is passed to the browser unchanged, while the dial call below adds a "tel:"
        // scheme to the bare number.
        GameDriver.call("openUrl", "{\"url\":\"https://example.org/news\"}");
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/news", view.getDataString());
        GameDriver.call("call", "{\"url\":\"10086\"}");
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    @Test
    public void pasteboardVibrationMessageAndLog() {
        // The surrounding spaces are there to show that the SDK trims the string before it reaches
        // the clipboard.
        GameDriver.call("copyStringToPasteboard", "{\"string\":\"  code-123  \"}");
        assertEquals("code-123", ((ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        GameDriver.call("vibration", "{\"vibrationType\":2}");
        // Type 2 maps to a fixed pattern: a 0 ms wait, 50 ms on, 100 ms off, 60 ms on.
        assertArrayEquals(new long[]{0, 50, 100, 60}, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
        GameDriver.call("showMessage", "{\"msg\":\"saved\"}");
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        GameDriver.call("bt_log", "{\"log\":\"level 3 done\",\"logLevel\":\"release\"}");
        // Only the message text is checked, so the release log level just has to get the line
        // written under the SDK's tag.
        assertTrue(ShadowLog.getLogsForTag(BaseSdk.tag).stream().anyMatch(item -> item.msg.contains("level 3 done")));
    }

    @Test
    public void restartApplicationArmsTheRelaunchAndEnds() {
        GameDriver.call("restartApplication", "{}");
        AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        // The restart is shown by a pending intent on the next scheduled alarm; unwrapping it
        // gives the intent that will relaunch the game.
        Intent relaunch = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(GameTemplate.class.getName(), relaunch.getComponent().getClassName());
    }

    @Test
    public void quitFinishesTheGameAndEnds() {
        // Not run on: the process would have ended here.
        newsdk.easyndk.AndroidNDKHelper.RecieveCppMessage("quit", "{}");
        // The call goes straight to the bridge with no idle, so the activity must already be
        // finishing when the call returns.
        assertTrue(game.isFinishing());
    }

    @Test
    public void aPermissionRequestAndItsResultReachTheSdk() throws Exception {
        // Started before the request so that the tracking line sent after the denial has somewhere
        // to arrive.
        Backend backend = Backend.startFromConfig();
        GameDriver.call("requestPermission", "{\"permission\":\"CAMERA\"}");
        // The bare name CAMERA is expanded to the full android.permission name before it is
        // requested.
        assertEquals("android.permission.CAMERA", shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is delivered by hand with request code 1; the SDK then stores a nonzero
        // refusePermission value and sends an OnEventSDK tracking line.
        game.onRequestPermissionsResult(1, new String[]{"android.permission.CAMERA"}, new int[]{PackageManager.PERMISSION_DENIED});
        GameDriver.idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(game).getLong("refusePermission", 0) > 0);
        assertTrue(GameDriver.await(() -> String.join("\n", backend.trackingLines).contains("OnEventSDK")));
    }

    @Test
    public void aRefusedCameraIsAskedForAgainFromItsDialog() {
        // With the rationale flag set, a denial leads to a dialog that explains the refusal
        // instead of an outright failure.
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale("android.permission.CAMERA", true);
        GameDriver.call("scan", "{}");
        ShadowActivity.PermissionsRequest first = shadowOf(game).getLastRequestedPermission();
        assertEquals(BaseSdk.CODE_FOR_CAMERA, first.requestCode);
        game.onRequestPermissionsResult(BaseSdk.CODE_FOR_CAMERA, new String[]{"android.permission.CAMERA"},
                new int[]{PackageManager.PERMISSION_DENIED});
        // The game hears of the refusal (action 33, errornu 1) before the dialog's button is
        // tapped.
        GameDriver.awaitMessage("\"ActionType\":\"33\"", "\"errornu\":\"1\"");
        GameDriver.tap("確認");
        // Tapping the dialog's button makes a second request, so the latest request is a new
        // object, not the first one.
        assertNotSame(first, shadowOf(game).getLastRequestedPermission());
    }
}

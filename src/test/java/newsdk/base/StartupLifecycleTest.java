/*
 * Covers the game's start and its Android lifecycle: the first-start tracking, the deferred start,
 * the wake lock and isTop as the activity is paused, stopped and resumed, deep-link queries, low
 * memory and orientation changes, plus the MD5 helper. Most tests start a game with GameDriver and
 * then watch shared SDK state such as BaseSdk.instances, ShadowPowerManager's latest wake lock, or
 * the messages sent back to the game. Waits go through GameDriver.await or awaitMessage because
 * part of this work runs on timers and threads.
 */
package newsdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.PowerManager;

import backend.Backend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.mivino.GameTemplate.GameTemplate;
import com.platform.main.sdk.save.BTUserDefault;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import testsupport.GameDriver;

@RunWith(RobolectricTestRunner.class)
public class StartupLifecycleTest {

    @Test
    public void startUpTrackingIsSentAndTheDeferredStartCompletes() throws Exception {
        Backend backend = Backend.startFromConfig();
        GameTemplate game = GameDriver.startGame();
        assertTrue(GameDriver.await(() -> String.join("\n", backend.trackingLines).contains("FirstStartUp")));
        // The first start stores "1" under the key spelled isFristStartUp; the spelling has to
        // match the SDK's.
        assertEquals("1", new BTUserDefault(game).getStringForKey("isFristStartUp"));
        assertNotNull(BaseSdk.instances.timer);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void lifecycleCallbacksReachTheSdkInOrder() throws Exception {
        GameDriver.startGame();
        // A second game activity is driven by its own controller so each lifecycle step can be
        // called one at a time.
        ActivityController<GameTemplate> controller = Robolectric.buildActivity(GameTemplate.class).setup();
        GameDriver.idle();
        // The timer is kept so that a later wait can tell when the deferred start of the restarted
        // activity has replaced it.
        java.util.Timer started = BaseSdk.instances.timer;
        assertTrue(BaseSdk.instances.isTop);
        PowerManager.WakeLock resumed = ShadowPowerManager.getLatestWakeLock();
        assertTrue(resumed.isHeld());
        controller.pause();
        GameDriver.idle();
        // Pausing releases the lock that resuming took, but leaves isTop set; only stopping clears
        // it.
        assertFalse(resumed.isHeld());
        controller.stop();
        GameDriver.idle();
        assertFalse(BaseSdk.instances.isTop);
        controller.restart().start().resume();
        GameDriver.idle();
        assertTrue(BaseSdk.instances.isTop);
        PowerManager.WakeLock again = ShadowPowerManager.getLatestWakeLock();
        assertTrue(again.isHeld());
        // The deferred start keeps the lock the resume took, so the next pause releases it.
        assertTrue(GameDriver.await(() -> BaseSdk.instances.timer != started));
        // Without the wait, the deferred start could come after this pause and take the lock
        // again, making the check below fail.
        controller.pause();
        GameDriver.idle();
        assertFalse(again.isHeld());
    }

    @Test
    public void aFileHashKeepsItsLeadingZero() throws Exception {
        File file = File.createTempFile("hash", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), "a".getBytes(StandardCharsets.US_ASCII));
        // The digest of "a" begins with the byte 0x0c, so it must print as "0c"; if the zero were
        // dropped, the result would be 31 characters instead of 32.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", PlatformUtil.getFileMD5(file.getPath()));
    }

    @Test
    public void theQueryOfAViewIntentReachesTheGame() throws Exception {
        GameDriver.startGame();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("gametemplate://open?room=42&from=mail"));
        // The deep link opens a second game activity; the query arrives through its intent, not
        // through a bridge call.
        GameDriver.awaitStarted(GameDriver.start(GameTemplate.class, view));
        // The return value is ignored, so a slow parse shows up only as the missing message below.
        GameDriver.await(() -> BaseSdk.instances.paramsFromBrowser != null);
        GameDriver.call("handleUrlCallBack", "{}");
        // Each query parameter, room=42 and from=mail, comes back to the game as its own string
        // field in an action 26 message.
        GameDriver.awaitMessage("\"ActionType\":\"26\"", "\"room\":\"42\"", "\"from\":\"mail\"");
    }

    @Test
    public void lowMemoryAndAnOrientationChangeReachTheGame() throws Exception {
        GameTemplate game = GameDriver.startGame();
        game.onLowMemory();
        // A low-memory warning from the system is reported as action 13 with isSystemWarning set
        // to 1.
        GameDriver.awaitMessage("\"ActionType\":\"13\"", "\"isSystemWarning\":\"1\"");
        // The trim call is only made to see it go through; nothing about it is asserted.
        game.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        Configuration portrait = new Configuration(game.getResources().getConfiguration());
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        game.onConfigurationChanged(portrait);
        GameDriver.awaitMessage("\"ActionType\":\"98\"", "\"orientation\":\"1\"");
    }
}

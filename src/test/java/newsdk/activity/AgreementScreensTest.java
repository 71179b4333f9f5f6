/*
 * Covers the agreement screens shown by the launcher and by the game before play. setUp starts the
 * backend with agreement version 7 and resets GameDriver. Tests then launch or start
 * UserAgreementActivity or SDKAgreementActivity and wait until either an Accept button shows or
 * the game is on top. They check the version stored in files/sdk/agreement, the reply sent to the
 * game, and the browser and quit paths. tearDown waits for any game left on top to finish
 * starting.
 */
package newsdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import backend.Backend;

import com.mivino.GameTemplate.GameTemplate;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testsupport.GameDriver;

@RunWith(RobolectricTestRunner.class)
public class AgreementScreensTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.startFromConfig();
        // The version the screens must store on Accept and compare with the version already
        // stored.
        backend.agreementVersion = "7";
        GameDriver.reset();
    }

    @After
    public void tearDown() {
        if (GameDriver.top() instanceof GameTemplate) {
            GameDriver.awaitStarted(GameDriver.top());
        }
    }

    private static String accepted() throws Exception {
        // Reads the version saved by the last Accept; readAllBytes throws if nothing has been
        // saved.
        return new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "sdk/agreement").toPath()),
                StandardCharsets.UTF_8);
    }

    private static <T extends android.app.Activity> T open(Class<T> screen, String extras) throws Exception {
        T activity = GameDriver.start(screen, GameDriver.intent(screen, extras));
        // Either outcome ends the wait: an Accept button means the screen is asking, and the game
        // on top means it went straight through.
        GameDriver.await(() -> GameDriver.find("Accept") != null || GameDriver.top() instanceof GameTemplate);
        return activity;
    }

    @Test
    public void theLauncherShowsANewAgreementOnceAndStartsTheGame() throws Exception {
        UserAgreementActivity screen = (UserAgreementActivity) GameDriver.launch();
        GameDriver.await(() -> GameDriver.find("Accept") != null);
        // The page must be the backend's user agreement, found through the screen's own findID.
        WebView page = screen.findViewById(screen.findID("gamesdk_agreement_webview"));
        assertEquals("http://127.0.0.1:18080/agreement/user.html", shadowOf(page).getLastLoadedUrl());
        GameDriver.tap("Accept");
        assertEquals("7", accepted());
        assertTrue(GameDriver.top() instanceof GameTemplate);
        GameDriver.awaitStarted(GameDriver.top());

        // A second launch, with version 7 now stored, must go to the game without asking.
        GameDriver.launch();
        GameDriver.await(() -> GameDriver.top() instanceof GameTemplate);
        assertTrue(GameDriver.top() instanceof GameTemplate);
    }

    @Test
    public void anUnreachableAgreementServerIsAskedAgainLaterNotAtOnce() throws Exception {
        backend.agreementDown = true;
        try {
            // Requests are counted from this point. Within the half second at most 2 may reach the
            // down server, so immediate retries would fail the check.
            int before = backend.agreementRequests.get();
            GameDriver.launch();
            GameDriver.start(SDKAgreementActivity.class, GameDriver.intent(SDKAgreementActivity.class, null));
            GameDriver.sleep(500);
            GameDriver.idle();
            assertTrue(backend.agreementRequests.get() - before <= 2);
            backend.agreementDown = false;
            assertTrue(GameDriver.await(() -> GameDriver.find("Accept") != null));
        } finally {
            // Reset in finally so that a failed assertion does not leave the agreement server
            // down.
            backend.agreementDown = false;
        }
    }

    @Test
    public void withoutManifestMetaDataTheScreensStillAsk() throws Exception {
        // Removes the app's manifest meta-data; both screens must still show Accept.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData = null;
        GameDriver.launch();
        assertTrue(GameDriver.await(() -> GameDriver.find("Accept") != null));
        open(SDKAgreementActivity.class, null);
        assertTrue(GameDriver.find("Accept") != null);
    }

    @Test
    public void startedByTheGameAcceptingTellsTheGame() throws Exception {
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "sdk").mkdirs();
        // The extras carry the game's version and URL. Accept must store 8 rather than the
        // backend's 7 and reply to getUserAgreement with result 1.
        open(SDKAgreementActivity.class, "{\"agreeVersion\":\"8\",\"agreeUrl\":\"http://127.0.0.1:18080/agreement/user.html\"}");
        GameDriver.tap("Accept");
        GameDriver.awaitMessage("\"functionName\":\"getUserAgreement\"", "\"result\":1");
        assertEquals("8", accepted());
    }

    @Test
    public void theSameVersionAgainGoesStraightToTheGame() throws Exception {
        File stored = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sdk/agreement");
        stored.getParentFile().mkdirs();
        // The stored version equals the backend's 7, so the screen goes straight to the game.
        Files.write(stored.toPath(), "7".getBytes(StandardCharsets.UTF_8));
        open(SDKAgreementActivity.class, null);
        assertTrue(GameDriver.top() instanceof GameTemplate);
    }

    @Test
    public void refusingAsksWhetherToQuit() throws Exception {
        open(SDKAgreementActivity.class, null);
        GameDriver.tap("Refuse");
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(question.isShowing());
        // The dialog's message asks whether to quit the game.
        assertEquals("是否退出游戏?", shadowOf(question).getMessage().toString());
    }

    @Test
    public void aLinkOpensTheBrowser() throws Exception {
        open(SDKAgreementActivity.class, null);
        GameDriver.tap("Privacy Policy");
        // The link is not handled inside the app, so the first intent in GameDriver's unhandled
        // list must be an ACTION_VIEW of the privacy page.
        Intent browser = GameDriver.unhandled.get(0).intent;
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:18080/agreement/privacy.html", browser.getDataString());
    }
}

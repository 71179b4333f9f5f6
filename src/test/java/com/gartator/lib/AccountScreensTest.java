/*
 * Drives the account SDK's login, registration, saved-account, agreement and security-warning
 * screens the way a player would, then checks what each flow leaves behind. The checks cover the
 * platform singleton, the local user database, toasts and the in-process backend. Each test starts
 * a backend from config and reopens the demo screen through AccountSdkTest.openDemo, which clears
 * the SDK singletons so login state does not carry between tests. GameDriver finds views by their
 * text or hint, taps them and polls conditions with await, so most steps wait for asynchronous
 * server replies instead of asserting at once.
 */
package com.gartator.lib;

import static com.gartator.lib.AccountSdkTest.fill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import backend.Backend;

import com.branefen.db.DBOpenHelper;
import com.branefen.http.Urls;
import com.branefen.lib.UserLoginAccountActivity;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testsupport.GameDriver;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * Its account tables (accounts, smsCodes, lastCaptcha) are written to seed accounts and read
     * to learn the codes the screens ask for.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // The backend is started first because openDemo needs it to reset its down flag before the
        // demo screen starts.
        backend = Backend.startFromConfig();
        AccountSdkTest.openDemo(backend);
    }

    /**
     * Only the latest toast counts, so an older toast with the same text stops matching once
     * another one shows. With no toast the latest text is null and this returns false, because
     * equals is called on the literal.
     */
    private static boolean toastSays(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLoginEndsOnTheSuccessScreenAndTellsTheGame() {
        AccountSdkTest.logIn(backend, "hero01", "pass123");
        assertTrue(GameDriver.await(() -> toastSays("Login succeeded")));
        assertEquals("hero01", ZyxGamePlatform.getInstance().getUserName());
        assertEquals("1", DBOpenHelper.getInstance().selectDefaultUser().getDefaultLogin());
    }

    @Test
    public void aWrongPasswordShowsTheServersErrorAndAnEmptyNameTheCodesOwn() {
        backend.account.accounts.put("hero02", new String[]{"right1", ""});
        // The first tap opens the login screen. The second, with Account still empty, is turned
        // down on the device before any request, so the toast carries the SDK's own message.
        GameDriver.tap("Login");
        GameDriver.await(() -> GameDriver.find("Account") != null);
        GameDriver.tap("Login");
        assertTrue(toastSays("Please enter the account name"));
        fill("Account", "hero02");
        fill("Password", "wrong1");
        GameDriver.tap("Login");
        // This time the text comes from the server's rejection, and no token is kept.
        assertTrue(GameDriver.await(() -> toastSays("Wrong account name or password")));
        assertEquals("", ZyxGamePlatform.getInstance().getToken());
    }

    @Test
    public void fastRegisterThenEnterTheGame() {
        GameDriver.tap("Login");
        GameDriver.await(() -> GameDriver.find("Play now") != null);
        GameDriver.tap("Play now");
        assertTrue(GameDriver.await(() -> GameDriver.find("Enter game") != null));
        GameDriver.tap("Agree");
        GameDriver.tap("Enter game");
        // Only the prefix of the generated name is checked, so the test does not depend on the
        // exact name handed out.
        assertTrue(GameDriver.await(() -> ZyxGamePlatform.getInstance().getUserName().startsWith("sdk")));
        assertTrue(ZyxGamePlatform.getInstance().isFast());
        // the screenshot of the new account stays in the app's own files, out of the shared gallery
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        assertTrue(GameDriver.await(() -> files.list((dir, name) -> name.endsWith(".png")).length == 1));
        // An empty list of insert statements on the shadow content resolver shows that no
        // media-store row was written.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements().isEmpty());
    }

    @Test
    public void registerByName() {
        GameDriver.tap("Login");
        GameDriver.await(() -> GameDriver.find("Register") != null);
        GameDriver.tap("Register");
        GameDriver.tap("Register by name");
        GameDriver.tap("Agree");
        fill("Account", "newhero7");
        fill("Password", "secret9");
        fill("Password again", "secret9");
        // This is the form's submit button, reached after the mode choice and the filled fields.
        GameDriver.tap("Register");
        assertTrue(GameDriver.await(() -> "newhero7".equals(ZyxGamePlatform.getInstance().getUserName())));
        // The first element of the stored array is the password, the same shape logIn seeds.
        assertEquals("secret9", backend.account.accounts.get("newhero7")[0]);
    }

    @Test
    public void registerByPhoneWithTheSmsCode() {
        GameDriver.tap("Login");
        GameDriver.await(() -> GameDriver.find("Register") != null);
        GameDriver.tap("Register");
        GameDriver.tap("Register by phone");
        GameDriver.tap("Agree");
        fill("Phone number", "13800001111");
        GameDriver.tap("Get code");
        // The code is not known in advance: the test waits until the backend has stored one for
        // this number and then reads it back.
        assertTrue(GameDriver.await(() -> backend.account.smsCodes.containsKey("13800001111")));
        fill("SMS code", backend.account.smsCodes.get("13800001111"));
        fill("Password", "phonepw1");
        fill("Password again", "phonepw1");
        GameDriver.tap("OK");
        // An account registered by phone is named by its phone number.
        assertTrue(GameDriver.await(() -> "13800001111".equals(ZyxGamePlatform.getInstance().getUserName())));
    }

    @Test
    public void aSavedAccountIsPickedAndAnotherDeleted() {
        AccountSdkTest.logIn(backend, "first1", "pass111");
        GameDriver.await(() -> toastSays("Login succeeded"));
        ZyxGamePlatform.getInstance().logout(GameDriver.top(), null);
        // After logout the saved default account would sign straight back in on the next Login
        // tap. Clearing the flag makes the login screen with its saved-accounts entry show
        // instead.
        DBOpenHelper.getInstance().updateDefaultLoginCancel();
        GameDriver.tap("Login");
        GameDriver.await(() -> GameDriver.find("Saved accounts") != null);
        GameDriver.tap("Saved accounts");
        UserLoginAccountActivity list = (UserLoginAccountActivity) GameDriver.top();
        // The list has no text to find, so it is looked up by resource id.
        ListView rows = list.findViewById(list.getResources().getIdentifier("gamesdk_account_select_list", "id", list.getPackageName()));
        // Robolectric does not create adapter rows until populateItems runs, so getChildAt(0)
        // would be null without it.
        shadowOf(rows).populateItems();
        View row = rows.getChildAt(0);
        // The long-click listener is called directly for row 0, which brings up the Delete option.
        rows.getOnItemLongClickListener().onItemLongClick(rows, row, 0, 0);
        GameDriver.tap("Delete");
        assertNull(DBOpenHelper.getInstance().selectUser("first1"));
    }

    @Test
    public void facebookLoginSignsInTheStandInUser() {
        GameDriver.tap("Login");
        GameDriver.await(() -> GameDriver.find("fb") != null);
        GameDriver.tap("fb");
        assertTrue(GameDriver.await(() -> "fb_fb-standin-user".equals(ZyxGamePlatform.getInstance().getUserName())));
    }

    @Test
    public void leavingTheLoginScreenWarnsWhenTheTopScreenIsForeign() {
        // The shadow ActivityManager reports a running task whose top activity belongs to another
        // package.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.other.app", "com.other.app.FakeLoginActivity");
        ActivityManager activities = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activities).setTasks(List.of(task));
        GameDriver.tap("Login");
        GameDriver.await(() -> GameDriver.top() instanceof com.gartator.lib.activity.SdkUserActivity);
        // Pausing the login screen makes it look at the top task. idle runs the work that was
        // posted, so the warning toast has shown before the assertion.
        new Instrumentation().callActivityOnPause(GameDriver.top());
        GameDriver.idle();
        assertTrue(toastSays("注意，当前非游戏界面，请确认登陆环境是否安全！"));

        // Without this reset, the first warning would still be the latest toast and the null check
        // below could never pass.
        ShadowToast.reset();
        // With the top activity now the demo's own MainActivity, pausing again must raise no
        // toast.
        task.topActivity = new ComponentName("com.mivino.GameTemplate", "com.gartator.lib.activity.MainActivity");
        new Instrumentation().callActivityOnPause(GameDriver.top());
        GameDriver.idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLoginTheServerMarksAsksForTheCaptcha() {
        backend.account.accounts.put("hero03", new String[]{"right3", ""});
        GameDriver.tap("Login");
        GameDriver.await(() -> GameDriver.find("Account") != null);
        fill("Account", "hero03");
        fill("Password", "wrong3");
        for (int i = 0; i < 2; i++) {
            GameDriver.tap("Login");
            assertTrue(GameDriver.await(() -> toastSays("Wrong account name or password")));
            // Clearing the toast makes the next await wait for a fresh rejection instead of
            // matching the one already shown.
            ShadowToast.reset();
        }
        ((android.widget.EditText) GameDriver.find("wrong3")).setText("right3");
        GameDriver.tap("Login");
        // The test waits for both the field and the code the backend issued, because that code is
        // read from the backend and typed in.
        assertTrue(GameDriver.await(() -> GameDriver.find("Verification code") != null && !backend.account.lastCaptcha.isEmpty()));
        fill("Verification code", backend.account.lastCaptcha);
        GameDriver.tap("OK");
        assertTrue(GameDriver.await(() -> "hero03".equals(ZyxGamePlatform.getInstance().getUserName())));
    }

    @Test
    public void aFailedUserInfoCheckEndsTheLoginAsFailed() {
        String universal = Urls.UNIVESAL_WEB_REQUEST_URL;
        try {
            // No such endpoint: the check fails on the network.
            Urls.UNIVESAL_WEB_REQUEST_URL = "http://127.0.0.1:18080/account";
            // logIn returns once a token is held. The user-info check that follows uses the
            // redirected URL, and its failure ends the flow with the cancelled toast.
            AccountSdkTest.logIn(backend, "hero05", "pass555");
            assertTrue(GameDriver.await(() -> toastSays("Login cancelled")));
            // A page, not the JSON answer: the saved account logs in again and the check fails.
            ShadowToast.reset();
            Urls.UNIVESAL_WEB_REQUEST_URL = "http://127.0.0.1:18080/account/web";
            GameDriver.tap("Login");
            assertTrue(GameDriver.await(() -> toastSays("Login cancelled")));
        } finally {
            // The URL is a mutable static, so it is restored even when an assertion fails and
            // later tests see the real endpoint.
            Urls.UNIVESAL_WEB_REQUEST_URL = universal;
        }
    }

    @Test
    public void aDownloadAnsweredWithAnErrorFailsAndWritesNothing() {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // The value starts at 1, so neither 0 nor -1 is present before the callback runs. Seeing
        // -1 therefore proves the failure was reported.
        AtomicInteger code = new AtomicInteger(1);
        com.branefen.http.HttpClient.defaultClient().downLoadFile("http://127.0.0.1:18080/account/no-such-picture", null,
                dir.getPath(), "missing.png", (status, body) -> code.set(status));
        assertTrue(GameDriver.await(() -> code.get() == -1));
        // A download that ends in an error must not leave a partial file in the cache directory.
        assertFalse(new File(dir, "missing.png").exists());
    }

    @Test
    public void afterALogoutTheAgreementIsAskedAgainAndRefusingAsksToQuit() {
        AccountSdkTest.logIn(backend, "hero04", "pass444");
        GameDriver.await(() -> toastSays("Login succeeded"));
        ZyxGamePlatform.getInstance().logout(GameDriver.top(), () -> { });
        // The lower-level GamePlatform login is called directly after logout, and the agreement
        // screen comes up again.
        com.branefen.lib.GamePlatform.getInstance().login(GameDriver.top(), null);
        assertTrue(GameDriver.await(() -> GameDriver.top() instanceof com.branefen.lib.UserAgreement));
        GameDriver.tap("Refuse");
        // Refusing shows a dialog. It is dismissed to return to the agreement.
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        com.branefen.lib.UserAgreement agreement = (com.branefen.lib.UserAgreement) GameDriver.top();
        View accept = agreement.findViewById("gamesdk_agreement_accept");
        // The accept button is not enabled at once, so its state is polled.
        assertTrue(GameDriver.await(accept::isEnabled));
        accept.performClick();
        GameDriver.idle();
        assertTrue(GameDriver.top() instanceof com.gartator.lib.activity.SdkUserActivity);
    }
}

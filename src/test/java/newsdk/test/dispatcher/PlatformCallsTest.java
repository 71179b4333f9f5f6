/*
 * Checks the SDK's test dispatcher from the game's side by going through its dialogs: initialize,
 * login and logout, pay, the user center, the floating button, and exit through the exit call or
 * the back key. Each test starts a fresh game; a call made with GameDriver.call opens a dialog,
 * and GameDriver.find, tap and back act on it the way a user would. The results are the messages
 * collected in Cocos2dxLuaJavaBridge.received and, for pay and exit, the backend's exchanged
 * orders and crash reports.
 */
package newsdk.test.dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.widget.EditText;

import backend.Backend;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.GameDriver;

@RunWith(RobolectricTestRunner.class)
public class PlatformCallsTest {

    @Before
    public void setUp() throws Exception {
        GameDriver.startGame();
    }

    @Test
    public void initializeAnswersOne() {
        GameDriver.call("initialize", "{\"showLevel\":1}");
        // Initialize answers as action 1 with errornu 0 and reports supportPayType 3.
        GameDriver.awaitMessage("\"ActionType\":\"1\"", "\"errornu\":\"0\"", "\"supportPayType\":\"3\"");
    }

    @Test
    public void loginThroughTheTestDialogThenLogout() {
        assertEquals("0", GameDriver.call("isLogined", "{}"));
        GameDriver.call("login", "{}");
        GameDriver.tap("login");
        // The login dialog fills the name field with test01, so tapping login without typing logs
        // in that user; a token has to be present too.
        GameDriver.awaitMessage("\"ActionType\":\"2\"", "\"errornu\":\"0\"", "\"uid\":\"test01\"", "\"token\"");
        assertEquals("1", GameDriver.call("isLogined", "{}"));
        GameDriver.call("logout", "{}");
        GameDriver.awaitMessage("\"ActionType\":\"8\"", "\"errornu\":\"0\"");
        assertEquals("0", GameDriver.call("isLogined", "{}"));
    }

    @Test
    public void theLoginDialogRefusesAnEmptyOrBadName() {
        GameDriver.call("login", "{}");
        // The field is found by the text it already shows, test01; find also matches a hint while
        // the field is empty.
        EditText name = (EditText) GameDriver.find("test01");
        // Both an empty name and one with an underscore fail the letters-and-digits rule.
        for (String bad : new String[]{"", "ab_1"}) {
            name.setText(bad);
            GameDriver.tap("login");
            assertEquals("请输入1-16位字母数字组合", ShadowToast.getTextOfLatestToast());
            // A refused name shows only the toast and sends nothing to the game.
            assertTrue(Cocos2dxLuaJavaBridge.received.isEmpty());
        }
        name.setText("hero7");
        GameDriver.tap("login");
        GameDriver.awaitMessage("\"ActionType\":\"2\"", "\"uid\":\"hero7\"");
    }

    @Test
    public void payThroughTheTestDialogPostsTheOrderAndCancelFails() throws Exception {
        // Started before the pay so the test can see the order that is posted to it.
        Backend backend = Backend.startFromConfig();
        GameDriver.call("initialize", "{\"host\":\"http://127.0.0.1:18080\"}");
        // WebInfo is a JSON string inside the JSON argument, and its id is the order id the
        // backend receives.
        GameDriver.call("pay", "{\"WebInfo\":\"{\\\"id\\\":\\\"pay-77\\\"}\",\"ProductPrice\":\"6\"}");
        GameDriver.tap("微信支付");
        GameDriver.awaitMessage("\"ActionType\":\"6\"", "\"errornu\":\"0\"");
        // The pay message to the game and the order posted to the backend are checked on their
        // own; each is awaited separately.
        assertTrue(GameDriver.await(() -> backend.exchangedOrders.contains("pay-77")));
        // Clearing the earlier messages means the wait below only looks at what the second pay
        // sends.
        Cocos2dxLuaJavaBridge.received.clear();
        GameDriver.call("pay", "{\"WebInfo\":\"{\\\"id\\\":\\\"pay-78\\\"}\"}");
        GameDriver.tap("cancel");
        // Cancelling the pay dialog reports action 6 with errornu 1.
        GameDriver.awaitMessage("\"ActionType\":\"6\"", "\"errornu\":\"1\"");
    }

    @Test
    public void userCenterInformationAndUserInfo() {
        GameDriver.call("enterUserCenter", "{}");
        // Each panel is found by its title text and then closed with its cancel button before the
        // next call.
        assertNotNull(GameDriver.find("用户中心"));
        GameDriver.tap("cancel");
        GameDriver.call("sendInformationToPlatform", "{\"Type\":1,\"roleName\":\"hero\"}");
        assertNotNull(GameDriver.find("send information 检查面板"));
        GameDriver.tap("cancel");
        GameDriver.call("getUserInformation", "{}");
        // Getting the user information opens no dialog; it answers with action 21 carrying the
        // test profile.
        GameDriver.awaitMessage("\"ActionType\":\"21\"", "\"sex\":\"female\"");
    }

    @Test
    public void theFloatingButtonShowsAndGoes() {
        GameDriver.call("initialize", "{\"showLevel\":1}");
        GameDriver.call("showToolBar", "{}");
        assertNotNull(GameDriver.find("悬浮球"));
        // Pausing the top activity directly hides the floating button, and resuming it shows the
        // button again.
        new Instrumentation().callActivityOnPause(GameDriver.top());
        GameDriver.idle();
        assertNull(GameDriver.find("悬浮球"));
        new Instrumentation().callActivityOnResume(GameDriver.top());
        GameDriver.idle();
        assertNotNull(GameDriver.find("悬浮球"));
        GameDriver.call("hideToolBar", "{}");
        // hideToolBar removes the button at once, because GameDriver.call idles before returning.
        assertNull(GameDriver.find("悬浮球"));
    }

    @Test
    public void exitAndTheBackKeyAskThenTellTheGame() throws Exception {
        Activity game = GameDriver.top();
        GameDriver.call("exit", "{}");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // The negative button closes the exit dialog and leaves the game running.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        GameDriver.idle();
        assertFalse(confirm.isShowing());

        GameDriver.back();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        // Each back press builds a new dialog, not the earlier one shown again.
        assertTrue(again != confirm && again.isShowing());
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        GameDriver.idle();
        assertFalse(game.isFinishing());

        GameDriver.back();
        // The crash-report count is taken before confirming, so the same count afterwards shows
        // that closing reported no crash.
        int crashReports = Backend.startFromConfig().crashReports.size();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming makes the SDK call System.exit; GameDriver turns that into an ExitException,
        // which is thrown while the looper runs.
        try {
            GameDriver.idle();
            fail("the game did not end");
        } catch (GameDriver.ExitException expected) {
        }
        // The game is told of the exit (action 7, errornu 0) even though the process would have
        // ended.
        GameDriver.awaitMessage("\"ActionType\":\"7\"", "\"errornu\":\"0\"");
        // The ended game is destroyed; the SDK's closing steps report no crash.
        GameDriver.idle();
        // The wait gives any crash report from the closing steps time to reach the backend before
        // the count is compared.
        GameDriver.sleep(1500);
        assertEquals(crashReports, Backend.startFromConfig().crashReports.size());
    }
}

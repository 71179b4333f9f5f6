/*
 * Tests the account SDK's programmatic API against the in-process backend: init, switch-config
 * parsing, the universal web request, logout and the signed user-centre URL. It also holds the
 * openDemo, logIn and fill helpers that AccountScreensTest reuses. openDemo resets GameDriver and
 * clears the static instances of DBOpenHelper, GamePlatform and ZyxGamePlatform before starting
 * MainActivity, so every test begins without a login. logIn seeds the backend with the account,
 * walks the login screen and returns once a token is held.
 */
package com.gartator.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import backend.Backend;

import com.branefen.bean.DevInfo;
import com.branefen.bean.LoginSwitch;
import com.branefen.http.HttpParams;
import com.branefen.http.Urls;
import com.branefen.lib.GamePlatform;
import com.branefen.lib.SdkUserCenterActivity;
import com.branefen.utils.Constants;
import com.gartator.lib.activity.MainActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.GameDriver;

@RunWith(RobolectricTestRunner.class)
public class AccountSdkTest {
    private Backend backend;
    private MainActivity demo;

    @Before
    public void setUp() throws Exception {
        backend = Backend.startFromConfig();
        demo = openDemo(backend);
    }

    /** The account SDK's demo screen, opened anew (its singletons keep their first context). */
    static MainActivity openDemo(Backend backend) throws Exception {
        // Puts the account server back up, so init on the new screen gets replies.
        backend.account.down = false;
        GameDriver.reset();
        // Cleared before start so the new activity builds fresh instances instead of reusing ones
        // tied to an earlier context.
        GameDriver.clearStatic("com.branefen.db.DBOpenHelper", "instance");
        GameDriver.clearStatic("com.branefen.lib.GamePlatform", "m_instance");
        GameDriver.clearStatic("com.gartator.lib.ZyxGamePlatform", "m_instance");
        return GameDriver.start(MainActivity.class, GameDriver.intent(MainActivity.class, null));
    }

    private static DevInfo demoApp() {
        DevInfo info = new DevInfo();
        info.setAppId("YOUR_APP_ID");
        info.setAppKey("YOUR_APP_KEY");
        // This channel is the one getChannel reports after a login made through the demo.
        info.setChannel("zyxphone");
        return info;
    }

    /** Logs in through the login screen, as a player would, with an account the server keeps. */
    static void logIn(Backend backend, String name, String password) {
        // The second element is left empty. Tests that seed accounts directly use the same shape.
        backend.account.accounts.put(name, new String[]{password, ""});
        GameDriver.tap("Login");
        GameDriver.await(() -> GameDriver.find("Account") != null);
        fill("Account", name);
        fill("Password", password);
        GameDriver.tap("Login");
        // Waits on the token, not on the success toast, so callers that need the toast await it
        // themselves.
        GameDriver.await(() -> !ZyxGamePlatform.getInstance().getToken().isEmpty());
    }

    /** Types text into the field showing hint. */
    static void fill(String hint, String text) {
        // Focus moves to the field first so the typed text lands in the one found by its hint.
        GameDriver.find(hint).requestFocus();
        GameDriver.type(text);
    }

    @Test
    public void initSucceedsAndFailsCleanlyWhenTheServerIsDown() {
        AtomicReference<String> result = new AtomicReference<>();
        ZyxGamePlatform.getInstance().initSDK(demo, demoApp(), (code, msg) -> result.set(code + " " + msg));
        assertTrue(GameDriver.await(() -> result.get() != null));
        // Code 0 means success. The base login URL now points at the local backend, and the
        // server's switch config turned encryption on.
        assertEquals("0 CALLBACK_SUCCESS", result.get());
        assertEquals("http://127.0.0.1:18080/account/", Urls.BASE_LOGIN_URL);
        assertEquals(1, GamePlatform.getInstance().getSwtch().encryptSwtch.status);

        backend.account.down = true;
        // Resetting the holder makes the await wait for the second callback instead of passing on
        // the first result.
        result.set(null);
        ZyxGamePlatform.getInstance().initSDK(demo, demoApp(), (code, msg) -> result.set(code + " " + msg));
        assertTrue(GameDriver.await(() -> result.get() != null));
        assertEquals("-1 Response Failure", result.get());
    }

    @Test
    public void aSwitchConfigWithoutEncryptIsKeptWithEncryptionOff() {
        // All four login entries are on, and no encrypt entry is given. The parsed config still
        // keeps them, with encryptSwtch left null instead of a default.
        String on = "{\"isshowicon\":1,\"status\":1,\"msg\":\"\"}";
        LoginSwitch swtch = LoginSwitch.fromJson("{\"login\":{\"weixin\":" + on + ",\"guestuser\":" + on
                + ",\"userlogin\":" + on + ",\"userreg\":" + on + "}}");
        assertEquals(1, swtch.userLoginSwtch.status);
        assertNull(swtch.encryptSwtch);
    }

    @Test
    public void theUniversalWebRequestAnswersTheServersJson() {
        logIn(backend, "player01", "secret77");
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        ZyxGamePlatform.getInstance().universalWebRequestFunction(new JSONObject(Map.of("moudle", "getaccount", "action", "getAccount")), answer::set);
        assertTrue(GameDriver.await(() -> answer.get() != null));
        assertEquals("player01", answer.get().optString("username"));
        // The backend echoes the module and action joined by a slash, which shows the request
        // fields reached it.
        assertEquals("getaccount/getAccount", answer.get().optString("request"));
    }

    @Test
    public void logoutClearsTheLoginAndCallsBack() {
        logIn(backend, "player02", "secret77");
        assertEquals("zyxphone", ZyxGamePlatform.getInstance().getChannel());
        boolean[] told = new boolean[1];
        ZyxGamePlatform.getInstance().logout(demo, () -> told[0] = true);
        // Checked without await, so the callback ran before logout returned.
        assertTrue(told[0]);
        assertEquals("", ZyxGamePlatform.getInstance().getToken());
        assertNull(GamePlatform.getInstance().getLoginInfo());
    }

    @Test
    public void theUserCentreOpensOnTheSignedUrl() {
        logIn(backend, "player03", "secret77");
        GameDriver.tap("User Center");
        assertTrue(GameDriver.top() instanceof SdkUserCenterActivity);
        Uri page = Uri.parse(GameDriver.top().getIntent().getStringExtra(Constants.INTENT_WEBURL));
        Map<String, String> form = new HashMap<>();
        for (String name : page.getQueryParameterNames()) {
            form.put(name, page.getQueryParameter(name));
        }
        assertEquals("player03", form.get("username"));
        // The query parameters are rebuilt into a form and checked by the backend. Changing the
        // user name breaks the signature, so that field is covered by it.
        assertTrue(backend.account.signed(form));
        form.put("username", "someone-else");
        assertFalse(backend.account.signed(form));
    }
}

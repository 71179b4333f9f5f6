/*
 * Checks the video, logo and web view calls. Tests send named JSON calls through GameDriver,
 * advance the main looper's clock wherever the code waits on time, and read replies from the Lua
 * bridge by their ActionType. Pages load in a WebView with id system_webview. Without exclusive it
 * is laid over the game's window; with exclusive set to 1 it opens in its own BTWebviewActivity.
 * The tests call its WebViewClient by hand to stand for the page navigating.
 */
package com.platform.unitils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mivino.GameTemplate.GameTemplate;
import com.mivino.GameTemplate.R;
import com.platform.main.sdk.browser.BTWebviewActivity;

import java.io.File;
import java.time.Duration;


import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import testsupport.GameDriver;

@RunWith(RobolectricTestRunner.class)
public class VideoLogoWebTest {
    /**
     * Query strings such as tab=news and close=1 are appended to this URL to stand for the page
     * navigating.
     */
    private static final String PAGE = "http://127.0.0.1:18080/agreement/user.html";
    private GameTemplate game;

    @Before
    public void setUp() throws Exception {
        game = GameDriver.startGame();
    }


    /**
     * Searches depth-first, checking each parent before its children, and returns the first view
     * of the type, or null if none is found.
     */
    private static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aVideoPlayedToItsEndTellsTheGame() throws Exception {
        File video = new File(game.getCacheDir(), "intro.mp4");
        assertTrue(video.createNewFile());
        // Every media source reports a length of 2000 ms with no preparation delay, so three
        // seconds of looper time carries playback past its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        GameDriver.call("playVideo", "{\"path\":\"" + video.getAbsolutePath() + "\",\"mode\":\"MODE_FITXY\"}");
        TextureView surface = findView(game.getWindow().getDecorView(), TextureView.class);
        SurfaceTexture texture = new SurfaceTexture(0);
        surface.setSurfaceTexture(texture);
        // The listener is called by hand with an 800×480 texture, giving the player a surface to
        // draw on.
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 800, 480);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        GameDriver.awaitMessage("\"ActionType\":\"12\"", "\"errornu\":\"0\"");
    }

    @Test
    public void theLogoSequenceStepsToItsEnd() {
        GameDriver.call("showLogoView", "{}");
        // At most 12 steps of 500 ms, six seconds of looper time in all, stopping early once reply
        // 15 has arrived.
        for (int i = 0; i < 12 && !Cocos2dxLuaJavaBridge.received.toString().contains("\"ActionType\":\"15\""); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            GameDriver.idle();
        }
        GameDriver.awaitMessage("\"ActionType\":\"15\"");
    }

    @Test
    public void anOverlayPageOpensNavigatesAndCloses() {
        // An overlay with a 400×300 page at position 10,10, a close button and a background.
        GameDriver.call("openCustomWebView", "{\"url\":\"" + PAGE + "\",\"webW\":400,\"webH\":300,\"webPx\":10,\"webPy\":10,"
                + "\"showCloseBtn\":\"1\",\"showBg\":\"1\"}");
        GameDriver.awaitMessage("\"ActionType\":\"29\"", "\"sdkAction\":\"open\"");
        WebView web = game.getWindow().getDecorView().findViewById(R.id.system_webview);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());

        // Stands for a link click: the changed URL must be reported as urlChange with its query
        // parameters, here tab=news.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, PAGE + "?tab=news");
        GameDriver.awaitMessage("\"sdkAction\":\"urlChange\"", "\"tab\":\"news\"");
        // With canGoBack true, one goBack action must reach the WebView exactly once.
        shadowOf(web).setCanGoBack(true);
        GameDriver.call("doCustomWebViewAction", "{\"action\":\"goBack\"}");
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        GameDriver.tap("close");
        GameDriver.awaitMessage("\"ActionType\":\"29\"", "\"sdkAction\":\"close\"");
        assertNull(game.getWindow().getDecorView().findViewById(R.id.system_webview));
    }

    @Test
    public void aPageUrlWithCloseClosesTheOverlay() {
        GameDriver.call("openCustomWebView", "{\"url\":\"" + PAGE + "\",\"showCloseBtn\":\"0\",\"showBg\":\"0\"}");
        WebView web = game.getWindow().getDecorView().findViewById(R.id.system_webview);
        // A URL with close=1 closes the overlay even though no close button is shown.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, PAGE + "?close=1");
        GameDriver.awaitMessage("\"sdkAction\":\"close\"");
        assertNull(game.getWindow().getDecorView().findViewById(R.id.system_webview));
    }

    @Test
    public void badParametersDoNotBlockTheNextOpen() {
        // An empty URL must add no overlay, and with exclusive set it must start no screen. A
        // valid open afterwards must still work, and closing it must leave the game running.
        GameDriver.call("openCustomWebView", "{\"url\":\"\",\"showCloseBtn\":\"1\",\"showBg\":\"1\"}");
        assertNull(game.getWindow().getDecorView().findViewById(R.id.system_webview));
        GameDriver.call("openCustomWebView", "{\"exclusive\":\"1\",\"url\":\"\",\"showCloseBtn\":\"1\",\"showBg\":\"1\"}");
        assertSame(game, GameDriver.top());
        GameDriver.call("openCustomWebView", "{\"url\":\"" + PAGE + "\",\"showCloseBtn\":\"1\",\"showBg\":\"1\"}");
        assertNotNull(game.getWindow().getDecorView().findViewById(R.id.system_webview));
        GameDriver.tap("close");
        assertFalse(game.isFinishing());
    }

    @Test
    public void aPreloadWithoutAPageAnswersAnError() {
        GameDriver.call("CachedWebviewUrl", "{\"url\":\"\"}");
        // Here errornu is matched as the number 1, not the string "1".
        GameDriver.awaitMessage("\"ActionType\":\"39\"", "\"errornu\":1");
    }

    @Test
    public void theExclusiveWebScreenOpensNavigatesAndCloses() {
        // Each round opens the exclusive screen and closes it a different way: the back key, the
        // close button after a navigation, a close=1 link, or a closeCustomWebView call from the
        // game.
        for (String close : new String[]{"back", "button", "link", "game"}) {
            GameDriver.call("openCustomWebView", "{\"exclusive\":\"1\",\"url\":\"" + PAGE + "\",\"showCloseBtn\":\"1\",\"showBg\":\"1\"}");
            assertTrue(GameDriver.top() instanceof BTWebviewActivity);
            GameDriver.awaitMessage("\"ActionType\":\"29\"", "\"sdkAction\":\"open\"");
            WebView web = GameDriver.top().findViewById(R.id.system_webview);
            assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
            if (close.equals("button")) {
                shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, PAGE + "?tab=news");
                GameDriver.awaitMessage("\"sdkAction\":\"urlChange\"", "\"tab\":\"news\"");
                GameDriver.tap("close");
            } else if (close.equals("link")) {
                shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, PAGE + "?close=1");
                GameDriver.idle();
            } else if (close.equals("back")) {
                GameDriver.back();
            } else {
                GameDriver.call("closeCustomWebView", "{}");
            }
            GameDriver.awaitMessage("\"ActionType\":\"29\"", "\"sdkAction\":\"close\"");
            // The round's name serves as the failure message. Every way of closing must return to
            // the game without finishing it.
            assertSame(close, game, GameDriver.top());
            assertFalse(game.isFinishing());
            // Cleared so the next round's awaits cannot match this round's open and close replies.
            Cocos2dxLuaJavaBridge.received.clear();
        }
    }
}

/*
 * Checks what the game engine gets back when it asks for device features and the screen
 * resolution, and the notch message the game sends when it gains focus. Expected bar heights come
 * from the framework's own status_bar_height and navigation_bar_height dimensions. Display sizes
 * are set on Robolectric's ShadowDisplay before the call or focus change that reads them.
 */
package com.platform.device.feature;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Display;

import com.mivino.GameTemplate.GameTemplate;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplay;

import testsupport.GameDriver;

@RunWith(RobolectricTestRunner.class)
public class DeviceFeatureTest {

    @Test
    public void getDeviceFeatureAnswersTheBarsAndDangerSizes() throws Exception {
        GameTemplate game = GameDriver.startGame();
        JSONObject feature = new JSONObject(GameDriver.callFromEngine("getDeviceFeature", "{}"));
        int statusBar = game.getResources().getDimensionPixelSize(
                game.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        assertEquals("getDeviceFeature", feature.getString("functionName"));
        assertEquals(statusBar, feature.getInt("statusBarHeight"));
        assertEquals(game.getResources().getDimensionPixelSize(game.getResources().getIdentifier(
                "navigation_bar_height", "dimen", "android")), feature.getInt("navigationBarHeight"));
        // The answer carries both spellings of the top key. Every inset is 0 on this emulated
        // device.
        for (String key : new String[]{"topDangerHeigth", "topDangerHeight",
                "bottomDangerHeight", "leftDangerWidth", "rightDangerWidth"}) {
            assertEquals(key, 0, feature.getInt(key));
        }
    }

    @Test
    public void getResolutionAnswersTheScreenSize() throws Exception {
        GameTemplate game = GameDriver.startGame();
        ShadowDisplay display = shadowOf(game.getWindowManager().getDefaultDisplay());
        // The sizes are set after the game starts but before the call, so the answer reflects
        // these values.
        display.setRealWidth(2340);
        display.setRealHeight(1080);
        JSONObject resolution = new JSONObject(GameDriver.callFromEngine("getResolution", "{}"));
        assertEquals("2340", resolution.getString("width"));
        assertEquals("1080", resolution.getString("height"));
        // Both sizes and the error number come back as strings, and an error number of "0" means
        // no error.
        assertEquals("0", resolution.getString("errornu"));
    }

    @Test
    public void aNotchHiddenOrShownTellsTheGame() throws Exception {
        // Set before the game starts so any device checks run at startup see this model.
        ShadowBuild.setManufacturer("nubia");
        ShadowBuild.setModel("NX606J");
        GameTemplate game = GameDriver.startGame();
        hideNotch(game, true);
        game.onWindowFocusChanged(true);
        // Each focus gain sends an action 99 message, whose isNotchHide follows the current
        // display sizes.
        GameDriver.awaitMessage("\"ActionType\":\"99\"", "\"isNotchHide\":\"1\"");
        hideNotch(game, false);
        game.onWindowFocusChanged(true);
        GameDriver.awaitMessage("\"ActionType\":\"99\"", "\"isNotchHide\":\"0\"");
    }

    /** On this device a notch is hidden when the screenshot is a status bar shorter than the screen. */
    private static void hideNotch(Activity activity, boolean hide) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        int statusBar = BTDeviceSDK.getInstance().getStatusBarHeight();
        ShadowDisplay shadow = shadowOf(display);
        shadow.setWidth(1080);
        shadow.setHeight(2000);
        shadow.setRealWidth(1080);
        // For example, with a 60 px status bar a hidden notch gives a real height of 2060 against
        // 2000 visible. A shown notch leaves both at 2000.
        shadow.setRealHeight(hide ? 2000 + statusBar : 2000);
    }
}

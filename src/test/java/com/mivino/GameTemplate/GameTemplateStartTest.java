package com.mivino.GameTemplate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import newsdk.base.SDKFactory;
import newsdk.easyndk.AndroidNDKHelper;
import newsdk.test.dispatcher.SDKDispatcherTest;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameTemplateStartTest {

    @Test
    public void gameStartsWithTheTestSdkAndInitializeAnswers() throws Exception {
        GameTemplate game = Robolectric.buildActivity(GameTemplate.class).setup().get();
        assertTrue(SDKFactory.getDispatcherSDK(game) == SDKDispatcherTest.class);
        Cocos2dxLuaJavaBridge.received.clear();
        AndroidNDKHelper.RecieveCppMessage("initialize", "{}");
        shadowOf(Looper.getMainLooper()).idle();
        long end = System.currentTimeMillis() + 5000;
        while (Cocos2dxLuaJavaBridge.received.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(Cocos2dxLuaJavaBridge.received.get(0).contains("\"ActionType\":\"1\""));
    }
}

package newsdk.easyndk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidNDKHelperTest {

    public static class Receiver {
        final List<String> calls = new ArrayList<>();
        boolean ranOnMainThread;

        public String echo(JSONObject prms) {
            return prms.optString("text");
        }

        public void touch(JSONObject prms) {
            ranOnMainThread = Looper.myLooper() == Looper.getMainLooper();
            calls.add("touch " + prms.optString("n"));
        }
    }

    private final Receiver receiver = new Receiver();

    @Before
    public void setUp() {
        Cocos2dxActivity activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        AndroidNDKHelper.SetNDKReciever(receiver, activity);
        Cocos2dxLuaJavaBridge.received.clear();
    }

    @Test
    public void stringMethodAnswersTheCaller() {
        assertEquals("hello", AndroidNDKHelper.RecieveCppMessage("echo", "{\"text\":\"hello\"}"));
    }

    @Test
    public void voidMethodRunsOnTheUiThread() throws Exception {
        Thread engine = new Thread(() -> AndroidNDKHelper.RecieveCppMessage("touch", "{\"n\":\"1\"}"));
        engine.start();
        engine.join();
        assertTrue(receiver.calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("touch 1"), receiver.calls);
        assertTrue(receiver.ranOnMainThread);
    }

    @Test
    public void messagesReachTheGameInOrder() throws Exception {
        for (int i = 0; i < 20; i++) {
            AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", new JSONObject().put("n", i));
        }
        long end = System.currentTimeMillis() + 5000;
        while (Cocos2dxLuaJavaBridge.received.size() < 20 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        for (int i = 0; i < 20; i++) {
            assertEquals("receiveCallBack {\"n\":" + i + "}", Cocos2dxLuaJavaBridge.received.get(i));
        }
    }

    @Test
    public void unknownMethodOrBadParametersLeaveTheReceiverUntouched() {
        assertNull(AndroidNDKHelper.RecieveCppMessage("noSuchMethod", "{}"));
        assertNull(AndroidNDKHelper.RecieveCppMessage("touch", "not json"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(receiver.calls.isEmpty());
        assertFalse(receiver.ranOnMainThread);
    }
}

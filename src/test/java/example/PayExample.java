package example;

import android.app.Activity;

import backend.Backend;

import com.fennovio.bean.DevInfo;
import com.fennovio.bean.PayInfo;
import com.fennovio.bean.UserInfo;
import com.fennovio.lib.PayPlatform;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.GameDriver;

/**
 * The pay SDK's example: the calling app's part with com.fennovio.lib.PayPlatform. It starts the
 * backend stand-in, opens an activity of the app, initialises the SDK with the demo app's DevInfo,
 * sets a user that the account server knows, pays for a product that the billing stand-in lists
 * and opens the bind screen, printing each callback. The billing stand-in answers unpaid, so the
 * pay's callback says so.
 */
@RunWith(RobolectricTestRunner.class)
public class PayExample {

    @Test
    public void run() throws Exception {
        Backend backend = Backend.startFromConfig();
        // The second value is the token that setUser passes below for payer1.
        backend.account.accounts.put("payer1", new String[]{"secret1", "token-payer1"});
        GameDriver.reset();
        // A plain Activity is enough to host the SDK's screens.
        Activity app = GameDriver.start(Activity.class, GameDriver.intent(Activity.class, null));

        DevInfo info = new DevInfo();
        info.setAppId("YOUR_APP_ID");
        info.setAppKey("YOUR_APP_KEY");
        PayPlatform.getInstance().initSDK(app, info);
        System.out.println("initSDK: pay server " + PayPlatform.getInstance().getBaseLoginUrl());
        UserInfo user = new UserInfo();
        user.setUserName("payer1");
        user.setToken("token-payer1");
        user.setType(1);
        PayPlatform.getInstance().setUser(user);
        System.out.println("setUser: " + PayPlatform.getInstance().getUserName());
        GameDriver.idle();

        PayInfo item = new PayInfo();
        item.setProductId("gold_60");
        item.setServerId("s1");
        item.setAmount(60);
        List<Integer> paid = new ArrayList<>();
        // The callback may arrive later, so its code is collected and waited for; 0 is printed as
        // paid.
        PayPlatform.getInstance().pay(app, item, (code, payInfo) -> {
            System.out.println("pay callback: " + code + (code == 0 ? " paid " + payInfo.getProductId() : " not paid"));
            paid.add(code);
        });
        GameDriver.await(() -> !paid.isEmpty());

        PayPlatform.getInstance().openBind(app, (code, msg) -> System.out.println("bind callback: " + code + " " + msg));
        GameDriver.idle();
        System.out.println("screen: " + GameDriver.top().getClass().getName());
        // Closes the bind screen that openBind opened.
        GameDriver.tap("Close");
    }
}

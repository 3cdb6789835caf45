package com.dorsator.sdk;

import android.app.Activity;
import android.os.Looper;

import com.dorsator.demo.DemoActivity;
import com.dorsator.demo.Phone;
import com.dorsator.sdk.floatview.FloatUtil;
import com.dorsator.sdk.pay.fortumo.FortumoActivity;

import org.junit.Before;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import mp.MpUtils;
import unnamed.AppConfig;
import unnamed.PayConfig;
import unnamed.PayController;
import unnamed.PayUtils2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the payment tests: payment state reset, and waiting with the main looper's clock running. */
public abstract class PayTest extends SdkTest {
    @Before
    public void resetPay() throws Exception {
        Phone.resetStatics(PayConfig.class, PayController.class, AppConfig.class, PayUtils2.class,
                FortumoActivity.class, MpUtils.class);
        // window managers are cached by activity class; drop the previous test's
        Field wm = FloatUtil.class.getDeclaredField("windowManagerMap");
        wm.setAccessible(true);
        wm.set(null, null);
    }

    /** Runs the main looper, its clock moving, until the condition holds (5 s of real time at most). */
    static void until(Callable<Boolean> c) throws Exception {
        for (long end = System.currentTimeMillis() + 5000; !c.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The game started, with its config applied. */
    protected DemoActivity game() throws Exception {
        DemoActivity game = startGame();
        until(new Callable<Boolean>() {
            public Boolean call() { return GameBegin.webViewMargin != null; }
        });
        return game;
    }

    /** The payment config fetched, as the pay page's dialog does. */
    static void initPay(Activity activity) throws Exception {
        PayConfig.init(activity, null);
        until(new Callable<Boolean>() {
            public Boolean call() { return PayConfig.isInitialized(); }
        });
    }
}

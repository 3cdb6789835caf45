package com.dorsator.sdk;

import android.app.Activity;
import android.telephony.SmsManager;

import com.dorsator.demo.DemoActivity;
import com.dorsator.demo.PayPhone;
import com.dorsator.demo.Phone;
import com.dorsator.sdk.pay.fortumo.FortumoActivity;

import org.junit.Before;

import java.util.concurrent.Callable;

import mp.MpUtils;
import unnamed.AppConfig;
import unnamed.PayConfig;
import unnamed.PayController;
import unnamed.PayUtils;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the payment tests: payment state reset, and waits that fail when the time is up. */
public abstract class PayTest extends SdkTest {
    @Before
    public void resetPay() {
        Phone.resetStatics(PayConfig.class, PayController.class, AppConfig.class, PayUtils.class,
                FortumoActivity.class, MpUtils.class);
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    static void until(Callable<Boolean> condition) {
        assertTrue("timed out", Phone.waitFor(condition, 5000));
    }

    /** The game's next payment result. */
    static String result() {
        until(new Callable<Boolean>() {
            public Boolean call() { return !DemoActivity.calls.isEmpty(); }
        });
        return DemoActivity.calls.remove(0);
    }

    /** The radio reports the SMS the SDK sent. */
    static void smsSent() throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() { return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null; }
        });
        PayPhone.smsSent();
    }

    /** The game started, with its config applied. */
    protected DemoActivity game() {
        DemoActivity game = startGame();
        until(new Callable<Boolean>() {
            public Boolean call() { return GameBegin.webViewMargin != null; }
        });
        return game;
    }

    /** The payment config fetched, as the pay page's dialog does. */
    static void initPay(Activity activity) {
        PayConfig.init(activity, null);
        until(new Callable<Boolean>() {
            public Boolean call() { return PayConfig.isInitialized(); }
        });
    }
}

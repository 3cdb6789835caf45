/*
 * Tests PaymentActivity, the page the game opens after PayPhone.buy. open waits for the game to
 * start the activity and builds it by hand. js then calls the page's "entry" bridge by reflection,
 * as its web content would. Each payment result both reaches the game, read through result(), and
 * shows a dialog whose message shown() appends. Confirming that dialog closes the page only for
 * the paid result.
 */
package com.dorsator.sdk;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorsator.demo.DemoActivity;
import com.dorsator.demo.PayPhone;
import com.dorsator.demo.Phone;
import com.dorsator.stub.server.LanreVanBilling;
import com.dorsator.webkit.R;
import com.lanrevan.ui.PaymentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.Callable;

import unnamed.AppConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PaymentActivityTest extends PayTest {
    /**
     * The page built by open; js and the assertions read from it.
     */
    private PaymentActivity pay;

    /** The game orders; its PaymentActivity opened. */
    private WebView open(String account) throws Exception {
        final DemoActivity game = game();
        PayPhone.buy(account, "THB", "5000", "100 gems");
        until(new Callable<Boolean>() {
            public Boolean call() { return shadowOf(game).peekNextStartedActivity() != null; }
        });
        // Robolectric only records started intents, so the activity is built from the recorded
        // one.
        pay = Robolectric.buildActivity(PaymentActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        return (WebView) pay.findViewById(R.id.wb_content);
    }

    /** The page calls its bridge "entry"; a dialog the call opens is confirmed. */
    private void js(String method, boolean confirm, Object... args) throws Exception {
        // Calls every public bridge method with the given name, so each overload with that name
        // must accept args.
        Object bridge = shadowOf((WebView) pay.findViewById(R.id.wb_content)).getJavascriptInterface("entry");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                // setAccessible lets the call go through even when the bridge's class is not
                // public.
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
        if (confirm) ok();
    }

    /** The newest dialog confirmed. */
    private static void ok() {
        // Idles the looper so that the work the click posts has run before the test goes on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
    }

    /** The game's next result, and the result dialog's message. */
    private static String shown() {
        return result() + " " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
    }

    @Test
    public void withoutAnOrderThePageClosesAtOnce() {
        // An intent with no order extras makes the page finish while it is still being set up.
        ActivityController<PaymentActivity> page = Robolectric.buildActivity(PaymentActivity.class,
                new Intent().putExtra("other", 1)).setup();
        assertTrue(page.get().isFinishing());
        page.destroy();
    }

    @Test
    public void bridgePaymentsGiveTheGameTheirResults() throws Exception {
        WebView web = open("A1");
        // The page loads the billing UI with three publishers, price 5000, country 66 and product
        // lv-1001 in its query.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(AppConfig.BILLING_URL + "/msisdn/sdk_ui/index.php?"
                + "plen=3&publishers=&p0=truemoney&p1=12call&p2=happy&price=5000&prop_name=100%20gems&contry=66&productId=lv-1001&bank=1"));
        js("payBySms", true);
        smsSent();
        assertEquals("onFinished(0, 402, unpaid) #t25(402)", shown());
        // "undefined" counts as an empty card number, so only a toast is shown and no order is
        // sent.
        js("payByCashcard", false, "undefined", "", "truemoney");
        assertEquals("the card NO. can not be empty", ShadowToast.getTextOfLatestToast());
        js("payByCashcard", false, "1234", "", "truemoney");
        assertEquals("onFinished(0, 402, unpaid) #t25(402)", shown());
        js("payByBank", true);
        assertEquals("onFinished(0, 402, unpaid) #t25(402)", shown());
        js("cancel", false);
        assertEquals("onFinished(2, 410, null) #t15(410)", shown());
        // Three orders, from SMS, the card numbered 1234 and the bank; the empty card and cancel
        // sent none.
        assertEquals(3, server.requests("/lanrevan/order").size());
    }

    @Test
    public void aPageThatNeverLoadsTimesOut() throws Exception {
        WebView web = open("A2");
        // Nothing is shown after 20 seconds; one second more hits the timeout, hides the web view
        // and shows the error.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("", ((TextView) pay.findViewById(R.id.tv_error)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Server time out", ((TextView) pay.findViewById(R.id.tv_error)).getText().toString());
        assertEquals(View.GONE, web.getVisibility());
        assertEquals("#t20", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyAPaidOrPendingResultClosesThePage() throws Exception {
        open("A3");
        js("cancel", false);
        shown();
        ok();
        // Confirming the cancel result's dialog leaves the page open.
        assertFalse(pay.isFinishing());
        // The billing now answers paid for this account, so confirming the result dialog finishes
        // the page.
        LanreVanBilling.markPaid("A3");
        js("payByBank", true);
        assertEquals("onFinished(1, 200, paid) #t18(200)", shown());
        ok();
        assertTrue(pay.isFinishing());
    }
}

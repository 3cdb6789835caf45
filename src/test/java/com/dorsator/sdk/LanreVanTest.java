/*
 * Tests LanreVan payments in two ways. One goes through the pay page's callLanreVan JS call and
 * checks the JS callback the page loads back. The other calls LanreVanManager directly and checks
 * the game's onFinished result strings. Both read back the order the SDK last sent to
 * /lanrevan/order to check the fields it carried. Before any direct call, game() and initPay wait
 * for the game config and PayConfig, which load asynchronously.
 */
package com.dorsator.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.SmsManager;
import android.webkit.WebView;

import com.dorsator.demo.DemoActivity;
import com.dorsator.demo.PayPhone;
import com.dorsator.demo.Phone;
import com.dorsator.stub.server.StubServer;
import com.lanrevan.ui.BlueADPayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.Callable;

import unnamed.LanreVanManager;
import unnamed.PayCallback;
import unnamed.PayConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LanreVanTest extends PayTest {
    /**
     * JS the page receives when the billing reports the order unpaid.
     */
    private static final String UNPAID = "javascript:GBSDK.callback(0,false,0,\"unpaid\");";
    /**
     * Callback passed to every direct LanreVanManager call in these tests.
     */
    private final PayCallback callback = PayPhone.CALLBACK;
    /**
     * The manager is a singleton; PayTest resets the payment statics around it before each test.
     */
    private final LanreVanManager pay = LanreVanManager.getInstance();
    /**
     * Set by each test so that helpers and assertions can reach the started activities.
     */
    private DemoActivity game;

    /** Params of the last order the billing service got. */
    private String sent(String... names) {
        // Only the newest order is read; with no order logged, all.get throws
        // IndexOutOfBoundsException.
        List<StubServer.Request> all = server.requests("/lanrevan/order");
        String out = "";
        // Joins the named params with single spaces; a missing param appears as "null". Example:
        // sent("signType", "price", "scheme") gives "6 100 demo".
        for (String name : names) out += (out.isEmpty() ? "" : " ") + all.get(all.size() - 1).param(name);
        return out;
    }

    /** The pay page opened by charge makes callLanreVan with these JSON fields; the JS it gets back. */
    private String callLanreVan(boolean sms, String fields) throws Exception {
        game = game();
        game.gameBegin.charge("gems100", 1, "payload");
        // Waits for PayConfig, which the pay page's dialog starts loading.
        until(new Callable<Boolean>() {
            public Boolean call() { return PayConfig.isInitialized(); }
        });
        final WebView page = Phone.webViewOf(Phone.topWebDialog());
        // Swaps single quotes for double quotes, so that 'method':'payBySMS' reaches the page as
        // JSON.
        Phone.page(Phone.topWebDialog(), "callLanreVan", "{" + fields.replace('\'', '"') + "}", Phone.FUNCTION);
        // The SMS path needs the radio's sent report before the billing answers.
        if (sms) smsSent();
        // Waits until the page loads a javascript: URL, which is the result callback.
        until(new Callable<Boolean>() {
            public Boolean call() { return String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:"); }
        });
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void payBySmsSendsTheTextAndTheBillingSaysUnpaid() throws Exception {
        assertEquals(UNPAID, callLanreVan(true, "'method':'payBySMS','transactionId':'T1','currency':'IDR','price':'5000'"));
        // The SMS text is "LV", the order id the status check used, then the price; here "LV
        // <orderId> 5000".
        assertEquals("LV " + server.requests("/lanrevan/status").get(0).param("orderId") + " 5000",
                shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
    }

    @Test
    public void payByCashcardSendsTheCardAndTheBillingSaysUnpaid() throws Exception {
        assertEquals(UNPAID, callLanreVan(false, "'method':'payByCashcard','transactionId':'T2','publisher':'truemoney','cardNo':'1234','serialNo':'9876'"));
        // The card's publisher, number and serial are sent in the payType, phone and remark
        // fields.
        assertEquals("3 truemoney 1234 9876", sent("signType", "payType", "phone", "remark"));
    }

    @Test
    public void payByWalletOnLineOpensThePayUrl() throws Exception {
        assertEquals("javascript:GBSDK.callback(0,false,0,\"pay at the page\");", callLanreVan(false,
                "'method':'payByWallet','transactionId':'T3','currency':'THB','price':'t100','publisher':'line','scheme':'demo'"));
        // The price "t100" is sent as 100, with the leading t dropped.
        assertEquals("6 100 demo", sent("signType", "price", "scheme"));
        Intent started = shadowOf(game).getNextStartedActivity();
        // Robolectric does not launch started activities, so the page is built from the started
        // intent.
        BlueADPayActivity page = Robolectric.buildActivity(BlueADPayActivity.class, started).setup().get();
        assertEquals(started.getStringExtra("line_pay_url"), page.payUrl);
        assertTrue(shadowOf(page.mWebView).getLastLoadedUrl().startsWith(server.baseUrl() + "/lanrevan/pay?order=LV"));
    }

    @Test
    public void payByBankChargesAndTheBillingSaysUnpaid() throws Exception {
        assertEquals(UNPAID, callLanreVan(false, "'method':'payByBank','transactionId':'T4','currency':'THB','price':'5000'"));
        assertEquals("0 bankcharge 5000", sent("signType", "payType", "price"));
    }

    @Test
    public void paymentsNeedNetworkConfigAndPayItems() {
        game = game();
        // Called before PayConfig is loaded, so the call fails with 400 and sends no order.
        pay.payWithType(game, "C", "T", "THB", "100", "gems", "wallet", "", false, callback);
        assertEquals("onFinished(0, 400, error)", result());
        // A config with an app key but no pay items makes the bank charge fail with 501.
        server.settings().setProperty("lanrevan.json", "{\"appKey\":\"k\",\"payItems\":[]}");
        initPay(game);
        pay.bankChargePay(game, "T", "THB", "100", "gems", false, callback);
        assertEquals("onFinished(0, 501, config error)", result());
        // No active network gives 503 before any order is sent.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pay.offlinePay(game, "T", "eof", "IDR", "50000", "gems", false, callback);
        assertEquals("onFinished(0, 503, network is unvalid,please check you setting.)", result());
        assertTrue(server.requests("/lanrevan/order").isEmpty());
    }

    @Test
    public void unreadablePricesFailOrOpenThePriceList() throws Exception {
        // Serves the LanreVan config with its "charge" key renamed.
        server.settings().setProperty("lanrevan.json", server.fragment("lanrevan").replace("\"charge\":", "\"off\":"));
        initPay(game = game());
        pay.bankChargePay(game, "T4", "THB", "t100", "gems", false, callback);
        assertEquals("onFinished(0, 400, deal billing error)", result());
        // "t5000" is accepted and sent as price 5000.
        pay.payWithType(game, "C", "T5", "THB", "t5000", "gems", "wallet", "", false, callback);
        assertEquals("onFinished(0, 402, unpaid)", result());
        assertEquals("5000", sent("price"));
        pay.billWithPrice(game, "T6", "order", "user", "prod", "t5", true, callback);
        assertEquals("onFinished(0, 400, error price error:t5)", result());
        pay.payWithType(game, "C", "T7", "THB", "abc", "gems", "wallet", "", false, callback);
        assertEquals("onFinished(0, 400, price=abc error!)", result());
        // With the last argument true, the unreadable price opens the price list instead of
        // failing; item 1 is picked and confirmed.
        pay.payWithType(game, "C", "T8", "THB", "abc", "gems", "wallet", "", true, callback);
        assertTrue(Phone.tap("Bluep_payList"));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(Phone.tap("Bluep_paybyYes"));
        assertEquals("onFinished(0, 402, unpaid)", result());
        // The order carries the transaction id and the picked item's price of 20000.
        assertEquals("T8 000000 20000 6", sent("account", "tradeId", "price", "channel"));
    }

    @Test
    public void offlinePaymentsStartAt50000() {
        initPay(game = game());
        // 49999 is refused, and "5e4" is not read as a price even though it equals 50000; only the
        // plain "50000" is sent.
        pay.offlinePay(game, "T9", "eof", "IDR", "49999", "gems", true, callback);
        assertEquals("onFinished(0, 400, #51)", result());
        pay.offlinePay(game, "T9", "eof", "IDR", "5e4", "gems", true, callback);
        assertEquals("onFinished(0, 400, price is error)", result());
        pay.offlinePay(game, "T9", "eof", "IDR", "50000", "gems", true, callback);
        assertEquals("onFinished(0, 402, unpaid)", result());
        assertEquals("7 offline 50000", sent("signType", "payType", "price"));
    }

    @Test
    public void publishersPickTheSignType() {
        initPay(game = game());
        String[] names = {"dcb", "dcb_baidu_indosat", "dcb_baidu_smartfren", "telenor"};
        // Types 2 to 5 map to names[type - 2]. Each one sends an order with sign type 5 and starts
        // a page whose intent carries BluelURL.
        for (int type = 2; type <= 5; type++) {
            PayConfig.publisher.type = type;
            pay.payWithPublisher(game, "P" + type, "IDR", "5000", 0, "gems", false, callback);
            assertEquals("onFinished(0, 201, pay at the page)", result());
            assertEquals("5 " + names[type - 2], sent("signType", "payType"));
            assertNotNull(shadowOf(game).getNextStartedActivity().getStringExtra("BluelURL"));
        }
        // Type 6 has no mapping and fails; a null publisher fails too, and neither sends an order.
        PayConfig.publisher.type = 6;
        pay.payWithPublisher(game, "P6", "IDR", "5000", 0, "gems", false, callback);
        assertEquals("onFinished(0, 400, deal billing error)", result());
        PayConfig.publisher = null;
        pay.payWithPublisher(game, "P0", "IDR", "abc", 0, "gems", true, callback);
        assertEquals("onFinished(0, 400, deal billing error)", result());
        // Only the four mapped types reached the order endpoint.
        assertEquals(4, server.requests("/lanrevan/order").size());
    }
}

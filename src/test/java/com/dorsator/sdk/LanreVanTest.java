package com.dorsator.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.SmsManager;
import android.webkit.WebView;

import com.dorsator.demo.DemoActivity;
import com.dorsator.demo.Phone;
import com.dorsator.demo.PayPhone;
import com.dorsator.stub.server.StubServer;
import com.lanrevan.ui.BlueADPayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import unnamed.ChargeInfo;
import unnamed.LanreVanManager;
import unnamed.PayCallback;
import unnamed.PayConfig;
import unnamed.PayController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class LanreVanTest extends PayTest {
    private final List<String> results = new ArrayList<String>();
    private final PayCallback callback = new PayCallback() {
        public void onFinished(int resultType, ChargeInfo chargeInfo) {
            results.add(resultType + " " + chargeInfo.getCode() + " " + chargeInfo.getMessage());
        }
    };
    private final LanreVanManager pay = LanreVanManager.getInstance();

    private String result() throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() { return !results.isEmpty(); }
        });
        return results.remove(0);
    }

    /** The last billing request on the path: the named params. */
    private String sent(String path, String... names) {
        List<StubServer.Request> all = server.requests("/lanrevan/" + path);
        StringBuilder sb = new StringBuilder();
        for (String name : names) sb.append(sb.length() == 0 ? "" : " ").append(all.get(all.size() - 1).param(name));
        return sb.toString();
    }

    /** The pay page opened by charge (its config fetched) makes callLanreVan; the JS it gets back. */
    private String callLanreVan(String json, boolean sms) throws Exception {
        game().gameBegin.charge("gems100", 1, "payload");
        until(new Callable<Boolean>() {
            public Boolean call() { return PayConfig.isInitialized(); }
        });
        final WebView page = Phone.webViewOf(Phone.topWebDialog());
        Phone.page(Phone.topWebDialog(), "callLanreVan", json, Phone.FUNCTION);
        if (sms) {
            until(new Callable<Boolean>() {
                public Boolean call() { return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null; }
            });
            PayPhone.smsSent();
        }
        until(new Callable<Boolean>() {
            public Boolean call() { return String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:GBSDK.callback"); }
        });
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void payBySmsSendsTheTextAndTheBillingSaysUnpaid() throws Exception {
        assertEquals("javascript:GBSDK.callback(0,false,0,\"unpaid\");", callLanreVan(
                "{\"method\":\"payBySMS\",\"transactionId\":\"T1\",\"currency\":\"IDR\",\"price\":\"5000\",\"propsName\":\"gems\"}", true));
        assertEquals("7277", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("LV " + sent("status", "orderId") + " 5000", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
    }

    @Test
    public void payByCashcardSendsTheCardAndTheBillingSaysUnpaid() throws Exception {
        assertEquals("javascript:GBSDK.callback(0,false,0,\"unpaid\");", callLanreVan("{\"method\":\"payByCashcard\",\"customId\":\"C2\","
                + "\"transactionId\":\"T2\",\"propsName\":\"gems\",\"publisher\":\"truemoney\",\"cardNo\":\"1234\",\"serialNo\":\"9876\"}", false));
        assertEquals("3 truemoney 1234 9876", sent("order", "signType", "payType", "phone", "remark"));
    }

    @Test
    public void payByWalletOnLineOpensThePayUrl() throws Exception {
        assertEquals("javascript:GBSDK.callback(0,false,0,\"pay at the page\");", callLanreVan("{\"method\":\"payByWallet\",\"customId\":\"C3\","
                + "\"transactionId\":\"T3\",\"currency\":\"THB\",\"price\":\"t100\",\"propsName\":\"gems\",\"publisher\":\"line\",\"scheme\":\"demo\"}", false));
        assertEquals("6 100 demo", sent("order", "signType", "price", "scheme"));
        Intent started = shadowOf((DemoActivity) GameBegin.context).getNextStartedActivity();
        assertEquals(BlueADPayActivity.class.getName(), started.getComponent().getClassName());
        BlueADPayActivity page = Robolectric.buildActivity(BlueADPayActivity.class, started).setup().get();
        assertEquals(started.getStringExtra("line_pay_url"), page.payUrl);
        assertTrue(shadowOf(page.mWebView).getLastLoadedUrl().startsWith(server.baseUrl() + "/lanrevan/pay?order=LV"));
    }

    @Test
    public void payByBankChargesAndTheBillingSaysUnpaid() throws Exception {
        assertEquals("javascript:GBSDK.callback(0,false,0,\"unpaid\");", callLanreVan("{\"method\":\"payByBank\","
                + "\"transactionId\":\"T4\",\"currency\":\"THB\",\"price\":\"5000\",\"propsName\":\"gems\"}", false));
        assertEquals("0 bankcharge 5000", sent("order", "signType", "payType", "price"));
    }

    @Test
    public void paymentsNeedNetworkConfigAndPayItems() throws Exception {
        DemoActivity game = game();
        pay.payWithType(game, "C", "T", "THB", "100", "gems", "wallet", "", false, callback);
        assertEquals("0 400 error", result());
        server.settings().setProperty("lanrevan.json", "{\"appKey\":\"k\",\"payItems\":[]}");
        initPay(game);
        pay.bankChargePay(game, "T", "THB", "100", "gems", false, callback);
        assertEquals("0 501 config error", result());
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pay.offlinePay(game, "T", "eof", "IDR", "50000", "gems", false, callback);
        assertEquals("0 503 network is unvalid,please check you setting.", result());
        try {
            pay.payWithType(game, "C", "", "THB", "100", "gems", "wallet", "", false, callback);
            fail();
        } catch (NullPointerException e) {
            assertEquals("#32", e.getMessage());
        }
        assertTrue(server.requests("/lanrevan/order").isEmpty());
    }

    @Test
    public void unreadablePricesFailOrOpenThePriceList() throws Exception {
        DemoActivity game = game();
        initPay(game);
        pay.payWithType(game, "C", "T5", "THB", "t5000", "gems", "wallet", "", false, callback);
        assertEquals("0 402 unpaid", result());
        assertEquals("5000", sent("order", "price"));
        pay.billWithPrice(game, "T6", "order", "user", "prod", "t5", true, callback);
        assertEquals("0 400 error price error:t5", result());
        pay.payWithType(game, "C", "T7", "THB", "abc", "gems", "wallet", "", false, callback);
        assertEquals("0 400 price=abc error!", result());
        pay.payWithType(game, "C", "T8", "THB", "abc", "gems", "wallet", "", true, callback);
        assertTrue(Phone.tap("Bluep_payList"));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Rp 20.000 transfer", PayConfig.priceMap.get("LanreVan"));
        assertTrue(Phone.tap("Bluep_paybyYes"));
        assertEquals("0 402 unpaid", result());
        assertEquals("T8 000000 20000", sent("order", "account", "tradeId", "price"));
    }

    @Test
    public void offlinePaymentsStartAt50000() throws Exception {
        DemoActivity game = game();
        initPay(game);
        pay.offlinePay(game, "T9", "eof", "IDR", "49999", "gems", true, callback);
        assertEquals("0 400 #51", result());
        pay.offlinePay(game, "T9", "eof", "IDR", "5e4", "gems", true, callback);
        assertEquals("0 400 price is error", result());
        pay.offlinePay(game, "T9", "eof", "IDR", "50000", "gems", true, callback);
        assertEquals("0 402 unpaid", result());
        assertEquals("7 offline 50000", sent("order", "signType", "payType", "price"));
    }

    @Test
    public void publishersAndPayTypesPickTheSignType() throws Exception {
        DemoActivity game = game();
        initPay(game);
        String[] names = {"dcb", "dcb_baidu_indosat", "dcb_baidu_smartfren", "telenor"};
        for (int type = 2; type <= 5; type++) {
            PayConfig.publisher.type = type;
            pay.payWithPublisher(game, "P" + type, "IDR", "5000", 0, "gems", false, callback);
            assertEquals("0 201 pay at the page", result());
            assertEquals("5 " + names[type - 2], sent("order", "signType", "payType"));
            assertNotNull(shadowOf(game).getNextStartedActivity().getStringExtra("BluelURL"));
        }
        PayConfig.publisher.type = 6;
        pay.payWithPublisher(game, "P6", "IDR", "5000", 0, "gems", false, callback);
        assertEquals("0 400 deal billing error", result());
        assertEquals(4, server.requests("/lanrevan/order").size());
    }

    @Test
    public void testModeAsksBeforeAnythingButATransfer() throws Exception {
        DemoActivity game = game();
        initPay(game);
        PayController.testMode = true;
        pay.bankChargePay(game, "T10", "THB", "5000", "gems", false, callback);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("#48", shadowOf(ask).getMessage());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("0 411 canceled", result());
        pay.bankChargePay(game, "T10", "THB", "5000", "gems", false, callback);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("0 402 unpaid", result());
        pay.payTrf(game, "C", "T11", "gems", "truemoney", "1234", "9876", callback);
        assertEquals("0 402 unpaid", result());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(2, server.requests("/lanrevan/order").size());
    }
}

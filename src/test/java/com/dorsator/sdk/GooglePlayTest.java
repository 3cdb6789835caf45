/*
 * Tests Google Play purchases made from the pay page. Each test starts the demo game and opens the
 * pay page with a charge, and the page calls GoogleWallet. The test then answers Play's buy
 * request and checks what the SDK posts to the receipt endpoint. BillingService statics are reset
 * before each test, so a key given to setPaid in one test is not seen by the next.
 * GameBegin.base64GPKey is the public key the SDK verifies answers with. Receipts are picked out
 * by their status param, and server.signatureOk checks that each post was signed.
 */
package com.dorsator.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.View;

import com.android.vending.billing.BillingService;
import com.dorsator.demo.DemoActivity;
import com.dorsator.demo.Phone;
import com.dorsator.demo.PlayPhone;
import com.dorsator.sdk.webdialog.WebViewDialog;
import com.dorsator.stub.server.StubServer.Request;
import com.dorsator.webkit.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Google Play purchase from the pay page, against the stand-in billing service. */
public class GooglePlayTest extends SdkTest {
    /**
     * Receipt endpoint path; the tests read the server's log of requests to it.
     */
    private static final String RECEIPT = "/api/gp/receipt";

    @Before
    public void resetPlay() {
        // JUnit runs SdkTest's @Before first, so this reset follows the SDK and server reset.
        Phone.resetStatics(BillingService.class);
    }

    @Test
    public void anUnpaidPurchaseCallsThePageAndPostsAFailedReceipt() {
        DemoActivity game = startGame();
        // PlayPhone.install must come before the pay page opens, or billing setup fails as in the
        // next test.
        PlayPhone.install();
        WebViewDialog pay = payPage(game);
        Phone.page(pay, "GoogleWallet", "gem1", "payload1", "onBuy()");
        // setPaid is never called here, so the answer is a canceled purchase: status 0, empty
        // purchaseData and the -1005 message.
        answerBuy(game);

        assertTrue(Phone.waitForRequests(RECEIPT, 1));
        Request receipt = server.requests(RECEIPT).get(0);
        assertEquals("0", receipt.param("status"));
        assertEquals("", receipt.param("purchaseData"));
        assertEquals("-1005:User canceled.", receipt.param("message"));
        assertTrue(server.signatureOk(receipt));
        // After the receipt is posted, the page's callback "onBuy()" is run as a javascript: URL.
        assertEquals("javascript:onBuy()", shadowOf(Phone.webViewOf(pay)).getLastLoadedUrl());
    }

    @Test
    public void withoutPlaysBillingServiceSetupReportsAProblem() {
        DemoActivity game = startGame();
        Phone.page(payPage(game), "GoogleWallet", "gem1", "payload1", "onBuy()");
        // PlayPhone.install is skipped, so billing setup fails; settle gives the asynchronous
        // setup time to log its failure.
        Phone.settle(300);

        assertTrue(logged("Problem setting up in-app billing: IabResult: Billing service unavailable on device."));
        // No purchase intent was launched, and no receipt was posted.
        assertNull(shadowOf(game).getLastIntentSenderRequest());
        assertTrue(server.requests(RECEIPT).isEmpty());
    }

    @Test
    public void aPurchaseForAnotherPayloadOrSignedWithAnotherKeyIsNotAccepted() throws Exception {
        KeyPair play = rsa();
        // Two unrelated key pairs: the SDK verifies with play's public key, while setPaid signs
        // with a fresh private key that does not match it.
        BillingService.setPaid(rsa().getPrivate());
        final DemoActivity game = startGame();
        GameBegin.base64GPKey = Base64.encodeToString(play.getPublic().getEncoded(), Base64.NO_WRAP);
        PlayPhone.install();
        WebViewDialog pay = payPage(game);
        Phone.page(pay, "GoogleWallet", "gem1", "payload1", "onBuy()");
        // Waits only for the purchase intent and not for answerBuy, because this first answer is
        // built by hand below.
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(game).getLastIntentSenderRequest() != null;
            }
        }, 5000));
        // An answer signed with the game's key, but for a purchase made with another payload.
        String data = "{\"productId\":\"gem1\",\"developerPayload\":\"payload0\",\"purchaseToken\":\"t0\"}";
        // SHA1withRSA over the UTF-8 bytes of data, signed with play's key, so the signature
        // itself verifies and only the payload (payload0 against payload1) differs.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(play.getPrivate());
        signer.update(data.getBytes("UTF-8"));
        // The request code must be SDKUtil.ACTION_GOOGLE_IAB so that the SDK treats this as the
        // answer to its purchase intent.
        shadowOf(game).callOnActivityResult(SDKUtil.ACTION_GOOGLE_IAB, Activity.RESULT_OK, new Intent()
                .putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(signer.sign(), Base64.NO_WRAP)));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.btnClose).getVisibility());

        // Play's answer, signed with a key that is not the game's.
        Phone.page(pay, "GoogleWallet", "gem2", "payload2", "onBuy()");
        answerBuy(game);
        assertTrue(Phone.waitForRequests(RECEIPT, 1));
        // Settle so that any late second receipt would be counted; exactly one means the payload
        // mismatch posted nothing.
        Phone.settle(200);
        assertEquals(1, server.requests(RECEIPT).size());
        assertEquals("-1003:Signature verification failed.", receipt("0").param("message"));
        assertEquals("", receipt("0").param("purchaseData"));
    }

    @Test
    public void withNoPlayKeyAPurchaseIsRefusedAndReissuedOnceTheKeyIsSet() throws Exception {
        KeyPair play = rsa();
        // Play signs with the right key, but base64GPKey is not set yet, so the first answer fails
        // verification.
        BillingService.setPaid(play.getPrivate());
        DemoActivity game = startGame();
        PlayPhone.install();
        WebViewDialog pay = payPage(game);
        Phone.page(pay, "GoogleWallet", "gem1", "payload1", "onBuy()");
        answerBuy(game);
        assertTrue(Phone.waitForRequests(RECEIPT, 1));
        assertEquals("-1003:Signature verification failed.", receipt("0").param("message"));

        // Closes the failed page so that a fresh one can be opened for the second purchase.
        assertTrue(Phone.tap("btnClose"));
        pay = payPage(game);
        GameBegin.base64GPKey = Base64.encodeToString(play.getPublic().getEncoded(), Base64.NO_WRAP);
        // Clears the log so that the receipts below are counted from zero.
        server.clearRequests();
        Phone.page(pay, "GoogleWallet", "gem1", "payload2", "onBuy()");
        // Two receipts come with no answerBuy call: a status 0 receipt carrying response 7, and a
        // status 2 receipt that reissues the earlier payload1 purchase and consumes it.
        assertTrue(Phone.waitForRequests(RECEIPT, 2));
        assertEquals("7:Unable to buy item (response: 7)", receipt("0").param("message"));
        Request reissued = receipt("2");
        assertTrue(reissued.param("purchaseData").contains("\"developerPayload\":\"payload1\""));
        assertEquals("0:Successful consume of sku gem1", reissued.param("message"));
        assertTrue(server.signatureOk(reissued));
        // False because no buy request is left waiting for an answer.
        assertFalse(PlayPhone.answerBuy(game));
    }

    /**
     * Charges gem1 and idles the main looper so that the pay dialog is shown, then returns the
     * topmost web dialog.
     */
    private WebViewDialog payPage(DemoActivity game) {
        game.gameBegin.charge("gem1", 1, "cb");
        Phone.idle();
        return Phone.topWebDialog();
    }

    private void answerBuy(final DemoActivity game) {
        // Billing setup is asynchronous, so this polls PlayPhone.answerBuy for up to 5000 ms and
        // fails the test if no buy request ever arrives.
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return PlayPhone.answerBuy(game);
            }
        }, 5000));
    }

    /**
     * Returns the first receipt, in server log order, whose status param equals status; throws
     * AssertionError when none matches.
     */
    private Request receipt(String status) {
        for (Request r : server.requests(RECEIPT)) {
            if (status.equals(r.param("status"))) {
                return r;
            }
        }
        throw new AssertionError("no receipt with status " + status);
    }

    /**
     * Exact match against the text of each captured log entry.
     */
    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (message.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each call makes a new 1024-bit RSA pair, so two calls give unrelated keys.
     */
    private static KeyPair rsa() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }
}

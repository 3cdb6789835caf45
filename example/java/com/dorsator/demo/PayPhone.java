package com.dorsator.demo;

import android.app.Activity;
import android.content.Intent;
import android.telephony.SmsManager;

import com.dorsator.sdk.GameBegin;
import com.lanrevan.ui.PaymentActivity;

import unnamed.ChargeInfo;
import unnamed.InitCompleteListener;
import unnamed.PayCallback;
import unnamed.PayConfig;
import unnamed.PayController;
import unnamed.ProductOrder;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game's and the phone's parts of the LanreVan payments under Robolectric: the game's order for
 * the payment page, and the radio's "sent" status of the last SMS.
 */
public class PayPhone {
    /** The game's payment callback: each result goes to DemoActivity.calls. */
    public static final PayCallback CALLBACK = new PayCallback() {
        @Override
        public void onFinished(int resultType, ChargeInfo chargeInfo) {
            DemoActivity.calls.add("onFinished(" + resultType + ", " + chargeInfo.getCode() + ", "
                    + chargeInfo.getMessage() + ")");
        }
    };

    /**
     * The game orders: the payment config fetched, the callback set, then PaymentActivity started
     * with the order as "entry".
     */
    public static void buy(String transactionId, String currency, String price, String propsName) {
        final ProductOrder order = new ProductOrder();
        order.transactionId = transactionId;
        order.customId = transactionId;
        order.currency = currency;
        order.price = price;
        order.propsName = propsName;
        final Activity game = (Activity) GameBegin.context;
        PayConfig.init(game, new InitCompleteListener() {
            @Override
            public void initComplete(String resultCode, String message) {
                PayController.setCallback(CALLBACK);
                game.startActivity(new Intent(game, PaymentActivity.class).putExtra("entry", order));
            }
        });
    }

    /** The radio reports the last SMS as sent. */
    public static void smsSent() throws Exception {
        shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent().send();
    }
}

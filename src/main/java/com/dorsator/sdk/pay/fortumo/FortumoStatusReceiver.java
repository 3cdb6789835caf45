/*
 * Receives Fortumo billing broadcasts and logs the nine billing fields. For billing status 2 it
 * re-sends those same nine string fields as a "Fortumo-Billing-Result" broadcast through
 * LocalBroadcastManager, so only this app's process receives the copy. FortumoActivity registers a
 * new instance of this class for that action.
 */
package com.dorsator.sdk.pay.fortumo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.dorsator.sdk.SDKUtil;

public class FortumoStatusReceiver extends BroadcastReceiver {
    private static String TAG = "PaymentStatusReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Assumes the intent has extras; a null bundle would throw on the first log line.
        Bundle extras = intent.getExtras();

        // A missing key reads as null and is logged as "null".
        SDKUtil.log("- credit_amount:   " + extras.getString("credit_amount"));
        SDKUtil.log("- credit_name:     " + extras.getString("credit_name"));
        SDKUtil.log("- message_id:      " + extras.getString("message_id"));
        SDKUtil.log("- payment_code:    " + extras.getString("payment_code"));
        SDKUtil.log("- price_amount:    " + extras.getString("price_amount"));
        SDKUtil.log("- price_currency:  " + extras.getString("price_currency"));
        SDKUtil.log("- product_name:    " + extras.getString("product_name"));
        SDKUtil.log("- service_id:      " + extras.getString("service_id"));
        SDKUtil.log("- user_id:         " + extras.getString("user_id"));

        // Forward the billing details locally only for billing status 2
        final int status = extras.getInt("billing_status");
        // A missing billing_status reads as 0. The forwarded copies carry no billing_status, so
        // they fail this test and are not forwarded a second time.
        if (status == 2) {
            // Reads the same keys through intent.getStringExtra, which returns the values already
            // logged above.
            String creditAmount = intent.getStringExtra("credit_amount");
            String creditName = intent.getStringExtra("credit_name");
            String messageId = intent.getStringExtra("message_id");
            String paymentCode = intent.getStringExtra("payment_code");
            String priceAmount = intent.getStringExtra("price_amount");
            String priceCurrency = intent.getStringExtra("price_currency");
            String productName = intent.getStringExtra("product_name");
            String serviceId = intent.getStringExtra("service_id");
            String userId = intent.getStringExtra("user_id");

            Intent billingIntent = new Intent("Fortumo-Billing-Result");
            billingIntent.putExtra("credit_amount", creditAmount);
            billingIntent.putExtra("credit_name", creditName);
            billingIntent.putExtra("message_id", messageId);
            billingIntent.putExtra("payment_code", paymentCode);
            billingIntent.putExtra("price_amount", priceAmount);
            billingIntent.putExtra("price_currency", priceCurrency);
            billingIntent.putExtra("product_name", productName);
            billingIntent.putExtra("service_id", serviceId);
            billingIntent.putExtra("user_id", userId);

            // Sent through the local manager with the context the receiver was given, so only
            // receivers registered in this process see it.
            LocalBroadcastManager.getInstance(context).sendBroadcast(billingIntent);
        }
    }
}

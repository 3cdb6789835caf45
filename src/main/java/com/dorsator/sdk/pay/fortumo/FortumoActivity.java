/*
 * Runs one Fortumo payment and hands control back to the caller. onCreate builds a payment request
 * from the service id and in-app secret held in GameBegin and from the product name and display
 * string passed as intent extras, then starts it with makePayment. The payment callbacks store the
 * outcome in result, which onActivityResult only logs before returning RESULT_OK, calling the
 * static callback and finishing. A local receiver is registered in onCreate and removed in
 * onDestroy.
 */
package com.dorsator.sdk.pay.fortumo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.dorsator.sdk.GameBegin;
import com.dorsator.sdk.SDKUtil;

import mp.MpUtils;
import mp.PaymentActivity;
import mp.PaymentRequest;
import mp.PaymentResponse;

public class FortumoActivity extends PaymentActivity {
	/**
	 * Shared by all instances and set by the caller before launching; onActivityResult calls it
	 * without a null check, so it must be non-null by then.
	 */
	public static FortumoCallback callback = null;

    /**
     * Listens for the local "Fortumo-Billing-Result" broadcasts that FortumoStatusReceiver sends.
     * Those copies carry no billing_status, so its onReceive only logs them and never forwards
     * them again.
     */
    private BroadcastReceiver billingReceiver = new FortumoStatusReceiver();

    /**
     * Extra keys the launching intent must carry; both are read in onCreate.
     */
    public static final String FORTUMO_PRODUCT_NAME = "fortumo_product_name";
    public static final String FORTUMO_DISPLAY_STRING = "fortumo_display_string";
    /**
     * Stays empty until one of the payment callbacks replaces it with "success", "failed",
     * "pending" or "canceled".
     */
    private String result = "";

    @Override
    protected void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);

        MpUtils.enablePaymentBroadcast(this,"com.dorsator.demo.fortumo.PAYMENT_BROADCAST_PERMISSION");
        // Registered before makePayment so that a forwarded result cannot arrive before the
        // receiver exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(billingReceiver, new IntentFilter("Fortumo-Billing-Result"));

        PaymentRequest.PaymentRequestBuilder prBuilder = new PaymentRequest.PaymentRequestBuilder();
        prBuilder.setService(GameBegin.fortumoServiceId, GameBegin.fortumoInAppSecret);
		
        // Expects the launching intent to have extras; with none, getExtras returns null and the
        // next line throws.
        Bundle bundle = this.getIntent().getExtras();
        String fortumoProductName = bundle.getString(FORTUMO_PRODUCT_NAME);
        prBuilder.setDisplayString(bundle.getString(FORTUMO_DISPLAY_STRING));
        prBuilder.setProductName(fortumoProductName);

        prBuilder.setType(0);

        makePayment(prBuilder.build());
    }

    @Override
    protected void onPaymentSuccess(PaymentResponse pResponse) {
        super.onPaymentSuccess(pResponse);
        // Only logged later; the value does not change what is returned to the caller.
        result = "success";
    }

    @Override
    protected void onPaymentFailed(PaymentResponse pResponse) {
        super.onPaymentFailed(pResponse);
        result = "failed";
    }

    @Override
    protected void onPaymentPending(PaymentResponse pResponse) {
        super.onPaymentPending(pResponse);
        result = "pending";
    }

    @Override
    protected void onPaymentCanceled(PaymentResponse pResponse) {
        super.onPaymentCanceled(pResponse);
        result = "canceled";
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(billingReceiver);
        super.onDestroy();
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        SDKUtil.log(result);
		SDKUtil.log("FortumoActivity onActivityResult");
		
        // Expects a non-null data intent. The extra and RESULT_OK are set whatever value result
        // holds.
        data.putExtra("fortumo", "fortumo success");
        this.setResult(Activity.RESULT_OK, data);

        callback.call();
        finish();
	}
}

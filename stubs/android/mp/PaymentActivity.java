// Stand-in for the Fortumo SDK (mp.*), a billing service this machine cannot have. Only the members
// the SDK calls. makePayment opens the payment screen (an intent for a result); when that screen
// answers, a confirmed payment gets this stand-in's billing status (failed unless a test set it),
// which is broadcast as "mp.info.PAYMENT_STATUS_CHANGED" and handed to the matching onPayment* method.
package mp;

import android.app.Activity;
import android.content.Intent;

public class PaymentActivity extends Activity {
    public static final String ACTION_PAY = "mp.PAY";
    public static final int REQUEST_PAYMENT = 0x4650;
    private PaymentRequest request;

    protected void makePayment(PaymentRequest request) {
        this.request = request;
        startActivityForResult(new Intent(ACTION_PAY).putExtra("service_id", request.serviceId)
                .putExtra("product_name", request.productName).putExtra("display_string", request.displayString),
                REQUEST_PAYMENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PAYMENT || request == null) {
            return;
        }
        PaymentResponse response = new PaymentResponse();
        if (resultCode != RESULT_OK) {
            onPaymentCanceled(response);
            return;
        }
        int status = MpUtils.billingStatus;
        sendBroadcast(new Intent("mp.info.PAYMENT_STATUS_CHANGED").setPackage(getPackageName())
                .putExtra("billing_status", status).putExtra("service_id", request.serviceId)
                .putExtra("product_name", request.productName), MpUtils.broadcastPermission);
        if (status == MpUtils.STATUS_BILLED) {
            onPaymentSuccess(response);
        } else if (status == MpUtils.STATUS_PENDING) {
            onPaymentPending(response);
        } else {
            onPaymentFailed(response);
        }
    }

    protected void onPaymentSuccess(PaymentResponse response) {
    }

    protected void onPaymentFailed(PaymentResponse response) {
    }

    protected void onPaymentPending(PaymentResponse response) {
    }

    protected void onPaymentCanceled(PaymentResponse response) {
    }
}

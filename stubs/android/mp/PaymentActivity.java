// Stand-in for the Fortumo SDK (mp.*), a billing service this machine cannot have. Only the members
// the SDK calls.
package mp;

import android.app.Activity;

public class PaymentActivity extends Activity {
    protected void makePayment(PaymentRequest request) {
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

// Stand-in for the Fortumo SDK (mp.*), a billing service this machine cannot have. Only the members
// the SDK calls.
package mp;

public class PaymentRequest {
    public static class PaymentRequestBuilder {
        public PaymentRequestBuilder setService(String serviceId, String inAppSecret) {
            return this;
        }

        public PaymentRequestBuilder setDisplayString(String displayString) {
            return this;
        }

        public PaymentRequestBuilder setProductName(String productName) {
            return this;
        }

        public PaymentRequestBuilder setType(int type) {
            return this;
        }

        public PaymentRequest build() {
            return new PaymentRequest();
        }
    }
}

/*
 * Receives a payment's result type and its ChargeInfo when an order ends.
 */
package unnamed;

public abstract class PayCallback {
	public abstract void onFinished(int resultType, ChargeInfo chargeInfo);
}

/*
 * Carries one order from the game to the payment screen as a single serializable object. All
 * fields are public, and each getter just returns its field, so callers may use either.
 */
package unnamed;

import java.io.Serializable;

/**
 * The game's order for PaymentActivity (its "entry" extra).
 */
public class ProductOrder implements Serializable {
	public String transactionId;
	public String customId;
	public String currency;
	public String price;
	public String propsName;
	/**
	 * scheme has no getter, so callers read it through the field.
	 */
	public String scheme;
	public int type;
	public String productId;
	public String promotionId;

	public String getTransactionId() {
		return transactionId;
	}

	public String getCustomId() {
		return customId;
	}

	public String getCurrency() {
		return currency;
	}

	public String getPrice() {
		return price;
	}

	public String getPropsName() {
		return propsName;
	}

	public int getType() {
		return type;
	}

	public String getProductId() {
		return productId;
	}

	public String getPromotionId() {
		return promotionId;
	}
}

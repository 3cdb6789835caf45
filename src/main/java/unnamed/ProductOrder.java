package unnamed;

import java.io.Serializable;

public class ProductOrder implements Serializable {
	public String transactionId;
	public String customId;
	public String currency;
	public String price;
	public String propsName;
	public String scheme;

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
		return 0;
	}

	public String getProductId() {
		return null;
	}

	public String getPromotionId() {
		return null;
	}
}

/*
 * Maps each SKU to its Purchase; getPurchase gives null for a SKU that has no entry.
 */
package com.dorsator.sdk.pay;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }
}

/*
 * Parses the purchase JSON once, in the constructor, into SKU, developer payload and token, and
 * keeps the raw JSON and the signature exactly as they were given.
 */
package com.dorsator.sdk.pay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as Google Play's billing service signed it: the purchase JSON and its signature.
 */
public class Purchase {
    String mSku;
    String mDeveloperPayload;
    String mToken;
    String mOriginalJson;
    String mSignature;

    Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // productId is required: getString throws JSONException when it is missing, so
        // construction fails; a missing developerPayload becomes the empty string.
        mSku = o.getString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        // The token comes from "token" or, when that is absent, from "purchaseToken"; with neither
        // it is the empty string.
        mToken = o.optString("token", o.optString("purchaseToken"));
        mSignature = signature;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo:" + mOriginalJson;
    }
}

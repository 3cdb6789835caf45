package com.dorsator.sdk.pay;

public class Purchase {
    String mSku;
    String mDeveloperPayload;
    String mOriginalJson;
    String mSignature;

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
}

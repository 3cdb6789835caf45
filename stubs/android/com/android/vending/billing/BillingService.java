// Stand-in for the Play Store app's in-app billing service and its buy screen, bound in place of
// Play's on a phone under Robolectric. It answers unpaid: the buy screen ends cancelled and nothing
// is owned. Only a test's own call to setPaid makes the buy screen pay, signing with the test's key.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import org.json.JSONObject;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class BillingService extends Service {
    static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ERROR = 6, ITEM_ALREADY_OWNED = 7,
            ITEM_NOT_OWNED = 8;

    private static PrivateKey payKey;
    /** "package sku" to {purchase JSON, signature, token}. */
    private static Map<String, String[]> owned;
    private static int orders;

    /** For tests only: from now on the buy screen pays and signs each purchase with this key (null: unpaid). */
    public static void setPaid(PrivateKey signingKey) {
        payKey = signingKey;
    }

    private static Map<String, String[]> owned() {
        if (owned == null) owned = new LinkedHashMap<String, String[]>();
        return owned;
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // Only the inapp type gives OK here, so subs gives BILLING_UNAVAILABLE, whereas Play's
            // service also accepts subs where subscriptions are supported.
            return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle b = new Bundle();
            synchronized (BillingService.class) {
                if (isBillingSupported(apiVersion, packageName, type) != OK) {
                    b.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
                } else if (owned().containsKey(packageName + " " + sku)) {
                    b.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
                } else {
                    Intent buy = new Intent(BillingService.this, BuyScreen.class).putExtra("packageName", packageName)
                            .putExtra("sku", sku).putExtra("developerPayload", developerPayload);
                    b.putInt("RESPONSE_CODE", OK);
                    b.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingService.this, ++orders, buy,
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));
                }
            }
            return b;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            // continuationToken is ignored and no INAPP_CONTINUATION_TOKEN is ever set, so every
            // owned item comes in one answer, while Play's service can split them into pages.
            ArrayList<String> items = new ArrayList<String>(), data = new ArrayList<String>(), signatures = new ArrayList<String>();
            synchronized (BillingService.class) {
                for (Map.Entry<String, String[]> e : owned().entrySet()) {
                    if (e.getKey().startsWith(packageName + " ")) {
                        items.add(e.getKey().substring(packageName.length() + 1));
                        data.add(e.getValue()[0]);
                        signatures.add(e.getValue()[1]);
                    }
                }
            }
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", isBillingSupported(apiVersion, packageName, type));
            b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return b;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (BillingService.class) {
                for (Iterator<Map.Entry<String, String[]>> i = owned().entrySet().iterator(); i.hasNext(); ) {
                    Map.Entry<String, String[]> e = i.next();
                    if (e.getKey().startsWith(packageName + " ") && e.getValue()[2].equals(purchaseToken)) {
                        i.remove();
                        return OK;
                    }
                }
            }
            return ITEM_NOT_OWNED;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Stand-in for Play's buy screen: answers at once. Unpaid, it ends cancelled; paid (a test's
     * setPaid), it records the item as owned and answers the purchase JSON with its signature.
     */
    public static class BuyScreen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent answer = new Intent();
            int resultCode = RESULT_OK;
            synchronized (BillingService.class) {
                if (payKey == null) {
                    answer.putExtra("RESPONSE_CODE", USER_CANCELED);
                    resultCode = RESULT_CANCELED;
                } else {
                    try {
                        Intent buy = getIntent();
                        String token = "token-" + orders + "-" + System.nanoTime();
                        String data = new JSONObject().put("orderId", "order-" + orders)
                                .put("packageName", buy.getStringExtra("packageName"))
                                .put("productId", buy.getStringExtra("sku"))
                                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                                .put("developerPayload", buy.getStringExtra("developerPayload"))
                                .put("purchaseToken", token).toString();
                        Signature signer = Signature.getInstance("SHA1withRSA");
                        signer.initSign(payKey);
                        signer.update(data.getBytes("UTF-8"));
                        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
                        owned().put(buy.getStringExtra("packageName") + " " + buy.getStringExtra("sku"),
                                new String[]{data, signature, token});
                        answer.putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", data)
                                .putExtra("INAPP_DATA_SIGNATURE", signature);
                    } catch (Exception e) {
                        answer.putExtra("RESPONSE_CODE", ERROR);
                    }
                }
            }
            setResult(resultCode, answer);
            finish();
        }
    }
}

/*
 * Wraps Google Play's in-app billing service for one-time products. startSetup must succeed first:
 * it binds the service, checks v3 support and sets mSetupDone, which later calls require.
 * queryInventoryAsync and consumeAsync make their remote calls on a new thread and post the result
 * to the main thread. launchPurchaseFlow opens the buy screen, and handleActivityResult, fed from
 * the activity's result callback, completes it. mAsyncOperation lets only one of these run at a
 * time, and dispose unbinds the service and blocks further use.
 */
package com.dorsator.sdk.pay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.dorsator.sdk.SDKUtil;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to Google Play's in-app billing service (version 3) for one-time products: binds to it,
 * reads the items owned, starts the buy screen, checks the signed purchase that comes back against
 * the game's Play key and consumes purchases. One asynchronous operation runs at a time.
 */
public class IabHelper {
    /**
     * Codes 0 and 3 are the service's own. The -100x codes are made by this class for failures it
     * detects itself.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;

    static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Intent action and package used to find and bind Play's billing service.
     */
    static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    static final String PLAY_PACKAGE = "com.android.vending";

    private Context mContext;
    private String mSignatureBase64;
    private boolean mDebugLog = false;
    private boolean mSetupDone = false;
    private boolean mDisposed = false;
    /**
     * Name of the running async operation, or null when none. flagStartAsync sets it and
     * flagEndAsync clears it.
     */
    private String mAsyncOperation = null;
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Request code of the pending purchase. handleActivityResult ignores results that carry any
     * other code.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;
    /**
     * Posts worker-thread results to the main thread, so the inventory and consume listeners run
     * there.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public IabHelper(Context ctx, String base64PublicKey) {
        // Binding and unbinding both use this application context, and the helper keeps no
        // activity.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Throws if the helper is disposed or already set up. The listener is called immediately when
     * binding fails, or from onServiceConnected after the support check.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        if (mSetupDone) throw new IllegalStateException("IAB helper is already set up.");
        logDebug("Starting in-app billing setup.");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A connection that arrives after dispose is ignored, and no listener runs.
                if (mDisposed) return;
                mService = IInAppBillingService.Stub.asInterface(service);
                // If the support check throws, this code stays and setup remains undone.
                int response = IABHELPER_REMOTE_EXCEPTION;
                try {
                    response = mService == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
                            : mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    logDebug("RemoteException while setting up in-app billing: " + e);
                }
                // Only an OK answer marks setup done. Any other code reaches the listener as a
                // failed result.
                mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
                listener.onIabSetupFinished(new IabResult(response, mSetupDone
                        ? "Setup successful." : "Error checking for billing v3 support (response: " + response + ")"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                // Only the service reference is dropped, and mSetupDone keeps its value.
                mService = null;
            }
        };
        Intent serviceIntent = new Intent(BIND_ACTION).setPackage(PLAY_PACKAGE);
        boolean bound = false;
        // Binding is tried only when some service answers the intent. Without one, setup reports
        // billing unavailable.
        if (!mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
            bound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        }
        // Also covers bindService returning false. mServiceConn is cleared so dispose never
        // unbinds a connection that was not made.
        if (!bound) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        // Throws IllegalStateException if another operation is running, before any thread starts.
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            public void run() {
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inv = new Inventory();
                try {
                    queryPurchases(inv);
                } catch (IabException e) {
                    // On error the listener gets the failure and a null inventory, never a partial
                    // one.
                    result = e.getResult();
                    inv = null;
                }
                final IabResult r = result;
                final Inventory i = inv;
                mHandler.post(new Runnable() {
                    public void run() {
                        // The flag is cleared before the listener runs, so the listener may start
                        // another operation.
                        flagEndAsync();
                        if (!mDisposed) listener.onQueryInventoryFinished(r, i);
                    }
                });
            }
        }).start();
    }

    /** Adds every owned item whose signature checks out; the service answers in pages. */
    private void queryPurchases(Inventory inv) throws IabException {
        // A null token asks for the first page. Each page's INAPP_CONTINUATION_TOKEN asks for the
        // next, and an empty or missing token ends the loop. Example: pages of 3 and 2 items take
        // two calls and add up to 5 purchases.
        String continueToken = null;
        do {
            Bundle owned;
            try {
                owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            } catch (RemoteException e) {
                throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
            }
            int response = getResponseCode(owned);
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // Checked before the lists, so a service error is reported with its own code and not
            // as a bad bundle.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error refreshing inventory (querying owned items).");
            }
            // Data and signatures are paired by index, so lists of unequal size cannot be matched.
            if (data == null || signatures == null || data.size() != signatures.size()) {
                throw new IabException(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
            }
            for (int i = 0; i < data.size(); i++) {
                // A purchase whose signature fails is logged and left out. The query still
                // succeeds without it.
                if (!verifyPurchase(mSignatureBase64, data.get(i), signatures.get(i))) {
                    logDebug("Purchase signature verification FAILED: " + data.get(i));
                    continue;
                }
                try {
                    Purchase purchase = new Purchase(data.get(i), signatures.get(i));
                    // Keyed by SKU, so a later entry for the same SKU replaces an earlier one.
                    inv.mPurchaseMap.put(purchase.getSku(), purchase);
                } catch (JSONException e) {
                    throw new IabException(IABHELPER_BAD_RESPONSE, "Bad purchase data: " + data.get(i), e);
                }
            }
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continueToken));
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
            String extraData) {
        checkSetupDone("launchPurchaseFlow");
        // The operation stays flagged until handleActivityResult runs or a failure path below
        // clears it.
        flagStartAsync("launchPurchaseFlow");
        IabResult result;
        try {
            logDebug("Constructing buy intent for " + sku);
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                result = new IabResult(response, "Unable to buy item (response: " + response + ")");
            } else {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // Both are saved before launching so handleActivityResult can match the answer and
                // find its listener.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                // The answer reaches the activity's onActivityResult, which has to pass it to
                // handleActivityResult for the purchase to complete.
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
        } catch (IntentSender.SendIntentException e) {
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        // Reached only on failure: the flag is cleared and the listener is told at once, with no
        // purchase.
        flagEndAsync();
        if (listener != null) listener.onIabPurchaseFinished(result, null);
    }

    /**
     * Reads the buy screen's answer. Returns false when the result is not the purchase flow's;
     * a purchase is handed on only when its signature checks out against the game's key.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Also returns false when no purchase is pending, so a stray result with the same code is
        // passed over.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared first so a second result for the same request is ignored.
        mPurchaseListener = null;
        flagEndAsync();
        // After dispose the result is still claimed, but the listener is not called.
        if (mDisposed) return true;
        Purchase purchase = null;
        IabResult result;
        // A missing RESPONSE_CODE counts as OK through getResponseCode.
        int response = data == null ? IABHELPER_BAD_RESPONSE : getResponseCode(data.getExtras());
        if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB activity result.");
        } else if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (purchaseData == null || signature == null) {
                result = new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature");
            } else if (!verifyPurchase(mSignatureBase64, purchaseData, signature)) {
                result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
            } else {
                try {
                    purchase = new Purchase(purchaseData, signature);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        } else if (resultCode == Activity.RESULT_OK) {
            result = new IabResult(response, "Problem purchasing item.");
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancel is reported with this class's own code instead of the service's.
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        }
        logDebug("Purchase result: " + response + ", " + result);
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        // Checked before the operation is flagged, so this throw leaves no flag set.
        if (purchase == null) throw new IllegalStateException("No purchase to consume.");
        flagStartAsync("consume");
        new Thread(new Runnable() {
            public void run() {
                IabResult result;
                String token = purchase.mToken;
                try {
                    // An empty token skips the remote call and reports IABHELPER_MISSING_TOKEN.
                    int response = TextUtils.isEmpty(token) ? IABHELPER_MISSING_TOKEN
                            : mService.consumePurchase(3, mContext.getPackageName(), token);
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
                }
                final IabResult r = result;
                mHandler.post(new Runnable() {
                    public void run() {
                        flagEndAsync();
                        if (!mDisposed) listener.onConsumeFinished(purchase, r);
                    }
                });
            }
        }).start();
    }

    public void flagEndAsync() {
        logDebug("Ending async operation: " + mAsyncOperation);
        // Only the name is reset. Any work already started keeps running.
        mAsyncOperation = null;
    }

    /**
     * Unbinds only if a connection was made. After this, every operation that checks setup throws,
     * and callbacks still pending skip their listeners.
     */
    public void dispose() {
        logDebug("Disposing.");
        mSetupDone = false;
        if (mServiceConn != null && mContext != null) {
            mContext.unbindService(mServiceConn);
        }
        mDisposed = true;
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    /**
     * True only when the data is signed (SHA1withRSA) by the key whose X.509 form is base64 in
     * base64PublicKey. No key, no data or no signature: false.
     */
    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // An empty key makes every purchase fail the check.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key text decodes to an X.509-encoded RSA public key. Any decoding, key or
            // signature error makes the check false.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature covers the exact UTF-8 bytes of the purchase JSON as received, so that
            // text must be passed unchanged.
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature));
        } catch (Exception e) {
            return false;
        }
    }

    private static int getResponseCode(Bundle b) {
        // An absent code is taken as OK, a number is used as it is, and any other type is treated
        // as a bad response.
        Object o = b == null ? null : b.get("RESPONSE_CODE");
        if (o == null) return BILLING_RESPONSE_RESULT_OK;
        if (o instanceof Number) return ((Number) o).intValue();
        return IABHELPER_BAD_RESPONSE;
    }

    private void checkNotDisposed() {
        if (mDisposed) throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
    }

    private void checkSetupDone(String operation) {
        checkNotDisposed();
        if (!mSetupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }

    private void flagStartAsync(String operation) {
        // Example: calling consumeAsync while an inventory query runs throws, and the message
        // names both operations.
        if (mAsyncOperation != null) {
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        logDebug("Starting async operation: " + operation);
    }

    private void logDebug(String msg) {
        // Logs only after enableDebugLogging(true).
        if (mDebugLog) SDKUtil.log("IabHelper", msg);
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}

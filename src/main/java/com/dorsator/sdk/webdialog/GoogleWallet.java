/*
 * Runs a Google Play in-app purchase for a web dialog and reports each outcome to a receipt
 * server. The constructor starts the helper once; the setup callback queries inventory, and the
 * inventory listener launches the purchase flow. The purchase listener sends a receipt and
 * consumes the item, and the consume listener sends the final status, runs the page's JS callback
 * and shows the close button again. The helper, web view, sku, payload, callback JS and flags are
 * static, so every instance and listener shares them. The host activity must forward results to
 * onActivityResult, and dispose resets the helper so that setup runs again.
 */
package com.dorsator.sdk.webdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.dorsator.sdk.GameBegin;
import com.dorsator.sdk.URLConnectionHelper;
import com.dorsator.sdk.pay.IabHelper;
import com.dorsator.sdk.pay.IabResult;
import com.dorsator.sdk.pay.Inventory;
import com.dorsator.sdk.pay.Purchase;
import com.dorsator.webkit.R;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import static com.dorsator.sdk.SDKUtil.ACTION_GOOGLE_IAB;
import static com.dorsator.sdk.SDKUtil.IS_DEBUG;
import static com.dorsator.sdk.SDKUtil.URL_GP_RECEIPT;
import static com.dorsator.sdk.SDKUtil.log;

public class GoogleWallet {
    /**
     * Values sent as the "status" receipt field; "-2" is sent when a purchase succeeds, before it
     * has been consumed.
     */
    static final String RECEIPT_STATUS_PURCHASE = "-2";
    static final String RECEIPT_STATUS_CONSUME_FAILED = "-1";						//消耗失败
    static final String RECEIPT_STATUS_PURCHASE_FAILED = "0";						//购买失败
    static final String RECEIPT_STATUS_SUCCESS = "1";								//成功
    static final String RECEIPT_STATUS_REISSUE = "2";								//补发

    private Context context;
    private static WebView webView;
    private static String sku;											//商品ID
    private static String onBuyFinishJS;								//购买完成后回调的js
    private static ProgressDialog spinnerDialog = null;					//加载动画
    public static IabHelper mHelper;
    /**
     * Set only once setup succeeds and cleared by dispose, so a failed setup is tried again by the
     * next constructor.
     */
    private static boolean startSetupDone = false;						//确认谷歌支付初始化是否完成
    /**
     * Set after a failed purchase with response 7; the inventory listener then consumes the owned
     * item instead of buying, and the consume listener reports REISSUE and clears it.
     */
    private static boolean mIsReissue = false;
    private static String payload;

    /**
     * Overwrites the shared static fields, so listeners created by an earlier instance read this
     * call's sku, payload and web view.
     */
    public GoogleWallet(WebView _webView, String _sku, String _payload, String _onBuyFinishJS) {
        webView = _webView;
        this.context = webView.getContext();
        sku = _sku;
        onBuyFinishJS = _onBuyFinishJS;
        payload = _payload;

        // Reused across instances until dispose nulls it.
        if (mHelper == null) {
            mHelper = new IabHelper(context, GameBegin.base64GPKey);        //谷歌支付初始化
        }

        mHelper.enableDebugLogging(IS_DEBUG);

        log("Starting setup.");
        try {
            if (!startSetupDone) {
                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        log("Setup finished.");
                        if (!result.isSuccess()) {
                            log("Problem setting up in-app billing: " + result);
                            return;
                        }
                        // Have we been disposed of in the meantime? If so, quit.
                        if (mHelper == null) return;

                        log("Setup successful. Querying inventory.");
                        startSetupDone = true;
                        mHelper.queryInventoryAsync(mGotInventoryListener);         //谷歌支付初始化完毕后，询问当前商品列表
                    }
                });
            } else {
                mHelper.launchPurchaseFlow((Activity)context, sku, ACTION_GOOGLE_IAB, mPurchaseFinishedListener, payload);              //询问商品列表完成后，直接购买已保存的商品
            }
        } catch (IllegalStateException e) {
            WebViewDialog.close(webView);
        }
    }

    /**
     * Needs a helper that has finished setup; after dispose mHelper is null.
     */
    public void pay(String _sku, String _payload, String _onBuyFinishJS) {
        sku = _sku;
        onBuyFinishJS = _onBuyFinishJS;
        payload = _payload;
        mHelper.launchPurchaseFlow((Activity)context, sku, ACTION_GOOGLE_IAB, mPurchaseFinishedListener, _payload);
    }

    /**
     * Returns true only for ACTION_GOOGLE_IAB when the helper reports it did not handle the
     * result; every other case returns false.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == ACTION_GOOGLE_IAB) {
            log("onActivityResult(" + requestCode + "," + resultCode + "," + data);
            if (mHelper == null) {
                return false;
            }

            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                return true;
            } else {
                log("onActivityResult handled by IABUtil.");
                return false;
            }
        }
        return false;
    }

    /**
     * Only one spinner exists at a time; a call while it is showing does nothing, and cancelling
     * clears the field so a later call can show it again.
     */
    public void spinnerStart(String title, String message) {
        try {
            if(spinnerDialog == null){
                spinnerDialog = ProgressDialog.show(context,
                        title, message, true, true, new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                spinnerDialog = null;
                            }
                        });
            }
        } catch (Exception e) { }
    }

    public void spinnerStop() {
        try {
            if (spinnerDialog != null && spinnerDialog.isShowing()) {
                spinnerDialog.dismiss();
                spinnerDialog = null;
            }
        } catch (Exception e) { }
    }

    /**
     * The next constructor then builds a new helper and runs setup again.
     */
    public static void dispose() {
        if (mHelper != null) {
            log("Destroying helper.");
            mHelper.dispose();
            startSetupDone = false;
            mHelper = null;
        }
    }

    //向服务器发送购买结果回执
    private static void receipt(String status, String purchaseData, String purchaseSign, String message) {
        // Keys come out in ascending order: message, purchaseData, purchaseSign, status.
        Map<String, String> map = new TreeMap<String, String>(
                new Comparator<String>() {
                    public int compare(String obj1, String obj2) {
                        // 升序排序
                        return obj1.compareTo(obj2);
                    }
                }
        );

        map.put("status", status);
        map.put("purchaseData", purchaseData);
        map.put("purchaseSign", purchaseSign);
        map.put("message", message);

        String urlParam = URLConnectionHelper.makeUrlParam(map);
        URLConnectionHelper.postVoucher(URL_GP_RECEIPT, urlParam, 0L, 5000L, new URLConnectionHelper.ConnectVoucherListener(){
            @Override
            public void afterConnected(String result) {
                // A null or empty reply is only logged; the receipt is not retried.
                if (result == null || result.equals("")) {
                    log("receipt error: " + result);
                }
            }
        });
    }

    private static void onBuyFinish() {
        // An empty callback string skips the JavaScript call.
        if (!onBuyFinishJS.equals("")) {
            webView.loadUrl("javascript:" + onBuyFinishJS);
        }
    }

    private static boolean verifyDeveloperPayload(Purchase p) {
        if (p == null) {
            return false;
        }
        // A null stored payload is compared as "", so a purchase whose payload is "" passes and
        // any other value fails.
        String expected = payload == null ? "" : payload;
        return expected.equals(p.getDeveloperPayload());
    }

    private void complain(String message) {
        log("**** TrivialDrive Error: " + message);
        alert("Error: " + message);
    }

    private void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(context);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        log("Showing alert dialog: " + message);
        bld.create().show();
    }

    /**
     * Works in two modes: in reissue mode it consumes the owned purchase for sku; otherwise it
     * starts the purchase once setup is done.
     */
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            log("Query inventory finished.");
            if (mHelper == null) return;

            if (result.isFailure()) {
                log("Failed to query inventory: " + result);
                return;
            }

            log("Query inventory was successful.");

            if(inventory != null && mIsReissue){
                try {
                    Purchase purchase = inventory.getPurchase(sku);
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);                           //消耗购买的商品
                } catch (IllegalStateException e) {
                    if(mHelper != null)
                        mHelper.flagEndAsync();
                }
            } else {
                if (startSetupDone)
                    mHelper.launchPurchaseFlow((Activity) context, sku, ACTION_GOOGLE_IAB, mPurchaseFinishedListener, payload);   //完成购买商品
            }
        }
    };

    // Callback for when a purchase is finished
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            log("Purchase finished: " + result + ", purchase: " + purchase);

            if (mHelper == null)
                receipt(RECEIPT_STATUS_PURCHASE_FAILED, "", "", "mHelper is null.");

            if (result.isFailure()) {
                onBuyFinish();

                if (purchase == null) {
                    receipt(RECEIPT_STATUS_PURCHASE_FAILED, "", "", result.getResponse() + ":" + result.getMessage());
                } else {
                    receipt(RECEIPT_STATUS_PURCHASE_FAILED, purchase.getOriginalJson(), purchase.getSignature(), result.getResponse() + ":" + result.getMessage());
                }

                // Response 7 turns on reissue mode and queries inventory again, and that query
                // consumes the item already held.
                if(result.getResponse() == 7){
                    mIsReissue = true;
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                }

                return;
            }

            // A payload mismatch is only logged; no receipt is sent and no JS runs.
            if (!verifyDeveloperPayload(purchase)) {
                log("Error purchasing. Authenticity verification failed.");
                return;
            }

            if (purchase.getSku().equals(sku)) {
                log("Purchase successful.");
                // Reports "-2" first so the server sees the purchase even if the consume step
                // fails.
                receipt(RECEIPT_STATUS_PURCHASE, purchase.getOriginalJson(), purchase.getSignature(), result.getResponse() + ":" + result.getMessage());
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                // The close button stays hidden until the consume listener shows it again.
                webView.getRootView().findViewById(R.id.btnClose).setVisibility(View.GONE);
            } else {
                log("Purchase sku is not equals.");
                receipt(RECEIPT_STATUS_PURCHASE_FAILED, "", "", "Purchase sku is not equals.");
            }
        }
    };

    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // The JS callback runs before the status is chosen, so the page is notified for every
        // outcome.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            log("Consumption finished. Purchase: " + purchase + ", result: " + result);
            onBuyFinish();
            if (mHelper == null) {
                receipt(RECEIPT_STATUS_CONSUME_FAILED, purchase.getOriginalJson(), purchase.getSignature(),
                        result.getResponse() + ":" + "mHelper is null.");
                return;
            }

            // Example: when a reissue consume succeeds it sends "2", a normal purchase sends "1",
            // and any failed consume sends "-1".
            if (result.isSuccess()) {
                log("Consumption successful. Provisioning.");

                if (mIsReissue) {
                    receipt(RECEIPT_STATUS_REISSUE, purchase.getOriginalJson(), purchase.getSignature(), result.getResponse() + ":" + result.getMessage());
                    mIsReissue = false;
                } else {
                    receipt(RECEIPT_STATUS_SUCCESS, purchase.getOriginalJson(), purchase.getSignature(), result.getResponse() + ":" + result.getMessage());
                }
            } else {
                receipt(RECEIPT_STATUS_CONSUME_FAILED, purchase.getOriginalJson(), purchase.getSignature(), result.getResponse() + ":" + result.getMessage());
                log("Error while consuming: " + result);
            }

            // Shows the button again on every path except the early return when mHelper is null.
            webView.getRootView().findViewById(R.id.btnClose).setVisibility(View.VISIBLE);
            log("End consumption flow.");
        }
    };
}

/*
 * Tests the SMS payment path reached from the pay page. It covers the bridge call that tells
 * whether this payment can be offered, and the payment activity's start and its answer to the
 * page. It also covers the receiver that forwards payment status broadcasts. The pay page comes
 * from charging a product in the game that PayTest sets up.
 */
package com.dorsator.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.dorsator.demo.DemoActivity;
import com.dorsator.demo.Phone;
import com.dorsator.sdk.pay.fortumo.FortumoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FortumoTest extends PayTest {

    /**
     * Charging a product opens the pay page, which is then the top web dialog that check() calls
     * into.
     */
    private DemoActivity payPage() {
        DemoActivity game = game();
        game.gameBegin.charge("gems100", 1, "payload");
        return game;
    }

    private static String check() {
        return Phone.page(Phone.topWebDialog(), "checkFortumo");
    }

    @Test
    public void checkFortumoNeedsSmsPermissionAndTheConfig() {
        DemoActivity game = payPage();
        assertEquals("{\"code\":200,\"result\":true}", check());
        // With the config flag off the check answers false. SEND_SMS is then blanked out of the
        // requested permissions with the flag back on, and that must give the same false answer.
        GameBegin.checkFortumo = false;
        String noConfig = check();
        GameBegin.checkFortumo = true;
        PackageInfo info = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName());
        info.requestedPermissions[Arrays.asList(info.requestedPermissions).indexOf(Manifest.permission.SEND_SMS)] = "-";
        assertEquals(noConfig, check());
        assertEquals("{\"code\":200,\"result\":false}", noConfig);
    }

    @Test
    public void fortumoPaysThroughTheStandInAndTellsThePage() {
        DemoActivity game = payPage();
        Phone.page(Phone.topWebDialog(), "Fortumo", "coins100", "100 coins", "GBSDK.fortumoDone()");
        IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        // The payment activity is started for result under ACTION_FORTUMO.
        assertEquals(SDKUtil.ACTION_FORTUMO, started.requestCode);
        // Once built from that intent, the activity at once starts the payment screen with a
        // service id and the product named in the page call.
        FortumoActivity fortumo = Robolectric.buildActivity(FortumoActivity.class, started.intent).setup().get();
        IntentForResult screen = shadowOf(fortumo).getNextStartedActivityForResult();
        assertEquals("svc-demo coins100", screen.intent.getStringExtra("service_id") + " " + screen.intent.getStringExtra("product_name"));
        // An OK result makes the activity run the page's callback script in the WebView and finish
        // with RESULT_OK.
        shadowOf(fortumo).receiveResult(screen.intent, Activity.RESULT_OK, new Intent());
        assertEquals("javascript:GBSDK.fortumoDone()", shadowOf(Phone.webViewOf(Phone.topWebDialog())).getLastLoadedUrl());
        assertTrue(fortumo.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(fortumo).getResultCode());
        List<String> logged = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(SDKUtil.TAG)) logged.add(item.msg);
        assertTrue(logged.contains("failed"));
    }

    @Test
    public void statusReceiverForwardsOnlyBilledPayments() {
        DemoActivity game = game();
        final List<String> local = new ArrayList<String>();
        // A local receiver collects the product names forwarded under Fortumo-Billing-Result.
        LocalBroadcastManager.getInstance(game).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                local.add(intent.getStringExtra("product_name"));
            }
        }, new IntentFilter("Fortumo-Billing-Result"));
        // Statuses 1 to 3 are sent with the permission the receiver requires; only status 2 is
        // forwarded, so the list holds coins2 alone.
        for (int status = 1; status <= 3; status++) {
            game.sendBroadcast(new Intent("mp.info.PAYMENT_STATUS_CHANGED").setPackage(game.getPackageName())
                    .putExtra("billing_status", status).putExtra("product_name", "coins" + status),
                    "com.dorsator.demo.fortumo.PAYMENT_BROADCAST_PERMISSION");
        }
        Phone.settle(200);
        assertEquals(Arrays.asList("coins2"), local);
    }
}

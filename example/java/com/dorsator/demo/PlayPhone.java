package com.dorsator.demo;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.android.vending.billing.BillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * A phone with Google Play's billing service, under Robolectric: the stand-in billing service is
 * installed where the SDK looks for Play's, and the buy screen a game starts is played and its
 * answer given back to the game.
 */
public class PlayPhone {
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PLAY_PACKAGE = "com.android.vending";

    private static ShadowActivity.IntentSenderRequest answered;

    /** Installs the stand-in billing service so that binding to Play's billing service finds it. */
    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(BIND_ACTION).setPackage(PLAY_PACKAGE);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = PLAY_PACKAGE;
        info.serviceInfo.name = BillingService.class.getName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(PLAY_PACKAGE, BillingService.class.getName()),
                Robolectric.setupService(BillingService.class).onBind(bind));
    }

    /**
     * Plays the buy screen the game last started for a result and hands its answer to the game's
     * onActivityResult. Returns false when no new buy screen is waiting.
     */
    public static boolean answerBuy(Activity game) {
        ShadowActivity.IntentSenderRequest request = shadowOf(game).getLastIntentSenderRequest();
        if (request == null || request == answered || !(request.intentSender instanceof RoboIntentSender)) {
            return false;
        }
        answered = request;
        Intent buy = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        ShadowActivity shadow = shadowOf(Robolectric.buildActivity(BillingService.BuyScreen.class, buy).create().get());
        shadowOf(game).callOnActivityResult(request.requestCode, shadow.getResultCode(), shadow.getResultIntent());
        Phone.idle();
        return true;
    }
}

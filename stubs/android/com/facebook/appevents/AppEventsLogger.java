// Stand-in for the Facebook SDK (a sign-in, share and ad service this machine cannot reach and whose
// SDK cannot go on Maven's class path). Only the members the SDK calls.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

/**
 * Keeps every app event logged, as "name", "name=value", "name {params}" or
 * "fb_mobile_purchase=amount currency", and the activate/deactivate calls.
 */
public class AppEventsLogger {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    public static int activeCount;

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Context context) {
        activeCount++;
        events.add("fb_mobile_activate_app");
    }

    public static void deactivateApp(Context context) {
        activeCount--;
        events.add("fb_mobile_deactivate_app");
    }

    public void logEvent(String eventName) {
        events.add(eventName);
    }

    public void logEvent(String eventName, double valueToSum) {
        events.add(eventName + "=" + valueToSum);
    }

    public void logEvent(String eventName, Bundle parameters) {
        StringBuilder sb = new StringBuilder(eventName).append(" {");
        for (String key : new java.util.TreeSet<String>(parameters.keySet())) {
            sb.append(key).append('=').append(parameters.get(key)).append(';');
        }
        events.add(sb.append('}').toString());
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        events.add("fb_mobile_purchase=" + purchaseAmount.toPlainString() + " " + currency.getCurrencyCode());
    }
}

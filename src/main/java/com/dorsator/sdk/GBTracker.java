/*
 * Sends game events to AppsFlyer, to GameBegin's Facebook logger and to TyrantDb, calling each
 * only when its matching GameBegin field is non-null. Most methods build a string-valued map for
 * AppsFlyer through appsflyerEvent and then log a Facebook event. The event method does both for
 * any event id, copying each map value into a Bundle as a string. purchaseSuccess also reports the
 * charge to TyrantDb in cents. The Context argument goes only to AppsFlyer and, in resDownload, to
 * the network check.
 */
package com.dorsator.sdk;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import unnamed.TyrantDbTracker;

public class GBTracker {
    public static final String EVENT_LOGIN = "gb_login";
    public static final String EVENT_CREATION = "creation";
    public static final String EVENT_LEVEL = "";
    public static final String EVENT_PURCHASE_CLICK = "purchase_click";
    public static final String EVENT_UPDATE = "update";
    public static final String EVENT_TUTORIAL_COMPLETION = "tutorialCompletion";
    public static final String EVENT_BARRIER = "barrier";
    public static final String EVENT_RES_DOWNLOAD = "resDownload";

    /**
     * Logs to Facebook only; nothing goes to AppsFlyer or TyrantDb.
     */
    public static void login(Context context) {
        SDKUtil.log("login");
        if (GameBegin.facebookLogger != null) {
            GameBegin.facebookLogger.logEvent(EVENT_LOGIN);
        }
    }

    public static void level(Context context, int level) {
        SDKUtil.log("level");

        Map<String, Object> afMap = new HashMap<>();
        // The level travels to AppsFlyer as a string, so 12 becomes "12".
        afMap.put("af_level", level + "");
        appsflyerEvent(context, "af_level_achieved", afMap);

        if (GameBegin.facebookLogger != null) {
            GameBegin.facebookLogger.logEvent("fb_mobile_level_achieved", level);
        }

        if (GameBegin.configTyrantdb != null) {
            TyrantDbTracker.setLevel(level);
        }
    }

    public static void purchaseSuccess(Context context, String productId, String money, String virtualMoney) {
        SDKUtil.log("purchase success");

        Map<String, Object> afMap = new HashMap<>();
        afMap.put("af_revenue", money);
        afMap.put("product", productId);
        afMap.put("virtualMoney", virtualMoney);
        appsflyerEvent(context, "af_purchase", afMap);

        // The AppsFlyer event is already sent by this point, so a money string that is not a
        // number still reaches AppsFlyer. It then throws NumberFormatException here, which skips
        // Facebook and TyrantDb.
        BigDecimal moneyDecimal = new BigDecimal(money);

        if (GameBegin.facebookLogger != null) {
            // The currency is always USD, whatever money stands for.
            GameBegin.facebookLogger.logPurchase(moneyDecimal, Currency.getInstance("USD"));
        }

        if (GameBegin.configTyrantdb != null) {
            // amount in cents
            BigDecimal valueDecimal = moneyDecimal.multiply(new BigDecimal(100));
            // longValue drops any fraction of a cent, so "4.99" gives 499 and "0.015" gives 1.5,
            // which becomes 1.
            long value = valueDecimal.longValue();
            // virtualMoney must be a whole number; a value such as "100.5" throws
            // NumberFormatException after Facebook has already been logged.
            long virtualAmount = Long.parseLong(virtualMoney);
            TyrantDbTracker.charge(null, productId, value, null, virtualAmount, null);
        }
    }

    public static void purchaseClick(Context context, String productId, String money, String virtualMoney) {
        SDKUtil.log("purchase click");

        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("af_revenue", money);
        eventMap.put("money", money);
        eventMap.put("product", productId);
        eventMap.put("virtualMoney", virtualMoney);

        // event() calls appsflyerEvent again, so AppsFlyer receives purchase_click twice for each
        // click with the same map, while Facebook receives it once.
        appsflyerEvent(context, EVENT_PURCHASE_CLICK, eventMap);
        event(context, EVENT_PURCHASE_CLICK, eventMap);
    }

    public static void creation(Context context, String username) {
        SDKUtil.log("creation");

        Map<String, Object> afMap = new HashMap<>();
        // The username is sent under the key "role" to both AppsFlyer and Facebook.
        afMap.put("role", username);
        appsflyerEvent(context, EVENT_CREATION, afMap);

        if (GameBegin.facebookLogger != null) {
            Bundle bundle = new Bundle();
            bundle.putString("role", username);
            GameBegin.facebookLogger.logEvent(EVENT_CREATION, bundle);
        }
    }

    public static void update(Context context, String tag) {
        SDKUtil.log("update");

        Map<String, Object> afMap = new HashMap<>();
        afMap.put("updateTag", tag);
        appsflyerEvent(context, "af_update", afMap);

        if (GameBegin.facebookLogger != null) {
            Bundle bundle = new Bundle();
            bundle.putString("updateTag", tag);
            GameBegin.facebookLogger.logEvent(EVENT_UPDATE, bundle);
        }
    }

    public static void tutorialCompletion(Context context) {
        SDKUtil.log("tutorial completion");

        // A null map sends the AppsFlyer event with no values.
        appsflyerEvent(context, "af_tutorial_completion", null);

        if (GameBegin.facebookLogger != null) {
            GameBegin.facebookLogger.logEvent(EVENT_TUTORIAL_COMPLETION);
        }
    }

    public static void barrier(Context context) {
        SDKUtil.log("barrier");

        appsflyerEvent(context, EVENT_BARRIER, null);

        if (GameBegin.facebookLogger != null) {
            GameBegin.facebookLogger.logEvent(EVENT_BARRIER);
        }
    }

    public static void resDownload(Context context){
        Map<String, Object> map = new HashMap<>();
        // Any case where isWifi returns false is reported as "4G".
        String dltype = NetworkUtils.isWifi(context) ? "WiFi" : "4G";
        map.put("DLType", dltype);
        SDKUtil.log("reDownload:"+dltype);
        event(context, EVENT_RES_DOWNLOAD, map);
    }


    /**
     * Sends eventID to AppsFlyer and Facebook with the same values. A null map sends a bare event
     * to both.
     */
    public static void event(Context context, String eventID, Map<String, Object> eventMap) {
        SDKUtil.log("event: " + eventID);
        appsflyerEvent(context, eventID, eventMap);

        if (GameBegin.facebookLogger != null) {
            if (eventMap != null) {
                Bundle bundle = new Bundle();
                for (Map.Entry<String, Object> entry : eventMap.entrySet()) {
                    // Each value is sent as its toString text, so an Integer 5 becomes "5". A null
                    // value throws NullPointerException, and the Facebook event is then not
                    // logged.
                    bundle.putString(entry.getKey(), entry.getValue().toString());
                }

                GameBegin.facebookLogger.logEvent(eventID, bundle);
            } else {
                GameBegin.facebookLogger.logEvent(eventID);
            }
        }
    }

    public static void appsflyerEvent(Context context, String dataId, Map<String, Object> eventMap) {
        // The map goes to AppsFlyer unchanged and may be null.
        if (GameBegin.appsFlyerConfig != null) {
            AppsFlyerLib.getInstance().trackEvent(context, dataId, eventMap);
        }
    }
}

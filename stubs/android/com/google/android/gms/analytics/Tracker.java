// Stand-in for a Google Analytics tracker (see GoogleAnalytics): keeps its settings and the hits
// sent, each hit with the screen name set at that time.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps settings and hits in memory: send stores each hit instead of sending it to Google
 * Analytics, and the enable calls only set flags.
 */
public class Tracker {
    public final String trackingId;
    public boolean advertisingIdCollection;
    public boolean exceptionReporting;
    public boolean autoActivityTracking;
    public long sessionTimeout;
    public String screenName;
    public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public void enableExceptionReporting(boolean enabled) {
        exceptionReporting = enabled;
    }

    public void enableAutoActivityTracking(boolean enabled) {
        autoActivityTracking = enabled;
    }

    public void setSessionTimeout(long seconds) {
        sessionTimeout = seconds;
    }

    public void setScreenName(String name) {
        screenName = name;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        hits.add(hit);
    }
}

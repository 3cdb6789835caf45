// Stand-in for the AppsFlyer SDK's foreground tracker (see AppsFlyerLib): keeps the last resumed
// activity.
package com.appsflyer;

import android.app.Activity;

public class Foreground {
    private static final Foreground instance = new Foreground();

    public Activity resumedActivity;

    public static Foreground getInstance() {
        return instance;
    }

    public void onActivityResumed(Activity activity) {
        resumedActivity = activity;
    }
}

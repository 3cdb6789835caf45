// Stand-in for the AppsFlyer SDK's properties (see AppsFlyerLib): keeps the values it is given.
package com.appsflyer;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerProperties {
    private static final AppsFlyerProperties instance = new AppsFlyerProperties();

    public boolean logOutput;
    public final Map<String, String> values = new HashMap<String, String>();

    public static AppsFlyerProperties getInstance() {
        return instance;
    }

    public void enableLogOutput(boolean enable) {
        logOutput = enable;
    }

    public void set(String key, String value) {
        values.put(key, value);
    }
}

// Stand-in for Google's AdWords conversion tracking (an ad service this machine cannot reach): it
// keeps each reported conversion so a run or a test can print it. A conversion that is not
// repeatable is reported once per install.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdWordsConversionReporter {
    /** "conversionId/label/value/repeatable" of every conversion reported. */
    public static final List<String> reported = Collections.synchronizedList(new ArrayList<String>());

    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
            boolean isRepeatable) {
        SharedPreferences done = context.getSharedPreferences("adwords_conversions", Context.MODE_PRIVATE);
        String key = conversionId + "/" + label;
        if (!isRepeatable && done.getBoolean(key, false)) {
            return;
        }
        done.edit().putBoolean(key, true).apply();
        reported.add(key + "/" + value + "/" + isRepeatable);
    }
}

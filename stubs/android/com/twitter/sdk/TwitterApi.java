// Stand-in for Twitter's status API (Twitter's service, which no run may reach): posting a status
// records it here instead, as a network call would, off the main thread only.
package com.twitter.sdk;

import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TwitterApi {
    public static final int MAX_LENGTH = 280;

    /** Every status posted, as "consumerKey|screenName|text" (screenName empty when nobody signed in). */
    public static final List<String> posted = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Posts a status for the app with this consumer key, as the active session's user if any.
     * Returns the new status id.
     */
    public static long post(String consumerKey, String status) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("network call on the main thread");
        }
        if (TextUtils.isEmpty(consumerKey)) {
            throw new IllegalArgumentException("no consumer key");
        }
        if (TextUtils.isEmpty(status) || status.length() > MAX_LENGTH) {
            throw new IllegalArgumentException("status must be 1 to " + MAX_LENGTH + " characters");
        }
        TwitterAuthClient.Session session = TwitterAuthClient.getActiveSession();
        posted.add(consumerKey + "|" + (session == null ? "" : session.screenName) + "|" + status);
        return posted.size();
    }
}

// Stand-in for Twitter sign-in (the Twitter app authorizes the game; this machine has neither the app
// nor Twitter's service). Written from its one caller, TwitterLogin.
package com.twitter.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * authorize starts the Twitter app for a result with REQUEST_CODE; onActivityResult reads its
 * answer: an "error" extra or RESULT_CANCELED is a failure, else the session's extras
 * ("user_id", "screen_name", "token", "secret") make the active session.
 */
public class TwitterAuthClient {
    public static final String TWITTER_PACKAGE = "com.twitter.android";
    public static final String ACTION_AUTHORIZE = "com.twitter.android.sdk.AUTHORIZE";
    public static final int REQUEST_CODE = 140;

    public static final String EXTRA_ERROR = "error";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_SCREEN_NAME = "screen_name";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_SECRET = "secret";

    public interface Callback {
        void success(Session session);

        void failure(String reason);
    }

    public static class Session {
        public final String userId;
        public final String screenName;
        public final String token;
        public final String secret;

        public Session(String userId, String screenName, String token, String secret) {
            this.userId = userId;
            this.screenName = screenName;
            this.token = token;
            this.secret = secret;
        }
    }

    private static volatile Session activeSession;
    private Callback pending;

    public static Session getActiveSession() {
        return activeSession;
    }

    public void authorize(Activity activity, Callback callback) {
        try {
            activity.getPackageManager().getPackageInfo(TWITTER_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            callback.failure("Twitter app not installed");
            return;
        }
        pending = callback;
        activity.startActivityForResult(new Intent(ACTION_AUTHORIZE).setPackage(TWITTER_PACKAGE), REQUEST_CODE);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || pending == null) {
            return false;
        }
        Callback callback = pending;
        pending = null;
        String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
        if (error != null) {
            callback.failure(error);
        } else if (resultCode != Activity.RESULT_OK) {
            callback.failure("authorization canceled");
        } else if (TextUtils.isEmpty(data == null ? null : data.getStringExtra(EXTRA_TOKEN))) {
            callback.failure("authorization without a session");
        } else {
            activeSession = new Session(data.getStringExtra(EXTRA_USER_ID), data.getStringExtra(EXTRA_SCREEN_NAME),
                    data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_SECRET));
            callback.success(activeSession);
        }
        return true;
    }
}

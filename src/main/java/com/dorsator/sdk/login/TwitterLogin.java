/*
 * Starts Twitter authorisation and reports the outcome to a listener: STATUS_SUCCESS with a
 * session string, or STATUS_FAILED with the reason. The host Activity must pass its results to
 * onActivityResult, which forwards them to the client stored by the latest login call.
 */
package com.dorsator.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dorsator.sdk.SDKUtil;
import com.twitter.sdk.TwitterAuthClient;

public class TwitterLogin {

    public interface LoginListener{
        void afterLogin(int status, String message);
    }

    public static final int STATUS_FAILED = 0;
    public static final int STATUS_SUCCESS = 1;

    /**
     * Replaced by each login call, so only the most recent client receives forwarded results; it
     * stays null until the first login.
     */
    private static TwitterAuthClient authClient = null;

    /**
     * context must be an Activity: the Twitter app answers through its onActivityResult.
     */
    public static void login(Context context, final LoginListener listener){
        authClient = new TwitterAuthClient();
        authClient.authorize((Activity) context, new TwitterAuthClient.Callback() {
            @Override
            public void success(TwitterAuthClient.Session session) {
                SDKUtil.log("twitter login success");
                // Success message example: {'uid':'42', 'name':'alice', 'token':'abc', 'secret':'def'}.
                String data = "{'uid':'" + session.userId + "', 'name':'" + session.screenName + "', 'token':'"
                        + session.token + "', 'secret':'" + session.secret + "'}";
                listener.afterLogin(STATUS_SUCCESS, data);
            }

            @Override
            public void failure(String reason) {
                SDKUtil.log("twitter login failed: " + reason);
                listener.afterLogin(STATUS_FAILED, reason);
            }
        });
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data){
        // Results that arrive before any login has run are dropped.
        if (authClient != null) {
            authClient.onActivityResult(requestCode, resultCode, data);
        }
    }
}

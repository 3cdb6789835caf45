package com.dorsator.sdk.share;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.dorsator.sdk.SDKUtil;
import com.twitter.sdk.TwitterApi;

public class TwitterShare {
    private static Handler handler = null;
    private static final Object LOCK = new Object();

    /**
     * Posts msg as a status through Twitter's API on the share thread, started on first use.
     */
    public static void SendInstallShare(final Context context, final String msg, final String consumerKey) {
        synchronized (LOCK) {
            if (handler == null) {
                HandlerThread thread = new HandlerThread("TwitterShare");
                thread.start();
                handler = new Handler(thread.getLooper());
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    long id = TwitterApi.post(consumerKey, msg);
                    SDKUtil.log("twitter install share posted: " + id);
                } catch (Exception e) {
                    SDKUtil.log("twitter install share failed: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Opens the Twitter app's share screen with text as the subject and msgText as the text.
     */
    public static void sendShare(Context context, String text, String msgText) {
        if (!new ShareBuilder(context, ShareBuilder.SHARE_TYPE_TWITTER).show(text, msgText, null)) {
            SDKUtil.log("twitter share: Twitter app not found");
        }
    }
}

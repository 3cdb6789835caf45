package com.dorsator.sdk.share;

import android.content.Context;
import android.os.Handler;

public class TwitterShare {
    private static Handler handler = null;
    private static final Object LOCK = new Object();

    public static void SendInstallShare(final Context context, final String msg, final String consumerKey) {
    }

    public static void sendShare(Context context, String text, String msgText) {
    }
}

// Stand-in for the Facebook SDK (a sign-in, share and ad service this machine cannot reach and whose
// SDK cannot go on Maven's class path). Only the members the SDK calls.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookDialogs;
import com.facebook.share.model.AppInviteContent;

/**
 * App invites need the Facebook app; the invite is asked with FacebookDialogs.INVITE_REQUEST_CODE.
 */
public class AppInviteDialog {
    public AppInviteDialog(Activity activity) {
    }

    public int getRequestCode() {
        return FacebookDialogs.INVITE_REQUEST_CODE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        FacebookDialogs.register(callbackManager, getRequestCode(), callback, new FacebookDialogs.Reader<Result>() {
            @Override
            public Result read(Intent data) {
                return new Result();
            }
        });
    }

    public static boolean canShow() {
        return FacebookSdk.getApplicationContext() != null
                && FacebookDialogs.isAppInstalled(FacebookSdk.getApplicationContext());
    }

    public static void show(Activity activity, AppInviteContent content) {
        Bundle args = new Bundle();
        args.putString("app_link_url", content.applinkUrl);
        args.putString("preview_image_url", content.previewImageUrl);
        FacebookDialogs.start(activity, FacebookDialogs.INVITE_REQUEST_CODE, FacebookDialogs.ACTION_INVITE, args);
    }

    public static final class Result {
    }
}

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
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

/**
 * A link can be shared through the web dialog, a photo only through the Facebook app. A success
 * result's "postId" extra is the post's id (none when the user closed the post unsent).
 */
public class ShareDialog {
    private final Activity activity;
    private int requestCode = FacebookDialogs.SHARE_REQUEST_CODE;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class
                || contentType == SharePhotoContent.class && FacebookSdk.getApplicationContext() != null
                && FacebookDialogs.isAppInstalled(FacebookSdk.getApplicationContext());
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback,
            int requestCode) {
        this.requestCode = requestCode;
        FacebookDialogs.register(callbackManager, requestCode, callback, new FacebookDialogs.Reader<Sharer.Result>() {
            @Override
            public Sharer.Result read(Intent data) {
                return new Sharer.Result(data.getStringExtra(FacebookDialogs.EXTRA_POST_ID));
            }
        });
    }

    public void show(Object content) {
        Bundle args = new Bundle();
        if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            args.putString("title", link.contentTitle);
            args.putString("description", link.contentDescription);
            args.putString("picture", String.valueOf(link.imageUrl));
            args.putString("link", String.valueOf(link.contentUrl));
        } else if (content instanceof SharePhotoContent) {
            args.putInt("photos", ((SharePhotoContent) content).photos.size());
        }
        FacebookDialogs.start(activity, requestCode, FacebookDialogs.ACTION_SHARE, args);
    }
}

// Stand-in for the Facebook SDK (a sign-in, share and ad service this machine cannot reach and whose
// SDK cannot go on Maven's class path): how its dialogs reach the Facebook app and read its answer.
package com.facebook.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

/**
 * A dialog is an intent started for a result: to the Facebook app (com.facebook.katana) when it is
 * installed, else to the web dialog. The answer comes back to the activity's onActivityResult:
 * an "error" extra is an error, RESULT_CANCELED a cancel, anything else a success read from the
 * result's extras.
 */
public final class FacebookDialogs {
    public static final String KATANA_PACKAGE = "com.facebook.katana";
    public static final String ACTION_APP = "com.facebook.platform.PLATFORM_ACTIVITY";
    public static final String ACTION_WEB = "com.facebook.platform.WEB_DIALOG";
    public static final String EXTRA_PROTOCOL_ACTION = "com.facebook.platform.protocol.PROTOCOL_ACTION";
    public static final String EXTRA_ARGS = "com.facebook.platform.protocol.METHOD_ARGS";

    public static final String ACTION_LOGIN = "com.facebook.platform.action.request.LOGIN_DIALOG";
    public static final String ACTION_SHARE = "com.facebook.platform.action.request.FEED_DIALOG";
    public static final String ACTION_INVITE = "com.facebook.platform.action.request.APPINVITES_DIALOG";

    /** Result extras. */
    public static final String EXTRA_ERROR = "error";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_POST_ID = "postId";

    public static final int LOGIN_REQUEST_CODE = 20001;
    public static final int INVITE_REQUEST_CODE = 20002;
    public static final int SHARE_REQUEST_CODE = 20003;

    /** Reads a success result; throws FacebookException when the result lacks what it needs. */
    public interface Reader<R> {
        R read(Intent data);
    }

    private FacebookDialogs() {
    }

    public static boolean isAppInstalled(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(KATANA_PACKAGE, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void start(Activity activity, int requestCode, String protocolAction, Bundle args) {
        boolean app = isAppInstalled(activity);
        Intent intent = new Intent(app ? ACTION_APP : ACTION_WEB);
        if (app) {
            intent.setPackage(KATANA_PACKAGE);
        }
        intent.putExtra(EXTRA_PROTOCOL_ACTION, protocolAction);
        intent.putExtra(EXTRA_ARGS, args);
        activity.startActivityForResult(intent, requestCode);
    }

    public static <R> void register(CallbackManager callbackManager, int requestCode,
            final FacebookCallback<R> callback, final Reader<R> reader) {
        ((CallbackManager.Registry) callbackManager).register(requestCode, new CallbackManager.Registry.Handler() {
            @Override
            public void handle(int resultCode, Intent data) {
                String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
                if (error != null) {
                    callback.onError(new FacebookException(error));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    R result;
                    try {
                        result = reader.read(data == null ? new Intent() : data);
                    } catch (FacebookException e) {
                        callback.onError(e);
                        return;
                    }
                    callback.onSuccess(result);
                }
            }
        });
    }
}

/*
 * Offers two ways to invite Facebook friends. invite opens a WebViewDialog on the invite URL, with
 * callbackInfo as the "callback" query value. nativeInvite uses Facebook's AppInviteDialog and
 * reports the outcome through GBListener.afterFBInvite. That report depends on the host activity
 * passing its results to onActivityResult. Each nativeInvite call replaces the stored request code
 * and CallbackManager, so only the most recent dialog's result is routed.
 */
package com.dorsator.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.dorsator.sdk.webdialog.WebViewDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * SDKInviter: invite facebook friends
 * <p>
 */
public class SDKInviter {
    /**
     * Both fields are overwritten by each invite call.
     */
    private static Context context;
    private static String callbackInfo;

    /**
     * Holds the request code of the last AppInviteDialog. It stays 0 until nativeInvite has run.
     */
    private static int requestCode = 0;
    private static CallbackManager callbackManager;
    private static Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    public static void invite(Context context, String callbackInfo) {
        SDKInviter.context = context;
        SDKInviter.callbackInfo = callbackInfo;

        Map<String, String> map = new HashMap<>();
        map.put("callback", callbackInfo);
        // The single "callback" entry becomes the query string appended after "?" below.
        String param = URLConnectionHelper.makeUrlParam(map);

        String url = SDKUtil.URL_INVITE_FACEBOOK + "?" + param;
        SDKUtil.log(url);
        WebViewDialog dialog = new WebViewDialog(context, url, null, Object.class, GameBegin.webViewMargin);
        dialog.show();
    }

    public static void nativeInvite(Context context, String appLinkUrl, String previewImageUrl, final GBListener listener) {
        FacebookCallback<AppInviteDialog.Result> callback = new FacebookCallback<AppInviteDialog.Result>() {
            @Override
            public void onSuccess(AppInviteDialog.Result result) {
                if (listener != null) {
                    listener.afterFBInvite("success");
                }

                SDKUtil.log("FB Invite Success!");
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.afterFBInvite("canceled");
                }

                SDKUtil.log("FB Invite Canceled!");
            }

            @Override
            public void onError(FacebookException e) {
                if (listener != null) {
                    // The listener receives "success", "canceled" or the exception text, so it
                    // tells the outcomes apart by the string alone.
                    listener.afterFBInvite(e.toString());
                }

                SDKUtil.log(String.format("FB Invite Error: %s", e.toString()));
            }
        };

        // context must be an Activity; any other Context throws ClassCastException here.
        AppInviteDialog appInviteDialog = new AppInviteDialog((Activity) context);
        requestCode = appInviteDialog.getRequestCode();
        // A new CallbackManager is created on every call, replacing the previous one, so an
        // earlier dialog's result no longer reaches its callback.
        callbackManager = CallbackManager.Factory.create();
        appInviteDialog.registerCallback(callbackManager, callback);

        AppInviteContent.Builder builder = new AppInviteContent.Builder();
        // Null or empty URLs are left unset instead of being passed to the builder.
        if (appLinkUrl != null && !appLinkUrl.equals("")) {
            builder.setApplinkUrl(appLinkUrl);
        }
        if (previewImageUrl != null && !previewImageUrl.equals("")) {
            builder.setPreviewImageUrl(previewImageUrl);
        }
        AppInviteContent appInviteContent = builder.build();

        // When the dialog cannot be shown, only a log line is written and the listener is never
        // called.
        if (AppInviteDialog.canShow()) {
            AppInviteDialog.show((Activity)context, appInviteContent);
        } else {
            SDKUtil.log("Cannot present App Invite Dialog.");
        }
    }

    /**
     * The host activity may forward every result here. Codes other than the last dialog's, and
     * every result before the first native invite, are dropped.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != SDKInviter.requestCode || callbackManager == null) {
            return;
        }
        // The CallbackManager hands the result to the callback registered in nativeInvite.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}

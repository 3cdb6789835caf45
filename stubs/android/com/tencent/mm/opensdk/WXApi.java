// Stand-in for the WeChat open API (the share entry of the WeChat app, which this machine cannot have).
// Written from its one caller, WXShare.
package com.tencent.mm.opensdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.TextUtils;

import java.io.File;

/**
 * A message is sent to the WeChat app (com.tencent.mm) as an ACTION_SEND_MESSAGE broadcast; WeChat
 * answers through the EXTRA_RESPONSE ResultReceiver: result code = errCode (ERR_*), bundle
 * EXTRA_ERR_STR. send* return false when the message can't be sent (no registered app id, WeChat
 * missing, bad arguments).
 */
public class WXApi {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String ACTION_SEND_MESSAGE = "com.tencent.mm.opensdk.action.SEND_MESSAGE";
    public static final String EXTRA_APP_ID = "appId";
    public static final String EXTRA_SCENE = "scene";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_DESCRIPTION = "description";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_IMAGE_PATH = "imagePath";
    public static final String EXTRA_RESPONSE = "response";
    public static final String EXTRA_ERR_STR = "errStr";

    public static final int SCENE_SESSION = 0;
    public static final int SCENE_TIMELINE = 1;
    public static final int SCENE_FAVORITE = 2;

    public static final int ERR_OK = 0;
    public static final int ERR_USER_CANCEL = -2;
    public static final int ERR_SENT_FAILED = -3;

    public interface EventHandler {
        void onResp(int errCode, String errStr);
    }

    private final Context context;
    private String registeredAppId;

    private WXApi(Context context) {
        this.context = context;
    }

    /** checkSignature (checking WeChat's signing certificate) is not modelled. */
    public static WXApi createWXAPI(Context context, String appId, boolean checkSignature) {
        // The appId argument is ignored here, so send returns false until registerApp succeeds;
        // the WeChat SDK's factory keeps the id it is given.
        return new WXApi(context);
    }

    public boolean registerApp(String appId) {
        registeredAppId = TextUtils.isEmpty(appId) ? null : appId;
        return registeredAppId != null;
    }

    public boolean isWXAppInstalled() {
        try {
            return context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean sendWebpage(String title, String description, String url, int scene, EventHandler handler) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Bundle message = new Bundle();
        message.putString(EXTRA_TYPE, "webpage");
        message.putString(EXTRA_TITLE, title);
        message.putString(EXTRA_DESCRIPTION, description);
        message.putString(EXTRA_URL, url);
        return send(message, scene, handler);
    }

    public boolean sendImage(String path, int scene, EventHandler handler) {
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        Bundle message = new Bundle();
        message.putString(EXTRA_TYPE, "image");
        message.putString(EXTRA_IMAGE_PATH, path);
        return send(message, scene, handler);
    }

    private boolean send(Bundle message, int scene, final EventHandler handler) {
        if (registeredAppId == null || !isWXAppInstalled()) {
            return false;
        }
        Intent intent = new Intent(ACTION_SEND_MESSAGE).setPackage(WECHAT_PACKAGE).putExtras(message);
        intent.putExtra(EXTRA_APP_ID, registeredAppId);
        intent.putExtra(EXTRA_SCENE, scene);
        // WeChat's answer comes back through this ResultReceiver on the main looper; the real SDK
        // instead delivers responses to the app's wxapi.WXEntryActivity, whose handleIntent passes
        // them to an IWXAPIEventHandler.
        intent.putExtra(EXTRA_RESPONSE, new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int errCode, Bundle resp) {
                handler.onResp(errCode, resp == null ? null : resp.getString(EXTRA_ERR_STR));
            }
        });
        context.sendBroadcast(intent);
        return true;
    }
}

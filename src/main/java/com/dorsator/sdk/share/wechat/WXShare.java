/*
 * Sends webpages and images to WeChat and reports every outcome to one listener. The constructor
 * creates the API and registers the app before any send. Each send first checks that WeChat is
 * installed. It then hands WeChat the shared event handler, which forwards WeChat's response code
 * and supplies a text when WeChat gives none.
 */
package com.dorsator.sdk.share.wechat;

import android.content.Context;

import com.dorsator.sdk.GameBegin;
import com.dorsator.sdk.SDKUtil;
import com.tencent.mm.opensdk.WXApi;

/**
 * Shares to WeChat through its API registered with GameBegin.WXAppId. The outcome goes to
 * listener.call(code, desc): WeChat's answer (0 sent, -2 canceled, other codes failed),
 * CODE_NOT_INSTALLED when WeChat is missing, WXApi.ERR_SENT_FAILED when the message can't be sent.
 */
public class WXShare {
    public static final String SHARE_TYPE_SESSION = "session";
    public static final String SHARE_TYPE_TIMELINE = "timeline";
    public static final String SHARE_TYPE_FAVORITE = "favorite";

    public static final int CODE_NOT_INSTALLED = -100;

    private WXApi api;
    /**
     * One listener serves every send made through this instance.
     */
    private WXCallbackListener listener;

    private WXApi.EventHandler handler = new WXApi.EventHandler() {
        @Override
        public void onResp(int errCode, String errStr) {
            SDKUtil.log("wechat share: " + errCode + " " + errStr);
            // When WeChat gives no text, one is chosen by code: ERR_OK gives "success",
            // ERR_USER_CANCEL gives "cancel" and any other code gives "failed".
            if (errStr == null) {
                errStr = errCode == WXApi.ERR_OK ? "success" : errCode == WXApi.ERR_USER_CANCEL ? "cancel" : "failed";
            }
            listener.call(errCode, errStr);
        }
    };

    public WXShare(Context context, boolean checkSignature, WXCallbackListener listener) {
        this.listener = listener;
        // The same GameBegin.WXAppId is used to create the API and to register the app.
        api = WXApi.createWXAPI(context, GameBegin.WXAppId, checkSignature);
        api.registerApp(GameBegin.WXAppId);
    }

    /**
     * shareType: SHARE_TYPE_TIMELINE or SHARE_TYPE_FAVORITE, anything else shares to a chat.
     */
    public void sendWebpage(String title, String description, String url, String shareType) {
        // equals is called on the constants, so a null shareType is allowed. Example: "timeline"
        // gives SCENE_TIMELINE, while null or "session" gives SCENE_SESSION.
        int scene = SHARE_TYPE_TIMELINE.equals(shareType) ? WXApi.SCENE_TIMELINE
                : SHARE_TYPE_FAVORITE.equals(shareType) ? WXApi.SCENE_FAVORITE : WXApi.SCENE_SESSION;
        // When WeChat is missing, isInstalled has already reported CODE_NOT_INSTALLED and nothing
        // is sent.
        if (isInstalled()) {
            checkSent(api.sendWebpage(title, description, url, scene, handler));
        }
    }

    public void sendImage(String path) {
        if (isInstalled()) {
            // Images always go to the chat scene; there is no scene choice here.
            checkSent(api.sendImage(path, WXApi.SCENE_SESSION, handler));
        }
    }

    private boolean isInstalled() {
        // Reports to the listener as a side effect, so callers only need to stop when this returns
        // false.
        if (!api.isWXAppInstalled()) {
            listener.call(CODE_NOT_INSTALLED, "WeChat not installed");
            return false;
        }
        return true;
    }

    private void checkSent(boolean sent) {
        // A send the API refuses is reported here at once; a send it accepts is reported later
        // through the handler's onResp.
        if (!sent) {
            listener.call(WXApi.ERR_SENT_FAILED, "send failed");
        }
    }
}

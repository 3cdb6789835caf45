package com.dorsator.sdk.share.wechat;

import android.content.Context;

public class WXShare {
    public WXShare(Context context, boolean checkSignature, WXCallbackListener listener) {
    }

    public void sendWebpage(String title, String description, String url, String shareType) {
    }

    public void sendImage(String path) {
    }
}

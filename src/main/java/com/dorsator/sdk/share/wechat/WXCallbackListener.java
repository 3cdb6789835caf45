/*
 * Receives the outcome of a share as a numeric code and a text description.
 */
package com.dorsator.sdk.share.wechat;

public interface WXCallbackListener {
    void call(int code, String desc);
}

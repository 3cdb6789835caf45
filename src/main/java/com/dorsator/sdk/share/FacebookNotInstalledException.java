/*
 * Unchecked exception thrown by FacebookShare.photo when the Facebook app package is not
 * installed.
 */
package com.dorsator.sdk.share;

public class FacebookNotInstalledException extends RuntimeException {
    public FacebookNotInstalledException() {
    }

    public FacebookNotInstalledException(String detailMessage) {
        super(detailMessage);
    }
}

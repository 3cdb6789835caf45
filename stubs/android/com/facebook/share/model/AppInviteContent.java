// Stand-in for the Facebook SDK (a sign-in, share and ad service this machine cannot reach and whose
// SDK cannot go on Maven's class path). Only the members the SDK calls.
package com.facebook.share.model;

public final class AppInviteContent {
    public String applinkUrl;
    public String previewImageUrl;

    public static class Builder {
        private final AppInviteContent content = new AppInviteContent();

        public Builder setApplinkUrl(String url) {
            content.applinkUrl = url;
            return this;
        }

        public Builder setPreviewImageUrl(String url) {
            content.previewImageUrl = url;
            return this;
        }

        public AppInviteContent build() {
            return content;
        }
    }
}

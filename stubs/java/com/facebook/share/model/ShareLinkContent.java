// Stand-in for the Facebook SDK's com.facebook.share.model.ShareLinkContent: a link with a title and an image
// (ShareDialog posts nothing, so none of them is kept).
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent extends ShareContent {

    private ShareLinkContent() {
    }

    public static final class Builder {

        public Builder setContentTitle(String contentTitle) {
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent();
        }
    }
}

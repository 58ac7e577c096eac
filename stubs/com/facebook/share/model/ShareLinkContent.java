package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

/**
 * Stand-in for Facebook's SDK (Facebook can't be had here): a link to share.
 */
public class ShareLinkContent extends ShareContent {

    ShareLinkContent(Bundle extras) {
        super(extras);
    }

    public static class Builder extends ShareContent.Builder<Builder> {

        public Builder setContentTitle(String contentTitle) {
            return put("contentTitle", contentTitle);
        }

        public Builder setContentDescription(String contentDescription) {
            return put("contentDescription", contentDescription);
        }

        public Builder setImageUrl(Uri imageUrl) {
            extras.putParcelable("imageUrl", imageUrl);
            return this;
        }

        public ShareLinkContent build() {
            // The built content shares the builder's Bundle, so setters called after build() still
            // change it; the SDK copies the fields.
            return new ShareLinkContent(extras);
        }
    }
}

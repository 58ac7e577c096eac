package com.facebook.share.model;

import android.net.Uri;

/**
 * Stand-in for Facebook's SDK (Facebook can't be had here): a video file on the device to share.
 */
public class ShareVideo {

    /**
     * No getLocalUrl() in this stub, unlike the SDK's ShareVideo.
     */
    final Uri localUrl;

    ShareVideo(Uri localUrl) {
        this.localUrl = localUrl;
    }

    public static class Builder {

        private Uri localUrl;

        public Builder setLocalUrl(Uri localUrl) {
            this.localUrl = localUrl;
            return this;
        }

        public ShareVideo build() {
            return new ShareVideo(localUrl);
        }
    }
}

package com.facebook.share.model;

import android.net.Uri;

/**
 * Stand-in for Facebook's SDK (Facebook can't be had here): a picture to share, by its address.
 */
public class SharePhoto {

    /**
     * Only a URL in this stub; the SDK's SharePhoto can also hold a Bitmap.
     */
    final Uri imageUrl;

    SharePhoto(Uri imageUrl) {
        this.imageUrl = imageUrl;
    }

    public static class Builder {

        private Uri imageUrl;

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(imageUrl);
        }
    }
}

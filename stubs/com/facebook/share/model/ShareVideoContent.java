package com.facebook.share.model;

import android.os.Bundle;

/**
 * Stand-in for Facebook's SDK (Facebook can't be had here): a video to share, with its preview
 * picture.
 */
public class ShareVideoContent extends ShareContent {

    ShareVideoContent(Bundle extras) {
        super(extras);
    }

    public static class Builder extends ShareContent.Builder<Builder> {

        public Builder setContentTitle(String contentTitle) {
            return put("contentTitle", contentTitle);
        }

        public Builder setContentDescription(String contentDescription) {
            return put("contentDescription", contentDescription);
        }

        public Builder setVideo(ShareVideo video) {
            // Only the video's local URL goes in; the SDK keeps the whole ShareVideo, read back
            // with getVideo().
            extras.putParcelable("video", video.localUrl);
            return this;
        }

        public Builder setPreviewPhoto(SharePhoto previewPhoto) {
            extras.putParcelable("previewPhoto", previewPhoto.imageUrl);
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent(extras);
        }
    }
}

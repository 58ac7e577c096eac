package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in for Facebook's SDK (Facebook can't be had here): pictures to share.
 */
public class SharePhotoContent extends ShareContent {

    SharePhotoContent(Bundle extras) {
        super(extras);
    }

    public static class Builder extends ShareContent.Builder<Builder> {

        private final ArrayList<Uri> photos = new ArrayList<Uri>();

        public Builder addPhoto(SharePhoto photo) {
            // Keeps only the photo's URL in this stub; the SDK keeps the whole SharePhoto.
            photos.add(photo.imageUrl);
            return this;
        }

        public SharePhotoContent build() {
            extras.putParcelableArrayList("photos", photos);
            return new SharePhotoContent(extras);
        }
    }
}

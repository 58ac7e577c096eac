package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Facebook's SDK (Facebook can't be had here): what a share dialog shares, kept as
 * the extras the dialog's screen is started with. The builders hold the fields every kind of
 * content has.
 */
public class ShareContent {

    /**
     * Every field lives only in this Bundle in this stub; the SDK's ShareContent has typed getters
     * such as getContentUrl() instead.
     */
    final Bundle extras;

    ShareContent(Bundle extras) {
        this.extras = extras;
    }

    public Bundle getExtras() {
        return extras;
    }

    @SuppressWarnings("unchecked")
    public abstract static class Builder<B extends Builder<B>> {

        final Bundle extras = new Bundle();

        public B setContentUrl(Uri contentUrl) {
            extras.putParcelable("contentUrl", contentUrl);
            return (B) this;
        }

        public B setPlaceId(String placeId) {
            extras.putString("placeId", placeId);
            return (B) this;
        }

        public B setPeopleIds(List<String> peopleIds) {
            extras.putStringArrayList("peopleIds", new ArrayList<String>(peopleIds));
            return (B) this;
        }

        B put(String key, String value) {
            extras.putString(key, value);
            return (B) this;
        }
    }
}

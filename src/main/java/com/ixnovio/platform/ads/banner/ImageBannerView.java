/*
 * Adapts the platform's image carousel to this package's AdBannerInfo and to a simpler listener.
 * setImageResources wraps the caller's listener in one of the platform's type, converts the
 * arguments between the two, and hands the list and the wrapper to the parent.
 */
package com.ixnovio.platform.ads.banner;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The platform's image carousel, for the ads' banners: the same carousel, with the ads' listener,
 * which loads a picture by its url alone.
 */
public class ImageBannerView extends com.ixnovio.platform.api.ad.banner.ImageBannerView {

    public ImageBannerView(Activity activity) {
        super(activity);
    }

    public void setImageResources(ArrayList<AdBannerInfo> infos, final ImageBannerViewListener listener) {
        // The list is copied into a list of the base type because Java generics are invariant. The
        // parent's two-argument overload is the one called.
        setImageResources(new ArrayList<com.ixnovio.platform.api.ad.banner.AdBannerInfo>(infos),
                new com.ixnovio.platform.api.ad.banner.ImageBannerView.ImageBannerViewListener() {
                    @Override
                    public void onImageClick(com.ixnovio.platform.api.ad.banner.AdBannerInfo info, int position, View imageView) {
                        // The cast relies on the carousel handing back the items it was given,
                        // which are all of this package's type.
                        listener.onImageClick((AdBannerInfo) info, position, imageView);
                    }

                    @Override
                    public void displayImage(String imageURL, int position, ImageView imageView) {
                        // The position is dropped; only the url and the view reach the caller.
                        listener.displayImage(imageURL, imageView);
                    }
                });
    }

    public interface ImageBannerViewListener {
        void onImageClick(AdBannerInfo info, int position, View imageView);

        void displayImage(String imageURL, ImageView imageView);
    }
}

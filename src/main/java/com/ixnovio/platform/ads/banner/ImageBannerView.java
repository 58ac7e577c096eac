package com.ixnovio.platform.ads.banner;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import java.util.ArrayList;

/**
 * A carousel of ad pictures: one ImageView per AdBannerInfo, shown in turn once
 * startImageCycle is called. The listener loads each picture and handles its taps.
 */
public class ImageBannerView {

    private static final int CYCLE_INTERVAL_MS = 5000;

    private final Activity activity;
    private final ViewFlipper bannerViewFrame;

    public ImageBannerView(Activity activity) {
        this.activity = activity;
        bannerViewFrame = new ViewFlipper(activity);
        bannerViewFrame.setFlipInterval(CYCLE_INTERVAL_MS);
    }

    public void setImageResources(ArrayList<AdBannerInfo> infos, final ImageBannerViewListener listener) {
        bannerViewFrame.removeAllViews();
        for (int i = 0; i < infos.size(); i++) {
            final AdBannerInfo info = infos.get(i);
            final int position = i;
            ImageView imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onImageClick(info, position, v);
                }
            });
            bannerViewFrame.addView(imageView);
            listener.displayImage(info.getImg_url(), imageView);
        }
    }

    public View getBannerViewFrame() {
        return bannerViewFrame;
    }

    public void startImageCycle() {
        bannerViewFrame.startFlipping();
    }

    public interface ImageBannerViewListener {
        void onImageClick(AdBannerInfo info, int position, View imageView);

        void displayImage(String imageURL, ImageView imageView);
    }
}

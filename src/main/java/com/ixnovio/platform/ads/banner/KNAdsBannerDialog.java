/*
 * Builds a dialog whose content is an ImageBannerView carousel over the given banners. Each tap
 * dismisses the dialog, opens the banner's invoke url when one is set, and always sends the click
 * report with the banner's three ids. Each image is fetched with its own ImageRequest, added to a
 * request queue obtained from Volley.getInstance() for the activity.
 */
package com.ixnovio.platform.ads.banner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ixnovio.platform.ads.helper.BaseUtils;
import com.ixnovio.platform.ads.helper.KNAdsLog;
import com.ixnovio.platform.ads.resource.KNPlatformResource;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.ImageRequest;
import com.ixnovio.platform.android.volley.toolbox.Volley;

import java.util.ArrayList;

/**
 * A dialog showing the banners it is handed as a carousel. Tapping one closes the dialog, opens
 * its link and reports the click.
 */
public class KNAdsBannerDialog extends Dialog {

    private static final String TAG = "KNAdsBannerDialog";

    /** Passed around as ordinals: keep the order. */
    public enum AdBannerType {
        MIDDLE_BANNER, FULLSCREEN_BANNER, VIDEO_BANNER
    }

    // The type and the picture count are taken as given; every type is shown the same way.
    public KNAdsBannerDialog(final Activity activity, int bannerType, int picCount, ArrayList<AdBannerInfo> infos) {
        // The dialog theme is looked up by its resource name at run time.
        super(activity, KNPlatformResource.getInstance().getStyleResourceId(activity, "Ads.CommonDialog"));
        ImageBannerView bannerView = new ImageBannerView(activity);
        bannerView.setImageResources(infos, new ImageBannerView.ImageBannerViewListener() {
            @Override
            public void onImageClick(AdBannerInfo info, int position, View imageView) {
                // The dialog is dismissed first, so it is gone before the viewer activity starts.
                dismiss();
                if (!TextUtils.isEmpty(info.getInvoke_url())) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getInvoke_url())));
                }
                // The click is reported even when there is no url to open.
                BaseUtils.sendClickRequest(info.getAdid(), info.getImgid(), info.getTarget_appid());
            }

            @Override
            public void displayImage(String imageURL, final ImageView imageView) {
                // Passing 0 for both maximum width and height puts no size limit on the decoded
                // bitmap. On error only a log line is written, and the view keeps whatever it
                // held.
                Volley.getInstance().newRequestQueue(activity).add(new ImageRequest(imageURL, new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        imageView.setImageBitmap(response);
                    }
                }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        KNAdsLog.e(TAG, "displayImage-->onErrorResponse" + error.toString());
                    }
                }));
            }
        });
        setContentView(bannerView.getBannerViewFrame());
        // The cycle starts only after the frame has been set as the dialog's content.
        bannerView.startImageCycle();
    }
}

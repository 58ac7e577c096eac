/*
 * Shows an ad bitmap in a full-screen dialog, centred inside a screen-sized frame, with a close
 * button in the top-left corner. onCreate first calls calculateSize, which reads the display
 * metrics, picks the orientation, and fills the scale factors and ad size that the layout code
 * then uses. All sizes are scaled from a 750x1334 reference, or 1334x750 in landscape. Tapping the
 * ad dismisses the dialog, opens the ad's invoke URL if there is one, reports the click and
 * notifies the interstitial's extend listener; the close button only dismisses and notifies. Every
 * dismiss recycles the bitmap, so callers must not use it after the dialog closes.
 */
package com.ixnovio.platform.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixnovio.platform.ads.KNAdsPlatform;
import com.ixnovio.platform.ads.api.KNInterstitial;
import com.ixnovio.platform.ads.banner.AdBannerInfo;
import com.ixnovio.platform.ads.helper.BaseUtils;
import com.ixnovio.platform.ads.resource.KNPlatformResource;

public class InterstitialDialog extends Dialog {

    /**
     * Screen size in pixels from the display metrics, set by calculateSize; also used as the size
     * of the content frame.
     */
    private int width_  = 0;
    private int height_ = 0;
    private boolean isLandscape;
    /**
     * Screen size divided by the reference size on each axis; set by isLandscape.
     */
    private float scale_w;
    private float scale_h;
    private Activity activity;

    private Bitmap bitmap;

    /**
     * Ad size in pixels with a 4:3 ratio, its long side matching the screen's long side.
     */
    private int adWidth;
    private int adHeight;
    private AdBannerInfo info;

    public InterstitialDialog(Activity activity, Bitmap bitmap, AdBannerInfo info){
        super(activity,
              KNPlatformResource.getInstance()
                                .getStyleResourceId(activity, "Ads.CommonDialog"));
        // Flag is set on the dialog's own window, independent of whether the activity is
        // full-screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.activity = activity;
        this.bitmap   = bitmap;
        this.info     = info;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        calculateSize();
        
        // Both orientations use the long-side factor. For 1920x1080 landscape, scale_w is
        // 1920/1334 ≈ 1.439, so button_w = 74 and button_pw = 14.
        int button_w   = isLandscape ? ( int )(scale_w * 52 ) : ( int )(scale_h * 52);
        int button_pw  = isLandscape ? ( int )(scale_w * 10 ) : ( int )(scale_h * 10);

        RelativeLayout.LayoutParams frameBoundParams = new RelativeLayout.LayoutParams(width_, height_);
        boolean fullScreen = (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = !fullScreen ? frame.top : 0;
        // Centres the frame vertically: the decor height, minus the status bar when the activity
        // is not full-screen, minus height_, halved. A 1080 decor with no status bar and height_
        // 1080 gives 0.
        int y_ = (activity.getWindow().getDecorView().getMeasuredHeight() - statusBarHeight - height_) / 2;
        frameBoundParams.topMargin = y_;

        RelativeLayout frameBound = new RelativeLayout(activity);
        RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(adWidth, adHeight);
        // The frame is screen-sized, so centring leaves equal margins around the ad.
        bannerParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        ImageView banner = new ImageView(activity);
        // Set as a background, so the bitmap is stretched to exactly adWidth x adHeight.
        banner.setBackgroundDrawable(new BitmapDrawable(bitmap));
        frameBound.addView(banner, bannerParams);

        RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(button_w, button_w);
        closeButtonParams.topMargin  = button_pw;
        closeButtonParams.leftMargin = button_pw;

        ImageView closeButton = new ImageView(activity);
        closeButton.setImageResource(KNPlatformResource.getInstance()
                                        .getDrawableResourceId(activity, "k9_ads_close_btn"));
        closeButton.setPadding(button_pw, button_pw, button_pw, button_pw);
        // Added after the banner so it draws on top; the padding shrinks the icon inside its
        // button_w square.
        frameBound.addView(closeButton, closeButtonParams);

        banner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismiss runs first, which recycles the bitmap, before any external view is
                // opened.
                dismiss();

                if(!TextUtils.isEmpty(info.getInvoke_url())){
                    Uri uri = Uri.parse(info.getInvoke_url());
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            uri);
                    // Started from the platform root activity, not the dialog's activity.
                    KNAdsPlatform.getInstance().getRootActivity().startActivity(intent);
                }

                // The click is reported on every ad tap, whether or not a URL was opened.
                BaseUtils.sendClickRequest(info.getAdid(), info.getImgid(), info.getTarget_appid());
                // The listener is optional; both the ad tap and the close button fire onAdClosed.
                if(KNInterstitial.getInstance().getExtendListener() != null){
                    KNInterstitial.getInstance().getExtendListener().onAdClosed();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if(KNInterstitial.getInstance().getExtendListener() != null){
                    KNInterstitial.getInstance().getExtendListener().onAdClosed();
                }
            }
        });

        // Content is laid out at width_ x height_ with the top margin computed above.
        setContentView(frameBound,frameBoundParams);
    }

    @Override
    public void dismiss() {
        if(bitmap != null) {
            // Frees the pixel memory; the bitmap passed to the constructor is unusable after this.
            bitmap.recycle();
        }
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back goes through dismiss, so the bitmap is recycled, but the listener is not notified.
        dismiss();
    }

    /**
     * Landscape means strictly wider than tall; a square screen counts as portrait. For 1080x1920
     * portrait, scale_w = 1080/750 = 1.44.
     */
    private boolean isLandscape() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        width_ = dm.widthPixels;
        height_ = dm.heightPixels;

        if (dm.heightPixels < dm.widthPixels) {
            scale_w = width_ / 1334f;
            scale_h = height_ / 750f;
        } else {
            scale_w = width_ / 750f;
            scale_h = height_ / 1334f;
        }
        return (dm.heightPixels < dm.widthPixels);
    }

    /**
     * Must run before any layout, since it sets every size onCreate uses. Landscape 1920x1080
     * gives scale_h 1.44, so adWidth = 1382 and adHeight = 1036; in portrait the two are swapped
     * and use scale_w.
     */
    private void calculateSize() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        width_ = dm.widthPixels;
        height_ = dm.heightPixels;

        isLandscape = isLandscape();
        if (isLandscape) {
            adWidth = ( int )(scale_h * 960);
            adHeight = ( int )(scale_h * 720);
        } else {
            adWidth = ( int )(scale_w * 720);
            adHeight = ( int )(scale_w * 960);
        }
    }
}

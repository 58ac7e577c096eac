/*
 * Builds an in-app update prompt: a RelativeLayout of caller-given size holding a title, a WebView
 * showing the page at url, and buttons, which the caller adds to its own layout via getFrameBound
 * and getParams. The constructor reads screen metrics once to derive two scale factors against a
 * 1334x750 design, and every child size, margin and text size is a design number multiplied by one
 * of them. createView must run before the getters or the add methods, because it creates the frame
 * they all add into. When isForce is false a close button continues the login through
 * PreLoginController; in both modes the update button opens the Play Store page for this app's
 * package.
 */
package com.ixnovio.platform.prelogin;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.helper.AppHelper;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.resource.KNPlatformResource;

public class UpdateWebView {

    private Activity context;
    private WebView webview;
    /**
     * When true the prompt has no close button, so the only action offered is going to the store.
     */
    private boolean isForce;
    private String url;
    /**
     * Root view created by createView; null until then and replaced on every call.
     */
    private RelativeLayout frameBound;
    private RelativeLayout.LayoutParams frameBoundParams;
    private float scale_w;
    private float scale_h;
    private boolean isLandscape;

    /**
     * Size of the whole prompt as passed by the caller, used for the frame and the title bar
     * width; unlike width_ and height_ these are not screen pixels.
     */
    private int width;
    private int height;
    /**
     * Screen size in pixels; width_ still 0 means calculateSize has not run yet.
     */
    private int width_;
    private int height_;

    public UpdateWebView(Activity context, Handler handler, boolean isForce, String url, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
        // calculateSize needs only context, which is already set at this point.
        calculateSize();
        this.isForce = isForce;
        this.url = url;
    }

    public void calculateSize() {
        // Computed once: width_ stays non-zero afterwards, so later calls keep the first
        // orientation and scales even after a rotation.
        if (width_ == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(dm);

            // A square screen counts as portrait.
            isLandscape = (dm.heightPixels < dm.widthPixels);
            width_ = dm.widthPixels;
            height_ = dm.heightPixels;

            // The divisor that matches the screen's long side is 1334 and the short side 750. For
            // example, 1920x1080 landscape gives scale_w = 1920/1334 ≈ 1.439 and scale_h =
            // 1080/750 = 1.44, while 1080x1920 portrait gives scale_w = 1.44 and scale_h ≈ 1.439.
            scale_w = isLandscape ? width_ / 1334.0F : width_ / 750.0F;
            scale_h = isLandscape ? height_ / 750.0F : height_ / 1334.0F;
        }
    }

    public RelativeLayout getFrameBound() {
        return frameBound;
    }

    public RelativeLayout.LayoutParams getParams() {
        return frameBoundParams;
    }

    /**
     * Later children of a RelativeLayout draw over earlier ones, so this order puts the buttons
     * above the WebView and the title bar.
     */
    public void createView(final boolean isAsyncLogin) {
    	
        frameBound = new RelativeLayout(context);
        frameBoundParams = new RelativeLayout.LayoutParams(width, height);
        frameBound.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(context, "new_k9_upgrade_bg"));
        frameBoundParams.leftMargin = 0;
        frameBoundParams.topMargin = 0;

        addTitleBar();
        addContent();
        addButtons(isAsyncLogin);
    }

    /**
     * Each design length picks its factor by orientation, so vertical values such as heights and
     * top margins use the /750 factor and horizontal ones use the /1334 factor. For example,
     * title_h on a 1080x1920 portrait screen is 74 × 1.44 = 106.56, cut to 106.
     */
    public void addTitleBar() {
        int title_w = width;
        int title_h = isLandscape ? (int) (74 * scale_h) : (int) (74 * scale_w);
        int title_text_max_w = isLandscape ? (int) (80 * scale_w) : (int) (80 * scale_h);

        RelativeLayout titleBar = new RelativeLayout(context);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(title_w, title_h);

        TextView updateTitleText = new TextView(context);
        updateTitleText.setText(KNPlatformResource.getInstance().getString(context, "k9_notice_upgrade_title"));
        updateTitleText.setTextColor(UIUtils.DIALOG_TITLE_COLOR);
        // Pixel units make the text scale with the screen rather than follow the user's font-size
        // setting.
        updateTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_27 * scale_w) : (int) (UIUtils.NEW_TEXT_SIZE_27 * scale_h));
        RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleTextParams.leftMargin = isLandscape ? (int) (35 * scale_w) : (int) (35 * scale_h);
        titleTextParams.topMargin = isLandscape ? (int) (22 * scale_h) : (int)(22 * scale_w);
        titleBar.addView(updateTitleText, titleTextParams);

        frameBound.addView(titleBar, titleParams);
    }

    public void addContent() {
        // These locals shadow the size fields. The box is 530x320 design units, centred, and
        // placed 90 units down so it clears the 74-unit title bar.
        int width = isLandscape ? (int) (530 * scale_w) : (int) (530 * scale_h);
        int height = isLandscape ? (int) (320 * scale_h) : (int) (320 * scale_w);
        RelativeLayout.LayoutParams webviewParams = new RelativeLayout.LayoutParams(width, height);
        webviewParams.topMargin = isLandscape ? (int) (90 * scale_h) : (int) (90 * scale_w);
        webviewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        webview = new WebView(context);
        webview.setVerticalScrollbarOverlay(true);
        webview.setHorizontalScrollbarOverlay(true);
        webview.setVerticalScrollBarEnabled(true);
        webview.setHorizontalScrollBarEnabled(false);

        // Wide viewport with overview mode fits a wide page into the small box, and zoom lets the
        // user enlarge it.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setSaveFormData(false);
        WebSettings webSettings = webview.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webview.loadUrl(url);
        // The client returns the base result, false, so links followed inside the page load in
        // this WebView instead of leaving the app.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        frameBound.addView(webview, webviewParams);
    }

    public void addButtons(final boolean isAsyncLogin) {
    	TextView updateButton = null;
        if (!isForce) {
            // On a 1920x1080 landscape screen this is 211 × 1.439 ≈ 303 by 60 × 1.44 = 86 pixels.
            int btn_w = isLandscape ? (int) (211f * scale_w) : (int) (211f * scale_h);
            int btn_h = isLandscape ? (int) (60f * scale_h) : (int) (60f * scale_w);

            RelativeLayout.LayoutParams updateParams = new RelativeLayout.LayoutParams(btn_w, btn_h);
            updateParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            updateParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            updateParams.bottomMargin = isLandscape ? (int) (25f * scale_h) : (int) (25f * scale_w);
            updateButton = new TextView(context);
            updateButton.setText(KNPlatformResource.getInstance().getString(context, "k9_notice_update_button"));
            updateButton.setGravity(Gravity.CENTER);
            updateButton.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
            updateButton.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_27 * scale_w) : (int) (UIUtils.NEW_TEXT_SIZE_27 * scale_h));
            // Border stroke is 2 px when scale_w exceeds 1, for example 1.439 on a 1920-wide
            // landscape screen, otherwise 1 px.
            updateButton.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 10, Color.TRANSPARENT,
                    UIUtils.EDIT_TXT_COLOR_GREEN, scale_w > 1 ? 2 : 1));

            // The close button sits in the top-right corner over the title bar, 97x39 design
            // units.
            btn_w = isLandscape ? (int) (97f * scale_w) : (int) (97f * scale_h);
            btn_h = isLandscape ? (int) (39f * scale_h) : (int) (39f * scale_w);
            RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(btn_w, btn_h);
            cancelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            cancelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            cancelParams.rightMargin = isLandscape ? (int) (20f * scale_w) : (int) (20f * scale_h);
            cancelParams.topMargin = isLandscape ? (int) (21f * scale_h) : (int) (21f * scale_w);
            CustomButton cancelView = new CustomButton(context);
            cancelView.setText(KNPlatformResource.getInstance().getString(context, "k9_close_key_text"));
            cancelView.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
            cancelView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_24 * scale_w) : (int) (UIUtils.NEW_TEXT_SIZE_24 * scale_h));
            UIUtils.setRoundCornerBackgroundDrawable(cancelView, isLandscape, scale_w, scale_h,
                    UIUtils.BUTTON_RADIUS_LARGE, UIUtils.BUTTON_RADIUS_SMALL,
                    UIUtils.BUTTON_SOLID_COLOR,
                    UIUtils.BUTTON_STROKE_LARGE, UIUtils.BUTTON_STROKE_SMALL);

            frameBound.addView(cancelView, cancelParams);
            frameBound.addView(updateButton, updateParams);

            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing skips the update and resumes login, using the flag passed to
                    // createView.
                    PreLoginController.getInstance().dispatchLogin(isAsyncLogin);
                }
            });

        } else {
            // Forced update: the same update button but no close, so the prompt cannot be
            // dismissed from here.
            int btn_w = isLandscape ? (int) (211f * scale_w) : (int) (211f * scale_h);
            int btn_h = isLandscape ? (int) (60f * scale_h) : (int) (60f * scale_w);

            RelativeLayout.LayoutParams updateParams = new RelativeLayout.LayoutParams(btn_w, btn_h);
            updateParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            updateParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            updateParams.bottomMargin = isLandscape ? (int) (25f * scale_h) : (int) (25f * scale_w);
            updateButton = new TextView(context);
            updateButton.setText(KNPlatformResource.getInstance().getString(context, "k9_notice_update_button"));
            updateButton.setGravity(Gravity.CENTER);
            updateButton.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
            updateButton.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_27 * scale_w) : (int) (UIUtils.NEW_TEXT_SIZE_27 * scale_h));
            updateButton.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 10, Color.TRANSPARENT,
                    UIUtils.EDIT_TXT_COLOR_GREEN, scale_w > 1 ? 2 : 1));

            frameBound.addView(updateButton, updateParams);
        }

        // Both branches assign updateButton, so it is set here in either mode.
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.launchGooglePlayStore(context, context.getPackageName());
            }
        });
    }
}

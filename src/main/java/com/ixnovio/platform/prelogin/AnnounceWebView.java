/*
 * Builds the announcement panel: a frame of the caller's width and height that holds a title bar,
 * a WebView showing the given URL, and a row of buttons along the bottom. Sizes are scaled from a
 * 1334×750 design layout (750×1334 in portrait), using screen metrics that the constructor reads
 * once. createView must run before getFrameBound or getParams, which return null until then. With
 * isSkip set, the row holds two buttons: one ends the activity and tells the game to finish, the
 * other hands off to PreLoginController.dispatchUpdate. Without isSkip, only the finishing button
 * is shown.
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

import com.ixnovio.platform.KNPlatformListener;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.resource.KNPlatformResource;

/**
 * 公告的ui
 *
 */
public class AnnounceWebView {

	/**
	 * Root layout that createView builds and the host places on screen; null until createView
	 * runs.
	 */
	private RelativeLayout frameBound;
	
	private RelativeLayout.LayoutParams frameBoundParams;
	
	private WebView webview;
	
	private Activity context;
	
	/**
	 * Screen size in pixels; a width_ of zero means the metrics have not been read yet.
	 */
	private int width_;
	
	private int height_;
	
	/**
	 * Screen pixels per design unit, e.g. a 2668×1500 landscape screen gives scale_w = 2668/1334 =
	 * 2.0 and scale_h = 1500/750 = 2.0.
	 */
	private float scale_w;
	
	private float scale_h;
	
	/**
	 * Outer panel size supplied by the caller; the frame and the full-width title and button rows
	 * use it directly, not scaled.
	 */
	private int width;

	private int height;
	
	/**
	 * True when the screen is wider than tall; it decides which scale factor each measurement
	 * below uses.
	 */
	private boolean isLandscape;
	
	private boolean isSkip;
	
	private String url;
	
	public AnnounceWebView(Activity context,Handler handler, boolean isSkip, String url, int width, int height){
		this.context = context;
		this.width = width;
		this.height = height;
		// Every size used by createView depends on the scales, so they are computed here before
		// any view can be built.
		calculateSize();
		this.isSkip = isSkip;
		this.url = url;
	};
	
	/** 计算出width_、height_、isLandscape、scale_w、scale_h */
	public void calculateSize() {

		// Metrics are read only once, so later calls keep the first values even after a rotation.
		if (width_ == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(dm);
			isLandscape = (dm.heightPixels < dm.widthPixels);

			width_ = dm.widthPixels;
			height_ = dm.heightPixels;
			
			// Example: a 1080-pixel-wide portrait screen gives 1080/750 = 1.44.
			scale_w = isLandscape ? width_ / 1334.0f: width_ / 750.0f;

			scale_h = isLandscape ? height_ / 750.0f : height_ / 1334.0f;
		}
	}

	public RelativeLayout getFrameBound() {
		return frameBound;
	}
	
	public RelativeLayout.LayoutParams getParams() {
		return frameBoundParams;
	}
	
	/** 创建view */
	public void createView(boolean isAsyncLogin) {
		frameBound = new RelativeLayout(context);
		frameBoundParams = new RelativeLayout.LayoutParams(width, height);
		frameBound.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(context, "new_k9_upgrade_bg"));
		frameBoundParams.leftMargin = 0;
		frameBoundParams.topMargin = 0;
		// Children are added in this order, so later ones draw over earlier ones where they
		// overlap.
		addTitleBar();
		addContent();
		addButtons(isAsyncLogin);
	}
	
	/** 添加title */
	public void addTitleBar() {
		int title_w = width;
		// In landscape this height uses scale_h and in portrait scale_w; e.g. scale_h 2.0 gives a
		// 148-pixel title bar.
		int title_h = isLandscape?(int) (74 * scale_h):(int) (74 * scale_w);
		int title_h_close = isLandscape ? (int) (82 * scale_w) : (int) (82 * scale_h);
		int title_margin = isLandscape ? (int) (22 * scale_h) : (int) (22 * scale_w);
		
		RelativeLayout titleBar = new RelativeLayout(context);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				title_w, title_h);
		TextView noticeTitleText = new TextView(context);
		noticeTitleText.setText(KNPlatformResource.getInstance().getString(context, "k9_notice_update_title"));
		noticeTitleText.setTextColor(UIUtils.DIALOG_TITLE_COLOR);
		// The size is given in raw pixels so the already scaled value is not multiplied again by
		// screen density.
		noticeTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_27 * scale_w) : (int) (UIUtils.NEW_TEXT_SIZE_27 * scale_h));
		RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleTextParams.leftMargin = isLandscape ? (int) (35 * scale_w) : (int) (35 * scale_h);;
		titleTextParams.topMargin = title_margin;
		titleBar.addView(noticeTitleText, titleTextParams);
		// The title bar has no layout rules, so it sits at the frame's top-left corner.
		frameBound.addView(titleBar,titleParams);
	}
	
	/** 添加webview，显示公告内容 */
	public void addContent() {
		// Locals named width and height hide the fields here; the box is 560×320 design units,
		// e.g. 1120×640 pixels at scale 2.0 in landscape.
		int width = isLandscape ? (int)(560 * scale_w):(int)(560 * scale_h);
		int height = isLandscape ? (int)(320 * scale_h):(int)(320 * scale_w);
		
		RelativeLayout.LayoutParams webviewParams = new RelativeLayout.LayoutParams(width , height);
		
		// A 90-unit top margin puts the page just below the 74-unit title bar.
		webviewParams.topMargin = isLandscape ? (int)(90 * scale_h):(int)(90 * scale_w);;
		webviewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		webviewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		webview = new WebView(context);
		webview.setBackgroundColor(Color.TRANSPARENT);
		webview.setVerticalScrollbarOverlay(true);
		webview.setHorizontalScrollbarOverlay(true);
		webview.setVerticalScrollBarEnabled(true);
		webview.setHorizontalScrollBarEnabled(false);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setSaveFormData(false);
		
		WebSettings webSettings = webview.getSettings();
        // 设置WebView属性
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(true);//显示放大缩小
        // A wide viewport plus overview mode lets a page wider than the box start zoomed out to
        // fit it.
        webSettings.setUseWideViewPort(true);//可任意比例缩放
        webSettings.setLoadWithOverviewMode(true); // setUseWideViewPort方法设置webview推荐使用的窗口。setLoadWithOverviewMode方法是设置webview加载的页面的模式。
		webview.loadUrl(url);
		// Setting a WebViewClient keeps link clicks loading inside this WebView, and the override
		// returns the default decision.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		frameBound.addView(webview,webviewParams);
	}
	
	/** 添加按钮  */
	public void addButtons(final boolean isAsyncLogin) {
		int width = this.width;
		// The row spans the full panel width, is 85 design units tall, and is pinned to the
		// frame's bottom edge.
		int height = isLandscape ? (int) (85 * scale_h) : (int) (85 * scale_w);
		RelativeLayout container = new RelativeLayout(context);
		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
				width, height);
		containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		containerParams.leftMargin = 0;
		int text_size = isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_22 * scale_w) : (int) (UIUtils.NEW_TEXT_SIZE_22 * scale_h);
		if (isSkip) {
			
			//First
			int button_lm = isLandscape ? (int) (30 * scale_w) : (int) (30 * scale_h);
			// Two equal buttons share the row with three gaps (left, middle, right); e.g. width
			// 1000 and a 60-pixel gap give (1000 − 180) / 2 = 410 pixels each.
			int button_w = (width - button_lm * 3)/2;
			int button_h = isLandscape?(int) (60 * scale_h):(int) (60 * scale_w);
			
			RelativeLayout.LayoutParams finishParams = new RelativeLayout.LayoutParams(
					button_w,button_h);	
			finishParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			finishParams.leftMargin = button_lm;
			TextView finishButton = new TextView(context);
			// The last argument is 2 when the screen is wider than the design width (scale_w above
			// 1), otherwise 1.
			finishButton.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 10, Color.TRANSPARENT, UIUtils.EDIT_TXT_COLOR_GREEN, scale_w > 1?2:1));
			finishButton.setText(KNPlatformResource.getInstance().getString(context, "k9_notice_finish_button"));
			finishButton.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
			finishButton.setGravity(Gravity.CENTER);
			finishButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
			container.addView(finishButton, finishParams);
	
			//Second
			RelativeLayout.LayoutParams nextParams = new RelativeLayout.LayoutParams(
					button_w,button_h);	
			// Pinned to the right with the same margin, which leaves a gap of about button_lm
			// between the two buttons.
			nextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			nextParams.rightMargin = button_lm;
			TextView nextButton = new TextView(context);
			nextButton.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 10, Color.TRANSPARENT, UIUtils.EDIT_TXT_COLOR_GREEN , scale_w > 1?2:1));
			nextButton.setText(KNPlatformResource.getInstance().getString(context, "k9_notice_cancel_button"));
			nextButton.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
			nextButton.setGravity(Gravity.CENTER);
			nextButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
			container.addView(nextButton, nextParams);
			frameBound.addView(container, containerParams);
			// This button passes the login mode received by createView on to
			// PreLoginController.dispatchUpdate.
			nextButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PreLoginController.getInstance().dispatchUpdate(isAsyncLogin);
				}
			});
	
			finishButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Closes the host activity first, then notifies the game through the FINISH
					// callback if one is registered.
					context.finish();
					KNPlatformListener.PlatformCallback callback = KNPlatformListener.getInstance().getPlatformCallback(KNPlatformListener.TYPE.FINISH);
					if(callback != null){
						callback.finishGame();
					}
				}
			});
		} else {
			int button_lm = isLandscape ? (int) (30 * scale_w) : (int) (30 * scale_h);
			// A single button fills the row except for a margin on each side, e.g. 1000 − 2×60 =
			// 880 pixels.
			int button_w = width - button_lm*2;
			int button_h = isLandscape?(int) (60 * scale_h):(int) (60 * scale_w);
			
			RelativeLayout.LayoutParams finishParams = new RelativeLayout.LayoutParams(
					button_w, button_h);
			finishParams.leftMargin = isLandscape?(int) (30 * scale_w):(int) (30 * scale_h);
			finishParams.rightMargin = isLandscape?(int) (30 * scale_w):(int) (30 * scale_h);
			finishParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			TextView finishButton = new TextView(context);
			finishButton.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 10, Color.TRANSPARENT, UIUtils.EDIT_TXT_COLOR_GREEN, scale_w > 1?2:1));
			finishButton.setText(KNPlatformResource.getInstance().getString(context, "k9_notice_finish_button"));
			finishButton.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
			finishButton.setGravity(Gravity.CENTER);
			finishButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
			container.addView(finishButton, finishParams);
			frameBound.addView(container, containerParams);
			finishButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					context.finish();
					KNPlatformListener.PlatformCallback callback = KNPlatformListener.getInstance().getPlatformCallback(KNPlatformListener.TYPE.FINISH);
					if(callback != null){
						callback.finishGame();
					}
				}
			});
		}
	}
}

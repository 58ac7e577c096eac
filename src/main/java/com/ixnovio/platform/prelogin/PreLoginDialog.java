/*
 * Sizes a centred panel from the screen once, then swaps each view it is given into that panel
 * inside a full-screen frame. Each show method builds a view with the inner handler and the panel
 * size and passes it to setContentView. The inner handler dismisses the dialog or forwards a retry
 * to the handler given at construction. show must run before any show method, because the frame
 * and panel are only built in onCreate.
 */
package com.ixnovio.platform.prelogin;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.login.KNPlatformLoginActivity;
import com.ixnovio.platform.resource.KNPlatformResource;

/**
 * The pre-login dialog: it shows the announcement, the update notice (text or web page) and the
 * retry panels, one at a time, in the same frame. The views talk to it through its inner
 * handler; a retry goes on to the outer handler as DO_RETRY (6).
 */
public class PreLoginDialog extends Dialog {

	private static String TAG = "PreLoginDialog";

	/**
	 * These are the codes the views send to the inner handler; any other code is ignored.
	 */
	public static final int DISMISS_DIALOG = 0;

	public static final int DO_RETRY = 1;

	private RelativeLayout frameBound;

	private Activity context;

	private Handler innerHandler;

	private int width_;

	private int height_;

	private int width;

	private int height;

	private boolean isLandscape;

	private float scale_w;

	private float scale_h;

	private RelativeLayout content;

	public PreLoginDialog(Activity context, final Handler handler) {
		super(context, KNPlatformResource.getInstance().getStyleResourceId(context, "CommonDialog"));
		this.context = context;

		// Full screen, so the frame can cover the whole display.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Runs here so the scales exist before onCreate sizes the panel.
		calculateSize();

		// Back cannot close it; it closes through DISMISS_DIALOG or a dismiss call.
		setCancelable(false);

		// Created on the constructing thread's looper, so messages from the views are handled on
		// that thread.
		innerHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DO_RETRY:
					handler.sendEmptyMessage(KNPlatformLoginActivity.DO_RETRY);
					break;
				case DISMISS_DIALOG:
					PreLoginDialog.this.dismiss();
					break;
				}
			}
		};
	}

	/** 计算出width_、height_、isLandscape、scale_w、scale_h */
	public void calculateSize() {
		// Measures once per dialog; width_ 0 means not yet measured.
		if (width_ == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(dm);
			isLandscape = (dm.heightPixels < dm.widthPixels);
			width_ = dm.widthPixels;
			height_ = dm.heightPixels;
			// The scales map a 1334x750 reference screen with the long side first. A 1920x1080
			// landscape screen gives scale_w 1920/1334 ≈ 1.44 and scale_h 1080/750 = 1.44. In
			// portrait the same screen swaps the two.
			scale_w = isLandscape ? width_ / 1334.0f : width_ / 750.0f;
			scale_h = isLandscape ? height_ / 750.0f : height_ / 1334.0f;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The panel is 620x500 reference units: the notices' title bar, their 320-unit text and
		// their button row.
		width = isLandscape ? (int) (620 * scale_w) : (int) (620 * scale_h);
		height = isLandscape ? (int) (500 * scale_h) : (int) (500 * scale_w);
		frameBound = new RelativeLayout(context);
		content = new RelativeLayout(context);
		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(width, height);
		contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		frameBound.addView(content, contentParams);
	}

	/** 显示更新 */
	public void showUpdateView(boolean isForce, String info, boolean isAsyncLogin) {
		KLog.d(TAG, "showUpdateView");
		UpdateView updateView = new UpdateView(context, innerHandler, isForce, info, width, height, isAsyncLogin);
		updateView.createView(isAsyncLogin);
		setContentView(updateView.getFrameBound(), updateView.getParams());
	}

	/** 显示公告 */
	public void showAnnounceView(boolean isSkip, String title, String content, boolean isAsyncLogin) {
		KLog.d(TAG, "showAnnounceView");
		AnnounceView announceView = new AnnounceView(context, innerHandler, isSkip, title, content, width, height);
		announceView.createView(isAsyncLogin);
		setContentView(announceView.getFrameBound(), announceView.getParams());
	}

	/** 显示web公告 */
	public void showAnnounceWebView(boolean isSkip, String url, boolean isAsyncLogin) {
		KLog.d(TAG, "showAnnounceWebView");
		AnnounceWebView announceWebView = new AnnounceWebView(context, innerHandler, isSkip, url, width, height);
		announceWebView.createView(isAsyncLogin);
		setContentView(announceWebView.getFrameBound(), announceWebView.getParams());
	}

	/** 显示web更新 */
	public void showUpdateWebView(boolean isForce, String url, boolean isAsyncLogin) {
		KLog.d(TAG, "showUpdateWebView");
		UpdateWebView updateWebView = new UpdateWebView(context, innerHandler, isForce, url, width, height);
		updateWebView.createView(isAsyncLogin);
		setContentView(updateWebView.getFrameBound(), updateWebView.getParams());
	}

	/** 显示retry */
	public void showRetryView() {
		// Both retry panels fill the same space; the timed one also takes the status code.
		RetryView retryView = new RetryView(0, context, innerHandler, width, height);
		retryView.createView();
		setContentView(retryView.getFrameBound(), retryView.getParams());
	}

	/** 显示限时retry */
	public void showTimeRetryView(int status_code) {
		RetryView retryView = new RetryView(0, context, innerHandler, width, height, status_code);
		retryView.createView();
		setContentView(retryView.getFrameBound(), retryView.getParams());
	}

	@Override
	public void setContentView(View contentView, ViewGroup.LayoutParams params) {
		// Only the panel changes; the full-screen frame around it stays.
		content.removeAllViews();
		content.addView(contentView, params);
		// The frame is sized to the measured screen in pixels and set again on every swap.
		super.setContentView(frameBound, new RelativeLayout.LayoutParams(width_, height_));
	}
}

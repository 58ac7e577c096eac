/*
 * Builds the retry panel of the pre-login and cross-promotion dialogs as a RelativeLayout of a
 * size the caller gives. The constructor measures the screen once, and createView lays out a
 * centred message with the retry button below it. The caller then adds getFrameBound() to its
 * dialog with getParams(). A click sends DO_RETRY to the handler passed in. With a non-zero status
 * code the button first counts down and ignores clicks until its count reaches 0.
 */
package com.ixnovio.platform.prelogin;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.helper.ui.CountDownTextView;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.KNPlatformLoginActivity;
import com.ixnovio.platform.resource.KNPlatformResource;

/**
 * The panel shown when a pre-login request failed: a message and a retry button, which sends
 * DO_RETRY (1) to the dialog's handler. Built with a status code (the server's 401: too many
 * players at once), it is the timed retry: the button counts down before it can be used.
 * Type 1 is the cross-promotion dialog's panel, any other the pre-login dialog's.
 */
public class RetryView {

	/**
	 * The message 'what' that the dialog's handler receives on a retry click; the panel sends no
	 * other message.
	 */
	public static final int DO_RETRY = 1;

	/** Seconds the timed retry waits. */
	private static final int RETRY_WAIT = 10;

	private int type;
	private Activity context;
	private Handler handler;
	private int width;
	private int height;
	/**
	 * 0 gives the plain retry; any other value picks the timed message text and the counting
	 * button.
	 */
	private int statusCode;
	private boolean isLandscape;
	/**
	 * Screen size over a 1334 x 750 design (750 x 1334 in portrait); every size in createView is a
	 * design value multiplied by one of these.
	 */
	private float scale_w;
	private float scale_h;

	private RelativeLayout frameBound;
	private RelativeLayout.LayoutParams frameBoundParams;
	private TextView retryButton;

	public RetryView(int type, Activity context, Handler handler, int width, int height) {
		this(type, context, handler, width, height, 0);
	}

	public RetryView(int type, Activity context, Handler handler, int width, int height, int statusCode) {
		this.type = type;
		this.context = context;
		this.handler = handler;
		this.width = width;
		this.height = height;
		this.statusCode = statusCode;
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// A square screen counts as portrait.
		isLandscape = dm.heightPixels < dm.widthPixels;
		// Example: a 1920 x 1080 landscape screen gives scale_w = 1920 / 1334 ≈ 1.44 and scale_h =
		// 1080 / 750 = 1.44.
		scale_w = isLandscape ? dm.widthPixels / 1334.0f : dm.widthPixels / 750.0f;
		scale_h = isLandscape ? dm.heightPixels / 750.0f : dm.heightPixels / 1334.0f;
	}

	/**
	 * Null until createView has run, as are the params; call createView before either getter.
	 */
	public RelativeLayout getFrameBound() {
		return frameBound;
	}

	public RelativeLayout.LayoutParams getParams() {
		return frameBoundParams;
	}

	public void createView() {
		frameBound = new RelativeLayout(context);
		frameBoundParams = new RelativeLayout.LayoutParams(width, height);
		frameBound.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(context,
				type == KNPlatformLoginActivity.TYPE_CROSS_PROMOTION ? (isLandscape ? "new_k9_dashboard_cp_landscape_bg" : "new_k9_dashboard_cp_portrait_bg") : "new_k9_upgrade_bg"));

		// Landscape sizes follow scale_w and portrait ones scale_h, so on 1920 x 1080 the margin
		// is 40 x 1.44 ≈ 57 px and the message is width - 114 px wide.
		int text_size = isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_24 * scale_w) : (int) (UIUtils.NEW_TEXT_SIZE_24 * scale_h);
		int margin = isLandscape ? (int) (40 * scale_w) : (int) (40 * scale_h);

		TextView tips = new TextView(context);
		// A fixed id, so the button can be placed BELOW the message.
		tips.setId(9020);
		tips.setText(KNPlatformResource.getInstance().getString(context,
				statusCode == 0 ? "k9_prelogin_retry_tips" : "k9_prelogin_time_retry_tips"));
		tips.setTextColor(UIUtils.BG_WHITE);
		tips.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
		tips.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams tipsParams = new RelativeLayout.LayoutParams(width - margin * 2,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		tipsParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		frameBound.addView(tips, tipsParams);

		int button_w = isLandscape ? (int) (211 * scale_w) : (int) (211 * scale_h);
		// In landscape the width follows scale_w and the height scale_h; in portrait the width
		// follows scale_h and the height scale_w. On 1920 x 1080 landscape the button is about 303
		// x 86 px.
		int button_h = isLandscape ? (int) (60 * scale_h) : (int) (60 * scale_w);
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(button_w, button_h);
		buttonParams.addRule(RelativeLayout.BELOW, tips.getId());
		buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		buttonParams.topMargin = margin;

		// Final so that the count-down callback can set the label back to it without the seconds.
		final String retryText = KNPlatformResource.getInstance().getString(context, "k9_common_dialog_retry_text");
		if (statusCode == 0) {
			retryButton = new TextView(context);
			retryButton.setText(retryText);
		} else {
			// The timed retry: the button shows the seconds left and works once they ran out.
			retryButton = new CountDownTextView(context, retryText + " ", RETRY_WAIT, 1000, text_size,
					new CountDownTextView.OnCountDownComplete() {
						@Override
						public void onComplete() {
							// Once the count has run out, the label shows only the retry text.
							retryButton.setText(retryText);
						}
					});
			((CountDownTextView) retryButton).countDown();
		}
		retryButton.setGravity(Gravity.CENTER);
		retryButton.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
		retryButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
		retryButton.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true,
				10f, Color.TRANSPARENT, UIUtils.EDIT_TXT_COLOR_GREEN, scale_w > 1 ? 2 : 1));
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click while the timed button still has seconds left does nothing; the plain
				// button always sends.
				if (retryButton instanceof CountDownTextView && ((CountDownTextView) retryButton).getCount() > 0) {
					return;
				}
				handler.sendEmptyMessage(DO_RETRY);
			}
		});
		frameBound.addView(retryButton, buttonParams);
	}
}

/*
 * Builds an update notice panel in code and returns it through getFrameBound and getParams. The
 * constructor reads the display once to get scale factors against a 1334 x 750 design. createView
 * must run before those getters; until then they return null. createView adds a title bar, a
 * one-row list showing the notice text, and buttons. A non-forced notice also gets a close button
 * that either continues login or asks the handler to dismiss the dialog. The update button opens
 * the store entry for this app's own package.
 */
package com.ixnovio.platform.prelogin;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.helper.AppHelper;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.KNPlatformLoginActivity;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.ArrayList;
import java.util.List;

public class UpdateView {
	private Handler handler;

	/**
	 * Must be an Activity, because calculateSize calls getWindowManager and the close handler
	 * casts it to KNPlatformLoginActivity.
	 */
	private Activity context;

	/**
	 * width and height are the panel size given by the caller; width_ and height_ hold the display
	 * size in pixels.
	 */
	private int width;
	private int height;
	private int width_;
	private int height_;

	/************************* 游戏公告、新版本更新通知 *****************************/
	/*** 是否强制更新 */
	private boolean isForce;
	/********************** 游戏公告 ****************************/
	private RelativeLayout frameBound;
	private RelativeLayout.LayoutParams frameBoundParams;
	/**
	 * Ratio of display to design pixels: 1334 x 750 in landscape, 750 x 1334 in portrait.
	 */
	private float scale_w;
	private float scale_h;
	private boolean isLandscape;
	// update
	private ListView updateTextList;
	private String text;

	public UpdateView(Activity context, Handler handler,boolean isForce,String text, int width, int height, boolean isAsyncLogin) {
		this.context = context;
		this.handler = handler;
		this.width = width;
		this.height = height;
		this.calculateSize();
		this.isForce = isForce;
		this.text = text;
	}
	public void calculateSize() {
		// The zero check makes the metrics load only once, so later calls keep the first values
		// even after a rotation. On a 1920 x 1080 landscape display, scale_w = 1920 / 1334 ≈ 1.439
		// and scale_h = 1080 / 750 = 1.44.
		if (width_ == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// A square display has equal sides and counts as portrait.
			isLandscape = dm.heightPixels < dm.widthPixels;
			width_ = dm.widthPixels;
			height_ = dm.heightPixels;
			scale_w = isLandscape ? (float) width_ / 1334
					: (float) width_ / 750;
			scale_h = isLandscape ? (float) height_ / 750
					: (float) height_ / 1334;
		}
	}

	
	public RelativeLayout getFrameBound(){
		return this.frameBound;
	}
	public RelativeLayout.LayoutParams getParams(){
		return this.frameBoundParams;
	}
	
	/**
	 * frameBound must exist before the add methods run, since each of them adds views to it.
	 * Calling them in another order would fail on a null frameBound.
	 */
	public void createView(boolean isAsyncLogin) {
		frameBound = new RelativeLayout(context);
		frameBoundParams = new RelativeLayout.LayoutParams(width, height);
		frameBound.setBackgroundResource(KNPlatformResource.getInstance()
				.getDrawableResourceId(context, "new_k9_upgrade_bg"));
		frameBoundParams.leftMargin = 0;
		frameBoundParams.topMargin = 0;

		addTitleBar();
		addContent();
		addButtons(isAsyncLogin);

	}


	public void addTitleBar() {
		int titleView_w = this.width;
		// The title bar is 74 design pixels tall.
		int titleView_h = isLandscape ? (int) (scale_h * 74)
				: (int) (scale_w * 74);
		int closeView_margin = isLandscape ? (int) (scale_w * 80)
				: (int) (scale_h * 80);

		RelativeLayout titleView = new RelativeLayout(context);
		RelativeLayout.LayoutParams titleViewParams = new RelativeLayout.LayoutParams(
				titleView_w, titleView_h);

		TextView updateTitleText = new TextView(context);
		updateTitleText.setText(KNPlatformResource.getInstance().getString(
				context, "k9_notice_upgrade_title"));
		updateTitleText.setTextColor(UIUtils.DIALOG_TITLE_COLOR);
		// In landscape the title text scales by width, while the adapter's text scales by height.
		updateTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_27 * scale_w)
				: (int) (UIUtils.NEW_TEXT_SIZE_27 * scale_h));
		RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleTextParams.leftMargin = isLandscape ? (int) (scale_w * 35)
				: (int) (scale_h * 35);
		titleTextParams.topMargin = isLandscape ? (int) (scale_h * 22)
				: (int) (scale_w * 22);
		titleView.addView(updateTitleText, titleTextParams);

		frameBound.addView(titleView, titleViewParams);
	}

	public void addContent() {
		// These locals shadow the panel fields. The list is 530 x 320 design pixels, which is
		// about 762 px wide at scale_w 1.439.
		int width = isLandscape ? (int) (scale_w * 530) : (int) (scale_h * 530);
		int height = isLandscape ? (int) (scale_h * 320)
				: (int) (scale_w * 320);
		RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(width, height);
		listParams.topMargin = isLandscape ? (int) (scale_h * 90)
				: (int) (scale_w * 90);
		listParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		updateTextList = new ListView(context);
		RelativeLayout headerView = new RelativeLayout(context);
		headerView.setLayoutParams(new AbsListView.LayoutParams(width,(int) (scale_h * 20)));
		RelativeLayout footerView = new RelativeLayout(context);
		footerView.setLayoutParams(new AbsListView.LayoutParams(width,(int) (scale_h * 20)));
		// The only model has no title, so the adapter always uses its body-only layout. A long
		// text then scrolls inside the fixed list height.
		UpdateModel model = new UpdateModel();
		model.setText(text);
		List<UpdateModel> models = new ArrayList<UpdateModel>();
		models.add(model);
		// Passes the list's own width, not the panel width, as the row width.
		updateTextList.setAdapter(new UpdateAdapter(context, models,
				isLandscape, width, height, scale_w, scale_h));
		updateTextList.setDivider(new ColorDrawable(Color.TRANSPARENT));
		updateTextList.setDividerHeight(0);
		// A cache color hint of 0 and a transparent selector keep the panel background visible
		// while scrolling or pressing.
		updateTextList.setCacheColorHint(0);
		updateTextList.setSelector(new ColorDrawable(Color.TRANSPARENT));
		updateTextList.setVerticalScrollBarEnabled(false);
		updateTextList.setHorizontalScrollBarEnabled(false);

		frameBound.addView(updateTextList, listParams);
	
	}

	public void addButtons(final boolean isAsyncLogin) {
		TextView updateButton;
		// Only a non-forced notice gets the close button. A forced notice shows just the update
		// button, so the panel offers no way to close it.
		if (!isForce) {
			int cancelButton_w = isLandscape ? (int) (97 * scale_w)
					: (int) (97 * scale_h);
			int cancelButton_h = isLandscape ? (int) (39 * scale_h)
					: (int) (39 * scale_w);
			int cancelButton_margin_right = isLandscape ? (int) (20 * scale_w)
					: (int) (20 * scale_h);
			int cancelButton_margin_top = isLandscape ? (int) (21 * scale_h)
					: (int) (21 * scale_w);
			int updateButton_w = isLandscape ? (int) (211 * scale_w)
					: (int) (211 * scale_h);
			int updateButton_h = isLandscape ? (int) (60 * scale_h)
					: (int) (60 * scale_w);
			int updateButton_margin_bottom = isLandscape ? (int) (25 * scale_h)
					: (int) (25 * scale_w);

			//右上角关闭按钮
			RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(cancelButton_w,cancelButton_h);
			RelativeLayout.LayoutParams updateParams = new RelativeLayout.LayoutParams(updateButton_w,updateButton_h);
			updateParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			updateParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			updateParams.bottomMargin = updateButton_margin_bottom;
			//现在就更新按钮
			updateButton = new TextView(context);
			updateButton.setText(KNPlatformResource.getInstance().getString(context, "k9_notice_update_button"));
			updateButton.setGravity(Gravity.CENTER);
			updateButton.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
			updateButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_27 * scale_w)
					: (int) (UIUtils.NEW_TEXT_SIZE_27 * scale_h));
			updateButton.setBackgroundDrawable(UIUtils.getRoundCornerBackground(
							true, true, true, true, 10f, Color.TRANSPARENT,
							UIUtils.EDIT_TXT_COLOR_GREEN, scale_w > 1 ? 2 : 1));
			
			cancelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			cancelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			cancelParams.rightMargin = cancelButton_margin_right;
			cancelParams.topMargin = cancelButton_margin_top;
			CustomButton cancelView = new CustomButton(context);
			cancelView.setText(KNPlatformResource.getInstance().getString(context, "k9_close_key_text"));
			cancelView.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
			cancelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_24 * scale_w)
					: (int) (UIUtils.NEW_TEXT_SIZE_24 * scale_h));
			UIUtils.setRoundCornerBackgroundDrawable(cancelView, isLandscape, scale_w, scale_h, UIUtils.BUTTON_RADIUS_LARGE, UIUtils.BUTTON_RADIUS_SMALL, UIUtils.BUTTON_SOLID_COLOR, UIUtils.BUTTON_STROKE_LARGE, UIUtils.BUTTON_STROKE_SMALL);
			frameBound.addView(cancelView, cancelParams);

			

			frameBound.addView(updateButton, updateParams);
			cancelView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// On the synchronous path, the string resource k9_oneclicklogin is looked up
					// by name. When its value is "1", the activity's preLoginDialog is dismissed
					// before login is dispatched. The async path only sends DISMISS_DIALOG to the
					// handler passed to the constructor.
					if (!isAsyncLogin) {
						String oneClickLogin = context.getString(context.getResources()
								.getIdentifier("k9_oneclicklogin", "string", context
										.getPackageName()));
						if ("1".equals(oneClickLogin)) {
							((KNPlatformLoginActivity) context).preLoginDialog
									.dismiss();
						}
						PreLoginController.getInstance().dispatchLogin(
								isAsyncLogin);
					} else {
						handler.sendEmptyMessage(PreLoginDialog.DISMISS_DIALOG);
					}
				}
			});
		} else {
			// Uses the same size and bottom margin as the update button in the non-forced branch.
			int updateButton_w = isLandscape ? (int) (211 * scale_w)
					: (int) (211 * scale_h);
			int updateButton_h = isLandscape ? (int) (60 * scale_h)
					: (int) (60 * scale_w);
			int updateButton_margin_bottom = isLandscape ? (int) (25 * scale_h)
					: (int) (25 * scale_w);

			RelativeLayout.LayoutParams updateParams = new RelativeLayout.LayoutParams(updateButton_w,updateButton_h);
			updateParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			updateParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			updateParams.bottomMargin = updateButton_margin_bottom;
			updateButton = new TextView(context);
			updateButton.setText(KNPlatformResource.getInstance().getString(context, "k9_notice_update_button"));
			updateButton.setGravity(Gravity.CENTER);
			updateButton.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
			updateButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_27 * scale_w)
					: (int) (UIUtils.NEW_TEXT_SIZE_27 * scale_h));
			updateButton.setBackgroundDrawable(UIUtils.getRoundCornerBackground(
							true, true, true, true, 10f, Color.TRANSPARENT,
							UIUtils.EDIT_TXT_COLOR_GREEN, scale_w > 1 ? 2 : 1));
			frameBound.addView(updateButton, updateParams);
		}
		// The listener is set after both branches, so the forced and non-forced update buttons act
		// the same way. A tap passes the app's own package name to AppHelper.launchGooglePlayStore
		// and does not dismiss the panel.
		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppHelper.launchGooglePlayStore(context, context.getPackageName());
			}
		});
	}

}

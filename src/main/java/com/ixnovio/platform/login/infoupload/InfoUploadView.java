/*
 * Builds, in code, a centered panel where a user sets a nickname, a gender and an avatar, and
 * writes those choices into the model held by InfoUploadController. createView reads the screen
 * size once, then places the avatar, a next button and a name-and-gender area on a bordered frame
 * inside a full-screen container; callers read that container with getFrameBound and getParams
 * only after createView has run. Each size is a number from a 1334 by 750 design grid multiplied
 * by a scale factor. Picking a gender swaps in that gender's default picture until a real avatar
 * is set, and tapping next with a non-empty name stores the name and starts the upload.
 */
package com.ixnovio.platform.login.infoupload;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.channel.helper.KCLog;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.toolbox.ImageLoader;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.ui.CustomImageListener;
import com.ixnovio.platform.helper.ui.CustomRadioGroup;
import com.ixnovio.platform.helper.ui.LruImageCache;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.io.File;

public class InfoUploadView {
	private static final String TAG = "InfoUploadView";
	
	private RelativeLayout content;
	private RelativeLayout frameBound;
	private Activity context;
	private int width_ = 0;
	private int height_ = 0;
	private RelativeLayout.LayoutParams frameBoundParams;
	private RelativeLayout.LayoutParams contentParams;
	/**
	 * Fraction of the shorter screen side that getDefaultWidth returns.
	 */
	private double MAX_FRAME_WIDTH_RATE = 0.9375;
	private int screenWidth;
	private Handler handler;
	private TextView next;
	/**
	 * Static, so the gender group's override reaches it as InfoUploadView.profile; each
	 * addTitleBar call replaces it with a new ImageView.
	 */
	private static ImageView profile;
	/**
	 * Becomes true when the model already has a non-empty avatar URL or the user picks a new
	 * avatar; while it is false, each gender choice repaints the profile with that gender's
	 * default picture.
	 */
	private boolean isAvatarSet;
	private EditText nameEdit;

	/**
	 * Set by calculateSize: landscape when the screen is wider than tall, and the two factors that
	 * turn design-grid numbers into pixels.
	 */
	private boolean landscape;
	private double scale_w;
	private double scale_h;

	public InfoUploadView(Context ctx, Handler handler) {
		context = (Activity) ctx;
		this.handler = handler;
	}

	/**
	 * get frame bound in content
	 */
	public RelativeLayout getFrameBound() {
		// Returns the full-screen container, not the inner frame, and is null until createView has
		// run.
		return content;
	}

	/**
	 * get background params
	 */
	public RelativeLayout.LayoutParams getParams() {
		return contentParams;
	}

	/**
	 * create info upload view
	 */
	public void createView() {
		// Must come first, because every size below reads landscape, scale_w and scale_h.
		calculateSize();

		// calculate header size and panel size
		int container_with;
		// Horizontal sizes use the long-side factor and vertical sizes use the short-side factor,
		// so the panel keeps its shape in both orientations; at 1920 by 1080 landscape, 600 ×
		// 1.439 gives 863 px wide and 500 × 1.44 gives 720 px tall, and portrait 1080 by 1920
		// gives the same.
		if (landscape) {
			container_with = (int) (600.0 * scale_w);
		} else {
			container_with = (int) (600.0 * scale_h);
		}

		int frameHeight;
		if (landscape) {
			frameHeight = (int) (500 * scale_h);
		} else {
			frameHeight = (int) (500 * scale_w);
		}

		// content layout params
		content = new RelativeLayout(context);
		// The container fills the whole screen so the frame can be centered in it.
		contentParams = new RelativeLayout.LayoutParams(width_, height_);

		frameBound = new RelativeLayout(context);
		frameBoundParams = new RelativeLayout.LayoutParams(container_with,
				frameHeight);
		frameBoundParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		frameBoundParams.addRule(RelativeLayout.CENTER_VERTICAL);
		frameBound.setBackgroundResource(KNPlatformResource.getInstance()
				.getDrawableResourceId(context, "new_k9_login_infoupload_bg"));
		// Order matters below: addTitleBar creates profile, which the gender group in
		// buildInfoUploadView repaints and the avatar listener uses, and addNextButton creates
		// next before its listener is set.
		content.addView(frameBound, frameBoundParams);

		// add title bar to the view
		addTitleBar();

		// add next button
		addNextButton();

		// add user info area
		buildInfoUploadView();

		// event listeners
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty name does nothing, with no message; otherwise the text is copied into
				// the shared model before uploadUserInfo runs.
				if (!TextUtils.isEmpty(nameEdit.getText().toString())) {
					InfoUploadController.getInstance().getModel()
							.setNickname(nameEdit.getText().toString());
					InfoUploadController.getInstance().uploadUserInfo(context,
							handler, false);
				}
			}
		});

		// profile image clicked, edit avatar
		profile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The size passed equals the profile box height from addTitleBar, 128 on the
				// short-side scale.
				InfoUploadController.getInstance().editAvatar(
						context,
						profile,
						landscape ? (int) (128 * scale_h)
								: (int) (128 * scale_w),
						true,
						new InfoUploadController.AvatarUpdateListener() {
							public void onAvatarUpdate(File file) {
								// Marks the avatar as chosen, so later gender changes keep the new
								// picture.
								isAvatarSet = true;
							}
						});
			}
		});
	}

	/**
	 * Create title bar and show avatar in this one
	 */
	private void addTitleBar() {
		int camera_w;
		if (landscape) {
			camera_w = (int) (30 * scale_w);
		} else {
			camera_w = (int) (30 * scale_h);
		}

		int camera_h;
		if (landscape) {
			camera_h = (int) (30 * scale_h);
		} else {
			camera_h = (int) (30 * scale_w);
		}

		// Margin box and picture are both 128 design units square, so the green border lies
		// exactly on the image bounds.
		int margin_w = 0;
		int margin_h = 0;
		if (landscape)
			margin_w = (int) (128 * scale_w);
		else
			margin_w = (int) (128 * scale_h);
		if (landscape)
			margin_h = (int) (128 * scale_h);
		else
			margin_h = (int) (128 * scale_w);

		int profile_w = 0;
		int profile_h = 0;
		if (landscape)
			profile_w = (int) (128 * scale_w);
		else
			profile_w = (int) (128 * scale_h);
		if (landscape)
			profile_h = (int) (128 * scale_h);
		else
			profile_h = (int) (128 * scale_w);

		RelativeLayout.LayoutParams profileMarginParams = new RelativeLayout.LayoutParams(
				profile_w, profile_h);
		// The picture sits 24 units from the frame's top and left edges.
		profileMarginParams.topMargin = landscape ? (int) (24 * scale_h)
				: (int) (24 * scale_w);
		profileMarginParams.leftMargin = landscape ? (int) (24 * scale_w)
				: (int) (24 * scale_h);

		RelativeLayout profileMargin = new RelativeLayout(context);
		// Border stroke is 2 px when the width factor is above 1, else 1 px; the same rule is used
		// for the other borders.
		profileMargin.setBackgroundDrawable(UIUtils.getRoundCornerBackground(
				false, false, false, false, 0, Color.TRANSPARENT,
				UIUtils.EDIT_TXT_COLOR_GREEN, scale_w > 1 ? 2 : 1));

		RelativeLayout.LayoutParams profileParams = new RelativeLayout.LayoutParams(
				profile_w, profile_h);
		profileParams.topMargin = profileMarginParams.topMargin;
		profileParams.leftMargin = profileMarginParams.leftMargin;

		RelativeLayout.LayoutParams cameraParams = new RelativeLayout.LayoutParams(
				camera_w, camera_h);
		cameraParams.topMargin = profileMarginParams.topMargin + profile_h
				- camera_h;
		cameraParams.leftMargin = profileMarginParams.leftMargin + profile_w
				- camera_w;

		// profile
		profile = new ImageView(context);
		InfoUploadModel model = InfoUploadController.getInstance().getModel();
		String defaultavatar = "";
		// Default picture follows the model's gender; a null gender, or one that is neither male
		// nor female, gets the neutral picture.
		if (model.getGender() != null) {
			if (model.getGender() == InfoUploadModel.GENDER.MALE) {
				defaultavatar = "k9_avatar_male_pic";
			} else if (model.getGender() == InfoUploadModel.GENDER.FEMALE) {
				defaultavatar = "k9_avatar_female_pic";
			} else {
				defaultavatar = "k9_avatar_na_pic";
			}
		} else {
			defaultavatar = "k9_avatar_na_pic";
		}
		KLog.d(TAG, model.getAvatarUrl() + "===");
		// A remote avatar is loaded through Volley and the image cache; both drawable ids given to
		// the listener are the gender default chosen above.
		if (model.getAvatarUrl() != null) {
			CustomImageListener listener = new CustomImageListener(profile,
					KNPlatformResource.getInstance().getDrawableResourceId(
							context, defaultavatar),
					KNPlatformResource.getInstance().getDrawableResourceId(
							context, defaultavatar), 1);
			RequestQueue mQueue = Volley.getInstance().newRequestQueue(
					KNPlatform.getInstance().getRootActivity()
							.getApplicationContext());

			ImageLoader imageLoader = new ImageLoader(mQueue,
					LruImageCache.getInstance());
			// Requests the image at the profile box size, for example 184 by 184 px at 1920 by
			// 1080.
			imageLoader.get(
					InfoUploadController.getInstance().getModel()
							.getAvatarUrl(), listener, profile_w, profile_h);
			KCLog.e("test", "url:"
					+ InfoUploadController.getInstance().getModel()
							.getAvatarUrl());
		} else {
			profile.setImageResource(KNPlatformResource.getInstance()
					.getDrawableResourceId(context, defaultavatar));
		}

		// The border box is added first, so it is drawn beneath the picture.
		frameBound.addView(profileMargin, profileMarginParams);
		frameBound.addView(profile, profileParams);
	}

	private void addNextButton() {
		// "NEXT" size
		int width;
		if (landscape) {
			// 552 equals 600 minus two 24-unit margins, so the button spans the frame's inner
			// width.
			width = (int) (552.0 * scale_w);
		} else {
			width = (int) (552.0 * scale_h);
		}
		int height;
		if (landscape) {
			height = (int) (60 * scale_h);
		} else {
			height = (int) (60 * scale_w);
		}
		// "NEXT" params
		RelativeLayout.LayoutParams nextParams = new RelativeLayout.LayoutParams(
				width, height);

		nextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, frameBound.getId());
		// Same 24-unit inset as the avatar, measured from the bottom edge.
		nextParams.bottomMargin = landscape ? (int) (24 * scale_h)
				: (int) (24 * scale_w);
		nextParams.leftMargin = landscape ? (int) (24 * scale_w)
				: (int) (24 * scale_h);

		next = new TextView(context);
		next.setText(KNPlatformResource.getInstance().getString(context, "k9_notice_cancel_button"));
		next.setGravity(Gravity.CENTER);
		next.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
		// Raw pixels, so the text is scaled by hand like the layout sizes.
		next.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				landscape ? (int) (UIUtils.NEW_TEXT_SIZE_27 * scale_w)
						: (int) (UIUtils.NEW_TEXT_SIZE_27 * scale_h));
		next.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true,
				true, true, 10.0f, Color.TRANSPARENT, UIUtils.EDIT_TXT_COLOR_GREEN,
				(scale_w > 1) ? 2 : 1));

		// plus the "NEXT" button
		frameBound.addView(next, nextParams);
	}

	private void buildInfoUploadView() {

		// Runs before group.setCheckedButton below, so the first selection keeps an avatar that is
		// already loading instead of swapping in a default.
		if (InfoUploadController.getInstance().getModel() != null
				&& !TextUtils.isEmpty(InfoUploadController.getInstance()
						.getModel().getAvatarUrl()))
			isAvatarSet = true;

		// "NAME" view params
		int nameView_width;
		if (landscape) {
			nameView_width = (int) (552 * scale_w);
		} else {
			nameView_width = (int) (552 * scale_h);
		}
		int nameView_height;
		if (landscape) {
			nameView_height = (int) (60 * scale_h);
		} else {
			nameView_height = (int) (60 * scale_w);
		}
		int name_text_w;
		if (landscape) {
			name_text_w = (int) (110 * scale_w);
		} else {
			name_text_w = (int) (110 * scale_h);
		}
		int name_text_h;
		if (landscape) {
			name_text_h = (int) (60 * scale_h);
		} else {
			name_text_h = (int) (60 * scale_w);
		}
		int radio_w;
		if (landscape) {
			radio_w = (int) (552.0 * scale_w);
		} else {
			radio_w = (int) (552.0 * scale_h);
		}
		int radio_h;
		if (landscape) {
			radio_h = (int) (60 * scale_h);
		} else {
			radio_h = (int) (60 * scale_w);
		}
		// "NAME" view params
		RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(
				nameView_width, nameView_height);
		// 172 equals the 24 top margin plus the 128 avatar plus a 20-unit gap.
		nameParams.topMargin = landscape ? (int) (172 * scale_h)
				: (int) (172 * scale_w);
		nameParams.leftMargin = landscape ? (int) (25 * scale_w)
				: (int) (25 * scale_h);
		// "NAME" view
		LinearLayout nameView = new LinearLayout(context);
		nameView.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true,
				true, true, true, 10.0f, Color.TRANSPARENT, (UIUtils.EDIT_TXT_COLOR_GREEN),
				(scale_w > 1) ? 2 : 1));
		nameView.setOrientation(LinearLayout.HORIZONTAL);

		// "NAME" txt
		TextView name = new TextView(context);
		name.setBackgroundColor(Color.TRANSPARENT);
		name.setWidth(name_text_w);
		name.setHeight(name_text_h);
		String nameText = KNPlatformResource.getInstance().getString(context,
				"k9_info_upload_name_text");
		name.setText(nameText);
		name.setTextColor(UIUtils.BG_WHITE);
		name.setGravity(Gravity.CENTER);
		name.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				landscape ? (int) (UIUtils.NEW_TEXT_SIZE_20 * scale_w)
						: (int) (UIUtils.NEW_TEXT_SIZE_20 * scale_h));

		// "NAME" edittext
		nameEdit = new EditText(context);
		nameEdit.setWidth(radio_w);
		nameEdit.setHeight(radio_h);
		// Prefills with the model's nickname when one exists; otherwise the field starts empty and
		// shows the hint.
		if (!TextUtils
				.isEmpty(InfoUploadController.getInstance().getModel()
						.getNickname())) {
			nameEdit.setText(InfoUploadController.getInstance().getModel()
					.getNickname());
		}

		nameEdit.setBackgroundColor(Color.TRANSPARENT);
		nameEdit.setTextColor(UIUtils.BG_WHITE);
		nameEdit.setGravity(Gravity.CENTER_VERTICAL);// center vertical
		nameEdit.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				landscape ? (int) (UIUtils.NEW_TEXT_SIZE_20 * scale_w)
						: (int) (UIUtils.NEW_TEXT_SIZE_20 * scale_h));
		nameEdit.setSingleLine();
		// A null nickname gives an empty hint rather than passing null.
		nameEdit.setHint(VariableManager.getInstance().getNickname() == null ? ""
				: VariableManager.getInstance().getNickname());
		nameEdit.setHintTextColor(UIUtils.TXT_COLOR_HINT_GREY);
		nameEdit.setPadding(0, 0, 0, 0);

		nameView.addView(name);
		nameView.addView(nameEdit);// add name

		// RadioGroup layout params
		RelativeLayout.LayoutParams groupParams = new RelativeLayout.LayoutParams(
				radio_w, radio_h);
		groupParams.leftMargin = landscape ? (int) (48 * scale_w)
				: (int) (48 * scale_h);
		// 248 equals 172 plus the 60-unit name row plus a 16-unit gap.
		groupParams.topMargin = landscape ? (int) (248 * scale_h)
				: (int) (248 * scale_w);

		// radio buttons
		CustomRadioGroup group = new CustomRadioGroup(context, radio_w,
				radio_h, true) {
			@Override
			public void setCheckedButton(int resId) {
				super.setCheckedButton(resId);
				InfoUploadModel.GENDER gender;
				// Button index 1 maps to MALE and 2 to FEMALE; any other index, including 0, maps
				// to OTHER.
				switch (resId) {
				case 1:
					gender = InfoUploadModel.GENDER.MALE;
					if (!InfoUploadView.this.isAvatarSet) {
						InfoUploadView.profile.setImageResource(KNPlatformResource
								.getInstance().getDrawableResourceId(
										InfoUploadView.this.context,
										"k9_avatar_male_pic"));
					}

					break;
				case 2:
					gender = InfoUploadModel.GENDER.FEMALE;
					if (!InfoUploadView.this.isAvatarSet) {
						InfoUploadView.profile.setImageResource(KNPlatformResource
								.getInstance().getDrawableResourceId(
										InfoUploadView.this.context,
										"k9_avatar_female_pic"));
					}

					break;
				default:
					gender = InfoUploadModel.GENDER.OTHER;
					if (!InfoUploadView.this.isAvatarSet) {
						InfoUploadView.profile.setImageResource(KNPlatformResource
								.getInstance().getDrawableResourceId(
										InfoUploadView.this.context,
										"k9_avatar_na_pic"));
					}
					break;
				}
				// The model is updated on every call, including the first selection made just
				// below.
				InfoUploadController.getInstance().getModel().setGender(gender);
			}
		};
		// The gender's ordinal is passed as the button index, and the override above turns it back
		// into a gender.
		if (InfoUploadController.getInstance().getModel().getGender() != null)
			group.setCheckedButton(InfoUploadController.getInstance()
					.getModel().getGender().ordinal());
		else
			// no gender yet: index 0 falls to GENDER.OTHER
			group.setCheckedButton(0);

		// add name edittext
		frameBound.addView(nameView, nameParams);
		// add radio group
		frameBound.addView(group, groupParams);
	}

	private void calculateSize() {
		// get screen size
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width_ = dm.widthPixels;
		height_ = dm.heightPixels;
		// A square screen counts as portrait; 1920 by 1080 gives landscape with scale_w = 1920 /
		// 1334 ≈ 1.439 and scale_h = 1080 / 750 = 1.44.
		if (dm.heightPixels < dm.widthPixels) {
			landscape = true;
			scale_w = width_ / 1334.0f;
			scale_h = height_ / 750.0f;
		} else {
			landscape = false;
			scale_w = width_ / 750.0f;
			scale_h = height_ / 1334.0f;

		}
	}

	public int getDefaultWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Uses the shorter side, so a 1920 by 1080 screen gives 1080 × 0.9375 = 1012 px in either
		// orientation.
		screenWidth = (dm.heightPixels < dm.widthPixels) ? dm.heightPixels
				: dm.widthPixels;
		return (int) (screenWidth * MAX_FRAME_WIDTH_RATE);
	}
}

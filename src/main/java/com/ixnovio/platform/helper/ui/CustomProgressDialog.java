/*
 * A full-screen loading dialog that centers a square box holding a ring image and animates it in
 * and out. The constructor reads the display size and a scale factor, and onCreate, run by the
 * first show(), builds the view tree from them. show() plays a scale-up on the box and, when that
 * ends, a rotation on the ring. hide() plays a scale-down and hides the dialog only when that
 * ends.
 */
package com.ixnovio.platform.helper.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixnovio.platform.resource.KNPlatformResource;

public class CustomProgressDialog extends Dialog {
	private Activity context;
	private RelativeLayout container;
	private ImageView loading_ring;
	private Animation scaleUpAnim;
	private Animation scaleDownAnim;
	private Animation rotateAnim;
	private int width;
	private int height;
	/**
	 * The larger screen side divided by 1136, so sizes written for a 1136-pixel side scale to the
	 * device.
	 */
	private float scale_h;
	
	public CustomProgressDialog(Activity context) {
		super(
				context,
				KNPlatformResource.getInstance().getStyleResourceId(
						context, "Theme.LoadingDialog"));
		this.context = context;
		getDefaultWidth();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(createView(), new RelativeLayout.LayoutParams(
				width, height));
	}

	public RelativeLayout createView() {
		// For a 1080 by 1920 screen, scale_h is about 1.69. That gives a 388-pixel box placed at
		// left 346 and top 766, and a ring size of 72 with margins of 158 inside the box.
		int dialog_w = (int)(230f * scale_h);
		int dialog_h = dialog_w;
		int dialog_topMargins = (int)(110f * scale_h);
		
		RelativeLayout background = new RelativeLayout(context);
		background.setBackgroundColor(Color.TRANSPARENT);

		container = new RelativeLayout(context);
		container.setBackgroundColor(Color.TRANSPARENT);

		int loading_ring_w = (int)(43f * scale_h);
		int loading_ring_h = loading_ring_w;
		
		loading_ring = new ImageView(context);
		loading_ring.setImageResource(KNPlatformResource.getInstance().getDrawableResourceId(
				getContext(), "new_k9_login_loading_ring"));
		// The ring keeps its drawable's own size, so the margins center it only if that size
		// matches loading_ring_w.
		RelativeLayout.LayoutParams loading_ringParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		loading_ringParam.leftMargin = (int)((dialog_w - loading_ring_w)/2f);
		loading_ringParam.topMargin = (int)((dialog_h - loading_ring_h)/2f);
		container.addView(loading_ring, loading_ringParam);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dialog_w, dialog_h);
		params.leftMargin = (int)((width-dialog_w)/2f);;
		params.topMargin = (int)((height-dialog_h)/2f);

		background.addView(container, params);
		return background;
	}

	public void show() {
		super.show();
		// 第一次闪烁，等待这次loading物体开始循环转
		if (scaleUpAnim == null) {
			scaleUpAnim = AnimationUtils.loadAnimation(context,
					KNPlatformResource.getInstance().getAnimationResourceId(
							context, "k9_scale_up_loading"));
		}
		// The listener is set again on each show(), and the ring's rotation starts only after the
		// box's scale-up ends.
		scaleUpAnim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (rotateAnim == null) {
					rotateAnim = AnimationUtils.loadAnimation(context,
							KNPlatformResource.getInstance().getAnimationResourceId(
									context, "k9_rotate_loading"));
				}
				loading_ring.startAnimation(rotateAnim);
			}
		});
		container.startAnimation(scaleUpAnim);
	}

	/**
	 * Needs the view built by an earlier show(), since container is created in onCreate.
	 */
	public void hide() {
		if (scaleDownAnim == null) {
			scaleDownAnim = AnimationUtils.loadAnimation(context,
					KNPlatformResource.getInstance().getAnimationResourceId(
							context, "k9_scale_down_loading"));
		}
		scaleDownAnim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Calls Dialog.hide() from the parent class, because this class's own hide() would
				// start the scale-down again.
				CustomProgressDialog.super.hide();
			}
		});
		container.startAnimation(scaleDownAnim);
		// The scale-up and rotation are cancelled at once, while the scale-down keeps running on
		// the container.
		if(scaleUpAnim != null) {
			scaleUpAnim.cancel();
		}
		
		if(rotateAnim != null) {
			rotateAnim.cancel();
		}
	}

	/**
	 * Must run before onCreate, which sizes the content from width and height.
	 */
	public void getDefaultWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		
		if(height > width) {
			scale_h = (float) height / 1136f;
		} else {
			scale_h = (float) width / 1136f;
		}
	}
}

/*
 * Builds a size-by-size ImageView with a loading drawable and spins it with a rotate animation.
 * getProgressBar() starts the spin and returns the view for the caller to add to a RelativeLayout.
 */
package com.ixnovio.platform.helper.ui;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixnovio.platform.resource.KNPlatformResource;

public class CustomProgressBar {
	private Activity activity;
	private Animation rotateAnim;
	private ImageView icon;

	public CustomProgressBar(Activity activity, int size) {
		this.activity = activity;
		icon = new ImageView(activity);
		icon.setBackgroundResource(KNPlatformResource.getInstance()
				.getDrawableResourceId(activity,
						"k9_dashboard_recharge_history_loading"));
		RelativeLayout.LayoutParams iconParam = new RelativeLayout.LayoutParams(
				size, size);
		icon.setLayoutParams(iconParam);
	}
	
	public ImageView getProgressBar() {
		// Starting here means the icon is already rotating when the caller adds it.
		show();
		return icon;
	}

	public void show() {
		// The animation is loaded once and reused by later calls.
		if (rotateAnim == null) {
			rotateAnim = AnimationUtils.loadAnimation(
					activity,
					KNPlatformResource.getInstance()
							.getAnimationResourceId(activity,
									"k9_rotate_loading"));
		}
		icon.startAnimation(rotateAnim);
		icon.setVisibility(View.VISIBLE);
	}
	

}

/*
 * Builds a third-party login panel sized from the display and a 1334x750 design canvas. createView
 * must run first: it measures the display, sets the orientation flag and the two scale factors,
 * and creates the full-screen frameBound. It then picks a left, centred or right panel builder
 * from a configured string. Each builder adds a back button, a caption and a ListView backed by
 * SsoAdapter over the models, all sharing one handler. Pressing back slides the panel out and then
 * posts SSO_BACK; the getters return null until createView has run.
 */
package com.ixnovio.platform.login.sso;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.KNPlatformLoginActivity;
import com.ixnovio.platform.login.KNPlatformLoginDialog;
import com.ixnovio.platform.login.SsoAdapter;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.List;

public class SsoView {
	/**
	 * The activity is the Context for every view created here and the source of display metrics
	 * and resources.
	 */
	private KNPlatformLoginActivity context;
	/**
	 * Passed to every SsoAdapter and targeted by the back button's SSO_BACK message, so one
	 * handler receives both.
	 */
	private Handler handler;
	/**
	 * May be null; the caption pluralisation checks for that, and the same reference is handed to
	 * SsoAdapter.
	 */
	private List<SsoModel> models;

	/**
	 * Full-screen container sized width_ x height_; the panel is added to it, and it is exposed
	 * with its params through getFrameBound and getParams.
	 */
	private RelativeLayout frameBound;
	private RelativeLayout.LayoutParams frameBoundParams;
	/**
	 * Holds the panel from the last addSsoView_* call; back-button clicks animate this field, so a
	 * rebuild changes what later clicks animate.
	 */
	private RelativeLayout layout;
	private ListView ssoListView;
	private TextView tv;

	//返回按钮控件
	private CustomButton backView;
	private ImageView nextView;
	
	//device related parameter
	private int width_ = 0; //手机宽屏
	/**
	 * Pixel size from DisplayMetrics; calculateSize refills both when the width came back as 0.
	 */
	private int height_ = 0; //手机高屏
	/**
	 * Written only by getDefaultWidth, which caches the shorter display side here.
	 */
	private int screenWidth;
	
	/**
	 * True only when height is less than width, so a square screen counts as portrait.
	 */
	private boolean landscape; //标记是否横屏
	/**
	 * In landscape scale_w is width/1334 and scale_h is height/750; in portrait they are width/750
	 * and height/1334.
	 */
	private double scale_w; //缩放比例
	private double scale_h;
	
	private   double picweight;
	private   double picheight;

	/**
	 * Stores the references only; no views exist until createView is called.
	 */
	public SsoView(KNPlatformLoginActivity context, Handler handler,
			List<SsoModel> models) {
		this.context = context;
		this.handler = handler;
		this.models = models;
	}

	/**
	 * Null until createView has run.
	 */
	public RelativeLayout getFrameBound() {
		return frameBound;
	}

	public RelativeLayout.LayoutParams getParams() {
		return frameBoundParams;
	}
	
	public RelativeLayout getSsoLayout() {
		return layout;
	}

	/**
	 * Reads the metrics and rebuilds every view on each call, replacing any earlier frameBound and
	 * panel.
	 */
	public void createView() {
		// The tag picks the placement: "0" left, "1" centre, "2" right; any other value, null
		// included, falls through to centre.
		String tag = KNPlatformResource.getInstance().getString(context,"k9_sns_location_tag");
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width_ = dm.widthPixels;
		height_ = dm.heightPixels;
		
		//show appropriate view base on if screen is landscape
		if(dm.heightPixels < dm.widthPixels){
			landscape = true;
			//具体x、y请参照全屏：1334*750
			scale_w = width_ / 1334f;
			// Example: a 1920x1080 landscape screen gives scale_w = 1920/1334 ≈ 1.439 and scale_h
			// = 1080/750 = 1.44; a 1080x1920 portrait screen gives the same two factors swapped.
			scale_h = height_ / 750f;
		}else{
			landscape = false;
			scale_w = width_ / 750f;
			scale_h = height_ / 1334f;
		}
		// Must follow the metrics read, since it only fills width_ and height_ while the width is
		// still 0.
		calculateSize();
		frameBound = new RelativeLayout(context);
		// frameBound covers the whole display in pixels, and its params are kept for getParams.
		frameBoundParams = new RelativeLayout.LayoutParams(width_, height_);
		KLog.i("SSoView", "createView");
		// 根据配置文件位置配置样式
		if ("0".equals(tag)) {
			addSsoView_left();
		} else if ("1".equals(tag)) {
			addSsoView_mid();
		} else if ("2".equals(tag)) {
			addSsoView_right();
		} else {
			addSsoView_mid(); //if no location is configured, default to center.
		}
	}

	/**
	 * Widths use the long-side factor and heights the short-side factor in both orientations, so
	 * the design sizes are landscape values. For example, on 1920x1080 layout_w = (int)(354*1.439)
	 * = 509 and layout_h = (int)(750*1.44) = 1080, the full short side.
	 */
	private void addSsoView_right() {
		int layout_w;
		if (landscape)
			layout_w = (int) (354 * scale_w);
		else
			layout_w = (int) (354 * scale_h);
		int layout_h;
		if (landscape)
			layout_h = (int) (750 * scale_h);
		else
			layout_h = (int) (750 * scale_w);
		int width;
		if (landscape)
			width = (int) (85 * scale_h);
		else
			width = (int) (85 * scale_w);
		int height;
		if (landscape)
			height = (int) (32 * scale_h);
		else
			height = (int) (32 * scale_w);
		int padding;
		if (landscape)
			padding = (int) (20 * scale_h);
		else
			padding = (int) (20 * scale_w);

		// Width and height of one sign-in row; the list box is six rows tall here.
		int login_w;
		if (landscape)
			login_w = (int)(314*scale_w);
		else
			login_w = (int)(314*scale_h);
		int login_h;
		if (landscape)
			login_h = (int)(60*scale_h);
		else
			login_h = (int)(60*scale_w);

		layout = new RelativeLayout(context); // 进入三方登录
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				layout_w, layout_h);
		// Pins the panel to the right edge of frameBound.
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layout.setBackgroundResource(KNPlatformResource.getInstance()
				.getDrawableResourceId(context,"new_k9_login_sns_bg_right"));
		frameBound.addView(layout, layoutParams);


		// The back button is 85x32 design units on the short-side factor, for example 122x46 px on
		// a 1080-pixel short side.
		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
				width, height);

		backView = new CustomButton(context);
		backView.setText(KNPlatformResource.getInstance().getString(context,"k9_back_key_text"));
		// Size is in raw pixels scaled by the long-side factor, so it tracks screen size rather
		// than the user's font scale.
		backView.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				landscape ? (int) (UIUtils.NEW_TEXT_SIZE_20 * scale_w)
						: (int) (UIUtils.NEW_TEXT_SIZE_20 * scale_h));
		// UIUtils draws the rounded background from the same orientation flag and factors.
		UIUtils.setRoundCornerBackgroundDrawable(backView, landscape,
				scale_w, scale_h, UIUtils.BUTTON_RADIUS_LARGE,
				UIUtils.BUTTON_RADIUS_SMALL, UIUtils.BUTTON_SOLID_COLOR,
				UIUtils.BUTTON_STROKE_LARGE, UIUtils.BUTTON_STROKE_SMALL);
		
		backParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// padding is 20 design units on the short-side factor, for example 28 px for a 1080-pixel
		// short side.
		backParams.leftMargin = padding;
		backParams.topMargin = padding;
		layout.addView(backView, backParams);
		// The handler gets SSO_BACK only once the slide-out animation has ended, so the panel
		// stays visible while it animates.
		backView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation ssoview_anim = AnimationUtils.loadAnimation(
						context,
						KNPlatformResource.getInstance()
								.getAnimationResourceId(context,
										("k9_slideout_right")));
				// Animates the layout field, which is the panel most recently built by createView.
				layout.startAnimation(ssoview_anim);
				ssoview_anim.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
					handler.sendEmptyMessage(KNPlatformLoginDialog.SSO_BACK);					
					}
				});
			}
		});
		
		
		RelativeLayout.LayoutParams loginParams = new RelativeLayout.LayoutParams(
				width_, height_);
		
		loginParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		loginParams.topMargin = height_;
	
		
		tv = new TextView(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				landscape ? (int) (305 * scale_w) : (int) (305 * scale_h),
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// scale_h is used whatever the orientation, so the offset follows the screen height. For
		// example, 340*1.44 gives 489 px on a 1080-tall landscape screen, and 340*(1920/1334) also
		// gives 489 px on a 1920-tall portrait one.
		params.topMargin = (int) (340 * scale_h);
		
		String tvStr = KNPlatformResource.getInstance().getString(context,
				"k9_login_with_k9_account");
		// Appends "s" only when the text contains "Account" and there are at least two models; a
		// null, empty or single-entry list leaves it unchanged.
		if (tvStr.contains("Account") && models != null && models.size() > 1){
			tvStr += "s";
		}
		tv.setText(tvStr);
		tv.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
		tv.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				landscape ? (int) (UIUtils.NEW_TEXT_SIZE_23 * scale_w)
						: (int) (UIUtils.NEW_TEXT_SIZE_23 * scale_h));
		layout.addView(tv, params);
	
		//添加listview
		RelativeLayout listlayout=new RelativeLayout(context);
		// The list box holds six rows, for example 6*86 = 516 px when login_h = (int)(60*1.44) =
		// 86.
		RelativeLayout.LayoutParams listlayoutparam=new RelativeLayout.LayoutParams(login_w,login_h*6);
		ListView list=new ListView(context);
		list.setLeft(padding);
		RelativeLayout.LayoutParams listparam=new RelativeLayout.LayoutParams(login_w,login_h*6);
	
		int list_h_margin=(int)(8*scale_h);	
		// Places the list 30 design units below the caption's 340 offset, on the same scale_h
		// factor.
		listlayoutparam.topMargin=(int)(370*scale_h);
		listlayoutparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layout.addView(listlayout,listlayoutparam);
		// Divider and selector are transparent, so only the 8-unit gap between rows shows.
		list.setDivider(new ColorDrawable(Color.TRANSPARENT));
		list.setDividerHeight(list_h_margin);
		list.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		// Each adapter gets the same handler, models and scaling, so the rows are sized with the
		// panel's factors.
		list.setAdapter(new SsoAdapter(context, handler, models,scale_w,scale_h,landscape));
		listlayout.addView(list,listparam);
		
	}

	/**
	 * The centred panel is 476x500 design units, for example 685x720 px on 1920x1080, and it holds
	 * a five-row list. Its back-button and caption margins all use the short-side factor.
	 */
	private void addSsoView_mid() {
		int layout_w;
		if (landscape)
			layout_w = (int) (476 * scale_w);
		else
			layout_w = (int) (476 * scale_h);
		int layout_h;
		if (landscape)
			layout_h = (int) (500 * scale_h);
		else
			layout_h = (int) (500 * scale_w);
			int width;
			if (landscape)
			width = (int) (85 * scale_h);
			else
			width = (int) (85 * scale_w);
			int height;
			if (landscape)
			height = (int) (32 * scale_h);
			else
			height = (int) (32 * scale_w);
			int padding;
			if (landscape)
			padding = (int) (20 * scale_h);
			else
			padding = (int) (20 * scale_w);
	
			int login_w;
			if (landscape)
			login_w = (int)(314*scale_w);
			else
			login_w = (int)(314*scale_h);
			int login_h;
			if (landscape)
			login_h = (int)(60*scale_h);
			else
			login_h = (int)(60*scale_w);
	
			layout = new RelativeLayout(context);
			// Only the centred and left panels get this id.
			layout.setId(997); // 进入三方登录
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
			layout_w, layout_h);
			// Centres the panel in frameBound on both axes.
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			layout.setBackgroundResource(KNPlatformResource.getInstance()
					.getDrawableResourceId(context,"new_k9_login_sns_bg_mid"));
			 frameBound.addView(layout, layoutParams);
	
	
			RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
			width, height);
	
			backView = new CustomButton(context);
			backView.setText(KNPlatformResource.getInstance().getString(context,
			"k9_back_key_text"));
			backView.setTextSize(
			TypedValue.COMPLEX_UNIT_PX,
			landscape ? (int) (UIUtils.NEW_TEXT_SIZE_20 * scale_w)
					: (int) (UIUtils.NEW_TEXT_SIZE_20 * scale_h));
	
			
			UIUtils.setRoundCornerBackgroundDrawable(backView, landscape,
				scale_w, scale_h, UIUtils.BUTTON_RADIUS_LARGE,
				UIUtils.BUTTON_RADIUS_SMALL, UIUtils.BUTTON_SOLID_COLOR,
				UIUtils.BUTTON_STROKE_LARGE, UIUtils.BUTTON_STROKE_SMALL);
			backParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			backParams.leftMargin = landscape ? (int) (20 * scale_h)
			: (int) (20 * scale_w);
			backParams.topMargin = landscape ? (int) (20 * scale_h)
			: (int) (20 * scale_w);
			layout.addView(backView, backParams);
			backView.setOnClickListener(new OnClickListener() {
	
			@Override
			public void onClick(View v) {
			// The centred panel also uses the left slide-out animation, and it posts SSO_BACK when
			// the animation ends.
			Animation ssoview_anim = AnimationUtils.loadAnimation(
					context,
					KNPlatformResource.getInstance()
							.getAnimationResourceId(context,
									("k9_slideout_left")));
			layout.startAnimation(ssoview_anim);
			ssoview_anim.setAnimationListener(new AnimationListener() {
	
				@Override
				public void onAnimationStart(Animation animation) {
	
				}
	
				@Override
				public void onAnimationRepeat(Animation animation) {
	
				}
	
				@Override
				public void onAnimationEnd(Animation animation) {
					handler.sendEmptyMessage(KNPlatformLoginDialog.SSO_BACK);
				}
			});
			}
			});
	
			tv = new TextView(context);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			landscape ? (int) (305 * scale_w) : (int) (305 * scale_h), RelativeLayout.LayoutParams.WRAP_CONTENT
					);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			// The caption sits 110 units down on the short-side factor, for example 158 px for a
			// 1080-pixel short side.
			params.topMargin = landscape ? (int) (110 * scale_h)
			: (int) (110 * scale_w);
			String tvStr = KNPlatformResource.getInstance().getString(context,
					"k9_login_with_k9_account");
			if(tvStr.contains("Account")&&models!=null&&models.size()>1)
				tvStr+="s";
				tv.setText(tvStr);
				tv.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
				tv.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				landscape ? (int) (UIUtils.NEW_TEXT_SIZE_23 * scale_w)
						: (int) (UIUtils.NEW_TEXT_SIZE_23 * scale_h));
	
	
				layout.addView(tv, params);
	
				//添加listview
					RelativeLayout listlayout=new RelativeLayout(context);
					// Five rows here instead of six.
					RelativeLayout.LayoutParams listlayoutparam=new RelativeLayout.LayoutParams(login_w,login_h*5);
					ListView list=new ListView(context);
					list.setLeft(padding);
					RelativeLayout.LayoutParams listparam=new RelativeLayout.LayoutParams(login_w,login_h*5);
				
					// On scale_h, 50 units below the caption's 110 offset in landscape.
					listlayoutparam.topMargin=(int)(160*scale_h);

					listlayoutparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
					layout.addView(listlayout,listlayoutparam);
					int list_h_margin=(int)(8*scale_h);					
					list.setDivider(new ColorDrawable(Color.TRANSPARENT));
					list.setDividerHeight(list_h_margin);
					list.setSelector(new ColorDrawable(Color.TRANSPARENT));
					listparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
					list.setAdapter(new SsoAdapter(context, handler, models,scale_w,scale_h,landscape));
					listlayout.addView(list,listparam);


	}



	/**
	 * Same geometry as the right panel, but anchored left and sliding out left. Its back button
	 * uses the larger text constant, and its margins use scale_h directly.
	 */
	public void addSsoView_left() {

		//适配
		int layout_w;
		if (landscape)
			layout_w = (int) (354 * scale_w);
		else
			layout_w = (int) (354 * scale_h);
		int layout_h;
		if (landscape)
			layout_h = (int) (750 * scale_h);
		else
			layout_h = (int) (750 * scale_w);
		int width;
		if (landscape)
			width = (int) (85 * scale_h);
		else
			width = (int) (85 * scale_w);
		int height;
		if (landscape)
			height = (int) (32 * scale_h);
		else
			height = (int) (32 * scale_w);
		int padding;
		if (landscape)
			padding = (int) (20 * scale_h);
		else
			padding = (int) (20 * scale_w);

		int login_w;
		if (landscape)
			login_w = (int)(314*scale_w);
		else
			login_w = (int)(314*scale_h);
		int login_h;
		if (landscape)
			login_h = (int)(60*scale_h);
		else
			login_h = (int)(60*scale_w);

		layout = new RelativeLayout(context); // 进入三方登录
		layout.setId(997);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				layout_w, layout_h);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layout.setBackgroundResource(KNPlatformResource.getInstance()
				.getDrawableResourceId(context,"new_k9_login_sns_bg_left"));
		frameBound.addView(layout, layoutParams);


		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
				width, height);

		backView = new CustomButton(context);
		backView.setText(KNPlatformResource.getInstance().getString(context,"k9_back_key_text"));
		// Uses the 24-size text constant where the other panels use the 20-size one.
		backView.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				landscape ? (int) (UIUtils.NEW_TEXT_SIZE_24 * scale_w)
						: (int) (UIUtils.NEW_TEXT_SIZE_24 * scale_h));

		UIUtils.setRoundCornerBackgroundDrawable(backView, landscape,
				scale_w, scale_h, UIUtils.BUTTON_RADIUS_LARGE,
				UIUtils.BUTTON_RADIUS_SMALL, UIUtils.BUTTON_SOLID_COLOR,
				UIUtils.BUTTON_STROKE_LARGE, UIUtils.BUTTON_STROKE_SMALL);
		backParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// In portrait scale_h is height/1334, so these margins follow the height factor:
		// 20*(1920/1334) = 28 px.
		backParams.leftMargin = (int) (20 * scale_h);
		backParams.topMargin = (int) (20 * scale_h);
		layout.addView(backView, backParams);
		backView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation ssoview_anim = AnimationUtils.loadAnimation(
						context,
						KNPlatformResource.getInstance()
								.getAnimationResourceId(context,
										("k9_slideout_left")));
				layout.startAnimation(ssoview_anim);
				ssoview_anim.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// SSO_BACK is posted only after the slide-out finishes, as in the right
						// panel.
						handler.sendEmptyMessage(KNPlatformLoginDialog.SSO_BACK);					
					}
				});

			}
		});

		RelativeLayout.LayoutParams loginParams = new RelativeLayout.LayoutParams(
				width_, height_);
		loginParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		loginParams.topMargin = (int) (200 * scale_h);

		tv = new TextView(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				landscape ? (int) (305 * scale_w) : (int) (305 * scale_h),
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Same caption offset as the right panel, on scale_h whatever the orientation.
		params.topMargin = (int) (340 * scale_h);

		String tvStr = KNPlatformResource.getInstance().getString(context,
				"k9_login_with_k9_account");
		if (tvStr.contains("Account") && models != null && models.size() > 1){
			tvStr += "s";
		}
		tv.setText(tvStr);
		tv.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
		tv.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				landscape ? (int) (UIUtils.NEW_TEXT_SIZE_23 * scale_w)
						: (int) (UIUtils.NEW_TEXT_SIZE_23 * scale_h));

		layout.addView(tv, params);

		//添加listview
		RelativeLayout listlayout=new RelativeLayout(context);
		RelativeLayout.LayoutParams listlayoutparam=new RelativeLayout.LayoutParams(login_w,login_h*6);
		ListView list=new ListView(context);
		list.setLeft(padding);
		RelativeLayout.LayoutParams listparam=new RelativeLayout.LayoutParams(login_w,login_h*6);

		int list_h_margin=(int)(8*scale_h);		
		// The list starts at the same 370-unit offset as in the right panel.
		listlayoutparam.topMargin=(int)(370*scale_h);
		listlayoutparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layout.addView(listlayout,listlayoutparam);
		list.setDivider(new ColorDrawable(Color.TRANSPARENT));
		list.setDividerHeight(list_h_margin);
		list.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		list.setAdapter(new SsoAdapter(context, handler, models,scale_w,scale_h,landscape));
		listlayout.addView(list,listparam);
	}

	/**
	 * screen width and heigh are set for physical device
	 */
	private void calculateSize() {

		// Falls back to the Display's own width and height when the metrics read in createView
		// gave a zero width.
		if (width_ == 0) {
			WindowManager wm = (WindowManager) context
					.getSystemService(context.WINDOW_SERVICE);
			height_ = wm.getDefaultDisplay().getHeight();
			width_ = wm.getDefaultDisplay().getWidth();

		}
	}

	/**
	 * get the shorter side of the screen.
	 */
	public int getDefaultWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Recomputed from live metrics on each call, so it follows rotation; both 1920x1080 and
		// 1080x1920 give 1080.
		screenWidth = (dm.heightPixels < dm.widthPixels ? dm.heightPixels
				: dm.widthPixels);
		return screenWidth;
	}

}

/*
 * Builds a notice panel with a title, a scrollable text body and one or two buttons, sized from
 * the screen against a 750 by 1334 reference. The constructor measures the screen once.
 * createView() then creates the root RelativeLayout and adds the title bar, the content list and
 * the button bar in that order. After that, getFrameBound() and getParams() return the panel and
 * its size for the caller to attach. The finish button closes the host activity and reports it
 * through the finish callback; in skip mode a cancel button calls PreLoginController's
 * dispatchUpdate instead.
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
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ixnovio.platform.KNPlatformListener;
import com.ixnovio.platform.KNPlatformListener.PlatformCallback;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.ArrayList;
import java.util.List;

public class AnnounceView {
	
	private Activity context;
	private Handler handler;
	
	private String title;
	private String content;
	
	private RelativeLayout frameBound;
	private RelativeLayout rootBound;
	private ListView updateTextList;
	private boolean isLandscape;
	
	/**
	 * True gives the two-button layout with a cancel button; false shows only the finish button.
	 */
	private boolean isSkip;
	
	private int screenWidth;
	private int screenHeight;
	
	/**
	 * Ratios of the real screen to the reference. In portrait, scale_w is width/750 and scale_h is
	 * height/1334, and the divisors swap in landscape; a 1080x1920 portrait screen gives 1.44 and
	 * about 1.439.
	 */
	private float scale_w;
	private float scale_h;
	
	private RelativeLayout.LayoutParams frameBoundParams;

	/**
	 * Panel size in pixels from the caller, used unchanged for the frame, the title bar and the
	 * button bar.
	 */
	private int width;
	private int height;
	
	/**
	 * The screen is measured before the other fields are stored; the getters return null until
	 * createView runs.
	 */
	public AnnounceView(Activity con, Handler handler, boolean isSkip, String title, String content, int width, int height){
		this.context = con;
		this.handler = handler;
		
		this.width = width;
		this.height = height;
		
		calculateSize();
		
		this.isSkip = isSkip;
		this.title = title;
		this.content = content;
	}
	
	public void calculateSize(){
		/*
		 * Scale the layout against a 750*1334 reference screen
		 * */
		if(this.screenWidth==0){
			DisplayMetrics dm = new DisplayMetrics();
			this.context.getWindowManager().getDefaultDisplay().getMetrics(dm); 
			// Equal width and height counts as portrait.
			isLandscape = dm.heightPixels<dm.widthPixels ? true : false;
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
			scale_w = isLandscape ? (this.screenWidth / 1334.0f) : (this.screenWidth / 750.0f);
			scale_h = isLandscape ? (this.screenHeight / 750.0f) : (this.screenHeight / 1334.0f);
		}
	}
	
	public RelativeLayout getFrameBound(){
		return this.frameBound;
	}
	
	public RelativeLayout.LayoutParams getParams(){
		return this.frameBoundParams;
	}
	
	public void createView(final boolean isAsyncLogin){
		this.frameBound = new RelativeLayout(context);
		frameBoundParams = new LayoutParams(width, height);
		this.frameBound.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(context, "new_k9_upgrade_bg"));
		frameBoundParams.leftMargin = 0;
		frameBoundParams.topMargin = 0;

		addTitleBar();
		addContent();
		addButtons(isAsyncLogin);
	}
	
	public void addTitleBar(){
		int title_w = width;
		// In both orientations each ternary picks the same kind of ratio. Heights use the short
		// side over 750 (scale_h in landscape, scale_w in portrait), and widths and text sizes use
		// the long side over 1334. On a 1080x1920 portrait screen the title height is
		// (int)(74*1.44) = 106 px.
		int title_h = isLandscape ? (int)(74*scale_h) : (int)(74*scale_w);
		
		int title_icon_width = isLandscape ? (int)(82*scale_w) : (int)(82*scale_h);
		int iconMarginTop= isLandscape ? (int)(22*scale_h) : (int)(22*scale_w); 
		
		RelativeLayout titleBar = new RelativeLayout(context);
		LayoutParams titleParams = new LayoutParams(title_w, title_h);
		
		TextView noticeTitleText = new TextView(context);
		noticeTitleText.setText(KNPlatformResource.getInstance().getString(context, "k9_notice_update_title"));
		noticeTitleText.setTextColor(UIUtils.DIALOG_TITLE_COLOR);
		int text_size = isLandscape ? (int)(UIUtils.NEW_TEXT_SIZE_27*scale_w) : (int)(UIUtils.NEW_TEXT_SIZE_27*scale_h);
		// The size is given in raw pixels, so it is not scaled again by screen density.
		noticeTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
		LayoutParams titleTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		int title_margin_left = isLandscape ? (int)(35*scale_w) : (int)(35*scale_h);
		int title_margin_top = isLandscape ? (int)(22*scale_h) : (int)(22*scale_w);
		titleTextParams.leftMargin = title_margin_left;
		titleTextParams.topMargin = title_margin_top;

		titleBar.addView(noticeTitleText, titleTextParams);
		this.frameBound.addView(titleBar, titleParams);
	}
	
	/**
	 * Puts the title and text into one UpdateModel row so that the ListView scrolls long text
	 * inside a box of 560 by 320 reference units.
	 */
	public void addContent(){
		int list_width = isLandscape?(int)(560*scale_w):(int)(560*scale_h);
		int list_height = isLandscape?(int)(320*scale_h):(int)(320*scale_w);
		
		RelativeLayout.LayoutParams updateTextListParams = new LayoutParams(list_width, list_height);
		
		int marginTop = isLandscape?(int)(90*scale_h):(int)(90*scale_w);

		updateTextListParams.topMargin = marginTop;
		updateTextListParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		updateTextListParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		updateTextList = new ListView(context);
		
		RelativeLayout headerView = new RelativeLayout(context);
		headerView.setLayoutParams(new AbsListView.LayoutParams(list_width, (int)(20*scale_h)));
		RelativeLayout footerView = new RelativeLayout(context);
		footerView.setLayoutParams(new AbsListView.LayoutParams(list_width, (int)(20*scale_h)));
		UpdateModel model = new UpdateModel();
		model.setText(content);
		model.setTitle(title);
		
		List<UpdateModel> list = new ArrayList<UpdateModel>();
		list.add(model);
		
		updateTextList.setAdapter(new UpdateAdapter(context,
				list, isLandscape, list_width,
				list_height, scale_w, scale_h));
		// A transparent divider, selector and cache hint, with no scrollbars, make the single row
		// look like plain text rather than a list item.
		updateTextList.setDivider(new ColorDrawable(Color.TRANSPARENT));
		updateTextList.setDividerHeight(0);
		updateTextList.setCacheColorHint(0);
		updateTextList.setSelector(new ColorDrawable(Color.TRANSPARENT));
		updateTextList.setVerticalScrollBarEnabled(false);  
		updateTextList.setHorizontalScrollBarEnabled(false);
		this.frameBound.addView(updateTextList, updateTextListParams);
	}
	
	/**
	 * Adds the bottom bar aligned to the frame's bottom edge and passes isAsyncLogin on to the
	 * cancel handler.
	 */
	public void addButtons(final boolean isAsyncLogin){
		int bottom_width = this.width;
		int bottom_height = isLandscape?(int)(85*this.scale_h):(int)(85*this.scale_w);

		RelativeLayout bottomBar = new RelativeLayout(context);
		LayoutParams botttomParams = new LayoutParams(bottom_width, bottom_height);
		botttomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		botttomParams.leftMargin = 0;
		
		int button_textsize = isLandscape?(int)(UIUtils.NEW_TEXT_SIZE_22*scale_w):(int)(UIUtils.NEW_TEXT_SIZE_22*scale_h);

		if(isSkip){
			int button_margin_left = isLandscape?(int)(30*this.scale_w):(int)(30*this.scale_h);
			// Three margins (left, between and right) share the bar with two equal buttons. A
			// width of 600 with a margin of (int)(30*1.44) = 43 gives (600-129)/2 = 235 px per
			// button, and the cancel button sits against the right edge with the same margin.
			int button_width = (bottom_width - button_margin_left*3)/2;
			int button_height = isLandscape?(int)(60*this.scale_h):(int)(60*this.scale_w);
			
			LayoutParams finishParams = new LayoutParams(button_width, button_height);
			finishParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			finishParams.leftMargin = button_margin_left;
			TextView finishButton = new TextView(this.context);
			finishButton.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true,true,true,true, 
					10f,Color.TRANSPARENT,UIUtils.EDIT_TXT_COLOR_GREEN,scale_w>1?2:1));
			finishButton.setText(KNPlatformResource.getInstance().getString(context, "k9_notice_finish_button"));
			finishButton.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
			finishButton.setGravity(Gravity.CENTER);
			
			finishButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,button_textsize);
			
			bottomBar.addView(finishButton, finishParams);
			
			LayoutParams cancelParams = new LayoutParams(button_width, button_height);
			cancelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			cancelParams.rightMargin = button_margin_left;
			TextView cancelButton = new TextView(this.context);
			cancelButton.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true,true,true,true, 
					10f,Color.TRANSPARENT,UIUtils.EDIT_TXT_COLOR_GREEN,scale_w>1?2:1));
			cancelButton.setText(KNPlatformResource.getInstance().getString(context, "k9_notice_cancel_button"));
			cancelButton.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
			cancelButton.setGravity(Gravity.CENTER);

			cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,button_textsize);

			bottomBar.addView(cancelButton, cancelParams);
			
			this.frameBound.addView(bottomBar, botttomParams);
			cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// For an asynchronous login, the handler dismisses the dialog first;
					// dispatchUpdate is then called with the same flag.
					if(isAsyncLogin)
						handler.sendEmptyMessage(PreLoginDialog.DISMISS_DIALOG);
					PreLoginController.getInstance().dispatchUpdate(isAsyncLogin);
				}
			});
			finishButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Finishes the host activity first, then notifies the finish callback if one
					// is registered.
					context.finish();
					PlatformCallback finishCallBack = KNPlatformListener.getInstance().getPlatformCallback(KNPlatformListener.TYPE.FINISH);
					if (finishCallBack != null) {
						finishCallBack.finishGame();
					}
				}
			});
		}else{
			int button_margin_left = isLandscape?(int)(30*this.scale_w):(int)(30*this.scale_h);
			// The single button fills the bar minus equal left and right margins.
			int button_width = (bottom_width - button_margin_left*2);
			int button_height = isLandscape?(int)(60*this.scale_h):(int)(60*this.scale_w);
			
			LayoutParams finishParams = new LayoutParams(button_width, button_height);

			finishParams.leftMargin = isLandscape?(int)(30*this.scale_w):(int)(30*this.scale_h);
			finishParams.rightMargin = isLandscape?(int)(30*this.scale_w):(int)(30*this.scale_h);
			
			finishParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

			TextView finishButton = new TextView(this.context);
			finishButton.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true,true,true,true, 
					10f,Color.TRANSPARENT,UIUtils.EDIT_TXT_COLOR_GREEN,scale_w>1?2:1));
			finishButton.setText(KNPlatformResource.getInstance().getString(context, "k9_notice_finish_button"));
			finishButton.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
			finishButton.setGravity(Gravity.CENTER);

			finishButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,button_textsize);

			bottomBar.addView(finishButton, finishParams);
			this.frameBound.addView(bottomBar, botttomParams);

			finishButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					context.finish();
					PlatformCallback finishCallBack = KNPlatformListener.getInstance().getPlatformCallback(KNPlatformListener.TYPE.FINISH);
					if (finishCallBack != null) {
						finishCallBack.finishGame();
					}
				}
			});
		}
	}

}

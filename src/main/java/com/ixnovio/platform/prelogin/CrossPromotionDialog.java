/*
 * Full-screen, non-cancelable dialog that holds either a CrossPromotionView or a RetryView inside
 * a centred container. onCreate runs on the first show(); it sizes the box from the 1334×750
 * design scale and builds the frame and container. The overridden setContentView swaps the
 * container's child and installs the frame as the dialog's real content. Child views report
 * through innerHandler, which dismisses the dialog or forwards messages to the outer handler. The
 * back key works only when a string resource enables it.
 */
package com.ixnovio.platform.prelogin;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.login.KNPlatformLoginActivity;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.ArrayList;

/**
 * 交叉推广的dialog
 */
public class CrossPromotionDialog extends Dialog {

	private static String TAG = "CrossPromotionDialog";
	
	/**
	 * Message codes that child views post to innerHandler; its switch gives each code's action.
	 */
	public static final int DO_RETRY = 1;

	public static final int DISMISS_DIALOG = 0;
	
	public static final int DISMISS_DIALOG_AND_NEXT = 2;
	
	private RelativeLayout frameBound;
	
	private RelativeLayout.LayoutParams frameBoundParams;
	
	private Activity context;
	
	private Handler handler;
	
	/**
	 * Given to child views so their actions come back through this dialog instead of straight to
	 * the outer handler.
	 */
	private Handler innerHandler;
	
	private int width_;
	
	private int height_;
	
	/**
	 * Box size computed in onCreate; zero until the dialog is first shown, so child views built
	 * earlier would get zero sizes.
	 */
	private int width;

	private int height;
	
	private boolean isLandscape;

	private float scale_w;
	
	private float scale_h;
	
	private RelativeLayout content;
	
	private CrossPromotionView crossPromotionView;
	
	private boolean isAsyncLogin;
	
	private RetryView retryView;
	
	private boolean bManual;

	public CrossPromotionDialog(Activity context,Handler handler) {
		super(context, KNPlatformResource.getInstance().getStyleResourceId(context, "CommonDialog"));
		
		this.context = context;
		
		this.handler = handler;
	
		// Sets the full-screen window flag on the dialog's own window.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	
		calculateSize();
		
		setCancelable(false);
		
		this.context = context;
		
		// The no-argument Handler binds to the looper of the thread that builds this dialog, so
		// construction must happen on a thread that has one.
		innerHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case DO_RETRY:
					handler.sendEmptyMessage(KNPlatformLoginActivity.DO_RETRY_CP);
					break;
				case DISMISS_DIALOG:
					CrossPromotionDialog.this.dismiss();
					break;
				case DISMISS_DIALOG_AND_NEXT:
					CrossPromotionDialog.this.dismiss();
					// Dismisses the dialog and then moves the login flow on to the pre-login
					// request.
					handler.sendEmptyMessage(KNPlatformLoginActivity.DO_PRELOGIN_REUEST);
					break;
				}
			}
		};
	}

	/** 计算出width_、height_、isLandscape、scale_w、scale_h */
	public void calculateSize() {
		// Metrics are read only once per dialog, like in AnnounceWebView.
		if (width_ == 0) {
			// 获取屏幕宽高
			DisplayMetrics dm = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(dm);
			isLandscape = (dm.heightPixels < dm.widthPixels);

			width_ = dm.widthPixels;
			height_ = dm.heightPixels;
			
			// 根据横竖屏计算出相应的缩放比例
			scale_w = isLandscape ? width_ / 1334.0f : width_ / 750.0f;
			scale_h = isLandscape ? height_ / 750.0f : height_ / 1334.0f;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The box is 800×600 design units in landscape and 600×800 in portrait, e.g. 1600×1200
		// pixels at scale 2.0; half the close-button size is then added to both sides.
		width = isLandscape ? (int) (800 * scale_w) : (int) (600 * scale_w);
		height = isLandscape ? (int) (600 * scale_h) : (int) (800 * scale_h);
		int close_w = isLandscape ? (int) (CrossPromotionView.CLOSE_RATE * scale_h) : (int) (CrossPromotionView.CLOSE_RATE * scale_w);
		width += close_w/2;
		height += close_w/2;
		frameBound = new RelativeLayout(context);
		frameBoundParams = new RelativeLayout.LayoutParams(width, height);
		
	    // When the host window is full screen there is no status bar to subtract; otherwise the
	    // visible frame's top offset is taken off the height.
	    boolean fullScreen = (context.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
		Rect frame = new Rect();
		context.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int frameTop = fullScreen ? 0 : frame.top;
		// Centres the box horizontally on the screen, e.g. (2668 − 1600) / 2 = 534; vertically it
		// uses the decor view's measured height.
		int x_ = (int)((width_ - width) / 2f);
	    int y_ = (int)((context.getWindow().getDecorView().getMeasuredHeight() - frameTop - height) / 2f);
		
	    frameBoundParams.leftMargin = x_;
	    frameBoundParams.topMargin = y_;
	    
	    content = new RelativeLayout(context);
	    RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(width, height);
	    contentParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    contentParams.addRule(RelativeLayout.CENTER_VERTICAL);
	    // Content views are swapped into this centred container by setContentView.
	    frameBound.addView(content, contentParams);
	}
	
	/** 显示交叉推广图片 */
	public void showCrossPromotionView(ArrayList<String> proList, boolean isAsyncLogin, boolean bManual){
		KLog.d(TAG,"showCrossPromotionView");
		this.isAsyncLogin = isAsyncLogin;
		this.bManual = bManual;
		// A new view is built on every call from the size set in onCreate, so show() must have run
		// first.
		crossPromotionView = new CrossPromotionView(context, innerHandler, proList, width, height, isAsyncLogin, bManual);
		crossPromotionView.createView(isAsyncLogin);
		this.setContentView(crossPromotionView.getFrameBound(), crossPromotionView.getParams());
	}
	
	/** 显示retry */
	public void showRetryViewFromCP() {
		// The retry view is built once and then reused, so later calls, including ones with a
		// different status code, show the first one built.
		if(retryView==null){
			retryView = new RetryView(KNPlatformLoginActivity.TYPE_CROSS_PROMOTION, context, innerHandler, width, height);
			retryView.createView();
		}
		setContentView(retryView.getFrameBound(),retryView.getParams());
	}
	
	/** 显示retry */
	public void showTimeRetryViewFromCP(int status_code) {
		if(retryView==null){
			retryView = new RetryView(KNPlatformLoginActivity.TYPE_CROSS_PROMOTION, context, innerHandler, width, height, status_code);
			retryView.createView();
		}
		setContentView(retryView.getFrameBound(),retryView.getParams());
	}
	
	@Override
	public void setContentView(View contentView, ViewGroup.LayoutParams params) {
		// A null view leaves the container unchanged and only reinstalls the frame.
		if(contentView != null){
			content.removeAllViews();
			content.addView(contentView, params);
		}
		// The frame is given the full screen size so the margins set in onCreate position the box
		// on screen.
		super.setContentView(frameBound, new RelativeLayout.LayoutParams(width_,height_));
	}
	
	@Override
	public void onBackPressed() {
		int resId = context.getResources().getIdentifier("k9_cp_back_enable","string", context.getPackageName());
		// Back closes the dialog only if the app defines k9_cp_back_enable as "1". An automatic
		// request then continues to the pre-login step, while a manual one just closes.
		if ((resId > 0) && context.getResources().getString(resId).equals("1")){
			this.cancel();
			if(!bManual){
				if(isAsyncLogin){
					PreLoginController.getInstance().getPreLoginAnnounce(KNPlatform.getInstance().getRootActivity(), null, true);
				}else{
					handler.sendEmptyMessage(KNPlatformLoginActivity.DO_PRELOGIN_REUEST);
				}
			}
		}
	}
}

/*
 * Builds and drives a three-page forgot-password panel for the login dialog: account entry, then
 * verification code with new password, then a completion notice. createView assembles one frame
 * holding a back button, a bottom action button and a ViewFlipper, sizing everything from a 1334
 * by 750 design canvas scaled to the screen. All three pages share that back button and action
 * button, and each page's build method rebinds their click listeners to suit itself. Page changes
 * run through innerHandler, which pushes or pops the shared KNPlatformLoginDialog.pageStack and
 * flips pages. Login and progress requests are passed on to the handler given to the constructor.
 */
package com.ixnovio.platform.login.forget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixnovio.platform.KNInitConfiguration.KNPlatformRegion;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.TextChecker;
import com.ixnovio.platform.helper.ui.CountDownTextView;
import com.ixnovio.platform.helper.ui.CountDownTextView.OnCountDownComplete;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.KNPlatformLoginDialog;
import com.ixnovio.platform.login.KNPlatformLoginDialog.PAGE;
import com.ixnovio.platform.resource.KNPlatformResource;

/**
 * Not a View itself: callers call createView() and then add getFrameBound() with getParams() to
 * their own layout. Both getters return null until createView() has run.
 */
public class ForgetPasswordView {

	/**
	 * Message codes for innerHandler. NEED_LOGIN, SHOW_PROGRESS_DIALOG and HIDE_PROGRESS_DIALOG
	 * are forwarded to the outer handler as KNPlatformLoginDialog codes; the other three change
	 * pages.
	 */
	public static final int NEED_LOGIN = 0;
	public static final int POP_PASSWORD_VERIFY_FROM_FORGET = 1;
	public static final int BACK_FORGET_FROM_PASSWORD_VERIFY = 2;
	public static final int POP_FORGET_DONE_FROM_PASSWORD_VERIFY = 3;
	public static final int SHOW_PROGRESS_DIALOG = 4;
	public static final int HIDE_PROGRESS_DIALOG = 5;
	
	private Activity context;
	private Handler handler;
	
	/**
	 * Created with no Looper argument, so it is bound to the looper of the thread that runs the
	 * constructor.
	 */
	private Handler innerHandler;
	
	private int screenWidth;
	
	private int screenHeith;
	
	private RelativeLayout frameBound;
	
	private RelativeLayout.LayoutParams frameBoundParams;
	
	/**
	 * Holds the screen width in pixels only briefly. The constructor overwrites width_ and height_
	 * with the same value, 692 design units on scale_h, so later size formulas divide a square
	 * reference size.
	 */
	private int width_ = 0;
	
	private int height_ = 0;
	
	/**
	 * Frame size in pixels, set in createView.
	 */
	private int width = 0;
	
	private int height = 0;
	
	private CustomButton backView;
	
	private RelativeLayout forgetView;
	
	private RelativeLayout verifyView;
	
	private RelativeLayout doneView;
	
	private TextView next;
	
	private EditText username;
	
	private ImageView close;
	
	private EditText verifyCode;
	
	private EditText password;
	
	private CountDownTextView cdt;
	
	private TextView error;
	
	private TextView doneTips;
	
	private ViewFlipper mViewFlipper;	
	
	/**
	 * Fixed at construction; nothing recomputes it or the scales if the screen later rotates.
	 */
	private boolean isLandscape;
	
	/**
	 * Pixels per design unit along the screen width. Most widths and margins use the short-side
	 * scale (scale_h in landscape, scale_w in portrait), while most text sizes use the long-side
	 * scale.
	 */
	private float scale_w;
	
	private float scale_h;
	
	/**
	 * Used for both getDefaultWidth and getDefaultHeith, despite the name.
	 */
	private double MAX_FRAME_WIDTH_RATE = 0.9375;
	
	/**
	 * Holds either hint alone or hint plus signUpError. addErrorText and removeErrorText use its
	 * child count to tell which state is on screen.
	 */
	private RelativeLayout container;
	
	private RelativeLayout hint;
	
	/**
	 * Created on the first error and reused by every later one.
	 */
	private TextView signUpError;
	
	public ForgetPasswordView(final Context context, final Handler handler) {
		// The cast means the Context must be an Activity, or a ClassCastException is thrown here.
		this.context = (Activity) context;
		this.handler = handler;
		
		// init width_ , height_
		DisplayMetrics dm = new DisplayMetrics();          
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		width_     = dm.widthPixels;
		height_    = dm.heightPixels;
		// Test is landscape or not.
		if (dm.heightPixels < dm.widthPixels){
			isLandscape = true;
			// Example: a 1920 by 1080 landscape screen gives scale_w 1920/1334 ≈ 1.439 and scale_h
			// 1080/750 = 1.44.
			scale_w = width_ / 1334.0f;
			scale_h = height_ / 750.0f;
		} else {
			isLandscape = false;
			scale_w = width_ / 750.0f;
			scale_h = height_ / 1334.0f;
		}
		// Both take scale_h even in portrait. With scale_h 1.44 they become (int)(1.44 * 692) =
		// 996.
		width_ = (int)(scale_h * 692);
		height_ = (int) (scale_h * 692);
		
		// ViewFlipper with slide animations
		mViewFlipper = new ViewFlipper(context) {
			@Override  
            public void showNext() {  
                mViewFlipper.setOutAnimation(
                		AnimationUtils.loadAnimation(
                				context, 
                				KNPlatformResource.getInstance().getAnimationResourceId(context, "k9_slideout_left")));
                mViewFlipper.setInAnimation(
                		AnimationUtils.loadAnimation(
                				context, 
                				KNPlatformResource.getInstance().getAnimationResourceId(context, "k9_slidein_left")));
                super.showNext();
            }      
            @Override  
            public void showPrevious() {
            	mViewFlipper.setOutAnimation(
            			AnimationUtils.loadAnimation(
            					context,
            					KNPlatformResource.getInstance().getAnimationResourceId(context, "k9_slideout_right")));
            	mViewFlipper.setInAnimation(
            			AnimationUtils.loadAnimation(
            					context,
            					KNPlatformResource.getInstance().getAnimationResourceId(context, "k9_slidein_right")));
                super.showPrevious();
            }  
		};
		
		// Handles page navigation and progress dialog messages
		innerHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case NEED_LOGIN:
					handler.sendEmptyMessage(KNPlatformLoginDialog.NEED_LOGIN);
					break;
				case POP_PASSWORD_VERIFY_FROM_FORGET:
					// The peek guard makes a repeated message harmless: if the verify page is
					// already on top, nothing is pushed or flipped again.
					if (KNPlatformLoginDialog.pageStack.peek() != PAGE.FORGET_VERIFY) {
						KNPlatformLoginDialog.pageStack.push(PAGE.FORGET_VERIFY);
						// buildVerifyView creates the page only on its first call, but it rebinds
						// backView and next on every call.
						buildVerifyView();
						// verifyView stays inside the flipper after a back move, so it is added
						// only the first time.
						if (verifyView.getParent() == null) {
							mViewFlipper.addView(verifyView);
						}
						mViewFlipper.showNext();
					}
					break;
				case BACK_FORGET_FROM_PASSWORD_VERIFY:
					// forgetView already exists here, so this call only takes backView and next
					// back from the verify page's listeners.
					buildForgetView();
					mViewFlipper.showPrevious();
					// There is no peek check on this path, so every back message pops one entry
					// after flipping.
					KNPlatformLoginDialog.pageStack.pop();
					break;
				case POP_FORGET_DONE_FROM_PASSWORD_VERIFY:
					if (KNPlatformLoginDialog.pageStack.peek() != PAGE.FORGET_DONE) {
						KNPlatformLoginDialog.pageStack.push(PAGE.FORGET_DONE);
						// Also hides backView, so the done page offers only the action button.
						buildDoneView();
						if (doneView.getParent() == null) {
							mViewFlipper.addView(doneView);
						}
						mViewFlipper.showNext();
					}
					break;
				case SHOW_PROGRESS_DIALOG:
					handler.sendEmptyMessage(KNPlatformLoginDialog.SHOW_PROGRESS);
					break;
				case HIDE_PROGRESS_DIALOG:
					handler.sendEmptyMessage(KNPlatformLoginDialog.HIDE_PROGRESS);
				}
			}
			
		};
	}
	
	public RelativeLayout getFrameBound() {
		return frameBound;
	}
	
	public RelativeLayout.LayoutParams getParams() {
		return frameBoundParams;
	}
	
	public Handler getInnerHandler() {
		return innerHandler;
	}
	
	/**
	 * Order matters. frameBound must exist before the add methods attach to it. addTitleBar and
	 * addNextButton must run before addFlipper, because buildForgetView sets listeners on backView
	 * and next and would throw a NullPointerException on null fields.
	 */
	public void createView() {
		// Example: landscape with scale_h 1.44 gives an 864 by 720 pixel frame.
		width = isLandscape ? (int) (scale_h * 600) : (int) (scale_w * 600);
		height = isLandscape ? (int) (scale_h * 500) : (int) (scale_w * 500);
		frameBound = new RelativeLayout(context);
		frameBoundParams = new RelativeLayout.LayoutParams(width, height);
		frameBoundParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		frameBound.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(context, "new_k9_upgrade_bg"));
		
		addTitleBar();
		addNextButton();
		addFlipper();
	}
	
	/**
	 * Adds the back button to the top left of the frame bound area.
	 */
	private void addTitleBar() {
		// Unlike most widths, the button size uses scale_w in landscape and scale_h in portrait,
		// which is the long-side scale.
		int width = isLandscape ? (int) (scale_w * 84) : (int) (scale_h * 84);
		int height = isLandscape ? (int) (scale_h * 32) : (int) (scale_w * 32);
		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(width, height);
		
		backView = new CustomButton(context);
		backView.setText(KNPlatformResource.getInstance().getString(context, "k9_back_key_text"));
		backView.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_20 * scale_w) : (int) (UIUtils.NEW_TEXT_SIZE_20 * scale_h));
		UIUtils.setRoundCornerBackgroundDrawable(backView, isLandscape, scale_w, scale_h, UIUtils.BUTTON_RADIUS_LARGE, UIUtils.BUTTON_RADIUS_SMALL, UIUtils.BUTTON_SOLID_COLOR, UIUtils.BUTTON_STROKE_LARGE, UIUtils.BUTTON_STROKE_SMALL);
		
		backParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// The 20-unit top margin plus the 32-unit button height ends at 52 units, clear of the
		// flipper's 74-unit top margin.
		backParams.topMargin = isLandscape ? (int) (scale_h * 20) : (int) (scale_w * 20);
		backParams.leftMargin = isLandscape ? (int) (scale_h * 20) : (int) (scale_w * 20);
		frameBound.addView(backView, backParams);
	}
	
	/**
	 * The forget page is added first, so it is the flipper's first child and the page shown
	 * initially.
	 */
	private void addFlipper() {
		buildForgetView();
		mViewFlipper.addView(forgetView);
		int width = isLandscape ? (int) (scale_h * 552) : (int) (scale_w * 552);
		int height = isLandscape ? (int) (scale_h * 342) : (int) (scale_w * 342);
		RelativeLayout.LayoutParams flipperParams = new RelativeLayout.LayoutParams(width, height);
		flipperParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		flipperParams.topMargin = isLandscape ? (int) (scale_h * 74) : (int) (scale_w * 74);
		frameBound.addView(mViewFlipper, flipperParams);
	}
	
	/**
	 * Builds the page only when forgetView is null. On every call it rebinds backView to send
	 * FORGET_BACK to the outer handler and next to validate the account name.
	 */
	private void buildForgetView() {
		if (forgetView == null) {
			int width = isLandscape ? (int)(552 * scale_h) : (int) (552 * scale_w);
			int height = isLandscape ? (int) (342 * scale_h) : (int) (342 * scale_w);
			int username_w = width;
			int username_h = isLandscape ? (int)(60 * scale_h) : (int) (60 * scale_w);
			
			// The icon size uses scale_w in both orientations.
			int image_w = (int) (18 * scale_w);
			int image_h = (int) (18 * scale_w);
			int image_p = isLandscape ? (int) (19 * scale_h) : (int) (19 * scale_w);
			// Width of the right-hand tap zone that clears the field. Example: height_ 996 gives
			// (int)(996 * 2 / 15) = 132 pixels.
			final int image_range = (int) (height_ * 2 / 15.0f);
			
			RelativeLayout.LayoutParams forgetParams = new RelativeLayout.LayoutParams(width, height);
			forgetParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			forgetView = new RelativeLayout(context);
			forgetView.setLayoutParams(forgetParams);
			
			RelativeLayout.LayoutParams usernameParams = new RelativeLayout.LayoutParams(username_w, username_h);
			usernameParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			usernameParams.topMargin = isLandscape ? (int) (24 * scale_h) : (int) (24 * scale_w);
			
			int name_size = isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_24 * scale_w) : (int) (UIUtils.NEW_TEXT_SIZE_24 * scale_h);
			username = new EditText(context);
			username.setTextColor(UIUtils.BG_WHITE);
			username.setHint(KNPlatformResource.getInstance().getString(context, "k9_forget_password_edit_text"));
			username.setHintTextColor(UIUtils.HINT_COLOR);
			Drawable clearTextDrawable = KNPlatformResource.getInstance().getDrawable(context, "new_k9_edit_clear_button");
			clearTextDrawable.setBounds(0, 0, image_w, image_h);
			username.setCompoundDrawables(null, null, clearTextDrawable, null);
			username.setCompoundDrawablePadding(image_p);
			// The stroke is 2 pixels when scale_w exceeds 1, otherwise 1. The same rule is used
			// for every bordered field and button here.
			username.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 
					10.0f, Color.TRANSPARENT, UIUtils.EDIT_TXT_COLOR_GREEN, scale_w > 1 ? 2 : 1));
			username.setGravity(Gravity.CENTER_VERTICAL);
			username.setSingleLine();
			username.setPadding(image_p, 0, image_p, 0);
			username.setTextSize(TypedValue.COMPLEX_UNIT_PX, name_size);
			username.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// A press inside the zone clears the text and returns true, so the EditText's
					// own touch handling does not run for that tap. All other touches return false
					// and get normal editing behavior.
					if (event.getAction() == MotionEvent.ACTION_DOWN &&
							event.getX() >= username.getRight() - image_range) {
						username.setText("");
						return true;
					}
					return false;
				}
			});
			// Only emptying matters: clearing the field, by typing or through the clear zone,
			// hides a shown error. Other edits leave the error until next is pressed again.
			username.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (TextUtils.isEmpty(s)) {
						// Empty name: only restore the hint, no verify code is requested.
						removeErrorText("");
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			forgetView.addView(username, usernameParams);
			
			// The container sits 100 units below the page top, below the field's 24-unit margin
			// plus its 60-unit height.
			RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
					isLandscape ? (int) (552 * scale_h) : (int) (552 * scale_w),
					isLandscape ? (int) (250 * scale_h) : (int) (250 * scale_w));
			containerParams.topMargin = isLandscape ? (int) (100 * scale_h) : (int) (100 * scale_w);
			container = new RelativeLayout(context);

			RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			hint = new RelativeLayout(context);
			
			int hint_image_w = isLandscape ? (int) (27 * scale_h) : (int) (27 * scale_w);
			int hint_image_h = isLandscape ? (int) (31 * scale_h) : (int) (31 * scale_w);
			RelativeLayout.LayoutParams hintImageParams = new RelativeLayout.LayoutParams(
					hint_image_w, hint_image_h);
			hintImageParams.leftMargin = isLandscape ? (int) (10 * scale_h) : (int) (10 * scale_w);
			ImageView hintImage = new ImageView(context);
			hintImage.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(context, "new_k9_login_tips_icon"));
			
			RelativeLayout.LayoutParams hintTextParams = new RelativeLayout.LayoutParams(isLandscape ? (int) (465 * scale_h) : (int) (465 * scale_w), RelativeLayout.LayoutParams.WRAP_CONTENT);
			hintTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
			hintTextParams.topMargin = isLandscape ? (int) (3 * scale_h) : (int) (3 * scale_w);
			hintTextParams.leftMargin = isLandscape ? (int) (45 * scale_h) : (int) (45 * scale_w);
			int hintTextSize = isLandscape ? (int)(UIUtils.NEW_TEXT_SIZE_18 * scale_w) : (int) (UIUtils.NEW_TEXT_SIZE_18 * scale_h);
			TextView hintText = new TextView(context);
			hintText.setText(KNPlatformResource.getInstance().getString(context, "k9_forget_password_hint_text"));
			// Three lines are reserved, so the hint keeps its height whatever the string's length.
			hintText.setLines(3);
			hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintTextSize);
			hintText.setTextColor(UIUtils.TEXT_COLOR);
			hintText.setGravity(Gravity.TOP);
			
			hint.addView(hintImage, hintImageParams);
			hint.addView(hintText, hintTextParams);
			
			container.addView(hint, hintParams);
			forgetView.addView(container, containerParams);
		}
		
		backView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(KNPlatformLoginDialog.FORGET_BACK);
			}
		});
		
		// The text is read on the UI thread, checked on a worker thread, and the result is posted
		// back with runOnUiThread, because Android views may only be changed on the UI thread.
		next.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String name = username.getText().toString();
				Thread thread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						// In the US region only an email address passes. Other regions accept a
						// mobile number first, then an email address.
						if (KNPlatform.getInstance().getConfiguration().getRegion() == KNPlatformRegion.US) {
							if (TextChecker.isEmail(name)) {
								context.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										// A valid name with an error on screen only animates the
										// error away; the verification code is requested on the
										// next tap, once no error is shown.
										removeErrorText(name);
									}
								});
							} else {
								context.runOnUiThread(new Runnable() {
								
									@Override
									public void run() {
										addErrorText();
									}
								});
							}
						} else {
							if (TextChecker.isMobileNumber(name)) {
								context.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										removeErrorText(name);
									}
								});
							} else if (TextChecker.isEmail(name)){
								context.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										removeErrorText(name);
									}
								});
							} else {
								context.runOnUiThread(new Runnable() {
								
									@Override
									public void run() {
										addErrorText();
									}
								});
							}
						}
					}
				});
				thread.start();
			}
		});
	}
	
	/**
	 * A child count of 1 means only the hint is showing. The hint slides out, and setFillAfter
	 * keeps it in its end position until the listener rebuilds the container.
	 */
	private void addErrorText() {
		if (container.getChildCount() == 1) {
			Animation anim = AnimationUtils.loadAnimation(
					context, 
					KNPlatformResource.getInstance().getAnimationResourceId(context, "k9_slide_top_down"));
			anim.setFillAfter(true);
			anim.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// Removing all children detaches hint, so it can be added again with new
					// params. Android rejects adding a view that still has a parent.
					container.removeAllViews();
					int word_px = isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_22 * scale_w) : (int) (UIUtils.NEW_TEXT_SIZE_22 * scale_h);
					
					RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					// Neither view gets a position rule, so both sit at the container's top left.
					// The error sits 10 units down and the hint 55 units down, placing the error
					// above the hint.
					hintParams.topMargin = isLandscape ? (int) (55 * scale_h) : (int) (55 * scale_w);
					container.addView(hint, hintParams);
					
					RelativeLayout.LayoutParams errorParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					errorParams.topMargin = isLandscape ? (int) (10 * scale_h) : (int) (10 * scale_w);
					errorParams.leftMargin = isLandscape ? (int) (15 * scale_h) : (int) (15 * scale_w);
					if (signUpError == null) {
						signUpError = new TextView(context);
						signUpError.setMaxLines(2);
						signUpError.setTextColor(Color.RED);
						signUpError.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_px);
						signUpError.setGravity(Gravity.CENTER_VERTICAL);
					}
					container.addView(signUpError, errorParams);
					signUpError.setText(KNPlatformResource.getInstance().getString(context, "k9_forget_password_invalid_text"));
					Animation anim = AnimationUtils.loadAnimation(
							context,
							KNPlatformResource.getInstance().getAnimationResourceId(context, "k9_slide_left_up"));
					signUpError.startAnimation(anim);
				}
			});
			hint.startAnimation(anim);
		} else {
			// The error is already shown, so only its text is set again, with no animation.
			signUpError.setText(KNPlatformResource.getInstance().getString(context, "k9_forget_password_invalid_text"));
		}
	}
	
	/**
	 * Handles two cases. If an error is shown, it animates the error out and restores the hint. If
	 * not, it requests a verification code for a non-empty name.
	 */
	private void removeErrorText(String name) {
		if (container.getChildCount() > 1) {
			Animation anim = AnimationUtils.loadAnimation(
					context,
					KNPlatformResource.getInstance().getAnimationResourceId(context, "k9_slide_right_down"));
			anim.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					container.removeAllViews();
					
					RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					// The hint is added back with no margin, which returns it to the position it
					// had before any error.
					container.addView(hint, hintParams);
					
					Animation anim = AnimationUtils.loadAnimation(
							context,
							KNPlatformResource.getInstance().getAnimationResourceId(context, "k9_slide_bottom_up"));
					anim.setAnimationListener(new AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							
						}
					});
					hint.startAnimation(anim);
				}
			});
			signUpError.startAnimation(anim);
		} else {
			// Empty names never reach the controller, so clearing the field only hides the error.
			if (!TextUtils.isEmpty(name)) {
				// innerHandler is passed, so the controller can answer with this class's message
				// codes.
				ForgetPasswordController.getInstance().generateVerifyCode(context, innerHandler, name);
			}
		}
	}
	
	/**
	 * Builds the verify page only once. On every call it rebinds backView to return to the forget
	 * page and next to check the code and password.
	 */
	private void buildVerifyView() {
		if (verifyView == null) {
			int width = isLandscape ? (int)(552 * scale_h) : (int) (552 * scale_w);
			int height = isLandscape ? (int) (342 * scale_h) : (int) (342 * scale_w);
			
			int code_w = isLandscape ? (int)(320 * scale_h) : (int) (320 * scale_w);
			int code_h = isLandscape ? (int)(60 * scale_h) : (int) (60 * scale_w);
			
			// Both branches use scale_h, so these sizes ignore orientation.
			int resend_w = isLandscape ? (int)(270 * scale_h) : (int) (270 * scale_h);
			int resend_h = code_h;
			int resendt_w = isLandscape ? (int)(210 * scale_h) : (int) (210 * scale_h);
			int resendt_h = isLandscape ? (int)(60 * scale_h) : (int) (60 * scale_h);
			
			int pwd_w = width;
			int pwd_h = code_h;
			
			// Example: width (int)(552 * 1.44) = 794 gives a padding of 794 / 30 = 26 pixels.
			int word_padding = (int)(width / 30.0f);
			
			// Example: with scale_h 1.44, landscape gives resend_w 388 and a timer width of 388 *
			// 42 / 34 = 479. Portrait gives resendt_w 302 and 302 * 16 / 17 = 284.
			int timer_w = isLandscape ? resend_w * 42 / 34 : resendt_w * 16 / 17;
			int timer_h = resendt_h;
			
			int error_w = width;
			
			// common size
			int name_size = isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_24 * scale_w) : (int) (UIUtils.NEW_TEXT_SIZE_24 * scale_h);
			// Example: height_ 996 gives (int)(996 * 4 / 81) = 49 pixels.
			int word_px = (int) (height_ * 4 / 81.0f);
			int error_px = isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_18 * scale_w) : (int) (UIUtils.NEW_TEXT_SIZE_18 * scale_h);
			
			RelativeLayout.LayoutParams verifyParams = new RelativeLayout.LayoutParams(width, height);
			verifyParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			verifyView = new RelativeLayout(context);
			verifyView.setLayoutParams(verifyParams);
			
			RelativeLayout.LayoutParams codeParams = new RelativeLayout.LayoutParams(code_w, code_h);
			codeParams.topMargin = isLandscape ? (int) (24 * scale_h) : (int) (24 * scale_w);
			codeParams.leftMargin = 0;
			verifyCode = new EditText(context);
			verifyCode.setTextColor(UIUtils.BG_WHITE);
			verifyCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, name_size);
			verifyCode.setHint(KNPlatformResource.getInstance().getString(context, "k9_forget_passwrod_code_edit_hint"));
			verifyCode.setHintTextColor(Color.GRAY);
			verifyCode.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 
					10.0f, Color.TRANSPARENT, UIUtils.EDIT_TXT_COLOR_GREEN, scale_w > 1 ? 2 : 1));
			verifyCode.setGravity(Gravity.CENTER_VERTICAL);
			verifyCode.setSingleLine();
			verifyCode.setPadding(word_padding / 2, 0, 0, 0);
			
			RelativeLayout.LayoutParams resendTimerParams = new RelativeLayout.LayoutParams(resendt_w, resendt_h);
			resendTimerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			resendTimerParams.topMargin = isLandscape ? (int) (24 * scale_h) : (int) (24 * scale_w);
			final RelativeLayout resendTimerView = new RelativeLayout(context);
			// Starts disabled, so taps do nothing until the countdown completes and onComplete
			// enables it.
			resendTimerView.setEnabled(false);
			
			RelativeLayout.LayoutParams resendParams = new RelativeLayout.LayoutParams(resend_w, resend_h);
			TextView resend = new TextView(context);
			resend.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 
					10.0f, Color.TRANSPARENT, UIUtils.EDIT_TXT_COLOR_GREEN, scale_w > 1 ? 2 : 1));
			String resendText = KNPlatformResource.getInstance().getString(context, "k9_forget_password_resend_text");
			Spannable resendSpan = new SpannableString(resendText);
			resendSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, resendText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			resend.setTextSize(TypedValue.COMPLEX_UNIT_PX, name_size);
			resend.setTextColor(Color.GREEN);
			resend.setGravity(Gravity.CENTER);
			resendTimerView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					KLog.e("hahahah", "onClick");
					// Disabling first makes taps during the new countdown do nothing. Then the
					// timer restarts and another code is requested.
					resendTimerView.setEnabled(false);
					cdt.reset();
					cdt.countDown();
					ForgetPasswordController.getInstance().generateVerifyCode(context, innerHandler, null);
					KLog.e("hahahah", "OnClick End");
				}
			});
			
			RelativeLayout.LayoutParams cdtParams = new RelativeLayout.LayoutParams(timer_w, timer_h);
			// These margins apply only in portrait; in landscape the timer sits flush in its box.
			cdtParams.topMargin = isLandscape ? 0 : word_padding;
			cdtParams.rightMargin = isLandscape ? 0 : (int) (27 * scale_h);
			cdt = new CountDownTextView(
					context, 
					resendSpan + "    ",
					60, 
					1000, 
					word_px,
					new OnCountDownComplete() {
						
						@Override
						public void onComplete() {
							KLog.e("hahahah", "onComplete");
							// Re-enables resending and restores the send label once the countdown
							// ends.
							resendTimerView.setEnabled(true);
							cdt.setText(KNPlatformResource.getInstance().getString(context, "k9_login_forget_send"));
						}
					});
			cdt.setText(KNPlatformResource.getInstance().getString(context, "k9_login_forget_send"));
			cdt.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true,
					10.0f, Color.TRANSPARENT, UIUtils.EDIT_TXT_COLOR_GREEN, scale_w > 1 ? 2 : 1));
			cdt.setTextSize(TypedValue.COMPLEX_UNIT_PX, name_size);
			resendTimerView.addView(cdt, cdtParams);
			
			verifyView.addView(verifyCode, codeParams);
			verifyView.addView(resendTimerView, resendTimerParams);
			
			RelativeLayout.LayoutParams passwordParams = new RelativeLayout.LayoutParams(pwd_w, pwd_h);
			passwordParams.topMargin = isLandscape ? (int) (106 * scale_h) : (int) (106 * scale_w);
			passwordParams.leftMargin = 0;
			password = new EditText(context);
			password.setTextColor(UIUtils.BG_WHITE);
			password.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 
					10.0f, Color.TRANSPARENT, UIUtils.EDIT_TXT_COLOR_GREEN, scale_w > 1 ? 2 : 1));
			password.setGravity(Gravity.CENTER_VERTICAL);
			password.setSingleLine();
			password.setTextSize(TypedValue.COMPLEX_UNIT_PX, name_size);
			password.setPadding(word_padding, 0, 0, 0);
			password.setHintTextColor(Color.GRAY);
			password.setHint(KNPlatformResource.getInstance().getString(context, "k9_forget_passwrod_password_edit_hint"));
			// The input type and the transformation method together make the field mask its
			// characters.
			password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			password.setTransformationMethod(new PasswordTransformationMethod());
			
			verifyView.addView(password, passwordParams);
			
			RelativeLayout.LayoutParams errorParams = new RelativeLayout.LayoutParams(error_w, RelativeLayout.LayoutParams.WRAP_CONTENT);
			errorParams.topMargin = isLandscape ? (int) (170 * scale_h) : (int) (170 * scale_w);
			errorParams.leftMargin = 0;
			error = new TextView(context);
			error.setMinLines(1);
			error.setMaxLines(3);
			error.setTextColor(Color.RED);
			error.setTextSize(TypedValue.COMPLEX_UNIT_PX, error_px);
			error.setPadding(word_padding, word_padding, word_padding, 0);
			
			verifyView.addView(error, errorParams);
			
			// The countdown starts only when the page is first built, so resending is locked on
			// first arrival. Later visits find the timer running or finished.
			cdt.countDown();
		}
		
		// The code and password are cleared, so a later visit starts empty. The error text is left
		// as it was.
		backView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				verifyCode.setText("");
				password.setText("");
				innerHandler.sendEmptyMessage(BACK_FORGET_FROM_PASSWORD_VERIFY);
			}
		});
		
		next.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String veriCode = verifyCode.getText().toString();
				final String newPassword = password.getText().toString();
				// The code is checked before the password, so only the first failing field's
				// message shows. On success the request is sent and the error is cleared.
				if (TextChecker.isVerifyCodeValid(veriCode)) {
					if (TextChecker.isPasswordValid(newPassword)) {
						ForgetPasswordController.getInstance().resetPassword(context, innerHandler, veriCode, newPassword);
						error.setText("");
					} else {
						error.setText(KNPlatformResource.getInstance().getString(context, "k9_forget_password_password_invalid_text"));
					}
				} else {
					error.setText(KNPlatformResource.getInstance().getString(context, "k9_forget_password_verify_code_invalid_text"));
				}
					
			}
		});
	}
	
	/**
	 * Runs on each push of the done page. No method here makes backView visible again.
	 */
	private void buildDoneView() {
		backView.setVisibility(View.INVISIBLE);
		if (doneView == null) {
			
			int doneGap = (int) (width_ * 53 / 60.0f);
			int height = (int) (height_ * 8 / 15.0f);
			int doneSpacing = (int) (height_ / 20.0f);
			
			RelativeLayout.LayoutParams doneParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			doneView = new RelativeLayout(context);
			doneView.setLayoutParams(doneParams);

			// The tip has params of its own, so the margin lifts it once. Example: height_ = 692
			// gives height 369 and a margin of 184.
			RelativeLayout.LayoutParams tipsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			tipsParams.bottomMargin = height / 2;
			
			doneTips = new TextView(context);
			doneTips.setText(KNPlatformResource.getInstance().getString(context, "k9_forget_password_done_tips"));
			doneTips.setBackgroundDrawable(null);
			doneTips.setGravity(Gravity.CENTER);
			// Text size is EDIT_TEXT_SIZE_RATE times two thirds of width_, in pixels.
			doneTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(UIUtils.EDIT_TEXT_SIZE_RATE * width_ * 2.0f / 3.0f));
			doneTips.setTextColor(UIUtils.BG_WHITE);
			
			doneView.addView(doneTips, tipsParams);
		}
		
		// The shared action button is relabelled. Its click sends NEED_LOGIN, which innerHandler
		// forwards to the outer handler.
		next.setText(KNPlatformResource.getInstance().getString(context, "k9_info_upload_button_text"));
		next.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				innerHandler.sendEmptyMessage(NEED_LOGIN);
			}
		});
	}
	
	/**
	 * The button is 552 units wide, the same as the flipper. Its 24-unit bottom margin uses
	 * scale_h in both orientations.
	 */
	private void addNextButton() {
		int width = isLandscape ? (int) (scale_h * 552) : (int) (scale_w * 552);
		int height = isLandscape ? (int) (scale_h * 60) : (int) (scale_w * 60);
		
		RelativeLayout.LayoutParams nextParams = new RelativeLayout.LayoutParams(width, height);
		nextParams.bottomMargin = (int) (24 * scale_h);
		nextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		nextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		next = new TextView(context);
		// This label stays on the forget and verify pages; only buildDoneView replaces it.
		next.setText(KNPlatformResource.getInstance().getString(context, "k9_notice_cancel_button"));
		next.setGravity(Gravity.CENTER);
		next.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
		next.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_27 * scale_w) : (int) (UIUtils.NEW_TEXT_SIZE_27 * scale_h));
		next.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 
				10.0f, Color.TRANSPARENT, UIUtils.EDIT_TXT_COLOR_GREEN, scale_w > 1 ? 2 : 1));
		frameBound.addView(next, nextParams);
	}
	
	/**
	 * Reads the display metrics again at each call and returns the shorter side times 0.9375.
	 * Example: 1080 gives (int)1012.5 = 1012. The side is also stored in screenWidth.
	 */
	public int getDefaultWidth() {

		DisplayMetrics dm = new DisplayMetrics();          
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		if (dm.heightPixels < dm.widthPixels){
			screenWidth = dm.heightPixels;
		} else {
			screenWidth = dm.widthPixels;
		}
		return (int) (screenWidth * MAX_FRAME_WIDTH_RATE);
	}
	
	/**
	 * Returns the longer side times 0.9375. Example: 1920 gives 1800. With equal sides, both
	 * getters return the same value.
	 */
	public int getDefaultHeith() {
		
		DisplayMetrics dm = new DisplayMetrics();          
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		if (dm.heightPixels > dm.widthPixels){
			screenHeith = dm.heightPixels;
		} else {
			screenHeith = dm.widthPixels;
		}
		return (int) (screenHeith * MAX_FRAME_WIDTH_RATE);
	}
}

/*
 * Builds the sign-up panel of the login dialog in code and flips between three pages held in one
 * ViewFlipper: a username page, a phone verification page and an email password page. Every view
 * is sized from a 1334 by 750 design grid. createView must run first; it measures the screen and
 * builds the outer frame, the back and next buttons, and the first page. Each page, when built or
 * shown again, rebinds the shared back and next buttons to its own actions. Page changes go
 * through innerHandler messages, which also keep the login dialog's shared pageStack in step,
 * while results and progress requests go out to the handler given by the caller. The username
 * check runs on a worker thread and posts its outcome back to the UI thread, where an animated
 * error line is shown or cleared before the flow moves on.
 */
package com.ixnovio.platform.login.signup;

import android.annotation.SuppressLint;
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
import android.text.method.DigitsKeyListener;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.helper.TextChecker;
import com.ixnovio.platform.helper.ui.CountDownTextView;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.KNPlatformLoginDialog;
import com.ixnovio.platform.resource.KNPlatformResource;

/**
 * The anonymous Handler subclass below holds a reference to this object; the annotation only
 * silences the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class SignUpView {

	/**
	 * Message codes understood by innerHandler: 1 to 4 switch pages, and 5 and 6 are passed on to
	 * the outer handler as progress requests.
	 */
	public static final int POP_PHONE_VERIFY_VIEW = 1;
	public static final int BACK_SIGN_UP_VIEW_FROM_VERIFY = 2;

	public static final int POP_EMAIL_PASSWORD_VIEW = 3;
	public static final int BACK_SIGN_UP_VIEW_FROM_EMAIL = 4;
	public static final int SHOW_PROGRESS_DIALOG = 5;
	public static final int HIDE_PROGRESS_DIALOG = 6;

	/**
	 * Ratios of the screen to the design grid, set by calculateSize. In landscape scale_w is
	 * width/1334 and scale_h is height/750; in portrait the reference values swap.
	 */
	private double scale_h;
	private double scale_w;
	/**
	 * Raw screen pixels from the last calculateSize call; height_ also sizes the username
	 * clear-icon touch zone.
	 */
	private int width_ = 0, height_ = 0;
	private boolean landscape;

	/**
	 * The three flipper pages, each built on first use and then reused on later visits.
	 */
	private RelativeLayout signUpView;
	private RelativeLayout emailView;
	private RelativeLayout verifyView;

	/**
	 * The flipper, back button and next button are shared by all pages; only their listeners
	 * change from page to page.
	 */
	private ViewFlipper mViewFlipper;
	private TextView next;
	private CustomButton backView;
	private RelativeLayout content;
	private RelativeLayout.LayoutParams contentParams;
	private RelativeLayout frameBound;
	private RelativeLayout.LayoutParams frameBoundParams;
	/**
	 * Holds either the hint alone or the hint plus signUpError. addErrorText and removeErrorText
	 * read its child count (1 or 2) to tell whether the error line is on screen.
	 */
	private RelativeLayout container;
	private RelativeLayout hint;
	private TextView signUpError;
	private TextView phoneError;
	private TextView emailError;
	private TextView emailText;
	private EditText username;
	private EditText emailPassword;

	private EditText phonePassword;
	private EditText phoneVerifyCode;
	private CountDownTextView cdt;

	/**
	 * The constructor casts to Activity, so passing any other Context throws ClassCastException.
	 * The Activity is needed for runOnUiThread and the window manager.
	 */
	private Activity context;
	private Handler innerHandler;
	/**
	 * Receives results and dialog-level requests such as SIGN_UP_BACK and the progress messages.
	 */
	private Handler handler;
	/**
	 * Share of the shorter screen side used by getDefaultWidth.
	 */
	private double MAX_FRAME_WIDTH_RATE = 0.9375;
	private int screenWidth;

	/**
	 * Only creates the flipper and the inner handler; no views are laid out until createView. The
	 * no-argument Handler binds to the calling thread's Looper, so this must be constructed on a
	 * thread that has one, normally the UI thread.
	 */
	public SignUpView(Context context, Handler handler) {
		this.context = (Activity) context;
		this.handler = handler;
		// The overrides set the slide direction just before each flip, so forward moves slide left
		// and backward moves slide right, whichever page is involved.
		mViewFlipper = new ViewFlipper(context) {

			@Override
			public void showNext() {
				mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
						context, KNPlatformResource.getInstance()
								.getAnimationResourceId(context,
										"k9_slideout_left")));
				mViewFlipper
						.setInAnimation(AnimationUtils.loadAnimation(context,
								KNPlatformResource.getInstance()
										.getAnimationResourceId(context,
												"k9_slidein_left")));
				super.showNext();
			}

			@Override
			public void showPrevious() {
				mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
						context, KNPlatformResource.getInstance()
								.getAnimationResourceId(context,
										"k9_slideout_right")));
				mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(
						context, KNPlatformResource.getInstance()
								.getAnimationResourceId(context,
										"k9_slidein_right")));
				super.showPrevious();
			}

		};
		// Drives page navigation on the thread it was created on, so controller code on other
		// threads can post page changes here.
		innerHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case POP_PHONE_VERIFY_VIEW:
					// The peek guard ignores a repeat request while the verify page is already on
					// top, so the stack never gets two PHONE_VERIFY entries in a row.
					if (KNPlatformLoginDialog.pageStack.peek() != KNPlatformLoginDialog.PAGE.PHONE_VERIFY) {

						KNPlatformLoginDialog.pageStack
								.push(KNPlatformLoginDialog.PAGE.PHONE_VERIFY);

						// arg1 carries the resend wait in seconds. buildVerifyView uses it only
						// when it creates the page, and falls back to 60 when it is zero or less.
						int retryInSecond = msg.arg1;
						buildVerifyView(retryInSecond);

						// The flipper keeps the username page plus at most one second page, so the
						// email page is detached before the verify page is attached and showNext
						// lands on it.
						if (emailView != null && emailView.getParent() != null) {
							mViewFlipper.removeView(emailView);
						}

						if (verifyView.getParent() == null) {
							mViewFlipper.addView(verifyView);

						}
						mViewFlipper.showNext();
					}
					break;

				// buildSignUpView here only rebinds the back and next buttons to the username
				// page, since the page itself already exists.
				case BACK_SIGN_UP_VIEW_FROM_VERIFY:
					buildSignUpView();
					mViewFlipper.showPrevious();
					KNPlatformLoginDialog.pageStack.pop();
					break;

				case POP_EMAIL_PASSWORD_VIEW:
					if (KNPlatformLoginDialog.pageStack.peek() != KNPlatformLoginDialog.PAGE.EMAIL_PASSWORD) {

						KNPlatformLoginDialog.pageStack
								.push(KNPlatformLoginDialog.PAGE.EMAIL_PASSWORD);

						// obj is the email address accepted on the username page; it is shown on
						// the email page and later sent with the password.
						String name = (String) msg.obj;
						buildEmailView(name);

						if (verifyView != null && verifyView.getParent() != null) {
							mViewFlipper.removeView(verifyView);
						}
						if (emailView.getParent() == null) {
							mViewFlipper.addView(emailView);
						}
						mViewFlipper.showNext();

					}
					break;

				// Same return as from the verify page, except that the stack is popped before the
				// buttons are rebound rather than after.
				case BACK_SIGN_UP_VIEW_FROM_EMAIL:
					KNPlatformLoginDialog.pageStack.pop();
					buildSignUpView();
					mViewFlipper.showPrevious();
					break;

				// Progress display belongs to the login dialog, so these two codes are only
				// relayed to the outer handler.
				case SHOW_PROGRESS_DIALOG:
					handler.sendEmptyMessage(KNPlatformLoginDialog.SHOW_PROGRESS);
					break;

				case HIDE_PROGRESS_DIALOG:
					handler.sendEmptyMessage(KNPlatformLoginDialog.HIDE_PROGRESS);
					break;

				default:
					break;
				}

			}

		};
	}

	/**
	 * Returns the outermost layout built by createView, to be added with getParams; both are null
	 * until createView has run.
	 */
	public RelativeLayout getFrameBound() {
		return content;
	}

	public RelativeLayout.LayoutParams getParams() {
		return contentParams;
	}

	public Handler getInnerHandler() {
		return innerHandler;
	}

	/**
	 * Builds the whole panel. It must run before getFrameBound, getParams or any innerHandler
	 * message, since those all use the views made here.
	 */
	public void createView() {

		calculateSize();

		// Widths use the long-axis factor and heights the short-axis factor in both orientations,
		// so rotating the device keeps the same size. On 1920x1080 landscape, scale_w is about
		// 1.439 and scale_h is 1.44, giving an 863 by 720 px box; 1080x1920 portrait gives the
		// same box.
		int container_with;
		if (landscape) {
			container_with = (int) (scale_w * 600.0);
		} else {
			container_with = (int) (scale_h * 600.0);
		}
		int height;
		if (landscape) {
			height = (int) (scale_h * 500.0);
		} else {
			height = (int) (scale_w * 500.0);
		}

		// add parent view
		content = new RelativeLayout(context);
		contentParams = new RelativeLayout.LayoutParams(container_with, height);
		contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		// frameBound carries the background and is the parent of the back button, next button and
		// flipper; content only centres it.
		frameBound = new RelativeLayout(context);
		frameBound.setBackgroundResource(KNPlatformResource.getInstance()
				.getDrawableResourceId(context, "new_k9_upgrade_bg"));
		frameBoundParams = new RelativeLayout.LayoutParams(container_with,
				height);
		frameBoundParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		frameBoundParams.addRule(RelativeLayout.CENTER_VERTICAL);
		content.addView(frameBound, frameBoundParams);

		// The buttons must exist before addFlipper runs, because buildSignUpView sets listeners on
		// backView and next.
		addTitleBar();
		addNextButton();
		addFlipper();

	}

	/**
	 * Places the back button 24 design units from the left and 20 from the top of the frame; its
	 * click action is set by whichever page is current.
	 */
	private void addTitleBar() {

		int width;
		if (landscape) {
			width = (int) (scale_w * 84.0);
		} else {
			width = (int) (scale_h * 84.0);
		}
		int height;
		if (landscape) {
			height = (int) (scale_h * 32.0);
		} else {
			height = (int) (scale_w * 32.0);
		}

		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
				width, height);
		backParams.leftMargin = landscape ? (int) (scale_w * 24) : (int) (scale_h * 24);
		backParams.topMargin = landscape ? (int) (scale_h * 20) : (int) (scale_w * 20);

		backView = new CustomButton(context);
		backView.setText(KNPlatformResource.getInstance().getString(context,
				"k9_back_key_text"));
		backView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				landscape ? (int) (UIUtils.NEW_TEXT_SIZE_20 * scale_w) : (int) (UIUtils.NEW_TEXT_SIZE_20 * scale_h));
		UIUtils.setRoundCornerBackgroundDrawable(backView, landscape, scale_w,
				scale_h, UIUtils.BUTTON_RADIUS_LARGE,
				UIUtils.BUTTON_RADIUS_SMALL, UIUtils.BUTTON_SOLID_COLOR,
				UIUtils.BUTTON_STROKE_LARGE, UIUtils.BUTTON_STROKE_SMALL);
		frameBound.addView(backView, backParams);
	}

	/**
	 * @Role To Add ViewFlipper to the parent view.
	 */
	private void addFlipper() {

		// The username page is the flipper's first child and stays there; the other pages are
		// added and removed after it.
		buildSignUpView();
		mViewFlipper.addView(signUpView);

		int width;
		if (landscape) {
			width = (int) (scale_w * 591.0);
		} else {
			width = (int) (scale_h * 591.0);
		}
		int height;
		if (landscape) {
			height = (int) (scale_h * 342.0);
		} else {
			height = (int) (scale_w * 342.0);
		}

		RelativeLayout.LayoutParams flipperParams = new RelativeLayout.LayoutParams(
				width, height);
		// The flipper starts 75 design units from the top, below the back button. buildVerifyView
		// reads its 591 by 342 size back from these params.
		flipperParams.leftMargin = landscape ? (int) (scale_w * 5) : (int) (scale_h * 5);
		flipperParams.topMargin = landscape ? (int) (scale_h * 75) : (int) (scale_w * 75);
		frameBound.addView(mViewFlipper, flipperParams);
	}

	/**
	 * @Role Construct UI for the register view.
	 */
	private void buildSignUpView() {
		// For a brand new register view, all params should be created.
		if (signUpView == null) {

			int width;
			if (landscape) {
				width = (int) (591.0 * scale_w);
			} else {
				width = (int) (591.0 * scale_h);
			}
			int height;
			if (landscape) {
				height = (int) (342.0 * scale_h);
			} else {
				height = (int) (342.0 * scale_w);
			}
			int image_p;
			if (landscape) {
				image_p = (int) (19 * scale_w);
			} else {
				image_p = (int) (19 * scale_h);
			}
			int username_w;
			if (landscape) {
				username_w = (int) (552 * scale_w);
			} else {
				username_w = (int) (552 * scale_h);
			}
			int username_h;
			if (landscape) {
				username_h = (int) (60 * scale_h);
			} else {
				username_h = (int) (60 * scale_w);
			}
			int image_w;
			if (landscape) {
				image_w = (int) (18 * scale_w);
			} else {
				image_w = (int) (18 * scale_h);
			}
			int image_h;
			if (landscape) {
				image_h = (int) (18 * scale_h);
			} else {
				image_h = (int) (18 * scale_w);
			}
			int hint_image_w;
			if (landscape) {
				// The tip icon scales both sides by the short-axis factor, unlike the fields, so
				// its 27 by 31 shape holds in either orientation.
				hint_image_w = (int) (27 * scale_h);
			} else {
				hint_image_w = (int) (27 * scale_w);
			}
			int hint_image_h;
			if (landscape) {
				hint_image_h = (int) (31 * scale_h);
			} else {
				hint_image_h = (int) (31 * scale_w);
			}
			// The clear zone is measured from the raw screen height, not the design grid: a screen
			// 1080 px high gives 1080*2/15 = 144 px from the field's right edge.
			int image_range = (int) (height_ * 2 / 15f);

			RelativeLayout.LayoutParams signUpParams = new RelativeLayout.LayoutParams(
					width, height);

			signUpView = new RelativeLayout(context);
			signUpView.setLayoutParams(signUpParams);

			RelativeLayout.LayoutParams usernameParams = new RelativeLayout.LayoutParams(
					username_w, username_h);
			usernameParams.topMargin = landscape ? (int) (20 * scale_h) : (int) (20 * scale_w);
			usernameParams.leftMargin = landscape ? (int) (20 * scale_w) : (int) (20 * scale_h);

			final int text_size;
			if (landscape) {
				text_size = (int) (UIUtils.NEW_TEXT_SIZE_24 * scale_w);
			} else {
				text_size = (int) (UIUtils.NEW_TEXT_SIZE_24 * scale_h);
			}

			username = new EditText(context);
			username.setTextColor(UIUtils.BG_WHITE);
			// The email variation selects the keyboard layout; what counts as valid is decided by
			// TextChecker when next is tapped.
			username.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			username.setHint(KNPlatformResource.getInstance().getString(context,
					"k9_sign_up_edit_text"));
			username.setHintTextColor(UIUtils.TXT_COLOR_HINT_GREY);
			Drawable clearTextDrawable = KNPlatformResource.getInstance()
					.getDrawable(context, "new_k9_edit_clear_button");
			// setCompoundDrawables draws nothing without bounds, so the clear icon is given its
			// scaled size here.
			clearTextDrawable.setBounds(0, 0, image_w, image_h);
			username.setCompoundDrawables(null, null, clearTextDrawable, null);
			username.setCompoundDrawablePadding(image_p);
			username.setBackgroundDrawable(UIUtils.getRoundCornerBackground(
					true, true, true, true, 10.0f, Color.TRANSPARENT, UIUtils.EDIT_TXT_COLOR_GREEN, (scale_w > 1) ? 2 : 1));
			username.setGravity(Gravity.CENTER_VERTICAL);
			username.setSingleLine();
			username.setPadding(image_p, 0, image_p, 0);
			username.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
			username.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean handled = false;
					// a touch on the clear icon at the right edge empties the field
					if (event.getAction() == MotionEvent.ACTION_DOWN
							&& event.getX() >= username.getWidth()
									- image_range) {
						// Returning true consumes the tap, so the field is emptied and the touch
						// is not passed on to the EditText.
						handled = true;
						username.setText("");
					}
					return handled;
				}
			});

			username.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// An empty string makes removeErrorText hide any error line without starting a
					// sign-up, since it only moves on for null or a non-empty name.
					if (TextUtils.isEmpty(s)) {
						removeErrorText("");
					}

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			signUpView.addView(username, usernameParams);

			int container_width;
			if (landscape) {
				container_width = (int) (552 * scale_w);
			} else {
				container_width = (int) (552 * scale_h);
			}
			int container_height;
			if (landscape) {
				container_height = (int) (262 * scale_h);
			} else {
				container_height = (int) (262 * scale_w);
			}
			RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
					container_width, container_height);
			containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			// The hint block sits 80 design units down, below the 60-unit username field and its
			// 20-unit margin.
			containerParams.topMargin = landscape ? (int) (80 * scale_h) : (int) (80 * scale_w);

			container = new RelativeLayout(context);

			// Add hint view to container
			RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(
					container_width, container_height);
			hintParams.topMargin = landscape ? (int) (10 * scale_h) : (int) (10 * scale_w);
			// hint is kept as a field because addErrorText and removeErrorText animate and refill
			// it; removeErrorText also replaces it with a new layout.
			hint = new RelativeLayout(context);

			RelativeLayout.LayoutParams hintImageParams = new RelativeLayout.LayoutParams(
					hint_image_w, hint_image_h);
			hintImageParams.leftMargin = landscape ? (int) (15 * scale_w) : (int) (15 * scale_h);
			hintImageParams.topMargin = 0;
			ImageView hintImage = new ImageView(context);
			hintImage.setBackgroundResource(KNPlatformResource
					.getInstance()
					.getDrawableResourceId(context, "new_k9_login_tips_icon"));

			int hint_width;
			if (landscape) {
				hint_width = (int) (495 * scale_w);
			} else {
				hint_width = (int) (495 * scale_h);
			}
			int hint_height;
			if (landscape) {
				hint_height = (int) (495 * scale_h);
			} else {
				hint_height = (int) (495 * scale_w);
			}

			RelativeLayout.LayoutParams hintTextParams = new RelativeLayout.LayoutParams(
					hint_width, hint_height);
			hintTextParams.leftMargin = landscape ? (int) (57 * scale_w) : (int) (57 * scale_h);
			hintTextParams.topMargin = 0;

			int hint_size;
			if (landscape) {
				hint_size = (int) (UIUtils.NEW_TEXT_SIZE_20 * scale_w);
			} else {
				hint_size = (int) (UIUtils.NEW_TEXT_SIZE_20 * scale_h);
			}

			TextView hintText = new TextView(context);
			hintText.setText(KNPlatformResource.getInstance().getString(
					context, "k9_sign_up_tips_text"));
			hintText.setLines(3);
			hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, hint_size);
			hintText.setTextColor(UIUtils.TEXT_COLOR);
			hintText.setGravity(Gravity.TOP);

			hint.addView(hintImage, hintImageParams);
			hint.addView(hintText, hintTextParams);

			int notice_width;
			if (landscape) {
				notice_width = (int) (525 * scale_w);
			} else {
				notice_width = (int) (525 * scale_h);
			}
			int notice_height;
			if (landscape) {
				notice_height = (int) (100 * scale_h);
			} else {
				notice_height = (int) (100 * scale_w);
			}

			RelativeLayout.LayoutParams noticeParams = new RelativeLayout.LayoutParams(
					notice_width, notice_height);
			noticeParams.leftMargin = landscape ? (int) (15 * scale_w) : (int) (15 * scale_h);
			// The notice sits 180 units into the hint block, below the three-line tip text.
			noticeParams.topMargin = landscape ? (int) (180 * scale_h) : (int) (180 * scale_w);
			String notice1 = KNPlatformResource.getInstance().getString(context, "k9_sign_up_notice_text1");
			String notice2 = KNPlatformResource.getInstance().getString(context, "k9_sign_up_notice_text2");
			String notice3 = KNPlatformResource.getInstance().getString(context, "k9_sign_up_notice_text3");
			String notice4 = KNPlatformResource.getInstance().getString(context, "k9_sign_up_notice_text4");
			String notice5 = KNPlatformResource.getInstance().getString(context, "k9_sign_up_notice_text5");

			// Span bounds come from the lengths of the parts. With parts of 10, 5, 3, 7 and 2
			// characters, the first link covers 10 to 15 and the second 18 to 25, so parts two and
			// four become the links.
			int start1 = notice1.length();
			int end1 = notice1.length() + notice2.length();

			int start2 = notice1.length() + notice2.length() + notice3.length();
			int end2 = notice1.length() + notice2.length() + notice3.length() + notice4.length();

			SpannableString sp = new SpannableString(notice1 + notice2 + notice3 + notice4 + notice5);
			sp.setSpan(new URLSpan(KNPlatformResource.getInstance().getString(context, "k9_terms_of_service_link")), start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.setSpan(new ForegroundColorSpan(UIUtils.TEXT_BLUE_COLOR), start1, end1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			sp.setSpan(new URLSpan("http://www.platform.example/privacy.html"), start2, end2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			sp.setSpan(new ForegroundColorSpan(UIUtils.TEXT_BLUE_COLOR), start2, end2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			
			int noticeTextSize;

			if (landscape) {
				noticeTextSize = (int) (UIUtils.NEW_TEXT_SIZE_20 * scale_w);
			} else {
				noticeTextSize = (int) (UIUtils.NEW_TEXT_SIZE_20 * scale_h);
			}

			TextView noticeText = new TextView(context);
			noticeText.setText(sp);
			noticeText.setLines(3);
			noticeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, noticeTextSize);
			noticeText.setTextColor(UIUtils.TEXT_COLOR);
			noticeText.setGravity(Gravity.LEFT);
			// Without LinkMovementMethod the URLSpans would be drawn but would not react to taps.
			noticeText.setMovementMethod(LinkMovementMethod.getInstance());

			hint.addView(noticeText, noticeParams);

			container.addView(hint, hintParams);

			signUpView.addView(container, containerParams);

		}

		// This block runs on every return to the page, rebinding the shared buttons that the other
		// pages took over.
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(KNPlatformLoginDialog.SIGN_UP_BACK);
			}
		});

		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The text is read here on the UI thread; the worker thread below only sees this
				// copy.
				final String name = username.getText().toString();

				// The check runs off the UI thread, and every outcome is posted back with
				// runOnUiThread because the error line and page changes touch views.
				new Thread(new Runnable() {
					@Override
					public void run() {

						// The US region accepts only an email address.
						if (KNPlatform.getInstance().getConfiguration()
								.getRegion() == KNInitConfiguration.KNPlatformRegion.US) {
							if (TextChecker.isEmail(name)) {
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
						} else {
							// In other regions a mobile number is tried first, then an email
							// address; text that passes neither shows the error.
							if (TextChecker.isMobileNumber(name)) {
								context.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// null tells removeErrorText to start phone sign-up with
										// the field's text instead of opening the email page.
										removeErrorText(null);
									}
								});
							} else if (TextChecker.isEmail(name)) {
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
				}).start();

			}
		});

	}

	/**
	 * Shows the invalid-username line. The first time, the hint slides out and the container is
	 * rebuilt with the error on top and the hint below it. If the error is already shown, only its
	 * text is set.
	 */
	private void addErrorText() {
		if (container.getChildCount() == 1) {

			Animation anim = AnimationUtils
					.loadAnimation(context, KNPlatformResource.getInstance()
							.getAnimationResourceId(context, "k9_slide_top_down"));
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The rebuilt hint keeps the icon and tip text but not the terms notice, which
					// removeErrorText puts back.
					container.removeAllViews();

					int hint_width;
					if (landscape) {
						hint_width = (int) (525 * scale_w);
					} else {
						hint_width = (int) (525 * scale_h);
					}
					int hint_height;
					if (landscape) {
						hint_height = (int) (207 * scale_h);
					} else {
						hint_height = (int) (207 * scale_w);
					}
					RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(
							hint_width, hint_height);
					// The hint moves 59 units down to make room for the 59-unit error line placed
					// at the top.
					hintParams.topMargin = landscape ? (int) (59 * scale_h) : (int) (59 * scale_w);
					hintParams.leftMargin = 0;

					hint.removeAllViews();

					int hintimg_width;
					if (landscape) {
						hintimg_width = (int) (27 * scale_h);
					} else {
						hintimg_width = (int) (27 * scale_w);
					}
					int hintimg_height;
					if (landscape) {
						hintimg_height = (int) (31 * scale_h);
					} else {
						hintimg_height = (int) (31 * scale_w);
					}

					RelativeLayout.LayoutParams hintImageParams = new RelativeLayout.LayoutParams(
							hintimg_width, hintimg_height);
					hintImageParams.leftMargin = landscape ? (int) (20 * scale_w) : (int) (20 * scale_h);
					hintImageParams.topMargin = 0;
					ImageView hintImage = new ImageView(context);
					hintImage
							.setBackgroundResource(KNPlatformResource
									.getInstance()
									.getDrawableResourceId(context,
											"new_k9_login_tips_icon"));

					int hinttxt_width;
					if (landscape) {
						hinttxt_width = (int) (495 * scale_w);
					} else {
						hinttxt_width = (int) (495 * scale_h);
					}
					int hinttxt_height;
					if (landscape) {
						hinttxt_height = (int) (100 * scale_h);
					} else {
						hinttxt_height = (int) (100 * scale_w);
					}

					RelativeLayout.LayoutParams hintTextParams = new RelativeLayout.LayoutParams(
							hinttxt_width, hinttxt_height);
					hintTextParams.leftMargin = landscape ? (int) (56 * scale_w) : (int) (56 * scale_h);
					hintTextParams.topMargin = 0;

					int hint_size;
					if (landscape) {
						hint_size = (int) (UIUtils.NEW_TEXT_SIZE_20 * scale_w);
					} else {
						hint_size = (int) (UIUtils.NEW_TEXT_SIZE_20 * scale_h);
					}

					TextView hintText = new TextView(context);
					hintText.setText(KNPlatformResource.getInstance()
							.getString(context, "k9_sign_up_tips_text"));
					hintText.setLines(3);
					hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, hint_size);
					hintText.setTextColor(UIUtils.TEXT_COLOR);
					hintText.setGravity(Gravity.TOP);

					hint.addView(hintImage, hintImageParams);
					hint.addView(hintText, hintTextParams);

					container.addView(hint, hintParams);

					int error_width;
					if (landscape) {
						error_width = (int) (552 * scale_w);
					} else {
						error_width = (int) (552 * scale_h);
					}
					int error_height;
					if (landscape) {
						error_height = (int) (59 * scale_h);
					} else {
						error_height = (int) (59 * scale_w);
					}

					RelativeLayout.LayoutParams errorParams = new RelativeLayout.LayoutParams(
							error_width, error_height);
					errorParams.topMargin = 0;
					errorParams.leftMargin = landscape ? (int) (20 * scale_w) : (int) (20 * scale_h);

					int errorTextSize;
					if (landscape) {
						errorTextSize = (int) (UIUtils.NEW_TEXT_SIZE_20 * scale_w);
					} else {
						errorTextSize = (int) (UIUtils.NEW_TEXT_SIZE_20 * scale_h);
					}
					// The error TextView is made once and reused. It was detached by
					// removeAllViews above, so it can be added again.
					if (signUpError == null) {
						signUpError = new TextView(context);
						signUpError.setLines(2);
						signUpError.setTextColor(Color.RED);
						signUpError.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								errorTextSize);
						signUpError.setGravity(Gravity.CENTER_VERTICAL);
					}

					container.addView(signUpError, errorParams);
					signUpError
							.setText(KNPlatformResource
									.getInstance()
									.getString(
											context,
											"k9_login_username_invalid_text"));

					Animation anim = AnimationUtils.loadAnimation(context,
							KNPlatformResource.getInstance()
									.getAnimationResourceId(context,
											"k9_slide_left_up"));

					// The error line animates in after the container has been refilled.
					signUpError.startAnimation(anim);

				}
			});
			hint.startAnimation(anim);

		} else {
			// Reached when the container already has two children, so signUpError exists and is
			// attached.
			signUpError.setText(KNPlatformResource.getInstance().getString(
					context, "k9_login_username_invalid_text"));

		}
	}

	/**
	 * Clears the error line if it is shown, then continues the sign-up: null starts phone sign-up,
	 * a non-empty name opens the email page, and an empty string does nothing more.
	 */
	private void removeErrorText(final String name) {

		// With the error shown, the flow waits for two animations, the error sliding out and then
		// the hint sliding in, before continuing.
		if (container.getChildCount() > 1) {

			Animation anim = AnimationUtils
					.loadAnimation(context, KNPlatformResource.getInstance()
							.getAnimationResourceId(context, "k9_slide_right_down"));
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {

					// Rebuilds the original layout: the hint 10 units down, with the icon, the tip
					// text and the terms notice.
					container.removeAllViews();

					int hint_image_w;
					if (landscape) {
						hint_image_w = (int) (27 * scale_h);
					} else {
						hint_image_w = (int) (27 * scale_w);
					}
					int hint_image_h;
					if (landscape) {
						hint_image_h = (int) (31 * scale_h);
					} else {
						hint_image_h = (int) (31 * scale_w);
					}

					hint.removeAllViews();

					int hint_width;
					if (landscape) {
						hint_width = (int) (525 * scale_w);
					} else {
						hint_width = (int) (525 * scale_h);
					}
					int hint_height;
					if (landscape) {
						hint_height = (int) (262 * scale_h);
					} else {
						hint_height = (int) (262 * scale_w);
					}

					RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(
							hint_width, hint_height);
					hintParams.topMargin = landscape ? (int) (10 * scale_h) : (int) (10 * scale_w);
					// The field now points at a fresh layout, so later calls animate and refill
					// this one.
					hint = new RelativeLayout(context);
					RelativeLayout.LayoutParams hintImageParams = new RelativeLayout.LayoutParams(
							hint_image_w, hint_image_h);
					hintImageParams.leftMargin = landscape ? (int) (15 * scale_w) : (int) (15 * scale_h);
					hintImageParams.topMargin = 0;
					ImageView hintImage = new ImageView(context);
					hintImage
							.setBackgroundResource(KNPlatformResource
									.getInstance()
									.getDrawableResourceId(context,
											"new_k9_login_tips_icon"));

					int hinttxt_width;
					if (landscape) {
						hinttxt_width = (int) (495 * scale_w);
					} else {
						hinttxt_width = (int) (495 * scale_h);
					}
					int hinttxt_height;
					if (landscape) {
						hinttxt_height = (int) (100 * scale_h);
					} else {
						hinttxt_height = (int) (100 * scale_w);
					}

					RelativeLayout.LayoutParams hintTextParams = new RelativeLayout.LayoutParams(
							hinttxt_width, hinttxt_height);
					hintTextParams.leftMargin = landscape ? (int) (56 * scale_w) : (int) (56 * scale_h);
					hintTextParams.topMargin = 0;

					int hint_size;
					if (landscape) {
						hint_size = (int) (UIUtils.NEW_TEXT_SIZE_20 * scale_w);
					} else {
						hint_size = (int) (UIUtils.NEW_TEXT_SIZE_20 * scale_h);
					}

					TextView hintText = new TextView(context);
					hintText.setText(KNPlatformResource.getInstance()
							.getString(context, "k9_sign_up_tips_text"));
					hintText.setLines(3);
					hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, hint_size);
					hintText.setTextColor(UIUtils.TEXT_COLOR);
					hintText.setGravity(Gravity.TOP);

					hint.addView(hintImage, hintImageParams);
					hint.addView(hintText, hintTextParams);

					int notice_width;
					if (landscape) {
						notice_width = (int) (552 * scale_w);
					} else {
						notice_width = (int) (552 * scale_h);
					}
					int notice_height;
					if (landscape) {
						notice_height = (int) (100 * scale_h);
					} else {
						notice_height = (int) (100 * scale_w);
					}

					RelativeLayout.LayoutParams noticeParams = new RelativeLayout.LayoutParams(
							notice_width, notice_height);
					noticeParams.leftMargin = landscape ? (int) (15 * scale_w) : (int) (15 * scale_h);
					noticeParams.topMargin = landscape ? (int) (180 * scale_h) : (int) (180 * scale_w);

					String notice1 = KNPlatformResource.getInstance().getString(context, "k9_sign_up_notice_text1");
					String notice2 = KNPlatformResource.getInstance().getString(context, "k9_sign_up_notice_text2");
					String notice3 = KNPlatformResource.getInstance().getString(context, "k9_sign_up_notice_text3");
					String notice4 = KNPlatformResource.getInstance().getString(context, "k9_sign_up_notice_text4");
					String notice5 = KNPlatformResource.getInstance().getString(context, "k9_sign_up_notice_text5");

					int start1 = notice1.length();
					int end1 = notice1.length() + notice2.length();

					int start2 = notice1.length() + notice2.length() + notice3.length();
					int end2 = notice1.length() + notice2.length() + notice3.length() + notice4.length();

					SpannableString sp = new SpannableString(notice1 + notice2 + notice3 + notice4 + notice5);
					sp.setSpan(new URLSpan(KNPlatformResource.getInstance().getString(context, "k9_terms_of_service_link")), start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					sp.setSpan(new ForegroundColorSpan(UIUtils.TEXT_BLUE_COLOR), start1, end1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					sp.setSpan(new URLSpan("http://www.platform.example/privacy.html"), start2, end2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					sp.setSpan(new ForegroundColorSpan(UIUtils.TEXT_BLUE_COLOR), start2, end2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

					int noticeTextSize;

					if (landscape) {
						noticeTextSize = (int) (UIUtils.NEW_TEXT_SIZE_20 * scale_w);
					} else {
						noticeTextSize = (int) (UIUtils.NEW_TEXT_SIZE_20 * scale_h);
					}
					TextView noticeText = new TextView(context);
					noticeText.setText(sp);
					noticeText.setLines(3);
					noticeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							noticeTextSize);
					noticeText.setTextColor(UIUtils.TEXT_COLOR);
					noticeText.setGravity(Gravity.LEFT);
					noticeText.setMovementMethod(LinkMovementMethod.getInstance());

					hint.addView(noticeText, noticeParams);

					container.addView(hint, hintParams);

					Animation anim = AnimationUtils.loadAnimation(context,
							KNPlatformResource.getInstance()
									.getAnimationResourceId(context,
											"k9_slide_bottom_up"));
					// The continuation waits until the hint has slid back in.
					anim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							if (name == null) {
								String phone = username.getText().toString();
								// phoneSignUp receives innerHandler, so any message it sends, such
								// as a page switch or a progress code, arrives in this class's
								// handler.
								SignUpController.getInstance().phoneSignUp(
										context, innerHandler, phone);
							} else if (!TextUtils.isEmpty(name)) {
								Message msg = new Message();
								msg.what = POP_EMAIL_PASSWORD_VIEW;
								msg.obj = name;
								innerHandler.sendMessage(msg);
							}
						}
					});
					hint.startAnimation(anim);
				}
			});

			signUpError.startAnimation(anim);

		} else {
			// Without an error on screen, the same continuation runs at once.
			if (name == null) {
				String phone = username.getText().toString();
				SignUpController.getInstance().phoneSignUp(context,
						innerHandler, phone);
			} else if (!TextUtils.isEmpty(name)) {
				Message msg = new Message();
				msg.what = POP_EMAIL_PASSWORD_VIEW;
				msg.obj = name;
				innerHandler.sendMessage(msg);
			}
		}

	}

	/**
	 * Builds the verification page once; later calls only rebind the back and next buttons.
	 * interval is the resend wait in seconds.
	 */
	private void buildVerifyView(int interval) {

		if (verifyView == null) {

			// The page fills the flipper it lives in (591x342 design units), its fields are 60
			// units high and its text 24, as on the other pages. Example on 800x450: a 354x205
			// page, a 189 px code field, and a 158 px resend block at x=195 split into a 105 px
			// label and a 52 px timer.
			int width = mViewFlipper.getLayoutParams().width;
			int height = mViewFlipper.getLayoutParams().height;
			int field_h = landscape ? (int) (60 * scale_h) : (int) (60 * scale_w);
			int code_w = (int) (width * 15 / 28f);
			int code_h = field_h;
			int resendt_w = (int) (width * 25 / 56f);
			int resendt_h = field_h;
			int resend_w = (int) (resendt_w * 2 / 3f);
			int resend_h = resendt_h;
			int timer_w = (int) (resendt_w / 3f);
			int timer_h = resendt_h;
			int pwd_w = width;
			int pwd_h = field_h;
			int error_w = width;
			int error_h = (int) (height * 7 / 16f);

			int word_padding = (int) (width / 20f);
			int word_px = landscape ? (int) (UIUtils.NEW_TEXT_SIZE_24 * scale_w) : (int) (UIUtils.NEW_TEXT_SIZE_24 * scale_h);
			int spacing = (int) (height_ * 15 / 320f);

			RelativeLayout.LayoutParams verifyParams = new RelativeLayout.LayoutParams(
					width, height);

			verifyView = new RelativeLayout(context);
			verifyView.setLayoutParams(verifyParams);

			RelativeLayout.LayoutParams codeParams = new RelativeLayout.LayoutParams(
					code_w, code_h);
			codeParams.topMargin = 0;
			codeParams.leftMargin = 0;

			phoneVerifyCode = new EditText(context);
			phoneVerifyCode.setHint(KNPlatformResource.getInstance().getString(
					context, "k9_phone_verify_code_edit_hint"));
			phoneVerifyCode.setHintTextColor(UIUtils.HINT_COLOR);
			phoneVerifyCode
					.setBackgroundDrawable(UIUtils.getRoundCornerBackground(
							false, false, false, false, 10.0f, Color.WHITE,
							UIUtils.LINE_COLOR, UIUtils.STROKE_WIDTH));
			phoneVerifyCode.setGravity(Gravity.CENTER_VERTICAL);
			phoneVerifyCode.setSingleLine();
			phoneVerifyCode.setPadding(word_padding, 0, 0, 0);

			RelativeLayout.LayoutParams resendTimerParams = new RelativeLayout.LayoutParams(
					resendt_w, resendt_h);
			resendTimerParams.topMargin = 0;
			// The code field takes 30/56 of the width, a 1/56 gap follows, and the resend block
			// fills the last 25/56.
			resendTimerParams.leftMargin = (int) (width * 31 / 56f);
			final RelativeLayout resendTimerView = new RelativeLayout(context);

			RelativeLayout.LayoutParams resendParams = new RelativeLayout.LayoutParams(
					resend_w, resend_h);

			TextView resend = new TextView(context);
			resend.setBackgroundColor(UIUtils.BG_GREEN);
			String resendText = KNPlatformResource.getInstance().getString(
					context, "k9_phone_verify_resend_text");
			Spannable resendSpan = new SpannableString(resendText);
			resendSpan.setSpan(new StyleSpan(Typeface.BOLD), 0,
					resendText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			resend.setText(resendSpan);
			resend.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_px);
			resend.setTextColor(Color.WHITE);
			resend.setGravity(Gravity.CENTER);

			// A tap disables the block, restarts the countdown and asks the controller to resend;
			// the countdown's completion callback enables it again.
			resendTimerView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					resendTimerView.setEnabled(false);
					cdt.reset();
					cdt.countDown();
					SignUpController.getInstance().resend();
				}
			});

			RelativeLayout.LayoutParams cdtParams = new RelativeLayout.LayoutParams(
					timer_w, timer_h);
			cdtParams.leftMargin = resend_w;
			cdtParams.topMargin = 0;
			// A wait of zero or less falls back to 60.
			cdt = new CountDownTextView(context,
					interval > 0 ? interval : 60, 1000L,
					word_px, new CountDownTextView.OnCountDownComplete() {
						@Override
						public void onComplete() {
							resendTimerView.setEnabled(true);
						}
					});

			resendTimerView.addView(resend, resendParams);
			resendTimerView.addView(cdt, cdtParams);

			verifyView.addView(phoneVerifyCode, codeParams);
			verifyView.addView(resendTimerView, resendTimerParams);

			RelativeLayout.LayoutParams passwordParams = new RelativeLayout.LayoutParams(
					pwd_w, pwd_h);
			// The password field sits at 9/32 of the page height and the error text at 9/16,
			// leaving the lower 7/16 for messages.
			passwordParams.topMargin = (int) (height * 9 / 32f);
			passwordParams.leftMargin = 0;
			phonePassword = new EditText(context);
			phonePassword
					.setBackgroundDrawable(UIUtils.getRoundCornerBackground(
							false, false, false, false, 10.0f, Color.WHITE,
							UIUtils.LINE_COLOR, UIUtils.STROKE_WIDTH));
			phonePassword.setGravity(Gravity.CENTER_VERTICAL);
			phonePassword.setSingleLine();
			phonePassword.setPadding(word_padding, 0, 0, 0);
			phonePassword.setHint(KNPlatformResource.getInstance().getString(
					context, "k9_phone_password_edit_hint"));
			phonePassword.setHintTextColor(UIUtils.HINT_COLOR);
			// Both the input type and the transformation method mask what is typed.
			phonePassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			phonePassword.setTransformationMethod(new PasswordTransformationMethod());
			verifyView.addView(phonePassword, passwordParams);

			RelativeLayout.LayoutParams errorParams = new RelativeLayout.LayoutParams(
					error_w, error_h);
			errorParams.topMargin = (int) (height * 9 / 16f);
			errorParams.leftMargin = 0;

			int phoneErrorTextSize;
			if (landscape) {
				phoneErrorTextSize = (int) (UIUtils.NEW_TEXT_SIZE_20 * scale_w);
			} else {
				phoneErrorTextSize = (int) (UIUtils.NEW_TEXT_SIZE_20 * scale_h);
			}
			phoneError = new TextView(context);
			phoneError.setMinLines(1);
			phoneError.setTextColor(Color.RED);
			phoneError.setTextSize(TypedValue.COMPLEX_UNIT_PX, phoneErrorTextSize);
			phoneError.setPadding(word_padding, word_padding, word_padding, 0);
			verifyView.addView(phoneError, errorParams);
			// The countdown starts only when the page is first built; on later visits it keeps
			// whatever state it has.
			cdt.countDown();

		}

		// Leaving the page clears both fields so they are empty on the next visit.
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				phoneVerifyCode.setText("");
				phonePassword.setText("");
				innerHandler.sendEmptyMessage(BACK_SIGN_UP_VIEW_FROM_VERIFY);
			}
		});

		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The code is checked before the password, so only one error shows at a time.
				// phoneVerify gets the outer handler, unlike phoneSignUp.
				String veriCode = phoneVerifyCode.getText().toString();
				String password = phonePassword.getText().toString();
				if (TextChecker.isVerifyCodeValid(veriCode)) {
					if (TextChecker.isPasswordValid(password)) {
						SignUpController.getInstance().phoneVerify(context,
								handler, password, veriCode);
					} else {
						phoneError
								.setText(KNPlatformResource
										.getInstance()
										.getString(
												context,
												"k9_phone_verify_password_invalid_text"));
					}
				} else {
					phoneError.setText(KNPlatformResource.getInstance()
							.getString(context,
									"k9_phone_verify_code_invalid_text"));
				}
			}
		});

	}

	/**
	 * Builds the email password page once. Every call sets the shown address and rebinds the
	 * buttons to the given name.
	 */
	private void buildEmailView(final String name) {

		if (emailView == null) {

			// This padding uses the width factor in both orientations.
			int word_padding = (int) (19 * scale_w);
			int email_width;
			if (landscape) {
				email_width = (int) (592 * scale_w);
			} else {
				email_width = (int) (592 * scale_h);
			}
			int email_height;
			if (landscape) {
				email_height = (int) (342 * scale_h);
			} else {
				email_height = (int) (342 * scale_w);
			}
			RelativeLayout.LayoutParams emailParams = new RelativeLayout.LayoutParams(
					email_width, email_height);
			emailParams.topMargin = landscape ? (int) (80 * scale_w) : (int) (80 * scale_h);

			emailView = new RelativeLayout(context);
			emailView.setLayoutParams(emailParams);

			int emailText_width;
			if (landscape) {
				emailText_width = (int) (592 * scale_w);
			} else {
				emailText_width = (int) (592 * scale_h);
			}
			int emailText_height;
			if (landscape) {
				emailText_height = (int) (60 * scale_h);
			} else {
				emailText_height = (int) (60 * scale_w);
			}

			RelativeLayout.LayoutParams emailTextParams = new RelativeLayout.LayoutParams(
					emailText_width, emailText_height);
			emailTextParams.topMargin = landscape ? (int) (20 * scale_h) : (int) (20 * scale_w);
			emailTextParams.leftMargin = landscape ? (int) (20 * scale_w) : (int) (20 * scale_h);

			int text_size;
			if (landscape) {
				text_size = (int) (UIUtils.NEW_TEXT_SIZE_24 * scale_w);
			} else {
				text_size = (int) (UIUtils.NEW_TEXT_SIZE_24 * scale_h);
			}

			emailText = new TextView(context);
			emailText.setText(name);
			emailText.setBackgroundDrawable(null);
			emailText.setGravity(Gravity.CENTER_VERTICAL);
			emailText.setSingleLine();
			emailText.setPadding(word_padding, 0, 0, 0);
			emailText.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
			emailText.setTextColor(UIUtils.BG_WHITE);

			emailView.addView(emailText, emailTextParams);

			int pass_width;
			if (landscape) {
				pass_width = (int) (552 * scale_w);
			} else {
				pass_width = (int) (552 * scale_h);
			}
			int pass_height;
			if (landscape) {
				pass_height = (int) (60 * scale_h);
			} else {
				pass_height = (int) (60 * scale_w);
			}
			RelativeLayout.LayoutParams passwordParams = new RelativeLayout.LayoutParams(
					pass_width, pass_height);
			passwordParams.topMargin = landscape ? (int) (90 * scale_h) : (int) (90 * scale_w);
			passwordParams.leftMargin = landscape ? (int) (20 * scale_w) : (int) (20 * scale_h);

			emailPassword = new EditText(context);
			emailPassword.setTextColor(UIUtils.BG_WHITE);
			emailPassword
					.setBackgroundDrawable(UIUtils.getRoundCornerBackground(
							true, true, true, true, 10.0f, Color.TRANSPARENT, UIUtils.EDIT_TXT_COLOR_GREEN,
							(scale_w > 1) ? 2 : 1));
			emailPassword.setGravity(Gravity.CENTER_VERTICAL);
			emailPassword.setSingleLine();
			emailPassword.setPadding(word_padding, 0, 0, 0);
			emailPassword.setHint(KNPlatformResource.getInstance().getString(
					context, "k9_sign_up_email_password_edit_hint"));
			emailPassword.setHintTextColor(UIUtils.HINT_COLOR);
			emailPassword.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			emailPassword.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
			emailPassword.setTransformationMethod(new PasswordTransformationMethod());
			// The key listener limits typing to ASCII letters and digits. getInputType is
			// overridden because DigitsKeyListener would otherwise report a numeric input type.
			emailPassword.setKeyListener(new DigitsKeyListener() {

				@Override
				public int getInputType() {
					return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
				}

				@Override
				protected char[] getAcceptedChars() {
					return "qwertyuioplkjhgfdsazxcvbnmQWERTYUIOPLKJHGFDSAZXCVBNM1234567890".toCharArray();
				}
			});

			emailView.addView(emailPassword, passwordParams);

			// Email Error
			int error_width;
			if (landscape) {
				error_width = (int) (552 * scale_w);
			} else {
				error_width = (int) (552 * scale_h);
			}
			int error_height;
			if (landscape) {
				error_height = (int) (60 * scale_h);
			} else {
				error_height = (int) (60 * scale_w);
			}
			RelativeLayout.LayoutParams errorParams = new RelativeLayout.LayoutParams(
					error_width, error_height);
			errorParams.topMargin = landscape ? (int) (170 * scale_h) : (int) (170 * scale_w);
			errorParams.leftMargin = landscape ? (int) (20 * scale_w) : (int) (20 * scale_h);

			int notice_size;
			if (landscape) {
				notice_size = (int) (UIUtils.NEW_TEXT_SIZE_20 * scale_w);
			} else {
				notice_size = (int) (UIUtils.NEW_TEXT_SIZE_20 * scale_h);
			}
			emailError = new TextView(context);
			emailError.setMinLines(1);
			emailError.setTextColor(Color.RED);
			emailError.setTextSize(TypedValue.COMPLEX_UNIT_PX, notice_size);
			emailError.setPadding(landscape ? (int) (19 * scale_w) : (int) (19 * scale_h), 0, 0, 0);

			emailView.addView(emailError, errorParams);
		}

		// Needed on reuse, because the page may already exist and still show an earlier address.
		emailText.setText(name);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				emailPassword.setText("");
				innerHandler.sendEmptyMessage(BACK_SIGN_UP_VIEW_FROM_EMAIL);
			}
		});

		// The new listener captures this call's name, replacing any earlier one.
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String password = emailPassword.getText().toString();
				// Only the password is checked here; the address was already checked on the
				// username page.
				if (TextChecker.isPasswordValid(password)) {
					SignUpController.getInstance().emailSignUp(context,
							handler, password, name);
				} else {

					emailError.setText(KNPlatformResource.getInstance()
							.getString(context,
									"k9_sign_up_email_invalid_password_text"));
				}
			}
		});

	}

	/**
	 * Places the next button 24 units above the frame's bottom. Its label and colour come from
	 * resources, and its action from the current page.
	 */
	private void addNextButton() {
		int width;
		if (landscape) {
			width = (int) (552 * scale_w);
		} else {
			width = (int) (552 * scale_h);
		}
		int height;
		if (landscape) {
			height = (int) (60 * scale_h);
		} else {
			height = (int) (60 * scale_w);
		}
		RelativeLayout.LayoutParams nextParams = new RelativeLayout.LayoutParams(
				width, height);
		nextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, frameBound.getId());
		nextParams.bottomMargin = landscape ? (int) (24 * scale_h) : (int) (24 * scale_w);
		nextParams.leftMargin = landscape ? (int) (24 * scale_w) : (int) (24 * scale_h);

		next = new TextView(context);
		next.setText(KNPlatformResource.getInstance().getString(context,
				"k9_notice_cancel_button"));
		next.setGravity(Gravity.CENTER);
		next.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
		next.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				landscape ? (int) (UIUtils.NEW_TEXT_SIZE_27 * scale_w) : (int) (UIUtils.NEW_TEXT_SIZE_27 * scale_h));
		next.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true,
				true, true, 10.0f, Color.TRANSPARENT, UIUtils.EDIT_TXT_COLOR_GREEN,
				(scale_w > 1) ? 2 : 1));
		frameBound.addView(next, nextParams);
	}

	/**
	 * Landscape only when the height is less than the width, so a square screen counts as
	 * portrait. On 1920x1080, scale_w = 1920/1334 ≈ 1.439 and scale_h = 1080/750 = 1.44.
	 */
	private void calculateSize() {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width_ = dm.widthPixels;
		height_ = dm.heightPixels;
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

	/**
	 * Uses the shorter screen side, so 1080x1920 gives 1080*0.9375 = 1012 px. It also stores that
	 * side in screenWidth.
	 */
	public int getDefaultWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = (dm.heightPixels < dm.widthPixels) ? dm.heightPixels
				: dm.widthPixels;
		return (int) (screenWidth * MAX_FRAME_WIDTH_RATE);
	}

}

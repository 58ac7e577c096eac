/*
 * Builds the login dialog as a tree of views sized from a 1334×750 design grid, and sends user
 * actions either to a Handler or to the login controller. createView must run first: it measures
 * the display, builds the outer frame and its background container, then adds the back button, the
 * two text fields and the buttons in that order, because later views place themselves below
 * earlier ones by id. The back, sign-up and forgot-password actions post an empty message to the
 * Handler, while the login action validates both fields and then calls
 * LoginController.loginByAccount. getFrameBound and getParams return the built frame and its
 * layout params, which stay null until createView runs.
 */
package com.ixnovio.platform.login;

import android.graphics.Color;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnovio.platform.helper.TextChecker;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.resource.KNPlatformResource;

public class LoginView {
	/**
	 * Pixels per design unit along the screen's width and height, set by calculateSize; each size
	 * below is a design-unit number times one of these, truncated to int.
	 */
	private double scale_w;
	private double scale_h;

	private KNPlatformLoginActivity context;
	private RelativeLayout frameBound;
	private RelativeLayout container;
	private CustomButton backView;
	private LinearLayout forgetPassword;
	private TextView clickableTextView, loginButton, signUpButton;
	private RelativeLayout.LayoutParams frameBoundParams, containerParams;
	private EditText username, password;
	private ImageView line;

	/**
	 * True when the display is wider than tall; it decides which scale factor multiplies each
	 * width and height.
	 */
	private boolean isLandscape;
	/**
	 * Last measured display size in pixels, written by calculateSize.
	 */
	private int width_ = 0;
	private int height_ = 0;
	/**
	 * Holds the shorter display side; only getDefaultWidth sets it.
	 */
	private int screenWidth;
	private Handler handler;
	
	/**
	 * Fraction of the shorter display side that getDefaultWidth returns.
	 */
	private double MAX_FRAME_WIDTH_RATE = 0.9375;

	/**
	 * Only stores its arguments; no views exist until createView is called.
	 */
	public LoginView(KNPlatformLoginActivity context, Handler handler) {
		super();
		this.context = context;
		this.handler = handler;
	}

	/**
	 * Returns null before createView has run.
	 */
	public RelativeLayout getFrameBound() {
		return frameBound;
	}
	
	public RelativeLayout.LayoutParams getParams(){
		return frameBoundParams;
	}	
	
	/**
	 * Calling this again rebuilds every view and replaces the stored fields, so earlier references
	 * to the frame no longer match.
	 */
	public void createView(){
		calculateSize();
		
		// Design size 615×424. For a 1920×1080 landscape display, scale_w≈1.439 and scale_h=1.44,
		// giving 885×610 pixels. In portrait the width uses scale_h and the height uses scale_w,
		// so a 1080×1920 display gives the same 885×610.
		int container_with = isLandscape ?(int)(615*scale_w):(int)(615*scale_h);
		int container_h = isLandscape? (int)(424*scale_h):(int)(424*scale_w);
		
		// frame of login dialog
		frameBound = new RelativeLayout(context);
		// A fixed id lets a parent RelativeLayout position other views relative to this frame.
		frameBound.setId(9010);
		frameBoundParams = new RelativeLayout.LayoutParams(container_with, container_h);
		frameBoundParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        frameBoundParams.addRule(RelativeLayout.CENTER_VERTICAL);
        
		// Container of login dialog
        container = new RelativeLayout(this.context);
        container.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(context, "new_k9_login_dailog_bg"));
        containerParams = new RelativeLayout.LayoutParams(container_with, container_h);
        containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        
        frameBound.addView(container, containerParams);
        // The order matters: addButtons reads password.getId(), and the listeners below need
        // backView, loginButton and signUpButton, which these calls assign.
        addTitleBar();
		addLoginBox();
		addButtons();
		
		
		/*------------------------------------------------
		 *  
		 *                Button Click Action           
		 *  
		 *------------------------------------------------*/
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only posts the message; closing or switching screens is up to whoever handles
				// LOGIN_BACK.
				handler.sendEmptyMessage(KNPlatformLoginDialog.LOGIN_BACK);
			}
		});
        
        loginButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String uname = username.getText().toString();
				String pwd = password.getText().toString();
				// Checks run in order and stop at the first failure, so at most one toast is shown
				// per tap.
				if(TextUtils.isEmpty(uname)){
					Toast.makeText(context, KNPlatformResource.getInstance().getString(context, "k9_login_username_invalid_text"), Toast.LENGTH_LONG).show();
				}
				else if(uname.length() != 8 ? !TextChecker.isEmail(uname):false){
					Toast.makeText(context, KNPlatformResource.getInstance().getString(context, "k9_login_username_invalid_text"), Toast.LENGTH_LONG).show();
					// account or email invalidate
				}
				else if(!TextChecker.isPasswordValid(pwd) || TextUtils.isEmpty(pwd)){
					Toast.makeText(context, KNPlatformResource.getInstance().getString(context, "k9_login_password_invalid_text"), Toast.LENGTH_LONG).show();
				}
				else{
					// do login
					LoginController.getInstance().loginByAccount(context, handler, uname, pwd,false);
				}
			}
		});
        
        signUpButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(KNPlatformLoginDialog.SIGN_UP);
			}
		});
	}
	
	private void addTitleBar(){
		
		// The back button is 84×32 design units with a 30-unit inset from the top and left, and
		// follows the same orientation swap of scale factors as the container.
		int back_w = isLandscape? (int)(84*scale_w):(int)(84*scale_h);
		int back_h = isLandscape? (int)(32*scale_h):(int)(32*scale_w);
		
		// back button
		RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams(back_w, back_h);
		titleTextParams.topMargin = isLandscape? (int)(30*scale_h): (int)(30 * scale_w);
		titleTextParams.leftMargin = isLandscape? (int)(30 * scale_w):(int)(30 * scale_h);
		
		backView = new CustomButton(context);
		backView.setId(9011);
		backView.setText(KNPlatformResource.getInstance().getString(context, "k9_back_key_text"));
		// The size is given in raw pixels so it follows the design scale rather than the user's
		// font scaling.
		backView.setTextSize(TypedValue.COMPLEX_UNIT_PX,isLandscape? (int)(UIUtils.NEW_TEXT_SIZE_20 * scale_w):(int)(UIUtils.NEW_TEXT_SIZE_20 * scale_h));
		UIUtils.setRoundCornerBackgroundDrawable(backView,isLandscape, scale_w, scale_h, UIUtils.BUTTON_RADIUS_LARGE, UIUtils.BUTTON_RADIUS_SMALL,
        		UIUtils.BUTTON_SOLID_COLOR, UIUtils.BUTTON_STROKE_LARGE, UIUtils.BUTTON_STROKE_SMALL);
		
		container.addView(backView, titleTextParams);

	}
	
	private void addLoginBox(){
		
		// Both text fields are 552×60 design units with 19 units of left text padding; text size
		// uses the width scale in landscape and the height scale in portrait.
		int edit_w = isLandscape?(int)(552*scale_w):(int)(552*scale_h);
		int edit_h = isLandscape?(int)(60*scale_h):(int)(60*scale_w);
		int edit_p = isLandscape?(int)(19*scale_h):(int)(19*scale_w);
		int text_size = isLandscape?(int)(UIUtils.NEW_TEXT_SIZE_24*scale_w):(int)(UIUtils.NEW_TEXT_SIZE_24*scale_h);
		
		/*------------------------------------------------
         *  
         *                Add EditText          
         *  
         *------------------------------------------------*/
        
        // username
        RelativeLayout.LayoutParams usernameParams = new RelativeLayout.LayoutParams(edit_w, edit_h);
        usernameParams.leftMargin = isLandscape?(int)(30 * scale_w):(int)(30 * scale_h);
        usernameParams.topMargin = isLandscape?(int)(103 * scale_h):(int)(103 * scale_w);
        
        username = new EditText(context);
        username.setId(9012);
        username.setGravity(Gravity.CENTER_VERTICAL);
        // Stroke width is 2 when scale_w exceeds 1.0 and 1 otherwise; for a 1920-wide landscape
        // display, scale_w≈1.44 gives 2.
        username.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true,true,true,true,10.0f, 
        		Color.TRANSPARENT, UIUtils.EDIT_TXT_COLOR_GREEN, scale_w > 1.0?2:1));
        username.setSingleLine();
        username.setTextColor(UIUtils.BG_WHITE);
        username.setPadding(edit_p, 0, 0, 0);
        username.setHint(KNPlatformResource.getInstance().getString(context, "k9_login_username_hint_text"));
        username.setHintTextColor(UIUtils.TXT_COLOR_HINT_GREY);
        username.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
        
        // password
        RelativeLayout.LayoutParams passwordParams = new RelativeLayout.LayoutParams(edit_w, edit_h);
        // Relies on username already carrying id 9012; without an id the BELOW rule would have
        // nothing to anchor to.
        passwordParams.addRule(RelativeLayout.BELOW,username.getId());
        passwordParams.leftMargin = isLandscape?(int)(30 * scale_w):(int)(30 * scale_h);
        passwordParams.topMargin = isLandscape?(int)(10 * scale_h):(int)(10 * scale_w);
        
        password = new EditText(context);
        password.setId(9013);
        password.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true,true,true,true,10.0f,
        		Color.TRANSPARENT, UIUtils.EDIT_TXT_COLOR_GREEN, scale_w > 1.0?2:1));
        password.setGravity(Gravity.CENTER_VERTICAL);
        password.setSingleLine();
        password.setTextColor(UIUtils.BG_WHITE);
        password.setPadding(edit_p, 0, 0, 0);
        password.setHintTextColor(UIUtils.TXT_COLOR_HINT_GREY);
        password.setHint(KNPlatformResource.getInstance().getString(context, "k9_login_password_hint_text"));
        password.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
        // The input type marks the field as a password, and the transformation method masks the
        // characters shown.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password.setTransformationMethod(new PasswordTransformationMethod());
        // The fields are added only after their params are complete; RelativeLayout resolves the
        // BELOW rule by id when it lays out the views.
        container.addView(username, usernameParams);
        container.addView(password, passwordParams);
        
	}
	
	private void addButtons(){
		
		// The login and sign-up buttons share a size of 271×60 design units, and the
		// forgot-password row is 31 units tall.
		int button_w = isLandscape? (int)(271 * scale_w):(int)(271 * scale_h);
		int button_h = isLandscape?(int)(60 * scale_h):(int)(60 * scale_w);
		int button2_w = isLandscape?(int)(171 * scale_w):(int)(171 * scale_h);
		int forget_h = isLandscape?(int)(31 * scale_h):(int)(31 * scale_w);
		
		// login button
		RelativeLayout.LayoutParams loginButtonParams = new RelativeLayout.LayoutParams(button_w,button_h);
		loginButtonParams.leftMargin = isLandscape? (int)(30 * scale_w):(int)(30 * scale_h);
		loginButtonParams.topMargin = isLandscape? (int)(10 * scale_h):(int)(10 * scale_w);
        // password must already exist, so addLoginBox has to run before this method.
        loginButtonParams.addRule(RelativeLayout.BELOW, password.getId());
        
        loginButton = new TextView(context);
        loginButton.setId(9014);
        loginButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,isLandscape? (int)(UIUtils.NEW_TEXT_SIZE_27 * scale_w):(int)(UIUtils.NEW_TEXT_SIZE_27 * scale_h));
        loginButton.setGravity(Gravity.CENTER);
        loginButton.setText(KNPlatformResource.getInstance().getString(context, "k9_login_button_text"));
        loginButton.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
        loginButton.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true,true,true,true,10.0f,
        		Color.TRANSPARENT, UIUtils.EDIT_TXT_COLOR_GREEN, scale_w > 1.0?2:1));
        
        // sign up button
        RelativeLayout.LayoutParams signUpParams = new RelativeLayout.LayoutParams(button_w,button_h);
        signUpParams.leftMargin = isLandscape? (int)(10 * scale_w):(int)(10 * scale_h);
        signUpParams.topMargin = isLandscape? (int)(10 * scale_h):(int)(10 * scale_w);
        // Places sign-up to the right of the login button via id 9014, 10 units apart, on the same
        // row below the password field.
        signUpParams.addRule(RelativeLayout.RIGHT_OF, loginButton.getId());
        signUpParams.addRule(RelativeLayout.BELOW, password.getId());
        
        signUpButton = new TextView(context);
        signUpButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,isLandscape? (int)(UIUtils.NEW_TEXT_SIZE_27 * scale_w):(int)(UIUtils.NEW_TEXT_SIZE_27 * scale_h));
        signUpButton.setGravity(Gravity.CENTER);
        signUpButton.setText(KNPlatformResource.getInstance().getString(context, "k9_login_sigh_up_text"));
        signUpButton.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
        signUpButton.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true,true,true,true,10.0f,
        		Color.TRANSPARENT, UIUtils.EDIT_TXT_COLOR_GREEN, scale_w > 1.0?2:1));
        
        // forget password
        RelativeLayout.LayoutParams forgetParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,forget_h);
        forgetParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, container.getId());
        forgetParams.leftMargin = isLandscape? (int)(30 * scale_h):(int)(30 * scale_w);
        // The forgot-password row sits 47 design units above the container's bottom edge with a
        // 30-unit left inset.
        forgetParams.bottomMargin = isLandscape? (int)(47 * scale_h):(int)(47 * scale_w);
        
        forgetPassword = new LinearLayout(context);
        forgetPassword.setOrientation(LinearLayout.HORIZONTAL);
        
        int forget_icon_w = isLandscape? (int)(27 * scale_h):(int)(27 * scale_w);
        // The icon and the label share the row height so they line up in the horizontal
        // LinearLayout.
        int forget_icon_h = forget_h;
        
        RelativeLayout forget_icon = new RelativeLayout(context);
        forget_icon.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(context, "new_k9_login_tips_icon"));
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(forget_icon_w, forget_icon_h);
        
        TextView forget_text = new TextView(context);
        forget_text.setTextSize(TypedValue.COMPLEX_UNIT_PX,isLandscape? (int)(UIUtils.NEW_TEXT_SIZE_22 * scale_w):(int)(UIUtils.NEW_TEXT_SIZE_22 * scale_h));
        forget_text.setGravity(Gravity.LEFT);
        forget_text.setText(KNPlatformResource.getInstance().getString(context, "k9_login_forget_password_text"));
        forget_text.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
        LinearLayout.LayoutParams forget_textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,forget_icon_h);
        forget_textParams.leftMargin = isLandscape? (int)(5 * scale_h):(int)(5 * scale_w);
        
        forgetPassword.addView(forget_icon,iconParams);
        forgetPassword.addView(forget_text,forget_textParams);
        
        // The listener is on the whole row, so tapping either the icon or the label posts FORGET.
        forgetPassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// forget dialog
				handler.sendEmptyMessage(KNPlatformLoginDialog.FORGET);
			}
		});
		
		container.addView(loginButton,loginButtonParams);
        container.addView(signUpButton,signUpParams);
        container.addView(forgetPassword,forgetParams);
	}
	
	/**
	 * Treats 1334×750 as the design size in landscape and 750×1334 in portrait. Example: 1920×1080
	 * gives scale_w = 1920/1334 ≈ 1.439 and scale_h = 1080/750 = 1.44.
	 */
	private void calculateSize(){
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width_ = dm.widthPixels;
		height_ = dm.heightPixels;
		
		// A square display fails this test, so it counts as portrait.
		if(dm.heightPixels < dm.widthPixels){
			isLandscape = true;
			scale_w = (float)width_/1334;
			scale_h = (float)height_/750;
		}else{
			isLandscape = false;
			scale_w = (float)width_/750;
			scale_h = (float)height_/1334;
		}
	}
	
	/**
	 * Independent of createView: it measures the display again and returns 93.75% of its shorter
	 * side, for example 1080 → 1012.
	 */
	public int getDefaultWidth(){
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		screenWidth = dm.heightPixels < dm.widthPixels ? dm.heightPixels : dm.widthPixels;
		
		return (int) (screenWidth * MAX_FRAME_WIDTH_RATE);
	}
}

/*
 * A TextView styled as a button. Each constructor may set the background, gravity and text color,
 * then init() applies them. The defaults are a round-cornered drawable with a green stroke,
 * centered text and a green text color.
 */
package com.ixnovio.platform.helper.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

public class CustomButton extends TextView{
	
	/**
	 * Field initializers run before each constructor body, so this default drawable is built even
	 * when the constructor then replaces it.
	 */
	private Drawable bgDrawable = UIUtils.getRoundCornerBackground(true, true, true, true,
			10f, 0, UIUtils.EDIT_TXT_COLOR_GREEN, 2);
	private int gravity = Gravity.CENTER;
	private int textColor = UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN;
	
	public CustomButton(Context context) {
		super(context);
		init();
	}
	
	public CustomButton(Context context, Drawable bg) {
		super(context);
		bgDrawable = bg;
		init();
	}
	
	public CustomButton(Context context, Drawable bg, int gravity) {
		super(context);
		bgDrawable = bg;
		this.gravity = gravity;
		init();
	}
	
	public CustomButton(Context context, Drawable bg, int gravity, int textColor) {
		super(context);
		bgDrawable = bg;
		this.gravity = gravity;
		this.textColor = textColor;
		init();
	}
	
	private void init(){
		setBackgroundDrawable(bgDrawable);
		setGravity(gravity);
		setTextColor(textColor);
	}
	
	/**
	 * Rounds all four corners with radius px, uses the given fill and stroke width, and keeps the
	 * default green stroke color.
	 */
	public void setRoundCornerBackgroundDrawable(float px, int fillColor, int strokeW){
		bgDrawable = UIUtils.getRoundCornerBackground(
				true, true, true, true, 
				px, fillColor, UIUtils.EDIT_TXT_COLOR_GREEN, strokeW);
		setBackgroundDrawable(bgDrawable);
	}
	
}

/*
 * Builds state-dependent backgrounds for buttons and list rows: each method returns a new
 * StateListDrawable with one drawable for the pressed and focused states and another for the rest.
 * The drawables come from three bitmap resources in setbg, from plain colors, or from layers built
 * by UIUtils.getRoundCornerBackground. The view holds no state of its own. Only setbg reads from
 * the instance, to reach its resources.
 */
package com.ixnovio.platform.helper.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

public class StatefulView extends View {

	public StatefulView(Context context) {
		super(context);
	}
	
	/**
	 * mImageIds must hold at least three resource ids, in the order normal, selected (shown when
	 * focused) and pressed; a shorter array throws ArrayIndexOutOfBoundsException.
	 */
	public StateListDrawable setbg(Integer[] mImageIds, int w, int h) {		
		StateListDrawable mSelDrawable = new StateListDrawable();
		BitmapDrawable normal = new BitmapDrawable(
				BitmapFactory.decodeResource(getResources(), mImageIds[0]));
		BitmapDrawable selected = new BitmapDrawable(
			BitmapFactory.decodeResource(getResources(), mImageIds[1]));
		BitmapDrawable pressed = new BitmapDrawable(
			BitmapFactory.decodeResource(getResources(), mImageIds[2]));
		// StateListDrawable uses the first entry whose state set the view's current state
		// contains, so order matters. Pressed-and-enabled must come before plain enabled, or
		// enabled would match a pressed view first. EMPTY_STATE_SET matches any state and must
		// stay last as the fallback, and FOCUSED_STATE_SET covers a focused view that is not
		// enabled.
		mSelDrawable.addState(View.PRESSED_ENABLED_STATE_SET, pressed);
		mSelDrawable.addState(View.ENABLED_FOCUSED_STATE_SET, selected);
		mSelDrawable.addState(View.ENABLED_STATE_SET, normal);
		mSelDrawable.addState(View.FOCUSED_STATE_SET, selected);
		mSelDrawable.addState(View.EMPTY_STATE_SET, normal);
		return mSelDrawable;
	}
			
	/**
	 * Same state order as setbg. The pressed shade serves both pressed and focused views, and
	 * plain green serves the rest.
	 */
	public StateListDrawable getGreenColorDrawableButton(int w, int h) {		
		StateListDrawable mSelDrawable = new StateListDrawable();
		ColorDrawable green = new ColorDrawable(UIUtils.BG_GREEN);
		ColorDrawable green_pressed = new ColorDrawable(UIUtils.BG_GREEN_PRESSED);
		mSelDrawable.addState(View.PRESSED_ENABLED_STATE_SET, green_pressed);
		mSelDrawable.addState(View.ENABLED_FOCUSED_STATE_SET, green_pressed);
		mSelDrawable.addState(View.ENABLED_STATE_SET, green);
		mSelDrawable.addState(View.FOCUSED_STATE_SET, green_pressed);
		mSelDrawable.addState(View.EMPTY_STATE_SET, green);
		return mSelDrawable;
	}

	/**
	 * Same pattern as the green variant, with the red pair of colors from UIUtils.
	 */
	public StateListDrawable getRedColorDrawableButton(int w, int h) {		
		StateListDrawable mSelDrawable = new StateListDrawable();
		ColorDrawable red = new ColorDrawable(UIUtils.BG_RED);
		ColorDrawable red_pressed = new ColorDrawable(UIUtils.BG_RED_PRESSED);
		mSelDrawable.addState(View.PRESSED_ENABLED_STATE_SET, red_pressed);
		mSelDrawable.addState(View.ENABLED_FOCUSED_STATE_SET, red_pressed);
		mSelDrawable.addState(View.ENABLED_STATE_SET, red);
		mSelDrawable.addState(View.FOCUSED_STATE_SET, red_pressed);
		mSelDrawable.addState(View.EMPTY_STATE_SET, red);
		return mSelDrawable;
	}

	public StateListDrawable getCNRedColorDrawableButton(int w, int h, float cornerRadius) {		
		StateListDrawable mSelDrawable = new StateListDrawable();
		// Each layer gets all four corner flags set, the given cornerRadius, and the same color
		// for both color arguments: plain red here, pressed red on the next line.
		LayerDrawable red = UIUtils.getRoundCornerBackground(true, true, true, true, cornerRadius, UIUtils.CN_BG_RED, UIUtils.CN_BG_RED, 1);
		LayerDrawable red_pressed = UIUtils.getRoundCornerBackground(true, true, true, true, cornerRadius, UIUtils.CN_BG_RED_PRESSED, UIUtils.CN_BG_RED_PRESSED, 1);
		mSelDrawable.addState(View.PRESSED_ENABLED_STATE_SET, red_pressed);
		mSelDrawable.addState(View.ENABLED_FOCUSED_STATE_SET, red_pressed);
		mSelDrawable.addState(View.ENABLED_STATE_SET, red);
		mSelDrawable.addState(View.FOCUSED_STATE_SET, red_pressed);
		mSelDrawable.addState(View.EMPTY_STATE_SET, red);
		return mSelDrawable;
	}
	
	public StateListDrawable getBlueColorDrawableButton(int w, int h) {		
		StateListDrawable mSelDrawable = new StateListDrawable();
		ColorDrawable blue = new ColorDrawable(UIUtils.BG_BLUE);
		ColorDrawable blue_pressed = new ColorDrawable(UIUtils.BG_BLUE_PRESSED);
		mSelDrawable.addState(View.PRESSED_ENABLED_STATE_SET, blue_pressed);
		mSelDrawable.addState(View.ENABLED_FOCUSED_STATE_SET, blue_pressed);
		mSelDrawable.addState(View.ENABLED_STATE_SET, blue);
		mSelDrawable.addState(View.FOCUSED_STATE_SET, blue_pressed);
		mSelDrawable.addState(View.EMPTY_STATE_SET, blue);
		return mSelDrawable;
	}

	/**
	 * Uses the UIUtils line colors rather than a button color, in the same state order.
	 */
	public StateListDrawable getGrayColorDrawableButton(int w, int h) {		
		StateListDrawable mSelDrawable = new StateListDrawable();
		ColorDrawable gray = new ColorDrawable(UIUtils.LINE_COLOR);
		ColorDrawable gray_pressed = new ColorDrawable(UIUtils.LINE_PRESSED_COLOR);
		mSelDrawable.addState(View.PRESSED_ENABLED_STATE_SET, gray_pressed);
		mSelDrawable.addState(View.ENABLED_FOCUSED_STATE_SET, gray_pressed);
		mSelDrawable.addState(View.ENABLED_STATE_SET, gray);
		mSelDrawable.addState(View.FOCUSED_STATE_SET, gray_pressed);
		mSelDrawable.addState(View.EMPTY_STATE_SET, gray);
		return mSelDrawable;
	}

	/**
	 * Plain and pressed entries share one color, so this background looks the same whether
	 * pressed, focused or idle.
	 */
	public StateListDrawable getRechargeGrayColorDrawableButton(int w, int h) {		
		StateListDrawable mSelDrawable = new StateListDrawable();
		ColorDrawable gray = new ColorDrawable(UIUtils.BG_GRAY_PRESSED);
		ColorDrawable gray_pressed = new ColorDrawable(UIUtils.BG_GRAY_PRESSED);
		mSelDrawable.addState(View.PRESSED_ENABLED_STATE_SET, gray_pressed);
		mSelDrawable.addState(View.ENABLED_FOCUSED_STATE_SET, gray_pressed);
		mSelDrawable.addState(View.ENABLED_STATE_SET, gray);
		mSelDrawable.addState(View.FOCUSED_STATE_SET, gray_pressed);
		mSelDrawable.addState(View.EMPTY_STATE_SET, gray);
		return mSelDrawable;
	}
	
	/**
	 * The colors come from the caller. Each color layer is given bounds of w by h pixels from the
	 * top-left corner before it goes into the list.
	 */
	public StateListDrawable getAnnouncmentBGDrawableButton(int normalColor, int pressedColor, int w, int h) {
		StateListDrawable mSelDrawable = new StateListDrawable();		
		ColorDrawable normal = new ColorDrawable(normalColor);
		ColorDrawable pressed = new ColorDrawable(pressedColor);
		normal.setBounds(0, 0, w, h);
		pressed.setBounds(0, 0, w, h);
		mSelDrawable.addState(View.PRESSED_ENABLED_STATE_SET, pressed);
		mSelDrawable.addState(View.ENABLED_FOCUSED_STATE_SET, pressed);
		mSelDrawable.addState(View.ENABLED_STATE_SET, normal);
		mSelDrawable.addState(View.FOCUSED_STATE_SET, pressed);
		mSelDrawable.addState(View.EMPTY_STATE_SET, normal);
		return mSelDrawable;
	}
	
	public StateListDrawable getGrayListViewDrawableButton(int normalColor, int pressedColor, int w, int h) {
		StateListDrawable mSelDrawable = new StateListDrawable();		
		// All corner flags are false with radius 0, and the second color is LINE_COLOR at
		// UIUtils.STROKE_WIDTH. Only the first color differs between the normal and pressed
		// layers.
		LayerDrawable normal = UIUtils.getRoundCornerBackground(
				false, false, false, false, 0, 
				normalColor, UIUtils.LINE_COLOR, UIUtils.STROKE_WIDTH);
		LayerDrawable pressed = UIUtils.getRoundCornerBackground(
				false, false, false, false, 0, 
				pressedColor, UIUtils.LINE_COLOR, UIUtils.STROKE_WIDTH);
		mSelDrawable.addState(View.PRESSED_ENABLED_STATE_SET, pressed);
		mSelDrawable.addState(View.ENABLED_FOCUSED_STATE_SET, pressed);
		mSelDrawable.addState(View.ENABLED_STATE_SET, normal);
		mSelDrawable.addState(View.FOCUSED_STATE_SET, pressed);
		mSelDrawable.addState(View.EMPTY_STATE_SET, normal);
		return mSelDrawable;
	}

	public StateListDrawable getListViewBackgroundDrawableButton(int normalColor, int pressedColor, int w, int h) {
		StateListDrawable mSelDrawable = new StateListDrawable();		
		// Like getGrayListViewDrawableButton, but it passes 0 for both the second color and the
		// last width argument.
		LayerDrawable normal = UIUtils.getRoundCornerBackground(
				false, false, false, false, 0, 
				normalColor, 0, 0);
		LayerDrawable pressed = UIUtils.getRoundCornerBackground(
				false, false, false, false, 0, 
				pressedColor, 0, 0);
		mSelDrawable.addState(View.PRESSED_ENABLED_STATE_SET, pressed);
		mSelDrawable.addState(View.ENABLED_FOCUSED_STATE_SET, pressed);
		mSelDrawable.addState(View.ENABLED_STATE_SET, normal);
		mSelDrawable.addState(View.FOCUSED_STATE_SET, pressed);
		mSelDrawable.addState(View.EMPTY_STATE_SET, normal);
		return mSelDrawable;
	}
}

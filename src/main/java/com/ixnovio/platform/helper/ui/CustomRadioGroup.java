/*
 * Draws a three-way single choice (other, male, female) with white labels and turns a touch-down
 * anywhere on it into a selection. The constructor places each circle and label by fixed margins
 * computed from the given width and height. setCheckedButton keeps one circle checked and records
 * the choice in index, which getIndex reports. onTouchEvent picks the option by comparing the
 * touch x with the left edges of the second and third circles.
 */
package com.ixnovio.platform.helper.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.resource.KNPlatformResource;

/**
 * The lint check is silenced because the only constructor needs pixel width and height, so this
 * view cannot be inflated from a layout file.
 */
@SuppressLint("ViewConstructor")
public class CustomRadioGroup extends RelativeLayout {
	
	/**
	 * Last value passed to setCheckedButton; starts at 0 to match the first circle being checked
	 * at construction. Values outside 0 to 2 are stored as given, so getIndex can return, say, 5
	 * while the first circle is shown checked.
	 */
	private int index = 0;

	private TextView NAText;
	private CircleRadioButton2 NA;

	private TextView maleText;
	private CircleRadioButton2 male;

	private TextView femaleText;
	private CircleRadioButton2 female;
	
	/**
	 * Lays out three options (other, male, female) across equal thirds of width, each a circle
	 * followed by its label. With width 300 and height 48: circle_w 16, gap_w 12, word_h 18; the
	 * circles sit at 0, 100 and 200, the labels at 28, 128 and 228.
	 */
	public CustomRadioGroup(Context context, int width, int height, boolean isLogin) {
		super(context);
		
		int circle_w = (int) (height/3.0f);
		int text_w = (int) (width/4.0f);
		@SuppressWarnings("unused")
		int tmp_w = circle_w + text_w;
		int word_h = (int) (height*3/8.0f);
		@SuppressWarnings("unused")
		int tmp_mt = (int) (height/8.0f);
		int gap_w = (int) (width/24.0f);
		
		LayoutParams NATextParams = new LayoutParams(
			LayoutParams.WRAP_CONTENT,
			height
		);
		NATextParams.leftMargin = circle_w+gap_w;
		NATextParams.topMargin = 0;
		
		LayoutParams NAParams = new LayoutParams(
			circle_w,
			circle_w
		);
		NAParams.leftMargin = 0;
		// Centers the circle vertically in the row. The labels need no offset because they are as
		// tall as the row and center their text by gravity.
		NAParams.topMargin = (int) ((height-circle_w)/2.0f);

		NAText = new TextView(context);
		NAText.setSingleLine();
		NAText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		NAText.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_h);
		NAText.setText(KNPlatformResource.getInstance().getString(context, "k9_info_upload_profile_other"));
		NAText.setTextColor(UIUtils.BG_WHITE);

		NA = new CircleRadioButton2(context);
		addView(NA, NAParams);
		NA.setChecked(true);
		addView(NAText, NATextParams);

		LayoutParams maleTextParams = new LayoutParams(
			LayoutParams.WRAP_CONTENT,
			height
		);
		// Each column starts at a third of the width, computed in double and truncated, so for
		// width 100 the second column starts at 33 and the third at 66.
		maleTextParams.leftMargin = (int) (width/3.0)+circle_w+gap_w;
		maleTextParams.topMargin = 0;
		
		LayoutParams maleParams = new LayoutParams(
			circle_w,
			circle_w
		);
		maleParams.leftMargin = (int) (width/3.0);
		maleParams.topMargin = (int) ((height-circle_w)/2.0f);

		maleText = new TextView(context);
		maleText.setSingleLine();
		maleText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		maleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_h);
		maleText.setText(KNPlatformResource.getInstance().getString(context, "k9_info_upload_profile_male"));
		maleText.setTextColor(UIUtils.BG_WHITE);

		male = new CircleRadioButton2(context);
		addView(male, maleParams);
		male.setChecked(false);
		addView(maleText, maleTextParams);

		LayoutParams femaleTextParams = new LayoutParams(
			LayoutParams.WRAP_CONTENT,
			height
		);
		femaleTextParams.leftMargin = (int) (2*width/3.0)+circle_w+gap_w;
		femaleTextParams.topMargin = 0;
		
		LayoutParams femaleParams = new LayoutParams(
			circle_w,
			circle_w
		);
		femaleParams.leftMargin = (int) (2*width/3.0);
		femaleParams.topMargin = (int) ((height-circle_w)/2.0f);

		femaleText = new TextView(context);
		femaleText.setSingleLine();
		femaleText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		femaleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_h);
		femaleText.setText(KNPlatformResource.getInstance().getString(context, "k9_info_upload_profile_female"));
		femaleText.setTextColor(UIUtils.BG_WHITE);

		female = new CircleRadioButton2(context);
		addView(female, femaleParams);
		female.setChecked(false);
		addView(femaleText, femaleTextParams);
	}
	
	public void setCheckedButton(int index) {
		this.index = index;
		switch (index) {
			case 0:
				NA.setChecked(true);
				male.setChecked(false);
				female.setChecked(false);
				break;
			case 1:
				NA.setChecked(false);
				male.setChecked(true);
				female.setChecked(false);
				break;
			case 2:
				NA.setChecked(false);
				male.setChecked(false);
				female.setChecked(true);
				break;
			default:
				NA.setChecked(true);
				male.setChecked(false);
				female.setChecked(false);				
				break;
		}
	}
	
	public int getIndex() {
		return index;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (event.getX() <= male.getLeft()) {
				setCheckedButton(0);			
			} else if (event.getX() >= female.getLeft()) {
				setCheckedButton(2);
			} else {
				setCheckedButton(1);
			}
		} else {
			result = super.onTouchEvent(event);
		}
		return result;
	}
}

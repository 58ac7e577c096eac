/*
 * Builds the rows of a list in code, with no layout files. Each getView call creates a new
 * RelativeLayout as wide as the adapter's width. The row holds either one multi-line body text
 * with tappable links, or a single-line title above that body. Every size is a base pixel value
 * multiplied by one of the scale factors passed in.
 */
package com.ixnovio.platform.prelogin;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.helper.ui.UIUtils;

import java.util.List;

/**
 * 类描述：显示更新公告page时用的listview adapter
 */
public class UpdateAdapter extends ArrayAdapter<UpdateModel> {

	/**
	 * Holds the same list reference handed to ArrayAdapter; getView reads items through getItem,
	 * not through this field.
	 */
	List<UpdateModel> models;
	private int width;
	private int height;
	/**
	 * Multipliers from design pixels to screen pixels; most sizes below use scale_h in landscape
	 * and scale_w in portrait.
	 */
	private float scale_w;
	private float scale_h;
	private boolean isLandscape;

	public UpdateAdapter(Context context, List<UpdateModel> models,
			boolean isLandscape, int width, int height, float scale_w, float scale_h) {
		super(context, 0, models);
		this.models = models;
		this.width = width;
		this.height = height;
		this.scale_w = scale_w;
		this.scale_h = scale_h;
		this.isLandscape = isLandscape;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UpdateModel model = getItem(position);
		// With scale_h 1.44 in landscape, 5 * 1.44 = 7.2 truncates to 7 px and 15 * 1.44 = 21.6
		// truncates to 21 px.
		int textPaddingTitle = isLandscape ? (int)(5 * scale_h):(int)(5 * scale_w);
		int textPadding = isLandscape ? (int)(15 * scale_h):(int)(15 * scale_w);
		// convertView is ignored and a new row is built on each call, so nothing from a previously
		// shown item carries over.
		RelativeLayout row = new RelativeLayout(getContext());
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(width,
				AbsListView.LayoutParams.WRAP_CONTENT);
		row.setLayoutParams(layoutParams);
		
		// TextUtils.isEmpty treats both null and "" as no title, which selects the body-only
		// layout.
		if (TextUtils.isEmpty(model.getTitle())) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			TextView textView = new TextView(getContext());
			params.leftMargin = 0;
			params.topMargin = 0;
			textView.setText(model.getText());
			// Linkify.ALL turns web, email, phone and map matches into links; the
			// LinkMovementMethod is what lets taps on those links be handled.
			textView.setAutoLinkMask(Linkify.ALL);
			textView.setMovementMethod(LinkMovementMethod.getInstance());
			textView.setGravity(Gravity.TOP);
			textView.setSingleLine(false);
			textView.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_22 * scale_h)
							: (int) (UIUtils.NEW_TEXT_SIZE_22 * scale_w));
			textView.setPadding(textPadding, textPadding, textPadding,textPadding);
			textView.setTextColor(UIUtils.BG_WHITE);
			// Adds 5 px of extra space per line and keeps the normal 1x multiplier.
			textView.setLineSpacing(5, 1);
			row.addView(textView, params);
			row.setBackgroundColor(Color.TRANSPARENT);
		} else {
			// The title height always uses scale_h, whatever the orientation, unlike the paddings
			// above.
			int titleHeight = (int) (35 * scale_h);
			int titleWidth = width;
			int contentWidth = width;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(titleWidth,titleHeight);
			params.leftMargin = 0;
			params.topMargin = 0;
			TextView title = new TextView(getContext());
			title.setText(model.getTitle());
			title.setGravity(Gravity.LEFT);
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX,isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_26 * scale_h)
				: (int) (UIUtils.NEW_TEXT_SIZE_26 * scale_w));
			title.setTextColor(UIUtils.TEXT_SOLID_COLOR);
			title.setPadding(textPadding, 0, 0, 0);
			title.setSingleLine();
			row.addView(title, params);

			TextView textView = new TextView(getContext());
			RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(contentWidth,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			textParams.leftMargin = 0;
			// Both views are anchored at the row's top-left, so a top margin equal to the title
			// height places the body directly under the title.
			textParams.topMargin = titleHeight;
			textView.setText(model.getText());
			textView.setAutoLinkMask(Linkify.ALL);
			textView.setMovementMethod(LinkMovementMethod.getInstance());
			textView.setGravity(Gravity.TOP);
			textView.setSingleLine(false);
			textView.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_22 * scale_h)
							: (int) (UIUtils.NEW_TEXT_SIZE_22 * scale_w));
			textView.setTextColor(UIUtils.BG_WHITE);
			textView.setLineSpacing(5, 1);
			// Uses the smaller top padding so the body sits close to its title.
			textView.setPadding(textPadding, textPaddingTitle, textPadding,
					textPadding);
			row.addView(textView, textParams);
			row.setBackgroundColor(Color.TRANSPARENT);
		}
		return row;

	}
}

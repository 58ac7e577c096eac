/*
 * A TextView that counts a number down in whole seconds by reposting one Runnable on its own
 * message queue at a fixed interval, then enables itself and calls an OnCountDownComplete
 * listener. Without a prefix it shows the bare number over a white circle drawn in onDraw. With a
 * prefix it shows the prefix plus the number and draws no circle. Construction starts nothing:
 * callers call countDown() to begin and reset() to cancel and restore the starting value.
 */
package com.ixnovio.platform.helper.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

@SuppressLint("ViewConstructor")
public class CountDownTextView extends TextView {

	
	/**
	 * total is the starting value that reset() restores, count is the value shown and decremented,
	 * and interval is the delay between ticks in milliseconds. A total or interval of 0 or less
	 * falls back to 60 or 1000.
	 */
	private long total = 0;
	private long count = 0;
	private long interval = 0;
	/**
	 * Circle geometry, computed on the first draw without a prefix and then kept.
	 */
	private float cx, cy, radius;
	private Paint paint;
	
	private String prefix = null;
	
	private OnCountDownComplete listener;
	/**
	 * @param context
	 * @param total 总时间
	 * @param interval 时间间隔
	 * @param textSize 文字大小
	 * @param listener 回调方法
	 */
	public CountDownTextView(Context context, long total, long interval,
			int textSize, OnCountDownComplete listener) {
		super(context);
		this.listener = listener;
		if(total <= 0) {
			this.total = 60;
			this.count = 60;
		} else {
			this.total = total;
			this.count = total;
		}
		if(interval <= 0) {
			this.interval = 1000;
		} else {
			this.interval = interval;
		}
		
		// The view starts disabled, with green text on a green background. The white circle drawn
		// under the text is what makes the number readable.
		this.setEnabled(false);
		this.setGravity(Gravity.CENTER);
		this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		this.setTextColor(UIUtils.BG_GREEN);
		this.setBackgroundColor(UIUtils.BG_GREEN); 
		this.setText(String.valueOf(count));
		paint = new Paint();
		paint.setColor(Color.WHITE);
		UIUtils.setPaintAntiAlias(paint);
		
		
	}
	
	public CountDownTextView(Context context, String prefix, long total, long interval,
			int textSize, OnCountDownComplete listener) {
		super(context);
		this.listener = listener;
		this.prefix = prefix;
		if(total <= 0) {
			this.total = 60;
			this.count = 60;
		} else {
			this.total = total;
			this.count = total;
		}
		if(interval <= 0) {
			this.interval = 1000;
		} else {
			this.interval = interval;
		}
		
		this.setClickable(false);
		this.setGravity(Gravity.CENTER);
		this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		this.setTextColor(UIUtils.BG_GREEN); 
		this.setText(prefix + String.valueOf(count));
		paint = new Paint();
		paint.setColor(Color.GREEN);
		UIUtils.setPaintAntiAlias(paint);
		
		
	}
	
	/**
	 * Each tick subtracts interval/1000 (at least down to 0) from count and reposts itself until count is 0, then
	 * notifies the listener once.
	 */
	Runnable countDonwTask = new Runnable() {
		
		@Override
		public void run() {
			if(prefix == null) {
				// Zero is checked before subtracting, so completion comes one interval after the
				// last decrement. With total 3 and interval 1000 the ticks show 2, 1 and 0, and
				// onComplete runs on the fourth tick.
				if(count == 0) {
					CountDownTextView.this.setEnabled(true);
					CountDownTextView.this.setBackgroundColor(UIUtils.BG_GREEN);
					if(listener != null) {
						listener.onComplete();
					}
				} else {
					// The step is in whole seconds and stops at 0. For example, interval 2000
					// subtracts 2, so a total of 60 reaches 0 after 30 ticks, and 5 gives 3, 1, 0.
					count = Math.max(0, count - interval / 1000);
					setText(String.valueOf(count));
					countDown();
				}
			} else {
				if(count == 0) {
					CountDownTextView.this.setEnabled(true);
					if(listener != null) {
						listener.onComplete();
					}
				} else {
					count = Math.max(0, count - interval / 1000);
					setText(prefix + String.valueOf(count));
					countDown();
				}
			}
			
		}
	};
	
	/**
	 * Each call posts another chain of ticks; reset() removes every pending post of the task.
	 */
	public void countDown() {
		postDelayed(countDonwTask, interval);
	}
	
	public void reset() {
		removeCallbacks(countDonwTask);
		count = total;
		setText(prefix == null ? String.valueOf(count) : prefix + String.valueOf(count));
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		canvas.save();
		if(prefix == null) {
			if(cx == 0) {
				cx = getWidth() / 2f;
				cy = getHeight() / 2f;
				// Radius is 5/16 of the height, so a 64-pixel-high view gets a circle of radius
				// 20.
				radius = getHeight() * 5 /16f;
			}
			canvas.drawCircle(cx, cy, radius, paint);
			canvas.restore();
		}
		
		super.onDraw(canvas);
	}
	
	
	public interface OnCountDownComplete {
		public void onComplete();
	}

	public long getCount() {
		return count;
	}
}

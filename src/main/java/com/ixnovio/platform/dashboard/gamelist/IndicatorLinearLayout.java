/*
 * Draws a horizontal row of page-indicator dots centred in the view, with the dot at the current
 * index in the highlight colour. notifyDraw stores the index and count and invalidates the view,
 * and nothing is drawn before its first call. The constructor taking scale_w scales the dot radius
 * and spacing, while the XML constructors keep the defaults.
 */
package com.ixnovio.platform.dashboard.gamelist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixnovio.platform.helper.ui.UIUtils;

public class IndicatorLinearLayout extends View {
    /**
     * Both sizes are in pixels before scaling.
     */
    private float radius = 8;   //圆点大小半径
    private float margin = 10;  //圆点间距
    private boolean notified = false;

    private int currentScreenIndex;
    private int childCount;

    private static final int curIndicatorColor = Color.parseColor("#6c8f46");
    private static final int defautIndicatorColor = Color.parseColor("#90ffffff");

    public IndicatorLinearLayout(Context context, float scale_w) {
        super(context);
        setWillNotDraw(false);
        // Radius and margin are scaled by the same factor, so the dot-to-gap proportion stays
        // fixed.
        radius *= scale_w;
        margin *= scale_w;
    }

    public IndicatorLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public IndicatorLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    /**
     * An index outside 0 to count-1 draws every dot in the default colour.
     */
    public void notifyDraw(int index, int count) {
        currentScreenIndex = index;
        childCount = count;
        notified = true;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        super.dispatchDraw(canvas);
        if (notified) {

            int w = getMeasuredWidth();
            int h = getMeasuredHeight();

            // Each dot takes a slot 2·(radius+margin) wide. The row starts half the total width
            // left of centre, and the first centre sits half a slot in. With w=200, r=8, m=10 and
            // count=3: 100−54+18 gives centres at 64, 100 and 136.
            float startPos = w / 2f - (radius + margin) * 2 * childCount / 2f + radius + margin;
            float y = h / 2f;

            canvas.save();
            Paint p = new Paint();

            // A count of 0 or less draws nothing.
            for (int i = 0; i < childCount; i++) {

                if (i == currentScreenIndex) {

                    p.setColor(curIndicatorColor);
                    UIUtils.setPaintAntiAlias(p);
                    canvas.drawCircle(startPos, y, radius, p);
                } else {
                    p.setColor(defautIndicatorColor);
                    UIUtils.setPaintAntiAlias(p);
                    canvas.drawCircle(startPos, y, radius, p);
                }
                startPos = startPos + (radius + margin) * 2;
            }

            canvas.restore();
        }


    }
}

/*
 * An ImageView that clips its drawing to a rounded rectangle of the given corner radius. When it
 * has a drawable, it also sets its height from the drawable's aspect ratio at the width it is
 * offered. Each constructor switches the view to a software layer on API 14 and above and prepares
 * a reusable path and an anti-aliasing draw filter. onDraw rebuilds the clip from the measured
 * size on every draw before letting ImageView paint.
 */
package com.ixnovio.platform.helper.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * The lint suppression covers setLayerType, which each constructor guards with a version check.
 */
@SuppressLint("NewApi")
public class CornerImageView extends ImageView {

    private Path clipPath;
    private PaintFlagsDrawFilter filter;
    private float radius;

    public CornerImageView(Context context, float radius) {
        super(context);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        this.radius = radius;
        clipPath = new Path();
        filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
    }

    /**
     * Constructors used from XML leave radius at 0, so the clip is a plain rectangle and the
     * corners are not rounded.
     */
    public CornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        clipPath = new Path();
        filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
    }

    public CornerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        clipPath = new Path();
        filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The filter turns on anti-aliasing and bitmap filtering for this canvas, smoothing the
        // clipped edge and any scaled image.
        canvas.setDrawFilter(filter);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        // The path is reset and refilled on each draw, so size changes are picked up without
        // allocating a new path per frame.
        clipPath.reset();
        clipPath.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        Drawable d = getDrawable();
        if (d != null) { // height follows the drawable's aspect ratio, rounded up
            // A width of 300 with a 200 by 100 drawable gives ceil(300 * 100 / 200) = 150. The
            // width spec's mode is ignored, so the offered size is used as is.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = (int) Math.ceil((float) width * (float) d.getIntrinsicHeight() / (float) d.getIntrinsicWidth());
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}

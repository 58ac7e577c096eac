/*
 * Static colours, sizes and two builders of rounded backgrounds. Colours come from Color.rgb and
 * so are fully opaque; several names share one value, e.g. 46,204,113 is the green of five names.
 * setRoundCornerBackgroundDrawable picks the large or small radius and stroke from the screen's
 * scale. It then calls getRoundCornerBackground with all four corners set.
 */
package com.ixnovio.platform.helper.ui;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

/**
 * Colours and sizes of the platform's views, drawn in code against a 1334x750 design; sizes are
 * in design pixels and are multiplied by the screen's scale.
 */
public class UIUtils {

    public static final int BG_WHITE = Color.WHITE;
    public static final int DIALOG_TITLE_COLOR = Color.WHITE;
    public static final int TEXT_COLOR = Color.WHITE;
    public static final int TEXT_SOLID_COLOR = Color.rgb(40, 44, 52);
    public static final int TEXT_BLUE_COLOR = Color.rgb(52, 152, 219);
    public static final int HINT_COLOR = Color.rgb(150, 150, 150);
    public static final int TXT_COLOR_HINT_GREY = Color.rgb(150, 150, 150);
    public static final int EDIT_TXT_COLOR_GREEN = Color.rgb(46, 204, 113);
    public static final int BUTTON_COLOR_COMMONDAILOG_GREEN = Color.rgb(46, 204, 113);
    public static final int BUTTON_SOLID_COLOR = Color.rgb(60, 66, 78);
    public static final int LINE_COLOR = Color.rgb(90, 96, 108);
    public static final int LINE_PRESSED_COLOR = Color.rgb(46, 204, 113);
    public static final int BG_GREEN = Color.rgb(46, 204, 113);
    public static final int BG_GREEN_PRESSED = Color.rgb(30, 150, 80);
    public static final int BG_RED = Color.rgb(231, 76, 60);
    public static final int BG_RED_PRESSED = Color.rgb(170, 50, 40);
    public static final int BG_BLUE = Color.rgb(52, 152, 219);
    public static final int BG_BLUE_PRESSED = Color.rgb(35, 105, 160);
    public static final int BG_GRAY_PRESSED = Color.rgb(120, 120, 120);
    public static final int CN_BG_RED = Color.rgb(220, 40, 40);
    public static final int CN_BG_RED_PRESSED = Color.rgb(160, 25, 25);

    public static final int NEW_TEXT_SIZE_18 = 18;
    public static final int NEW_TEXT_SIZE_20 = 20;
    public static final int NEW_TEXT_SIZE_22 = 22;
    public static final int NEW_TEXT_SIZE_23 = 23;
    public static final int NEW_TEXT_SIZE_24 = 24;
    public static final int NEW_TEXT_SIZE_26 = 26;
    public static final int NEW_TEXT_SIZE_27 = 27;
    /**
     * Same value as NEW_TEXT_SIZE_24.
     */
    public static final int MEDIUM_TEXT_SIZE = 24;
    // Text size as a share of two thirds of the screen width: 24 design pixels at 1334.
    public static final float EDIT_TEXT_SIZE_RATE = 0.027f;

    /**
     * Radii and strokes here are in pixels and are not scaled by the methods below.
     */
    public static final int STROKE_WIDTH = 1;
    public static final float BUTTON_RADIUS_LARGE = 10f;
    public static final float BUTTON_RADIUS_SMALL = 6f;
    public static final int BUTTON_STROKE_LARGE = 2;
    public static final int BUTTON_STROKE_SMALL = 1;

    /**
     * A filled rectangle with a border; each corner is rounded only when its flag is set.
     */
    public static LayerDrawable getRoundCornerBackground(boolean topLeft, boolean topRight,
            boolean bottomLeft, boolean bottomRight, float radius, int fillColor, int strokeColor,
            int strokeWidth) {
        float tl = topLeft ? radius : 0, tr = topRight ? radius : 0;
        float bl = bottomLeft ? radius : 0, br = bottomRight ? radius : 0;
        GradientDrawable shape = new GradientDrawable();
        // GradientDrawable takes an x and a y radius per corner in the order top-left, top-right,
        // bottom-right, bottom-left, so the bottom pair is swapped against the parameters; e.g.
        // only topLeft set with radius 10 gives {10, 10, 0, 0, 0, 0, 0, 0}.
        shape.setCornerRadii(new float[] { tl, tl, tr, tr, br, br, bl, bl });
        shape.setColor(fillColor);
        // The stroke width is in pixels; a width of 0 draws no border.
        shape.setStroke(strokeWidth, strokeColor);
        // A LayerDrawable of this single shape draws the same as the shape; it is built only
        // because the method returns that type.
        return new LayerDrawable(new Drawable[] { shape });
    }

    /**
     * Gives a view the platform's button background: the large radius and stroke once the screen
     * is larger than the design, the small ones otherwise.
     */
    public static void setRoundCornerBackgroundDrawable(View view, boolean isLandscape,
            double scale_w, double scale_h, float radiusLarge, float radiusSmall, int solidColor,
            int strokeLarge, int strokeSmall) {
        // In both orientations the chosen scale is the one along the design's 1334 side; it must
        // exceed 1, e.g. 1920x1080 landscape gives 1.44 and the large sizes, while 1280x720 gives
        // 0.96 and the small ones.
        boolean large = (isLandscape ? scale_w : scale_h) > 1;
        // The border is always EDIT_TXT_COLOR_GREEN, whatever solidColor is.
        view.setBackgroundDrawable(getRoundCornerBackground(true, true, true, true,
                large ? radiusLarge : radiusSmall, solidColor, EDIT_TXT_COLOR_GREEN,
                large ? strokeLarge : strokeSmall));
    }

    public static void setPaintAntiAlias(Paint paint) {
        paint.setAntiAlias(true);
    }
}

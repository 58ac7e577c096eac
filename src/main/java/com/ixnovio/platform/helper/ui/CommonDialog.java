/*
 * Builds a fixed-layout modal message dialog with one or two bold, green, outlined buttons, sized
 * from a 1334 by 750 design grid scaled to the current display. The constructor measures the
 * display through calcSize, so the scale fields are ready when onCreate computes every size and
 * builds the views. A button click dismisses the dialog and then calls the onFirst or onSecond
 * hook. Both hooks are empty here and are overridden by subclasses such as the anonymous one in
 * onErrorCodeWithCallback. The static helpers show common error prompts, and each wraps creation
 * and show in a catch that only prints the stack trace.
 */
package com.ixnovio.platform.helper.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.resource.KNPlatformResource;

public class CommonDialog extends Dialog {

    /**
     * Labels for the first and second buttons; button2 is read only when isRetried is true.
     */
    private String button1;
    private String button2;
    private String text;
    /**
     * Ratios of the display to the 1334 by 750 design size, set by calcSize from the constructor.
     */
    private float scale_w;
    private float scale_h;
    private boolean isLandscape;
    /**
     * When true, two buttons sit side by side; otherwise one centred button labelled with button1
     * is shown.
     */
    private boolean isRetried;

    /**
     * The style id is looked up by name before the dialog exists. The text fields can be assigned
     * after calcSize because they are read only later, in onCreate.
     */
    public CommonDialog(Context context, String button1, String button2, String text, boolean isRetried) {
        super(context, KNPlatformResource.getInstance().getStyleResourceId(context, "Theme.CommonDialog"));
        calcSize();
        this.button1 = button1;
        this.button2 = button2;
        this.text = text;
        this.isRetried = isRetried;

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each pixel size is a design value times a scale. On a 1920 by 1080 landscape screen,
        // scale_w is about 1.439 and scale_h is 1.44, which gives a 722 by 401 dialog.
        int width = (int) (502f * scale_w);
        int height = (int) (279f * scale_h);
        int inhalt_width = width;
        int inhalt_height = (int) (235f * scale_h);
        int btn_width = (int) (211f * scale_w);
        int btn_height = (int) (60f * scale_h);
        int btn2_width = (int) (211f * scale_w);
        int btn2_height = (int) (60f * scale_h);
        int margin_text = (int) (20f * scale_w);
        // Text sizes scale with width only and are applied below in raw pixels, so the device's
        // density and font scale are not applied again.
        int text_size = (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_w);
        int text_size_button = (int) (UIUtils.NEW_TEXT_SIZE_18 * scale_w);

        RelativeLayout.LayoutParams pa_frameBound = new RelativeLayout.LayoutParams(width,
                height);

        RelativeLayout frameBound = new RelativeLayout(getContext());
        frameBound.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 10f, KNInitConfiguration.bgColor, KNInitConfiguration.bgColor, UIUtils.STROKE_WIDTH));
        frameBound.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(getContext(), "new_k9_common_dailog_bg"));

        // The message area fills the top 235 of the frame's 279 design units, leaving the bottom
        // strip for the buttons, which align to the parent bottom with a 27-unit margin.
        RelativeLayout.LayoutParams pa_inhalt = new RelativeLayout.LayoutParams(
                inhalt_width, inhalt_height);
        pa_inhalt.leftMargin = 0;
        pa_inhalt.topMargin = 0;

        TextView tvTitle = new TextView(getContext());
        tvTitle.setText(text);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTextColor(UIUtils.BG_WHITE);
        tvTitle.setPadding(margin_text, margin_text, margin_text, margin_text);
        frameBound.addView(tvTitle, pa_inhalt);

        if (isRetried) {
            RelativeLayout.LayoutParams pa_btn = new RelativeLayout.LayoutParams(
                    btn2_width, btn2_height);
            pa_btn.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // With scale_w at 1, the first button spans 28 to 239. The second starts at 211 + 52 =
            // 263 and ends at 474, leaving a 24-unit gap between them and 28 units on the right of
            // the 502-unit dialog.
            pa_btn.leftMargin = (int) (28f * scale_w);
            pa_btn.bottomMargin = (int) (27f * scale_h);

            RelativeLayout.LayoutParams pa_btn2 = new RelativeLayout.LayoutParams(
                    btn2_width, btn2_height);
            pa_btn2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            pa_btn2.leftMargin = (int) (btn2_width + 52f * scale_w);
            pa_btn2.bottomMargin = (int) (27f * scale_h);


            TextView tvbutton = new TextView(getContext());
            // button1 must be non-null here, because its length sets the bold span across the
            // whole label.
            Spannable WordtoSpan = new SpannableString(button1);
            WordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, button1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvbutton.setText(WordtoSpan);
            tvbutton.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size_button);
            tvbutton.setGravity(Gravity.CENTER);
            tvbutton.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
            // The outline is 2 pixels once the screen is wider than the design width, otherwise 1.
            tvbutton.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 10f, Color.TRANSPARENT, UIUtils.EDIT_TXT_COLOR_GREEN, scale_w > 1 ? 2 : 1));
            tvbutton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the hook runs, so an override acts with this
                    // dialog already closing.
                    CommonDialog.this.dismiss();
                    onFirst();
                }
            });

            TextView tvbutton2 = new TextView(getContext());
            // button2 must also be non-null in this two-button mode.
            WordtoSpan = new SpannableString(button2);
            WordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, button2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvbutton2.setText(WordtoSpan);
            tvbutton2.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size_button);
            tvbutton2.setGravity(Gravity.CENTER);
            tvbutton2.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
            tvbutton2.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 10f, Color.TRANSPARENT, UIUtils.EDIT_TXT_COLOR_GREEN, scale_w > 1 ? 2 : 1));
            tvbutton2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CommonDialog.this.dismiss();
                    onSecond();
                }
            });

            frameBound.addView(tvbutton, pa_btn);
            frameBound.addView(tvbutton2, pa_btn2);
        } else {
            // Single-button mode centres one button of the same size horizontally and always draws
            // a 1-pixel outline.
            RelativeLayout.LayoutParams pa_btn2 = new RelativeLayout.LayoutParams(
                    btn_width, btn_height);
            pa_btn2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            pa_btn2.addRule(RelativeLayout.CENTER_HORIZONTAL);
            pa_btn2.bottomMargin = (int) (27f * scale_h);

            TextView tvbutton2 = new TextView(getContext());
            // The lone button shows button1 and triggers onFirst, so an empty button2 passed in
            // this mode is never read.
            Spannable WordtoSpan = new SpannableString(button1);
            WordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, button1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvbutton2.setText(WordtoSpan);
            tvbutton2.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size_button);
            tvbutton2.setGravity(Gravity.CENTER);
            tvbutton2.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
            tvbutton2.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 10f, Color.TRANSPARENT, UIUtils.EDIT_TXT_COLOR_GREEN, 1));
            tvbutton2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CommonDialog.this.dismiss();
                    onFirst();
                }
            });
            frameBound.addView(tvbutton2, pa_btn2);
        }

        // The frame is given its scaled size explicitly as the layout params for the dialog
        // content.
        setContentView(frameBound, pa_frameBound);
    }

    /**
     * Uses the longer screen side for scale_w and the shorter side for scale_h in both
     * orientations. A 1080 by 1920 portrait screen therefore gets the same 1.439 and 1.44 as its
     * landscape form, and the dialog keeps its landscape proportions. It reads the window's
     * display, which is available once the Dialog constructor has returned.
     */
    public void calcSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (dm.heightPixels < dm.widthPixels) {
            scale_w = dm.widthPixels / 1334f;
            scale_h = dm.heightPixels / 750f;
            isLandscape = true;
        } else {
            isLandscape = false;
            scale_w = dm.heightPixels / 1334f;
            scale_h = dm.widthPixels / 750f;
        }
    }

    /**
     * Hook for the first or single button. It is empty here and is overridden to react after the
     * dialog is dismissed.
     */
    public void onFirst() {

    }

    /**
     * Hook for the second button, reachable only in two-button mode.
     */
    public void onSecond() {

    }

    /**
     * Shows a one-button server error prompt with strings looked up by name; the button only
     * closes it.
     */
    public static void onServerError(Activity activity)
    {
        String button_confirm = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_ok_text");
        String txt = KNPlatformResource.getInstance().getString(activity, "k9_server_error");
        try{
            // Any exception from building or showing the dialog is printed and swallowed, so the
            // caller never learns that no prompt appeared.
            CommonDialog commonDialog = new CommonDialog(activity, button_confirm, "", txt, false);
            commonDialog.show();
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Same flow as onServerError but with the network retry message; it still offers only the OK
     * button.
     */
    public static void onRequsetError(Activity activity) {
        String button_confirm = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_ok_text");
        String txt = KNPlatformResource.getInstance().getString(activity, "k9_retry_by_network_error");
        try{
            CommonDialog commonDialog = new CommonDialog(activity, button_confirm, "", txt, false);
            commonDialog.show();
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Shows a caller-supplied message with a single OK button that only closes it.
     */
    public static void onErrorCode(Activity activity, String message)
    {
        String button_confirm = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_ok_text");
        try{
            CommonDialog commonDialog = new CommonDialog(activity, button_confirm, "", message, false);
            commonDialog.show();
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Runs callback when OK is pressed, or at once with no dialog when message is null or empty.
     * When isCancelable is true, closing the dialog by back key or an outside tap skips the
     * callback. When false, those are blocked, so OK is the only way out.
     */
    public static void onErrorCodeWithCallback(Activity activity, String message, CommonDialogCallback callback, final boolean isCancelable)
    {
        String button_confirm = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_ok_text");
        if(TextUtils.isEmpty(message))
        {
            callback.callback();
        }
        else
        {
            try{
                final CommonDialog commonDialog = new CommonDialog(activity, button_confirm, "", message, false) {

                    @Override
                    public void onFirst() {
                        callback.callback();
                    }

                    @Override
                    public boolean dispatchKeyEvent(KeyEvent event) {
                        // Back-key down events are consumed when the dialog is not cancelable.
                        // Other keys, and all events when it is cancelable, go to normal handling.
                        if (!isCancelable && event.getAction() == KeyEvent.ACTION_DOWN) {
                            switch (event.getKeyCode()) {
                                case KeyEvent.KEYCODE_BACK:
                                    return true;
                            }
                        }

                        return super.dispatchKeyEvent(event);
                    }
                };

                // setCancelable(false) stops the back key from closing the dialog, and
                // setCanceledOnTouchOutside(false) stops taps outside the frame from doing so.
                if(!isCancelable)
                {
                    commonDialog.setCancelable(false);
                    commonDialog.setCanceledOnTouchOutside(false);
                }

                commonDialog.show();
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Single-method callback for onErrorCodeWithCallback. The anonymous subclass captures the
     * instance, so the argument must be effectively final.
     */
    public interface CommonDialogCallback
    {
        void callback();
    }
}

/*
 * Lets a Robolectric test read and drive what is on screen. top and dialog pick a window's decor
 * view from the dialogs Robolectric recorded. texts and find walk a view tree depth first and skip
 * any subtree that is not visible. click, tap, idle and waitFor act on the views and let the main
 * looper run, and save lays a view out at full display size and writes it as a PNG under target.
 */
package us.ixnovio.k3000000018.c3101000001;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * What the screen shows: the texts of the top window (the latest dialog showing, else the
 * activity), and a PNG of it.
 */
public class Screen {

    public static View top(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog counts only while it is showing; once it is dismissed, the activity's
        // window is returned instead.
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return activity.getWindow().getDecorView();
    }

    /** The window of the last dialog of this type that is showing, or null. */
    public static View dialog(Class<? extends Dialog> type) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks the shown dialogs from the newest back, so with two matching dialogs open the
        // later one wins.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i)) && shown.get(i).isShowing()) {
                return shown.get(i).getWindow().getDecorView();
            }
        }
        return null;
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A GONE or INVISIBLE view hides its whole subtree, so texts of hidden children are never
        // collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText is a TextView, so typed input is collected too; empty texts, including fields
        // that show only a hint, are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The first shown view under view that the test accepts, or null. */
    public static View find(View view, Predicate<View> test) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The view itself is tested before its children, so a matching parent is returned ahead of
        // any matching descendant.
        if (test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first shown text view under view with this text, or null. */
    public static TextView find(View view, String text) {
        // contentEquals makes this an exact, case-sensitive match of the whole text: "Log in" does
        // not match "Log in now".
        return (TextView) find(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** Taps the text, as a user does, and lets the main looper run. */
    public static void click(View view, String text) {
        TextView found = find(view, text);
        if (found == null) {
            // The message lists every visible text under view, to show what was on screen instead.
            throw new AssertionError("no \"" + text + "\" in " + texts(view));
        }
        found.performClick();
        idle();
    }

    // Needs @GraphicsMode(NATIVE) on the caller to draw real pixels.
    public static File save(View view, String name) throws IOException {
        // The bitmap always has the size of the whole display, whatever view is passed, and the
        // view is measured and laid out at exactly that size before it is drawn.
        int w = view.getRootView().getResources().getDisplayMetrics().widthPixels;
        int h = view.getRootView().getResources().getDisplayMetrics().heightPixels;
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Relative to the working directory: the name "start-login" becomes
        // target/start-login.png.
        File file = new File("target", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A finger's tap on the view. */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Both events land at (10, 10) in the view's coordinates; the up event comes 50 ms after
        // the down, a short press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    public static void idle() {
        // Runs the tasks already queued on Robolectric's main looper, such as work posted by a
        // click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds: answers from the network arrive there. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 10000 ms; with the 20 ms sleep that is at most about 500 rounds, fewer
        // when idle itself takes time.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idles before every check, so work posted since the last round runs before the
            // condition is read.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}

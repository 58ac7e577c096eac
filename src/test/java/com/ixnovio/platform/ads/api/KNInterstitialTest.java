/*
 * Shows the example game's interstitial under Robolectric on an 800 x 450 dp landscape screen. It
 * checks the picture from the stub server, and the store link and click report a tap makes. It
 * checks that both a tap on the picture and the close button dismiss the dialog and call the close
 * callback. It also writes a PNG of the dialog over the dimmed game.
 */
package com.ixnovio.platform.ads.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.ixnovio.platform.ads.interstitial.InterstitialDialog;
import com.ixnovio.stub.server.AdsRoutes;
import com.ixnovio.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.Map;

import us.ixnovio.k3000000018.c3101000001.ExampleGameActivity;
import us.ixnovio.k3000000018.c3101000001.Screen;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KNInterstitialTest {

    /**
     * A one-element array, so the lambda passed as the close callback can count closes.
     */
    private final int[] closed = {0};

    private Dialog launch() throws InterruptedException {
        // The dialog shown before, so the wait ends only for a new dialog that is showing.
        Dialog before = ShadowDialog.getLatestDialog();
        KNInterstitial.getInstance().launchInterstitial(() -> closed[0]++);
        Screen.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    // The picture and the close button, in the dialog's layout.
    private static View child(Dialog dialog, int i) {
        ViewGroup content = dialog.findViewById(android.R.id.content);
        // Index 0 is the picture and index 1 is the close button.
        return ((ViewGroup) content.getChildAt(0)).getChildAt(i);
    }

    @Test
    public void interstitialShowsTheServersPictureAndClosesOnTapOrCloseButton() throws Exception {
        StubServer.get();
        Activity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();

        Dialog dialog = launch();
        assertEquals(InterstitialDialog.class, dialog.getClass());
        // The picture is the first child's background, 960 px wide as decoded.
        assertEquals(960, ((BitmapDrawable) child(dialog, 0).getBackground()).getBitmap().getWidth());
        saveOverGame(game, dialog);

        int reported = AdsRoutes.clicks().size();
        // Tapping the picture both closes the dialog and opens the ad's store page.
        child(dialog, 0).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, closed[0]);
        assertEquals("market://details?id=com.example.ad20011",
                shadowOf(game).getNextStartedActivity().getDataString());
        Screen.waitFor(() -> AdsRoutes.clicks().size() > reported);
        Map<String, String> click = AdsRoutes.clicks().get(reported);
        assertEquals("20011", click.get("imgid"));
        assertEquals("2001", click.get("adid"));
        // Unlike the banner's ad, this ad reports a target app id.
        assertEquals("3101000002", click.get("target_appid"));

        // A second launch shows a new dialog, which the close button dismisses.
        dialog = launch();
        child(dialog, 1).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(2, closed[0]);
    }

    // A PNG of the game with the interstitial over it, dimmed behind as the dialog's theme has it.
    private static void saveOverGame(Activity game, Dialog dialog) throws Exception {
        // Screen.save lays each window out at the screen's size; the composite then overwrites it.
        Screen.save(game.getWindow().getDecorView(), "ads-interstitial");
        Screen.save(dialog.getWindow().getDecorView(), "ads-interstitial");
        View gameView = game.getWindow().getDecorView();
        // The game's decor view has the screen's size once Screen.save has laid it out.
        Bitmap bitmap = Bitmap.createBitmap(gameView.getWidth(), gameView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        gameView.draw(canvas);
        // Alpha 0x99 of 255, about 60 % black, as the dim behind the dialog.
        canvas.drawARGB(0x99, 0, 0, 0);
        // Drawn last, so it lies over the dimmed game.
        dialog.getWindow().getDecorView().draw(canvas);
        // Written after both saves, so this file holds the composite rather than either single
        // window.
        try (FileOutputStream out = new FileOutputStream("target/ads-interstitial.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

/*
 * Robolectric tests of DGAdView inside a set-up ExampleGameActivity against the stub server. A
 * load with ads in the slot builds an AdInstallCardView that shows the best ad's texts and icon,
 * and it reports a click both to the listener and to the server. An empty slot reports
 * ERROR_LOAD_NO_AD on the main thread and adds no child.
 */
package com.ixterex.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;

import com.ixnovio.stub.server.AdLibraryRoutes;
import com.ixnovio.stub.server.StubServer;
import com.ixterex.ui.AdInstallCardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.atomic.AtomicInteger;

import us.ixnovio.k3000000018.c3101000001.ExampleGameActivity;
import us.ixnovio.k3000000018.c3101000001.Screen;

// Native graphics, as the start draws: the icon is read back from the file that BitmapLoader saved.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DGAdViewTest {

    /**
     * failed keeps the last error code, not a count; the other two count callbacks.
     */
    private final AtomicInteger loaded = new AtomicInteger(), clicked = new AtomicInteger(), failed = new AtomicInteger();
    /**
     * The thread that delivered onAdFailedToLoad, compared with the main looper's thread.
     */
    private volatile Thread failedOn;

    private DGAdView adView(String slotId) {
        StubServer.get();
        Activity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        DGAdView view = new DGAdView(game);
        view.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                loaded.incrementAndGet();
            }

            @Override
            public void onAdClicked() {
                clicked.incrementAndGet();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                failedOn = Thread.currentThread();
                failed.set(errorCode);
            }
        });
        view.setAppSlotId("app1", slotId);
        return view;
    }

    @Test
    public void loadAdShowsTheSlotsBestAdAsAnInstallCardAndAClickIsReported() throws Exception {
        // Tower is put first and is the one shown, so on an unclicked slot the first ad put is the
        // best.
        AdLibraryRoutes.putAd("app1", "view", "tower", "Tower Run", "Climb the tower", "com.example.tower");
        AdLibraryRoutes.putAd("app1", "view", "sea", "Sea Dive", "Dive deep", "com.example.sea");
        DGAdView view = adView("view");
        view.loadAd();
        try {
            Screen.waitFor(() -> loaded.get() == 1);
        } finally {
            // Destroyed even when the wait fails; the card is still the view's child afterwards,
            // as the checks below show.
            view.destroy();
        }
        AdInstallCardView card = (AdInstallCardView) view.getChildAt(0);
        assertEquals("[Tower Run, Climb the tower, INSTALL]", Screen.texts(view).toString());
        // The icon is the card's first child; a drawable there shows that the saved image was read
        // back.
        assertNotNull(((ImageView) card.getChildAt(0)).getDrawable());

        view.performClick();
        // onAdClicked has already run when performClick returns, while the server's count arrives
        // later and is waited for.
        assertEquals(1, clicked.get());
        Screen.waitFor(() -> AdLibraryRoutes.clicks("tower") == 1);
    }

    @Test
    public void aSlotWithoutAdsEndsInOnAdFailedToLoadOnTheMainThread() throws Exception {
        DGAdView view = adView("empty");
        view.setAutoPlay(false);
        view.loadAd();
        Screen.waitFor(() -> failed.get() == DGAdView.ERROR_LOAD_NO_AD);
        assertEquals(0, view.getChildCount());
        assertEquals(0, loaded.get());
        assertSame(Looper.getMainLooper().getThread(), failedOn);
    }
}

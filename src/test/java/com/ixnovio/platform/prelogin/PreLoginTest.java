/*
 * Runs the pre-login steps (the promotion carousel, announcement and update notices, and the retry
 * screens) against the stub server's pre-login routes in a landscape window.
 * CrossPromotionController shows the promotion dialog, and closing it leads to the PreLoginDialog
 * with the announcement. PreLoginController starts at the announcement and, with nothing left to
 * show, starts the login activity. Helpers find dialogs and views by type or text, and promotions
 * also waits until a carousel picture has a decoded bitmap, so tests act only on a loaded
 * carousel. The stub's routes are reset before each test, and each test changes them to choose its
 * case.
 */
package com.ixnovio.platform.prelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnovio.platform.helper.AppHelper;
import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.ui.CustomProgressDialog;
import com.ixnovio.platform.login.KNPlatformLoginActivity;
import com.ixnovio.stub.server.PreLoginRoutes;
import com.ixnovio.stub.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.Duration;

import us.ixnovio.k3000000018.c3101000001.ExampleGameActivity;
import us.ixnovio.k3000000018.c3101000001.Screen;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreLoginTest {

    private Activity game;

    @Before
    public void startGame() {
        StubServer.get();
        PreLoginRoutes.reset();
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        // Drops the activity the game started during setup, so later checks of the next started
        // activity see only what the test causes.
        shadowOf(game).clearNextStartedActivities();
    }

    private static View showing(Class<? extends Dialog> type, String text) throws Exception {
        // With text null it waits for the dialog alone; otherwise it waits until that text is
        // inside it too.
        Screen.waitFor(() -> Screen.dialog(type) != null && (text == null || Screen.find(Screen.dialog(type), text) != null));
        return Screen.dialog(type);
    }

    // The carousel: the frame of the promotions' pictures.
    private static ViewGroup banner(View window) {
        // Takes the first FrameLayout whose first child is an ImageView; each child is one
        // promotion's picture, so the child count is the number of promotions shown.
        return (ViewGroup) Screen.find(window, v -> v instanceof FrameLayout && ((FrameLayout) v).getChildCount() > 0
                && ((FrameLayout) v).getChildAt(0) instanceof ImageView);
    }

    private static View promotions() throws Exception {
        View window = showing(CrossPromotionDialog.class, null);
        // Waits until some carousel picture holds a decoded bitmap, so pictures have loaded before
        // a test taps or counts them.
        Screen.waitFor(() -> Screen.find(banner(window), v -> v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap() != null) != null);
        return window;
    }

    @Test
    public void crossPromotionInGameOpensAGameAndNoPromptTodayKeepsItAwayForTheDay() throws Exception {
        CrossPromotionController.getInstance().getCrossPromotionAnnounce(game, null, true, false);
        View window = promotions();
        Screen.save(window, "prelogin-cross-promotion");
        // Three promotions at first; after one is marked not to show today, only two remain.
        assertEquals(3, banner(window).getChildCount());

        Screen.tap(banner(window));
        // Tapping the carousel opens the shown promotion's game address in another activity.
        assertEquals("http://games.example/knights", shadowOf(game).getNextStartedActivity().getDataString());

        Screen.click(window, "Don't show again today");
        // Ticking the checkbox and then clicking the close image saves the shown promotion's
        // picture address with today's formatted date, which the assertion below reads back.
        Screen.find(window, v -> v instanceof ImageView && v.hasOnClickListeners()).performClick();
        showing(PreLoginDialog.class, "Announcement");
        assertEquals(AppHelper.formatDate(), PreferenceUtils.loadString(game, StubServer.get().url() + "/sys/cp/image/knights.png", ""));

        CrossPromotionController.getInstance().getCrossPromotionAnnounce(game, null, true, false);
        // A second request on the same day leaves that promotion out, so two of the three show.
        assertEquals(2, banner(promotions()).getChildCount());
    }

    @Test
    public void picturesWhoseAddressEndsInAQueryAreShownAgainFromTheCache() throws Exception {
        // Picture addresses end in ?v=2; the test passes when the carousel loads again on the
        // second showing.
        PreLoginRoutes.setPictureQuery("?v=2");
        CrossPromotionController.getInstance().getCrossPromotionAnnounce(game, null, true, false);
        Screen.find(promotions(), v -> v instanceof ImageView && v.hasOnClickListeners()).performClick();
        showing(PreLoginDialog.class, "Announcement");
        CrossPromotionController.getInstance().getCrossPromotionAnnounce(game, null, true, false);
        promotions();
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp-port")
    public void inPortraitOnATallPhoneThePanelIsNoWiderThanTheScreen() throws Exception {
        CrossPromotionController.getInstance().getCrossPromotionAnnounce(game, null, true, false);
        View panel = (View) banner(promotions()).getParent();
        // The panel's set width must not exceed the display width in pixels on a 360dp-wide
        // portrait screen.
        assertTrue(panel.getLayoutParams().width <= game.getResources().getDisplayMetrics().widthPixels);
    }

    @Test
    public void anInGameAnswerWithoutAListShowsNothing() throws Exception {
        // No login activity has given the controller its handler.
        Field handler = CrossPromotionController.class.getDeclaredField("handler");
        handler.setAccessible(true);
        // With the handler cleared and the promotions route failing, the progress dialog must
        // close and no promotion dialog appear.
        handler.set(CrossPromotionController.getInstance(), null);
        PreLoginRoutes.setPromotionsFailing(true);
        CrossPromotionController.getInstance().getCrossPromotionAnnounce(game, null, true, false);
        Screen.waitFor(() -> Screen.dialog(CustomProgressDialog.class) == null);
        assertNull(Screen.dialog(CrossPromotionDialog.class));
    }

    @Test
    public void theBackKeyAndAnEmptyListGoOnToThePreLoginStep() throws Exception {
        CrossPromotionController.getInstance().getCrossPromotionAnnounce(game, null, true, false);
        promotions();
        Dialog promotion = CrossPromotionController.getInstance().crossPromotionDialog;
        // Back closes the promotion dialog and moves on to the announcement, just as the close
        // image does.
        promotion.onBackPressed();
        assertFalse(promotion.isShowing());
        showing(PreLoginDialog.class, "Announcement");

        Screen.click(Screen.dialog(PreLoginDialog.class), "Continue");
        // With an empty promotion list the carousel is skipped and the announcement shows
        // directly.
        PreLoginRoutes.clearPromotions();
        CrossPromotionController.getInstance().getCrossPromotionAnnounce(game, null, true, false);
        showing(PreLoginDialog.class, "Announcement");
    }

    @Test
    public void anAnnouncementThenAnOptionalUpdateThatOpensTheStore() throws Exception {
        // An update to version 2, above the game's version 1, with false making it optional, so a
        // Close button is offered.
        PreLoginRoutes.setUpdate(2, "Version 2 brings a new world to explore.", false);
        PreLoginController.getInstance().getPreLoginAnnounce(game, null, true);
        View window = showing(PreLoginDialog.class, "Welcome");
        Screen.save(window, "prelogin-announcement");
        Screen.click(window, "Continue");

        window = showing(PreLoginDialog.class, "Version 2 brings a new world to explore.");
        Screen.save(window, "prelogin-update");
        Screen.click(window, "Update now");
        // Update now opens the store page for the game's package while the dialog stays, so Close
        // can still be clicked; afterwards neither a dialog nor another started activity remains.
        assertEquals("market://details?id=" + game.getPackageName(), shadowOf(game).getNextStartedActivity().getDataString());
        Screen.click(window, "Close");
        assertNull(Screen.dialog(PreLoginDialog.class));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void aWebAnnouncementThenAForcedWebUpdateWithNoWayPast() throws Exception {
        // The web variants load their pages in a WebView from the stub's notice routes instead of
        // showing text.
        PreLoginRoutes.setWebAnnouncement("<h1>Spring festival</h1>", true);
        PreLoginRoutes.setWebUpdate(2, "<h1>Version 2</h1>", true);
        PreLoginController.getInstance().getPreLoginAnnounce(game, null, true);
        View window = showing(PreLoginDialog.class, "Announcement");
        WebView page = (WebView) Screen.find(window, v -> v instanceof WebView);
        assertEquals(StubServer.get().url() + "/sys/notice/announce", shadowOf(page).getLastLoadedUrl());
        Screen.click(window, "Continue");

        window = showing(PreLoginDialog.class, "A new version is available");
        page = (WebView) Screen.find(window, v -> v instanceof WebView);
        assertEquals(StubServer.get().url() + "/sys/notice/update", shadowOf(page).getLastLoadedUrl());
        // A forced update offers Update now but no Close, so there is no way on to login.
        assertNotNull(Screen.find(window, "Update now"));
        assertNull(Screen.find(window, "Close"));
        Screen.save(window, "prelogin-forced-web-update");
    }

    @Test
    public void quitGameFinishesTheGame() throws Exception {
        // Built with false, the announcement offers no Continue, leaving Quit game as the only way
        // out.
        PreLoginRoutes.setAnnouncement("Maintenance", "The servers are closed until noon.", false);
        PreLoginController.getInstance().getPreLoginAnnounce(game, null, true);
        View window = showing(PreLoginDialog.class, "Maintenance");
        assertNull(Screen.find(window, "Continue"));
        Screen.click(window, "Quit game");
        assertTrue(game.isFinishing());
    }

    @Test
    public void withNothingToShowItGoesOnToLogin() throws Exception {
        PreLoginRoutes.clearAnnouncement();
        // An update to the version the game has is not shown.
        PreLoginRoutes.setUpdate(1, "Version 1.", true);
        PreLoginController.getInstance().getPreLoginAnnounce(game, null, true);
        // Polls with peek, which leaves the intent queued for the assertion to take.
        Screen.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        assertEquals(KNPlatformLoginActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    // The timed retry's button while it counts down: "Retry 10", "Retry 9", ...
    private static View countdown(View window) {
        // Only Retry followed by digits matches, so the plain Retry button of a failed request is
        // never taken for the countdown.
        return Screen.find(window, v -> v instanceof TextView && ((TextView) v).getText().toString().matches("Retry \\d+"));
    }

    @Test
    public void aFailedRequestShowsTheRetryAndTheBusyServerTheTimedRetry() throws Exception {
        // Points the platform domain at port 1 on the local host, so the first request cannot
        // connect and the retry shows.
        Constants.PF_DOMAIN = "http://127.0.0.1:1";
        // Built without an intent, the login activity runs the promotion step itself and keeps its
        // dialogs in fields this test reads.
        KNPlatformLoginActivity login = Robolectric.buildActivity(KNPlatformLoginActivity.class).setup().get();
        View window = login.crossPromotionDialog.getWindow().getDecorView();
        Screen.waitFor(() -> Screen.find(window, "Retry") != null);
        Screen.save(window, "prelogin-retry");

        // The stub server is fetched only after the failed request; with promotions empty and the
        // server busy, the retry passes the carousel and reaches the notice with the countdown.
        StubServer.get();
        PreLoginRoutes.clearPromotions();
        PreLoginRoutes.setBusy(true);
        Screen.click(window, "Retry");
        Screen.waitFor(() -> login.preLoginDialog != null && countdown(login.preLoginDialog.getWindow().getDecorView()) != null);
        View notice = login.preLoginDialog.getWindow().getDecorView();
        assertFalse(login.crossPromotionDialog.isShowing());
        Screen.save(notice, "prelogin-timed-retry");
        PreLoginRoutes.setBusy(false);
        // Clicking during the countdown does nothing: half a second and an idle later the notice
        // still lacks Welcome, although the server is no longer busy.
        countdown(notice).performClick();
        Thread.sleep(500);
        Screen.idle();
        assertNull(Screen.find(notice, "Welcome"));
        // Running the looper 11 seconds ahead outlasts the countdown from Retry 10, leaving a
        // plain Retry that now reaches the announcement.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Screen.click(notice, "Retry");
        Screen.waitFor(() -> Screen.find(notice, "Welcome") != null);
    }
}

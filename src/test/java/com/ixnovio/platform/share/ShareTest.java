/*
 * Exercises the Share API's Facebook features against the Facebook library and the stub server:
 * link, photo and video shares, leaderboard scores, the like button and the lookup of platform
 * ids. Each Share call starts a host activity from the game. started builds the next one from its
 * intent, and answer waits for that host to launch a screen for a result and feeds a result back.
 * Both listener fields append to one results list, "shared" or "posted" on success and the error
 * code on failure, so assertions compare the list's text in the order of the callbacks.
 */
package com.ixnovio.platform.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.LikeView;
import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.api.Error;
import com.ixnovio.platform.api.share.FaceBookID2Kick9ID;
import com.ixnovio.platform.api.share.FacebookScoreItem;
import com.ixnovio.platform.api.share.FacebookShareLinkItem;
import com.ixnovio.platform.api.share.FacebookSharePhotoItem;
import com.ixnovio.platform.api.share.FacebookShareVideoItem;
import com.ixnovio.platform.api.share.Share;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.share.activity.FacebookLikeViewActivity;
import com.ixnovio.platform.share.facebook.FacebookLeaderboardController;
import com.ixnovio.stub.server.LoginRoutes;
import com.ixnovio.stub.server.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import us.ixnovio.k3000000018.c3101000001.ExampleGameActivity;
import us.ixnovio.k3000000018.c3101000001.Screen;

/** Facebook shares, the leaderboard, the like button, and Facebook ids to platform ids. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private Activity game;
    /**
     * JUnit makes a new instance per test, so each test starts with an empty list.
     */
    private final List<Object> results = new ArrayList<Object>();

    @Before
    public void startGame() {
        StubServer.get();
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        // Takes the activity the game started during setup, so started sees only what the Share
        // calls start.
        shadowOf(game).getNextStartedActivity();
        // Each test begins signed in to Facebook as fb-2001 with the publish permission; tests
        // needing another state replace the token.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "fb-2001", Arrays.asList("publish_actions")));
    }

    private final Share.ShareListener shareListener = new Share.ShareListener() {
        public void onComplete() {
            results.add("shared");
        }

        public void onError(Error error) {
            results.add(error.getCode());
        }
    };

    private final Share.FacebookSetLeaderboardScoreListener scoreListener = new Share.FacebookSetLeaderboardScoreListener() {
        public void onComplete() {
            results.add("posted");
        }

        public void onError(Error error) {
            results.add(error.getCode());
        }
    };

    /** The activity the game's call started, run. */
    private Activity started() throws Exception {
        Intent intent = shadowOf(game).getNextStartedActivity();
        // The class is loaded from the intent's component name, so any host activity type runs
        // with its extras.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /** Waits for the host to show Facebook's share screen, answers it and returns what it showed. */
    private Intent answer(Activity host, int resultCode) throws Exception {
        Screen.waitFor(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult shown = shadowOf(host).getNextStartedActivityForResult();
        shadowOf(host).receiveResult(shown.intent, resultCode, new Intent());
        return shown.intent;
    }

    @Test
    public void aLinkIsSharedAfterSigningInToFacebook() throws Exception {
        // With no current token but a device account, the share signs in first, and afterwards the
        // device account's token is the current one.
        AccessToken.setCurrentAccessToken(null);
        LoginManager.deviceAccount = new AccessToken("fb-token", "fb-2002");
        FacebookShareLinkItem link = new FacebookShareLinkItem();
        link.setContentTitle("My castle");
        link.setContentUrl("https://example.com/castle");
        Share.facebookShareLink(link, shareListener);
        Activity host = started();
        Intent shown = answer(host, Activity.RESULT_OK);
        assertEquals("My castle", shown.getStringExtra("contentTitle"));
        assertEquals(Uri.parse("https://example.com/castle"), shown.getParcelableExtra("contentUrl"));
        assertEquals("[shared]", results.toString());
        // After delivering the result, the host finishes itself.
        assertTrue(host.isFinishing());
        assertEquals("fb-2002", AccessToken.getCurrentAccessToken().getUserId());
    }

    @Test
    public void photosAreShared() throws Exception {
        FacebookSharePhotoItem photos = new FacebookSharePhotoItem();
        photos.setPhotos(new ArrayList<String>(Arrays.asList("/sdcard/a.png", "/sdcard/b.png")));
        Share.facebookSharePhoto(photos, shareListener);
        Intent shown = answer(started(), Activity.RESULT_OK);
        // Plain paths reach the share screen as file URIs, in the order given.
        assertEquals("[file:///sdcard/a.png, file:///sdcard/b.png]", shown.getParcelableArrayListExtra("photos").toString());
        assertEquals("[shared]", results.toString());
    }

    @Test
    public void aVideoIsShared() throws Exception {
        FacebookShareVideoItem video = new FacebookShareVideoItem();
        video.setVideoUrl("/sdcard/run.mp4");
        video.setPreviewPhoto("/sdcard/run.png");
        Share.facebookShareVideo(video, shareListener);
        Intent shown = answer(started(), Activity.RESULT_OK);
        assertEquals(Uri.parse("file:///sdcard/run.mp4"), shown.getParcelableExtra("video"));
        assertEquals("[shared]", results.toString());
    }

    @Test
    public void aCancelledShareOrSignInIsErrorMinus7() throws Exception {
        FacebookShareLinkItem link = new FacebookShareLinkItem();
        link.setContentUrl("https://example.com/castle");
        Share.facebookShareLink(link, shareListener);
        Activity host = started();
        Intent shown = answer(host, Activity.RESULT_CANCELED);
        // The share is over: a late result reaches nobody.
        shadowOf(host).receiveResult(shown, Activity.RESULT_OK, new Intent());

        // With neither a token nor a device account, sign-in fails before any share screen and the
        // second host finishes on its own; the cancel and the failed sign-in both give -7.
        AccessToken.setCurrentAccessToken(null);
        LoginManager.deviceAccount = null;
        Share.facebookShareLink(link, shareListener);
        Activity second = started();
        Screen.waitFor(second::isFinishing);
        assertEquals("[-7, -7]", results.toString());
    }

    @Test
    public void postedScoresMakeTheLeaderboard() throws Exception {
        // Each post runs in its own started host; the first is made as fb-2001, the second as
        // fb-2003.
        Share.facebookSetLeaderboardScore("1200", scoreListener);
        started();
        Screen.waitFor(() -> !results.isEmpty());
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "fb-2003", Arrays.asList("publish_actions")));
        Share.facebookSetLeaderboardScore("3400", scoreListener);
        started();
        Screen.waitFor(() -> results.size() == 2);
        // Without the permission to publish, nothing is posted.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "fb-2004"));
        Share.facebookSetLeaderboardScore("9999", scoreListener);
        started();
        // The list reads posted, posted and then the code -1006 for the third post, which lacked
        // publish_actions.
        assertEquals("[posted, posted, -1006]", results.toString());

        List<String> board = new ArrayList<String>();
        FacebookLeaderboardController.getInstance().getLeaderboardScores(game, new Share.FacebookGetLeaderboardScoresListener() {
            public void onComplete(List<FacebookScoreItem> scores) {
                for (FacebookScoreItem score : scores) {
                    board.add(score.getId() + " " + score.getScore());
                }
            }

            public void onError(Error error) {
                board.add("error " + error.getCode());
            }
        });
        Screen.waitFor(() -> !board.isEmpty());
        // The board lists the two posted scores highest first, each under the Facebook id that
        // posted it; the unposted 9999 is absent.
        assertEquals("[fb-2003 3400, fb-2001 1200]", board.toString());
    }

    @Test
    public void theLikeButtonShowsAtItsPlaceAndReportsAClick() throws Exception {
        // The four numbers are the left margin, top margin, width and height of the button in the
        // host's frame.
        Share.showFacebookLikeButton("https://facebook.com/examplegame", 40, 60, 200, 80, result -> results.add(result));
        Activity shown = started();
        LikeView like = (LikeView) Screen.find(shown.getWindow().getDecorView(), v -> v instanceof LikeView);
        FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) like.getLayoutParams();
        assertEquals("40 60 200 80", place.leftMargin + " " + place.topMargin + " " + place.width + " " + place.height);
        assertEquals(View.VISIBLE, like.getVisibility());
        // The click opens a screen for a result; answering it with OK reports like-button to the
        // callback.
        like.performClick();
        answer(shown, Activity.RESULT_OK);
        assertEquals("[like-button]", results.toString());

        // Hiding goes through another started activity, and it sets the button in the earlier host
        // to GONE.
        Share.hideFacebookLikeButton();
        started();
        assertEquals(View.GONE, like.getVisibility());

        // Shown again after the window that showed it closed: the new window has the button.
        Share.showFacebookLikeButton("https://facebook.com/examplegame", 40, 60, 200, 80, result -> results.add(result));
        // This host is built from the intent, then paused, stopped and destroyed, so its window is
        // gone before the next show.
        Robolectric.buildActivity(FacebookLikeViewActivity.class, shadowOf(game).getNextStartedActivity()).setup().pause().stop().destroy();
        Share.showFacebookLikeButton("https://facebook.com/examplegame", 40, 60, 200, 80, result -> results.add(result));
        Activity again = started();
        // The button found must belong to the new host, not to the destroyed one.
        assertEquals(again, Screen.find(again.getWindow().getDecorView(), v -> v instanceof LikeView).getContext());
    }

    @Test
    public void facebookIdsBecomePlatformIds() throws Exception {
        // nanoTime makes the email unique for each run against the stub.
        String email = "fay" + System.nanoTime() + "@example.com";
        String uid = LoginRoutes.addAccount(email, "pear1234", "Fay");
        // Logs in as the new account, so the lookup runs as a signed-in user.
        LoginController.getInstance().loginByAccount(game, new Handler(), email, "pear1234", false);
        Screen.waitFor(() -> uid.equals(VariableManager.getInstance().getUserId()));
        String friend = LoginRoutes.addAccount("gus" + System.nanoTime() + "@example.com", "fig12345", "Gus");
        // Only the friend is bound to fb-5001 under the platform's Facebook pid; fb-5002 is bound
        // to no account.
        LoginRoutes.account(friend).bound.put(KNInitConfiguration.facebookPid, "fb-5001");

        FaceBookID2Kick9ID.getK9IdsFromFacebookIds(new ArrayList<String>(Arrays.asList("fb-5001", "fb-5002")),
                new Share.FindKick9IDsFromFaceBookIDsListener() {
                    public void onComplete(String result) {
                        results.add(result);
                    }

                    public void onError(Error error) {
                        results.add(error.getCode());
                    }
                });
        Screen.waitFor(() -> !results.isEmpty());
        // The answer's k9ids object holds only the bound id, so Facebook ids with no account are
        // left out.
        assertEquals("{\"fb-5001\":\"" + friend + "\"}", new JSONObject((String) results.get(0)).getJSONObject("k9ids").toString());
    }
}

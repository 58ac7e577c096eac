/*
 * Drives KNBanner through the example game under Robolectric with native graphics on an 800 x 450
 * dp landscape screen. Each test starts the game with the stub ad routes set to an own-ad share
 * and waits for the banner weights to be saved in preferences. It then launches banners and
 * records every listener call as a string, so the order and text of callbacks can be compared at
 * once. The tests cover own-ad pictures and click reports, AdMob no-fill, the rotating weight
 * counter, and a provider the banner can't show.
 */
package com.ixnovio.platform.ads.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;
import com.ixnovio.platform.ads.KNAdsPlatform;
import com.ixnovio.platform.ads.helper.PreferenceUtils;
import com.ixnovio.stub.server.AdsRoutes;
import com.ixnovio.stub.server.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import us.ixnovio.k3000000018.c3101000001.ExampleGameActivity;
import us.ixnovio.k3000000018.c3101000001.Screen;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KNBannerTest {

    private Activity game;
    /**
     * Callbacks in order of arrival, as "success", "fail: ..." or "error: ...".
     */
    private final List<String> results = new ArrayList<String>();
    private final KNBanner.KNBannerCallBackListener listener = new KNBanner.KNBannerCallBackListener() {
        public void onSuccess() {
            results.add("success");
        }

        public void onFail(String description) {
            results.add("fail: " + description);
        }

        public void onError(String error) {
            results.add("error: " + error);
        }
    };

    // The platform fetches the banner weights when the game starts.
    private void startGame(int ownShare) {
        StubServer.get();
        // Set before the game starts, since the weights are fetched at start; 100 gives every
        // showing to own ads and 0 gives none.
        AdsRoutes.setOwnShare(ownShare);
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
    }

    private boolean weightsFetched() {
        // The saved weights stay empty until the platform's fetch has stored them.
        return !PreferenceUtils.loadString(game, "bannerweight", "").isEmpty();
    }

    private static ImageView picture(FrameLayout frame) {
        // The first child of the banner's first child, where own banners place their picture.
        return (ImageView) ((ViewGroup) frame.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void ownBannersShowTheServersPicturesAndReportTaps() throws Exception {
        startGame(100);
        // Own banners need the weights, so the launches wait for them.
        Screen.waitFor(this::weightsFetched);
        KNBanner.getInstance().launchTopBanner(listener);
        KNBanner.getInstance().launchBottomBanner(listener);
        // Own banners report success during the launch call itself, before their pictures arrive.
        assertEquals(Arrays.asList("success", "success"), results);

        FrameLayout top = KNAdsPlatform.getInstance().getTopFrameBound();
        FrameLayout bottom = KNAdsPlatform.getInstance().getBottomFrameBound();
        // Pictures load in the background, so the test waits for both drawables.
        Screen.waitFor(() -> picture(top).getDrawable() != null && picture(bottom).getDrawable() != null);
        // The server's 640x100 picture, decoded to fit a 320x50 dp banner.
        assertEquals(320, ((BitmapDrawable) picture(bottom).getDrawable()).getBitmap().getWidth());
        Screen.save(game.getWindow().getDecorView(), "ads-banners");
        // The top banner lies entirely above the bottom one.
        assertTrue(top.getBottom() <= bottom.getTop());

        // The number of clicks already reported, so the one from this tap can be found by index.
        int reported = AdsRoutes.clicks().size();
        Screen.tap(bottom.getChildAt(0));
        // A tap opens the ad's store page through a market: uri.
        assertEquals("market://details?id=com.example.ad10011",
                shadowOf(game).getNextStartedActivity().getDataString());
        // The click report goes out in the background.
        Screen.waitFor(() -> AdsRoutes.clicks().size() > reported);
        Map<String, String> click = AdsRoutes.clicks().get(reported);
        assertEquals("10011", click.get("imgid"));
        assertEquals("1001", click.get("adid"));
        // The report carries this ad's picture id, its ad id and an empty target app id.
        assertEquals("", click.get("target_appid"));

        KNBanner.getInstance().hideTopBanner();
        KNBanner.getInstance().hideBottomBanner();
        // Hiding removes the banners' views and hides the bottom frame.
        assertEquals(0, top.getChildCount() + bottom.getChildCount());
        assertEquals(View.GONE, bottom.getVisibility());
    }

    @Test
    public void admobBannersEndInOnFailOnNoFill() throws Exception {
        // Weights that give every showing to AdMob, not yet arrived: first the default unit from
        // the app's resources.
        startGame(0);
        KNBanner.getInstance().launchBottomBanner(listener);
        // The first launch runs before the weights arrive. Waiting for them as well makes the
        // second launch use the fetched ones, so both paths end in the same no-fill.
        Screen.waitFor(() -> results.size() == 1 && weightsFetched());
        KNBanner.getInstance().launchTopBanner(listener);
        Screen.waitFor(() -> results.size() == 2);
        assertEquals(Arrays.asList("fail: onAdFailedToLoad-->no fill", "fail: onAdFailedToLoad-->no fill"), results);
        // AdMob banners place an AdView as the frame's first child.
        assertTrue(KNAdsPlatform.getInstance().getTopFrameBound().getChildAt(0) instanceof AdView);
    }

    @Test
    public void showingsRotateBetweenOwnAdsAndAdmobByTheirShares() throws Exception {
        startGame(50);
        Screen.waitFor(this::weightsFetched);
        // The counter steps by 5: 45 is still in the own ads' half, 50 is AdMob's.
        PreferenceUtils.saveInteger(game, "bannercurrentweight", 45);
        // The first showing, at 45, goes to own ads; the second, at 50, goes to AdMob.
        KNBanner.getInstance().launchBottomBanner(listener);
        KNBanner.getInstance().launchBottomBanner(listener);
        Screen.waitFor(() -> results.size() == 2);
        assertEquals(Arrays.asList("success", "fail: onAdFailedToLoad-->no fill"), results);
        // Two showings moved the counter from 45 by 5 each, to 55.
        assertEquals(55, PreferenceUtils.loadInteger(game, "bannercurrentweight", 0));
    }

    @Test
    public void aProviderOtherThanAdmobTakesOnlyItsOwnShare() throws Exception {
        startGame(0);
        Screen.waitFor(this::weightsFetched);
        // Third-party ads first: a provider the banner can't show has 0-15, AdMob 20-95.
        PreferenceUtils.saveString(game, "bannerweight", new JSONObject().put("code", 0).put("adinfo", new JSONObject()
                .put("k9ad_weight", 0).put("tpad_weight", 100).put("k9ad_pre", 0).put("tpad_pre", 1)
                .put("tpad", new JSONArray().put(new JSONObject().put("name", "other").put("weight", 20))
                        .put(new JSONObject().put("name", "admob").put("weight", 80).put("banner_ad_unit_id", "stub-admob-banner"))))
                .toString());
        // 15 is the last step of the other provider's range, so the first launch hits it and the
        // second, at 20, hits AdMob.
        PreferenceUtils.saveInteger(game, "bannercurrentweight", 15);
        KNBanner.getInstance().launchBottomBanner(listener);
        KNBanner.getInstance().launchBottomBanner(listener);
        Screen.waitFor(() -> results.size() == 2);
        // The provider the banner can't show ends in onError, not onFail.
        assertEquals(Arrays.asList("error: no ad info", "fail: onAdFailedToLoad-->no fill"), results);
    }
}

/*
 * Robolectric tests that drive DGAdApi against the in-process stub server: each test seeds its own
 * slot with two ads, gets the slot's api with a listener, and waits on the listener's fields with
 * Screen.waitFor. They cover list and single-ad loads, how clicks rotate the single ad, a load
 * that times out, the release of an Activity given to getInstance, and an install marking its ad
 * in AdDatabase.
 */
package com.ixterex.adapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixnovio.stub.server.AdLibraryRoutes;
import com.ixnovio.stub.server.StubServer;
import com.ixterex.database.AdDatabase;
import com.ixterex.engine.AdConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import us.ixnovio.k3000000018.c3101000001.Screen;

@RunWith(RobolectricTestRunner.class)
public class DGAdApiTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Volatile because the listener sets these and the test thread reads them while it waits.
     */
    private volatile List<AdData> list;
    private volatile AdData one;
    private final AtomicInteger errors = new AtomicInteger();

    /** The slot's api, with two ads on the server: a (package com.example.a) and b. */
    private DGAdApi api(String slotId) throws Exception {
        StubServer.get();
        // The arguments run app key, slot, ad id, title, description, package; ids are built from
        // the slot, so slot load gives load-a and load-b.
        AdLibraryRoutes.putAd("key1", slotId, slotId + "-a", "A", "first", "com.example.a");
        AdLibraryRoutes.putAd("key1", slotId, slotId + "-b", "B", "second", "com.example.b");
        DGAdApi api = DGAdApi.getInstance(context, "key1", slotId);
        api.setListener(new ApiAdsListener() {
            @Override
            public void onAdLoaded(List<AdData> ads) {
                list = ads;
            }

            @Override
            public void onOneAdLoaded(AdData data) {
                one = data;
            }

            @Override
            public void onAdError() {
                errors.incrementAndGet();
            }
        });
        return api;
    }

    private String loadOne(DGAdApi api) throws Exception {
        // Cleared first, or waitFor would return at once with the ad of an earlier call.
        one = null;
        api.loadAdOne();
        Screen.waitFor(() -> one != null);
        return one.getAdID();
    }

    @Test
    public void loadAdAndLoadAdOneBringTheServersAds() throws Exception {
        DGAdApi api = api("load");
        api.loadAd();
        Screen.waitFor(() -> list != null);
        List<String> ids = new ArrayList<String>();
        for (AdData data : list) {
            ids.add(data.getAdID() + ":" + data.getTitle() + ":" + data.getPackageName());
        }
        assertEquals("[load-a:A:com.example.a, load-b:B:com.example.b]", ids.toString());
        assertEquals("load-a", loadOne(api));
        assertEquals(0, errors.get());
    }

    @Test
    public void anApiGotWithAnActivityLetsTheActivityGoWhenItIsDestroyed() throws Exception {
        ActivityController<Activity> started = Robolectric.buildActivity(Activity.class).setup();
        WeakReference<Activity> activity = new WeakReference<Activity>(started.get());
        DGAdApi.getInstance(started.get(), "key1", "activity");
        started.destroy();
        // The controller holds the activity too, so it is dropped before collecting.
        started = null;
        // Up to 50 collections 20 ms apart, stopping as soon as the weak reference clears.
        for (int i = 0; i < 50 && activity.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertNull(activity.get());
    }

    @Test
    public void aLoadThatTimesOutEndsInOnAdErrorAndItsLateAnswerIsDropped() throws Exception {
        DGAdApi api = api("slow");
        // loadTimeout is static, so it is restored in finally for the tests that follow.
        long timeout = AdConfig.loadTimeout;
        AdConfig.loadTimeout = 200;
        AdLibraryRoutes.setDelay(1000);
        try {
            api.loadAd();
            Screen.waitFor(() -> errors.get() == 1);
            // The sleep outlasts the server's delay of 1000, so the late answer has come back
            // before the checks.
            Thread.sleep(1500);
            Screen.idle();
        } finally {
            AdConfig.loadTimeout = timeout;
            AdLibraryRoutes.setDelay(0);
        }
        assertNull(list);
        assertEquals(1, errors.get());
    }

    @Test
    public void clickAdRecordsTheClickAndAnInstallOfTheClickedAppMarksItsAd() throws Exception {
        DGAdApi api = api("click");
        assertEquals("click-a", loadOne(api));
        api.clickAd(one);
        // Waiting on the server's count keeps the next load from starting before the click is
        // stored.
        Screen.waitFor(() -> AdLibraryRoutes.clicks("click-a") == 1);
        // A clicked ad drops behind: clicking a gives b, then clicking b gives a.
        assertEquals("click-b", loadOne(api));

        api.clickAd(one);
        Screen.waitFor(() -> AdLibraryRoutes.clicks("click-b") == 1);
        assertEquals("click-a", loadOne(api));

        // Robolectric's sendBroadcast drops the data scheme of manifest filters, so the receiver the
        // manifest names for the broadcast is run here as the system runs it.
        Intent installed = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.a"));
        // The first receiver declared for a package-added broadcast with package data, built with
        // its no-argument constructor.
        String receiver = context.getPackageManager().queryBroadcastReceivers(installed, 0).get(0).activityInfo.name;
        ((BroadcastReceiver) Class.forName(receiver).newInstance()).onReceive(context, installed);
        // Though a came next after b's click, installing com.example.a marks click-a, so the best
        // ad in the database is click-b.
        assertEquals("click-b", new AdDatabase(context, "key1", "click").getBestAdData().getAdID());
    }
}

/*
 * Checks, under Robolectric, that the game's start sets up Facebook and the Kick9 advertise
 * managers. Login, register, pay, tracked events and the install referrer must then reach
 * AppEventsLogger and the StubServer's AdTrackRoutes. Each test starts from a freshly built
 * ExampleGameActivity, and results are read back through the logged-event list and the postback
 * and feedback maps the server records. Postbacks and feedback arrive asynchronously, so those
 * checks poll with Screen.waitFor, while logged events are asserted at once. The last two tests
 * give a manager a context in which resource lookups fail for chosen name suffixes.
 */
package com.ixnovio.platform.advertise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.ixnovio.platform.advertise.facebook.Kick9FacebookManager;
import com.ixnovio.platform.advertise.inmobi.Kick9InMobiManager;
import com.ixnovio.platform.api.ad.AdTrack;
import com.ixnovio.stub.server.AdTrackRoutes;
import com.ixnovio.stub.server.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import us.ixnovio.k3000000018.c3101000001.ExampleGameActivity;
import us.ixnovio.k3000000018.c3101000001.Screen;

@RunWith(RobolectricTestRunner.class)
public class AdvertiseTest {

    /**
     * The running game activity, used as the context and as the source of the package name the
     * postbacks must carry.
     */
    private Activity game;

    @Before
    public void setUp() {
        // The server is fetched before the activity is built, so it is there when the game starts
        // up and the managers begin posting.
        StubServer.get();
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
    }

    private static boolean logged(String event) {
        // The event must match a whole logged string, so the expected text includes its Bundle
        // rendering, e.g. "boss Bundle[{value=dragon}]".
        return AppEventsLogger.getLoggedEvents().contains(event);
    }

    private static boolean postedBack(String key, String value) {
        // True when any recorded postback has this key with this value; the postback's other keys
        // are not checked.
        for (Map<String, String> postback : AdTrackRoutes.postbacks()) {
            if (value.equals(postback.get(key))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theAppStartSetsUpFacebookAndTheManagersThatLoginRegisterAndPayReach() throws Exception {
        // Kick9Application, named in the manifest, ran when the app started.
        assertTrue(FacebookSdk.isInitialized());

        HashMap<String, Object> user = new HashMap<String, Object>();
        user.put("userid", "20000001");
        Kick9AdvertiseManager.getInstance().onLogin(user);
        Kick9AdvertiseManager.getInstance().onRegister(user);
        // The pay map copies the user map, so the payment carries the same userid as the login.
        HashMap<String, Object> pay = new HashMap<String, Object>(user);
        pay.put("orderid", "o-1");
        // Given as 1999, the amount is expected in the log as 19.99, that is divided by 100.
        pay.put("amount", 1999);
        pay.put("currency", "USD");
        Kick9AdvertiseManager.getInstance().onPay(pay);

        assertTrue(logged("login : userid = 20000001"));
        assertTrue(logged("fb_mobile_complete_registration Bundle[{userid=20000001}]"));
        assertTrue(logged("purchase 19.99 USD"));
        Screen.waitFor(() -> postedBack("eventID", "login") && postedBack("eventID", "register")
                && postedBack("eventID", "pay"));
        // Checked after the wait, once the postbacks exist; any postback carrying the app's
        // package name passes.
        assertTrue(postedBack("package", game.getPackageName()));
        // InMobi's register intent went through Kick9AdReceiver to the platform's ad statistics.
        Screen.waitFor(() -> {
            for (Map<String, String> report : AdTrackRoutes.feedback()) {
                if ("register".equals(report.get("type")) && "20000001".equals(report.get("userid"))) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void trackedEventsReachTheManagersWithTheirValues() throws Exception {
        AdTrack.trackEvent("level_up");
        AdTrack.trackEventWithValue("boss", "dragon");
        AdTrack.trackEventWithValues("spend", 2.5, new JSONArray()
                .put(new JSONObject().put("args1", "a")).put(new JSONObject().put("args2", "b"))
                .put(new JSONObject().put("args3", "c")));
        assertTrue(logged("level_up Bundle[{}]"));
        assertTrue(logged("boss Bundle[{value=dragon}]"));
        // The spend event is the last one logged, and its bundle entries are checked piece by
        // piece rather than as one exact string.
        String spend = AppEventsLogger.getLoggedEvents().get(AppEventsLogger.getLoggedEvents().size() - 1);
        assertTrue(spend, spend.startsWith("spend ") && spend.contains("value=2.5")
                && spend.contains("args1=a") && spend.contains("args2=b") && spend.contains("args3=c"));
    }

    @Test
    public void theInstallReferrerIsPostedBack() throws Exception {
        // setPackage aims the broadcast at this app, so its own receiver gets the referrer.
        game.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(game.getPackageName()).putExtra("referrer", "utm_source=example"));
        Screen.waitFor(() -> postedBack("referrer", "utm_source=example"));
        // Every postback carrying the referrer must also carry an advertising id and an ate field
        // of "0".
        for (Map<String, String> postback : AdTrackRoutes.postbacks()) {
            if ("utm_source=example".equals(postback.get("referrer"))) {
                assertFalse("the device's advertising id is sent", postback.get("gaid").isEmpty());
                assertEquals("0", postback.get("ate"));
            }
        }
    }

    /** The game's context in an app without the resources whose names end so. */
    private Context without(String suffix) {
        // Only getResources is overridden; every other call goes through to the game context.
        return new ContextWrapper(game) {
            @Override
            public Resources getResources() {
                Resources real = super.getResources();
                return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                    @Override
                    public int getIdentifier(String name, String type, String pkg) {
                        // Returning 0, the value Resources.getIdentifier uses for no such
                        // resource, makes any name ending in the suffix look absent, while other
                        // names resolve as usual.
                        return name.endsWith(suffix) ? 0 : real.getIdentifier(name, type, pkg);
                    }
                };
            }
        };
    }

    @Test
    public void anAppWithoutTheInMobiAppIdStarts() throws Exception {
        // Passes as long as onCreate does not throw when the app id resource cannot be found.
        Kick9InMobiManager.getInstance().onCreate(without("_app_id"));
    }

    @Test
    public void aManagerWhoseSwitchIsOffDoesNothing() throws Exception {
        Context switchedOff = without("_enable");
        // A manager that starts with its switch off: a fresh one, as in an app that sets it so.
        Field instance = Kick9FacebookManager.class.getDeclaredField("manager");
        instance.setAccessible(true);
        // Kept so the finally block can put back the manager started with the app, leaving later
        // tests with the usual one.
        Object started = instance.get(null);
        instance.set(null, null);
        Kick9FacebookManager.getInstance().onCreate(switchedOff);
        try {
            HashMap<String, Object> user = new HashMap<String, Object>();
            user.put("userid", "20000002");
            Kick9FacebookManager.getInstance().onLogin(user);
            // With the switch off, the login must leave no event in the log.
            assertFalse(logged("login : userid = 20000002"));
        } finally {
            instance.set(null, started);
        }
    }
}

/*
 * Logs a fresh account in, then runs Google Play coin purchases through Charge and its activities,
 * stepping the Android activity stack by hand. Each started activity is built from its queued
 * intent, and each finished one hands its result back to the activity that started it.
 * installStore registers the Play Store and binds its billing intent to InAppBillingService, so a
 * test that skips it sees a device without the store. Listener outcomes go into results as
 * "complete <order>" or "error <code>", and the server side is checked through ChargeRoutes. One
 * test instead feeds a console pay result straight into KNPlatformChannelActivity, using its own
 * route on the StubServer.
 */
package com.ixnovio.platform.api.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.android.vending.billing.InAppBillingService;
import com.facebook.appevents.AppEventsLogger;
import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.api.Error;
import com.ixnovio.platform.dashboard.activity.KNPlatformChannelActivity;
import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.iab.v3.IABV3DBStorage;
import com.ixnovio.platform.iab.v3.ProductDetail;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.stub.server.ChargeRoutes;
import com.ixnovio.stub.server.LoginRoutes;
import com.ixnovio.stub.server.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import us.ixnovio.k3000000018.c3101000001.ExampleGameActivity;
import us.ixnovio.k3000000018.c3101000001.Screen;

/** Store payments of a logged-in user: product details, and buying game coins. */
@RunWith(RobolectricTestRunner.class)
public class ChargeTest {

    private Activity game;
    private String uid;
    /**
     * A copy-on-write list, because listeners may add to it while the test thread polls or prints
     * it.
     */
    private final List<String> results = new CopyOnWriteArrayList<String>();

    private final Charge.DirectChargeListener listener = new Charge.DirectChargeListener() {
        public void onComplete(String orderId) {
            results.add("complete " + orderId);
        }

        public void onError(Error err) {
            results.add("error " + err.getCode());
        }
    };

    @Before
    public void logIn() throws Exception {
        StubServer.get();
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        shadowOf(game).getNextStartedActivity();
        // nanoTime keeps each test's account distinct from those added before.
        String email = "kim" + System.nanoTime() + "@example.com";
        uid = LoginRoutes.addAccount(email, "kiwi1234", "Kim");
        LoginController.getInstance().loginByAccount(game, new Handler(), email, "kiwi1234", false);
        Screen.waitFor(() -> uid.equals(VariableManager.getInstance().getUserId()));
    }

    /** The host's part: the Play Store on the device, with its billing service. */
    private void installStore() {
        PackageManager pm = game.getPackageManager();
        ComponentName browser = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        // The store activity, with a filter for market: URIs, makes such intents resolve on this
        // device.
        shadowOf(pm).addActivityIfNotPresent(browser);
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addDataScheme("market");
        shadowOf(pm).addIntentFilterForActivity(browser, market);
        shadowOf(pm).getInternalMutablePackageInfo("com.android.vending").versionName = "5.0.31";
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // Binding the billing intent now returns the onBind binder of InAppBillingService, built
        // as a Robolectric service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()),
                Robolectric.setupService(InAppBillingService.class).onBind(bind));
    }

    /** As Android does: starts the activity that from started last. */
    private static Activity next(Activity from) throws Exception {
        // Polls because the activity may be started asynchronously; peek leaves the intent queued
        // until the next line takes it.
        Screen.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The activity class is loaded by name from the intent's component and started with that
        // intent, so it sees the same extras.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /** As Android does: hands the finished activity's result to the one that started it. */
    private static void back(Activity to, Activity from) {
        // Only a finishing activity may hand a result back.
        assertTrue(from.isFinishing());
        // The original intent, result code and result data go to the starter's onActivityResult,
        // as the system would pass them.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Charges for the product: the charge activity it opens. */
    private Activity charge(String orderId, String productId) throws Exception {
        // The game's order id and the product id go in through a ChargeItem.
        Charge.directChargeForGameCoin(new ChargeItem(orderId, productId), listener);
        return next(game);
    }

    /** Buys the product, the store screen answering; ends with both charge activities closed. */
    private void buy(String orderId, String productId, boolean pay) throws Exception {
        // The flow: the game starts the charge activity, which starts the purchase activity, which
        // starts the store.
        Activity charge = charge(orderId, productId);
        Activity purchase = next(charge);
        if (pay) {
            // Called before the store opens, so the store answers the purchase as paid.
            InAppBillingService.pay(productId);
        }
        Activity store = next(purchase);
        // While the store is up, the purchase activity's order id is the only pending order saved.
        assertEquals(Arrays.asList(purchase.getIntent().getStringExtra("orderid")), new IABV3DBStorage(game).getValues());
        back(purchase, store);
        // The listener answers once the purchase activity has the store's result, before the
        // charge activity is handed anything.
        Screen.waitFor(() -> !results.isEmpty());
        back(charge, purchase);
        assertTrue(charge.isFinishing());
        // Afterwards no order is pending, whether it was paid or not.
        assertNull("the order is no longer pending", new IABV3DBStorage(game).getValues());
    }

    @Test
    public void theStoreGivesTheProductsDetails() throws Exception {
        installStore();
        List<String> details = new CopyOnWriteArrayList<String>();
        // "no_such" is an unknown product: it is left out, and only the two known products come
        // back, in the order asked.
        Charge.getRechargeProducts(new ArrayList<String>(Arrays.asList("coins_100", "coins_550", "no_such")),
                new Charge.ChargeProductDetailListener() {
                    public void onComplete(ArrayList<ProductDetail> list) {
                        for (ProductDetail detail : list) {
                            details.add(detail.getProductId() + " " + detail.getTitle() + " " + detail.getPrice());
                        }
                    }

                    public void onError(String msg) {
                        details.add(msg);
                    }
                });
        Screen.waitFor(() -> !details.isEmpty());
        assertEquals("[coins_100 100 coins $0.99, coins_550 550 coins $4.99]", details.toString());
    }

    @Test
    public void anUnpaidPurchaseIsCancelled() throws Exception {
        installStore();
        buy("game-order-1", "coins_100", false);
        // Without payment the listener gets error -1000, and the server records no settlement for
        // the game's order.
        assertEquals("[error -1000]", results.toString());
        assertFalse(ChargeRoutes.settled(uid, "game-order-1"));
    }

    @Test
    public void aPaidPurchaseIsConfirmedAndCompletes() throws Exception {
        installStore();
        buy("game-order-2", "coins_550", true);
        assertEquals("[complete game-order-2]", results.toString());
        // With payment the listener completes with the game's own order id, and the server marks
        // it settled.
        assertTrue(ChargeRoutes.settled(uid, "game-order-2"));
    }

    /** A console game's pay result, as the channel's pay screen hands it back. */
    private KNPlatformChannelActivity payResult(String error) {
        KNPlatformChannelActivity channel = Robolectric.buildActivity(KNPlatformChannelActivity.class).setup().get();
        // The intent carries the console error value and the order id; with an error of "0" the
        // result goes on to be confirmed with the server.
        channel.onActivityResult(3998, 3999, new Intent().putExtra("error", error).putExtra("orderid", "order-9"));
        return channel;
    }

    @Test
    public void aConsolePayResultIsConfirmedAndReachesTheListener() throws Exception {
        StubServer server = StubServer.get();
        // The dispatch route answers error 0, echoes the order id, and returns game-order-9 as the
        // third-party order with an amount of 4.99.
        server.route("/test/cents/charge/router/dispatch", call -> new JSONObject().put("error", 0)
                .put("orderid", call.param("orderid")).put("3rd_orderid", "game-order-9").put("currency", 4.99));
        // Charge requests go to the StubServer's test route.
        Constants.CHARGE_DOMAIN = server.url() + "/test/cents";
        KNPlatform.getInstance().setConfiguration(new KNInitConfiguration(ExampleGameActivity.APP_ID, ExampleGameActivity.APP_KEY,
                KNInitConfiguration.KNPlatformServerMode.PRODUCTION, KNInitConfiguration.KNPlatformRegion.US,
                KNInitConfiguration.KNPlatformMarket.GOOGLE_PLAY));
        // The listener is installed directly, because no charge was started through
        // directChargeForGameCoin.
        Charge.listener = listener;
        KNPlatformChannelActivity channel = payResult("0");
        Screen.waitFor(channel::isFinishing);
        // The listener gets the third-party order id the server returned, not the order-9 passed
        // in, and the 4.99 amount is logged as a USD purchase.
        assertEquals("[complete game-order-9]", results.toString());
        assertTrue(AppEventsLogger.getLoggedEvents().contains("purchase 4.99 USD"));

        // The server out of reach.
        Constants.CHARGE_DOMAIN = "http://127.0.0.1:1";
        // With the confirmation unreachable, the same pay result now ends in error -3, appended
        // after the earlier completion.
        channel = payResult("0");
        Screen.waitFor(channel::isFinishing);
        assertEquals("[complete game-order-9, error -3]", results.toString());

        // A console error with nobody listening still closes the charge.
        Charge.listener = null;
        // The activity is finishing at once, with no wait, even though no listener is set.
        assertTrue(payResult("5").isFinishing());
    }

    @Test
    public void noProductIdOrNoStoreRefusesTheCharge() throws Exception {
        // A null product id fails at once with error -6, before any activity starts.
        Charge.directChargeForGameCoin(new ChargeItem("game-order-3", null), listener);
        assertEquals("[error -6]", results.toString());
        results.clear();

        // installStore is not called here, so the device has no store.
        Activity charge = charge("game-order-4", "coins_100");
        back(charge, next(charge));
        assertTrue(charge.isFinishing());
        // Without the store the charge ends in error -1001, and a toast asks the user to install
        // or update the Play Store.
        assertEquals("[error -1001]", results.toString());
        assertEquals("In-app purchases are not available on this device. Please install or update the Google Play Store.",
                ShadowToast.getTextOfLatestToast());
    }
}

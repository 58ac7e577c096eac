/*
 * Opens KNPlatformDashboardActivity from the intents the game starts and checks which tab is
 * checked, then binds Facebook and Google+ accounts through the dashboard for a freshly logged-in
 * user. An SNS bind call makes the game start a dashboard, which the test builds from that queued
 * intent. The sign-in answer is set beforehand through LoginManager.deviceAccount or
 * GoogleApiClient.deviceAccount. Listener outcomes collect as strings in results, and the server's
 * bound map for the account shows what was saved.
 */
package com.ixnovio.platform.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.RadioButton;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.api.Error;
import com.ixnovio.platform.api.dashboard.Dashboard;
import com.ixnovio.platform.api.sns.SNS;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.stub.server.LoginRoutes;
import com.ixnovio.stub.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import us.ixnovio.k3000000018.c3101000001.ExampleGameActivity;
import us.ixnovio.k3000000018.c3101000001.Screen;

/** The dashboard at a page, and binding Facebook and Google+ accounts through it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardTest {

    /**
     * The game activity whose started intents supply each dashboard.
     */
    private Activity game;
    private final List<String> results = new ArrayList<String>();

    @Before
    public void startGame() {
        StubServer.get();
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        // Clears the activity started at launch, so openDashboard takes the intent that the test's
        // own call produced.
        shadowOf(game).getNextStartedActivity();
    }

    private String logIn() throws Exception {
        // nanoTime keeps each account's address unique across tests.
        String email = "sam" + System.nanoTime() + "@example.com";
        String uid = LoginRoutes.addAccount(email, "plum1234", "Sam");
        LoginController.getInstance().loginByAccount(game, new Handler(), email, "plum1234", false);
        // The login is done when VariableManager holds the new uid.
        Screen.waitFor(() -> uid.equals(VariableManager.getInstance().getUserId()));
        return uid;
    }

    private KNPlatformDashboardActivity openDashboard() {
        // Takes the next intent the game started, removing it from the queue, and builds the
        // dashboard from it.
        return Robolectric.buildActivity(KNPlatformDashboardActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    private static String checkedTab(Activity dashboard) {
        // The selected tab is the checked RadioButton in the view tree, or null when none is
        // checked.
        View tab = Screen.find(dashboard.getWindow().getDecorView(), v -> v instanceof RadioButton && ((RadioButton) v).isChecked());
        return tab == null ? null : ((RadioButton) tab).getText().toString();
    }

    private final SNS.FacebookBindListener facebook = new SNS.FacebookBindListener() {
        public void onFacebookBindError(Error error) {
            results.add("facebook error " + error.getCode());
        }

        public void onFacebookBindComplete() {
            results.add("facebook bound");
        }

        public void onFacebookBindComplete(String extra) {
            // Launching the profile here makes the game start a second dashboard while the bind's
            // dashboard finishes; the Facebook test then opens it.
            results.add("facebook bound " + extra);
            // As a game may: the profile, opened while the bind's dashboard is still there.
            Dashboard.launchUserProfile();
        }
    };

    private final SNS.GooglePlusBindListener googlePlus = new SNS.GooglePlusBindListener() {
        public void onGooglePlusBindError(Error error) {
            results.add("google+ error " + error.getCode());
        }

        public void onGooglePlusBindComplete() {
            results.add("google+ bound");
        }

        public void onGooglePlusBindComplete(String extra) {
            results.add("google+ bound " + extra);
        }
    };

    @Test
    public void theDashboardOpensAtThePagesTab() throws Exception {
        Dashboard.launchUserProfile();
        KNPlatformDashboardActivity profile = openDashboard();
        assertEquals("Home", checkedTab(profile));
        Screen.save(profile.getWindow().getDecorView(), "dashboard");

        // The page extra is the ordinal of a PAGE value; GAME_DETAIL opens on the Games tab.
        Intent games = new Intent(game, KNPlatformDashboardActivity.class).putExtra("page", KNPlatformDashboardActivity.PAGE.GAME_DETAIL.ordinal());
        assertEquals("Games", checkedTab(Robolectric.buildActivity(KNPlatformDashboardActivity.class, games).setup().get()));

        // Launched with no extras at all: the default page; getInstance gives this dashboard.
        KNPlatformDashboardActivity plain = Robolectric.buildActivity(KNPlatformDashboardActivity.class,
                new Intent(game, KNPlatformDashboardActivity.class)).setup().get();
        assertEquals("Games", checkedTab(plain));
        assertSame(plain, plain.getInstance());
    }

    @Test
    public void aFacebookAccountIsBound() throws Exception {
        String uid = logIn();
        // The Facebook sign-in answers with this token's account, whose id fb-1001 the listener
        // and the server must then show.
        LoginManager.deviceAccount = new AccessToken("fb-token", "fb-1001");
        SNS.getInstance().bindFacebook(facebook);
        KNPlatformDashboardActivity dashboard = openDashboard();
        // The bind is over once its dashboard finishes.
        Screen.waitFor(dashboard::isFinishing);
        assertEquals("[facebook bound fb-1001]", results.toString());
        // Bound accounts are keyed by the platform id in KNInitConfiguration.
        assertEquals("fb-1001", LoginRoutes.account(uid).bound.get(KNInitConfiguration.facebookPid));
        // This is the dashboard the listener launched during the bind, and it opens on Home.
        assertEquals("Home", checkedTab(openDashboard()));
    }

    @Test
    public void aGooglePlusAccountIsBound() throws Exception {
        String uid = logIn();
        // The Google+ sign-in answers with this account name, which becomes both the listener's
        // extra and the bound value.
        GoogleApiClient.deviceAccount = "sam@gmail.com";
        SNS.getInstance().bindGooglePlus(googlePlus);
        KNPlatformDashboardActivity dashboard = openDashboard();
        Screen.waitFor(dashboard::isFinishing);
        assertEquals("[google+ bound sam@gmail.com]", results.toString());
        assertEquals("sam@gmail.com", LoginRoutes.account(uid).bound.get(KNInitConfiguration.googlePlusPid));
    }

    @Test
    public void aCancelledSignInReachesTheListener() throws Exception {
        String uid = logIn();
        // With no device account on either side, the sign-in ends as cancelled.
        LoginManager.deviceAccount = null;
        GoogleApiClient.deviceAccount = null;
        SNS.getInstance().bindFacebook(facebook);
        KNPlatformDashboardActivity dashboard = openDashboard();
        Screen.waitFor(dashboard::isFinishing);
        SNS.getInstance().bindGooglePlus(googlePlus);
        dashboard = openDashboard();
        // Each bind gets its own dashboard, opened and finished in turn.
        Screen.waitFor(dashboard::isFinishing);
        // Both cancellations reach their listeners as error -1000, and nothing is bound.
        assertEquals("[facebook error -1000, google+ error -1000]", results.toString());
        assertEquals(0, LoginRoutes.account(uid).bound.size());
    }
}

/*
 * Before each test a fresh account is logged in through LoginController, and then the game-facing
 * Session, People, Balance and Transaction calls are driven against the StubServer's LoginRoutes
 * and CoinRoutes. Every callback appends its value or error code to one shared results list.
 * Because answers arrive asynchronously, tests poll that list with Screen.waitFor or the next
 * helper. Server-side state is changed directly through the route objects to bring about each
 * case, such as crediting coins, editing an account or replacing its session. Flows that show a
 * dialog are answered by finding the latest CommonDialog and clicking its buttons by their text.
 */
package com.ixnovio.platform.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.View;

import com.ixnovio.platform.api.charge.Balance;
import com.ixnovio.platform.api.people.People;
import com.ixnovio.platform.api.people.User;
import com.ixnovio.platform.api.session.Session;
import com.ixnovio.platform.api.transaction.BillingItem;
import com.ixnovio.platform.api.transaction.Transaction;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.login.KNPlatformLoginActivity;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.stub.server.CoinRoutes;
import com.ixnovio.stub.server.LoginRoutes;
import com.ixnovio.stub.server.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import us.ixnovio.k3000000018.c3101000001.ExampleGameActivity;
import us.ixnovio.k3000000018.c3101000001.Screen;

/** The game-facing calls of a logged-in user: Session, People, Balance, Transaction. */
@RunWith(RobolectricTestRunner.class)
public class UserApiTest {

    /**
     * The built game activity: the context for preferences, and the activity whose started intents
     * are checked.
     */
    private Activity game;
    /**
     * The uid the server gave the account logged in for this test.
     */
    private String uid;
    /**
     * Shared by all listeners in this class and filled in arrival order; tests read it by index.
     */
    private final List<Object> results = new ArrayList<Object>();

    @Before
    public void logIn() throws Exception {
        StubServer.get();
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        // Takes off the activity the game started at launch, so later getNextStartedActivity calls
        // see only what the test's own steps start.
        shadowOf(game).getNextStartedActivity();
        // nanoTime makes the address differ from those of accounts added by earlier tests.
        String email = "user" + System.nanoTime() + "@example.com";
        uid = LoginRoutes.addAccount(email, "pass1234", "Bea");
        // No session may be valid before the login, so later session checks reflect this login
        // only.
        assertFalse(Session.isValid());
        LoginController.getInstance().loginByAccount(game, new Handler(), email, "pass1234", false);
        // The login counts as complete once VariableManager reports the new account's uid.
        Screen.waitFor(() -> uid.equals(VariableManager.getInstance().getUserId()));
    }

    private static String dialogText() throws Exception {
        // Waits until the latest dialog is a CommonDialog that is showing, then joins every text
        // in its view tree with spaces so callers can look for a message with contains.
        Screen.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog && ShadowDialog.getLatestDialog().isShowing());
        return String.join(" ", Screen.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    private final Balance.GetBalanceListener balanceListener = new Balance.GetBalanceListener() {
        @Override
        public void onComplete(long balance) {
            // The balance is added as a boxed long, which is why the test compares it with 500L.
            results.add(balance);
        }

        @Override
        public void onError(Error error) {
            // Errors go into the same list, as their numeric code.
            results.add(error.getCode());
        }
    };

    @Test
    public void theSessionFollowsTheLogin() {
        assertTrue(Session.isValid());
        assertEquals(LoginRoutes.account(uid).session, Session.getSessionId());
    }

    @Test
    public void theBalanceIsTheServers() throws Exception {
        // The account is credited on the server, so the reported balance has to come from the
        // server.
        CoinRoutes.credit(uid, 500);
        Balance.getBalance(balanceListener);
        Screen.waitFor(() -> !results.isEmpty());
        assertEquals(500L, results.get(0));
        // Two calls at once: no progress dialog is left up.
        Balance.getBalance(balanceListener);
        Balance.getBalance(balanceListener);
        // One result from the first call plus one from each call of the concurrent pair makes
        // three.
        Screen.waitFor(() -> results.size() == 3);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void aRefusedSessionShowsTheServersMessageAndLogsOut() throws Exception {
        // Changing the session the server holds makes it refuse the one the client sends.
        LoginRoutes.account(uid).session = "ended elsewhere";
        Balance.getBalance(balanceListener);
        assertTrue(dialogText().contains("Your session has expired. Please log in again."));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Screen.click(dialog, "OK");
        // The logout is waited for through the saved login token being cleared.
        Screen.waitFor(() -> PreferenceUtils.loadString(game, "login_token", "").isEmpty());
        assertFalse(Session.isValid());
        assertEquals(KNPlatformLoginActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        // The refused call ends in the dialog and the logout, and never reaches onError.
        assertTrue("the listener is not called", results.isEmpty());
    }

    private final People.GetPeopleListener peopleListener = new People.GetPeopleListener() {
        @Override
        public void onComplete(User user) {
            // Stores the user as its JSON form so fields can be checked by key.
            results.add(user.buildJson());
        }

        @Override
        public void onError(Error error) {
            results.add(error.getCode());
        }
    };

    /**
     * Waits until at least count results exist and returns the count-th, counting from 1; next(2)
     * returns results.get(1).
     */
    private Object next(int count) throws Exception {
        Screen.waitFor(() -> results.size() >= count);
        return results.get(count - 1);
    }

    @Test
    public void peopleAreTheUsersTheServerHolds() throws Exception {
        // Account fields are set on the server before the lookup, so the JSON must reflect them;
        // gender 2 is expected back as sex "2".
        LoginRoutes.account(uid).gender = 2;
        LoginRoutes.account(uid).bound.put("1", "fb-bea");
        String other = LoginRoutes.addAccount("cy" + System.nanoTime() + "@example.com", "pass1234", "Cy");

        People.getCurrentUser(peopleListener);
        JSONObject me = (JSONObject) next(1);
        assertEquals(uid, me.getString("uid"));
        assertEquals("Bea", me.getString("nickname"));
        assertEquals("2", me.getString("sex"));
        assertTrue(me.getBoolean("isFacebookBound"));
        assertFalse(me.getBoolean("isGooglePlusBound"));
        // The other account is looked up without bind info, and Cy must still come back with
        // isFacebookBound false.
        CoinRoutes.withoutBindInfo.add(other);
        People.getUser(other, peopleListener);
        JSONObject cy = (JSONObject) next(2);
        assertEquals("Cy", cy.getString("nickname"));
        assertFalse(cy.getBoolean("isFacebookBound"));
        // An unknown uid ends in onError with code 21.
        People.getUser("99999999", peopleListener);
        assertEquals(21, next(3));
        // Two lookups at once: each answer reaches its own caller.
        People.getUser(other, peopleListener);
        People.getUser("99999999", new People.GetPeopleListener() {
            public void onComplete(User user) {
                results.add("second");
            }

            public void onError(Error error) {
                results.add("second " + error.getCode());
            }
        });
        // Five results: the three earlier ones plus one from each concurrent lookup.
        Screen.waitFor(() -> results.size() == 5);
        // Removing the second listener's entry leaves four, so index 3 must hold Cy's JSON from
        // the first listener, whichever order the answers came in.
        assertTrue(results.remove("second 21"));
        assertEquals("Cy", ((JSONObject) results.get(3)).getString("nickname"));

        HashMap<String, String> role = new HashMap<String, String>();
        role.put("gameRoleId", "r1");
        role.put("gameServerName", "Europe");
        // submitExtras saves synchronously, since the preferences are read right after the call.
        People.submitExtras(role);
        assertEquals("r1", PreferenceUtils.loadString(game, "gameRoleId", ""));
        assertEquals("Europe", PreferenceUtils.loadString(game, "gameServerName", ""));
    }

    @Test
    public void afterAFailedSessionRequestTheSessionIsRenewedFirst() throws Exception {
        String token = PreferenceUtils.loadString(game, "login_token", "");
        // A wrong saved token makes the session update fail, which sets the failed-request flag.
        PreferenceUtils.saveString(game, "login_token", "not the token");
        final boolean[] failed = new boolean[1];
        LoginController.getInstance().updateSessionId(new LoginController.UpdateSessionIdListener() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError() {
                failed[0] = true;
            }
        });
        Screen.waitFor(() -> failed[0]);
        // The flag stays set after onError, and the next step depends on that.
        assertTrue(LoginController.getInstance().isSessionRequestFailed());

        // With the real token back, the next People call must renew the session before it fetches:
        // the session id changes and the flag clears.
        PreferenceUtils.saveString(game, "login_token", token);
        String before = Session.getSessionId();
        People.getCurrentUser(peopleListener);
        assertEquals(uid, ((JSONObject) next(1)).getString("uid"));
        assertFalse(before.equals(Session.getSessionId()));
        assertFalse(LoginController.getInstance().isSessionRequestFailed());
    }

    private final Transaction.ApplyTransacationListener transactionListener = new Transaction.ApplyTransacationListener() {
        @Override
        public void onError(Error error) {
            results.add(error.getCode());
        }

        @Override
        public void onComplete(String transactionId) {
            results.add(transactionId);
        }

        @Override
        public void onCancel() {
            results.add("cancel");
        }
    };

    /**
     * Two items at 10 coins each, as the dialog text shows: the confirmation asks for 20.0 coins,
     * and a balance of 100 ends at 80.
     */
    private static final BillingItem SWORDS = new BillingItem(2, 10, "g-1", "sword", "Sword", "A sharp sword");

    @Test
    public void aPurchaseIsConfirmedAndPaidWithCoins() throws Exception {
        CoinRoutes.credit(uid, 100);
        Transaction.purchaseItem(SWORDS, transactionListener);
        assertTrue(dialogText().contains("Buy 2 Sword for 20.0 coins?"));
        Screen.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        // The purchase completes with a transaction id string rather than an error code or
        // "cancel".
        assertTrue(next(1) instanceof String);
        assertEquals(80, CoinRoutes.balance(uid));
    }

    @Test
    public void aCancelledPurchaseCostsNothing() throws Exception {
        CoinRoutes.credit(uid, 100);
        Transaction.purchaseItem(SWORDS, transactionListener);
        dialogText();
        // Cancelling in the dialog calls onCancel and leaves the server balance untouched.
        Screen.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Cancel");
        assertEquals("cancel", next(1));
        assertEquals(100, CoinRoutes.balance(uid));
    }

    @Test
    public void tooFewCoinsOpenTheRechargeCentre() throws Exception {
        // 5 coins is below the 20 the purchase costs, so the dialog offers a recharge instead.
        CoinRoutes.credit(uid, 5);
        Transaction.purchaseItem(SWORDS, transactionListener);
        assertTrue(dialogText().contains("Not enough coins. Recharge now?"));
        Screen.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        assertEquals(KNPlatformDashboardActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        // Choosing the recharge opens the dashboard and gives the listener no result.
        assertTrue(results.isEmpty());
    }
}

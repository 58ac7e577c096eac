package com.ixnovio.platform.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.ixnovio.platform.api.charge.Balance;
import com.ixnovio.platform.api.session.Session;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.login.KNPlatformLoginActivity;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.stub.server.CoinRoutes;
import com.ixnovio.stub.server.LoginRoutes;
import com.ixnovio.stub.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import us.ixnovio.k3000000018.c3101000001.ExampleGameActivity;
import us.ixnovio.k3000000018.c3101000001.Screen;

/** The game-facing calls of a logged-in user: Session, People, Balance, Transaction. */
@RunWith(RobolectricTestRunner.class)
public class UserApiTest {

    private Activity game;
    private String uid;
    private final List<Object> results = new ArrayList<Object>();

    @Before
    public void logIn() throws Exception {
        StubServer.get();
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        shadowOf(game).getNextStartedActivity();
        String email = "user" + System.nanoTime() + "@example.com";
        uid = LoginRoutes.addAccount(email, "pass1234", "Bea");
        assertFalse(Session.isValid());
        LoginController.getInstance().loginByAccount(game, new Handler(), email, "pass1234", false);
        Screen.waitFor(() -> uid.equals(VariableManager.getInstance().getUserId()));
    }

    private static String dialogText() throws Exception {
        Screen.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog && ShadowDialog.getLatestDialog().isShowing());
        return String.join(" ", Screen.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    private final Balance.GetBalanceListener balanceListener = new Balance.GetBalanceListener() {
        @Override
        public void onComplete(long balance) {
            results.add(balance);
        }

        @Override
        public void onError(Error error) {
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
        CoinRoutes.credit(uid, 500);
        Balance.getBalance(balanceListener);
        Screen.waitFor(() -> !results.isEmpty());
        assertEquals(500L, results.get(0));
    }

    @Test
    public void aRefusedSessionShowsTheServersMessageAndLogsOut() throws Exception {
        LoginRoutes.account(uid).session = "ended elsewhere";
        Balance.getBalance(balanceListener);
        assertTrue(dialogText().contains("Your session has expired. Please log in again."));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Screen.click(dialog, "OK");
        Screen.waitFor(() -> PreferenceUtils.loadString(game, "login_token", "").isEmpty());
        assertFalse(Session.isValid());
        assertEquals(KNPlatformLoginActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertTrue("the listener is not called", results.isEmpty());
    }
}

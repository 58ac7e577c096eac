/*
 * Robolectric tests of the login flow in an 800 by 450 dp landscape configuration with native
 * graphics, so dialogs lay out and draw their views. Before each test, StubServer is started and
 * PreLoginRoutes is reset and emptied of promotions and announcement; then the game is built, and
 * its start requests KNPlatformLoginActivity. openLogin builds that requested activity,
 * loginDialog waits for its KNPlatformLoginDialog, and waitForGameLoggedIn polls the game screen
 * for the user id. The tests cover account login, input checks, logging in again with a stored
 * token, one-click login, session update and logout, and single sign-on served to and taken from
 * other games.
 */
package com.ixnovio.platform.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnovio.platform.KNPlatformListener;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.login.sso.ISso;
import com.ixnovio.platform.login.sso.ISsoService;
import com.ixnovio.platform.login.sso.SsoModel;
import com.ixnovio.stub.server.LoginRoutes;
import com.ixnovio.stub.server.PollRoutes;
import com.ixnovio.stub.server.PreLoginRoutes;
import com.ixnovio.stub.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import us.ixnovio.k3000000018.c3101000001.ExampleGameActivity;
import us.ixnovio.k3000000018.c3101000001.Screen;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest {

    /**
     * Game activity shared by the helpers; openLogin takes the next activity intent it started.
     */
    private Activity game;

    @Before
    public void startGame() {
        StubServer.get();
        PreLoginRoutes.reset();
        PreLoginRoutes.clearPromotions();
        PreLoginRoutes.clearAnnouncement();
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
    }

    // The login activity the game opened.
    private KNPlatformLoginActivity openLogin() {
        // getNextStartedActivity consumes the intent from the shadow's queue, so each call opens
        // the login that was requested next.
        return Robolectric.buildActivity(KNPlatformLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    private static View loginDialog() throws Exception {
        // Polls until Screen.dialog finds the login dialog, then returns its view.
        Screen.waitFor(() -> Screen.dialog(KNPlatformLoginDialog.class) != null);
        return Screen.dialog(KNPlatformLoginDialog.class);
    }

    private static void logIn(View dialog, String name, String password) {
        ((EditText) Screen.find(dialog, v -> v instanceof EditText && ((EditText) v).getHint().toString().startsWith("User ID"))).setText(name);
        ((EditText) Screen.find(dialog, v -> v instanceof EditText && "Password".equals(((EditText) v).getHint().toString()))).setText(password);
        Screen.click(dialog, "Log in");
    }

    private void waitForGameLoggedIn(String uid) throws Exception {
        // The logged-in game screen shows a text ending in the uid in parentheses; matching on
        // that suffix ignores the rest of the label.
        View screen = game.getWindow().getDecorView();
        Screen.waitFor(() -> Screen.find(screen, v -> v instanceof TextView && ((TextView) v).getText().toString().endsWith("(" + uid + ")")) != null);
    }

    private static String commonDialogText() throws Exception {
        Screen.waitFor(() -> Screen.dialog(CommonDialog.class) != null);
        // Joins every text of the dialog with spaces so callers can look for a message with
        // contains.
        return String.join(" ", Screen.texts(Screen.dialog(CommonDialog.class)));
    }

    @Test
    public void anAccountLogsInAndPollingStarts() throws Exception {
        String uid = LoginRoutes.addAccount("ann@example.com", "apple123", "Ann");
        // A system message is posted for the user before login; the callback below records the
        // count the game reports, and the test later waits until it reaches 1.
        PollRoutes.postSystemMessage(uid);
        long[] messages = new long[1];
        KNPlatformListener.getInstance().setPlatformSystemMessageCallback(count -> messages[0] = count);
        KNPlatformLoginActivity login = openLogin();

        logIn(loginDialog(), "ann@example.com", "apple123");
        waitForGameLoggedIn(uid);
        // The login activity finishes once the game shows the user.
        assertTrue(login.isFinishing());
        assertEquals("sandbox", PreferenceUtils.loadString(game, "server_mode", ""));
        assertEquals(LoginRoutes.account(uid).token, PreferenceUtils.loadString(game, "login_token", ""));
        Screen.waitFor(() -> messages[0] == 1);
        // Ends the session this test started.
        LoginController.getInstance().logout(game, null);
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndInvalidInputIsRefusedFirst() throws Exception {
        LoginRoutes.addAccount("cat@example.com", "cherry12", "Cat");
        openLogin();
        View dialog = loginDialog();

        // "cat" is neither an email address nor an 8-character id, so a toast refuses it before
        // any request.
        logIn(dialog, "cat", "cherry12");
        assertEquals("Please enter a valid email address or 8-character user ID.", ShadowToast.getTextOfLatestToast());
        // "c-12" has four characters and a hyphen, failing the 6 to 16 letters-or-digits rule, so
        // another toast appears and the login dialog stays the latest dialog.
        logIn(dialog, "cat@example.com", "c-12");
        assertEquals("The password must be 6 to 16 letters or digits.", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() instanceof KNPlatformLoginDialog);

        // A well-formed but wrong password reaches the server, and its refusal appears in a
        // CommonDialog.
        logIn(dialog, "cat@example.com", "cherry99");
        assertTrue(commonDialogText().contains("The account or the password is wrong."));
    }

    @Test
    public void theStoredTokenLogsInAgainAndARefusedOneOpensLogin() throws Exception {
        String uid = LoginRoutes.addAccount("dan@example.com", "durian12", "Dan");
        // Seeding user_id and a server-issued login_token makes the login activity log in on its
        // own, without the dialog.
        PreferenceUtils.saveString(game, "user_id", uid);
        PreferenceUtils.saveString(game, "login_token", LoginRoutes.issueToken(uid));
        KNPlatformLoginActivity login = openLogin();
        waitForGameLoggedIn(uid);
        assertTrue(login.isFinishing());

        // The test relies on a freshly issued token replacing the stored one, so the next
        // automatic login is refused.
        LoginRoutes.issueToken(uid);
        openLogin();
        assertTrue(commonDialogText().contains("Your login has expired."));
        // Confirming the expiry notice clears the stored token and opens a new login activity,
        // which the next lines check.
        Screen.click(Screen.dialog(CommonDialog.class), "OK");
        assertEquals("", PreferenceUtils.loadString(game, "login_token", ""));
        assertEquals(KNPlatformLoginActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void oneClickLoginMakesAQuickAccount() throws Exception {
        KNPlatformLoginActivity login = openLogin();
        loginDialog();
        // The one-click path is reached by sending LOGIN_BY_ONECLICK to the activity's handler
        // field through reflection, without any click on the dialog.
        Field handler = KNPlatformLoginActivity.class.getDeclaredField("handler");
        handler.setAccessible(true);
        ((Handler) handler.get(login)).sendEmptyMessage(KNPlatformLoginActivity.LOGIN_BY_ONECLICK);
        Screen.waitFor(login::isFinishing);
        // The uid exists only once the quick account is made, so it is read from VariableManager
        // after the activity finishes.
        String uid = VariableManager.getInstance().getUserId();
        waitForGameLoggedIn(uid);
        // The server marks the quick account as weak.
        assertTrue(LoginRoutes.account(uid).weak);
    }

    @Test
    public void theSessionIsUpdatedAndLogoutEndsIt() throws Exception {
        String uid = LoginRoutes.addAccount("eve@example.com", "elder123", "Eve");
        openLogin();
        logIn(loginDialog(), "eve@example.com", "elder123");
        waitForGameLoggedIn(uid);
        String session = VariableManager.getInstance().getSessionId();

        boolean[] updated = new boolean[1];
        // Only onComplete sets the flag, so a failed update leaves the wait below unfinished.
        LoginController.getInstance().updateSessionId(new LoginController.UpdateSessionIdListener() {
            public void onComplete() {
                updated[0] = true;
            }

            public void onError() {
            }
        });
        Screen.waitFor(() -> updated[0]);
        assertNotEquals(session, VariableManager.getInstance().getSessionId());
        // The new session id is the one the server now holds for the account.
        assertEquals(LoginRoutes.account(uid).session, VariableManager.getInstance().getSessionId());

        // Cleared so that the next started activity checked below is the login opened by logout,
        // not an earlier one.
        shadowOf(game).clearNextStartedActivities();
        LoginController.getInstance().logout(game, null);
        // Logout clears the account's token and session on the server; waiting for the token shows
        // the request has been handled.
        Screen.waitFor(() -> LoginRoutes.account(uid).token == null);
        assertNull(LoginRoutes.account(uid).session);
        assertEquals("", PreferenceUtils.loadString(game, "login_token", ""));
        assertEquals(KNPlatformLoginActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    // Another game on the device that serves single sign-on with this token; a null token, a game
    // whose service can't be bound.
    private void ssoGame(String packageName, String token) {
        ComponentName other = new ComponentName(packageName, packageName + ".Login");
        // The activity, with a VIEW filter for the sso scheme and the uskick9 authority, makes the
        // package appear as another platform game when the login queries for that scheme.
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("sso");
        filter.addDataAuthority("uskick9", null);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(other, filter);
        ComponentName service = new ComponentName(packageName, ISsoService.class.getName());
        if (token == null) {
            // Binding this component fails, so the login has to skip that game.
            shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(service);
        } else {
            // Binding the ISsoService action for this component returns a local ISso whose
            // getSsoToken returns the given token.
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent("com.ixnovio.platform.login.sso.ISsoService").setComponent(service), service, new ISso.Stub() {
                        public String getSsoToken() {
                            return token;
                        }
                    });
        }
    }

    @Test
    public void ssoServesThisAppsAccountAndLogsInWithAnotherAppsAccount() throws Exception {
        String fay = LoginRoutes.addAccount("fay@example.com", "fig12345", "Fay");
        openLogin();
        logIn(loginDialog(), "fay@example.com", "fig12345");
        waitForGameLoggedIn(fay);
        // Binds the app's own ISsoService and calls it through the ISso interface, as another game
        // would.
        ISso served = ISso.Stub.asInterface(Robolectric.setupService(ISsoService.class).onBind(new Intent()));
        // The served token joins the login token, app id, uid, nickname, a 0 and the server mode
        // with colons.
        assertEquals(LoginRoutes.account(fay).token + ":" + ExampleGameActivity.APP_ID + ":" + fay + ":Fay:0:sandbox", served.getSsoToken());
        LoginController.getInstance().logout(game, null);

        // Another game of the platform, which serves Bob's account.
        String bob = LoginRoutes.addAccount("bob@example.com", "banana12", "Bob");
        // Built in the same six-field form under a different app id, so the login dialog should
        // offer this account.
        ssoGame("com.example.othergame", LoginRoutes.issueToken(bob) + ":3101000099:" + bob + ":Bob:0:sandbox");

        openLogin();
        View dialog = loginDialog();
        Screen.waitFor(() -> Screen.find(dialog, "Bob") != null);
        Screen.save(dialog, "login-sso");
        // Clicks the view that has a click listener and contains the account name, which is not
        // the text view itself.
        Screen.find(dialog, v -> v.hasOnClickListeners() && Screen.find(v, "Bob") != null).performClick();
        waitForGameLoggedIn(bob);
    }

    @Test
    public void ssoSkipsAGameThatCanNotBeBoundOrSendsNoServerModeAndListsTheNext() throws Exception {
        ssoGame("com.example.brokengame", null);
        // This token's last field, the server mode, is empty, so its account must not be listed;
        // the unbindable game gives no account at all.
        ssoGame("com.example.oldgame", "0123456789abcdef:3101000098:10009999:Old:0:");
        String cy = LoginRoutes.addAccount("cy@example.com", "cedar123", "Cy");
        ssoGame("com.example.othergame", LoginRoutes.issueToken(cy) + ":3101000099:" + cy + ":Cy:0:sandbox");

        openLogin();
        View dialog = loginDialog();
        Screen.waitFor(() -> Screen.find(dialog, "Cy") != null);
        // The account with an empty server mode was left out while the next game's account is
        // listed.
        assertNull(Screen.find(dialog, "Old"));

        // A row recycled for an account whose game is gone shows no other game's icon.
        SsoModel here = new SsoModel();
        here.setPackageName(game.getPackageName());
        SsoModel gone = new SsoModel();
        gone.setPackageName("com.example.removedgame");
        SsoAdapter adapter = new SsoAdapter(game, new Handler(), Arrays.asList(here, gone), 1, 1, true);
        // A new row for this app's package shows an icon.
        View row = adapter.getView(0, null, null);
        ImageView icon = (ImageView) Screen.find(row, v -> v instanceof ImageView);
        assertNotNull(icon.getDrawable());
        // Reusing the same row for a package that is not installed must clear the icon instead of
        // keeping the previous one.
        adapter.getView(1, row, null);
        assertNull(icon.getDrawable());
    }
}

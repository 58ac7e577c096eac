/*
 * Robolectric tests of password reset from the login dialog, with the same landscape,
 * native-graphics setup as the login tests. The @Before method prepares StubServer and
 * PreLoginRoutes, starts the game, builds the login activity it requested and keeps the
 * KNPlatformLoginDialog view in dialog, which every helper searches. Fields are found by their
 * hint text, and the two-argument waitFor moves the main looper on 100 ms per poll so animated
 * pages and messages can appear or disappear. One test resets a password with the server's code
 * and checks that only the new password logs in; the other checks the input refused before and
 * after the code step.
 */
package com.ixnovio.platform.login.forget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.login.KNPlatformLoginActivity;
import com.ixnovio.platform.login.KNPlatformLoginDialog;
import com.ixnovio.stub.server.LoginRoutes;
import com.ixnovio.stub.server.PreLoginRoutes;
import com.ixnovio.stub.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import us.ixnovio.k3000000018.c3101000001.ExampleGameActivity;
import us.ixnovio.k3000000018.c3101000001.Screen;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForgetPasswordTest {

    private Activity game;
    /**
     * Set once in openLogin; the reset pages appear inside this same view, so the helpers keep
     * searching it.
     */
    private View dialog;

    @Before
    public void openLogin() throws Exception {
        StubServer.get();
        PreLoginRoutes.reset();
        PreLoginRoutes.clearPromotions();
        PreLoginRoutes.clearAnnouncement();
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        Robolectric.buildActivity(KNPlatformLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        Screen.waitFor(() -> Screen.dialog(KNPlatformLoginDialog.class) != null);
        dialog = Screen.dialog(KNPlatformLoginDialog.class);
    }

    private EditText field(String hint) {
        // String.valueOf turns a missing hint into "null" instead of throwing; when no field
        // matches, the result is null, which callers poll for.
        return (EditText) Screen.find(dialog, v -> v instanceof EditText && hint.equals(String.valueOf(((EditText) v).getHint())));
    }

    private void type(String hint, String text) {
        field(hint).setText(text);
    }

    // Waits, letting the animations run, until the text is shown (or gone).
    private void waitFor(String text, boolean shown) throws Exception {
        Screen.waitFor(() -> {
            // Each poll moves the paused main looper on by 100 ms so timed animations can finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Presence is compared with shown, so passing false waits until the text is gone.
            return (Screen.find(dialog, text) != null) == shown;
        });
    }

    private void waitFor(String text) throws Exception {
        waitFor(text, true);
    }

    private void logIn(String name, String password) {
        type("User ID (8 characters) or email", name);
        type("Password", password);
        Screen.click(dialog, "Log in");
    }

    @Test
    public void aCodeAndANewPasswordResetItThenOnlyTheNewOneLogsIn() throws Exception {
        String uid = LoginRoutes.addAccount("gus@example.com", "grape123", "Gus");
        ((View) Screen.find(dialog, "Forgot your password?").getParent()).performClick();
        Screen.idle();
        type("Phone number or email of your account", "gus@example.com");
        Screen.click(dialog, "Continue");
        // The code page appears only after the server answers, so its field is polled.
        Screen.waitFor(() -> field("Code") != null);
        Screen.save(dialog, "forget-verify");
        // LoginRoutes.codeFor returns the code the server issued for that address.
        type("Code", LoginRoutes.codeFor("gus@example.com"));
        type("New password", "guava456");
        Screen.click(dialog, "Continue");
        waitFor("Your password is reset. Log in with your new password.");
        // Returns to the login page in the same dialog view.
        Screen.click(dialog, "Back to login");

        // The old password is now refused by the server.
        logIn("gus@example.com", "grape123");
        Screen.waitFor(() -> Screen.dialog(CommonDialog.class) != null);
        assertTrue(Screen.texts(Screen.dialog(CommonDialog.class)).contains("The account or the password is wrong."));
        // The error dialog is dismissed before the second login attempt.
        Screen.click(Screen.dialog(CommonDialog.class), "OK");
        logIn("gus@example.com", "guava456");
        View screen = game.getWindow().getDecorView();
        // Success shows a text containing the uid on the game screen.
        Screen.waitFor(() -> Screen.find(screen, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(uid)) != null);
    }

    @Test
    public void aBadNameAShortPasswordAndAWrongCodeAreRefused() throws Exception {
        LoginRoutes.addAccount("hal@example.com", "hazel123", "Hal");
        ((View) Screen.find(dialog, "Forgot your password?").getParent()).performClick();
        Screen.idle();
        // The US region takes an email only.
        type("Phone number or email of your account", "5551234567");
        Screen.click(dialog, "Continue");
        // A phone number is refused on the page itself, as the US region takes an email only.
        waitFor("Please enter a valid phone number or email address.");
        type("Phone number or email of your account", "hal@example.com");
        Screen.click(dialog, "Continue");
        // Waits until the error is gone before pressing Continue again to reach the code page.
        waitFor("Please enter a valid phone number or email address.", false);
        Screen.click(dialog, "Continue");
        Screen.waitFor(() -> field("Code") != null);

        type("Code", LoginRoutes.codeFor("hal@example.com"));
        // "h1" has two characters, under the minimum of six, so the message is found at once, with
        // no wait for the server.
        type("New password", "h1");
        Screen.click(dialog, "Continue");
        assertNotNull(Screen.find(dialog, "The new password must be 6 to 16 letters or digits."));
        // Picks a six-digit code that differs from the issued one: "000000", or "111111" when the
        // issued code is "000000".
        type("Code", "000000".equals(LoginRoutes.codeFor("hal@example.com")) ? "111111" : "000000");
        type("New password", "hickory9");
        Screen.click(dialog, "Continue");
        Screen.waitFor(() -> Screen.dialog(CommonDialog.class) != null);
        // A wrong code with a valid new password reaches the server, and its refusal is the
        // dialog's first text.
        assertEquals("The code is wrong or has expired.", Screen.texts(Screen.dialog(CommonDialog.class)).get(0));
    }
}

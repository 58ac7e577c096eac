/*
 * Drives the sign-up pages of the login dialog through the screen against the stub server's
 * routes, then checks the accounts those routes stored. Each test starts the example game, which
 * starts the login activity. openSignUp builds that activity from the game's started intent, waits
 * for the login dialog and opens its sign-up page, and field and type reach inputs by their hint
 * text. The local waitFor advances the main looper 100 ms before each check, so animations move
 * on, where Screen.waitFor only polls. Passwords must reach the stored account yet appear in no
 * logged request.
 */
package com.ixnovio.platform.login.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.gcm.PushUtil;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.CustomRadioGroup;
import com.ixnovio.platform.login.KNPlatformLoginActivity;
import com.ixnovio.platform.login.KNPlatformLoginDialog;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.stub.server.LoginRoutes;
import com.ixnovio.stub.server.PreLoginRoutes;
import com.ixnovio.stub.server.PushRoutes;
import com.ixnovio.stub.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import us.ixnovio.k3000000018.c3101000001.ExampleGameActivity;
import us.ixnovio.k3000000018.c3101000001.Screen;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignUpTest {

    private Activity game;
    private KNPlatformLoginActivity login;
    /**
     * The login dialog's view, set by openSignUp and searched by field, type and every click, so
     * those helpers only work after openSignUp.
     */
    private View dialog;

    @Before
    public void startGame() throws Exception {
        // The stub server is fetched and its pre-login state emptied before the game is built, so
        // no promotion or announcement stands before the login activity that openSignUp expects to
        // find.
        StubServer.get();
        PreLoginRoutes.reset();
        PreLoginRoutes.clearPromotions();
        PreLoginRoutes.clearAnnouncement();
        // A fresh app: PushUtil's singleton would otherwise keep an earlier test's game.
        Field push = PushUtil.class.getDeclaredField("mPushUtil");
        // The field is private and static, so it is made accessible and then set with a null
        // target.
        push.setAccessible(true);
        push.set(null, null);
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
    }

    private void openSignUp() throws Exception {
        // getNextStartedActivity also takes the intent off the queue, so each call needs a newly
        // started login, as happens after the logout in the email test.
        login = Robolectric.buildActivity(KNPlatformLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        Screen.waitFor(() -> Screen.dialog(KNPlatformLoginDialog.class) != null);
        dialog = Screen.dialog(KNPlatformLoginDialog.class);
        Screen.click(dialog, "Sign up");
    }

    private EditText field(String hint) {
        // String.valueOf turns a null hint into "null", so equals never throws; when no EditText
        // matches, the result is whatever Screen.find gives, which the code test waits to see as
        // null.
        return (EditText) Screen.find(dialog, v -> v instanceof EditText && hint.equals(String.valueOf(((EditText) v).getHint())));
    }

    private void type(String hint, String text) {
        field(hint).setText(text);
    }

    // Waits, letting the animations run, until the condition holds.
    private static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        Screen.waitFor(() -> {
            // Each poll first runs the paused main looper 100 ms ahead, so timed animations and
            // posted work progress between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private String commonDialogText() throws Exception {
        // Waits for the common dialog, takes its first text as the message and dismisses it with
        // OK, so the sign-up dialog takes input again.
        waitFor(() -> Screen.dialog(CommonDialog.class) != null);
        String text = Screen.texts(Screen.dialog(CommonDialog.class)).get(0);
        Screen.click(Screen.dialog(CommonDialog.class), "OK");
        return text;
    }

    @Test
    public void outsideTheUsAPhoneNumberGetsACodeThatMakesTheAccount() throws Exception {
        // A sandbox JP configuration makes the sign-up accept the phone number, unlike the game's
        // default configuration used by the email test.
        KNPlatform.getInstance().setConfiguration(new KNInitConfiguration(ExampleGameActivity.APP_ID, ExampleGameActivity.APP_KEY,
                KNInitConfiguration.KNPlatformServerMode.SANDBOX, KNInitConfiguration.KNPlatformRegion.JP, KNInitConfiguration.KNPlatformMarket.GOOGLE_PLAY));
        openSignUp();
        type("Phone number or email", "09012345678");
        Screen.click(dialog, "Continue");
        waitFor(() -> field("Code") != null);
        // The stub's login routes hand back the code they issued for this number.
        String code = LoginRoutes.codeFor("09012345678");

        // Picks a code sure to be wrong: 654321 when the real code is 123456, otherwise 123456.
        type("Code", code.equals("123456") ? "654321" : "123456");
        type("Password", "ninja123");
        Screen.click(dialog, "Continue");
        // The wrong code must surface as a common dialog and leave the code page open for a second
        // try with the right one.
        assertEquals("The code is wrong or has expired.", commonDialogText());
        type("Code", code);
        Screen.click(dialog, "Continue");
        // Success shows as the code field gone and a Nickname label on the profile page.
        waitFor(() -> field("Code") == null && Screen.find(dialog, "Nickname") != null);
        String uid = VariableManager.getInstance().getUserId();
        assertEquals("09012345678", LoginRoutes.account(uid).phone);
        // The password goes in the request's body, so no URL that a server logs carries it.
        assertEquals("ninja123", LoginRoutes.account(uid).password);
        assertTrue(StubServer.get().log.stream().noneMatch(request -> request.contains("ninja123")));
        View screen = game.getWindow().getDecorView();
        // The game's own window must come to show the new user id, so the login result reached the
        // game and not only the dialog.
        Screen.waitFor(() -> Screen.find(screen, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(uid)) != null);
    }

    @Test
    public void inTheUsAnEmailAndPasswordMakeTheAccountThenTheProfileIsSaved() throws Exception {
        openSignUp();
        // Under the default configuration a bare ten-digit number is refused with the email-or-ID
        // message.
        type("Phone number or email", "5551234567");
        Screen.click(dialog, "Continue");
        waitFor(() -> Screen.find(dialog, "Please enter a valid email address or 8-character user ID.") != null);
        type("Phone number or email", "ivy@example.com");
        Screen.click(dialog, "Continue");
        // The next page repeats the email and asks for a password.
        waitFor(() -> Screen.find(dialog, "ivy@example.com") != null && field("Password") != null);
        type("Password", "ivy");
        Screen.click(dialog, "Continue");
        // The three-letter password fails the 6-to-16 rule at once, with no server round trip, so
        // the message is checked without waiting.
        assertNotNull(Screen.find(dialog, "The password must be 6 to 16 letters or digits."));
        type("Password", "ivyleaf1");
        Screen.click(dialog, "Continue");
        waitFor(() -> Screen.find(dialog, "Nickname") != null);
        String uid = VariableManager.getInstance().getUserId();
        assertEquals("ivy@example.com", LoginRoutes.account(uid).email);
        assertEquals("ivyleaf1", LoginRoutes.account(uid).password);
        assertTrue(StubServer.get().log.stream().noneMatch(request -> request.contains("ivyleaf1")));

        // The profile: a nickname, female, and a picture from the image picker.
        type("Player " + uid, "Ivy");
        Screen.save(dialog, "sign-up-profile");
        CustomRadioGroup gender = (CustomRadioGroup) Screen.find(dialog, v -> v instanceof CustomRadioGroup);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN one pixel in from the group's right edge and top picks its
        // rightmost option, stored as the gender 2 asserted below.
        gender.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, gender.getWidth() - 1, 1, 0));
        // The only clickable image on the profile page is the avatar, and its click starts a
        // chooser for a result.
        Screen.find(dialog, v -> v instanceof ImageView && v.hasOnClickListeners()).performClick();
        Intent picker = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        // A 300 by 200 magenta PNG is written to the cache directory as the picked picture, so the
        // upload carries real bytes.
        File picture = new File(game.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers the file's URI to the login activity as the chooser's result.
        shadowOf(login).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Screen.click(dialog, "Continue");

        // The last Continue saves the profile and finishes the login activity.
        Screen.waitFor(login::isFinishing);
        LoginRoutes.Account account = LoginRoutes.account(uid);
        assertEquals("Ivy", account.nickname);
        assertEquals(2, account.gender);
        assertTrue(account.avatar.length > 0);
        // Signed up, the user is polled and his device registered for push, as after a login.
        Screen.waitFor(() -> "-1".equals(PreferenceUtils.loadString(game, "cseventtag", "")) && PushRoutes.userToken(uid) != null);

        // The next profile in this run, with no picture picked, is sent without one.
        LoginController.getInstance().logout(game, null);
        openSignUp();
        type("Phone number or email", "nora@example.com");
        Screen.click(dialog, "Continue");
        waitFor(() -> field("Password") != null);
        type("Password", "nora1234");
        Screen.click(dialog, "Continue");
        waitFor(() -> Screen.find(dialog, "Nickname") != null);
        String nora = VariableManager.getInstance().getUserId();
        type("Player " + nora, "Nora");
        Screen.click(dialog, "Continue");
        Screen.waitFor(login::isFinishing);
        assertEquals("Nora", LoginRoutes.account(nora).nickname);
        // A null avatar, not an empty one, shows that nothing was sent.
        assertNull(LoginRoutes.account(nora).avatar);
    }
}

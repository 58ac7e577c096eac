/*
 * Drives one full login under Robolectric. It starts the local server, adds an account, builds the
 * game activity, and then builds the login activity from the intent the game started. Each screen
 * is awaited with Screen.waitFor, because server answers arrive on the main looper, and is printed
 * and saved by show before the test acts on it. The test ends once the game's status text holds
 * the new account's uid, which only the LOGIN callback writes.
 */
package us.ixnovio.k3000000018.c3101000001;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnovio.platform.login.KNPlatformLoginActivity;
import com.ixnovio.platform.login.KNPlatformLoginDialog;
import com.ixnovio.stub.server.LoginRoutes;
import com.ixnovio.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (see README): runs the example game under Robolectric, as its host, through the real
 * manifest and resources, against the stand-in server. The game opens the platform's login, which
 * shows the cross-promotions, then the announcement, then the login dialog, where an account of
 * the server logs in and the game hears of it. Each step's texts are printed and its picture saved
 * as target/start-*.png; target/start.png is the game at the end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        // The stand-in servers, on this machine; the platform's addresses point at them.
        StubServer.get();
        // The returned uid is what the final wait looks for in the game's status text.
        String uid = LoginRoutes.addAccount("hero@example.com", "dragon42", "Hero");

        ActivityController<ExampleGameActivity> game =
                Robolectric.buildActivity(ExampleGameActivity.class).setup();
        // Robolectric does not launch started activities by itself, so the intent the game
        // recorded in onCreate is taken and built by hand.
        KNPlatformLoginActivity login = Robolectric.buildActivity(KNPlatformLoginActivity.class,
                shadowOf(game.get()).getNextStartedActivity()).setup().get();

        View promotion = login.crossPromotionDialog.getWindow().getDecorView();
        // Waits until the promotion's picture has loaded, meaning an ImageView with a drawable and
        // no click listener; after that the clickable ImageView is clicked.
        Screen.waitFor(() -> Screen.find(promotion, v -> v instanceof ImageView
                && ((ImageView) v).getDrawable() != null && !v.hasOnClickListeners()) != null);
        show("cross-promotion", promotion);
        Screen.find(promotion, v -> v instanceof ImageView && v.hasOnClickListeners()).performClick();

        Screen.waitFor(() -> login.preLoginDialog != null && login.preLoginDialog.isShowing()
                && Screen.find(login.preLoginDialog.getWindow().getDecorView(), "Continue") != null);
        View notice = login.preLoginDialog.getWindow().getDecorView();
        show("announcement", notice);
        Screen.click(notice, "Continue");

        // The login dialog is recognised by its type, as the newest dialog Robolectric recorded.
        Screen.waitFor(() -> ShadowDialog.getLatestDialog() instanceof KNPlatformLoginDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Both fields start empty, so they are found by their hints: one hint starts with "User
        // ID", the other is exactly "Password".
        View loginView = dialog.getWindow().getDecorView();
        ((EditText) Screen.find(loginView, v -> v instanceof EditText && ((EditText) v).getHint().toString().startsWith("User ID")))
                .setText("hero@example.com");
        ((EditText) Screen.find(loginView, v -> v instanceof EditText && "Password".equals(((EditText) v).getHint().toString())))
                .setText("dragon42");
        show("login", loginView);
        Screen.click(loginView, "Log in");

        View screen = game.get().getWindow().getDecorView();
        // Passes once finishLogin has rewritten the status line with the uid.
        Screen.waitFor(() -> Screen.find(screen, v -> v instanceof TextView
                && ((TextView) v).getText().toString().contains(uid)) != null);
        show("", screen);
    }

    private static void show(String step, View view) throws Exception {
        // An empty step marks the game's own screen, printed as "The game" and saved as start.png;
        // the step "login" prints as "Login, login" and saves as start-login.png.
        System.out.println("== " + (step.isEmpty() ? "The game" : "Login, " + step) + " shows:");
        for (String text : Screen.texts(view)) {
            System.out.println("   " + text);
        }
        System.out.println("== Saved " + Screen.save(view, step.isEmpty() ? "start" : "start-" + step).getAbsolutePath());
    }
}

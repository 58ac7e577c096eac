/*
 * Robolectric tests for push messaging: the game's start registers the device with the push
 * service before login, and a login ties that token to the user. Messages that arrive by broadcast
 * or through the listener service become notifications that open the game, and a switched-off
 * preference suppresses them. A token refresh replaces the token. setUp clears PushUtil's
 * singleton, builds ExampleGameActivity and waits until the token stored in "gcmpreferences"
 * matches the one InstanceID returns. The helpers read posted notifications from the
 * NotificationManager's shadow, and every check after setUp relies on that finished registration.
 */
package com.ixnovio.platform.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.notifications.NotificationsManager;
import com.google.android.gms.iid.InstanceID;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.stub.server.LoginRoutes;
import com.ixnovio.stub.server.PushRoutes;
import com.ixnovio.stub.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import us.ixnovio.k3000000018.c3101000001.ExampleGameActivity;
import us.ixnovio.k3000000018.c3101000001.R;
import us.ixnovio.k3000000018.c3101000001.Screen;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Game activity built in setUp; every helper uses it as the context, so none of them may run
     * before setUp.
     */
    private Activity game;

    @Before
    public void setUp() throws Exception {
        // The return value is unused; the call only has to happen before the activity is built, so
        // the server exists when the game's start sends its registration.
        StubServer.get();
        // A fresh app: PushUtil's singleton would otherwise keep an earlier test's game.
        Field instance = PushUtil.class.getDeclaredField("mPushUtil");
        // setAccessible lets reflection write the field whatever its declared access.
        instance.setAccessible(true);
        // A null target writes the static field, so the next PushUtil use builds a new instance
        // bound to this test's game.
        instance.set(null, null);
        // setup() drives create, start and resume, so the game's start-up code has run when get()
        // returns.
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        // The game's start registers the device before login; PushUtil keeps the token when done.
        Screen.waitFor(() -> token().equals(
                game.getSharedPreferences("gcmpreferences", 0).getString(PushUtil.PROPERTY_REG_ID, "")));
    }

    /** The token the push service holds for this install and the game's sender id. */
    private String token() {
        try {
            // The token is looked up under the sender id from the game's resources with scope
            // "GCM", and it is fetched again on every call, so comparisons see a refresh.
            return InstanceID.getInstance(game).getToken(game.getString(R.string.k9_google_project_number), "GCM", null);
        } catch (IOException e) {
            // Wrapping the IOException means token() declares no checked exception and a failed
            // lookup fails the test.
            throw new AssertionError(e);
        }
    }

    private List<Notification> notifications() {
        // Returns every notification posted through the shadowed NotificationManager; an empty
        // list means nothing was posted.
        return shadowOf((NotificationManager) game.getSystemService(Activity.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Waits until anything is posted and then checks only the first notification: its title, its
     * text and the activity its content intent starts.
     */
    private void assertPostedOpeningTheGame(String title, String text) throws Exception {
        Screen.waitFor(() -> !notifications().isEmpty());
        Notification posted = notifications().get(0);
        assertEquals(title, shadowOf(posted).getContentTitle());
        assertEquals(text, shadowOf(posted).getContentText());
        // getSavedIntent gives the Intent the PendingIntent was made from, so its component is
        // what a tap would open.
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(ExampleGameActivity.class.getName(), opens.getComponent().getClassName());
    }

    /** A message as GCM broadcasts it to the app. */
    private void broadcast(Intent message) {
        // The RECEIVE action, with the app's package as both category and target package,
        // addresses the broadcast to this app's own receivers, as a GCM delivery would be.
        game.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(game.getPackageName()).setPackage(game.getPackageName()));
        // Callers inspect started services right after this returns, so the delivery is idled here
        // first.
        Screen.idle();
    }

    @Test
    public void theGameStartRegistersTheDeviceBeforeLogin() throws Exception {
        // The test expects the token to begin with the game's sender id followed by a colon.
        assertTrue(token().startsWith(game.getString(R.string.k9_google_project_number) + ":"));
        // No login happens in this test, so finding the token on the server shows that
        // registration came from the game's start alone.
        assertTrue(PushRoutes.deviceTokens().contains(token()));
    }

    @Test
    public void afterLoginTheTokenIsRegisteredForTheUser() throws Exception {
        // nanoTime makes the address unique, so the account is new even on a server shared with
        // other tests.
        String uid = LoginRoutes.addAccount("push" + System.nanoTime() + "@example.com", "pass1234", "Pia");
        LoginController.getInstance().loginByAccount(game, new Handler(), LoginRoutes.account(uid).email, "pass1234", false);
        // The server holds the user's token only after the login's follow-up request, so the test
        // polls instead of reading it at once.
        Screen.waitFor(() -> PushRoutes.userToken(uid) != null);
        assertEquals(token(), PushRoutes.userToken(uid));
    }

    @Test
    public void aMessageByTheGcmReceiverPostsANotificationThatOpensTheGame() throws Exception {
        broadcast(new Intent().putExtra("title", "A gift").putExtra("content", "Open the game to get it"));
        // The receiver hands the message to GcmIntentService instead of posting it; Robolectric
        // only records the started service, so the test creates it by hand next.
        Intent started = shadowOf(game.getApplication()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1, delivering the recorded intent to the
        // service.
        Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
        assertPostedOpeningTheGame("A gift", "Open the game to get it");
    }

    @Test
    public void switchedOffNotificationsPostNothing() throws Exception {
        // "1" under "push_notification" is the switched-off setting; with it the receiver starts
        // no service, so nothing can be posted.
        PreferenceUtils.saveString(game, "push_notification", "1");
        broadcast(new Intent().putExtra("title", "A gift").putExtra("content", "Open the game to get it"));
        assertNull(shadowOf(game.getApplication()).getNextStartedService());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void aMessageToTheListenerServicePostsANotificationAndACardGoesToFacebook() throws Exception {
        // The listener service is driven directly with "title" and "body" extras, with no
        // broadcast.
        Robolectric.buildService(FBGcmListenerService.class, new Intent()
                .putExtra("title", "News").putExtra("body", "A new level is out")).create().startCommand(0, 1);
        assertPostedOpeningTheGame("News", "A new level is out");

        // Only the increase is checked, so cards presented before this point do not affect the
        // result.
        int cards = NotificationsManager.getPresented().size();
        Robolectric.buildService(FBGcmListenerService.class, new Intent()
                .putExtra("fb_push_card", "{}")).create().startCommand(0, 1);
        // A message with "fb_push_card" goes to NotificationsManager as a card and posts no
        // notification, so the total stays at one.
        assertEquals(cards + 1, NotificationsManager.getPresented().size());
        assertEquals(1, notifications().size());

        // A second message before the first is tapped: each notification opens with its own.
        Robolectric.buildService(FBGcmListenerService.class, new Intent()
                .putExtra("title", "Sale").putExtra("body", "Half price today")).create().startCommand(0, 1);
        assertEquals(2, notifications().size());
        // Each content intent carries its message in a "push" bundle extra; matching titles per
        // notification shows the second message did not replace the first one's intent.
        for (Notification posted : notifications()) {
            Bundle push = shadowOf(posted.contentIntent).getSavedIntent().getBundleExtra("push");
            assertEquals(shadowOf(posted).getContentTitle(), push.getString("title"));
        }
    }

    @Test
    public void aTokenRefreshGetsANewToken() throws Exception {
        String before = token();
        // The InstanceID action starts the refresh path, which is expected to fetch a new token
        // and pass it to AppEventsLogger.
        Robolectric.buildService(FBInstanceIDListenerService.class,
                new Intent("com.google.android.gms.iid.InstanceID")).create().startCommand(0, 1);
        String after = AppEventsLogger.getPushNotificationsRegistrationId();
        // A refresh that kept the old token would fail here, even if the logger held it.
        assertNotEquals(before, after);
        assertEquals(token(), after);
    }
}

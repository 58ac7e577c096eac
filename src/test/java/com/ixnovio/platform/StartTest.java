/*
 * Checks that starting the example game activity registers it with KNPlatform, and that destroying
 * it clears the reference.
 */
package com.ixnovio.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixnovio.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import us.ixnovio.k3000000018.c3101000001.ExampleGameActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theGameStartsThePlatformAndForwardsItsLifecycle() {
        // Called before the game is built, so the server exists when the platform starts.
        StubServer.get();
        ActivityController<ExampleGameActivity> controller =
                Robolectric.buildActivity(ExampleGameActivity.class).setup();
        ExampleGameActivity game = controller.get();

        KNPlatform platform = KNPlatform.getInstance();
        assertSame(game, platform.getRootActivity());
        assertEquals(ExampleGameActivity.APP_ID, platform.getAppId());
        assertTrue(platform.isGooglePlayMarket());
        assertEquals(game.getPackageName(), platform.getPackageName());

        // After destroy, the platform must no longer hold the game activity.
        controller.pause().stop().destroy();
        assertNull(platform.getRootActivity());
    }
}

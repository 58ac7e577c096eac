/*
 * Checks that polling carries the stub server's message counts to the platform listener's
 * callbacks, VariableManager and saved preferences. The test saves a user id and token as if
 * logged in, then posts two system messages, one service message and one activity for that user.
 * It starts polling and waits until all three counts have arrived, then compares each with what
 * was posted.
 */
package com.ixnovio.platform.poll;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.ixnovio.platform.KNPlatformListener;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.stub.server.PollRoutes;
import com.ixnovio.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import us.ixnovio.k3000000018.c3101000001.ExampleGameActivity;
import us.ixnovio.k3000000018.c3101000001.Screen;

@RunWith(RobolectricTestRunner.class)
public class PullManagerTest {

    @Test
    public void pollingBringsTheServersCountsToTheCallbacksAndPreferences() throws Exception {
        StubServer.get();
        Activity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        PreferenceUtils.saveString(game, "user_id", "10000007");
        PreferenceUtils.saveString(game, "login_token", "token7");
        PollRoutes.postSystemMessage("10000007");
        PollRoutes.postSystemMessage("10000007");
        PollRoutes.postServiceMessage("10000007");
        PollRoutes.postActivity("10000007");

        // An array so the lambdas can write the counts: index 0 for system messages, 1 for service
        // messages.
        final long[] counts = new long[2];
        KNPlatformListener.getInstance().setPlatformSystemMessageCallback(count -> counts[0] = count);
        KNPlatformListener.getInstance().setPlatformCustomServiceCallback(count -> counts[1] = count);

        // schedulePollAd(false) starts the polling the wait depends on; the finally repeats the
        // call with true even when the wait times out.
        PullManager.getInstance().schedulePollAd(false);
        try {
            Screen.waitFor(() -> counts[0] > 0 && counts[1] > 0
                    && PreferenceUtils.loadInt(game, "activityeventnum", 0) > 0);
        } finally {
            PullManager.getInstance().schedulePollAd(true);
        }

        // Counts match exactly what was posted: two system messages, one service message and one
        // activity.
        assertEquals(2, counts[0]);
        assertEquals(1, counts[1]);
        assertEquals(2, VariableManager.getInstance().getMsgNum());
        assertEquals(1, PreferenceUtils.loadInt(game, "cseventnum", 0));
        assertEquals("1", PreferenceUtils.loadString(game, "cseventtag", ""));
        assertEquals(1, PreferenceUtils.loadInt(game, "activityeventnum", 0));
        assertEquals("1", PreferenceUtils.loadString(game, "activityeventtag", ""));
    }
}

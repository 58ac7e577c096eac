package us.ixnovio.k3000000018.c3101000001;

import android.view.View;

import com.ixnovio.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start (see README): runs the example game under Robolectric, as its host, through the real
 * manifest and resources, lets the main looper run, prints what the screen shows and saves a PNG
 * of it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        // The stand-in servers, on this machine; the platform's addresses point at them.
        StubServer.get();
        ActivityController<ExampleGameActivity> controller =
                Robolectric.buildActivity(ExampleGameActivity.class).setup();
        Screen.idle();
        View top = Screen.top(controller.get());
        System.out.println("== The screen shows:");
        for (String text : Screen.texts(top)) {
            System.out.println("   " + text);
        }
        File png = Screen.save(top, "start");
        System.out.println("== Saved " + png.getAbsolutePath());
    }
}

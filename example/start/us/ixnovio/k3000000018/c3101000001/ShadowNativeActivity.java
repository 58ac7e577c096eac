/*
 * Replaces NativeActivity.onCreate under Robolectric with a direct call into Activity.onCreate. An
 * activity built on NativeActivity is then created without loading any native code, while the
 * Activity setup that every onCreate chain must reach still runs.
 */
package us.ixnovio.k3000000018.c3101000001;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric, as the host, has no native game engine to load: NativeActivity.onCreate is run as
 * a plain Activity.onCreate, so a Kick9NativeActivity starts without one.
 */
@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {

    @RealObject
    private NativeActivity realActivity;

    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
        // @Direct calls the real Activity.onCreate past any shadow; reaching it satisfies
        // Android's check that super.onCreate was called.
        reflector(ActivityReflector.class, realActivity).onCreate(savedInstanceState);
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        void onCreate(Bundle savedInstanceState);
    }
}

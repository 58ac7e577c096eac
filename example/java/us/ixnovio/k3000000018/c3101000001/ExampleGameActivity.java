/*
 * Runs a game activity on top of the platform. It sets the platform's configuration before the
 * parent's onCreate, shows a single status line as its content, registers one LOGIN and one FINISH
 * callback with KNPlatformListener, and only then opens the platform's login activity. The LOGIN
 * callback rewrites the status with the player's nickname and uid. The FINISH callback closes the
 * activity.
 */
package us.ixnovio.k3000000018.c3101000001;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNInitConfiguration.KNPlatformMarket;
import com.ixnovio.platform.KNInitConfiguration.KNPlatformRegion;
import com.ixnovio.platform.KNInitConfiguration.KNPlatformServerMode;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.KNPlatformListener;
import com.ixnovio.platform.cocos2dx.Kick9NativeActivity;
import com.ixnovio.platform.login.KNPlatformLoginActivity;

/**
 * An example game: it does what a game's activity does with the platform. It hands the platform
 * its configuration, lets Kick9NativeActivity forward its lifecycle, registers the callbacks, and
 * opens the platform's login.
 */
public class ExampleGameActivity extends Kick9NativeActivity {

    public static final String APP_ID = "3101000001";
    public static final String APP_KEY = "example-app-key";

    private TextView status;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate because KNPlatform.onCreate saves the server mode, fetches
        // banner weights and registers for push only when a configuration is already in place.
        KNPlatform.getInstance().setConfiguration(new KNInitConfiguration(APP_ID, APP_KEY,
                KNPlatformServerMode.SANDBOX, KNPlatformRegion.US, KNPlatformMarket.GOOGLE_PLAY));
        super.onCreate(savedInstanceState);

        // Kept in a field so the LOGIN callback, which runs later, can rewrite the same view.
        status = new TextView(this);
        status.setText("Example game: not logged in");
        setContentView(status);

        // KNPlatformListener keeps one callback per type, so this replaces any LOGIN callback set
        // earlier, for instance by a previous instance of this activity.
        KNPlatformListener.getInstance().setPlatformCallback(KNPlatformListener.TYPE.LOGIN,
                new KNPlatformListener.PlatformCallback() {
                    @Override
                    public void finishLogin(String uid, String nickname, String sessionId) {
                        status.setText("Example game: logged in as " + nickname + " (" + uid + ")");
                    }

                    @Override
                    public void finishGame() {
                    }
                });
        KNPlatformListener.getInstance().setPlatformCallback(KNPlatformListener.TYPE.FINISH,
                new KNPlatformListener.PlatformCallback() {
                    @Override
                    public void finishLogin(String uid, String nickname, String sessionId) {
                    }

                    @Override
                    public void finishGame() {
                        finish();
                    }
                });

        // Started last, after both callbacks are registered, so the login finds them in place when
        // it reports back.
        startActivity(new Intent(this, KNPlatformLoginActivity.class));
    }
}

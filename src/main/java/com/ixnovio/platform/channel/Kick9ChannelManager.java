/*
 * Kick9ChannelManager is a process-wide singleton that gives a game one entry point for channel
 * lifecycle hooks, login and logout. It also declares the callback interfaces for channel charge,
 * exit and login events. Each hook takes the caller's Context or Activity. All results are passed
 * as a HashMap of response information, so the keys a listener can expect depend on the code that
 * fills these maps.
 */
package com.ixnovio.platform.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public class Kick9ChannelManager
{

    public static final String TAG = "Kick9ChannelManager";

    /**
     * Stays null until getInstance first runs and then holds that single instance for the life of
     * the process.
     */
    private static Kick9ChannelManager manager                           = null;

    private KNPlatformChannelListener  listener  = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call. The
     * private constructor makes this the only way to get one.
     */
    public static Kick9ChannelManager getInstance()
    {
        if (Kick9ChannelManager.manager == null)
        {
            Kick9ChannelManager.manager = new Kick9ChannelManager();
        }

        return Kick9ChannelManager.manager;
    }

    private Kick9ChannelManager()
    {

    }

    public void applicationInit(final Context context)
    {

    }

    public void applicationDestroy(final Context context)
    {

    }

    public void onCreate(final Context context)
    {

    }

    public void onResume(final Context context)
    {
    }

    public void onStop(final Context context)
    {
    }

    public void onPause(final Context context)
    {
    }

    public void onRestart(final Context context)
    {
    }

    public void onNewIntent(final Context context)
    {
    }

    public void onActivityResult(final Context context, final int rquestCode, final int resultCode,
            final Intent data)
    {

    }

    public void login(final Activity activity, Object customData)
    {

    }

    public void logout(final Activity activity, Object customData)
    {

    }

    public void setListener(KNPlatformChannelListener listener)
    {

    }


    /**
     * Charge results go to onSuccess or onFailed, each with the response details as a key/value
     * map.
     */
    public interface KNPlatformChannelChargeCallback
    {
        public void onSuccess(HashMap<String, Object> responseInformation);

        public void onFailed(HashMap<String, Object> responseInformation);
    }

    /**
     * Either the exit goes ahead, reported through onExit, or the implementer is asked to show a
     * confirmation through onComfirmDialogNeeded.
     */
    public interface KNPlatformChannelExitCallback
    {
        public void onExit(HashMap<String, Object> responseInformation);

        public void onComfirmDialogNeeded(HashMap<String, Object> responseInformation);
    }

    /**
     * Receives the outcome of login and logout, each with a response-information map.
     */
    public interface KNPlatformChannelListener
    {
        public void onLoginSuccess(HashMap<String, Object> responseInformation);

        public void onLoginFailed(HashMap<String, Object> responseInformation);

        public void onLogout(HashMap<String, Object> responseInformation);
    }
}

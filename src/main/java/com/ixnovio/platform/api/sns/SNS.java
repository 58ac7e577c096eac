/*
 * Singleton that starts the platform dashboard in bind mode for Facebook, Google+ or Twitter and
 * keeps one listener per provider. Each bind method stores the caller's listener, then launches
 * KNPlatformDashboardActivity from the platform's root activity with the provider's id taken from
 * KNInitConfiguration. The getters let other code fetch the stored listener to report the bind
 * result. The setters replace a listener without launching anything.
 */
package com.ixnovio.platform.api.sns;

import android.app.Activity;
import android.content.Intent;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.api.Error;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;

/**
 * Binding of SNS accounts through the platform dashboard.
 */
public class SNS {


	/**
	 * Created lazily by getInstance; this single shared instance holds all three listeners, so a
	 * later bind or set call for the same provider replaces the earlier listener.
	 */
	private static SNS instance;
    private FacebookBindListener facebookBindListener;
    private GooglePlusBindListener googlePlusBindListener;
    private TwitterBindListener twitterBindListener;

    private SNS() {
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized SNS getInstance() {
        if (instance == null) {
            instance = new SNS();
        }
        return instance;
    }

    /**
     * Opens the dashboard to bind a Facebook account; the result is reported to the given listener.
     * @param listener receives the bind result
     */
    public void bindFacebook(FacebookBindListener listener){
        // Stored before the activity starts, so the listener is already in place by the time the
        // dashboard runs.
        facebookBindListener = listener;
        Activity activity = KNPlatform.getInstance().getRootActivity();

        Intent intent = new Intent();
        intent.setClass(activity, KNPlatformDashboardActivity.class);
        // The three bind methods differ only in the listener field they set and in the provider id
        // passed here under "sns".
        intent.putExtra("isBindSNS", true);
        intent.putExtra("sns", KNInitConfiguration.facebookPid);
        activity.startActivity(intent);
    }

    public void bindGooglePlus(GooglePlusBindListener listener){
        googlePlusBindListener = listener;
        Activity activity = KNPlatform.getInstance().getRootActivity();

        Intent intent = new Intent();
        intent.setClass(activity, KNPlatformDashboardActivity.class);
        intent.putExtra("isBindSNS", true);
        intent.putExtra("sns", KNInitConfiguration.googlePlusPid);
        activity.startActivity(intent);
    }

    public void bindTwitter(TwitterBindListener listener){
        twitterBindListener = listener;
        Activity activity = KNPlatform.getInstance().getRootActivity();

        Intent intent = new Intent();
        intent.setClass(activity, KNPlatformDashboardActivity.class);
        intent.putExtra("isBindSNS", true);
        intent.putExtra("sns", KNInitConfiguration.twitterPid);
        activity.startActivity(intent);
    }

    /**
     * Replaces the stored listener without opening the dashboard; passing null clears it.
     */
    public void setFacebookBindCallback(FacebookBindListener listener){
        facebookBindListener = listener;
    }

    public void setGooglePlusBindCallback(GooglePlusBindListener listener){
        googlePlusBindListener = listener;
    }

    public void setTwitterBindCallback(TwitterBindListener listener){
        twitterBindListener = listener;
    }

    public FacebookBindListener getFacebookBindListener(){
        return facebookBindListener;
    }

    public GooglePlusBindListener getGooglePlusBindListener(){
        return googlePlusBindListener;
    }

    public TwitterBindListener getTwitterBindListener(){
        return twitterBindListener;
    }

    public interface FacebookBindListener {
        public void onFacebookBindError(Error error);

        public void onFacebookBindComplete();

        public void onFacebookBindComplete(String extra);
    }

    public interface GooglePlusBindListener {
        public void onGooglePlusBindError(Error error);

        public void onGooglePlusBindComplete();

        public void onGooglePlusBindComplete(String extra);
    }

    /**
     * Unlike the other two listeners, this one has no completion callback that takes an extra
     * string.
     */
    public interface TwitterBindListener {
        public void onTwitterBindError(Error error);

        public void onTwitterBindComplete();

    }

}

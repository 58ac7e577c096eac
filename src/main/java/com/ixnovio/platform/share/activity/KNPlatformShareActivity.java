/*
 * Hosts a Facebook share or leaderboard score post. The caller puts the job in the static field
 * before starting the activity. onCreate picks the controller by the job's type and hands it this
 * activity and a Handler. Results of activities that the controller starts come back through
 * onActivityResult and go to KNPlatformLifeCycle. The job field is the only input, so it must be
 * set before the activity is created.
 */
package com.ixnovio.platform.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.ixnovio.platform.KNPlatformLifeCycle;
import com.ixnovio.platform.api.share.FacebookShareLinkItem;
import com.ixnovio.platform.api.share.FacebookSharePhotoItem;
import com.ixnovio.platform.api.share.FacebookShareVideoItem;
import com.ixnovio.platform.share.facebook.FacebookLeaderboardController;
import com.ixnovio.platform.share.facebook.FacebookShareLinkController;
import com.ixnovio.platform.share.facebook.FacebookSharePhotoController;
import com.ixnovio.platform.share.facebook.FacebookShareVideoController;

/**
 * The platform activity a Facebook share or score post runs in: Share starts it with the job, the
 * controllers finish it when the job ends, and it hands the share dialog's result on to
 * KNPlatformLifeCycle, which passes it to the controller waiting for it.
 */
public class KNPlatformShareActivity extends Activity {

    /** A share item, or a score (a String) to post. */
    public static Object job;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, so it posts to the main thread's looper.
        Handler handler = new Handler();
        if (job instanceof FacebookShareLinkItem) {
            FacebookShareLinkController.getInstance().publishFacebookShareLink(this, handler, (FacebookShareLinkItem) job);
        } else if (job instanceof FacebookSharePhotoItem) {
            FacebookSharePhotoController.getInstance().publishFacebookSharePhoto(this, handler, (FacebookSharePhotoItem) job);
        } else if (job instanceof FacebookShareVideoItem) {
            FacebookShareVideoController.getInstance().publishFacebookShareVideo(this, handler, (FacebookShareVideoItem) job);
        } else {
            // Anything that is not one of the three share items is cast to the score String; an
            // object of another type throws ClassCastException here.
            FacebookLeaderboardController.getInstance().setLeaderboardScore(this, (String) job);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after the super call, so the lifecycle can route the share dialog's result to
        // the controller waiting for it.
        KNPlatformLifeCycle.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }
}

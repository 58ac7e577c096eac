/*
 * Every call here hands its work to another screen. It parks the listener in a static field,
 * either this class's or the target activity's. It parks the job, a share item or a score string,
 * in KNPlatformShareActivity.job, then starts the activity from the platform's root activity. Each
 * call overwrites these statics, so a second call made before the first ends replaces the first's
 * job and listener. The like-button activity learns what to do from the "type" extra, "show" or
 * "hide", plus the url and bounds when showing.
 */
package com.ixnovio.platform.api.share;

import android.app.Activity;
import android.content.Intent;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.api.Error;
import com.ixnovio.platform.share.activity.FacebookLikeViewActivity;
import com.ixnovio.platform.share.activity.KNPlatformShareActivity;

import java.util.List;

/**
 * Facebook sharing for the game. A share (a link, photos, a video) and a score post run in the
 * platform's share activity, which the controllers finish when done; they report to shareListener
 * and facebookSetLeaderboardScoreListener. The like button shows in FacebookLikeViewActivity.
 * The leaderboard is read with FacebookLeaderboardController.getLeaderboardScores, and Facebook ids
 * become platform ids with FaceBookID2Kick9ID.getK9IdsFromFacebookIds.
 */
public class Share {

	/**
	 * Written by every link, photo and video share and by nothing else; the score post has its own
	 * listener field below.
	 */
	public static ShareListener shareListener;
	public static FacebookSetLeaderboardScoreListener facebookSetLeaderboardScoreListener;

	public static void facebookShareLink(FacebookShareLinkItem item, ShareListener listener) {
		share(item, listener);
	}

	public static void facebookSharePhoto(FacebookSharePhotoItem item, ShareListener listener) {
		share(item, listener);
	}

	public static void facebookShareVideo(FacebookShareVideoItem item, ShareListener listener) {
		share(item, listener);
	}

	/**
	 * The score travels as a plain String in the same job field the shares use, so starting a
	 * score post replaces any share job still parked there.
	 */
	public static void facebookSetLeaderboardScore(String score, FacebookSetLeaderboardScoreListener listener) {
		facebookSetLeaderboardScoreListener = listener;
		KNPlatformShareActivity.job = score;
		start(KNPlatformShareActivity.class, new Intent());
	}

	/**
	 * Shows Facebook's like button for the page at url, at the given place and size (pixels).
	 */
	public static void showFacebookLikeButton(String url, int left, int top, int width, int height,
			isFacebookLikeButtonClickListener listener) {
		// The listener lives in a static of the activity, so it stays set after a hide and is only
		// replaced by the next show.
		FacebookLikeViewActivity.listener = listener;
		start(FacebookLikeViewActivity.class, new Intent().putExtra("type", "show").putExtra("url", url)
				.putExtra("left", left).putExtra("top", top).putExtra("width", width).putExtra("height", height));
	}

	public static void hideFacebookLikeButton() {
		// Only the "type" extra is sent; a hide carries no url or bounds.
		start(FacebookLikeViewActivity.class, new Intent().putExtra("type", "hide"));
	}

	private static void share(FacebookShareItem item, ShareListener listener) {
		shareListener = listener;
		KNPlatformShareActivity.job = item;
		start(KNPlatformShareActivity.class, new Intent());
	}

	/**
	 * The root activity is the context of every start, so KNPlatform's root activity must already
	 * be set; setClass overrides any component the intent already had.
	 */
	private static void start(Class<? extends Activity> activityClass, Intent intent) {
		Activity activity = KNPlatform.getInstance().getRootActivity();
		activity.startActivity(intent.setClass(activity, activityClass));
	}

	public interface ShareListener {
		void onComplete();

		void onError(Error error);
	}

	public interface FacebookSetLeaderboardScoreListener {
		void onComplete();

		void onError(Error error);
	}

	public interface FacebookGetLeaderboardScoresListener {
		void onComplete(List<FacebookScoreItem> scores);

		void onError(Error error);
	}

	public interface FindKick9IDsFromFaceBookIDsListener {
		void onComplete(String result);

		void onError(Error error);
	}

	public interface isFacebookLikeButtonClickListener {
		void onComplete(String result);
	}
}

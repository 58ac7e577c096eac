/*
 * Posts a player's score to the Facebook Graph API and reads back the app's score list, reporting
 * each outcome through listeners. setLeaderboardScore checks that an app id resource, a score, an
 * access token and the "publish_actions" permission are all present. It then hands off to
 * doSetLeaderboardScore, which sends an asynchronous POST. Results of the POST go to the static
 * Share.facebookSetLeaderboardScoreListener. getLeaderboardScores instead takes its listener as an
 * argument and turns the "data" array of the GET response into FacebookScoreItem objects. Both
 * flows read the current access token from the SDK at call time rather than keeping one.
 */
package com.ixnovio.platform.share.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.ixnovio.platform.api.Error;
import com.ixnovio.platform.api.share.FacebookScoreItem;
import com.ixnovio.platform.api.share.Share;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FacebookLeaderboardController {
	private static final String TAG = "FacebookLeaderboardController";

	/**
	 * Created lazily by getInstance; the synchronized getter keeps two threads from building
	 * separate instances.
	 */
	private static FacebookLeaderboardController instance;

	public static synchronized FacebookLeaderboardController getInstance()
	{
		if (instance == null)
		{
			instance = new FacebookLeaderboardController();
		}
		return instance;
	}
	
	private CallbackManager callbackManager;

	public CallbackManager getCallbackManager() {
		return callbackManager;
	}

	/**
	 * 发布分数
	 * @param activity
	 * @param score
	 */
	public void setLeaderboardScore(Activity activity,String score)
	{
		KLog.d(TAG, "setLeaderboardScore");
		// The app id is used only as a gate here, but getLeaderboardScores also puts it in the
		// request path.
		String appid = KNPlatformResource.getInstance().getString(activity,"k9_facebook_login_appid");
		// An empty string counts as missing, the same as null, for both the app id and the score.
		if(!TextUtils.isEmpty(appid) && !TextUtils.isEmpty(score)){
			if(AccessToken.getCurrentAccessToken()!=null){
				// Only a token that was granted "publish_actions" may post, so a logged-in user
				// without that grant still gets -1006.
				if(AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions")){
					// The request is asynchronous, so the activity finishes at once and the result
					// reaches the static listener later, after the activity is gone.
					doSetLeaderboardScore(score);
					activity.finish();
				}else{
					// Every failure branch finishes the activity before notifying the listener, so
					// the listener cannot rely on that activity.
					activity.finish();
					Error error = new Error();
					error.setCode(-1006);
					error.setMessage("facebook permission error");
					if (Share.facebookSetLeaderboardScoreListener != null)
						Share.facebookSetLeaderboardScoreListener.onError(error);
				}
				
			}else{
				activity.finish();
				Error error = new Error();
				// -1005 is shared with the missing app id or score case below, so only the message
				// tells the two apart.
				error.setCode(-1005);
				error.setMessage("facebook accesstoken is null");
				if (Share.facebookSetLeaderboardScoreListener != null)
					Share.facebookSetLeaderboardScoreListener.onError(error);
			}
		}else{
			activity.finish();
			Error error = new Error();
			error.setCode(-1005);
			error.setMessage("facebook appid or score is null");
			if (Share.facebookSetLeaderboardScoreListener != null)
				Share.facebookSetLeaderboardScoreListener.onError(error);
		}
		
	}
	
	private void doSetLeaderboardScore(String score){
		KLog.d(TAG, "doSetLeaderboardScore");
		// The score goes out as a string form parameter exactly as given; no numeric check is
		// made.
		Bundle params = new Bundle();
        params.putString("score", score);

        new GraphRequest(
        	    AccessToken.getCurrentAccessToken(),
        	    "/me/scores",
        	    params,
        	    HttpMethod.POST,
        	    new GraphRequest.Callback() {
        	        public void onCompleted(GraphResponse graphresponse) {
        	             // handle the result
        	        	if(graphresponse!=null){
        	        		KLog.d(TAG, graphresponse.toString());
        	        		// Any response that carries a JSON body counts as success, and its
        	        		// contents are not inspected; a response without one is reported as
        	        		// -3.
        	        		if(graphresponse.getJSONObject()!=null){
        	        			if (Share.facebookSetLeaderboardScoreListener != null)
        	        				Share.facebookSetLeaderboardScoreListener.onComplete();
        	        		}else{
        	        			Error error = new Error();
        	        			error.setCode(-3);
        	        			error.setMessage("null response");
        	        			if (Share.facebookSetLeaderboardScoreListener != null)
        	        				Share.facebookSetLeaderboardScoreListener.onError(error);
        	        		}
        	        	}else{
        	        		Error error = new Error();
        	    			error.setCode(-3);
        	    			error.setMessage("null response");
        	    			if (Share.facebookSetLeaderboardScoreListener != null)
        	    				Share.facebookSetLeaderboardScoreListener.onError(error);
        	        	}
        	         }
        	}).executeAsync();
	}
	
	/**
	 * The listener is called without a null check, so callers must pass a non-null one; the
	 * activity is only used to read the app id and is not finished.
	 */
	public void getLeaderboardScores(Activity activity,final Share.FacebookGetLeaderboardScoresListener facebookGetLeaderboardScoresListener){
		KLog.d(TAG, "getLeaderboardScores");
		String appid = KNPlatformResource.getInstance().getString(activity,"k9_facebook_login_appid");
		if(!TextUtils.isEmpty(appid)){
			// Unlike setLeaderboardScore, no token or permission check is made, so a null current
			// token is passed to the request as is.
			new GraphRequest(
	        	    AccessToken.getCurrentAccessToken(),
	        	    "/"+appid+"/scores",
	        	    null,
	        	    HttpMethod.GET,
	        	    new GraphRequest.Callback() {
	        	        public void onCompleted(GraphResponse graphresponse) {
	        	             // handle the result
	        	        	if(graphresponse!=null){
	        	        		KLog.d(TAG, graphresponse.toString());
	        	        		if(graphresponse.getJSONObject()!=null){
	        	        			List<FacebookScoreItem> leaderboardList = new ArrayList<FacebookScoreItem>();
									try {
										// Assumes the body holds a top-level "data" array; each
										// element becomes one item in the same order, and an empty
										// array gives an empty list.
										JSONArray array = graphresponse.getJSONObject().getJSONArray("data");
										for (int i=0; i<array.length(); i++) {
											FacebookScoreItem facebookScoreItem = new FacebookScoreItem();
											// The test is a substring match on the element's
											// serialized text. For example,
											// {"score":120,"user":{"name":"A","id":"1"}} sets name
											// "A" and id "1", and an element without that text
											// leaves name and id unset.
											if(array.getJSONObject(i).toString().contains("user")){
												facebookScoreItem.setName(array.getJSONObject(i).optJSONObject("user").optString("name"));
												facebookScoreItem.setId(array.getJSONObject(i).optJSONObject("user").optString("id"));
											}
											if(array.getJSONObject(i).toString().contains("score")){
												// optString turns a numeric score into text, so 120
												// becomes "120".
												facebookScoreItem.setScore(array.getJSONObject(i).optString("score"));
											}
											leaderboardList.add(facebookScoreItem);
										}
										facebookGetLeaderboardScoresListener.onComplete(leaderboardList);
									} catch (JSONException e) {
										// A parse failure, such as a body without a "data" array,
										// gives -3.
										e.printStackTrace();
										Error error = new Error();
										error.setCode(-3);
										error.setMessage("bad response");
										facebookGetLeaderboardScoresListener.onError(error);
									}
	        	        		}else{
	        	        			Error error = new Error();
	        	        			error.setCode(-3);
	        	        			error.setMessage("null response");
	        	        			facebookGetLeaderboardScoresListener.onError(error);
	        	        		}
	        	        	}else{
	        	        		Error error = new Error();
	        	    			error.setCode(-3);
	        	    			error.setMessage("null response");
	        	    			facebookGetLeaderboardScoresListener.onError(error);
	        	        	}
	        	         }
	        	}).executeAsync();
		}else{
			// With no app id, the listener is called synchronously, before this method returns.
			Error error = new Error();
			error.setCode(-1005);
			error.setMessage("appid is null");
			facebookGetLeaderboardScoresListener.onError(error);
		}
	}
	
}

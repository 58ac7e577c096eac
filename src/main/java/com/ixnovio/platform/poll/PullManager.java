/*
 * Polls the platform server every five minutes for message counts, feature switches and activity
 * notices, and stores the results in preferences, VariableManager and listener callbacks. One
 * shared instance owns a Timer whose task calls pull() and then pullActivity() on each tick. Each
 * call builds a signed URL from the stored user id, sends it through a newly created Volley queue,
 * and handles the JSON reply in a listener. schedulePollAd(false) starts or restarts the timer,
 * and schedulePollAd(true) or clear() cancel it; only clear() sets the stop flag that getIsStop()
 * reports.
 */
package com.ixnovio.platform.poll;

import android.app.Activity;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.KNPlatformListener;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.dashboard.home.GetActivityRequestModel;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.login.VariableManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PullManager {
	
	private static final String TAG = "PullManager";
	
	private static PullManager instance;
	private Timer timer;
	/**
	 * Static, and set to true only by clear() in this class; schedulePollAd does not reset it.
	 */
	private static boolean isStop=false;
	
	/**
	 * schedulePollAd(false) cancels this timer and schedules on a new one, so this instance only
	 * matters until then.
	 */
	private PullManager(){
		timer = new Timer(false);
	}
	
	/**
	 * Creates the single instance lazily; synchronized so that two threads calling first at the
	 * same time cannot create two instances.
	 */
	public static synchronized PullManager getInstance(){
		if(instance==null)
			instance=new PullManager();
		return instance;
	}
	
	public boolean getIsStop(){
		return isStop;
	}
	
	/**
	 * Requests the system data endpoint with the stored uid and login token, both empty strings
	 * when absent. A reply whose error is 0 updates the message counts, the customer-service event
	 * keys and the hide switches.
	 */
	private void pull(){
		PullRequestModel model = new PullRequestModel();
		model.setBasicParams();
		String id = PreferenceUtils.loadString(
				KNPlatform.getInstance().getRootActivity(), "user_id", "");
		String token = PreferenceUtils.loadString(
				KNPlatform.getInstance().getRootActivity(), "login_token", "");
		model.setUid(id);
		model.setToken(token);
		
		KLog.d(TAG, model.toUrl());
		// Captured once for the reply handler, so the customer-service event keys are written
		// through the activity that was current when the request was built.
		final Activity activity = KNPlatform.getInstance().getRootActivity();
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}

		};
		Map<String, String> params = new HashMap<String, String>();
		CustomVolleyRequest cr = new CustomVolleyRequest(model.toUrl(),
				params, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						KLog.d(TAG, response.toString());
						// A reply with no "error" key, or with a negative code or a code of 20 or
						// more, changes nothing.
						if(response.has("error")){
							int errorcode=response.optInt("error");
							if (errorcode > 0
									&& errorcode < 20) {
								// error codes 1-19 are ignored
							} else if (errorcode == 0) {
								// Both counts must be present. Each is parsed from its string
								// form, so a non-numeric value makes Long.parseLong throw
								// NumberFormatException inside the listener.
								if (response.has("sys_msg_count")
										&& response.has("cs_msg_count")) {
									long sysMessageCount = Long
											.parseLong(response
													.optString("sys_msg_count"));
									long csMessageCount = Long
											.parseLong(response
													.optString("cs_msg_count"));

									// A zero system count leaves the count in VariableManager and
									// the callback untouched.
									if (sysMessageCount > 0) {
										VariableManager.getInstance()
												.setMsgNum(sysMessageCount);
										if(KNPlatformListener.getInstance().getPlatformSystemMessageCallback()!=null){
											KNPlatformListener.getInstance().getPlatformSystemMessageCallback().onNewSystemMessages(sysMessageCount);
										}
									}

									if (csMessageCount > 0) {
										VariableManager.getInstance()
												.setCsNum(csMessageCount);
										if(KNPlatformListener.getInstance().getPlatformCustomServiceCallback()!=null){
											KNPlatformListener.getInstance().getPlatformCustomServiceCallback().onNewCustomeServiceMessages(csMessageCount);
										}
										// A positive count marks the customer-service event as
										// pending (tag "1", status 0), and a zero count resets the
										// three keys to 0, "-1" and -1. The int cast truncates
										// counts above Integer.MAX_VALUE.
										PreferenceUtils.saveInt(activity, "cseventnum", (int)csMessageCount);
										PreferenceUtils.saveString(activity, "cseventtag", "1");
										PreferenceUtils.saveInt(activity, "cseventstatus", 0);
									} else {
										PreferenceUtils.saveInt(activity, "cseventnum", 0);
										PreferenceUtils.saveString(activity, "cseventtag", "-1");
										PreferenceUtils.saveInt(activity, "cseventstatus", -1);
									}
								}
								
								// The raw integers are stored as they are under the two hide keys.
								if (response
										.has("gamelist_status")) {
									int status = response
											.optInt("gamelist_status");
									PreferenceUtils
											.saveInt(KNPlatform.getInstance().getRootActivity().getApplicationContext(), 
													"game_center_is_hide", status);
								}
								if (response
										.has("toolset_status")) {
									int status = response
											.optInt("toolset_status");
									PreferenceUtils
											.saveInt(KNPlatform.getInstance().getRootActivity().getApplicationContext(), 
													"tool_set_is_hide", status);
								}
								if (response
										.has("cs_info")) {
									// Only the presence of cs_info matters here: the type is set
									// to 0 whatever the object holds.
									response.optJSONObject("cs_info");
									VariableManager.getInstance().setCsType(0);
								}
							}
						}
					}
				}, errorListener);

		// Every poll creates and starts its own request queue instead of reusing one.
		RequestQueue mQueue = Volley.getInstance().newRequestQueue(
				KNPlatform.getInstance().getRootActivity().getApplicationContext());
		mQueue.add(cr);
		mQueue.start();
	}
	
	/**
	 * In seconds: 5*60 = 300 s, which becomes 300000 ms when scheduled.
	 */
	private static final long pollInterval = 5*60;

	/**
	 * When stop is true, cancels and drops the timer. Otherwise it cancels any running timer and
	 * schedules on a new one, because a cancelled java.util.Timer accepts no further tasks.
	 */
	public void schedulePollAd(boolean stop) {
		if(stop){
			if(timer!=null){
				timer.cancel();
				timer=null;
			}
		}else{
			long timeInterval = pollInterval*1000;
			if(timer!=null)
				timer.cancel();
			timer=new Timer(false);
			// A delay of 0 runs the first poll at once and then every 300000 ms at a fixed rate,
			// on the timer's non-daemon thread.
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					pull();
					pullActivity();
				}
			}, 0, timeInterval);
		}
	}
	
	/**
	 * Unlike schedulePollAd(true), this also sets the stop flag, but only when a timer was active.
	 */
	public void clear(){
		if(timer!=null){
			timer.cancel();
			timer = null;
			isStop = true;
		}
	}
	
	/**
	 * The last saved activity reply, reloaded from preferences before each request and compared
	 * against the new reply in the listener.
	 */
	private String storedActivityResponse;
	
	/**
	 * Requests the activity endpoint with the stored uid and copies the reply into the activity
	 * event preferences. It skips all of that when the reply text equals the saved reply.
	 */
	private void pullActivity() {
		GetActivityRequestModel model = new GetActivityRequestModel();
		model.setBasicParams();
		String id = PreferenceUtils.loadString(
				KNPlatform.getInstance().getRootActivity(), "user_id", "");
		model.setUid(id);

		KLog.d(TAG, model.toUrl());

		storedActivityResponse = PreferenceUtils.loadString(
				KNPlatform.getInstance().getRootActivity(), model.getPath(), "");
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				KLog.d(TAG, "get activity onError");
				error.printStackTrace();
			}

		};
		Map<String, String> params = new HashMap<String, String>();
		CustomVolleyRequest cr = new CustomVolleyRequest(model.toUrl(),
				params, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						KLog.d(TAG, "get activity=" + response.toString());
						// unchanged since the last stored response
						if(storedActivityResponse.equals(response.toString())){
							return;
						}
						if (response.has("error")) {
							int errorcode = response.optInt("error");
							if (errorcode > 0
									&& errorcode < 20) {
								// error codes 1-19 are ignored
							} else if (errorcode == 0) {
								final Activity activity = KNPlatform.getInstance().getRootActivity();
								// The key is the path of a fresh model, which is the same key used
								// above to load storedActivityResponse.
								PreferenceUtils.saveString(activity, 
										(new GetActivityRequestModel()).getPath(), response.toString());
								if(response.has("data")){
									JSONObject data = response.optJSONObject("data");
									if(data.has("unread_num")){
										int unread_num = data.optInt("unread_num");
										PreferenceUtils.saveInt(activity, "activityeventnum", unread_num);
										// With unread_num > 0 and a status, the tag becomes "1"
										// and the status is the server's. With unread_num <= 0 and
										// a status, the tag is "-1" and the status -1. With no
										// status, only the status is set to -1 and the tag keeps
										// its old value. For example, {"unread_num":3,"status":2}
										// stores 3, "1" and 2.
										if(data.has("status")){
											if(unread_num>0){
												PreferenceUtils.saveString(activity, "activityeventtag", "1");
												PreferenceUtils.saveInt(activity, "activityeventstatus", data.optInt("status"));
											}else{
												PreferenceUtils.saveString(activity, "activityeventtag", "-1");
												PreferenceUtils.saveInt(activity, "activityeventstatus", -1);
											}
										}else{
											PreferenceUtils.saveInt(activity, "activityeventstatus", -1);
										}
									}else{
										// Without unread_num, all three activity keys are reset to
										// 0, "-1" and -1; a reply with no "data" key writes none
										// of them.
										PreferenceUtils.saveInt(activity, "activityeventnum", 0);
										PreferenceUtils.saveString(activity, "activityeventtag", "-1");
										PreferenceUtils.saveInt(activity, "activityeventstatus", -1);
									}
								}
							}
						}
					}

				}, errorListener);

		RequestQueue mQueue = Volley.getInstance().newRequestQueue(
				KNPlatform.getInstance().getRootActivity().getApplicationContext());
		mQueue.add(cr);
		mQueue.start();
	}
	
}

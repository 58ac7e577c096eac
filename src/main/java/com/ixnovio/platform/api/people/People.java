/*
 * Fetches a user profile from the platform server through a Volley request and reports the result
 * to a GetPeopleListener; it also stores game role and server values in preferences. getUser and
 * getCurrentUser first check whether the last session request failed. If it did, they ask
 * LoginController to refresh the session and send the profile request only after that succeeds;
 * otherwise they report code -4. _getUser builds the request URL through GetPeopleModel with the
 * user id and session id held by VariableManager, then parses the JSON reply into a User. The
 * caller learns the outcome through onComplete with the User, or through onError with -2, -3, -4
 * or the server's own error code.
 */
package com.ixnovio.platform.api.people;

import android.app.Activity;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.api.Error;
import com.ixnovio.platform.api.requestmodel.GetPeopleModel;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.ui.CustomProgressDialog;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class People {
	
	private static final String TAG = "People";

	/**
	 * Callback for a profile fetch: onComplete receives the parsed User, and onError receives an
	 * Error carrying either a negative local code or the server's nonzero error code.
	 */
	public interface GetPeopleListener {
		public void onComplete(User user);

		public void onError(Error error);
	}

	private static CustomProgressDialog loadingDialog;

	/**
	 * Fetches the profile for kuid. When the session request has not failed, the request goes out
	 * at once. Otherwise the session is refreshed first, and a refresh failure is reported as code
	 * -4 with the localized session-update message, without contacting the profile endpoint.
	 */
	public static void getUser(final String kuid, final GetPeopleListener listener_) {
		if (!LoginController.getInstance().isSessionRequestFailed()) {
			_getUser(kuid, listener_);
		}else {
			LoginController.getInstance().updateSessionId(new LoginController.UpdateSessionIdListener() {
				
				@Override
				public void onError() {
					Error e = new Error();
					e.setCode(-4);
					e.setMessage(KNPlatformResource.getInstance().getString(
							KNPlatform.getInstance().getRootActivity(),
							"k9_openapi_session_udpate_failed"));
					
					listener_.onError(e);
				}
				
				@Override
				public void onComplete() {
					_getUser(kuid, listener_);

				}
			});
		}
	}

	/**
	 * Copies five game role and server values from extras into preferences under the same key
	 * names, passing null for any key the map lacks. Nothing is stored while there is no root
	 * activity or it is finishing, because that activity is the context the preferences are
	 * written through. Once that check passes, extras must be non-null.
	 */
	public static void submitExtras(HashMap<String, String> extras) {
		if (KNPlatform.getInstance().getRootActivity() == null || KNPlatform.getInstance().getRootActivity().isFinishing()) {
			return;
		}
		PreferenceUtils.saveString(
				KNPlatform.getInstance().getRootActivity(), "gameRoleId",
				extras.get("gameRoleId"));
		PreferenceUtils.saveString(
				KNPlatform.getInstance().getRootActivity(), "gameRoleName",
				extras.get("gameRoleName"));
		PreferenceUtils.saveString(
				KNPlatform.getInstance().getRootActivity(), "gameRoleLevel",
				extras.get("gameRoleLevel"));
		PreferenceUtils.saveString(
				KNPlatform.getInstance().getRootActivity(), "gameServerId",
				extras.get("gameServerId"));
		PreferenceUtils.saveString(
				KNPlatform.getInstance().getRootActivity(), "gameServerName",
				extras.get("gameServerName"));
	}

	/**
	 * Holds the listener of the most recent _getUser call. The response callbacks report to the
	 * listener of their own call, not to this field.
	 */
	static GetPeopleListener listener;

	/**
	 * Same session check and refresh flow as getUser, but it always sends the literal "me" as kuid
	 * instead of a caller-supplied value.
	 */
	public static void getCurrentUser(final GetPeopleListener listener_) {

		if (!LoginController.getInstance().isSessionRequestFailed()) {
			_getUser("me", listener_);
		}else {
			LoginController.getInstance().updateSessionId(new LoginController.UpdateSessionIdListener() {
				
				@Override
				public void onError() {
					Error e = new Error();
					e.setCode(-4);
					e.setMessage(KNPlatformResource.getInstance().getString(
							KNPlatform.getInstance().getRootActivity(),
							"k9_openapi_session_udpate_failed"));
					
					listener_.onError(e);
				}
				
				@Override
				public void onComplete() {
					_getUser("me", listener_);

				}
			});
		}
	}

	/**
	 * Sets the shared listener field and builds the URL from basic params, kuid, and the uid and
	 * session id that VariableManager holds at this moment. It then queues a CustomVolleyRequest
	 * with an empty params map. Both callbacks capture listener_ rather than reading the field, so
	 * a later call cannot redirect an earlier response.
	 */
	private static void _getUser(final String kuid, final GetPeopleListener listener_) {
		listener = listener_;
		GetPeopleModel model = new GetPeopleModel();
		model.setBasicParams();
		model.setKuid(kuid);
		final String uid = VariableManager.getInstance().getUserId();
		final String sessionId = VariableManager.getInstance().getSessionId();
		model.setUid(uid);
		model.setSessionId(sessionId);
		KLog.d(TAG, model.toUrl());
		// The root activity must be non-null here; it is dereferenced directly below and later
		// serves as the context for reading the detail preferences.
		final Activity activity = KNPlatform.getInstance().getRootActivity();
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

			}
		});
		// Any failure Volley reports becomes code -3 with the localized bad-response message; the
		// VolleyError's own details reach only the stack trace.
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(final VolleyError error) {
				error.printStackTrace();
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {

					}
				});
				Error e = new Error();
				e.setCode(-3);
				e.setMessage(KNPlatformResource.getInstance().getString(
						KNPlatform.getInstance().getRootActivity(),
						"k9_openapi_bad_response"));
				listener_.onError(e);
			}
		};

		final Map<String, String> params = new HashMap<String, String>();

		CustomVolleyRequest request = new CustomVolleyRequest(

		model.toUrl(), params,

		new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {

					}
				});
				KLog.d(TAG, response.toString());
				
				// A reply with no "error" key gives -2. An "error" of 0 with a usable "user"
				// object gives a User. Any other "error" value is passed through with the reply's
				// "msg": for example, {"error":5,"msg":"x"} reaches onError with code 5 and
				// message "x".
				if (response.has("error")) {
					int error = response.optInt("error");
					if (error == 0) {
						JSONObject user = response.optJSONObject("user");
						// optJSONObject returns null when "user" is missing or is not an object,
						// so both cases give code -2.
						if (user == null || user.equals("null")) {
							Error e = new Error();
							e.setCode(-2);
							e.setMessage(KNPlatformResource
									.getInstance()
									.getString(
											KNPlatform
													.getInstance()
													.getRootActivity(),
											"k9_openapi_unknown_response"));
							listener_.onError(e);
						} else {
						
							
							User user_ = new User();
							// Region fields arrive as strings that hold JSON objects, and each is
							// parsed again for its "code" and "name". If either string fails to
							// parse, including an empty string from a missing key, all four region
							// fields stay null, because the setters run only after both parses
							// succeed. The rest of the User is still filled in.
							try{
							String firstRegion = user.optString("first_region");
							JSONObject firstJsonObject = new JSONObject(firstRegion);
							
							String lastRegion = user.optString("last_region");
							JSONObject lastJsonObject = new JSONObject(lastRegion);
							
							user_.setFirstRegionCode(firstJsonObject.optString("code"));
							user_.setFirstRegionName(firstJsonObject.optString("name"));
							user_.setLastRegionCode(lastJsonObject.optString("code"));
							user_.setLastRegionName(lastJsonObject.optString("name"));
							
							}catch(Exception e) {
								
							}
							
							// optString returns an empty string, not null, for a missing key.
							user_.setSex(user.optString("sex"));
							user_.setBirthday(user.optString("birthday"));
							user_.setThumb(user.optString("thumb"));
							user_.setNickname(user.optString("nickname"));
							user_.setUserId(user.optString("user_id"));
							JSONObject bind_info = user
									.optJSONObject("bind_info");
							// A user without bind_info is bound to none of the networks.
							if (bind_info == null) {
								bind_info = new JSONObject();
							}
							// Binding flags are ints in the reply; optInt reads a missing key as
							// 0, which the setters turn into false.
							user_.setFacebookBound(bind_info.optInt("fb"));
							user_.setGooglePlusBound(bind_info
									.optInt("gplus"));
							user_.setTwitterBound(bind_info
									.optInt("twitter"));
							// The two detail strings come from local preferences, not from the
							// reply; a missing preference leaves the field as an empty string.
							if (PreferenceUtils.loadString(activity, "facebook_detail", "").equals("")) {
								user_.setFacebookDetail("");
							} else {
								user_.setFacebookDetail(PreferenceUtils.loadString(activity, "facebook_detail", ""));
							}
							
							if (PreferenceUtils.loadString(activity, "googleplus_detail", "").equals("")) {
								user_.setGooglePlusDetail("");
							} else {
								user_.setGooglePlusDetail(PreferenceUtils.loadString(activity, "googleplus_detail", ""));
							}
							
							listener_.onComplete(user_);

						}
					} else {
						Error e = new Error();
						e.setCode(response.optInt("error"));
						e.setMessage(response.optString("msg"));
						listener_.onError(e);

					}
				} else {
					Error e = new Error();
					e.setCode(-2);
					e.setMessage(KNPlatformResource.getInstance()
							.getString(
									KNPlatform.getInstance()
											.getRootActivity(),
									"k9_openapi_unknown_response"));
					listener_.onError(e);

				}
			}
		},

		errorListener);

		// Each call creates a new RequestQueue from the application context and starts it after
		// the request is added.
		RequestQueue mQueue = Volley.getInstance().newRequestQueue(
				KNPlatform.getInstance().getRootActivity().getApplicationContext());
		mQueue.add(request);
		mQueue.start();
	}

}

/*
 * Works as a three-step chain on one shared instance. getPreLoginAnnounce sends the request, and
 * parsePreLoginResponse shows the announcement. dispatchUpdate shows the update notice, and
 * dispatchLogin picks how to log in. The activity, handler and update notice of the latest request
 * are kept in fields so the later public steps can reach them, which means getPreLoginAnnounce
 * must run before either of those steps.
 */
package com.ixnovio.platform.prelogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.api.session.Session;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.VersionHelper;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.login.KNPlatformLoginActivity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 预登录公告接口: asks the server for the game's announcement and update notice and shows them in
 * that order, then goes on to login. In the login activity (isAsyncLogin false) every step is a
 * message to the activity's handler, which shows it in its PreLoginDialog; in game (true) the
 * controller shows them in a PreLoginDialog of its own over the given activity.
 */
public class PreLoginController {

	private static final String TAG = "PreLoginController";

	private static PreLoginController instance;

	/**
	 * Set by getPreLoginAnnounce; dispatchLogin and showDialog use it, so they need that call
	 * first.
	 */
	private Activity activity;

	private Handler handler;

	/** The in-game dialog; the login activity has its own. */
	private PreLoginDialog preLoginDialog;

	/** The update notice of the last answer, shown after the announcement. */
	private JSONObject update;

	private PreLoginController() {
	}

	public static synchronized PreLoginController getInstance() {
		if (instance == null) {
			instance = new PreLoginController();
		}
		return instance;
	}

	/** 获取预登录公告 */
	public void getPreLoginAnnounce(final Activity context, final Handler handler, final boolean isAsyncLogin) {
		KLog.d(TAG, "getPreLoginAnnounce");
		this.activity = context;
		this.handler = handler;
		// Cleared so that a failed answer, or one without a notice, cannot bring back the previous
		// request's update.
		update = null;
		PreLoginModel model = new PreLoginModel();
		model.setBasicParams();
		model.setPackageName(KNPlatform.getInstance().getPackageName());
		String requestURL = model.toUrl();
		KLog.d(TAG, requestURL);

		// In game a failed request is only logged; no retry and no login follow.
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				KLog.w(TAG, error.toString());
				if (!isAsyncLogin) {
					handler.sendEmptyMessage(KNPlatformLoginActivity.HIDE_PROGRESS_DIALOG);
					// 401: the server turns players away for a while, so the retry waits.
					if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
						handler.sendEmptyMessage(KNPlatformLoginActivity.SHOW_TIME_RETRY);
					} else {
						handler.sendEmptyMessage(KNPlatformLoginActivity.SHOW_RETRY);
					}
				}
			}
		};

		CustomVolleyRequest request = new CustomVolleyRequest(requestURL, new HashMap<String, String>(),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						KLog.d(TAG, response.toString());
						if (!isAsyncLogin) {
							handler.sendEmptyMessage(KNPlatformLoginActivity.HIDE_PROGRESS_DIALOG);
						}
						parsePreLoginResponse(response, isAsyncLogin);
					}
				}, errorListener);
		// Each call gets a new queue on the root activity's application context, not on the given
		// activity.
		RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
		mQueue.add(request);
		mQueue.start();
		if (!isAsyncLogin) {
			handler.sendEmptyMessage(KNPlatformLoginActivity.SHOW_PROGRESS_DIALOG);
		}
	}

	/** 解析响应体: the announcement first; the update waits for dispatchUpdate. */
	private void parsePreLoginResponse(JSONObject response, boolean isAsyncLogin) {
		// An answer without an error key counts as a failure, since optInt alone would read it as
		// 0.
		if (!response.has("error") || response.optInt("error") != 0) {
			if (!isAsyncLogin) {
				handler.sendEmptyMessage(KNPlatformLoginActivity.SHOW_RETRY);
			}
			return;
		}
		update = response.optJSONObject("update");
		JSONObject announce = response.optJSONObject("announce");
		if (announce == null) {
			dispatchUpdate(isAsyncLogin);
			return;
		}
		// Only isskip 1 allows skipping; a missing key reads as 0.
		boolean isSkip = announce.optInt("isskip") == 1;
		Bundle bundle = new Bundle();
		bundle.putBoolean("isskip", isSkip);
		// Type 1 is a web page at url; any other type, or none, is shown as title and content
		// text.
		if (announce.optInt("type") == 1) {
			if (isAsyncLogin) {
				// In game the previous dialog closes and a new one shows the page; the last
				// argument tells the view it is in game.
				showDialog().showAnnounceWebView(isSkip, announce.optString("url"), true);
			} else {
				bundle.putString("url", announce.optString("url"));
				sendMessage(KNPlatformLoginActivity.SHOW_WEB_ANNOUNCE, bundle);
			}
		} else {
			if (isAsyncLogin) {
				showDialog().showAnnounceView(isSkip, announce.optString("title"), announce.optString("content"), true);
			} else {
				bundle.putString("title", announce.optString("title"));
				bundle.putString("content", announce.optString("content"));
				sendMessage(KNPlatformLoginActivity.SHOW_ANNOUNCE, bundle);
			}
		}
	}

	/**
	 * After the announcement: the update notice when the server's version is above the game's,
	 * else login.
	 */
	public void dispatchUpdate(boolean isAsyncLogin) {
		String localVersion = String.valueOf(KNPlatform.getInstance().getAppVer());
		// Only a compareKey result of exactly 1 shows the notice; with no update object, login
		// follows at once.
		if (update == null || VersionHelper.compareKey(localVersion, update.optString("version")) != 1) {
			dispatchLogin(isAsyncLogin);
			return;
		}
		// force and type, like isskip, count only when exactly 1.
		boolean isForce = update.optInt("force") == 1;
		// For a web update the info is the page's address.
		String info = update.optString("info");
		Bundle bundle = new Bundle();
		bundle.putBoolean("isForce", isForce);
		bundle.putString("info", info);
		// With type 1 the info goes to the web view as an address; any other value shows it as
		// text.
		if (update.optInt("type") == 1) {
			if (isAsyncLogin) {
				showDialog().showUpdateWebView(isForce, info, true);
			} else {
				sendMessage(KNPlatformLoginActivity.SHOW_WEB_UPDATE, bundle);
			}
		} else {
			if (isAsyncLogin) {
				showDialog().showUpdateView(isForce, info, true);
			} else {
				sendMessage(KNPlatformLoginActivity.SHOW_UPDATE, bundle);
			}
		}
	}

	/**
	 * After the notices. In the login activity: login by the stored token when there is one
	 * (LOGIN_BY_TOKEN), else one-click login when the game sets k9_oneclicklogin to "1"
	 * (LOGIN_BY_ONECLICK), else the login dialog (SHOW_LOGIN). In game the notices close, and
	 * the login activity opens when no one is logged in.
	 */
	public void dispatchLogin(boolean isAsyncLogin) {
		// In game the last notice dialog closes. The login activity opens only when Session
		// reports no valid session, so a player who is already logged in just returns to the game.
		if (isAsyncLogin) {
			if (preLoginDialog != null && preLoginDialog.isShowing()) {
				preLoginDialog.dismiss();
			}
			if (!Session.isValid()) {
				activity.startActivity(new Intent(activity, KNPlatformLoginActivity.class));
			}
			return;
		}
		String token = PreferenceUtils.loadString(activity, "login_token", "");
		String uid = PreferenceUtils.loadString(activity, "user_id", "");
		// Both the token and the user id must be stored and non-empty; one without the other falls
		// through to the next choice.
		if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(uid)) {
			Bundle bundle = new Bundle();
			bundle.putString("token", token);
			bundle.putString("uid", uid);
			sendMessage(KNPlatformLoginActivity.LOGIN_BY_TOKEN, bundle);
		} else if ("1".equals(activity.getString(activity.getResources().getIdentifier("k9_oneclicklogin", "string", activity.getPackageName())))) {
			handler.sendEmptyMessage(KNPlatformLoginActivity.LOGIN_BY_ONECLICK);
		} else {
			handler.sendEmptyMessage(KNPlatformLoginActivity.SHOW_LOGIN);
		}
	}

	private void sendMessage(int what, Bundle data) {
		// obtainMessage takes a pooled message with this handler as its target; the bundle rides
		// in its data.
		Message msg = handler.obtainMessage(what);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	/** The in-game dialog for the next notice; the one before it closes. */
	private PreLoginDialog showDialog() {
		// Each notice gets a new dialog on the stored activity and handler. It is shown before the
		// notice is set, because its frame is built in onCreate.
		if (preLoginDialog != null && preLoginDialog.isShowing()) {
			preLoginDialog.dismiss();
		}
		preLoginDialog = new PreLoginDialog(activity, handler);
		preLoginDialog.show();
		return preLoginDialog;
	}
}

/*
 * Sends each kind of login as a Volley request and runs the answer through one shared path.
 * login() shows progress, sends the request and hides progress. On status.error 0 it hands the
 * status object to saveLogin, which writes preferences and VariableManager, calls the game's login
 * callback and starts polling and push. A LoginListener subclass for each login kind decides what
 * the caller sees afterwards. The sessionRequestFailed flag is shared state: a failed token login
 * or session update sets it, and a saved login, a new session or a logout clears it.
 */
package com.ixnovio.platform.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.KNPlatformListener;
import com.ixnovio.platform.ads.helper.KNAdsConstants;
import com.ixnovio.platform.advertise.Kick9AdvertiseManager;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.channel.Channel;
import com.ixnovio.platform.channel.ChannelRequestModel;
import com.ixnovio.platform.gcm.PushUtil;
import com.ixnovio.platform.helper.FirebaseAnalytics;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.TalkingDataEventHelper;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.login.model.LoginRequestModel;
import com.ixnovio.platform.poll.PullManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Every login goes through here: by account and password, by the stored login token, one-click
 * (the server makes a quick account), by a channel's account; and the session's upkeep (update,
 * logout). A login ends as SsoController's does: preferences, VariableManager, the dashboard's
 * tabs, the game's finishLogin, and polling starts.
 * Messages to the login dialog's handler: 11/12 show and hide progress, 13 login done; easyLogin
 * is sent from the login activity and talks to its handler: 8/9 progress, and finishes it.
 */
public class LoginController {

	private static final String TAG = "LoginController";

	/** pid saved with a login of the platform's own accounts, as ISsoService serves it. */
	private static final String PLATFORM_PID = "0";

	/**
	 * Created lazily by getInstance, so every caller shares one instance and one
	 * sessionRequestFailed flag.
	 */
	private static LoginController instance;

	/** The last request for a session failed, so the next API call updates the session first. */
	private boolean sessionRequestFailed;

	/**
	 * Told the result of updateSessionId: onComplete after the new session id and expiry are
	 * stored, and onError on a refused or failed request. The flag is set before either is called.
	 */
	public interface UpdateSessionIdListener {
		void onComplete();

		void onError();
	}

	private LoginController() {
	}

	public static synchronized LoginController getInstance() {
		if (instance == null) {
			instance = new LoginController();
		}
		return instance;
	}

	/** 账号密码登录: the name is the 8-character user id or the email. */
	public void loginByAccount(final Activity activity, final Handler handler, String name, String password, final boolean isAsyncLogin) {
		LoginRequestModel model = new LoginRequestModel(KNAdsConstants.LOGIN_PATH, KNAdsConstants.LOGIN_BY_ACCOUNT_METHOD, name);
		model.put("username", name);
		model.put("password", password);
		// An async login passes a null handler, so no progress messages reach the dialog and
		// onLogin sends no LOGIN_DONE; the dialog is left as it is.
		login(activity, model, PLATFORM_PID, TalkingDataEventHelper.LOGIN_BY_ACCOUNT, new LoginListener(activity, isAsyncLogin ? null : handler, KNPlatformLoginDialog.SHOW_PROGRESS, KNPlatformLoginDialog.HIDE_PROGRESS) {
			@Override
			void onLogin() {
				if (!isAsyncLogin) {
					handler.sendEmptyMessage(KNPlatformLoginDialog.LOGIN_DONE);
				}
			}
		});
	}

	/**
	 * Token login, with the login activity already closed: the stored token logs the user in
	 * again. A token the server refuses is dropped and the login activity opens anew.
	 */
	public void loginByToken(String token, String uid, boolean isAsyncLogin) {
		final Activity activity = KNPlatform.getInstance().getRootActivity();
		LoginRequestModel model = new LoginRequestModel(KNAdsConstants.LOGIN_PATH, KNAdsConstants.LOGIN_BY_TOKEN_METHOD, token);
		model.put("uid", uid);
		model.put("token", token);
		// A null handler with codes 0/0 means progress() sends nothing, because the login activity
		// is already gone; onLogin therefore has nothing to close.
		login(activity, model, PLATFORM_PID, TalkingDataEventHelper.LOGIN_BY_ACCOUNT, new LoginListener(activity, null, 0, 0) {
			@Override
			void onLogin() {
			}

			@Override
			void onFailed(String msg) {
				// The stored token is cleared only in the dialog's callback, so a refused token
				// stays until the user dismisses the dialog; then the login activity opens for a
				// fresh login.
				CommonDialog.onErrorCodeWithCallback(activity, msg, new CommonDialog.CommonDialogCallback() {
					@Override
					public void callback() {
						PreferenceUtils.saveString(activity, "login_token", "");
						activity.startActivity(new Intent(activity, KNPlatformLoginActivity.class));
					}
				}, false);
			}

			@Override
			void onRequestError() {
				// A network failure, unlike a refusal, keeps the token. The flag is set before the
				// default error dialog, so the token can still serve a later session update.
				sessionRequestFailed = true;
				super.onRequestError();
			}
		});
	}

	/** 一键登录: the server makes a quick account, which the user may complete later. */
	public void easyLogin(final Activity activity, final Handler handler, final boolean isAsyncLogin) {
		// One-click sends only the app id; the answer's status carries the new account's uid,
		// token and isweak, which saveLogin reads.
		LoginRequestModel model = new LoginRequestModel(KNAdsConstants.EASH_LOGIN_PATH, KNAdsConstants.EASY_LOGIN_METHOD, VariableManager.getInstance().getAppId());
		// Success finishes the login activity itself, since this login is sent from it; an async
		// login leaves the activity open.
		login(activity, model, PLATFORM_PID, TalkingDataEventHelper.REGISTER_BY_WEAK_ACCOUNT, new LoginListener(activity, isAsyncLogin ? null : handler, KNPlatformLoginActivity.SHOW_PROGRESS_DIALOG, KNPlatformLoginActivity.HIDE_PROGRESS_DIALOG) {
			@Override
			void onLogin() {
				if (!isAsyncLogin) {
					activity.finish();
				}
			}
		});
	}

	/** 渠道登录: the channel SDK's account, in params, logs in to the platform. */
	public void channelLogin(final Activity activity, HashMap<String, Object> params) {
		// The URL comes from ChannelRequestModel, so the url overload of login() is used directly.
		// The pid saved is the channel's own, served in place of "0".
		ChannelRequestModel model = new ChannelRequestModel();
		model.setBasicParams();
		model.setParams(params);
		// Success always finishes the activity; a refusal or a request error falls to
		// LoginListener's default dialogs.
		login(activity, model.toUrl(), new Channel().getPid(), TalkingDataEventHelper.LOGIN_BY_CHANNEL, new LoginListener(activity, null, 0, 0) {
			@Override
			void onLogin() {
				activity.finish();
			}
		});
	}

	/**
	 * customData becomes the handler only when it is a Handler; anything else, null included, logs
	 * out without progress messages.
	 */
	public void logout(Activity activity, Object customData) {
		logout_(activity, customData instanceof Handler ? (Handler) customData : null);
	}

	/**
	 * Ends the session on the server and here: the stored token goes, polling stops, and the
	 * login activity opens for the next login.
	 */
	public void logout_(final Activity activity, final Handler handler) {
		// uid and token are read before they are cleared below, so the request still names the
		// session being ended.
		String uid = PreferenceUtils.loadString(activity, "user_id", "");
		String token = PreferenceUtils.loadString(activity, "login_token", "");
		LoginRequestModel model = new LoginRequestModel(KNAdsConstants.API_AUTH_TOKEN, KNAdsConstants.LOGOUT_METHOD, token);
		model.put("uid", uid);
		model.put("token", token);
		// The session id is read from memory before setSessionId(null) below clears it.
		model.put("sid", VariableManager.getInstance().getSessionId());
		KLog.d(TAG, "logout " + uid);

		// Local state is cleared first and does not wait for the server. Polling is rescheduled
		// with true (startAfterLogin passes false), then the token, ids and flag are cleared, so a
		// failed logout request still leaves the user logged out here.
		PullManager.getInstance().schedulePollAd(true);
		PreferenceUtils.saveString(activity, "login_token", "");
		VariableManager.getInstance().setToken(null);
		VariableManager.getInstance().setSessionId(null);
		VariableManager.getInstance().setUserId(null);
		sessionRequestFailed = false;

		if (handler != null) {
			handler.sendEmptyMessage(11);
		}
		send(model.toUrl(), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Hide (12) is sent on an answer and on an error alike, so the progress shown
				// above always closes; the answer's content is not checked.
				if (handler != null) {
					handler.sendEmptyMessage(12);
				}
				KLog.d(TAG, "logout answered");
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (handler != null) {
					handler.sendEmptyMessage(12);
				}
				error.printStackTrace();
			}
		});
		// The login activity opens at once, before the logout answer arrives.
		activity.startActivity(new Intent(activity, KNPlatformLoginActivity.class));
	}

	public boolean isSessionRequestFailed() {
		return sessionRequestFailed;
	}

	/** A new session for the stored login token. */
	public void updateSessionId(final UpdateSessionIdListener listener) {
		// Uses the root activity's preferences rather than a caller's activity, so this can run
		// from any API call.
		final Activity activity = KNPlatform.getInstance().getRootActivity();
		String token = PreferenceUtils.loadString(activity, "login_token", "");
		LoginRequestModel model = new LoginRequestModel(KNAdsConstants.API_AUTH_TOKEN, KNAdsConstants.AUTH_TOKEN_METHOD, token);
		model.put("uid", PreferenceUtils.loadString(activity, "user_id", ""));
		model.put("token", token);
		send(model.toUrl(), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				JSONObject status = response.optJSONObject("status");
				// Only status.error 0 counts as success. A missing status or error key is treated
				// as a refusal here, not as a server error as in login().
				if (status != null && status.has("error") && status.optInt("error") == 0) {
					VariableManager.getInstance().setSessionId(status.optString("session_id"));
					VariableManager.getInstance().setSessionExpireTime(Long.valueOf(status.optString("expire_t2")));
					sessionRequestFailed = false;
					listener.onComplete();
				} else {
					sessionRequestFailed = true;
					listener.onError();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed request and a refusal end the same way: the flag stays set, so a later
				// call tries the update again.
				sessionRequestFailed = true;
				error.printStackTrace();
				listener.onError();
			}
		});
	}

	/**
	 * What a login request's caller does with the answer: progress on the handler (none when
	 * null), and onLogin once the login is saved; the server's refusal and a failed request show
	 * a dialog unless overridden.
	 */
	private abstract static class LoginListener {
		final Activity activity;
		final Handler handler;
		/**
		 * Message codes for the handler; callers with a null handler pass 0, which progress()
		 * never sends.
		 */
		final int showCode;
		final int hideCode;

		LoginListener(Activity activity, Handler handler, int showCode, int hideCode) {
			this.activity = activity;
			this.handler = handler;
			this.showCode = showCode;
			this.hideCode = hideCode;
		}

		/**
		 * All progress goes through here, so a null handler silences both show and hide.
		 */
		void progress(int code) {
			if (handler != null) {
				handler.sendEmptyMessage(code);
			}
		}

		abstract void onLogin();

		/**
		 * Default handling of a server refusal: a dialog with the server's msg. Token login
		 * overrides it to drop the stored token.
		 */
		void onFailed(String msg) {
			CommonDialog.onErrorCode(activity, msg);
		}

		void onRequestError() {
			CommonDialog.onRequsetError(activity);
		}
	}

	/**
	 * Overload for the platform's own logins; channel login passes its URL to the other overload
	 * directly.
	 */
	private void login(Activity activity, LoginRequestModel model, String pid, String event, LoginListener listener) {
		login(activity, model.toUrl(), pid, event, listener);
	}

	/** Sends a login request; an answer with status.error 0 is saved as the login. */
	private void login(final Activity activity, String url, final String pid, final String event, final LoginListener listener) {
		// Show is sent before the request and hide first thing on either answer, so the progress
		// always closes before any dialog or onLogin.
		listener.progress(listener.showCode);
		send(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject result) {
				listener.progress(listener.hideCode);
				KLog.i(TAG, "login response received");
				JSONObject status = result.optJSONObject("status");
				// An answer lacking status, error or msg counts as a server error and calls
				// neither onLogin nor onFailed, so an override of onFailed never runs for it.
				if (status == null || !status.has("error") || !status.has("msg")) {
					CommonDialog.onServerError(activity);
				} else if (status.optInt("error") == 0) {
					// saveLogin runs before onLogin, so by the time the caller finishes the
					// activity or sends LOGIN_DONE, VariableManager and preferences already hold
					// the new user.
					saveLogin(activity, status, pid, event);
					listener.onLogin();
				} else {
					listener.onFailed(TextUtils.isEmpty(status.optString("msg")) ? "" : status.optString("msg"));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.progress(listener.hideCode);
				error.printStackTrace();
				listener.onRequestError();
			}
		});
	}

	private void send(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		// Each request builds its queue from the root activity's application context, not the
		// caller's activity.
		RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
		mQueue.add(new CustomVolleyRequest(url, new HashMap<String, String>(), listener, errorListener));
		mQueue.start();
	}

	/** The end of every login, as in SsoController.ssoLogin. */
	private void saveLogin(Activity activity, JSONObject status, String pid, String event) {
		// All fields come from the status object; optString gives "" for a missing key.
		String uid = status.optString("uid");
		String nickname = status.optString("nickname");
		String message = status.optString("msg");
		String token = status.optString("login_token");
		String expire_t1 = status.optString("expire_t1");
		String sid = status.optString("session_id");
		String expire_t2 = status.optString("expire_t2");

		// Preferences keep what must outlive a restart, such as the login token and its expiry
		// (expire_t1). The session id and its expiry (expire_t2) go only to memory below.
		PreferenceUtils.saveString(activity, "app_id", VariableManager.getInstance().getAppId());
		PreferenceUtils.saveString(activity, "user_id", uid);
		PreferenceUtils.saveString(activity, "nickname", nickname);
		PreferenceUtils.saveString(activity, "login_token", token);
		PreferenceUtils.saveString(activity, "token_expire_time", expire_t1);
		PreferenceUtils.saveString(activity, "message", message);
		// What ISsoService serves other apps along with the token.
		PreferenceUtils.saveString(activity, "pid", pid);

		VariableManager.getInstance().setUserId(uid);
		VariableManager.getInstance().setToken(token);
		VariableManager.getInstance().setNickname(nickname);
		VariableManager.getInstance().setSessionId(sid);
		VariableManager.getInstance().setSessionExpireTime(Long.valueOf(expire_t2));
		// Only an isweak of 1 marks a weak account; any other value, or a missing key (optInt
		// gives 0), is a full account.
		VariableManager.getInstance().setWeakAccount(status.optInt("isweak") == 1);
		sessionRequestFailed = false;

		// Dashboard tabs are saved before the game's finishLogin. A game with no login callback
		// registered still gets the analytics and polling below.
		KNPlatformListener.PlatformCallback callback = KNPlatformListener.getInstance().getPlatformCallback(KNPlatformListener.TYPE.LOGIN);
		PreferenceUtils.saveDashboardTabs();
		if (callback != null) {
			callback.finishLogin(uid, nickname, sid);
		}
		FirebaseAnalytics.onUserLogin(activity, uid);
		// The advertise manager hears of logins only in production server mode; the analytics
		// events below go out in every mode.
		if (KNPlatform.getInstance().getConfiguration().getServerMode() == KNInitConfiguration.KNPlatformServerMode.PRODUCTION) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("userid", uid);
			Kick9AdvertiseManager.getInstance().onLogin(params);
		}
		FirebaseAnalytics.onEvent(activity, TalkingDataEventHelper.ENTER_KICK9, null);
		// Two events go out per login: one for entering the platform, and the one passed in by the
		// login kind, such as account, channel or one-click registration.
		FirebaseAnalytics.onEvent(activity, event, null);

		startAfterLogin(activity, uid);
	}

	/** What every completed login starts, sign-ups and single sign-on too: polling and push registration. */
	public void startAfterLogin(Activity activity, String uid) {
		// Public so that logins finished elsewhere start the same upkeep. The false here is the
		// counterpart of logout's schedulePollAd(true).
		PullManager.getInstance().schedulePollAd(false);
		PushUtil.getInstance(activity).sendAfterLogin(KNPlatform.getInstance().getAppId(), uid);
	}
}

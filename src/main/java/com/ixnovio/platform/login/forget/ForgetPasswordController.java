/*
 * Two steps share one request helper. generateVerifyCode remembers the account name and asks for a
 * code; resetPassword sends that name with the code and the new password. The name is kept in the
 * singleton between the two calls, so resetPassword must follow a generateVerifyCode on the same
 * instance. Each request shows and hides progress on the view's handler and, on status.error 0,
 * sends that step's done code.
 */
package com.ixnovio.platform.login.forget;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.ads.helper.KNAdsConstants;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.login.model.LoginRequestModel;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 忘记密码: a code is sent to the account's phone or email, then the code and a new password
 * reset it. Answers ForgetPasswordView's inner handler: 4/5 show and hide progress, 1 the code
 * was sent (the verify page), 3 the password was reset (the done page).
 */
public class ForgetPasswordController {

	private static final String TAG = "ForgetPasswordController";

	private static ForgetPasswordController instance;

	/** The phone number or email the last code went to. */
	private String name;

	public static synchronized ForgetPasswordController getInstance() {
		if (instance == null) {
			instance = new ForgetPasswordController();
		}
		return instance;
	}

	/** Sends a code to the name; a null name sends one again to the last. */
	public void generateVerifyCode(Activity activity, final Handler handler, String name) {
		// A null name, as on a resend, keeps the stored one; before any name is given, this.name
		// is null.
		if (name != null) {
			this.name = name;
		}
		LoginRequestModel model = new LoginRequestModel(KNAdsConstants.FORGET_PWD_PATH, KNAdsConstants.FORGET_PWD_GET_VERICODE, this.name);
		model.put("name", this.name);
		request(activity, handler, model, ForgetPasswordView.POP_PASSWORD_VERIFY_FROM_FORGET);
	}

	public void resetPassword(Activity activity, Handler handler, String verifyCode, String newPassword) {
		// The name comes from the last generateVerifyCode, not from the caller.
		LoginRequestModel model = new LoginRequestModel(KNAdsConstants.FORGET_PWD_PATH, KNAdsConstants.FORGET_PWD_RESET_PWD, name);
		model.put("name", name);
		model.put("code", verifyCode);
		model.put("password", newPassword);
		request(activity, handler, model, ForgetPasswordView.POP_FORGET_DONE_FROM_PASSWORD_VERIFY);
	}

	/**
	 * done is the message sent on success: the verify page after a code is sent, the done page
	 * after a reset.
	 */
	private void request(final Activity activity, final Handler handler, LoginRequestModel model, final int done) {
		// Unlike LoginListener, every step here sends to the handler, so it must not be null.
		handler.sendEmptyMessage(ForgetPasswordView.SHOW_PROGRESS_DIALOG);
		RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
		mQueue.add(new CustomVolleyRequest(model.toUrl(), new HashMap<String, String>(), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handler.sendEmptyMessage(ForgetPasswordView.HIDE_PROGRESS_DIALOG);
				KLog.i(TAG, "forget password response received");
				JSONObject status = response.optJSONObject("status");
				// Unlike login, msg may be missing; optString then passes "" to the error dialog.
				if (status == null || !status.has("error")) {
					CommonDialog.onServerError(activity);
				} else if (status.optInt("error") == 0) {
					handler.sendEmptyMessage(done);
				} else {
					CommonDialog.onErrorCode(activity, TextUtils.isEmpty(status.optString("msg")) ? "" : status.optString("msg"));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendEmptyMessage(ForgetPasswordView.HIDE_PROGRESS_DIALOG);
				CommonDialog.onRequsetError(activity);
				error.printStackTrace();
			}
		}));
		mQueue.start();
	}
}

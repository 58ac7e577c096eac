/*
 * Handles account sign-up for the login flow. A phone sign-up takes two steps: a GET asks the
 * server to send a verification code, and a POST of that code with a password finishes the
 * sign-up. An email sign-up is one POST. Each call sends progress messages to the caller's
 * Handler, starts a new Volley queue and handles the result in its response listener. On success,
 * the verify and email paths save the returned identity to preferences and VariableManager, set up
 * InfoUploadController, notify the login callback and analytics, and pass control to
 * LoginController. The singleton keeps the last activity, handler and phone number so that resend
 * can repeat the first step, and phoneVerify depends on phoneSignUp having already put the phone
 * number into the verify model.
 */
package com.ixnovio.platform.login.signup;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.KNPlatformListener;
import com.ixnovio.platform.advertise.Kick9AdvertiseManager;
import com.ixnovio.platform.android.volley.Request;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.JsonObjectRequest;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.helper.FirebaseAnalytics;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.login.KNPlatformLoginDialog;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.infoupload.InfoUploadController;
import com.ixnovio.platform.login.infoupload.InfoUploadModel;
import com.ixnovio.platform.login.model.EmailSignUpModel;
import com.ixnovio.platform.login.model.PhoneSignUpModel;
import com.ixnovio.platform.login.model.PhoneVerifyModel;

import java.util.HashMap;

import org.json.JSONObject;

public class SignUpController {
    private static final String TAG = "SignUpController";
    /**
     * Both models are created once and reused on every call. phoneSignUp writes the phone into
     * both, so phoneVerify sends whatever number the most recent phoneSignUp set.
     */
    private PhoneSignUpModel phoneSignUpModel = null;
    private PhoneVerifyModel phoneVerifyModel = null;
    /**
     * Set by phoneSignUp so resend can replay it; a successful phoneVerify sets it back to null.
     */
    private Activity activity;
    private Handler handler;
    private String phoneNumber;

    /**
     * Created lazily, under the class lock, by getInstance.
     */
    private static SignUpController instance;

    /**
     * Basic parameters are set only once, here; later calls only overwrite the phone, password and
     * verification code fields.
     */
    private SignUpController() {
        phoneSignUpModel = new PhoneSignUpModel();
        phoneVerifyModel = new PhoneVerifyModel();
        phoneSignUpModel.setBasicParams();
        phoneVerifyModel.setBasicParams();
    }

    /**
     * Synchronized so that two threads racing on the first call still end up with a single
     * instance.
     */
    public static synchronized SignUpController getInstance() {
        if (instance == null) {
            instance = new SignUpController();
        }
        return instance;
    }

    /**
     * Repeats the code request using the activity, handler and number stored by the last
     * phoneSignUp, so a phoneSignUp call must come first.
     */
    public void resend() {
        phoneSignUp(activity, handler, phoneNumber);
    }

    /**
     * Asks the server, through a GET built from the model's URL, to send a verification code to
     * phoneNumber. On success it opens the verify view and passes the server's interval in the
     * message.
     */
    public void phoneSignUp(final Activity activity,
                            final Handler handler,
                            final String phoneNumber) {
        // Stored on the singleton so that resend can repeat this exact request.
        this.activity = activity;
        this.handler = handler;
        this.phoneNumber = phoneNumber;
        phoneSignUpModel.setPhone(phoneNumber);
        // The verify request reuses this number later, which is why phoneVerify takes no phone
        // parameter.
        phoneVerifyModel.setPhone(phoneNumber);
        KLog.i(TAG, phoneSignUpModel.toUrl());
        // SHOW_PROGRESS_DIALOG and HIDE_PROGRESS_DIALOG go around the request; both the success
        // listener and the error listener send HIDE before anything else.
        handler.sendEmptyMessage(SignUpView.SHOW_PROGRESS_DIALOG);
        // Covers failures Volley reports instead of a response, such as network or parse errors.
        // These show the generic request-error dialog rather than a server message.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.sendEmptyMessage(SignUpView.HIDE_PROGRESS_DIALOG);
                CommonDialog.onRequsetError(activity);
                error.printStackTrace();
            }
        };


        // Each call builds its own queue from the root activity's application context, not from
        // the activity that was passed in.
        RequestQueue mQueue = Volley.getInstance()
                .newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
        // A GET with a null body; all parameters travel in the model's URL.
        mQueue.add(new JsonObjectRequest(Request.Method.GET,
                phoneSignUpModel.toUrl(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handler.sendEmptyMessage(SignUpView.HIDE_PROGRESS_DIALOG);
                        KLog.i(TAG, response.toString());
                        // A reply counts as valid only if it has a status object that contains
                        // error. Anything else falls through to the server-error dialog at the
                        // end.
                        if (response.has("status")) {
                            JSONObject status = response.optJSONObject("status");
                            if (status.has("error")) {
                                int error = status.optInt("error");
                                // error 0 means the code was sent. optInt returns 0 for a missing
                                // interval, so in that case the verify view receives arg1 = 0.
                                if (error == 0) {
                                    int interval;
                                    interval = status.optInt("interval");
                                    Message msg = handler.obtainMessage();
                                    msg.what = SignUpView.POP_PHONE_VERIFY_VIEW;
                                    msg.arg1 = interval;
                                    handler.sendMessage(msg);
                                } else {
                                    // A missing or empty msg is passed on as an empty string.
                                    String msg = TextUtils.isEmpty(status.optString("msg"))
                                            ? "" : status.optString("msg");
                                    CommonDialog.onErrorCode(activity, msg);
                                }

                                // Returning here means neither the success branch nor the
                                // error-code branch also shows the server-error dialog.
                                return;
                            }
                        }
                        CommonDialog.onServerError(activity);
                    }
                },
                errorListener));
        mQueue.start();
    }

    /**
     * Finishes a phone sign-up by POSTing the password and verification code, together with the
     * phone number set by the last phoneSignUp. Progress uses the login dialog's SHOW_PROGRESS and
     * HIDE_PROGRESS instead of the sign-up view's messages.
     */
    public void phoneVerify(final Activity activity,
                            final Handler handler,
                            String password,
                            String verifyCode) {
        phoneVerifyModel.setPassword(password);
        phoneVerifyModel.setVerifyCode(verifyCode);
        handler.sendEmptyMessage(KNPlatformLoginDialog.SHOW_PROGRESS);
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.sendEmptyMessage(KNPlatformLoginDialog.HIDE_PROGRESS);
                CommonDialog.onRequsetError(activity);
                error.printStackTrace();
            }
        };

        RequestQueue mQueue = Volley.getInstance()
                .newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
        // The model supplies both the URL and the JSON body for this POST.
        mQueue.add(new JsonObjectRequest(Request.Method.POST,
                phoneVerifyModel.toUrl(),
                phoneVerifyModel.toBody(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handler.sendEmptyMessage(KNPlatformLoginDialog.HIDE_PROGRESS);
                        // the response carries the login token and session id, so it is not logged
                        KLog.i(TAG, "phone verify response received");
                        if (response.has("status")) {
                            JSONObject status = response.optJSONObject("status");
                            // Unlike the code request, this path also requires msg. A status that
                            // lacks either error or msg is treated as a server error.
                            if (status.has("error") && status.has("msg")) {
                                int error = status.optInt("error");
                                if (error == 0) {
                                    // Every field is read with optString, so an absent key becomes
                                    // an empty string rather than null.
                                    String uid, nickname, msg, token, expireTime, sid, sessionExpireTime;
                                    uid = status.optString("uid");
                                    nickname = status.optString("nickname");
                                    msg = status.optString("msg");
                                    token = status.optString("login_token");
                                    expireTime = status.optString("expire_t1");
                                    sid = status.optString("session_id");
                                    sessionExpireTime = status.optString("expire_t2");

                                    // user_state arrives as a string and is parsed into an int.
                                    // When it is present, the account is also marked as not weak.
                                    if(status.has("user_state")){
                                        int user_stat = Integer.parseInt(status.optString("user_state"));
                                        VariableManager.getInstance().setUserStat(user_stat);
                                        VariableManager.getInstance().setWeakAccount(false);
                                    }

                                    // The app_id, user_id, nickname and login_token keys saved
                                    // here are the same keys ISsoService reads back to build its
                                    // token string.
                                    PreferenceUtils.saveString(activity, "app_id",
                                            VariableManager.getInstance().getAppId());
                                    PreferenceUtils.saveString(activity, "user_id", uid);
                                    PreferenceUtils.saveString(activity, "nickname",
                                            nickname);
                                    PreferenceUtils.saveString(activity, "login_token",
                                            token);
                                    PreferenceUtils.saveString(activity,
                                            "token_expire_time", expireTime);
                                    PreferenceUtils.saveString(activity, "message",
                                            msg);

                                    // These set the in-memory session. expire_t2 must parse as a
                                    // long, because Long.valueOf converts it here.
                                    VariableManager.getInstance().setUserId(uid);
                                    VariableManager.getInstance().setToken(token);
                                    VariableManager.getInstance().setNickname(nickname);
                                    VariableManager.getInstance().setSessionId(sid);
                                    VariableManager.getInstance().setSessionExpireTime(Long.valueOf(sessionExpireTime));

                                    handler.sendEmptyMessage(KNPlatformLoginDialog.HIDE_PROGRESS);

                                    // A new profile model holding the returned nickname and uid,
                                    // with gender set to OTHER, replaces the one held by
                                    // InfoUploadController.
                                    InfoUploadModel model = new InfoUploadModel();
                                    model.setNickname(nickname);
                                    model.setUserid(uid);
                                    model.setGender(InfoUploadModel.GENDER.OTHER);
                                    InfoUploadController.getInstance().setModel(model);

                                    // SIGNED_UP tells the login dialog that the account now
                                    // exists.
                                    handler.sendEmptyMessage(KNPlatformLoginDialog.SIGNED_UP);

                                    // The dashboard tabs are saved before the registered LOGIN
                                    // callback is called. The callback receives the uid, nickname
                                    // and session id, and is skipped when none is registered.
                                    KNPlatformListener.PlatformCallback callback =
                                            KNPlatformListener
                                                    .getInstance()
                                                    .getPlatformCallback(KNPlatformListener.TYPE.LOGIN);
                                    PreferenceUtils.saveDashboardTabs();
                                    if (callback != null) {
                                        callback.finishLogin(uid, nickname, sid);
                                    }

                                    // The analytics registration event always fires; the
                                    // advertising registration fires only when the server mode is
                                    // PRODUCTION.
                                    FirebaseAnalytics.onUserRegister(activity,
                                                                     uid);
                                    if (KNPlatform.getInstance().getConfiguration().getServerMode()
                                            == KNInitConfiguration.KNPlatformServerMode.PRODUCTION) {
                                        HashMap<String, Object> params = new HashMap<>();
                                        params.put("userid", uid);
                                        Kick9AdvertiseManager.getInstance().onRegister(params);
                                    }
                                    FirebaseAnalytics.onEvent(activity,
                                            "new_enter_kick9", null);
                                    FirebaseAnalytics.onEvent(activity,
                                            "new_register_by_account",
                                            null);
                                    // Passes the new uid to LoginController, which runs its
                                    // post-login steps just as it would for a normal login.
                                    LoginController.getInstance().startAfterLogin(activity, uid);

                                    // Releases the stored activity and handler so that the
                                    // singleton no longer holds them after a completed sign-up.
                                    SignUpController.this.activity = null;
                                    SignUpController.this.handler = null;
                                    return;
                                } else {
                                    // Any error other than zero shows the server's message, or an
                                    // empty string if there is none.
                                    String msg = TextUtils.isEmpty(status.optString("msg"))
                                            ? "" : status.optString("msg");
                                    CommonDialog.onErrorCode(activity, msg);
                                    return;
                                }

                            }
                        }
                        // Reached only when status, error or msg is missing.
                        CommonDialog.onServerError(activity);
                    }
                },
                errorListener));
        mQueue.start();
    }

    /**
     * 通过邮件注册
     */
    public void emailSignUp(final Activity activity,
                            final Handler handler,
                            String password,
                            final String email){
        // The email model, unlike the phone models, is created fresh on every call with its own
        // basic parameters, so nothing carries over between email attempts.
        EmailSignUpModel emailSignUpModel=new EmailSignUpModel();
        emailSignUpModel.setBasicParams();
        emailSignUpModel.setPassword(password);
        emailSignUpModel.setEmail(email);
        // Uses the same login-dialog progress messages as phoneVerify.
        handler.sendEmptyMessage(KNPlatformLoginDialog.SHOW_PROGRESS);
        KLog.d(TAG, "email sign up request");
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.sendEmptyMessage(KNPlatformLoginDialog.HIDE_PROGRESS);
                CommonDialog.onRequsetError(activity);
                error.printStackTrace();
            }
        };

        // A separate queue again, built on the root activity's application context.
        RequestQueue mQueue = Volley.getInstance()
                .newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
        mQueue.add(new JsonObjectRequest(Request.Method.POST,
                emailSignUpModel.toUrl(),
                emailSignUpModel.toBody(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handler.sendEmptyMessage(KNPlatformLoginDialog.HIDE_PROGRESS);
                        // the response carries the login token and session id, so it is not logged
                        KLog.i(TAG, "email sign up response received");
                        if (response.has("status")) {
                            JSONObject status = response.optJSONObject("status");
                            // The same validity rule as the verify path: status must contain both
                            // error and msg, or the server-error dialog appears.
                            if (status.has("error") && status.has("msg")) {
                                int error = status.optInt("error");
                                if (error == 0) {
                                    String uid, nickname, msg, token, expireTime, sid, sessionExpireTime;

                                    handler.obtainMessage(16).sendToTarget();

                                    uid = status.optString("uid");
                                    nickname = status.optString("nickname");
                                    msg = status.optString("msg");
                                    token = status.optString("login_token");
                                    expireTime = status.optString("expire_t1");
                                    sid = status.optString("session_id");
                                    sessionExpireTime = status.optString("expire_t2");

                                    if(status.has("user_state")){
                                        int user_stat = Integer.parseInt(status.optString("user_state"));
                                        VariableManager.getInstance().setUserStat(user_stat);
                                        VariableManager.getInstance().setWeakAccount(false);
                                    }

                                    PreferenceUtils.saveString(activity, "app_id",
                                            VariableManager.getInstance().getAppId());
                                    PreferenceUtils.saveString(activity, "user_id", uid);
                                    PreferenceUtils.saveString(activity, "nickname",
                                            nickname);
                                    PreferenceUtils.saveString(activity, "login_token",
                                            token);
                                    PreferenceUtils.saveString(activity,
                                            "token_expire_time", expireTime);
                                    PreferenceUtils.saveString(activity, "message",
                                            msg);

                                    // Only this path stores the email, both in preferences and in
                                    // VariableManager.
                                    PreferenceUtils.saveString(activity,
                                            "email", email);
                                    VariableManager.getInstance().setEmail(email);
                                    VariableManager.getInstance().setUserId(uid);
                                    VariableManager.getInstance().setToken(token);
                                    VariableManager.getInstance().setNickname(nickname);
                                    VariableManager.getInstance().setSessionId(sid);
                                    // As with phone verify, expire_t2 must parse as a long.
                                    VariableManager.getInstance().setSessionExpireTime(Long.valueOf(sessionExpireTime));

                                    InfoUploadModel model = new InfoUploadModel();
                                    model.setNickname(nickname);
                                    model.setUserid(uid);
                                    model.setGender(InfoUploadModel.GENDER.OTHER);

                                    // Replaces the profile model held by InfoUploadController,
                                    // just as a phone sign-up does.
                                    InfoUploadController.getInstance().setModel(model);

                                    // From here to the hand-off, the steps match the phone path:
                                    // SIGNED_UP, dashboard tabs, the LOGIN callback, analytics,
                                    // then startAfterLogin.
                                    handler.sendEmptyMessage(KNPlatformLoginDialog.SIGNED_UP);

                                    KNPlatformListener.PlatformCallback callback =
                                            KNPlatformListener
                                                    .getInstance()
                                                    .getPlatformCallback(KNPlatformListener.TYPE.LOGIN);
                                    PreferenceUtils.saveDashboardTabs();
                                    if (callback != null) {
                                        callback.finishLogin(uid, nickname, sid);
                                    }

                                    FirebaseAnalytics.onUserRegister(activity,
                                            uid);
                                    // The advertising registration is limited to the PRODUCTION
                                    // server mode.
                                    if (KNPlatform.getInstance().getConfiguration().getServerMode()
                                            == KNInitConfiguration.KNPlatformServerMode.PRODUCTION) {
                                        HashMap<String, Object> params = new HashMap<>();
                                        params.put("userid", uid);
                                        Kick9AdvertiseManager.getInstance().onRegister(params);
                                    }
                                    FirebaseAnalytics.onEvent(activity,
                                            "new_enter_kick9", null);
                                    FirebaseAnalytics.onEvent(activity,
                                            "new_register_by_account",
                                            null);
                                    // The singleton's stored activity and handler are not cleared
                                    // here, because emailSignUp never sets them.
                                    LoginController.getInstance().startAfterLogin(activity, uid);
                                    return;
                                } else {
                                    String msg = TextUtils.isEmpty(status.optString("msg"))
                                            ? "" : status.optString("msg");
                                    // Shows the server's message for any error other than zero,
                                    // using an empty string when none is given.
                                    CommonDialog.onErrorCode(activity, msg);
                                    return;
                                }

                            }
                        }
                        // Reached when the reply has no status, or when the status lacks error or
                        // msg.
                        CommonDialog.onServerError(activity);
                    }
                },
                errorListener));
        mQueue.start();
    }

}

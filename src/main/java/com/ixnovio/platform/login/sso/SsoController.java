package com.ixnovio.platform.login.sso;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * There is one shared instance, and models, latches and latchIndex belong to the current query, so
 * a second querySsoToken clears models and replaces the latches of one already running.
 */
public class SsoController {

    private static final String logTag = "SsoController";
    /**
     * This is the upper bound on the wait for onServiceConnected per package, so a service that
     * never connects delays the query by at most this long before the next package is tried.
     */
    private static final long CONNECT_TIMEOUT_SECONDS = 10;
    /**
     * One connection object is reused for every package, so binding and unbinding happen strictly
     * one package at a time.
     */
    private ServiceConnection connection;
    private ISso iService;
    /**
     * Holds the results of the current query; it is cleared at the start of each query and handed
     * to the listener as the same list object.
     */
    private List<SsoModel> models;
    /**
     * Holds one latch per foreign package that is awaited, in bind order, and latchIndex points at
     * the one the next connection callback releases.
     */
    private List<CountDownLatch> latches;
    private int latchIndex;
    private static SsoController instance;

    private SsoController() {
        connection = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                // This runs on the main thread while the query thread is blocked on the latch for
                // this package.
                iService = ISso.Stub.asInterface(service);
                KLog.d(logTag, "Bind Success:" + iService);

                try {

                    String token = iService.getSsoToken();
                    KLog.d(logTag, "Token received");
                    // The literal text "null" is treated the same as an empty token.
                    if (!TextUtils.isEmpty(token) && !token.equals("null")) {
                        // -1 keeps trailing empty fields, so an empty server mode is still tokens[5]
                        String tokens[] = token.split(":", -1);

                        SsoModel model = new SsoModel();

                        // Field layout is [0] login token, [1] app id, [2] user id, [3] user name,
                        // [5] server mode; for example "t1:app2:42:bob:x:production" gives app id
                        // app2 and mode production, and field 4 is not read.
                        String appid = tokens[1];
                        String logintoken = tokens[0];
                        String servermode = tokens[5];

                        if (!(TextUtils.isEmpty(appid) ||
                                appid.equals("null") ||
                                TextUtils.isEmpty(servermode) ||
                                servermode.equals("null") ||
                                TextUtils.isEmpty(logintoken) ||
                                logintoken.equals("null"))) {

                            //同一个app时跳过
                            if (appid.equals(VariableManager.getInstance().getAppId())) {
                                // A token from this same app is ignored, but the latch is still
                                // released so the waiting thread moves on without waiting out the
                                // timeout.
                                latchCountDownByIndex(latchIndex);
                                return;
                            }

                            // Compares case-insensitively against this app's configured server
                            // mode, so "PRODUCTION" equals "production"; tokens from any other
                            // mode are skipped.
                            if (!servermode.toLowerCase().equals(KNPlatform.getInstance().getConfiguration().getServerMode().name().toLowerCase())) {
                                latchCountDownByIndex(latchIndex);
                                return;
                            }

                            // The package name of the connected service records which app supplied
                            // the login.
                            model.setPackageName(name.getPackageName());
                            model.setAppid(appid);
                            model.setUserid(tokens[2]);
                            model.setUsername(tokens[3]);
                            model.setLogintoken(logintoken);
                            model.setServermode(servermode);

                            KLog.e("jhahahahh", "Appid: " + appid + "Userid: " + tokens[2] + "username: " + tokens[3]);

                            // The model is added here on the main thread, and the list is read by
                            // the listener on the query thread after its latches.
                            models.add(model);
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // Reached after a model is added, after a rejected token, and after a
                // RemoteException, so the query thread is released on every path; the early
                // returns above release it themselves.
                latchCountDownByIndex(latchIndex);
            }

            public void onServiceDisconnected(ComponentName name) {
                iService = null;
                KLog.d(logTag, "Disconnected...");
            }
        };
        models = new ArrayList<SsoModel>();
    }

    /**
     * Creates the shared instance lazily, and is synchronized so two callers cannot each create
     * one.
     */
    public static synchronized SsoController getInstance() {
        if (instance == null) {
            instance = new SsoController();
        }
        return instance;
    }

    /**
     * Calls the listener with an empty list on the caller's thread when nothing handles the URI;
     * otherwise it calls the listener later from a new background thread, so listeners cannot
     * assume the main thread.
     */
    public void querySsoToken(final Context context, final OnSsoTokenCompleteListener listener) {
        models.clear();
        final Uri uri = Uri.parse("sso://" + KNPlatform.getInstance().getConfiguration().getRegion().name().toLowerCase() + "kick9");
        final Intent intent = new Intent();
        intent.setData(uri);
        final List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
        if (resolveInfos.size() == 0) {
            if (listener != null)
                listener.onComplete(models);
            return;
        }

        latches = new ArrayList<CountDownLatch>();
        // latchIndex is reset together with latches so the callback's index starts at the first
        // awaited package.
        latchIndex = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (ResolveInfo info : resolveInfos) {
                    String packageName = info.activityInfo.packageName;
                    CountDownLatch latch = new CountDownLatch(1);
                    // The app's own package is skipped; its latch is created but never stored or
                    // awaited.
                    if (!packageName.equals(context.getPackageName())) {
                        // only latches that are awaited are tracked, so latchIndex stays in step; one
                        // whose service can't be bound or doesn't connect in time is dropped again
                        latches.add(latch);
                        try {
                            Intent service = new Intent("com.ixnovio.platform.login.sso.ISsoService");
                            // Binds by explicit component to ISsoService inside the other package,
                            // using this package's class name, so the other app must provide a
                            // service under the same name.
                            ComponentName cn = new ComponentName(packageName, ISsoService.class.getName());

                            service.setComponent(cn);
                            KLog.d(logTag, service.getComponent().toString());

                            boolean bound = context.bindService(service, connection, Context.BIND_AUTO_CREATE);

                            KLog.d(logTag, "await...");
                            // Blocks this worker thread for up to CONNECT_TIMEOUT_SECONDS. When
                            // bindService returns false nothing will release the latch, so no wait
                            // happens.
                            if (!bound || !latch.await(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                                latches.remove(latch);
                            }
                            KLog.d(logTag, "notify...");

                            // Unbinding before the next package lets the single connection object
                            // be reused; the token has already been read by the time the latch is
                            // released.
                            context.unbindService(connection);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Runs after every resolved package has been tried, with whatever models were
                // collected.
                if (listener != null)
                    listener.onComplete(models);
            }
        }).start();

    }

    /**
     * Trades the token of a chosen SsoModel for a session of this app, reporting progress and
     * completion by sending KNPlatformLoginDialog message codes to handler.
     */
    public void ssoLogin(final Activity activity, final Handler handler, final SsoModel ssoModel) {
        SsoRequestModel model = new SsoRequestModel();
        model.setBasicParams();
        model.setAppid1(ssoModel.getAppid());
        model.setUid(ssoModel.getUserid());
        model.setLoginToken(ssoModel.getLogintoken());
        KLog.i(logTag, "sso login uid: " + ssoModel.getUserid());
        handler.sendEmptyMessage(KNPlatformLoginDialog.SHOW_PROGRESS);
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject result) {
                // Progress is hidden first, so it closes in every outcome below, including the
                // error dialogs.
                handler.sendEmptyMessage(KNPlatformLoginDialog.HIDE_PROGRESS);
                KLog.i(logTag, "sso login response received");
                if (result.has("status")) {
                    JSONObject status = result.optJSONObject("status");
                    if (status.has("error") && status.has("msg")) {
                        // An error of 0 means success; any other value shows the server's msg, or
                        // empty text when msg is empty.
                        if (status.optInt("error") == 0) {
                            String uid = status.optString("uid");
                            String nickname = status.optString("nickname");
                            String message = status.optString("msg");
                            String token = status.optString("login_token");
                            String expire_t1 = status.optString("expire_t1");
                            String sid = status.optString("session_id"); // session_id
                            String expire_t2 = status.optString("expire_t2"); // session_expire_time
                            int isWeak = status.optInt("isweak");

                            // The app_id saved is this app's own id, not appid1 of the other app,
                            // so the stored login belongs to this app.
                            PreferenceUtils.saveString(activity, "app_id", VariableManager.getInstance().getAppId());
                            PreferenceUtils.saveString(activity, "user_id", uid);
                            PreferenceUtils.saveString(activity, "nickname", nickname);
                            PreferenceUtils.saveString(activity, "login_token", token);
                            PreferenceUtils.saveString(activity, "token_expire_time", expire_t1);
                            PreferenceUtils.saveString(activity, "message", message);
                            // set to VariableManager
                            VariableManager.getInstance().setUserId(uid);
                            VariableManager.getInstance().setToken(token);
                            VariableManager.getInstance().setNickname(nickname);
                            VariableManager.getInstance().setSessionId(sid);
                            // expire_t2 holds the session expiry and has to be numeric text for
                            // Long.valueOf.
                            VariableManager.getInstance().setSessionExpireTime(Long.valueOf(expire_t2));
                            // An isweak of 1 marks a weak account, and a missing key reads as 0
                            // and so counts as false.
                            if (isWeak == 1) {
                                VariableManager.getInstance().setWeakAccount(true);
                            } else {
                                VariableManager.getInstance().setWeakAccount(false);
                            }
                            KNPlatformListener.PlatformCallback callback = KNPlatformListener.getInstance().getPlatformCallback(KNPlatformListener.TYPE.LOGIN);
                            PreferenceUtils.saveDashboardTabs();
                            // The login callback is optional, and the login still completes
                            // without one.
                            if (callback != null) {
                                callback.finishLogin(uid, nickname, sid);
                            }
                            HashMap<String, Object> params;
                            FirebaseAnalytics.onUserLogin(activity, uid);


                            // Only logins in production mode are reported to the advertising
                            // manager.
                            if (KNPlatform.getInstance().getConfiguration().getServerMode() == KNInitConfiguration.KNPlatformServerMode.PRODUCTION) {
                                params = new HashMap<String, Object>();
                                params.put("userid", uid);
                                Kick9AdvertiseManager.getInstance().onLogin(params);
                            }

                            FirebaseAnalytics.onEvent(activity, "new_enter_kick9", null);
                            FirebaseAnalytics.onEvent(activity, "new_login_by_kick9_account", null);
                            FirebaseAnalytics.onEvent(activity, "new_login_by_sso", null);
                            // The follow-up work after login runs before LOGIN_DONE is sent to the
                            // handler.
                            LoginController.getInstance().startAfterLogin(activity, uid);

                            handler.sendEmptyMessage(KNPlatformLoginDialog.LOGIN_DONE);

                        } else {
                            // 登录账号报错
                            CommonDialog.onErrorCode(activity, TextUtils.isEmpty(status.optString("msg")) ? "" : status.optString("msg"));
                        }
                    } else {
                        // error or msg not exist
                        CommonDialog.onServerError(activity);
                    }
                } else {
                    // status not exist
                    CommonDialog.onServerError(activity);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handler.sendEmptyMessage(KNPlatformLoginDialog.HIDE_PROGRESS);
                CommonDialog.onRequsetError(activity);
                error.printStackTrace();
            }
        };
        // A new request queue is built on every call from the root activity's application context,
        // and it is started after the request is added.
        RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, model.toUrl(), null, successListener, errorListener);
        mQueue.add(request);
        mQueue.start();
    }

    /**
     * Releases the latch at index i and advances latchIndex only when that latch exists. An index
     * out of range or a null entry leaves both unchanged, so the waiting thread then ends on its
     * timeout.
     */
    private void latchCountDownByIndex(int i) {
        if (latches != null && latches.size() != 0 && i < latches.size() && latches.get(i) != null) {
            latches.get(i).countDown();
            latchIndex++;
        }
    }

    /**
     * Receives the collected models; querySsoToken decides which thread calls it.
     */
    public interface OnSsoTokenCompleteListener {
        public void onComplete(List<SsoModel> models);
    }

}

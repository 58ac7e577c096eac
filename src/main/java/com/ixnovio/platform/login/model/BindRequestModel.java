/*
 * Builds one signed bind URL from the base device fields plus the user's id and login token. It
 * posts the social account's fields as multipart parameters and turns the JSON answer into
 * BindCallback.onBound or onError. save is the only entry point. It fills a fresh model from
 * VariableManager, drives the dashboard progress dialog through the handler and sends the request
 * through a newly created Volley queue.
 */
package com.ixnovio.platform.login.model;

import android.app.Activity;
import android.os.Handler;

import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.api.Error;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.helper.http.MultipartRequest;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Saves a social network account on the platform as bound to the logged-in user: a multipart
 * POST to PF_LOGIN_DOMAIN/api/bind/save_tp_info with the network's pid, the account's id on the
 * network and its token. Both bind controllers send it.
 */
public class BindRequestModel extends BaseRequestModel {

    private static final String TAG = "BindRequestModel";

    public interface BindCallback {
        void onBound();

        void onError(Error error);
    }

    /**
     * The login token is the last part of the signature, while the uid is only appended after
     * pack.
     */
    private String uid;
    private String token;

    /**
     * Eight braced values are joined and hashed with MD5: imsi, imei, mac, appid, the app key, the
     * MD5 of the method name, the nounce and the token.
     */
    private void calcSig() {
        String oriSig = "{" + getImsi() + "}{" + getImei() + "}{" + getMac() + "}{" + getAppid() + "}{"
                + VariableManager.getInstance().getAppKey() + "}{" + SigHelper.MD5("save_tp_info".getBytes()) + "}{"
                + getNounce() + "}{" + token + "}";
        setSig(SigHelper.MD5(oriSig.getBytes()));
    }

    public String toUrl() {
        calcSig();
        // The uid follows the signed fields and takes no part in the signature.
        return Constants.PF_LOGIN_DOMAIN + "/api/bind/" + "save_tp_info" + pack() + "/uid/" + uid;
    }

    /**
     * Sends the bind with SHOW/HIDE_PROGRESS_DIALOG around it on the dashboard's handler; a
     * failed request is -3, a refusal the server's code and message.
     */
    public static void save(final Activity activity, final Handler handler, String pid, String puid,
            String tpToken, final BindCallback callback) {
        BindRequestModel model = new BindRequestModel();
        model.setBasicParams();
        model.uid = VariableManager.getInstance().getUserId();
        model.token = VariableManager.getInstance().getToken();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pid", pid);
        params.put("puid", puid);
        // A missing third-party token is sent as an empty value.
        params.put("tp_token", tpToken == null ? "" : tpToken);
        // toUrl runs here and again for the request; both use the same nounce, so the logged URL
        // matches the one sent.
        KLog.d(TAG, model.toUrl());

        handler.sendEmptyMessage(KNPlatformDashboardActivity.SHOW_PROGRESS_DIALOG);
        MultipartRequest request = new MultipartRequest(model.toUrl(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
                JSONObject status = response.optJSONObject("status");
                // Success needs a status object whose error key is present and 0; a missing key is
                // not read as 0.
                if (status != null && status.has("error") && status.optInt("error") == 0) {
                    callback.onBound();
                } else {
                    Error error = new Error();
                    // No status gives -2 with the unknown-response text. A status without error
                    // also gives -2, but with its own msg. {"error":5,"msg":"x"} gives 5 and x.
                    error.setCode(status == null ? -2 : status.optInt("error", -2));
                    error.setMessage(status == null ? KNPlatformResource.getInstance().getString(activity,
                            "k9_openapi_unknown_response") : status.optString("msg"));
                    callback.onError(error);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The dialog is hidden on both paths, so each SHOW is matched by one HIDE.
                handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
                Error error = new Error();
                error.setCode(-3);
                error.setMessage(KNPlatformResource.getInstance().getString(activity, "k9_openapi_bad_response"));
                callback.onError(error);
            }
        }, null, params);
        // A new queue is made and started for every bind.
        RequestQueue queue = Volley.getInstance().newRequestQueue(activity.getApplicationContext());
        queue.add(request);
        queue.start();
    }
}

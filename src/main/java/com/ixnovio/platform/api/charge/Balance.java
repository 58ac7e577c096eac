/*
 * Fetches the signed-in user's balance from the server and reports it through a callback, showing
 * a blocking progress dialog while the request runs. The public entry forwards to a private method
 * that builds the request model from VariableManager's user id and token, shows the dialog on the
 * root activity's UI thread, and queues a Volley request on a new queue. The response handler
 * dismisses the dialog and sorts the JSON reply into success, forced logout or an Error. The
 * callback and the dialog live in static fields shared by every call.
 */
package com.ixnovio.platform.api.charge;

import android.app.Activity;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.api.Error;
import com.ixnovio.platform.api.requestmodel.GetBalanceModel;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.CustomProgressDialog;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Balance {

    private static final String TAG = "Balance";

    /**
     * Results arrive through exactly one of these per request, except when the server's error code
     * triggers the logout dialog, which calls neither.
     */
    public interface GetBalanceListener {
        void onComplete(long balance);
        void onError(Error err);
    }

    /**
     * Replaced on every call, and the handlers read this field when the reply arrives rather than
     * the argument passed in, so a newer call's callback receives the reply.
     */
    static GetBalanceListener listener;

    /**
     * Thin public wrapper; every call goes through the shared implementation below.
     */
    public static void getBalance(GetBalanceListener listener) {
        _getBalance(listener);
    }

    // ui
    static CustomProgressDialog loadingDialog;

    // implementation
    private static void _getBalance(GetBalanceListener callback) {
        listener = callback;

        // build model
        GetBalanceModel model = new GetBalanceModel();
        model.setBasicParams();

        // Read at call time and set on the model before toUrl is called, so both the log line and
        // the request URL are built from these values.
        String uid = VariableManager.getInstance().getUserId();
        String token = VariableManager.getInstance().getToken();
        model.setUid(uid);
        model.setToken(token);

        KLog.d(TAG, model.toUrl());

        // The root activity is dereferenced immediately, so it must be set before this is called;
        // it also supplies the strings and the request queue's context.
        final Activity activity = KNPlatform.getInstance().getRootActivity();
        // Dialog creation is posted to the UI thread, and the request below is queued without
        // waiting for the dialog to appear.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A dialog still up for an earlier call is dismissed before it is replaced.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                loadingDialog = new CustomProgressDialog(activity);
                loadingDialog.setCancelable(false);
                loadingDialog.setCanceledOnTouchOutside(false);
                // A failure to show the dialog is only printed, and the request is still sent.
                try {
                    loadingDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // creating error listener
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // A transport failure also dismisses the dialog on the UI thread, then reports
                // code -3 with the bad-response string.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            loadingDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                Error err = new Error();
                err.setCode(-3);
                err.setMessage(KNPlatformResource.getInstance().getString(KNPlatform.getInstance().getRootActivity(), "k9_openapi_bad_response"));
                listener.onError(err);
            }
        };

        // The map stays empty, so everything the server receives comes from the URL built by
        // toUrl.
        Map<String, String> params = new HashMap<String, String>();

        CustomVolleyRequest request = new CustomVolleyRequest(model.toUrl(), params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            loadingDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                KLog.d(TAG, response.toString());

                if (response.has("error")) {
                    int error;
                    error = response.optInt("error");
                    // Codes 1 to 19 show the server's message and log the user out once the dialog
                    // is confirmed; for example {"error":5} leads to logout and no listener call.
                    if (error > 0 && error < 20) {
                        String msg = response.optString("msg");
                        CommonDialog.onErrorCodeWithCallback(activity, msg, new CommonDialog.CommonDialogCallback() {

                            @Override
                            public void callback() {
                                LoginController.getInstance().logout(activity, null);

                            }
                        }, false);
                    } else if (error == 0) {
                        // Code 0 succeeds only with a balance field: {"error":0,"balance":1500}
                        // calls onComplete(1500), while {"error":0} reports -2.
                        if (response.has("balance")) {
                            long balance = response.optLong("balance");
                            listener.onComplete(balance);
                        } else {
                            Error err = new Error();
                            err.setCode(-2);
                            err.setMessage(KNPlatformResource.getInstance().getString(KNPlatform.getInstance().getRootActivity(), "k9_openapi_unknown_response"));
                            listener.onError(err);
                        }
                    } else {
                        // Any other code, negative or 20 and above, is passed through with the
                        // server's message; {"error":25,"msg":"x"} gives an Error with code 25 and
                        // message "x".
                        Error err = new Error();
                        err.setCode(response.optInt("error"));
                        err.setMessage(response.optString("msg"));
                        listener.onError(err);
                    }
                } else {
                    // A reply with no error key at all is treated as unrecognised and reported as
                    // -2.
                    Error err = new Error();
                    err.setCode(-2);
                    err.setMessage(KNPlatformResource.getInstance().getString(KNPlatform.getInstance().getRootActivity(), "k9_openapi_unknown_response"));
                    listener.onError(err);
                }
            }
        }, errorListener);

        RequestQueue mQueue;
        // Each call builds a fresh queue on the application context, adds the single request and
        // starts it.
        mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
        mQueue.add(request);
        mQueue.start();
    }

}

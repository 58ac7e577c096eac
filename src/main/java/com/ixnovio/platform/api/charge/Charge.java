/*
 * Starts top-ups of game coins: it looks up in-app product details for a list of ids, and asks the
 * server to open a direct charge that it then shows in a platform activity. The product lookup
 * binds the billing service on a background thread, waits a fixed second and hands the ids and
 * callback to IABV3Helper. The direct charge builds a request model, checks for a product id on
 * in-app billing markets, shows a progress dialog on the UI thread and sends one Volley request.
 * The reply is sorted into a forced logout, an opened charge page, analytics events for any
 * returned order id, or an Error through the shared static listener.
 */
package com.ixnovio.platform.api.charge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.advertise.inmobi.Kick9InMobiManager;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.api.Error;
import com.ixnovio.platform.api.requestmodel.ApplyDirectChargeModel;
import com.ixnovio.platform.dashboard.activity.KNPlatformChannelActivity;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.FirebaseAnalytics;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.CustomProgressDialog;
import com.ixnovio.platform.iab.v3.IABV3Helper;
import com.ixnovio.platform.iab.v3.ProductDetail;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Charge {

    private static final String TAG = "Charge";

    /**
     * Callback handed on unchanged to IABV3Helper, which delivers the product details or an error
     * message.
     */
    public interface ChargeProductDetailListener {
        void onComplete(ArrayList<ProductDetail> list);
        void onError(String msg);
    }

    public interface DirectChargeListener {
        void onComplete(String intentUrl);
        void onError(Error err);
    }
    /**
     * Public and static, replaced by each direct charge; the reply handlers read it when the reply
     * arrives rather than the argument.
     */
    public static DirectChargeListener listener;

    /**
     * Returns at once; all work happens on a new thread, so the callback is not invoked on the
     * caller's thread by this method.
     */
    public static void getRechargeProducts(final ArrayList<String> productIds, final ChargeProductDetailListener callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // get recharge product(s)
                try {
                    // A failed bind is only printed; the product query below still runs.
                    IABV3Helper.getInstance().bindBillingService(KNPlatform.getInstance().getRootActivity());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                try {
                    // The query starts only after this fixed one-second pause following the bind
                    // request; an interruption is printed and the query proceeds anyway.
                    Thread.sleep(1 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();

                }
                IABV3Helper.getInstance().iabGetPurchaseDetail(KNPlatform.getInstance().getRootActivity(),
                        productIds, callback);
            }
        }).start();
    }

    /**
     * Thin public wrapper over the implementation below.
     */
    public static void directChargeForGameCoin(ChargeItem item, DirectChargeListener listener) {
        _directChargeForGameCoin(item, listener);
    }


    // ui
    static CustomProgressDialog loadingDialog;

    // implementation
    private static void _directChargeForGameCoin(ChargeItem item, DirectChargeListener callback) {
        listener = callback;

        // build model
        ApplyDirectChargeModel model = new ApplyDirectChargeModel();
        model.setBasicParams();

        // if is an in-app billing market, check items
        boolean isIab = false;
        // On any of these six markets the request must carry a product id; on every other market
        // the item is ignored entirely.
        if (KNPlatform.getInstance().isGooglePlayMarket() || KNPlatform.getInstance().isAmazonMarket()
                || KNPlatform.getInstance().isPlayPhoneMarket() || KNPlatform.getInstance().isApusMarket()
                || KNPlatform.getInstance().isMyCardMarket() || KNPlatform.getInstance().isSamsungMarket()) {
            isIab = true;
        }

        if (isIab) {
            // With a null item nothing is copied, so the check below depends on whatever product
            // id the model starts with.
            if (item != null) {
                model.setThirdOrderId(item.getOrderId());
                model.setProductId(item.getProductId());
            }
            // Without a product id this returns -6 straight away, before any dialog is shown or
            // request sent.
            if (model.getProductId() == null) {
                Error err = new Error();
                err.setCode(-6);
                err.setMessage(KNPlatformResource.getInstance().getString(KNPlatform.getInstance().getRootActivity(), "k9_openapi_bad_response"));
                callback.onError(err);
                return;
            }
        }

        String uid = VariableManager.getInstance().getUserId();
        String token = VariableManager.getInstance().getToken();
        model.setUid(uid);
        model.setToken(token);
        // The type value 3 is sent on every direct charge request.
        model.setType(3);

        KLog.d(TAG, model.toUrl());

        final Activity activity = KNPlatform.getInstance().getRootActivity();
        // The dialog is created and shown on the UI thread; the request is queued without waiting
        // for it.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                loadingDialog = new CustomProgressDialog(activity);
                loadingDialog.setCancelable(false);
                loadingDialog.setCanceledOnTouchOutside(false);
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
                // A transport failure dismisses the dialog here and reports -3 with the
                // bad-response string.
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Error err = new Error();
                err.setCode(-3);
                err.setMessage(KNPlatformResource.getInstance().getString(KNPlatform.getInstance().getRootActivity(), "k9_openapi_bad_response"));
                listener.onError(err);
            }
        };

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
                    // Codes 1 to 19 show the server's message and log the user out once confirmed;
                    // the listener is not called in that case.
                    if (error > 0 && error < 20) {
                        String msg = response.optString("msg");
                        CommonDialog.onErrorCodeWithCallback(activity, msg, new CommonDialog.CommonDialogCallback() {

                            @Override
                            public void callback() {
                                LoginController.getInstance().logout(activity, null);

                            }
                        }, false);
                    } else if (error == 0) {
                        // The intent string is made local to this app: "<packagename>" becomes the
                        // app's package name, and SecondaryPageActivity becomes
                        // KNPlatformChannelActivity, so "<packagename>.SecondaryPageActivity"
                        // turns into "pkg.KNPlatformChannelActivity" for package "pkg".
                        if (response.has("intent")) {
                            String intentString = response.optString("intent");
                            String packageString;

                            packageString = activity.getPackageName();
                            intentString = intentString.replace("<packagename>", packageString);

                            if (intentString.contains("SecondaryPageActivity")) {
                                intentString = intentString.replace("SecondaryPageActivity", "KNPlatformChannelActivity");
                            }

                            // The replacements never shorten the string to nothing, so -5 is
                            // reached only when the server sends an empty intent value.
                            if (TextUtils.isEmpty(intentString)) {
                                Error err = new Error();
                                err.setCode(-5);
                                err.setMessage(KNPlatformResource.getInstance().getString(KNPlatform.getInstance().getRootActivity(), "k9_openapi_unknown_response"));
                                listener.onError(err);
                            } else {
                                // open the charge page with the returned url
                                Intent i;
                                if (intentString.contains("SecondaryPageActivity")) {
                                    i = new Intent(activity, KNPlatformDashboardActivity.class);
                                } else {
                                    i = new Intent(activity, KNPlatformChannelActivity.class);
                                }

                                // Success is signalled by opening the page rather than through the
                                // listener; the url extra is the percent-decoded intent string, so
                                // "%2F" arrives as "/".
                                i.putExtra("isAllianceCharge", true);

                                // intent
                                i.putExtra("url", Uri.decode(intentString));
                                activity.startActivity(i);
                            }
                        } else {
                            Error err = new Error();
                            err.setCode(-2);
                            err.setMessage(KNPlatformResource.getInstance().getString(KNPlatform.getInstance().getRootActivity(), "k9_openapi_unknown_response"));
                            listener.onError(err);
                        }
                        // Checked whenever the code is 0, independently of the intent branch, so
                        // an order id is still recorded when the intent was missing (-2) or empty
                        // (-5).
                        if (response.has("orderid")) {
                            FirebaseAnalytics.onPayRequest(KNPlatform.getInstance().getRootActivity(), VariableManager.getInstance().getUserId(), System.currentTimeMillis(), "", 0, 0, "", "google play", response.optString("orderid"));
                            Intent i = new Intent();
                            Bundle b = new Bundle();
                            try {
                                // has() already confirmed the key, so getString is not expected to
                                // throw here; a failure would leave the bundle partly filled and
                                // still passed on.
                                b.putString("orderid", response.getString("orderid"));
                                b.putString("type", "inMobi");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Kick9InMobiManager.getInstance().onPay(i, b);
                        }
                    } else {
                        // Other codes, negative or 20 and above, are passed through with the
                        // server's message, for example 25 stays 25.
                        Error err = new Error();
                        err.setCode(response.optInt("error"));
                        err.setMessage(response.optString("msg"));
                        listener.onError(err);
                    }
                } else {
                    // No error key means an unrecognised reply, reported as -2.
                    Error err = new Error();
                    err.setCode(-2);
                    err.setMessage(KNPlatformResource.getInstance().getString(KNPlatform.getInstance().getRootActivity(), "k9_openapi_unknown_response"));
                    listener.onError(err);
                }

            }
        }, errorListener);

        RequestQueue mQueue;
        // A new queue is built per charge on the application context, given this one request and
        // started.
        mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
        mQueue.add(request);
        mQueue.start();
    }

}

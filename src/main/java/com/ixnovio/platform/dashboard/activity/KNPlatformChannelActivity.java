/*
 * A mostly invisible Activity that drives web and alliance charges and confirms finished orders
 * with the server. onCreate picks a path from Intent extras. It either hands a URL to the alliance
 * charge, or, for an action charge, first tries to confirm an order left in preferences and
 * otherwise starts an IAB charge. Results come back through onActivityResult, under request code
 * 3998 or IABV3Helper.REQUEST_CODE. comfirmOrder sends a Volley GET, reports the outcome to
 * Charge.listener and, in production, to the advertise and InMobi managers, then finishes the
 * activity. A progress dialog is shown and hidden by posting messages to a Handler made in
 * onCreate.
 */
package com.ixnovio.platform.dashboard.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.KNPlatformLifeCycle;
import com.ixnovio.platform.advertise.Kick9AdvertiseManager;
import com.ixnovio.platform.advertise.inmobi.Kick9InMobiManager;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.JsonObjectRequest;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.api.Error;
import com.ixnovio.platform.api.charge.Charge;
import com.ixnovio.platform.dashboard.recharge.OrderComfirmRequestModel;
import com.ixnovio.platform.dashboard.recharge.ProductItemModel;
import com.ixnovio.platform.dashboard.recharge.alliance.KNPlatformAlliance;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.ui.CustomProgressDialog;
import com.ixnovio.platform.iab.v3.IABV3Helper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * K9 Channel Server For Web Charge Activity.
 * 
 */

public class KNPlatformChannelActivity extends Activity {

    private static final String TAG = "KNPlatformChannelActivity";

    /**
     * This Handler is created in onCreate on the main thread, so dialog messages sent from Volley
     * callbacks or alliance code are handled on the main thread.
     */
    private Handler handler;

    public static final int SHOW_PROGRESS_DIALOG = 11;
    public static final int HIDE_PROGRESS_DIALOG = 12;
    private CustomProgressDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // SHOW_PROGRESS_DIALOG and HIDE_PROGRESS_DIALOG are the only message codes this handler
        // acts on, and any other code is ignored.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case SHOW_PROGRESS_DIALOG:
                    // A show message can arrive after finish() has been called. Dialog work is
                    // skipped once the activity is finishing.
                    if (isFinishing() || KNPlatformChannelActivity.this == null) return;
                    // Each show message creates a new dialog in this field, and hide messages and
                    // onDestroy dismiss whichever dialog the field holds.
                    loadingDialog = new CustomProgressDialog(KNPlatformChannelActivity.this);
                    loadingDialog.show();
                    break;
                case HIDE_PROGRESS_DIALOG:
                    if (isFinishing() || KNPlatformChannelActivity.this == null) return;
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    break;
                }
            }
        };

        Intent intent = getIntent();

        // Alliance charges need only the "url" extra and skip both the orphan check and the
        // charge-type dispatch.
        boolean isAllianceCharge = intent.getBooleanExtra("isAllianceCharge", false);
        if (isAllianceCharge) {
            KNPlatformAlliance.getInstance().doCharge(this, intent.getStringExtra("url"));
            // A transparent window background lets whatever is beneath show through while the
            // alliance flow runs.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            boolean isActionCharge = intent.getBooleanExtra("actionCharge", false);
            // 如果接下来要执行的是充值动作
            if (isActionCharge) {
                if (KNPlatform.getInstance().isAmazonMarket()) {
                    Bundle bundle = intent.getExtras();
                    String productId = bundle.getString("productid");
                    String orderId = bundle.getString("orderid");

                    ProductItemModel product = new ProductItemModel();
                    product.setId(productId);
                    product.setOrderId(orderId);
                }

                // If a stored order is being confirmed, no new charge is started. The
                // confirmation's response or error then finishes the activity.
                if (!checkOrphanData()) {
                    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    handleAllianceChargeType(intent);
                }
            }
        }
    }

    private void handleAllianceChargeType(Intent intent) {
        // The "type" extra must be present, since equals is called on it directly. Only "iab"
        // starts a charge, so any other type starts none.
        String chargeType = intent.getStringExtra("type");
        if (chargeType.equals("iab")) {
            // The lifecycle singleton is set up before the IAB charge starts, and onDestroy tears
            // it down through the matching onDestroy call.
            KNPlatformLifeCycle.getInstance().onCreate(this, null);
            // The handler is passed along so the alliance code can show and hide this activity's
            // progress dialog.
            KNPlatformAlliance.getInstance().doIabCharge(this, intent, handler);
        }
    }

    @Override
    public void onStart() {
        KLog.d(TAG, "onStart");
        super.onStart();

        boolean isActionCharge = getIntent().getBooleanExtra("actionCharge", false);
        if (isActionCharge) {
            if (KNPlatform.getInstance().isAmazonMarket()) {
            }
        }
    }

    @Override
    public void onResume() {
        KLog.d(TAG, "onResume");
        super.onResume();

        boolean isActionCharge = getIntent().getBooleanExtra("actionCharge", false);
        if (isActionCharge) {
            if (KNPlatform.getInstance().isAmazonMarket()) {

            }
        }
    }

    @Override
    public void onDestroy() {
        KLog.d(TAG, "onDestroy");

        // Any dialog still showing is dismissed before the activity goes away, so it does not
        // outlive its window.
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();

        // This runs on every destroy, whichever path onCreate took.
        KNPlatformLifeCycle.getInstance().onDestroy(this);

        boolean isActionCharge = getIntent().getBooleanExtra("actionCharge", false);
        if (isActionCharge) {
            if (KNPlatform.getInstance().isAmazonMarket()) {
            }
        }

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        KLog.d(TAG, requestCode + "===" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3998 covers channel payment results, and the result codes 3999 and 4000
        // match the constants in Kick9ChannelPayActivity.
        if (requestCode == 3998) {
            if (resultCode == 3999) {

                String error = data.getStringExtra("error");
                KLog.d("ltp-charge-back", "some errors");
                // A missing or empty "error" closes the activity without telling Charge.listener
                // anything.
                if (TextUtils.isEmpty(error)) {
                    finish();
                } else {
                    String orderId = data.getStringExtra("orderid");
                    boolean isCancel = data.getBooleanExtra("iscancel", false);
                    // "0" means the payment went through, so the order is confirmed with the
                    // server, which finishes the activity once it answers.
                    if (error.equals("0")) {
                        comfirmOrder(orderId, isCancel);
                    } else {
                        KLog.d("ltp-charge-back", "error message");
                        if (Charge.listener != null) {
                            String message = data.getStringExtra("message");
                            Error errorObj = new Error();
                            // Integer.valueOf throws NumberFormatException on a non-numeric code.
                            // For example "-2" becomes an Error with code -2 and the "message"
                            // extra.
                            errorObj.setCode(Integer.valueOf(error));
                            errorObj.setMessage(message);
                            Charge.listener.onError(errorObj);
                        }
                        finish();
                    }
                }
            } else if (resultCode == 4000) {
                // In this branch "error" must be present, because equals is called on it directly.
                String error = data.getStringExtra("error");
                if (error.equals("0")) {
                    // Both the completion callback and the InMobi report happen only when a
                    // listener is registered.
                    if (Charge.listener != null) {
                        String orderid = data.getStringExtra("3rd_orderid");
                        Charge.listener.onComplete(orderid);
                        Bundle bundle = new Bundle();
                        bundle.putString("3rd_orderid", orderid);
                        bundle.putString("type", "inMobi");
                        Kick9InMobiManager.getInstance().onPay(data, bundle);
                    }
                } else {
                    if (Charge.listener != null) {
                        String message = data.getStringExtra("message");
                        Error errorObj = new Error();
                        errorObj.setCode(Integer.valueOf(error));
                        errorObj.setMessage(message);
                        Charge.listener.onError(errorObj);
                    }
                }

                // This branch always finishes, whether it succeeded or failed.
                finish();
            }
        } else if (requestCode == IABV3Helper.REQUEST_CODE) {
            // IAB results are handed to the helper, and this branch does not finish the activity
            // itself.
            IABV3Helper.getInstance().handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Confirms the order with the server using the stored user_id and login_token, which are empty
     * strings if never saved. The progress dialog stays up until a response or a network error
     * arrives. A network error is reported as code -3 and closes the activity.
     */
    public void comfirmOrder(final String _orderid, final boolean isCancel) {
        OrderComfirmRequestModel comfirmModel = new OrderComfirmRequestModel();
        // The basic request parameters are set on the model before the order, user and token
        // fields are added.
        comfirmModel.setBasicParams();
        comfirmModel.setOrderId(_orderid);

        String userid = PreferenceUtils.loadString(this, "user_id", "");
        String token = PreferenceUtils.loadString(this, "login_token", "");

        comfirmModel.setUserid(userid);
        comfirmModel.setToken(token);

        KLog.d(TAG, comfirmModel.toUrl());
        // The dialog goes up before the request is queued. Every response path, success or
        // failure, sends a hide message first.
        handler.sendEmptyMessage(SHOW_PROGRESS_DIALOG);
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                handler.sendEmptyMessage(HIDE_PROGRESS_DIALOG);
                arg0.printStackTrace();
                Error errorObj = new Error();
                errorObj.setCode(-3);
                errorObj.setMessage(KNPlatformResource.getInstance().getString(KNPlatformChannelActivity.this, "k9_openapi_bad_response"));
                if (Charge.listener != null) {
                    Charge.listener.onError(errorObj);
                }
                finish();
            }
        };


        // Each call builds a new queue from the root activity's application context, so the queue
        // does not depend on this activity's lifetime.
        RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform
                .getInstance().getRootActivity()
                .getApplicationContext());
        // method 0 is a GET request
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                0, comfirmModel.toUrl(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        handler.sendEmptyMessage(HIDE_PROGRESS_DIALOG);
                        KLog.d(TAG, response.toString());
                        JSONObject json = (JSONObject) response;
                        if (json.has("error")) {
                            // "error" is known to be present here. If its value cannot be read as
                            // an int, optInt returns 500, so {"error":"x"} is reported as an error
                            // with code 500.
                            int error = json.optInt("error", 500);
                            if (error == 0) {
                                KLog.i(TAG,
                                        "This purchase data was processed successfully.");
                                String thirdorderid = json.optString("3rd_orderid");

                                // Purchase reporting to the advertise and InMobi managers happens
                                // only in PRODUCTION server mode. The listener callback below runs
                                // in every mode.
                                if (KNPlatform.getInstance().getConfiguration()
                                        .getServerMode() == KNInitConfiguration.KNPlatformServerMode.PRODUCTION) {
                                    Intent payIntent = new Intent();
                                    Bundle payBundle = new Bundle();
                                    HashMap<String, Object> responseObj = new HashMap<String, Object>();
                                    responseObj.put(
                                            "userid",
                                            VariableManager.getInstance()
                                                    .getUserId());
                                    responseObj.put("orderid", json.optString("orderid"));
                                    // The value is in hundredths: a currency of 4.99 gives 499
                                    // here and 4.99 in the bundle below.
                                    responseObj.put("amount", (int) Math.round(json.optDouble("currency") * 100));

                                    payBundle.putString("userid", VariableManager.getInstance()
                                            .getUserId());
                                    payBundle.putString("orderid", json.optString("orderid"));
                                    // This parses the Integer stored above. A float holds every
                                    // integer up to 16,777,216 exactly, so amounts up to
                                    // 167,772.16 come back unchanged, for example 499 gives 4.99.
                                    payBundle.putDouble("amount", Float.parseFloat(responseObj
                                            .get("amount")
                                            .toString()) / 100.0);

                                    // Only the regions US, CN, TC, JP and KR map to a currency
                                    // code. Any other region stores null under "currency" in both
                                    // the map and the bundle.
                                    String currency = null;
                                    if (KNPlatform.getInstance().getConfiguration()
                                            .getRegion() == KNInitConfiguration.KNPlatformRegion.US) {
                                        currency = "USD";
                                    } else if (KNPlatform.getInstance().getConfiguration()
                                            .getRegion() == KNInitConfiguration.KNPlatformRegion.CN) {
                                        currency = "CNY";
                                    } else if (KNPlatform.getInstance().getConfiguration()
                                            .getRegion() == KNInitConfiguration.KNPlatformRegion.TC) {
                                        currency = "TWD";
                                    } else if (KNPlatform.getInstance().getConfiguration()
                                            .getRegion() == KNInitConfiguration.KNPlatformRegion.JP) {
                                        currency = "JPY";
                                    } else if (KNPlatform.getInstance().getConfiguration()
                                            .getRegion() == KNInitConfiguration.KNPlatformRegion.KR) {
                                        currency = "KRW";
                                    }
                                    responseObj.put("currency", currency);
                                    payBundle.putString("currency", currency);

                                    // Moniter Pay Info
                                    Kick9AdvertiseManager.getInstance().onPay(responseObj);
                                    // InMobi receives an empty Intent here, and all purchase
                                    // details travel in payBundle.
                                    Kick9InMobiManager.getInstance().onPay(payIntent, payBundle);
                                }


                                if (Charge.listener != null) {
                                    // The listener gets the server's "3rd_orderid", which is an
                                    // empty string if the response lacks it.
                                    Charge.listener.onComplete(thirdorderid);

                                    // InMobi--------------------
                                    Intent newIntent = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("orderid", thirdorderid);
                                    bundle.putString("type", "inMobi");
                                    // In production this is a second InMobi onPay call for the
                                    // same purchase, this time with the third-party order id under
                                    // "orderid".
                                    Kick9InMobiManager.getInstance().onPay(newIntent, bundle);
                                }
                            } else {
                                String errorMessage = response
                                        .optString("message");
                                Error errorObj = new Error();
                                errorObj.setCode(error);
                                errorObj.setMessage(errorMessage);
                                if (Charge.listener != null) {
                                    Charge.listener.onError(errorObj);
                                }
                            }
                            // Both server answers that carry an "error" field, success or failure,
                            // end the activity here.
                            finish();
                        } else {
                            // A response with no "error" field at all is reported as code -1.
                            Error errorObj = new Error();
                            errorObj.setCode(-1);
                            errorObj.setMessage("unknown response");
                            if (Charge.listener != null) {
                                Charge.listener.onError(errorObj);
                            }
                            finish();
                        }
                    }
                }, errorListener);
        mQueue.add(jsObjRequest);
        // The queue is started explicitly after the request is added, because it is a new queue
        // made for this call.
        mQueue.start();

    }

    /**
     * Returns true only when a stored charge record yields a non-empty "orderid" and its
     * confirmation has been started. A missing pref, bad JSON or a missing "orderid" key all
     * return false, so onCreate goes on to start a new charge.
     */
    public boolean checkOrphanData() {
        try {
            // The outer try also covers failures while reading preferences, so any exception here
            // leads to false.
            String chargeOrphanData = PreferenceUtils.loadString(this, "charge_orphan_data", "");

            if (!TextUtils.isEmpty(chargeOrphanData)) {
                try {
                    JSONObject json = new JSONObject(chargeOrphanData);
                    String orderId = json.getString("orderid");
                    if (!TextUtils.isEmpty(orderId)) {
                        comfirmOrder(orderId, false);
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}

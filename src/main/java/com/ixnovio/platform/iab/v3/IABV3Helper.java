/*
 * One singleton runs one purchase at a time. purchaseItem stores the activity, handler, order id
 * and listener in fields. If the service is bound it calls buy at once; otherwise it queues buy in
 * pendingPurchase, binds, and onServiceConnected runs it. buy records the order in IABV3DBStorage
 * and launches the store's screen. The host activity must pass its onActivityResult to
 * handleActivityResult. A paid result goes to comfirmOrder, which deletes the record only when the
 * platform answers error 0. A cancelled or failed result deletes it at once.
 */
package com.ixnovio.platform.iab.v3;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.api.charge.Charge;
import com.ixnovio.platform.dashboard.activity.KNPlatformChannelActivity;
import com.ixnovio.platform.dashboard.recharge.OrderComfirmRequestModel;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.http.MultipartRequest;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * In-app billing through the store's billing service (version 3). A purchase opens the store's
 * purchase screen for the platform's order; a paid purchase is confirmed with the platform
 * (comfirm_order, with the store's purchase data) before it is reported. The order id stays in
 * IABV3DBStorage from the purchase until the order is settled or the purchase is not made.
 */
public class IABV3Helper {

    private static final String TAG = "IABV3Helper";

    /**
     * Any other request code makes handleActivityResult return false.
     */
    public static final int REQUEST_CODE = 1001;

    private static final int API_VERSION = 3;
    /**
     * Response codes of the store's billing API. Only these three are named here; any other code
     * reaches the listener as an error.
     */
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;

    /**
     * On the shown paths, trackId carries the store's response code or the platform's error value,
     * and onSuccess(int, String) receives the platform's "3rd_orderid".
     */
    public interface OnPurchaseComplete {
        void onRedirect(int trackId, String token);

        void onSuccess(int trackId, long money);

        void onSuccess(int trackId, String orderId);

        void onError(int trackId, String msg);

        void onCancel(int trackId, String orderId);

        void onAlreadyProcessed(int trackId, String orderId);
    }

    private static IABV3Helper instance;

    private IInAppBillingService service;
    /** A purchase waiting for the service to be bound. */
    private Runnable pendingPurchase;

    private Activity activity;
    private Handler handler;
    /**
     * State of the purchase under way. purchaseItem writes it; buy, handleActivityResult and
     * comfirmOrder read it. A second purchase started before the first's result overwrites the
     * first's state.
     */
    private String orderId;
    private OnPurchaseComplete listener;

    public static synchronized IABV3Helper getInstance() {
        if (instance == null) {
            instance = new IABV3Helper();
        }
        return instance;
    }

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = IInAppBillingService.Stub.asInterface(binder);
            // The pending purchase is taken and cleared before it runs, so a later reconnect does
            // not replay it.
            Runnable purchase = pendingPurchase;
            pendingPurchase = null;
            if (purchase != null) {
                purchase.run();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With service null, the next purchaseItem queues its purchase and binds again.
            service = null;
        }
    };

    /** Binds the store's billing service; it answers on the main looper. */
    public void bindBillingService(Activity activity) {
        if (service != null) {
            return;
        }
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // The explicit package is needed because bindService rejects implicit intents since
        // Android 5.0.
        intent.setPackage("com.android.vending");
        // Bound through the application context, so the binding does not end with the passed
        // activity.
        activity.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /** The details of the products the store knows, to the callback; run off the main thread. */
    public void iabGetPurchaseDetail(Activity activity, ArrayList<String> productIds, Charge.ChargeProductDetailListener callback) {
        // Nothing binds here; the caller must have bound earlier and the connection must already
        // be up.
        if (service == null) {
            callback.onError(KNPlatformResource.getInstance().getString(activity, "k9_iab_not_available"));
            return;
        }
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", productIds);
        // "inapp" asks only for one-off products, not subscriptions.
        Bundle answer = service.getSkuDetails(API_VERSION, activity.getPackageName(), "inapp", query);
        int response = answer.getInt("RESPONSE_CODE");
        if (response != RESULT_OK) {
            callback.onError("billing response " + response);
            return;
        }
        ArrayList<ProductDetail> details = new ArrayList<ProductDetail>();
        try {
            // Each entry is a JSON string; a single bad entry fails the whole call, and the
            // callback gets no partial list.
            for (String json : answer.getStringArrayList("DETAILS_LIST")) {
                details.add(new ProductDetail(new JSONObject(json)));
            }
        } catch (JSONException e) {
            callback.onError(e.getMessage());
            return;
        }
        callback.onComplete(details);
    }

    /**
     * Opens the store's purchase screen for the product, for the order; the activity hands its
     * result to handleActivityResult. Binds the service first when it is not bound.
     */
    public void purchaseItem(final Activity activity, Handler handler, final String orderId, final String productId,
            final OnPurchaseComplete listener) throws IABV3Exception {
        this.activity = activity;
        this.handler = handler;
        this.orderId = orderId;
        this.listener = listener;
        if (service != null) {
            buy(productId);
            return;
        }
        // The deferred buy cannot throw to this method's caller, so its failure goes to
        // listener.onError instead.
        pendingPurchase = new Runnable() {
            @Override
            public void run() {
                try {
                    buy(productId);
                } catch (IABV3Exception e) {
                    listener.onError(e.response, e.message);
                }
            }
        };
        bindBillingService(activity);
    }

    private void buy(String productId) throws IABV3Exception {
        if (service == null) {
            throw new IABV3Exception(RESULT_BILLING_UNAVAILABLE, KNPlatformResource.getInstance().getString(activity, "k9_iab_not_available"));
        }
        // The order id is passed as the developer payload, so the store returns it inside the
        // purchase data that comfirmOrder sends on.
        Bundle answer = service.getBuyIntent(API_VERSION, activity.getPackageName(), productId, "inapp", orderId);
        int response = answer.getInt("RESPONSE_CODE");
        if (response != RESULT_OK) {
            throw new IABV3Exception(response, "billing response " + response);
        }
        // Saved only after the store accepts the request, so a refused buy intent leaves no
        // record; the key is orderId.hashCode() and the value is the id itself.
        new IABV3DBStorage(activity).save(orderId.hashCode(), orderId);
        // The store's answer comes back to the activity's onActivityResult with REQUEST_CODE.
        activity.startActivityForResult((Intent) answer.getParcelable("BUY_INTENT"), REQUEST_CODE);
    }

    /** The store's answer to a purchase: paid goes to the platform, else cancel or error. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Also returns false when no purchase has started in this process, since the listener is
        // still null.
        if (requestCode != REQUEST_CODE || listener == null) {
            return false;
        }
        // No data counts as a user cancel, and a missing RESPONSE_CODE extra counts as OK; e.g.
        // RESULT_OK with null data gives response 1 and ends in onCancel.
        int response = data == null ? RESULT_USER_CANCELED : data.getIntExtra("RESPONSE_CODE", RESULT_OK);
        if (resultCode == Activity.RESULT_OK && response == RESULT_OK) {
            // Returns at once; the outcome reaches the listener later, from the network callback.
            comfirmOrder(data.getStringExtra("INAPP_PURCHASE_DATA"));
            return true;
        }
        // Every outcome that is not paid removes the stored order before the listener is told.
        new IABV3DBStorage(activity).delete(orderId);
        // E.g. RESULT_CANCELED with response 0 gives onCancel(0, orderId), while RESULT_OK with
        // response 5 gives onError(5, "billing response 5").
        if (resultCode == Activity.RESULT_CANCELED || response == RESULT_USER_CANCELED) {
            listener.onCancel(response, orderId);
        } else {
            listener.onError(response, "billing response " + response);
        }
        return true;
    }

    /** Settles the order with the platform, which answers the game's own order id. */
    private void comfirmOrder(String purchaseData) {
        // Copied into locals so the callbacks report this purchase's values even if purchaseItem
        // overwrites the fields before the answer comes.
        final Activity activity = this.activity;
        final Handler handler = this.handler;
        final String orderId = this.orderId;
        final OnPurchaseComplete listener = this.listener;
        OrderComfirmRequestModel model = new OrderComfirmRequestModel();
        model.setBasicParams();
        model.setOrderId(orderId);
        model.setUserid(VariableManager.getInstance().getUserId());
        model.setToken(VariableManager.getInstance().getToken());
        HashMap<String, String> params = new HashMap<String, String>();
        // The purchase data goes as a form part; the other parameters travel in the URL the model
        // builds.
        params.put("purchase_data", purchaseData);
        KLog.d(TAG, model.toUrl());

        // Both the success and the error callback hide the progress dialog again.
        handler.sendEmptyMessage(KNPlatformChannelActivity.SHOW_PROGRESS_DIALOG);
        MultipartRequest request = new MultipartRequest(model.toUrl(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handler.sendEmptyMessage(KNPlatformChannelActivity.HIDE_PROGRESS_DIALOG);
                // A reply without "error" reads as -2 and so counts as a failure, while a
                // transport failure reports -3.
                int error = response.optInt("error", -2);
                if (error == 0) {
                    new IABV3DBStorage(activity).delete(orderId);
                    // trackId is 0 here, the success value of error.
                    listener.onSuccess(error, response.optString("3rd_orderid"));
                } else {
                    // On this path the stored order is kept.
                    listener.onError(error, response.optString("message"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.sendEmptyMessage(KNPlatformChannelActivity.HIDE_PROGRESS_DIALOG);
                listener.onError(-3, KNPlatformResource.getInstance().getString(activity, "k9_openapi_bad_response"));
            }
        }, null, params);
        // Each confirmation builds and starts a new request queue.
        RequestQueue queue = Volley.getInstance().newRequestQueue(activity.getApplicationContext());
        queue.add(request);
        queue.start();
    }
}

/*
 * A broadcast receiver that turns any intent it receives into a signed url and sends it through a
 * Volley queue. The signature is the MD5 of a brace-delimited string holding the device ids, the
 * app id, the app key, the MD5 of the method name and the nounce. The intent's action and every
 * extra follow as url-encoded path segments. The answer and any error are only logged.
 */
package com.ixnovio.platform.advertise;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixnovio.advertise.helper.KALog;
import com.ixnovio.platform.ads.helper.KNAdsConstants;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Reports an ad-tracking event (its action and extras) to the platform's ad statistics.
 */
public class Kick9AdReceiver extends BroadcastReceiver {

    private static final String TAG = "Kick9AdReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        BaseRequestModel model = new BaseRequestModel();
        model.setBasicParams();
        // Every part sits inside its own braces, in this fixed order. getBytes uses the platform's
        // default charset.
        model.setSig(SigHelper.MD5(("{" + model.getImsi() + "}{" + model.getImei() + "}{" + model.getMac()
                + "}{" + model.getAppid() + "}{" + VariableManager.getInstance().getAppKey() + "}{"
                + SigHelper.MD5(KNAdsConstants.INSTALL_REFERRER_METHOD.getBytes()) + "}{"
                + model.getNounce() + "}").getBytes()));
        StringBuilder url = new StringBuilder(Constants.PF_DOMAIN).append(KNAdsConstants.INSTALL_REFERRER_PATH)
                .append(KNAdsConstants.INSTALL_REFERRER_METHOD).append(model.pack())
                .append("/type/").append(Uri.encode(intent.getAction()));
        // Each extra becomes /key/value, in the bundle's key order, and a null value becomes the
        // text null. Example: an extra ref = a b appends /ref/a%20b.
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                url.append('/').append(Uri.encode(key)).append('/')
                        .append(Uri.encode(String.valueOf(intent.getExtras().get(key))));
            }
        }
        KALog.d(TAG, url.toString());
        Volley.getInstance().newRequestQueue(context).add(new CustomVolleyRequest(url.toString(),
                new HashMap<String, String>(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        KALog.d(TAG, response.toString());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        KALog.e(TAG, String.valueOf(error));
                    }
                }));
    }
}

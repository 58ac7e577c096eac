package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the store's purchase screen (the Google Play store can't be had here): it answers
 * the purchase it was opened for at once. Paid (only after a test's InAppBillingService.pay), the
 * answer is RESULT_OK with RESPONSE_CODE 0 and INAPP_PURCHASE_DATA, the purchase as JSON; else
 * RESULT_CANCELED with RESPONSE_CODE 1, the user having left without paying.
 */
public class PurchaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String payload = getIntent().getStringExtra("developerPayload");
        InAppBillingService.Purchase purchase = InAppBillingService.purchases.remove(payload);
        Intent answer = new Intent();
        if (purchase != null && purchase.paid) {
            try {
                answer.putExtra("RESPONSE_CODE", 0);
                // The JSON lacks purchaseToken and no INAPP_DATA_SIGNATURE extra is added, unlike
                // the store's answer, which carries both.
                answer.putExtra("INAPP_PURCHASE_DATA", new JSONObject()
                        .put("orderId", "GPA." + UUID.randomUUID()).put("packageName", purchase.packageName)
                        .put("productId", purchase.sku).put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", 0).put("developerPayload", payload).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            setResult(RESULT_OK, answer);
        } else {
            answer.putExtra("RESPONSE_CODE", 1);
            setResult(RESULT_CANCELED, answer);
        }
        finish();
    }
}

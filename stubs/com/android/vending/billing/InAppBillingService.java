package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the store's in-app billing service (the Google Play store can't be had here; under
 * Robolectric the store is the host's part, which a test installs). It knows its products and
 * their prices. A purchase opens its purchase screen (PurchaseActivity), which answers it unpaid,
 * as a user who leaves without paying, unless a test's own call, pay, has the user pay it.
 */
public class InAppBillingService extends Service {

    /** Product id, title, description, price, price in millionths, currency. */
    private static final String[][] PRODUCTS = {
            { "coins_100", "100 coins", "A pouch of 100 coins", "$0.99", "990000", "USD" },
            { "coins_550", "550 coins", "A chest of 550 coins", "$4.99", "4990000", "USD" } };

    /** A purchase asked for and not yet answered. */
    static class Purchase {
        String packageName;
        String sku;
        volatile boolean paid;
    }

    /** The open purchases, by the app's developer payload. */
    static final Map<String, Purchase> purchases = new ConcurrentHashMap<String, Purchase>();

    /** A test's own call: the user pays the open purchases of the product. */
    public static void pay(String sku) {
        for (Purchase purchase : purchases.values()) {
            if (purchase.sku.equals(sku)) {
                purchase.paid = true;
            }
        }
    }

    private static String[] product(String sku) {
        for (String[] product : PRODUCTS) {
            if (product[0].equals(sku)) {
                return product;
            }
        }
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IInAppBillingService.Stub() {
            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                ArrayList<String> details = new ArrayList<String>();
                try {
                    for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                        String[] product = product(sku);
                        if (product != null) {
                            details.add(new JSONObject().put("productId", product[0]).put("type", type)
                                    .put("title", product[1]).put("description", product[2]).put("price", product[3])
                                    .put("price_amount_micros", Long.parseLong(product[4]))
                                    .put("price_currency_code", product[5]).toString());
                        }
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                Bundle answer = new Bundle();
                answer.putInt("RESPONSE_CODE", 0);
                answer.putStringArrayList("DETAILS_LIST", details);
                return answer;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                Bundle answer = new Bundle();
                // Products come from the fixed PRODUCTS table for every packageName, where the
                // store looks up the calling app's own catalog.
                if (product(sku) == null) {
                    answer.putInt("RESPONSE_CODE", 4);
                    return answer;
                }
                Purchase purchase = new Purchase();
                purchase.packageName = packageName;
                purchase.sku = sku;
                purchases.put(developerPayload, purchase);
                answer.putInt("RESPONSE_CODE", 0);
                // The store hands BUY_INTENT back as a PendingIntent, which an app starts with
                // startIntentSenderForResult; here it is a plain Intent naming PurchaseActivity.
                answer.putParcelable("BUY_INTENT", new Intent().setClassName("com.android.vending",
                        PurchaseActivity.class.getName()).putExtra("developerPayload", developerPayload));
                return answer;
            }
        };
    }
}

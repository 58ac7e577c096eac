package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Stand-in for the interface of the store's in-app billing service (the Google Play store can't
 * be had here), which an app binds with the action BIND from the package com.android.vending.
 * Answers are Bundles whose RESPONSE_CODE is 0 (done), 1 (the user cancelled) or 4 (no such
 * product).
 */
public interface IInAppBillingService {

    /** Answers DETAILS_LIST: a JSON text for each known product of the ITEM_ID_LIST asked for. */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle);

    /** Answers BUY_INTENT: the store's purchase screen for the product, for the app to start for result. */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload);

    abstract class Stub extends Binder implements IInAppBillingService {
        /**
         * Null for other binders; AIDL's generated asInterface wraps a remote binder in a proxy
         * instead.
         */
        public static IInAppBillingService asInterface(IBinder binder) {
            return binder instanceof IInAppBillingService ? (IInAppBillingService) binder : null;
        }
    }
}

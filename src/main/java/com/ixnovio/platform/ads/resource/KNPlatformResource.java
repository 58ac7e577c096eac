/*
 * A lazily created singleton over the platform's resource lookups, which adds a dp-to-pixel
 * conversion.
 */
package com.ixnovio.platform.ads.resource;

import android.content.Context;

/**
 * The ads' resources: the platform's name lookups, plus dp2px.
 */
public class KNPlatformResource extends com.ixnovio.platform.resource.KNPlatformResource {

    private static KNPlatformResource instance;

    public static synchronized KNPlatformResource getInstance() {
        if (instance == null) {
            instance = new KNPlatformResource();
        }
        return instance;
    }

    public int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds the result: 3 dp at density 1.5 gives 4.5 + 0.5 = 5
        // px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }
}

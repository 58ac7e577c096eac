/*
 * Starts the dashboard activity over the platform's root activity, opened at a chosen page. The
 * page is passed as the PAGE ordinal under the "page" extra, with isBindSNS always false.
 */
package com.ixnovio.platform.api.dashboard;

import android.app.Activity;
import android.content.Intent;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity.PAGE;

/**
 * Opens the platform's dashboard at a page, over the game's root activity.
 */
public class Dashboard {

    public static void launchUserProfile() {
        launch(PAGE.PROFILE);
    }

    /** The recharge center is a page of the user's account. */
    public static void launchRechargeCenter() {
        // Opens the ACCOUNT page; there is no page of its own for recharge.
        launch(PAGE.ACCOUNT);
    }

    private static void launch(PAGE page) {
        // Uses whatever activity the platform holds as root; it is both the Intent's context and
        // the activity that starts the dashboard.
        Activity activity = KNPlatform.getInstance().getRootActivity();
        Intent intent = new Intent(activity, KNPlatformDashboardActivity.class);
        // Passed as an ordinal, so reordering the PAGE constants changes which page these calls
        // open.
        intent.putExtra("page", page.ordinal());
        // A page, not a bind: a dashboard still in bind mode must not pass that on.
        intent.putExtra("isBindSNS", false);
        activity.startActivity(intent);
    }
}

/*
 * Hosts the platform dashboard as an Android activity: onCreate reads the "page" and "api" extras
 * and builds two main-thread handlers, then either starts a social-account bind or selects a
 * dashboard tab through setChecked. The handler field shows and hides a blocking progress dialog
 * in response to messages, and it is the handler passed to the bind controllers. Lifecycle calls
 * are forwarded to KNPlatformLifeCycle, and Google API client callbacks go to
 * GooglePlusBindController. Activity results go to the channel manager, the lifecycle, and, for
 * its own request code, the IAB helper. A static instance reference and the static isBindSNS flag
 * are shared across instances and reset in onDestroy.
 */
package com.ixnovio.platform.dashboard.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatformLifeCycle;
import com.ixnovio.platform.api.dashboard.Dashboard;
import com.ixnovio.platform.channel.Kick9ChannelManager;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.ui.CustomProgressDialog;
import com.ixnovio.platform.iab.v3.IABV3Helper;
import com.ixnovio.platform.login.facebook.FacebookBindController;
import com.ixnovio.platform.login.googleplus.GooglePlusBindController;

/**
 * Platform dashboard
 *
 */
public class KNPlatformDashboardActivity extends BaseDashboardActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * mHandler reacts only to BACK_TO_ACCOUNT, and handler reacts only to codes 11 and 12. Neither
     * handler shown here acts on codes 13 to 16.
     */
    public static final int BACK_TO_ACCOUNT = 2;
    public final static int SHOW_PROGRESS_DIALOG = 11;
    public final static int HIDE_PROGRESS_DIALOG = 12;
    public final static int UPDATE_BALANCE = 13;
    public final static int CHANGE_NAME = 14;
    public final static int CHANGE_AVATA = 15;
    public final static int CHANGE_EFFECT = 16;

    /**
     * Set lazily by getInstance, and cleared in onDestroy only while it still refers to the
     * instance being destroyed.
     */
    public static KNPlatformDashboardActivity knPlatformDashboardActivity;
    private static final String TAG = "KNPlatformDashboardActivity";
    public static boolean isBindSNS = false;
    private Handler handler;
    /**
     * Tab index from 0 to 4, always set to the same value that onCreate passes to setChecked.
     */
    public int currentPage = 0;

    private CustomProgressDialog loadingDialog;
    private Handler accountInvokeHandler;
    private Handler effectNameAvataHandler;

    /**
     * Read from the "api" extra. When the extra is absent it defaults to the GAMES ordinal, which
     * is 5.
     */
    private int api = -10;

    public Dialog mProfileDialog = null;
    private Handler mHandler;
    private boolean mProfileDialogFlag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KNPlatformLifeCycle.getInstance().onCreate(this, savedInstanceState);

        // With no "page" extra the default is GAMES (ordinal 5), and the mapping below turns that
        // into tab 3.
        int page = getIntent().getIntExtra("page", PAGE.GAMES.ordinal());
        api = getIntent().getIntExtra("api", PAGE.GAMES.ordinal());


        // A Handler built without a Looper binds to the thread running onCreate, which is the main
        // thread, so handleMessage may touch views and dialogs.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // The dialog is closed only while it is showing, so a repeated BACK_TO_ACCOUNT
                // message with no dialog open does nothing.
                if (msg.what == BACK_TO_ACCOUNT) {
                    if (mProfileDialog != null) {
                        if (mProfileDialog.isShowing()) {
                            KLog.e("dialog", "dismiss");
                            mProfileDialog.dismiss();
                            mProfileDialog.cancel();
                            mProfileDialogFlag = false;

                        }
                    }
                }
            }
        };


        // This is the handler given to the Facebook and Google+ bind controllers, so they can show
        // and hide the loading dialog through messages.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case SHOW_PROGRESS_DIALOG:
                        // Each SHOW message creates a new non-cancelable dialog and stores it in
                        // loadingDialog, and HIDE and onPause act only on the most recent one.
                        if (!isFinishing() && KNPlatformDashboardActivity.this != null) {
                            loadingDialog = new CustomProgressDialog(KNPlatformDashboardActivity.this);
                            loadingDialog.setCancelable(false);
                            loadingDialog.setCanceledOnTouchOutside(false);
                            try {
                                // Showing a window can throw once the activity's window is going
                                // away, so the exception is only logged.
                                loadingDialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;

                    case HIDE_PROGRESS_DIALOG:
                        // A HIDE message with no dialog, or with one already hidden, is a no-op.
                        if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
                            try {
                                loadingDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        };

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // isBindSNS is static. If this key is absent, or the intent has no extras, the value left
        // by an earlier instance stays in effect until onDestroy resets it.
        if (extras != null && extras.containsKey("isBindSNS")) {
            isBindSNS = extras.getBoolean("isBindSNS");
        }

        // When binding, the tab selection is skipped entirely and the "sns" extra picks the
        // provider. A pid that matches none of the configured pids does nothing.
        if (isBindSNS) {
            String pid = extras.getString("sns");
            if (pid.equals(KNInitConfiguration.facebookPid)) {
                FacebookBindController.getInstance().login(this, handler);
            } else if (pid.equals(KNInitConfiguration.twitterPid)) {
                // Twitter binding is not handled here
            } else if (pid.equals(KNInitConfiguration.googlePlusPid)) {
                GooglePlusBindController.getInstance().signIn(this, handler);
            }
        } else {
            // Tab mapping: FORUM goes to 1, COMMUNITY and CHATROOM to 2, GAMES and GAME_DETAIL to
            // 3, TOOLSET to 4, and every other page to 0. For example, page 7 (CHATROOM) calls
            // setChecked(2). All 18 ordinals are matched, so only a value outside 0 to 17 leaves
            // setChecked uncalled and currentPage at 0.
            if (page == PAGE.HOME.ordinal()) {
                setChecked(0);
                currentPage = 0;
            } else if (page == PAGE.PROFILE.ordinal()) {
                setChecked(0);
                currentPage = 0;

            } else if (page == PAGE.FORUM.ordinal()) {
                setChecked(1);
                currentPage = 1;

            } else if (page == PAGE.COMMUNITY.ordinal()) {
                setChecked(2);
                currentPage = 2;

            } else if (page == PAGE.GAMES.ordinal()) {
                setChecked(3);
                currentPage = 3;
            } else if (page == PAGE.TOOLSET.ordinal()) {
                setChecked(4);
                currentPage = 4;
            } else if (page == PAGE.CHATROOM.ordinal()) {
                setChecked(2);
                currentPage = 2;

            } else if (page == PAGE.ACCOUNT.ordinal()) {
                setChecked(0);
                currentPage = 0;
            } else if (page == PAGE.PLATFORM_INFO.ordinal()) {
                setChecked(0);
                currentPage = 0;
            } else if (page == PAGE.EMAIL.ordinal()) {
                setChecked(0);
                currentPage = 0;

            } else if (page == PAGE.GENDER.ordinal()) {
                setChecked(0);
                currentPage = 0;

            } else if (page == PAGE.BIRTH.ordinal()) {
                setChecked(0);
                currentPage = 0;

            } else if (page == PAGE.NOTIFICATION.ordinal()) {
                setChecked(0);
                currentPage = 0;

            } else if (page == PAGE.CSCHAT.ordinal()) {
                setChecked(0);
                currentPage = 0;

            } else if (page == PAGE.FAQ.ordinal()) {
                setChecked(0);
                currentPage = 0;

            } else if (page == PAGE.PASSWORD.ordinal()) {
                setChecked(0);
                currentPage = 0;

            } else if (page == PAGE.GAME_DETAIL.ordinal()) {
                setChecked(3);
                currentPage = 3;

            } else if (page == PAGE.MSG_DETAIL.ordinal()) {
                setChecked(0);
                currentPage = 0;

                getIntent().getStringExtra("msgid");

            }


        }

    }

    /**
     * These three overrides only delegate to BaseDashboardActivity.
     */
    @Override
    public float getWidthScale() {
        return super.getWidthScale();
    }

    @Override
    public float getHeightScale() {
        return super.getHeightScale();
    }

    @Override
    public boolean isLandscape() {
        return super.isLandscape();
    }

    /**
     * Only the first caller is stored. A later instance calling this gets the earlier dashboard
     * back until onDestroy clears the field.
     */
    public KNPlatformDashboardActivity getInstance() {
        if (null == knPlatformDashboardActivity) {
            knPlatformDashboardActivity = this;
        }
        return knPlatformDashboardActivity;
    }

    /**
     * Replace current content View with the given View.
     *
     * @param v The view to replace
     */
    public void forward(View v) {
        // Replaces the whole content view, so the previous view hierarchy is detached.
        setContentView(v);
    }

    @Override
    public void onResume() {

        super.onResume();

        KNPlatformLifeCycle.getInstance().onResume(this);
    }

    @Override
    public void onPause() {
        // The loading dialog is dismissed when the activity leaves the foreground, so it is not
        // left attached to a window that is going away. A later HIDE then finds it not showing and
        // skips it.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onPause();

    }

    @Override
    public void onDestroy() {
        // Clearing the static flag keeps the next launch from starting a bind unless its intent
        // asks for one again; getInstance no longer gives this destroyed dashboard.
        isBindSNS = false;
        if (knPlatformDashboardActivity == this) {
            knPlatformDashboardActivity = null;
        }

        // The lifecycle hook runs before super.onDestroy, while the activity is still in its
        // destroying state.
        KNPlatformLifeCycle.getInstance().onDestroy(this);

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KLog.d(TAG, TAG + ":" + requestCode + "=" + resultCode);
        // The channel manager and the lifecycle see every result, whatever its request code.
        Kick9ChannelManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
        KNPlatformLifeCycle.getInstance().onActivityResult(this, requestCode, resultCode, data);

        // The tag is written for any request code. RESULT_CANCELED stores "0", RESULT_OK stores
        // "-1", and other result codes leave it unchanged.
        if (resultCode == RESULT_CANCELED) {
            PreferenceUtils.saveString(this, "facebookBindCancelTag", "0");
        } else if (resultCode == RESULT_OK) {
            PreferenceUtils.saveString(this, "facebookBindCancelTag", "-1");
        }

        // Only results carrying the IAB helper's own request code reach it.
        if (requestCode == IABV3Helper.REQUEST_CODE) {
            IABV3Helper.getInstance().handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        // The lifecycle sees the new intent before the superclass handles it. getIntent() still
        // returns the launch intent, because setIntent is not called.
        KNPlatformLifeCycle.getInstance().onNewIntent(this, newIntent);

        super.onNewIntent(newIntent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Closes this dashboard first, then asks Dashboard to open the user profile as a separate
     * launch.
     */
    public void updateProfile() {
        finish();
        Dashboard.launchUserProfile();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        KLog.d(TAG, "on connection failed:" + connectionResult.getErrorCode() + ":" + connectionResult.toString());
        // The three Google API client callbacks all delegate to GooglePlusBindController, which is
        // where the Google+ bind continues after signIn.
        GooglePlusBindController.getInstance().onConnectionFailed(this, connectionResult);
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        KLog.d(TAG, "on connected");
        GooglePlusBindController.getInstance().onConnected(this, connectionHint);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        KLog.d(TAG, "on connection suspended:" + cause);
        GooglePlusBindController.getInstance().onConnectionSuspended(cause);
    }

    public Handler getEffectNameAvataHandler() {
        return effectNameAvataHandler;
    }

    /**
     * Callers send these ordinals as ints in the "page" extra, so reordering or inserting
     * constants changes which tab an existing caller's number selects.
     */
    public enum PAGE {
        HOME,
        ACCOUNT,
        PROFILE,
        FORUM,
        COMMUNITY,
        GAMES,
        TOOLSET,
        CHATROOM,
        FAQ,
        PLATFORM_INFO,
        EMAIL,
        GENDER,
        BIRTH,
        NOTIFICATION,
        CSCHAT,
        PASSWORD,
        GAME_DETAIL,
        MSG_DETAIL
    }

}

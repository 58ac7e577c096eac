/*
 * An Activity that receives a channel payment request through its launch Intent. On creation it
 * reads a console-game flag from a string resource, then copies the order fields out of the Intent
 * extras and logs them. Only after that does it call doPay. The two public constants hold the same
 * numbers that KNPlatformChannelActivity compares as result codes for request code 3998.
 */
package com.ixnovio.platform.channel;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixnovio.channel.helper.KCLog;

/**
 * wdjpayactivity logic
 * 
 */
public class Kick9ChannelPayActivity extends Activity
{
    private final static String TAG = "Kick9ChannelPayActivity";

    /**
     * KNPlatformChannelActivity treats a result code of 3999 (this value) as the branch where an
     * empty "error" just closes it and "0" starts an order confirmation.
     */
    public final static int     KNPLATFORM_CHANNEL_CONSOLE_GAME = 3999;
    /**
     * KNPlatformChannelActivity treats a result code of 4000 (this value) as the branch that
     * reports completion or an error straight to Charge.listener.
     */
    public final static int     KNPLATFORM_CHANNEL_ONLINE_GAME    = 4000;

    private String              orderId;
    private String              thirdOrderId;
    private String              subject;
    private String              desc;
    private Long                count;
    private String              uid;
    private boolean             isConsoleGame                   = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        KCLog.w(TAG, "wdj pay");
        // Runs before doPay, so the order fields are already filled when payment starts.
        initPayInfo();

        doPay();
    }

    private void initPayInfo()
    {
        // check if console game
        int kLibIsConsoleGame = getResources().getIdentifier("k9_channel_is_console_game", "string", getPackageName());
        String isConsoleGame = getString(kLibIsConsoleGame);
        // Only the exact text "1" marks a console game, and any other value leaves the default of
        // false.
        if (!TextUtils.isEmpty(isConsoleGame) && isConsoleGame.equals("1"))
        {
            this.isConsoleGame = true;
        }

        // get pay info
        Bundle bundle = this.getIntent().getExtras();
        this.orderId = bundle.getString("orderid");
        this.thirdOrderId = bundle.getString("3rd_orderid");
        // "count" arrives as a string extra. Long.valueOf throws NumberFormatException if it is
        // missing or not numeric, for example "12" gives 12 but "12.0" fails.
        this.count = Long.valueOf(bundle.getString("count"));
        // Subject and description arrive URL-encoded and are decoded here, so "Gold%20Pack"
        // becomes "Gold Pack".
        this.subject = Uri.decode(bundle.getString("subject"));
        this.desc = Uri.decode(bundle.getString("desc"));
        this.uid = bundle.getString("uid");

        KCLog.i(TAG, "orderId :" + this.thirdOrderId);
        KCLog.i(TAG, "orderId :" + this.orderId);
        KCLog.i(TAG, "count :" + this.count);
        KCLog.i(TAG, "subject :" + this.subject);
        KCLog.i(TAG, "desc :" + this.desc);
        KCLog.i(TAG, "uid :" + this.uid);
    }

    private void doPay()
    {
        KCLog.w(TAG, "pay!");
    }

}

/*
 * Reads two channel flags from string resources that are looked up by name at runtime, so a build
 * that leaves a flag out still works. Each flag counts as set only when its resource exists and
 * its text is exactly "1". The pid is also kept here for request URLs.
 */
package com.ixnovio.platform.channel;

import android.content.Context;

public class Channel
{
    /**
     * ChannelRequestModel places this value after "/pid/" in the URL path it builds.
     */
    public String pid = "kick9_channel_place_holder";

    public String getPid()
    {
        return this.pid;
    }

    public static boolean dashboardIsHide(Context mContext){
        // getIdentifier returns 0 when no resource has this name, so a missing flag means the
        // dashboard is not hidden.
        int k9_hide_dashboard = mContext.getResources().getIdentifier("k9_hide_dashboard", "string", mContext.getPackageName());
        if(k9_hide_dashboard <= 0)
            return false;
        String hideStatus = mContext.getResources().getString(k9_hide_dashboard);
        // Only the exact text "1" counts: "true" or " 1" give false.
        return  hideStatus.equals("1");
    }

    public static boolean gameCenterIsHide(Context context) {
        int res = context.getResources().getIdentifier("k9_dashboard_hide_gamecenter", "string", context.getPackageName());
        if (res <= 0) return false;
        String hideGamecenter = context.getResources().getString(res);
        return hideGamecenter.equals("1");
    }


}

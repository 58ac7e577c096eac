/*
 * An Activity base for cocos2d-x games built on NativeActivity. It forwards each lifecycle
 * callback to the KNPlatform singleton, always after the superclass call. On creation it also
 * registers itself with the cocos2d-x helper, so platform code can reach the running game
 * activity.
 */
package com.ixnovio.platform.cocos2dx;

import android.app.NativeActivity;
import android.os.Bundle;

import com.ixnovio.platform.KNPlatform;

/**
 * 
 * Extend your activity if you are using cocos2d
 * 
 */
public class Kick9NativeActivity extends NativeActivity
{
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // KNPlatform is given this activity before the cocos2d-x helper, so the platform is set up
        // by the time the helper holds the activity.
        KNPlatform.getInstance().onCreate(this);
        KNPlatformCocos2dxHelper.getInstance().setActivity(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        KNPlatform.getInstance().onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        KNPlatform.getInstance().onResume(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        KNPlatform.getInstance().onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        KNPlatform.getInstance().onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // The destroy hook is forwarded to KNPlatform's onDestory method under that exact name.
        KNPlatform.getInstance().onDestory();
    }

}

/*
 * Looks up the app's string, drawable, animation and style resources by name, so code can ask for
 * them without generated R ids. One shared instance serves every caller.
 */
package com.ixnovio.platform.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * The platform's resources, looked up by name in the app's package.
 */
public class KNPlatformResource {

    private static KNPlatformResource instance;

    /**
     * Synchronized so that two threads can't each create an instance on first use.
     */
    public static synchronized KNPlatformResource getInstance() {
        if (instance == null) {
            instance = new KNPlatformResource();
        }
        return instance;
    }

    private int getResourceId(Context context, String name, String type) {
        // getIdentifier returns 0 when the package has no resource of that name and type.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public int getStringResourceId(Context context, String name) {
        return getResourceId(context, name, "string");
    }

    public String getString(Context context, String name) {
        // A name with no string resource gives id 0, and getString then throws
        // Resources.NotFoundException.
        return context.getResources().getString(getStringResourceId(context, name));
    }

    public int getDrawableResourceId(Context context, String name) {
        return getResourceId(context, name, "drawable");
    }

    public Drawable getDrawable(Context context, String name) {
        return context.getResources().getDrawable(getDrawableResourceId(context, name));
    }

    public int getAnimationResourceId(Context context, String name) {
        return getResourceId(context, name, "anim");
    }

    public int getStyleResourceId(Context context, String name) {
        return getResourceId(context, name, "style");
    }
}

/*
 * Builds a started RequestQueue with no cache, backed by BasicNetwork over HurlStack.
 */
package com.ixnovio.platform.android.volley.toolbox;

import android.content.Context;

import com.ixnovio.platform.android.volley.RequestQueue;

/**
 * Entry point that builds ready-to-use request queues.
 */
public class Volley {
    /**
     * Created when the class loads; the private constructor makes this the only instance.
     */
    private static final Volley INSTANCE = new Volley();

    private Volley() {
    }

    public static Volley getInstance() {
        return INSTANCE;
    }

    /** Returns a started queue using {@link HurlStack}. */
    public RequestQueue newRequestQueue(Context context) {
        // Each call makes a new queue with its own network stack; nothing is shared between
        // queues.
        RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        // Started before it is returned, so requests added by the caller begin to run at once.
        queue.start();
        return queue;
    }
}

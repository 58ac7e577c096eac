/*
 * A Cache whose lookups always miss and whose writes and invalidations do nothing, so every
 * request goes to the network.
 */
package com.ixnovio.platform.android.volley.toolbox;

import com.ixnovio.platform.android.volley.Cache;

/**
 * A cache that stores nothing.
 */
public class NoCache implements Cache {
    @Override
    public Entry get(String key) {
        // Every lookup misses, whatever the key.
        return null;
    }

    @Override
    public void put(String key, Entry entry) {
    }

    @Override
    public void initialize() {
    }

    @Override
    public void invalidate(String key, boolean fullExpire) {
    }

    @Override
    public void remove(String key) {
    }

    @Override
    public void clear() {
    }
}

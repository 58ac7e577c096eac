package com.facebook.share;

/**
 * Stand-in for Facebook's SDK (Facebook can't be had here): what a share hands back when it is
 * done.
 */
public interface Sharer {

    /**
     * Empty in this stub; the SDK's Sharer.Result has getPostId().
     */
    class Result {
    }
}

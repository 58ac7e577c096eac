package com.facebook;

/**
 * Stand-in for Facebook's SDK (Facebook can't be had here): what a game's callbacks for
 * Facebook's screens are registered with.
 */
public interface CallbackManager {

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}

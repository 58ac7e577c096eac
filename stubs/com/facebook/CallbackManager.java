package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Facebook's SDK (Facebook can't be had here): what a game's callbacks for
 * Facebook's screens are registered with. A screen started for a result registers what answers
 * its request code; the activity that started it hands its results here.
 */
public interface CallbackManager {

    /** Answers the screen started under the request code; false when none was. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    /** What a screen does with its result. */
    interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    class Impl implements CallbackManager {

        private final Map<Integer, Callback> callbacks = new HashMap<Integer, Callback>();

        public void registerCallback(int requestCode, Callback callback) {
            callbacks.put(requestCode, callback);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            Callback callback = callbacks.get(requestCode);
            if (callback == null) {
                return false;
            }
            // Returns true whenever a callback is registered, where the SDK returns the callback's
            // own boolean answer.
            callback.onActivityResult(resultCode, data);
            return true;
        }
    }
}

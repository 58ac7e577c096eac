/*
 * A process-wide registry that the game fills and the platform reads: one PlatformCallback per
 * TYPE in a map, plus one system-message and one customer-service callback in fields. Setting a
 * callback again replaces the earlier one, and reading a type that was never set gives null.
 */
package com.ixnovio.platform;

import java.util.HashMap;

/**
 * Holds the callbacks a game registers; the platform reads them when something happens.
 */
public class KNPlatformListener {

    public static enum TYPE {
        LOGIN, FINISH
    }

    /**
     * A single interface carries both events, so a callback registered for one TYPE still has to
     * implement the other method, as ExampleGameActivity does with empty bodies.
     */
    public interface PlatformCallback {
        void finishLogin(String uid, String nickname, String sessionId);

        void finishGame();
    }

    public interface PlatformSystemMessageCallback {
        void onNewSystemMessages(long count);
    }

    public interface PlatformCustomServiceCallback {
        void onNewCustomeServiceMessages(long count);
    }

    private static KNPlatformListener instance;

    /**
     * Keyed by the enum, so it holds at most two entries, one for LOGIN and one for FINISH.
     */
    private final HashMap<TYPE, PlatformCallback> callbacks = new HashMap<TYPE, PlatformCallback>();
    private PlatformSystemMessageCallback systemMessageCallback;
    private PlatformCustomServiceCallback customServiceCallback;

    public static synchronized KNPlatformListener getInstance() {
        if (instance == null) {
            instance = new KNPlatformListener();
        }
        return instance;
    }

    public PlatformCallback getPlatformCallback(TYPE type) {
        return callbacks.get(type);
    }

    public void setPlatformCallback(TYPE type, PlatformCallback callback) {
        callbacks.put(type, callback);
    }

    public PlatformSystemMessageCallback getPlatformSystemMessageCallback() {
        return systemMessageCallback;
    }

    public void setPlatformSystemMessageCallback(PlatformSystemMessageCallback callback) {
        systemMessageCallback = callback;
    }

    public PlatformCustomServiceCallback getPlatformCustomServiceCallback() {
        return customServiceCallback;
    }

    public void setPlatformCustomServiceCallback(PlatformCustomServiceCallback callback) {
        customServiceCallback = callback;
    }
}

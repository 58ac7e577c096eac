package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Play services' instance id, a service of the device that can't be had here.
 * The install's id is made once and kept in the stand-in's own preferences; a registration token
 * is made of the sender id, the scope and that id. When the service rotates the install's tokens
 * (InstanceIDListenerService), a new id is made and so are new tokens.
 */
public class InstanceID {

    private final SharedPreferences prefs;

    private InstanceID(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("stub.instance_id", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty()) {
            throw new IOException("INVALID_PARAMETERS");
        }
        synchronized (InstanceID.class) {
            String id = prefs.getString("id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("id", id).commit();
            }
            // Made locally from the sender, scope and id, with the extras ignored; the real token
            // comes from the service's servers and can fail with a network IOException.
            return authorizedEntity + ":" + scope + ":" + id;
        }
    }

    /** Drops the install's id, and with it every token made from it. */
    void rotate() {
        synchronized (InstanceID.class) {
            prefs.edit().remove("id").commit();
        }
    }
}

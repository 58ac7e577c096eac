package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Facebook's SDK (Facebook can't be had here): the access token of a signed-in
 * Facebook account, with the permissions it was granted, and the current one, which a sign-in
 * sets.
 */
public class AccessToken {

    /**
     * Held only in memory; the SDK also saves the current token in shared preferences across
     * launches.
     */
    private static volatile AccessToken current;

    private final String token;
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String token, String userId) {
        this(token, userId, Collections.<String>emptySet());
    }

    public AccessToken(String token, String userId, Collection<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = new HashSet<String>(permissions);
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}

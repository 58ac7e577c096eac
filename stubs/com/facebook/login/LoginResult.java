package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Stand-in for Facebook's SDK (Facebook can't be had here): what a sign-in hands back.
 */
public class LoginResult {

    private final AccessToken accessToken;

    /**
     * No recently granted or denied sets.
     */
    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}

package com.facebook;

/**
 * Stand-in for Facebook's SDK (Facebook can't be had here): an error Facebook reports.
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}

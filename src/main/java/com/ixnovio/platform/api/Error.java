/*
 * Holds the code and message handed to a listener; both stay at their defaults, 0 and null, until
 * set.
 */
package com.ixnovio.platform.api;

/**
 * An error handed to a game's listener: a code and a message.
 */
public class Error {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

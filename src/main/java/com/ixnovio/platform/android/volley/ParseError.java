/*
 * An error for an answer that could not be parsed. NetworkDispatcher uses the raw-answer
 * constructor when a parser returns null.
 */
package com.ixnovio.platform.android.volley;

/**
 * Indicates that the server's answer could not be parsed.
 */
@SuppressWarnings("serial")
public class ParseError extends VolleyError {
    public ParseError() {
        super();
    }

    public ParseError(Throwable cause) {
        super(cause);
    }

    public ParseError(NetworkResponse response) {
        super(response);
    }
}

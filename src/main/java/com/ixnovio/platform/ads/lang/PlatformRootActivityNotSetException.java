/*
 * Unchecked exception signalling that the platform's root activity has not been set yet; its
 * constructors pass the message and cause straight through to RuntimeException.
 */
package com.ixnovio.platform.ads.lang;

/**
 * RootActivity仍然没有设置的异常
 *
 */
public class PlatformRootActivityNotSetException extends RuntimeException {

    private static final long serialVersionUID = 12345455434534334L;

    public PlatformRootActivityNotSetException(String detailMessage) {
        super(detailMessage);
    }

    public PlatformRootActivityNotSetException(String detailMessage,
                                               Throwable throwable) {
        super(detailMessage, throwable);
    }

    public PlatformRootActivityNotSetException(Throwable throwable) {
        super(throwable);
    }
    
}

/*
 * Unchecked exception with the same three RuntimeException constructors as its sibling types; its
 * only job is to give this failure a distinct type callers can catch.
 */
package com.ixnovio.platform.lang;

public class PlatformRootActivityNotSetException extends RuntimeException {

	private static final long serialVersionUID = 12345455434534334L;

	public PlatformRootActivityNotSetException(String message) {
		super(message);
	}

	public PlatformRootActivityNotSetException(String message, Throwable error) {
		super(message, error);
	}

	public PlatformRootActivityNotSetException(Throwable error) {
		super(error);
	}
}

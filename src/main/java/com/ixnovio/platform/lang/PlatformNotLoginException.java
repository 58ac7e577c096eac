/*
 * Unchecked exception that only forwards its message and cause to RuntimeException, giving callers
 * a distinct type to catch for this case.
 */
package com.ixnovio.platform.lang;

public class PlatformNotLoginException extends RuntimeException {

	private static final long serialVersionUID = 12345455434534334L;

	public PlatformNotLoginException(String message) {
		super(message);
	}

	public PlatformNotLoginException(String message, Throwable error) {
		super(message, error);
	}

	public PlatformNotLoginException(Throwable error) {
		super(error);
	}
}

/*
 * Unchecked exception that adds nothing to RuntimeException; each constructor forwards its message
 * and cause, so the type alone tells callers what failed.
 */
package com.ixnovio.platform.lang;

public class PlatformNotInitException extends RuntimeException {

	private static final long serialVersionUID = 12345455434534334L;

	public PlatformNotInitException(String message) {
		super(message);
	}

	public PlatformNotInitException(String message, Throwable error) {
		super(message, error);
	}

	public PlatformNotInitException(Throwable error) {
		super(error);
	}
}

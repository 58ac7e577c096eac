/*
 * Unchecked exception whose three constructors pass a message, a message with cause, or a cause
 * alone to RuntimeException, so callers need not declare it.
 */
package com.ixnovio.platform.lang;

public class PlatformMisconfigureException extends RuntimeException {

	private static final long serialVersionUID = 12345455434534325L;

	public PlatformMisconfigureException(String message) {
		super(message);
	}

	public PlatformMisconfigureException(String message, Throwable error) {
		super(message, error);
	}

	public PlatformMisconfigureException(Throwable error) {
		super(error);
	}
}

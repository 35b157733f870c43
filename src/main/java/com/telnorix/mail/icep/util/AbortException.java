/*
 * Unchecked exception with an optional message, needing no throws declaration.
 */
package com.telnorix.mail.icep.util;

public class AbortException extends RuntimeException {
	public AbortException() {
		super();
	}

	public AbortException(final String msg) {
		super(msg);
	}
}

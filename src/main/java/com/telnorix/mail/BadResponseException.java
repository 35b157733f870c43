package com.telnorix.mail;

import java.io.IOException;

/**
 * A mail server answered a command with a reply that is neither 2xx nor 3xx.
 */
public class BadResponseException extends IOException {
	/**
	 * Being an IOException, it is also caught by plain IOException handlers.
	 */
	public BadResponseException(String message) {
		super(message);
	}
}

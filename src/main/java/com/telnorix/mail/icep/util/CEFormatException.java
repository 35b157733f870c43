/*
 * IOException subtype that only passes a message string to IOException.
 */
package com.telnorix.mail.icep.util;

import java.io.IOException;

public class CEFormatException extends IOException {
	public CEFormatException(String s) {
		super(s);
	}
}

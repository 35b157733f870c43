/*
 * Builds a MIME message from a stream, tied to its MH folder and 1-based message number.
 */
package com.telnorix.mail.mh;

import java.io.InputStream;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

public class MHMessage extends MimeMessage {
    public MHMessage(MHFolder folder, InputStream in, int msgNum) throws MessagingException {
		super(folder, in, msgNum);
	}
}

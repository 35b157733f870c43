package com.telnorix.mail.icep.event;

import java.util.EventObject;

import javax.mail.Folder;
import javax.mail.Message;

/**
 * UnFriendlyEvent carries the folder and message involved in a failure.
 * 
 */
public class UnFriendlyEvent extends EventObject {
	public final Message message;
	public final Folder folder;

	/**
	 * Either the folder or the message may be null; nothing is checked here.
	 */
	public UnFriendlyEvent(final Object source, final Folder folder,
			final Message message) {
		super(source);
		this.folder = folder;
		this.message = message;
	}
}

package com.telnorix.mail.icep.event;

import java.util.EventListener;

/**
 * MessageChangeListener is used for listening for changes to a message.
 * 
 */
public interface MessageChangeListener extends EventListener {

	/**
	 * Inform listeners of a message change.
	 * 
	 * @param event
	 *            MessageChangeEvent
	 */
	void messageChanged(MessageChangeEvent event);
}

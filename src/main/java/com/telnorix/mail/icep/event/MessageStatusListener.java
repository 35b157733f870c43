package com.telnorix.mail.icep.event;

import java.util.EventListener;

/**
 * Listener for message status notifications from MessageStatusEvent.
 */
public interface MessageStatusListener extends EventListener {

	/**
	 * Inform listeners of msg status.
	 * 
	 * @param evt
	 *            MessageStatusEvent
	 */
	void messageStatus(final MessageStatusEvent evt);
}

package com.telnorix.mail.icep.event;

import java.util.EventListener;

/**
 * Listener for error notifications, one call per ErrorEvent delivered.
 */
public interface ErrorListener extends EventListener {
	/**
	 * Inform listeners of an error.
	 * 
	 * @param event
	 *            ErrorEvent
	 */
	void handleError(ErrorEvent event);
}

package com.telnorix.mail.icep.event;

import java.util.EventListener;

/**
 * UnFriendlyListener is used for listening for failures.
 * 
 */
public interface UnFriendlyListener extends EventListener {
	/**
	 * Inform listeners about a failure so that they can clean up any state.
	 * 
	 * @param event
	 *            UnFriendlyEvent
	 */
	void handleUnFriendly(UnFriendlyEvent event);
}

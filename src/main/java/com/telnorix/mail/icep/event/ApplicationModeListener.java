package com.telnorix.mail.icep.event;

import java.util.EventListener;

/**
 * The ApplicationModeListener receives application mode changes.
 */
public interface ApplicationModeListener extends EventListener {
	/**
	 * This method is invoked in response to the event from which the mode is changed.
	 * 
	 * @param event
	 *            ApplicationModeEvent
	 */
    public void applicationModeChanged(ApplicationModeEvent event);
}

package com.telnorix.mail.icep.event;

import java.util.EventListener;

/**
 * The AccountChangeListener is used to receive account change events (such as add, remove, replace).
 */
public interface AccountChangeListener extends EventListener {
	/**
	 * Receives account change events when an account is added, replaced or
	 * removed.
	 * 
	 * @param event
	 *            AccountChangeEvent
	 */
    public void accountChanged(AccountChangeEvent event);
}

package com.telnorix.mail.icep.event;

import java.util.EventListener;

/**
 * The AddressEntryChangeListener is used to receive address book entry change events (such as add, remove, replace).
 */
public interface AddressEntryChangeListener extends EventListener {
	/**
	 * Receives address book entry change events when an entry is added, replaced or
	 * removed.
	 * 
	 * @param event
	 *            AddressEntryChangeEvent
	 */
    public void addressChanged(AddressEntryChangeEvent event);
}

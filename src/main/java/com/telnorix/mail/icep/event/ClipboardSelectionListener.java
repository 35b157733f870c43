package com.telnorix.mail.icep.event;

import java.util.EventListener;

/**
 * The ClipboardSelectionListener is used for notifying and performing selection related operations.
 */
public interface ClipboardSelectionListener extends EventListener {
	/**
	 * Receives selection event.
	 * 
	 * @param event
	 *            ClipboardSelectionEvent
	 */
    public void clipboardSelection(ClipboardSelectionEvent event);
}

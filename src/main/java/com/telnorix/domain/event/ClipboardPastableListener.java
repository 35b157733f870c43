package com.telnorix.domain.event;

import java.util.EventListener;

/**
 * Classes implementing this interface are to be notified about selection events
 * 
 */
public interface ClipboardPastableListener extends EventListener {
    /**
     * Perform action on paste piece into clipboard.
     * 
     * @param e -
     *                an event
     */
    void clipboardSelection(ClipboardPastableEvent e);
}

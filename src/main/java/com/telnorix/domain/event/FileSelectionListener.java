package com.telnorix.domain.event;

import java.util.EventListener;

/**
 * Classes implementing this interface are to be notified about selection events
 * 
 */
public interface FileSelectionListener extends EventListener {
    /**
     * Perform action on if files are selected or not in the system.
     * 
     * @param e -
     *                an event
     */
    void filesSelectionChanged(FileSelectionEvent e);
}

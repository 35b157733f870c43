package com.telnorix.domain.event;

import java.util.EventListener;

/**
 * Classes implementing this interface are to be notified about selection events
 * 
 */
public interface DirSelectionListener extends EventListener {
    /**
     * Perform action on if directories are selected in the system.
     * 
     * @param e -
     *                an event
     */
    void dirSelectionChanged(DirSelectionEvent e);
}

package com.telnorix.domain.event;

import java.util.EventListener;

/**
 * Classes implementing this interface are to be notified about error events
 * 
 */
public interface ErrorListener extends EventListener {
    /**
     * Perform action on triggered error event.
     * 
     * @param e -
     *                error event
     */
    void handleError(ErrorEvent e);
}

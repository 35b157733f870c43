package com.telnorix.mail.icep.event;

import java.util.EventListener;

/**
 * Listener for status messages carried by InfoEvent.
 */
public interface InfoListener extends EventListener {
    /**
     * Inform listeners of an info.
     * 
     * @param event
     *            InfoEvent
     */
    void handleInfo(InfoEvent event);
}

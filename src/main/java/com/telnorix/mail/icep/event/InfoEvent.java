package com.telnorix.mail.icep.event;

import java.util.EventObject;

/**
 * InfoEvent notifies current status to listeners.
 * 
 */
public class InfoEvent extends EventObject {
    /**
     * Status text as given by the source; it may be null.
     */
    public final String message;

    public InfoEvent(Object source, String message) {
        super(source);
        this.message = message;
    }
}

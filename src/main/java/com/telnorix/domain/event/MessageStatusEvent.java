package com.telnorix.domain.event;

import java.util.EventObject;

/**
 * This is an event holding a status message to show the user (e.g. in the status bar).
 * 
 */
public class MessageStatusEvent extends EventObject {
    /**
     * May hold null; it is stored and returned as given.
     */
    private final String message;

    public MessageStatusEvent(Object source, String message) {
        super(source);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

package com.telnorix.mail.icep.event;

import java.util.EventObject;

/**
 * MessageStatusEvent carries a status text about messages to listeners.
 */
public class MessageStatusEvent extends EventObject {
    /**
     * Status text as given by the source; it may be null.
     */
    public final String message;

    /**
     * EventObject rejects a null source with IllegalArgumentException, but a null message is
     * accepted.
     */
    public MessageStatusEvent(Object source, String message) {
        super(source);
        this.message = message;
    }
}

package com.telnorix.mail.treeutil;

import java.util.EventObject;

/**
 * Tells StatusListeners about an operation of a StatusSource.
 */
public class StatusEvent extends EventObject {
    /**
     * The source becomes the value of getSource. EventObject rejects a null source with
     * IllegalArgumentException.
     */
    public StatusEvent(StatusSource source) {
        super(source);
    }
}

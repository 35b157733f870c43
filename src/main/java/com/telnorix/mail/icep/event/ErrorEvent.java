package com.telnorix.mail.icep.event;

import java.util.EventObject;

/**
 * An ErrorEvent carries an error description and the throwable that caused it.
 * 
 */
@SuppressWarnings("serial")
public class ErrorEvent extends EventObject {
    /**
     * the simple message string
     */
    public final String message;
    /**
     * the throwable
     */
    public final Throwable error;

    /**
     * Constructor
     * 
     * @param source
     *            Object
     * @param message
     *            String - description
     * @param t
     *            Exception exception thrown
     */
    public ErrorEvent(Object source, String message, Throwable t) {
        super(source);

        // Both values are kept as given and may be null.
        this.message = message;
        // Kept so listeners can report or inspect the underlying cause.
        this.error = t;

    }
}

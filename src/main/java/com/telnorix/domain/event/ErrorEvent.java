/*
 * Carries a description and the Throwable behind it from the code that fired it to each
 * ErrorListener.
 */
package com.telnorix.domain.event;

import java.util.EventObject;

/**
 * This is an error event
 * 
 */
public class ErrorEvent extends EventObject {
    public final String message;
    public final Throwable error;

    public ErrorEvent(Object source, String message, Throwable error) {
        super(source);
        this.message = message;
        this.error = error;
    }
}

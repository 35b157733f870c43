package com.telnorix.domain;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Thrown when some or all of the searches for domains failed. The failures of the single searches
 * are attached as suppressed exceptions, so a stack trace shows each of them.
 */
public class SearchFailedException extends IOException {
    /**
     * @param message names the searches that failed and those that succeeded
     * @param exceptions the failures (Throwable) of the single searches
     * @param validSearches the searches that succeeded
     * @param invalidSearches the searches that failed
     */
    public SearchFailedException(String message, ArrayList exceptions,
            ArrayList validSearches, ArrayList invalidSearches) {
        super(message);
        for (Iterator it = exceptions.iterator(); it.hasNext();) {
            // Every element must be a Throwable, or the cast throws ClassCastException; a null
            // element makes addSuppressed throw NullPointerException.
            addSuppressed((Throwable) it.next());
        }
    }
}

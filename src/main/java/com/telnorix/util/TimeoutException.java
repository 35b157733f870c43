package com.telnorix.util;

/**
 * Thrown by a TimedExec proxy when a call does not finish within the time limit.
 */
public class TimeoutException extends RuntimeException {
    /**
     * Unchecked, so a proxy method whose interface declares no such exception can still throw it.
     */
    public TimeoutException(String message) {
        super(message);
    }
}

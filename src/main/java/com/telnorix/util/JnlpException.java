package com.telnorix.util;

/**
 * A failure of the JNLP persistence service, with its cause.
 */
public class JnlpException extends Exception {
    /**
     * Callers reach the underlying failure through getCause.
     */
    public JnlpException(String message, Throwable cause) {
        super(message, cause);
    }
}

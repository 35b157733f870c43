package com.telnorix.domain;

/**
 * This is the base for all the Exceptions in application.
 */
public class DDException extends RuntimeException
{
    /**
     * Constructor that sets exception's description
     */
    public DDException(String description)
    {
        // Unchecked, so callers are not forced to catch it.
        super(description);
    }
}

package com.telnorix.license;

/**
 * Thrown when the trial period or the licence has ended. Unchecked, since DomainMain's
 * constructor passes it on undeclared.
 */
public class LicenseExpireException extends RuntimeException {
    /**
     * Only the message is kept; no cause is attached.
     */
    public LicenseExpireException(String message) {
        super(message);
    }
}

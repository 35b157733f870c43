package com.telnorix.license;

/**
 * Thrown when the licence key held does not verify: it was not issued by the vendor, not for this
 * program, or not for the registered user or host. Unchecked, since DomainMain's constructor
 * passes it on undeclared.
 */
public class IllegalLicenseException extends RuntimeException {
    /**
     * Only the message is kept; no cause is attached.
     */
    public IllegalLicenseException(String message) {
        super(message);
    }
}

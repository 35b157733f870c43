package com.telnorix.mail.icep.event;

import java.util.EventObject;

/**
 * LicenseEvent notifies whether license was validated or not.
 * 
 */
public class LicenseEvent extends EventObject {
    /**
     * True when the license check passed, false otherwise.
     */
    public final boolean validated;

    public LicenseEvent(Object source, boolean validated) {
        super(source);
        this.validated = validated;
    }
}

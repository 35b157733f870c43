package com.telnorix.mail.icep.event;

import java.util.EventListener;

/**
 * Listener told the outcome of a license check.
 */
public interface LicenseListener extends EventListener {

    /**
     * Inform listeners of validating status.
     * 
     * @param event
     *            LicenseEvent
     */
    void licenseVerified(LicenseEvent event);
}

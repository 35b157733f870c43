/*
 * Event carrying a license check result: public final validity and business flags, both fixed at
 * construction.
 */
package com.telnorix.domain.event;

import java.util.EventObject;

public class LicenseEvent extends EventObject {
    public final boolean valid;

    public final boolean business;

    public LicenseEvent(Object source, boolean valid, boolean business) {
        super(source);
        this.valid = valid;
        this.business = business;
    }
}

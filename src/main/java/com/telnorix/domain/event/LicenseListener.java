/*
 * Callback interface that receives a LicenseEvent carrying a license check result.
 */
package com.telnorix.domain.event;

import java.util.EventListener;

public interface LicenseListener extends EventListener {
    public void licenseChecked(LicenseEvent ev);
}

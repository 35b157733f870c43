/*
 * Checks the trial and key rules of the shared LicenseManager singleton. Each test sets an install
 * date, an expiry or a key on its License, then expects checkLicense to pass, to throw
 * LicenseExpireException, or to throw IllegalLicenseException. The manager's properties are copied
 * before each test and written back after it.
 */
package com.telnorix.domain.license;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telnorix.license.IllegalLicenseException;
import com.telnorix.license.LicenseExpireException;

import java.util.Base64;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LicenseManagerTest {
    /**
     * One day in milliseconds (86,400,000); because it is a long, products such as 365 * DAY
     * (31,536,000,000) stay in long arithmetic instead of overflowing int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final LicenseManager manager = LicenseManager.getInstance();
    private final License license = manager.getLicense();
    private Properties saved;

    @Before
    public void keepState() {
        // The copy matters: restoreState clears the live properties, and without a clone the
        // snapshot would be emptied with them.
        saved = (Properties) manager.getProperties().clone();
        // Resets the key and expiry so that one test's values do not carry into the next.
        license.setLicenseKey("");
        license.setExpireTime(0);
    }

    @After
    public void restoreState() {
        manager.getProperties().clear();
        manager.getProperties().putAll(saved);
    }

    @Test
    public void trialRunsInsideItsPeriod() throws Exception {
        // Ten days after install the check passes and the license still counts as a demo.
        license.setInstallDate(System.currentTimeMillis() - 10 * DAY);
        manager.checkLicense();
        assertTrue(LicenseManager.isDemoLicense());
    }

    @Test(expected = LicenseExpireException.class)
    public void trialRefusedAfterItsPeriod() throws Exception {
        // Together with the 10-day case, this brackets the end of the trial period.
        license.setInstallDate(System.currentTimeMillis() - 31 * DAY);
        manager.checkLicense();
    }

    @Test(expected = LicenseExpireException.class)
    public void storedExpiryDoesNotLengthenTheTrial() throws Exception {
        license.setInstallDate(System.currentTimeMillis() - 31 * DAY);
        // A stored expiry a year ahead still leaves the 31-day-old trial refused.
        license.setExpireTime(System.currentTimeMillis() + 365 * DAY);
        manager.checkLicense();
    }

    @Test(expected = LicenseExpireException.class)
    public void installDateLaterThanNowRefused() throws Exception {
        // An install date a year in the future is refused, not treated as a fresh trial.
        license.setInstallDate(System.currentTimeMillis() + 365 * DAY);
        manager.checkLicense();
    }

    @Test
    public void keyWithoutTheVendorsSignatureRefused() throws Exception {
        // well-formed details for this program, but a signature the vendor did not make
        String details = "domain\nOrg\nName\nname@example.org\n\n"
                + (System.currentTimeMillis() + 365 * DAY) + "\n0";
        // Key layout: the Base64 details, a dot, then a Base64 signature that the vendor's key did
        // not produce.
        String forged = Base64.getEncoder().encodeToString(details.getBytes("UTF-8")) + "."
                + Base64.getEncoder().encodeToString(new byte[64]);
        license.setInstallDate(System.currentTimeMillis() - DAY);
        license.setLicenseKey(forged);
        // Setting a key alone does not end demo status; only checkLicense judges it.
        assertTrue(LicenseManager.isDemoLicense());
        try {
            manager.checkLicense();
            fail("a forged key was accepted");
        } catch (IllegalLicenseException expected) {
        }
    }
}

package com.telnorix.domain.license;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.license.AbstractLicenseManager;
import com.telnorix.license.IllegalLicenseException;
import com.telnorix.license.LicenseExpireException;
import com.telnorix.license.LicenseKey;

import java.io.File;
import java.util.Date;

/**
 * The program's licence: a trial from the install date, or a licence key issued by the vendor.
 * The licence state is kept in license.properties in the settings folder.
 */
public class LicenseManager extends AbstractLicenseManager {
    /**
     * Created on first use in getInstance, under the class lock.
     */
    private static LicenseManager instance;

    private final License license;

    private final User user;

    private LicenseManager() {
        // The state file lives in ConfigManager.getConfigDir(), so it follows the configuration
        // folder; License and User are both built from the superclass's properties.
        super("domain", new File(ConfigManager.getConfigDir(), "license.properties"));
        license = new License(properties);
        user = new User(properties);
    }

    public static synchronized LicenseManager getInstance() {
        if (instance == null) {
            instance = new LicenseManager();
        }
        return instance;
    }

    /** True while no key that verifies is held: the program then runs as a trial. */
    public static boolean isDemoLicense() {
        // The key is verified on every call; a missing key and one that fails to verify both count
        // as a trial.
        return getInstance().verifiedKey(getInstance().license.getLicenseKey()) == null;
    }

    public User getUser() {
        return user;
    }

    public License getLicense() {
        return license;
    }

    /**
     * Tells the licence listeners the outcome: licensed only with a verified key, so a trial
     * runs unregistered.
     *
     * @throws IllegalLicenseException if a key is held that does not verify for this user
     * @throws LicenseExpireException if the trial or the licence has ended
     */
    public void checkLicense() throws IllegalLicenseException, LicenseExpireException {
        boolean licensed = false;
        try {
            check(license.getLicenseKey(), user.getName(), user.getEmail(),
                    license.getInstallDate(), license.getExpireTime());
            // Reached only when check does not throw; isDemoLicense verifies the key a second
            // time.
            licensed = !isDemoLicense();
        } finally {
            // Fired in finally, so listeners are told even when check throws; licensed is then
            // still false, and the exception reaches the caller after the event.
            DispatcherSupport.getInstance().fireLicenseEvent(licensed, true);
        }
    }

    /** Records this use of the program and saves the licence state. */
    public void update() {
        license.update();
        save();
    }

    /** Stores the key and registration details entered by the user and saves them. */
    public void update(String key, String organization, String name, String email, String url,
            String phone, String street, String city, String state, String zip, String country,
            String host) {
        // A null key throws here, before any user field has changed.
        license.setLicenseKey(key.trim());
        user.setCompany(organization);
        user.setName(name);
        user.setEmail(email);
        user.setUrl(url);
        user.setDayPhone(phone);
        user.setStreetAddress(street);
        user.setCity(city);
        user.setState(state);
        user.setZipcode(zip);
        user.setCountry(country);
        user.setHost(host);
        // Saved once, only after every field has been set.
        update();
    }

    /** The vendor may be contacted once the user has given a name and an e-mail address. */
    public boolean canSendRegistration() {
        // Both values must be non-empty; values of only spaces count as given.
        return user.getName().length() > 0 && user.getEmail().length() > 0;
    }

    /**
     * Licence keys are made by the vendor only, with its private key, which this program does
     * not have; this always refuses.
     */
    public String export(String organization, String name, String email, String host,
            long validTill, int category) {
        // Throws on every call, whatever the arguments.
        throw new UnsupportedOperationException(
                "Licence keys are issued by the vendor only; this program cannot compute them");
    }

    /** One line telling to whom and until when the program is licensed. */
    public String getLicenseInfo() {
        LicenseKey key = verifiedKey(license.getLicenseKey());
        if (key == null) {
            // For a trial the end is computed by trialEnd from the install date and expire time,
            // and the user's own entered name and e-mail are shown.
            return "Trial for " + user.getName() + " <" + user.getEmail() + ">, until "
                    + new Date(trialEnd(license.getInstallDate(), license.getExpireTime()));
        }
        // The key's expiry is passed to Date, so it is taken as milliseconds since the epoch.
        return key.getName() + " <" + key.getEmail() + ">, " + key.getOrganization()
                + ", until " + new Date(key.getExpires());
    }
}

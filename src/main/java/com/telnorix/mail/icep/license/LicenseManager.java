package com.telnorix.mail.icep.license;

import com.telnorix.license.AbstractLicenseManager;
import com.telnorix.license.IllegalLicenseException;
import com.telnorix.license.LicenseExpireException;

import java.io.File;

/**
 * The mail library's licence, under the same rules as the program's (AbstractLicenseManager): a
 * trial from the install date, or a licence key issued by the vendor for this library.
 * <p>
 * The install folder is given by the system property mailicep.installDir (by default .mailicep in
 * the user's home). Its "data" folder is the library's settings folder (ConfigManager's
 * getConfigDir(), built from this install folder), and the licence state is kept in
 * license.properties there. The path is built here rather than asked of ConfigManager, because
 * ConfigManager itself asks this class while it is being set up.
 */
public class LicenseManager extends AbstractLicenseManager {
    /**
     * Resolved once when the class loads, so later changes to the property are ignored. With no
     * property and a home of /home/u, the licence file is
     * /home/u/.mailicep/data/license.properties.
     */
    private static final File INSTALL_DIR = new File(System.getProperty("mailicep.installDir",
            System.getProperty("user.home") + File.separator + ".mailicep"));

    private static LicenseManager instance;

    private final License license;

    private final User user;

    private LicenseManager() {
        super("mail", new File(new File(INSTALL_DIR, "data"), "license.properties"));
        // License and User both read the properties field inherited from AbstractLicenseManager,
        // so they can only be built after the super call.
        license = new License(properties);
        user = new User(properties);
    }

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized LicenseManager getInstance() {
        if (instance == null) {
            instance = new LicenseManager();
        }
        return instance;
    }

    public User getUser() {
        return user;
    }

    /** The folder the library is installed in; its "data" folder holds the settings. */
    public File getInstallDir() {
        return INSTALL_DIR;
    }

    /** Whether the licence state records the library as installed. */
    public boolean isInstalled() {
        return license.isInstalled();
    }

    /**
     * @throws IllegalLicenseException if a key is held that does not verify for this user
     * @throws LicenseExpireException if the trial or the licence has ended
     */
    public void checkLicense() throws IllegalLicenseException, LicenseExpireException {
        check(license.getLicenseKey(), user.getName(), user.getEmail(), license.getInstallDate(),
                license.getExpireTime());
    }

    /** Records this use of the library and saves the licence state. */
    public void update() {
        license.update();
        // Saving after update keeps the recorded use in the file.
        save();
    }
}

package com.telnorix.license;

import com.telnorix.util.LocalHost;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Properties;

import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;

/**
 * The licence rules shared by the program's and the mail library's licence managers. The licence
 * state (install date, key, registration details) is kept as properties in one file of the
 * settings folder. Without a key the program runs for a trial period from its install date; a key
 * is accepted only if it carries the vendor's signature over the registration details (see
 * LicenseKey), and then runs until the date it names.
 */
public abstract class AbstractLicenseManager {
    /** Length of the trial: 30.6 days in milliseconds, the License classes' default expiry. */
    public static final long TRIAL_PERIOD = 2643840000L;

    /**
     * Null until first asked. The result cannot change during a run, so it is looked up once under
     * the class lock.
     */
    private static Boolean jnlpEnabled;

    /** The product a key must name to be accepted by this manager. */
    final String product;

    /** The licence state, shared with the License and User views of the subclasses. */
    protected final Properties properties = new Properties();

    private final File file;

    /**
     * Reads the licence state from the file, if there is one yet.
     * 
     * @param product the product a key must name
     * @param file the file of the settings folder that keeps the licence state
     */
    protected AbstractLicenseManager(String product, File file) {
        this.product = product;
        this.file = file;
        // Without a file the properties stay empty, as on a first run.
        if (file.exists()) {
            try {
                InputStream in = new FileInputStream(file);
                try {
                    properties.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                // Wrapped as unchecked, so subclass constructors need not declare it. The message
                // keeps the file name.
                throw new RuntimeException("Cannot read the licence file " + file + ": " + e);
            }
        }
    }

    /**
     * True only when the program was started from Java Web Start, i.e. the JNLP services can be
     * looked up.
     */
    public static synchronized boolean isJnlpEnabled() {
        if (jnlpEnabled == null) {
            try {
                // The service itself is not used. Only whether a lookup succeeds matters.
                ServiceManager.lookup("javax.jnlp.BasicService");
                jnlpEnabled = Boolean.TRUE;
            } catch (UnavailableServiceException e) {
                jnlpEnabled = Boolean.FALSE;
            }
        }
        return jnlpEnabled.booleanValue();
    }

    /** The licence state as properties. */
    public Properties getProperties() {
        return properties;
    }

    /** Writes the licence state to its file, creating the settings folder if needed. */
    protected synchronized void save() {
        try {
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                // store rewrites the whole file from the properties.
                properties.store(out, "licence state");
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new RuntimeException("Cannot write the licence file " + file + ": " + e);
        }
    }

    /**
     * The last day of the trial: the licence's expiry time, but never later than the trial period
     * after the install date.
     */
    protected static long trialEnd(long installDate, long expireTime) {
        // The earlier date wins. With the install date at 0 and a later expiry, the trial ends at
        // 2643840000.
        return Math.min(expireTime, installDate + TRIAL_PERIOD);
    }

    /**
     * Returns the key if it verifies for this product, or null (no key, or a key that does not
     * verify).
     */
    protected LicenseKey verifiedKey(String key) {
        try {
            // Unlike check, a key that fails to verify becomes null rather than an exception.
            return new LicenseKey(this, key);
        } catch (IllegalLicenseException e) {
            return null;
        }
    }

    /**
     * Checks the licence state. A held key must verify, be issued to the registered name and
     * e-mail (and to this host if it names one) and must not have expired; without a key the
     * trial must be running. A present time before the install date is refused too, since the
     * clock or the stored date has then been set back.
     */
    protected void check(String key, String name, String email, long installDate,
            long expireTime) throws IllegalLicenseException, LicenseExpireException {
        long now = System.currentTimeMillis();
        // Tested first, so a set-back clock fails both the trial and a key.
        if (now < installDate) {
            throw new LicenseExpireException("The licence was installed on "
                    + new Date(installDate)
                    + ", which is later than now: the system clock or the licence state is wrong");
        }
        // An empty key means the trial applies; expireTime only matters here.
        if (key.length() == 0) {
            if (now > trialEnd(installDate, expireTime)) {
                throw new LicenseExpireException("The trial period ended on "
                        + new Date(trialEnd(installDate, expireTime)));
            }
            return;
        }
        // The constructor throws IllegalLicenseException if the key does not verify.
        LicenseKey licKey = new LicenseKey(this, key);
        // Case is ignored. The stored name and e-mail are trimmed, but the key's are not.
        if (!licKey.getName().equalsIgnoreCase(name.trim())
                || !licKey.getEmail().equalsIgnoreCase(email.trim())) {
            throw new IllegalLicenseException("The licence key is issued to "
                    + licKey.getName() + " <" + licKey.getEmail() + ">, not to " + name + " <"
                    + email + ">");
        }
        // A key with an empty host is valid on any host.
        if (licKey.getHost().length() > 0
                && !licKey.getHost().equalsIgnoreCase(LocalHost.getHostName())) {
            throw new IllegalLicenseException("The licence key is for the host "
                    + licKey.getHost() + ", not for " + LocalHost.getHostName());
        }
        // A keyed licence runs until the key's own expiry, not the trial end.
        if (now > licKey.getExpires()) {
            throw new LicenseExpireException("The licence expired on "
                    + new Date(licKey.getExpires()));
        }
    }
}

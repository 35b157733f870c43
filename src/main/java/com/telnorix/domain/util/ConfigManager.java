package com.telnorix.domain.util;

import com.telnorix.domain.ApplicationI;
import com.telnorix.domain.license.LicenseManager;
import com.telnorix.locale.LocaleManager;
import com.telnorix.security.KeyStoreManager;
import com.telnorix.util.BrowserControl;
import com.telnorix.util.CryptoUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Base64;
import java.util.Locale;
import java.util.Properties;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Holds the plexdomain.* settings and the texts of the program. The settings live in
 * plexdomain.properties inside the settings folder (see getConfigDir); the file is read when the
 * instance is made and written by saveProperties, which also runs when the JVM exits. The texts
 * come from the resource bundle resources.plexdomainResources through a LocaleManager.
 */
public class ConfigManager {
    public static final String PROPERTY_FILENAME = "plexdomain.properties";
    /**
     * Resource bundle base name in dotted form; the locale suffix and extension are added when the
     * bundle is looked up.
     */
    public static final String RESOURCES_FILENAME = "resources.plexdomainResources";
    /**
     * System property that names the settings folder. Without it the folder is .plexdomain under
     * the user's home.
     */
    public static final String CONFIG_DIR_PROPERTY = "plexdomain.config.dir";

    public static final String lineSeparator = System.getProperty("line.separator");
    public static final String fileSeparator = File.separator;

    /**
     * Patch level of this build (the number after the version in ApplicationI.DISPLAY_VERSION);
     * the last installed patch is this one until the upgrader stores a later one.
     */
    protected static final int PATCH = 326;
    /**
     * Number of recently used domain files kept for the File menu.
     */
    protected static final int MAX_LAST_FILES = 5;

    protected static ConfigManager instance;

    protected Properties properties;
    protected PropertyChangeSupport pcs;
    protected LocaleManager locMgr;
    protected boolean dirty;
    protected File propFile;
    protected File lastLoadDir;
    protected Dimension appSize;
    protected Point appLocation;
    protected KeyStoreManager keyStoreManager;

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /**
     * Reads the settings from the settings folder; use getInstance() for the shared instance.
     */
    protected ConfigManager() {
        pcs = new PropertyChangeSupport(this);
        properties = new Properties();
        propFile = new File(getConfigDir(), PROPERTY_FILENAME);
        // A missing file is a first start: every setting takes its default.
        if (propFile.exists()) {
            try {
                InputStream in = new BufferedInputStream(new FileInputStream(propFile));
                try {
                    properties.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                throw new RuntimeException(propFile + " cannot be loaded: " + e);
            }
        }

        try {
            // The locale is stored as language.country.variant, for example "de.DE.".
            Locale def = Locale.getDefault();
            String[] parts = (getProperty("plexdomain.locale", def.getLanguage() + "."
                    + def.getCountry() + "." + def.getVariant()) + "..").split("\\.", -1);
            locMgr = new LocaleManager(new Locale(parts[0], parts[1], parts[2]));
            // A probe lookup, so a missing bundle fails here rather than later in the GUI.
            locMgr.getString(RESOURCES_FILENAME, "plexdomain.gui.close");
        } catch (RuntimeException e) {
            locMgr = new LocaleManager(Locale.getDefault());
            setLocale(Locale.getDefault());
        }

        // With a direct connection, proxy settings given on the command line stay in force.
        String mode = getFirewallProxy();
        if (mode.equals("proxy") || mode.equals("firewall")) {
            updateProxy();
        }

        try {
            Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    try {
                        saveProperties();
                    } catch (Throwable t) {
                        t.printStackTrace(System.out);
                    }
                }
            });
        } catch (Throwable t) {
            System.out.println(getClass().getName() + " Unable to register shutdown hook: " + t);
        }
    }

    /* ------------------------------------------------------------ files */

    /**
     * The one folder on disk that holds the settings and the program's data files. It is made
     * when missing.
     */
    public static File getConfigDir() {
        File dir = new File(System.getProperty(CONFIG_DIR_PROPERTY,
                System.getProperty("user.home") + fileSeparator + ".plexdomain"));
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new RuntimeException("Cannot create the settings folder " + dir);
        }
        return dir;
    }

    public InputStream getInputStream(String name) throws IOException {
        return new FileInputStream(new File(getConfigDir(), name));
    }

    public OutputStream getOutputStream(String name) throws IOException {
        return new FileOutputStream(new File(getConfigDir(), name));
    }

    public Reader getReader(String name) throws IOException {
        return new InputStreamReader(getInputStream(name), "UTF-8");
    }

    public Writer getWriter(String name) throws IOException {
        return new OutputStreamWriter(getOutputStream(name), "UTF-8");
    }

    /**
     * Writes the settings when they changed since the last save.
     */
    public synchronized void saveProperties() throws IOException {
        if (!dirty) {
            return;
        }
        OutputStream out = new BufferedOutputStream(new FileOutputStream(propFile));
        try {
            properties.store(out, "PlexDomain " + ApplicationI.APP_VERSION + " Properties");
        } finally {
            out.close();
        }
        dirty = false;
    }

    /**
     * Records that the named data file in the settings folder was rewritten, so the settings that
     * go with it are written on the next save.
     */
    public void markDirty(String name) {
        dirty = true;
    }

    /* ------------------------------------------------------------ properties */

    public Properties getProperties() {
        return properties;
    }

    public String getProperty(String name) {
        return getProperty(name, null);
    }

    /**
     * A missing key is stored with its default, so the property editor and the next save show
     * it; that alone does not count as a change.
     */
    protected String getProperty(String name, String defaultValue) {
        String value = properties.getProperty(name);
        if (value == null) {
            value = defaultValue;
            if (value != null) {
                properties.setProperty(name, value);
            }
        }
        return value;
    }

    /**
     * A null value is ignored, so a key can never be cleared through this method.
     */
    public void setProperty(String name, String value) {
        if (value == null) {
            return;
        }
        String oldValue = properties.getProperty(name);
        properties.setProperty(name, value);
        dirty = true;
        pcs.firePropertyChange(name, oldValue, value);
    }

    /**
     * Anything other than "true" in any case, after trimming, reads as false.
     */
    public boolean getBooleanProperty(String name, String defaultValue) {
        return getProperty(name, defaultValue).trim().equalsIgnoreCase("true");
    }

    /**
     * An unparseable stored value falls back to the default.
     */
    protected int getIntegerProperty(String name, String defaultValue) {
        try {
            return Integer.parseInt(getProperty(name, defaultValue).trim());
        } catch (NumberFormatException e) {
            return Integer.parseInt(defaultValue);
        }
    }

    /**
     * Reads a period with a unit suffix as milliseconds: "2d", "3h", "5m", "30s", or a bare
     * number of milliseconds. An unparseable stored value falls back to the default.
     */
    protected long getPeriodProperty(String name, String defaultValue) {
        try {
            return parsePeriod(getProperty(name, defaultValue));
        } catch (NumberFormatException e) {
            return parsePeriod(defaultValue);
        }
    }

    protected static long parsePeriod(String period) {
        period = period.trim().toLowerCase();
        long unit = 1;
        if (period.endsWith("d")) {
            unit = 24 * 60 * 60 * 1000L;
        } else if (period.endsWith("h")) {
            unit = 60 * 60 * 1000L;
        } else if (period.endsWith("m")) {
            unit = 60 * 1000L;
        } else if (period.endsWith("s")) {
            unit = 1000L;
        }
        if (unit != 1) {
            period = period.substring(0, period.length() - 1);
        }
        return Long.parseLong(period) * unit;
    }

    protected Color getColor(String name, String defaultValue) {
        try {
            return Color.decode(getProperty(name, defaultValue).trim());
        } catch (NumberFormatException e) {
            return Color.decode(defaultValue);
        }
    }

    /**
     * Stores the colour as #rrggbb.
     */
    protected void setColor(String name, Color color) {
        setProperty(name, "#"
                + Integer.toHexString((color.getRGB() & 0xffffff) | 0x1000000).substring(1));
    }

    public synchronized void addPropertyChangeListener(PropertyChangeListener l) {
        pcs.addPropertyChangeListener(l);
    }

    /* ------------------------------------------------------------ texts */

    public Locale getLocale() {
        return locMgr.getLocale();
    }

    /**
     * Stored as language.country.variant; for example en_US is stored as "en.US.".
     */
    public void setLocale(Locale l) {
        locMgr.setLocale(l);
        setProperty("plexdomain.locale", l.getLanguage() + "." + l.getCountry() + "."
                + l.getVariant());
    }

    public String getString(String key) {
        return locMgr.getString(RESOURCES_FILENAME, key);
    }

    /**
     * The first character of the text, as used for mnemonics.
     */
    public char getChar(String key) {
        return getString(key).charAt(0);
    }

    public String messageFormatWithKey(String key, Object[] args) {
        return locMgr.messageFormat(RESOURCES_FILENAME, key, args);
    }

    /* ------------------------------------------------------------ browser */

    public void showDocument(String url) throws IOException {
        showDocument(url, true);
    }

    /**
     * Opens the page in the browser. Under Java Web Start the page goes through JNLP's
     * BasicService when useJnlp is true; otherwise, and outside Java Web Start, through the
     * platform browser.
     */
    public void showDocument(String url, boolean useJnlp) throws IOException {
        if (useJnlp && LicenseManager.isJnlpEnabled()) {
            try {
                BasicService basic = (BasicService) ServiceManager
                        .lookup("javax.jnlp.BasicService");
                basic.showDocument(new URL(url));
            } catch (UnavailableServiceException e) {
                throw new IOException(e.toString());
            }
        } else {
            BrowserControl.displayURL(url);
        }
    }

    /* ------------------------------------------------------------ program flags */

    public boolean isDebug() {
        return getBooleanProperty("plexdomain.debug", "false");
    }

    /**
     * True only with debug on and the developer account logged in.
     */
    public boolean isDevHost() {
        return isDebug() && System.getProperty("user.name", "").equals("devuser");
    }

    public boolean isTrustAllServerCertificates() {
        return getBooleanProperty("plexdomain.trustAllServerCertificates", "false");
    }

    public boolean isCheckUpgrade() {
        return getBooleanProperty("plexdomain.checkUpgradeAtStartup", "true");
    }

    public void setCheckUpgrade(boolean checkUpgrade) {
        setProperty("plexdomain.checkUpgradeAtStartup", String.valueOf(checkUpgrade));
    }

    /**
     * The key carries the major version, so each major version keeps its own patch number.
     */
    public int getLastPatch() {
        return getIntegerProperty("plexdomain.lastPatch" + ApplicationI.MAJOR_VERSION,
                String.valueOf(PATCH));
    }

    public void setLastPatch(int lastPatch) {
        setProperty("plexdomain.lastPatch" + ApplicationI.MAJOR_VERSION,
                String.valueOf(lastPatch));
    }

    public boolean showTips() {
        return getBooleanProperty("plexdomain.showTips", "true");
    }

    public void setShowTips(boolean showTips) {
        setProperty("plexdomain.showTips", String.valueOf(showTips));
    }

    /**
     * The class name of the look and feel, or null when none was chosen.
     */
    public String getLnf() {
        return getProperty("plexdomain.lnf");
    }

    public void setLnf(String lnf) {
        setProperty("plexdomain.lnf", lnf);
    }

    /**
     * The class name of the theme menu item, or null when none was chosen.
     */
    public String getTheme() {
        return getProperty("plexdomain.theme");
    }

    public void setTheme(String theme) {
        setProperty("plexdomain.theme", theme);
    }

    /* ------------------------------------------------------------ password protection */

    /**
     * True only when protection is on and a password is held.
     */
    public boolean isPasswordProtect() {
        String password = getAppPassword();
        return password != null && password.length() > 0;
    }

    public void setPasswordProtect(boolean passwordProtect) {
        setProperty("plexdomain.passwordProtect", String.valueOf(passwordProtect));
    }

    /**
     * The stored form of the password that unlocks the screen, for isAppPassword; null while
     * protection is off.
     */
    public String getEndomainingPassword() {
        return getAppPassword();
    }

    protected String getAppPassword() {
        String stored = getProperty("plexdomain.appPassword");
        if (!getBooleanProperty("plexdomain.passwordProtect", "false") || stored == null) {
            return null;
        }
        return stored;
    }

    /**
     * True when password matches stored, the form that getEndomainingPassword gives: "salt:hash",
     * or the Base64 form of settings saved before the hash.
     */
    public static boolean isAppPassword(String stored, String password) {
        Base64.Decoder decoder = Base64.getDecoder();
        String[] saltHash = stored.split(":");
        return saltHash.length == 2 ? MessageDigest.isEqual(decoder.decode(saltHash[1]),
                hashAppPassword(password, decoder.decode(saltHash[0])))
                : new String(decoder.decode(stored)).equals(password);
    }

    /**
     * Ignored while protection is off, so turn protection on first. Only a random salt and the
     * PBKDF2 hash of the password are stored.
     */
    public void setAppPassword(String password) {
        if (!getBooleanProperty("plexdomain.passwordProtect", "false") || password == null) {
            return;
        }
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        setProperty("plexdomain.appPassword", Base64.getEncoder().encodeToString(salt) + ":"
                + Base64.getEncoder().encodeToString(hashAppPassword(password, salt)));
    }

    protected static byte[] hashAppPassword(String password, byte[] salt) {
        try {
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(
                    new PBEKeySpec(password.toCharArray(), salt, CryptoUtil.ITERATIONS, 256))
                    .getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Idle time in milliseconds after which the screen locks.
     */
    public long getLockTimeout() {
        return getPeriodProperty("plexdomain.lock.timeout", "300s");
    }

    /* ------------------------------------------------------------ window and files */

    /**
     * The saved size, or the screen size when none is saved or it does not fit the screen.
     */
    public Dimension getAppSize() {
        if (appSize == null) {
            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            try {
                String[] wh = getProperty("plexdomain.lastAppSize").split(",");
                int w = Integer.parseInt(wh[0].trim());
                int h = Integer.parseInt(wh[1].trim());
                if (w < 300 || w > screen.width || h < 200 || h > screen.height) {
                    throw new IllegalArgumentException("Illegal application size " + w + "," + h);
                }
                appSize = new Dimension(w, h);
            } catch (RuntimeException e) {
                setAppSize(screen);
            }
        }
        return appSize;
    }

    public void setAppSize(Dimension appSize) {
        this.appSize = appSize;
        setProperty("plexdomain.lastAppSize", appSize.width + "," + appSize.height);
    }

    /**
     * The saved location, or 0,0 when none is saved or it lies off the screen.
     */
    public Point getAppLocation() {
        if (appLocation == null) {
            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            try {
                String[] xy = getProperty("plexdomain.lastAppLocation").split(",");
                int x = Integer.parseInt(xy[0].trim());
                int y = Integer.parseInt(xy[1].trim());
                if (x < 0 || x >= screen.width || y < 0 || y >= screen.height) {
                    throw new IllegalArgumentException("Illegal application location " + x + ","
                            + y);
                }
                appLocation = new Point(x, y);
            } catch (RuntimeException e) {
                setAppLocation(new Point(0, 0));
            }
        }
        return appLocation;
    }

    public void setAppLocation(Point appLocation) {
        this.appLocation = appLocation;
        setProperty("plexdomain.lastAppLocation", appLocation.x + "," + appLocation.y);
    }

    /**
     * The folder last used in a file dialog, or null when none is saved or it is gone.
     */
    public File getLastLoadDir() {
        if (lastLoadDir == null) {
            String path = getProperty("plexdomain.last.load.dir");
            if (path != null && new File(path).isDirectory()) {
                lastLoadDir = new File(path);
            }
        }
        return lastLoadDir;
    }

    /**
     * Only an existing folder is stored; another value lasts for this session only.
     */
    public void setLastLoadDir(File dir) {
        lastLoadDir = dir;
        if (dir != null && dir.isDirectory()) {
            setProperty("plexdomain.last.load.dir", dir.getAbsolutePath());
        }
    }

    /**
     * The recently used domain files, the latest first.
     */
    public File[] getLastDomainFileNames() {
        int n = 0;
        while (n < MAX_LAST_FILES && getProperty("plexdomain.last.domain.file." + n) != null) {
            n++;
        }
        File[] files = new File[n];
        for (int i = 0; i < n; i++) {
            files[i] = new File(getProperty("plexdomain.last.domain.file." + i));
        }
        return files;
    }

    /**
     * Puts the file first in the recently used list; an entry for the same file further down is
     * dropped, and the oldest falls off when the list is full.
     */
    public void setLastDomainFileName(File file) {
        File[] old = getLastDomainFileNames();
        String path = file.getAbsolutePath();
        setProperty("plexdomain.last.domain.file.0", path);
        int n = 1;
        for (int i = 0; i < old.length && n < MAX_LAST_FILES; i++) {
            if (!old[i].getAbsolutePath().equals(path)) {
                setProperty("plexdomain.last.domain.file." + n++, old[i].getAbsolutePath());
            }
        }
        for (; n < MAX_LAST_FILES; n++) {
            properties.remove("plexdomain.last.domain.file." + n);
        }
    }

    /* ------------------------------------------------------------ searches */

    /**
     * Whether the named search engine ("Google", "Altavista", "Dmoz-Directory", ...) is used in
     * popularity checks.
     */
    public boolean isSearchEngine(String name) {
        return getBooleanProperty("plexdomain.searchengine." + name, "false");
    }

    public void setSearchEngine(String name, boolean used) {
        setProperty("plexdomain.searchengine." + name, String.valueOf(used));
    }

    /**
     * Pause in milliseconds between two requests to a search engine.
     */
    public long getIntervalBetweenSearches() {
        return getPeriodProperty("plexdomain.interval.between.searches", "500");
    }

    public void setIntervalBetweenSearches(long interval) {
        setProperty("plexdomain.interval.between.searches", String.valueOf(interval));
    }

    /**
     * Sleeps for the interval between searches. An interrupt ends the pause early and stays set on
     * the thread.
     */
    public void waitBetweenSearches() {
        try {
            Thread.sleep(getIntervalBetweenSearches());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The largest number of results offered in the result count lists.
     */
    public int getMaxResults() {
        return getIntegerProperty("plexdomain.max.results", "1000");
    }

    /**
     * The result count preselected in the result count lists.
     */
    public int getLastMaxResults() {
        return getIntegerProperty("plexdomain.last.max.results", "100");
    }

    /**
     * The number of results skipped before a search starts collecting.
     */
    public int getDomainSkip() {
        return getIntegerProperty("plexdomain.domain.skip", "0");
    }

    /**
     * The domain type preselected in the search panels (0 is deleted domains).
     */
    public int getDomainType() {
        return getIntegerProperty("plexdomain.domain.type", "0");
    }

    public void setDomainType(int type) {
        setProperty("plexdomain.domain.type", String.valueOf(type));
    }

    /**
     * The name operator preselected in the search panel (6 is "contains").
     */
    public int getOperatorType() {
        return getIntegerProperty("plexdomain.operator.type", "6");
    }

    /**
     * The length operator preselected in the search and filter panels (12 is "any size").
     */
    public int getLengthOperatorType() {
        return getIntegerProperty("plexdomain.length.operator.type", "12");
    }

    /**
     * The name length preselected in the deleted domains list; 0 selects the first length.
     */
    public int getDDLength() {
        return getIntegerProperty("plexdomain.dd.length", "0");
    }

    public boolean isExcludeNumbers() {
        return getBooleanProperty("plexdomain.exclude.numbers", "false");
    }

    public void setExcludeNumbers(boolean exclude) {
        setProperty("plexdomain.exclude.numbers", String.valueOf(exclude));
    }

    public boolean isExcludeHyphens() {
        return getBooleanProperty("plexdomain.exclude.hyphens", "false");
    }

    public void setExcludeHyphens(boolean exclude) {
        setProperty("plexdomain.exclude.hyphens", String.valueOf(exclude));
    }

    /**
     * Whether deleted-list searches always also ask the DomainPod list, not only when the other
     * lists found nothing.
     */
    public boolean isDeletedDP() {
        return getBooleanProperty("plexdomain.deleted.dp", "false");
    }

    /**
     * Whether deleted-list searches always also ask the ET list, not only when the other lists
     * found nothing.
     */
    public boolean isDeletedET() {
        return getBooleanProperty("plexdomain.deleted.et", "false");
    }

    public boolean isQuickWhois() {
        return getBooleanProperty("plexdomain.quick.whois", "false");
    }

    /**
     * The chosen top level domains, stored separated by spaces.
     */
    public String[] getTlds() {
        String tlds = getProperty("plexdomain.tlds", ".com").trim();
        return tlds.length() == 0 ? new String[0] : tlds.split("\\s+");
    }

    public void setTlds(String[] tlds) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < tlds.length; i++) {
            sb.append(i == 0 ? "" : " ").append(tlds[i]);
        }
        setProperty("plexdomain.tlds", sb.toString());
    }

    /* ------------------------------------------------------------ caches and threads */

    public int getCacheSize() {
        return getIntegerProperty("plexdomain.cache.size", "1000");
    }

    public int getWhoisCacheSize() {
        return getIntegerProperty("plexdomain.whois.cache.size", "1000");
    }

    /**
     * Milliseconds for which fetched popularity and ranking figures stay current.
     */
    public long getCacheTimeout() {
        return getPeriodProperty("plexdomain.cache.timeout", "1d");
    }

    /**
     * Milliseconds allowed for one network request; long tasks allow this much per item.
     */
    public int getMaxNetRequestTimeout() {
        return (int) getPeriodProperty("plexdomain.max.net.request.timeout", "30s");
    }

    /**
     * The most threads that check domains at once.
     */
    public int getDomainThreads() {
        return getIntegerProperty("plexdomain.domain.threads", "10");
    }

    /* ------------------------------------------------------------ table colours */

    public Color getUnpopularColor() {
        return getColor("plexdomain.color.unpopular", "#ffffff");
    }

    public void setUnpopularColor(Color color) {
        setColor("plexdomain.color.unpopular", color);
    }

    public Color getLeastColor() {
        return getColor("plexdomain.color.least", "#e6f2ff");
    }

    public void setLeastColor(Color color) {
        setColor("plexdomain.color.least", color);
    }

    public Color getLowColor() {
        return getColor("plexdomain.color.low", "#cce6ff");
    }

    public void setLowColor(Color color) {
        setColor("plexdomain.color.low", color);
    }

    public Color getMediumColor() {
        return getColor("plexdomain.color.medium", "#99ccff");
    }

    public void setMediumColor(Color color) {
        setColor("plexdomain.color.medium", color);
    }

    public Color getHighColor() {
        return getColor("plexdomain.color.high", "#66b3ff");
    }

    public void setHighColor(Color color) {
        setColor("plexdomain.color.high", color);
    }

    /* ------------------------------------------------------------ mail */

    /**
     * The SMTP server for job reports, or null when mail goes straight to the recipient's
     * exchanger.
     */
    public String getSmtpServer() {
        return getProperty("plexdomain.smtp.server");
    }

    public void setSmtpServer(String server) {
        setProperty("plexdomain.smtp.server", server);
    }

    public String getSmtpUser() {
        return getProperty("plexdomain.smtp.user");
    }

    public void setSmtpUser(String user) {
        setProperty("plexdomain.smtp.user", user);
    }

    public String getSmtpPassword() {
        return getProperty("plexdomain.smtp.password");
    }

    public void setSmtpPassword(String password) {
        setProperty("plexdomain.smtp.password", password);
    }

    public boolean isSmtpAuth() {
        return getBooleanProperty("plexdomain.smtp.auth", "false");
    }

    public void setSmtpAuth(boolean auth) {
        setProperty("plexdomain.smtp.auth", String.valueOf(auth));
    }

    /* ------------------------------------------------------------ firewall and proxy */

    /**
     * Applies the firewall settings to the JVM: the web proxy through http(s).proxyHost/Port and
     * http.proxyUser/Password, the SOCKS firewall through socksProxyHost/Port. Whatever the chosen
     * mode does not use is cleared.
     */
    protected void updateProxy() {
        Properties sys = System.getProperties();
        String[] names = new String[] { "http.proxyHost", "http.proxyPort", "https.proxyHost",
                "https.proxyPort", "http.proxyUser", "http.proxyPassword", "socksProxyHost",
                "socksProxyPort" };
        for (int i = 0; i < names.length; i++) {
            sys.remove(names[i]);
        }
        String mode = getFirewallProxy();
        if (mode.equals("proxy") && getProxyHost().length() > 0) {
            sys.setProperty("http.proxyHost", getProxyHost());
            sys.setProperty("https.proxyHost", getProxyHost());
            if (getProxyPort() > 0) {
                sys.setProperty("http.proxyPort", String.valueOf(getProxyPort()));
                sys.setProperty("https.proxyPort", String.valueOf(getProxyPort()));
            }
            if (getProxyUser().length() > 0) {
                sys.setProperty("http.proxyUser", getProxyUser());
                sys.setProperty("http.proxyPassword", getProxyPass());
            }
        } else if (mode.equals("firewall") && getFirewallHost().length() > 0) {
            sys.setProperty("socksProxyHost", getFirewallHost());
            sys.setProperty("socksProxyPort",
                    String.valueOf(getFirewallPort() > 0 ? getFirewallPort() : 1080));
        }
    }

    /**
     * "proxy" for a web proxy, "firewall" for a SOCKS firewall, anything else for a direct
     * connection.
     */
    public String getFirewallProxy() {
        return getProperty("plexdomain.firewall.proxy", "none");
    }

    public void setFirewallProxy(String mode) {
        setProperty("plexdomain.firewall.proxy", mode);
        updateProxy();
    }

    public String getProxyHost() {
        return getProperty("plexdomain.proxy.host", "");
    }

    public void setProxyHost(String host) {
        setProperty("plexdomain.proxy.host", host);
        updateProxy();
    }

    /**
     * -1 when no port is set.
     */
    public int getProxyPort() {
        return getIntegerProperty("plexdomain.proxy.port", "-1");
    }

    public void setProxyPort(int port) {
        setProperty("plexdomain.proxy.port", String.valueOf(port > 0 ? port : -1));
        updateProxy();
    }

    public String getProxyUser() {
        return getProperty("plexdomain.proxy.user", "");
    }

    public void setProxyUser(String user) {
        setProperty("plexdomain.proxy.user", user);
        updateProxy();
    }

    public String getProxyPass() {
        return getProperty("plexdomain.proxy.pass", "");
    }

    public void setProxyPass(String password) {
        setProperty("plexdomain.proxy.pass", password);
        updateProxy();
    }

    public String getFirewallHost() {
        return getProperty("plexdomain.firewall.host", "");
    }

    public void setFirewallHost(String host) {
        setProperty("plexdomain.firewall.host", host);
        updateProxy();
    }

    /**
     * -1 when no port is set; the SOCKS firewall then uses 1080.
     */
    public int getFirewallPort() {
        return getIntegerProperty("plexdomain.firewall.port", "-1");
    }

    public void setFirewallPort(int port) {
        setProperty("plexdomain.firewall.port", String.valueOf(port > 0 ? port : -1));
        updateProxy();
    }

    /* ------------------------------------------------------------ certificates */

    /**
     * The keystore plexdomain.keystore in the settings folder, opened with the stored keystore
     * password ("changeit" unless set).
     */
    public synchronized KeyStoreManager getKeyStoreManager() throws IOException,
            GeneralSecurityException {
        if (keyStoreManager == null) {
            // The keystore is a PKCS12 store of the BC provider.
            if (Security.getProvider("BC") == null) {
                Security.addProvider(new BouncyCastleProvider());
            }
            keyStoreManager = new KeyStoreManager(new File(getConfigDir(),
                    "plexdomain.keystore").getAbsolutePath(), getProperty(
                    "plexdomain.keyStorePassword", "changeit"));
        }
        return keyStoreManager;
    }
}

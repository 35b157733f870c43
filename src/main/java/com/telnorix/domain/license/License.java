/*
 * Wraps a Properties object that holds license and usage data under fixed keys. Typed getters
 * parse each value from its string form and fall back to a default when it is missing or
 * unparseable, and setters write the value back as text. Most reads go through fetchProperty,
 * which keeps only the first token of the stored text. The constructor records when the object was
 * created. Each later call to update adds the time since then to the usage totals, raises the
 * usage count, stamps the last usage date and adds the local host to the host list.
 */
package com.telnorix.domain.license;

import com.telnorix.util.LocalHost;
import com.telnorix.util.StringHelper;

import java.util.Properties;

public class License {
    public static final String TAG_REGISTRATION_MAIL_DATE = "plexdomain.license.registrationMailDate";
    public static final String TAG_INSTALLED = "plexdomain.license.installed";
    public static final String TAG_LICENSE_KEY = "plexdomain.license.key";
    public static final String TAG_NODE_LOCK = "plexdomain.license.nodeLock";
    public static final String TAG_INSTALL_DATE = "plexdomain.license.installDate";
    public static final String TAG_UNINSTALL_DATE = "plexdomain.license.uninstallDate";
    public static final String TAG_EXPIRES = "plexdomain.license.expires";
    public static final String TAG_MAX_USAGE = "plexdomain.license.maxUsage";
    public static final String TAG_USAGE_COUNT = "plexdomain.license.usageCount";
    public static final String TAG_LAST_USAGE_DATE = "plexdomain.license.lastUsageDate";
    public static final String TAG_TOTAL_USAGE_DURATION = "plexdomain.license.totalUsageDuration";
    public static final String TAG_LAST_HOST = "plexdomain.license.lastHost";
    public static final String TAG_USAGE_HOSTS = "plexdomain.license.usageHosts";

    /**
     * Backing store shared with the caller. Every setter writes into this same object, so the
     * caller's Properties shows each change.
     */
    private Properties properties;
    /**
     * Time in milliseconds at construction, set by init. update measures the session length from
     * it and stores it as the last usage date.
     */
    private long startDate;

    public License(Properties properties) {
        this.properties = properties;
        init();
    }

    public boolean isInstalled() {
        // A missing key or any stored value other than a case-insensitive "true" reads as false.
        return new Boolean(fetchProperty(TAG_INSTALLED, "false")).booleanValue();
    }

    public void setInstalled(boolean installed) {
        properties.setProperty(TAG_INSTALLED, String.valueOf(installed));
    }

    /** get properties. */
    public Properties getProperties() {
        // Returns the live backing object, so edits made through it change this license too.
        return properties;
    }

    /** get license key. */
    public String getLicenseKey() {
        return fetchProperty(TAG_LICENSE_KEY, "");
    }

    /** set license key. */
    public void setLicenseKey(String licenseKey) {
        properties.setProperty(TAG_LICENSE_KEY, licenseKey);
    }

    /** get installation date. */
    public long getInstallDate() {
        long installDate = 0L;
        try {
            // A missing key yields the default "0L", which parseLong rejects. The catch then sets
            // 0, and the block below initialises the date.
            installDate = Long.parseLong(fetchProperty(TAG_INSTALL_DATE, "0L"));
        } catch (NumberFormatException nex) {
            installDate = 0L;
        }
        // Fixes the install date on first read by storing the current time and asking
        // LicenseManager to update. Any exception from that call is ignored, so this getter can
        // change the stored properties.
        if (installDate == 0L) {
            installDate = System.currentTimeMillis();
            properties.setProperty(TAG_INSTALL_DATE, String.valueOf(installDate));
            try {
                LicenseManager.getInstance().update();
            } catch (Exception ex) {
            }
        }
        return installDate;
    }

    /** set installation date. */
    public void setInstallDate(long installDate) {
        properties.setProperty(TAG_INSTALL_DATE, String.valueOf(installDate));
    }

    /** get uninstallation date. */
    public long getUninstallDate() {
        try {
            // As with the install date, a missing key makes "0L" fail to parse, so the method
            // returns 0.
            return Long.parseLong(fetchProperty(TAG_UNINSTALL_DATE, "0L"));
        } catch (NumberFormatException nex) {
        }
        return 0L;
    }

    /** set uninstallation date. */
    public void setUninstallDate(long uninstallDate) {
        properties.setProperty(TAG_UNINSTALL_DATE, String.valueOf(uninstallDate));
    }

    /** get expire time. */
    public long getExpireTime() {
        try {
            long expireTime = Long.parseLong(fetchProperty(TAG_EXPIRES, "0L"));
            // A stored 0, a missing key or an unparseable value all fall back to the install date
            // plus the fixed offset 2643840000. For example, install date 1000 gives 2643841000.
            // Since getInstallDate may store a new date, this read can also write.
            if (expireTime != 0)
                return expireTime;
            else
                return (getInstallDate() + 2643840000L);
        } catch (NumberFormatException nex) {
            return (getInstallDate() + 2643840000L);
        }
    }

    /** set expire time. */
    public void setExpireTime(long expireTime) {
        properties.setProperty(TAG_EXPIRES, String.valueOf(expireTime));
    }

    /**
     * get date when registration mail was sent out.
     */
    public long getRegistrationMailDate() {
        try {
            return Long.parseLong(fetchProperty(TAG_REGISTRATION_MAIL_DATE, "0L"));
        } catch (NumberFormatException nex) {
        }
        return 0L;
    }

    /**
     * specifies the date when registration mail was sent out.
     *
     * @param registrationMailDate registration date
     */
    public void setRegistrationMailDate(long registrationMailDate) {
        properties.setProperty(TAG_REGISTRATION_MAIL_DATE, String.valueOf(registrationMailDate));
    }

    /** get max usage count. */
    public int getMaxUsage() {
        try {
            // The default "0" parses cleanly to 0, and a non-numeric or out-of-int-range value is
            // caught and also gives 0.
            return Integer.parseInt(fetchProperty(TAG_MAX_USAGE, "0"));
        } catch (NumberFormatException nex) {
        }
        return 0;
    }

    /** set maximum usage. */
    public void setMaxUsage(int maxUsage) {
        properties.setProperty(TAG_MAX_USAGE, String.valueOf(maxUsage));
    }

    /** get usage count. */
    public int getUsageCount() {
        try {
            return Integer.parseInt(fetchProperty(TAG_USAGE_COUNT, "0"));
        } catch (NumberFormatException nex) {
        }
        return 0;
    }

    /** set usage count. */
    public void setUsageCount(int usageCount) {
        properties.setProperty(TAG_USAGE_COUNT, String.valueOf(usageCount));
    }

    /** get lastUsage date. */
    public long getLastUsageDate() {
        try {
            return Long.parseLong(fetchProperty(TAG_LAST_USAGE_DATE, "0L"));
        } catch (NumberFormatException nex) {
        }
        return 0L;
    }

    /** set lastUsage date. */
    public void setLastUsageDate(long lastUsageDate) {
        properties.setProperty(TAG_LAST_USAGE_DATE, String.valueOf(lastUsageDate));
    }

    /** get totalUsage. */
    public long getTotalUsage() {
        try {
            // Holds the sum of session durations that update adds, in milliseconds from
            // currentTimeMillis differences.
            return Long.parseLong(fetchProperty(TAG_TOTAL_USAGE_DURATION, "0L"));
        } catch (NumberFormatException nex) {
        }
        return 0L;
    }

    /** set totalUsage duration. */
    public void setTotalUsage(long totalUsage) {
        properties.setProperty(TAG_TOTAL_USAGE_DURATION, String.valueOf(totalUsage));
    }

    /** get node lock. */
    public String getNodeLock() {
        return fetchProperty(TAG_NODE_LOCK, "");
    }

    /** set node lock. */
    public void setNodeLock(String nodeLock) {
        properties.setProperty(TAG_NODE_LOCK, nodeLock);
    }

    /** get last host name. */
    public String getLastHost() {
        return fetchProperty(TAG_LAST_HOST, "");
    }

    /** set last host name. */
    public void setLastHost(String lastHost) {
        properties.setProperty(TAG_LAST_HOST, lastHost);
    }

    /** get previous usage hosts. */
    public String[] getUsageHosts() {
        // Reads the raw property instead of using fetchProperty, so the whole list is kept rather
        // than only its first token. Entries may be separated by space, tab, comma, semicolon or
        // colon.
        String hosts = properties.getProperty(TAG_USAGE_HOSTS, "");
        return StringHelper.split(hosts, " \t,;:");
    }

    /** set usage hosts. */
    public void setUsageHosts(String[] usageHosts) {
        // Joins with commas, which getUsageHosts accepts as a separator, so the list reads back
        // unchanged.
        properties.setProperty(TAG_USAGE_HOSTS, StringHelper.join(usageHosts, ","));
    }

    /** set usage hosts. */
    public void setUsageHosts(String usageHosts) {
        // Stores the text as given. It is split again on read using the separators listed in
        // getUsageHosts.
        properties.setProperty(TAG_USAGE_HOSTS, usageHosts);
    }

    /** updates host information. */
    protected void update() {
        // getInstallDate already replaces a 0 date with the current time, so this branch applies
        // only if it still returns 0. Any Throwable from it also stores the current time.
        try {
            // We need to make sure that installation date is set
            if (getInstallDate() == 0L) {
                setInstallDate(System.currentTimeMillis());
            }
        } catch (Throwable t) {
            setInstallDate(System.currentTimeMillis());
        }
        // Session length is the time since construction. For example, built at 5000 and updated at
        // 65000 adds 60000 to the total.
        long duration = System.currentTimeMillis() - startDate;
        // increment usageCount by 1.
        try {
            // Each call adds one use. A Throwable while reading or writing resets the count to 0.
            int usageCount = getUsageCount() + 1;
            properties.setProperty(TAG_USAGE_COUNT, String.valueOf(usageCount));
        } catch (Throwable t) {
            properties.setProperty(TAG_USAGE_COUNT, String.valueOf(0));
        }
        // increment totalUsage by current duration
        try {
            // startDate is not moved forward, so repeated calls on one object each add the full
            // time since construction again.
            long totalUsage = getTotalUsage() + duration;
            properties.setProperty(TAG_TOTAL_USAGE_DURATION, String.valueOf(totalUsage));
        } catch (Throwable t) {
            properties.setProperty(TAG_TOTAL_USAGE_DURATION, String.valueOf(0));
        }
        // Update time stamp
        try {
            // Records the session start, not the current time, as the last usage date.
            properties.setProperty(TAG_LAST_USAGE_DATE, String.valueOf(startDate));
        } catch (Throwable t) {
        }
        // set last host name
        String lastHost = LocalHost.getHostName();
        // This step has no try block, so an exception from LocalHost.getHostName, or a null name
        // rejected by setProperty, propagates out of update.
        properties.setProperty(TAG_LAST_HOST, lastHost);
        // update usage hosts
        try {
            String[] usageHosts = getUsageHosts();
            if (usageHosts == null) {
                usageHosts = new String[0];
            }
            boolean foundHost = false;
            for (int i = 0; usageHosts != null && i < usageHosts.length; i++) {
                // The match ignores case, so "Alpha" and "alpha" count as one host. A host not
                // found is appended at the end.
                if (usageHosts[i].equalsIgnoreCase(lastHost)) {
                    foundHost = true;
                    break;
                }
            }
            if (foundHost == false) {
                String[] temp = new String[usageHosts.length + 1];
                System.arraycopy(usageHosts, 0, temp, 0, usageHosts.length);
                temp[usageHosts.length] = lastHost;
                usageHosts = temp;
            }
            // Writes with semicolons, unlike the comma in setUsageHosts; reading accepts both. A
            // failure anywhere in this block clears the list.
            properties.setProperty(TAG_USAGE_HOSTS, StringHelper.join(usageHosts, ";"));
        } catch (Throwable t) {
            properties.setProperty(TAG_USAGE_HOSTS, "");
        }
    }

    /**
     * Returns defaultValue when the key is absent or splitting yields nothing. Otherwise it
     * returns only the first token StringHelper.split produces, so any later tokens are ignored.
     */
    protected String fetchProperty(String key, String defaultValue) {
        String s = properties.getProperty(key);
        if (s == null) {
            return (defaultValue);
        }
        String[] ss = StringHelper.split(s);
        if ((ss == null) || (ss.length == 0)) {
            return (defaultValue);
        }
        return ss[0];
    }

    private void init() {
        // Called once from the constructor to mark the session start that update measures from.
        startDate = System.currentTimeMillis();
    }
}

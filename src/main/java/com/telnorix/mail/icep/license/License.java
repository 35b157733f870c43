/*
 * Wraps a java.util.Properties object and reads and writes license and usage values under fixed
 * mailicep.license keys, with numbers stored as decimal strings. Most getters go through
 * fetchProperty, which keeps only the first token of a stored value. When a value is missing or
 * unparsable they fall back to 0, false or an empty string. The constructor records a session
 * start time. update later uses it to add the elapsed time, raise the usage count and record this
 * host in the usage list.
 */
package com.telnorix.mail.icep.license;

import com.telnorix.util.LocalHost;
import com.telnorix.util.StringHelper;

import java.util.Properties;

public class License {
	// contains license details
	public static final String TAG_REGISTRATION_MAIL_DATE = "mailicep.license.registrationMailDate";
	public static final String TAG_INSTALLED = "mailicep.license.installed";
	public static final String TAG_LICENSE_KEY = "mailicep.license.key";
	public static final String TAG_NODE_LOCK = "mailicep.license.nodeLock";
	public static final String TAG_INSTALL_DATE = "mailicep.license.installDate";
	public static final String TAG_UNINSTALL_DATE = "mailicep.license.uninstallDate";
	public static final String TAG_EXPIRES = "mailicep.license.expires";
	public static final String TAG_MAX_USAGE = "mailicep.license.maxUsage";
	public static final String TAG_USAGE_COUNT = "mailicep.license.usageCount";
	public static final String TAG_LAST_USAGE_DATE = "mailicep.license.lastUsageDate";
	public static final String TAG_TOTAL_USAGE_DURATION = "mailicep.license.totalUsageDuration";
	public static final String TAG_LAST_HOST = "mailicep.license.lastHost";
	public static final String TAG_USAGE_HOSTS = "mailicep.license.usageHosts";

	/**
	 * Millisecond time set once by init at construction; update measures elapsed time from it and
	 * stores it as the last usage date.
	 */
	private long startDate;
	/**
	 * Held by reference, not copied, so every setter and update change the caller's object
	 * directly.
	 */
	private Properties properties;

	public License(Properties properties) {
		this.properties = properties;
		init();
	}

	public boolean isInstalled() {
		// Only a first token equal to "true", ignoring case, gives true; a missing key gives
		// false.
		return new Boolean(fetchProperty(TAG_INSTALLED, "false")).booleanValue();
	}

	public void setInstalled(boolean isInstalled) {
		properties.setProperty(TAG_INSTALLED, String.valueOf(isInstalled));
	}

	public Properties getProperties() {
		return properties;
	}

	public String getLicenseKey() {
		return fetchProperty(TAG_LICENSE_KEY, "");
	}

	public void setLicenseKey(String licenseKey) {
		properties.setProperty(TAG_LICENSE_KEY, licenseKey);
	}

	public long getInstallDate() {
		long installDate = 0;
		try {
			// Any absent or unparsable stored value leaves installDate at 0.
			installDate = Long.parseLong(fetchProperty(TAG_INSTALL_DATE, "0L"));
		} catch (NumberFormatException ignore) {
		}
		// A zero date is replaced by the current time and written back, so later calls return that
		// same stamp; the manager refresh is attempted and any failure from it is swallowed.
		if (installDate == 0) {
			installDate = System.currentTimeMillis();
			properties.setProperty(TAG_INSTALL_DATE, String.valueOf(installDate));
			try {
				LicenseManager.getInstance().update();
			} catch (Exception ignore) {
			}
		}
		return installDate;
	}

	public void setInstallDate(long installDate) {
		properties.setProperty(TAG_INSTALL_DATE, String.valueOf(installDate));
	}

	public long getUninstallDate() {
		try {
			return Long.parseLong(fetchProperty(TAG_UNINSTALL_DATE, "0L"));
		} catch (NumberFormatException ignore) {
			return 0;
		}
	}

	public void setUninstallDate(long uninstallDate) {
		properties.setProperty(TAG_UNINSTALL_DATE, String.valueOf(uninstallDate));
	}

	public long getExpireTime() {
		try {
			// A stored 0 and a value that does not parse both fall back to the install date plus
			// the fixed offset; getInstallDate may itself stamp and store the install date at this
			// point.
			long e = Long.parseLong(fetchProperty(TAG_EXPIRES, "0L"));
			if (e == 0)
				e = getInstallDate() + 2643840000L; // about one month
			return e;
		} catch (NumberFormatException ignore) {
			return getInstallDate() + 2643840000L; // about one month
		}
	}

	/**
	 * sets expire time
	 *
	 * @param expireTime
	 */
	public void setExpireTime(long expireTime) {
		properties.setProperty(TAG_EXPIRES, String.valueOf(expireTime));
	}

	public long getRegistrationMailDate() {
		try {
			return Long.parseLong(fetchProperty(TAG_REGISTRATION_MAIL_DATE, "0L"));
		} catch (NumberFormatException ignore) {
			return 0;
		}
	}

	public void setRegistrationMailDate(long registrationMailDate) {
		properties.setProperty(TAG_REGISTRATION_MAIL_DATE, String.valueOf(registrationMailDate));
	}

	public int getMaxUsage() {
		try {
			return Integer.parseInt(fetchProperty(TAG_MAX_USAGE, "0"));
		} catch (NumberFormatException ignore) {
			return 0;
		}
	}

	public void setMaxUsage(int maxUsage) {
		properties.setProperty(TAG_MAX_USAGE, String.valueOf(maxUsage));
	}

	public int getUsageCount() {
		try {
			return Integer.parseInt(fetchProperty(TAG_USAGE_COUNT, "0"));
		} catch (NumberFormatException ignore) {
			return 0;
		}
	}

	public void setUsageCount(int usageCount) {
		properties.setProperty(TAG_USAGE_COUNT, String.valueOf(usageCount));
	}

	public long getLastUsageDate() {
		try {
			return Long.parseLong(fetchProperty(TAG_LAST_USAGE_DATE, "0L"));
		} catch (NumberFormatException ignore) {
			return 0;
		}
	}

	public void setLastUsageDate(long lastUsageDate) {
		properties.setProperty(TAG_LAST_USAGE_DATE, String.valueOf(lastUsageDate));
	}

	/**
	 * @return the totalUsage
	 */
	public long getTotalUsage() {
		try {
			return Long.parseLong(fetchProperty(TAG_TOTAL_USAGE_DURATION, "0L"));
		} catch (NumberFormatException ignore) {
			return 0;
		}
	}

	/**
	 * @param totalUsage
	 *            the totalUsage to set
	 */
	public void setTotalUsage(long totalUsage) {
		properties.setProperty(TAG_TOTAL_USAGE_DURATION, String.valueOf(totalUsage));
	}

	public String getNodeLock() {
		return fetchProperty(TAG_NODE_LOCK, "");
	}

	public void setNodeLock(String identifier) {
		properties.setProperty(TAG_NODE_LOCK, identifier);
	}

	public String getLastHost() {
		return fetchProperty(TAG_LAST_HOST, "");
	}

	public void setLastHost(String host) {
		properties.setProperty(TAG_LAST_HOST, host);
	}

	public String[] getUsageHosts() {
		// Splits on spaces, tabs, commas, semicolons and colons, so lists joined with ',' by
		// setUsageHosts or with ';' by update both read back; unlike most getters this reads the
		// whole value, not just its first token.
		return StringHelper.split(properties.getProperty(TAG_USAGE_HOSTS, ""), " \t,;:");
	}

	public void setUsageHosts(String[] hosts) {
		properties.setProperty(TAG_USAGE_HOSTS, StringHelper.join(hosts, ","));
	}

	public void setUsageHosts(String hosts) {
		properties.setProperty(TAG_USAGE_HOSTS, hosts);
	}

	/**
	 * Updates usage properties
	 */
	protected void update() {
		// Each call counts as one use: the count rises by one, the time since startDate is added
		// to the total, and startDate, not the current time, becomes the last usage date.
		try {
			if (getInstallDate() == 0)
				setInstallDate(System.currentTimeMillis());
		} catch (Throwable ign) {
			setInstallDate(System.currentTimeMillis());
		}
		// startDate is never reset here, so each call measures from construction; for example
		// constructed at 1000 and updated at 4000 adds 3000 ms to the stored total.
		long duration = System.currentTimeMillis() - startDate;
		// usageCount
		try {
			int cnt = getUsageCount() + 1;
			properties.setProperty(TAG_USAGE_COUNT, String.valueOf(cnt));
		} catch (Throwable ign) {
			// A failure resets the count to 0 instead of keeping the old value.
			properties.setProperty(TAG_USAGE_COUNT, String.valueOf(0));
		}
		// total usage
		try {
			long tot = getTotalUsage() + duration;
			properties.setProperty(TAG_TOTAL_USAGE_DURATION, String.valueOf(tot));
		} catch (Throwable ign) {
			properties.setProperty(TAG_TOTAL_USAGE_DURATION, String.valueOf(0));
		}
		// last usage date
		try {
			properties.setProperty(TAG_LAST_USAGE_DATE, String.valueOf(startDate));
		} catch (Throwable ign1) {
		}
		// last host
		String LastHostName = LocalHost.getHostName();
		// The current host name is stored as last host before being merged into the usage list
		// below.
		properties.setProperty(TAG_LAST_HOST, LastHostName);
		// usage hosts
		try {
			String hostString = "";
			String[] hosts = getUsageHosts();
			if (hosts == null)
				hosts = new String[0];
			boolean hostExists = false;
			// The match ignores case, so a host already listed with other capitalisation is not
			// added again.
			for (int i = 0; hosts != null && i < hosts.length; i++) {
				if (hosts[i].equalsIgnoreCase(LastHostName)) {
					hostExists = true;
					break;
				}
			}
			if (!hostExists) {
				// add hostName
				String[] newHosts = new String[hosts.length + 1];
				System.arraycopy(hosts, 0, newHosts, 0, hosts.length);
				newHosts[hosts.length] = LastHostName;
				hosts = newHosts;
			}
			hostString = StringHelper.join(hosts, ";");
			properties.setProperty(TAG_USAGE_HOSTS, hostString);
		} catch (Throwable ign2) {
			// Any failure while merging clears the whole host list.
			properties.setProperty(TAG_USAGE_HOSTS, "");
		}
	}

	protected String fetchProperty(String name, String defaultValue) {
		// A missing key returns the default without any splitting.
		String p = properties.getProperty(name);
		if (p == null) {
			return defaultValue;
		}
		// Only the first element from StringHelper.split is kept, and a null or empty split result
		// also yields the default.
		String[] ps = StringHelper.split(p);
		if (ps == null || ps.length == 0) {
			return defaultValue;
		}
		return ps[0];
	}

	private void init() {
		startDate = System.currentTimeMillis();
	}
}

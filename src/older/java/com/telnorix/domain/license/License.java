/*
 * Wraps a Properties object holding license data and exposes each key through typed getters and
 * setters. Numeric getters read the first token of the stored value and fall back to 0 when it is
 * missing or unparsable; the install and expiry dates derive values instead. update() folds the
 * current session into the totals: usage count, accumulated duration since construction, last
 * usage date, last host and the hosts seen. Every setter writes straight into the Properties
 * object passed in, which getProperties returns as is.
 */
package com.telnorix.domain.license;

import com.telnorix.util.LocalHost;
import com.telnorix.util.StringHelper;

import java.util.Properties;

/**
 * This class defines licensing information
 */
public class License {
	/**
	 * Keys every value is stored under; renaming one leaves values stored under the old key
	 * unread.
	 */
	public final static String TAG_REGISTRATION_MAIL_DATE = "plexdomain.license.registrationMailDate";
	public final static String TAG_INSTALLED = "plexdomain.license.installed";
	public final static String TAG_LICENSE_KEY = "plexdomain.license.key";
	public final static String TAG_NODE_LOCK = "plexdomain.license.nodeLock";
	public final static String TAG_INSTALL_DATE = "plexdomain.license.installDate";
	public final static String TAG_UNINSTALL_DATE = "plexdomain.license.uninstallDate";
	public final static String TAG_EXPIRES = "plexdomain.license.expires";
	public final static String TAG_MAX_USAGE = "plexdomain.license.maxUsage";
	public final static String TAG_USAGE_COUNT = "plexdomain.license.usageCount";
	public final static String TAG_LAST_USAGE_DATE = "plexdomain.license.lastUsageDate";
	public final static String TAG_TOTAL_USAGE_DURATION = "plexdomain.license.totalUsageDuration";
	public final static String TAG_LAST_HOST = "plexdomain.license.lastHost";	
	public final static String TAG_USAGE_HOSTS = "plexdomain.license.usageHosts";
	
	/**
	 * Construction time, used by update as the session start for both the duration and the last
	 * usage date.
	 */
	private long startDate;
	private Properties properties;

	public License(Properties props) {
		this.properties = props;
		init();
	}
	
	public boolean isInstalled() {
		// Only the text "true", in any letter case, gives true; a missing key gives "false".
		return new Boolean(fetchProperty(TAG_INSTALLED, "false"));
	}

	public void setInstalled(final boolean s) {
		properties.setProperty(TAG_INSTALLED, String.valueOf(s));
	}

	public Properties getProperties() {
		return properties;
	}

	public String getLicenseKey() {
		return fetchProperty(TAG_LICENSE_KEY, "");
	}
	
	public void setLicenseKey(final String s) {
		properties.setProperty(TAG_LICENSE_KEY, s);
	}

	public long getInstallDate() {
		long result = 0L;
		try {
			// A missing key yields the default "0L", which Long.parseLong rejects, so result stays
			// 0, just as it does for unparsable text.
			result = Long.parseLong(fetchProperty(TAG_INSTALL_DATE, "0L"));
		} catch (final NumberFormatException nfe) {
		}
		// Without a usable date, the current time is stored as the install date and LicenseManager
		// is asked to update, ignoring any exception, so this getter never returns 0.
		if (result == 0L) {
			result = System.currentTimeMillis();
			properties.setProperty(TAG_INSTALL_DATE, String.valueOf(result));
			try {
				LicenseManager.getInstance().update();
			} catch (Exception ignore) {}
		}
		return result;
	}

	public void setInstallDate(long t) {
		properties.setProperty(TAG_INSTALL_DATE, String.valueOf(t));
	}

	public long getUninstallDate() {
		try {
			return Long.parseLong(fetchProperty(TAG_UNINSTALL_DATE, "0L"));
		} catch (final NumberFormatException nfe) {
			return 0L;
		}
	}

	public void setUninstallDate(long l) {
		properties.setProperty(TAG_UNINSTALL_DATE, String.valueOf(l));
	}	
	
	public long getExpireTime() {
		long expires = 0;
		try {
			expires = Long.parseLong(fetchProperty(TAG_EXPIRES, "0L"));
			// A stored 0, a missing key or unparsable text all give the install date plus a fixed
			// offset. Because getInstallDate may store an install date, reading the expiry can
			// change the properties.
			if (expires == 0) {
				/* default expiry relative to the install date */
				expires = getInstallDate() + 2643840000L;				
			}
		} catch (final NumberFormatException nfe) {
			/* default expiry relative to the install date */
			expires = getInstallDate() + 2643840000L;
		}
		return expires;
	}

	public void setExpireTime(final long l) {
		properties.setProperty(TAG_EXPIRES, String.valueOf(l));
	}

	public long getRegistrationMailDate() {
		try {
			return Long.parseLong(fetchProperty(TAG_REGISTRATION_MAIL_DATE, "0L"));
		} catch (final NumberFormatException nfe) {
			return 0L;
		}
	}
	
	public void setRegistrationMailDate(final long l) {
		properties.setProperty(TAG_REGISTRATION_MAIL_DATE, String.valueOf(l));
	}

	public int getMaxUsage() {
		try {
			return Integer.parseInt(fetchProperty(TAG_MAX_USAGE, "0"));
		} catch (final NumberFormatException nfe) {
			return 0;
		}
	}
	
	public void setMaxUsage(final int u) {
		properties.setProperty(TAG_MAX_USAGE, String.valueOf(u));
	}

	public int getUsageCount() {
		int usageCount = 0;
		try {
			usageCount = Integer.parseInt(fetchProperty(TAG_USAGE_COUNT, "0"));
		} catch (final NumberFormatException nfe) {
			usageCount = 0;
		}
		return usageCount;
	}
	
	public void setUsageCount(int i) {
		properties.setProperty(TAG_USAGE_COUNT, String.valueOf(i));
	}
	
	public long getLastUsageDate() {
		long lastUsageDate = 0;
		try {
			lastUsageDate = Long.parseLong(fetchProperty(TAG_LAST_USAGE_DATE, "0L"));
		} catch (final NumberFormatException nfe) {
			lastUsageDate = 0l;
		}
		return lastUsageDate;
	}

	public void setLastUsageDate(long l) {
		properties.setProperty(TAG_LAST_USAGE_DATE, String.valueOf(l));
	}

	public long getTotalUsage() {
		long totalUsage = 0;
		try {
			totalUsage = Long.parseLong(fetchProperty(TAG_TOTAL_USAGE_DURATION, "0L"));
		} catch (final NumberFormatException nfe) {
			totalUsage = 0L;
		}
		return totalUsage;
	}
	
	public void setTotalUsage(final long l) {
		properties.setProperty(TAG_TOTAL_USAGE_DURATION, String.valueOf(l));
	}

	public String getNodeLock() {
		return fetchProperty(TAG_NODE_LOCK, "");
	}
	
	public void setNodeLock(final String s) {
		properties.setProperty(TAG_NODE_LOCK, s);
	}
	
	public String getLastHost() {
		return fetchProperty(TAG_LAST_HOST, "");
	}

	public void setLastHost(final String s) {
		properties.setProperty(TAG_LAST_HOST, s);
	}
	
	public String[] getUsageHosts() {
		// Reads the raw value instead of using fetchProperty, so every entry is kept. Space, tab,
		// comma, semicolon and colon are passed as separators, which covers both the "," used by
		// setUsageHosts and the ";" used by update.
		String s = properties.getProperty(TAG_USAGE_HOSTS, "");
		return StringHelper.split(s, " \t,;:");
	}
	
	public void setUsageHosts(final String[] s) {
		properties.setProperty(TAG_USAGE_HOSTS, StringHelper.join(s, ","));
	}
	
	public void setUsageHosts(final String s) {
		properties.setProperty(TAG_USAGE_HOSTS, s);
	}
	
	/******************************************************************************************
	 * INTERNAL METHODS                                                                        *
	 ******************************************************************************************/
	protected void update() {
		// Ensures an install date is stored before the session is recorded; any failure stores the
		// current time.
		try {
			long dt = getInstallDate();
			if (dt == 0L) {
				dt =System.currentTimeMillis();
				setInstallDate(dt);
			}
		} catch (final Throwable t) {
			setInstallDate(System.currentTimeMillis());
		}
		// Session length in milliseconds. For example, a startDate of 1000 and a current time of
		// 61000 add 60000 to the total.
		long duration = (System.currentTimeMillis() - startDate);		

		try {
			// On any failure here the stored count becomes 0; the same holds for the total
			// duration below.
			int usageCount = getUsageCount();
			usageCount++;
			properties.setProperty(TAG_USAGE_COUNT, String.valueOf(usageCount));
		} catch (final Throwable t) {
			properties.setProperty(TAG_USAGE_COUNT, String.valueOf(0));
		}
		
		try {
			long totalDuration = getTotalUsage();
			totalDuration += duration;
			properties
					.setProperty(TAG_TOTAL_USAGE_DURATION, String.valueOf(totalDuration));
		} catch (final Throwable t) {
			properties.setProperty(TAG_TOTAL_USAGE_DURATION, String.valueOf(0));
		}
		try {			
			// The last usage date is the session start, not the time update runs.
			properties.setProperty(TAG_LAST_USAGE_DATE, String.valueOf(startDate));
		} catch (final Throwable ignore) {
		}
		
		String localhost = LocalHost.getHostName();
		properties.setProperty(TAG_LAST_HOST, localhost);
		
		try {
			String[] hosts = getUsageHosts();
			if (hosts == null) {
				hosts = new String[0];
			}
			boolean found = false;
			// Matching ignores case, so "Build01" and "build01" are one host. A new host is
			// appended at the end, so [a, b] becomes [a, b, c].
			for (int i = 0; hosts != null && i < hosts.length; i++) {
				if (hosts[i].equalsIgnoreCase(localhost)) {
					found = true;
					break;
				}
			}
			if (!found) {
				String newhosts[] = new String[hosts.length + 1];
				System.arraycopy(hosts, 0, newhosts, 0, hosts.length);
				newhosts[hosts.length] = localhost;
				hosts = newhosts;
			}
			// The list is stored with ";" separators; any failure clears it.
			properties.setProperty(TAG_USAGE_HOSTS, StringHelper.join(hosts, ";"));
		} catch (final Throwable t) {
			properties.setProperty(TAG_USAGE_HOSTS, "");
		}		
	}
	
	/**
	 * Returns only the first token that StringHelper.split yields, ignoring later ones. A missing
	 * key or an empty token list gives the default.
	 */
	protected String fetchProperty(final String key, final String def) {
		final String val = properties.getProperty(key);
		if (val == null) {
			return def;
		}
		final String[] vals = StringHelper.split(val);
		if (vals == null || vals.length == 0) {
			return def;
		}
		String x = null;
		x = vals[0];
		return x;
	}
	private void init() {
		// Marks the session start; only the constructor calls it.
		startDate = System.currentTimeMillis();
	}
}

/*
 * Holds one domain name with its status, dates, directory categories and a set of per-source
 * popularity counts and keyword ranks, and fills those numbers by running DomainHelper lookups on
 * a static thread pool shared by all entries. initializePopularity and initializeRank each submit
 * one task for every enabled source whose value is still negative. They then poll a synchronized
 * done list until every task reports or a timeout scaled by the task count expires, and throw
 * SearchFailedException when any task or the wait failed. Entries move as XML attributes (toXml,
 * newDomainEntry), as comma-separated lines (exportString, importString) and by Java
 * serialization, which skips the transient whois data. A negative count means not fetched, and
 * lastChecked measured against the configured cache timeout decides when fetched values are
 * discarded.
 */
package com.telnorix.domain;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.event.DomainsEvent;
import com.telnorix.domain.util.AbortException;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.domain.util.DomainHelper;
import com.telnorix.domain.util.TaskAborter;
import com.telnorix.tools.tpool.ThreadPool;
import com.telnorix.util.StringHelper;
import com.telnorix.xml.XmlMetaData;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

/**
 * Identity rests on the domain string alone. equals, hashCode and NameComparator all read only
 * that field, so two entries for the same name but with different status or counts compare equal
 * and collapse in hash-based collections.
 */
public class DomainEntry implements Cloneable, Serializable {
	/**
	 * Popularity levels returned by calcPopularity, ordered from 0 (not popular) to 4, so callers
	 * can compare them numerically.
	 */
	public static final int NOT_POPULAR = 0;

	public static final int LEAST_POPULAR = 1;

	public static final int LOW_POPULAR = 2;

	public static final int MEDIUM_POPULAR = 3;

	public static final int HIGHLY_POPULAR = 4;

	/**
	 * Status codes. UNKNOWN (-1) is also the initial value of the status field. parseStatus never
	 * yields DELETED_ONHOLD or NEWLY_DELETED, and toStringStatus prints both as "Unknown".
	 */
	public static final int UNKNOWN = -1;

	public static final int DELETED = 0;

	public static final int ONHOLD = 1;

	public static final int AVAILABLE = 2;

	public static final int REGISTERED = 3;

	public static final int EXPIRING_SOON = 4;

	public static final int DELETED_ONHOLD = 5;

	public static final int NEWLY_DELETED = 6;

	public static final int DIR_CRAWL = 7;

	public static final int MONITOR = 8;

	/**
	 * Element names that toXml writes and newDomainEntry reads back. Both methods must use the
	 * same constant for each value, and changing a constant's text stops previously saved XML from
	 * loading that value, which then falls back to its default.
	 */
	public static final String TAG_DOMAIN_ENTRY = "DomainEntry";

	public static final String TAG_DOMAIN_NAME = "DomainName";

	public static final String TAG_STATUS = "Status";

	public static final String TAG_DATE = "Date";

	public static final String TAG_LAST_CHECKED = "LastChecked";

	public static final String TAG_LAST_NOTIFIED = "LastNotified";

	public static final String TAG_YAHOO_CATEGORY = "YahooCategory";

	public static final String TAG_DMOZ_CATEGORY = "DmozCategory";

	public static final String TAG_MONITOR = "Monitor";

	public static final String TAG_MONITOR_DATE = "MonitorDate";

	public static final String TAG_MONITOR_AVAILABLE = "MonitorAvailable";

	public static final String TAG_PAGERANK = "PageRank";

	public static final String TAG_ALEXA_RANK = "AlexaRank";

	public static final String TAG_ALLTHEWEB_POP = "AllTheWebPopularity";

	public static final String TAG_ALTAVISTA_POP = "AltaVistaPopularity";

	public static final String TAG_HOTBOT_POP = "HotBotPopularity";

	public static final String TAG_AOL_POP = "AolPopularity";

	public static final String TAG_YAHOO_POP = "YahooPopularity";

	public static final String TAG_YAHOO_DIR_POP = "YahooDirPopularity";

	public static final String TAG_LYCOS_POP = "LycosPularity";

	public static final String TAG_TEOMA_POP = "TeomaPularity";

	public static final String TAG_LOOKSMART_POP = "LookSmartPularity";

	public static final String TAG_DMOZ_POP = "DmozPularity";

	public static final String TAG_DMOZ_DIR_POP = "DmozDirPularity";

	public static final String TAG_GOOGLE_POP = "GooglePularity";

	public static final String TAG_MSN_POP = "MsnPopularity";

	public static final String TAG_ALLTHEWEB_RANK = "AllTheWebRank";

	public static final String TAG_ALTAVISTA_RANK = "AltaVistaRank";

	public static final String TAG_HOTBOT_RANK = "HotBotRank";

	public static final String TAG_YAHOO_RANK = "YahooRank";

	public static final String TAG_LYCOS_RANK = "LycosRank";

	public static final String TAG_DMOZ_RANK = "DmozRank";

	public static final String TAG_GOOGLE_RANK = "GoogleRank";

	public static final String TAG_MSN_RANK = "MsnRank";

	public static final String TAG_AOL_RANK = "AolRank";

	public static final String TAG_TEOMA_RANK = "TeomaRank";

	public static final String TAG_LOOKSMART_RANK = "LooksmartRank";

	/**
	 * setDomain rejects any character missing from this set. Upper-case letters are accepted and
	 * kept as given, and equals is case-sensitive, so "Example.com" and "example.com" become two
	 * distinct entries.
	 */
	public static final String DOMAIN_CHARS = "0123456789-_."
			+ "abcdefghijklmnlopqrstuvwxyz"
			+ "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	/**
	 * Counts the tasks submitted by one initialize call. Only the calling thread increments it,
	 * before each allocateThread. Worker threads read it only through toString for progress text,
	 * so an early task can report a total that is still growing.
	 */
	public static class Count {
		protected int count;

		public void incr() {
			count++;
		}

		public String toString() {
			return String.valueOf(count);
		}
	}

	/**
	 * Orders entries by String.compareTo on the domain, which compares UTF-16 code units, so
	 * upper-case names sort before lower-case ones. Either argument that is not a DomainEntry
	 * raises ClassCastException.
	 */
	public static class NameComparator implements Comparator {
		public int compare(Object obj1, Object obj2) {
			DomainEntry d1 = (DomainEntry) obj1;
			DomainEntry d2 = (DomainEntry) obj2;
			return d1.domain.compareTo(d2.domain);
		}
	}

	/**
	 * Sorts in descending order of getAllPopularity because the operands are reversed. For d1 = 30
	 * and d2 = 10 it returns 10 - 30 = -20, so the more popular entry comes first.
	 */
	public static class PopComparator implements Comparator {
		public int compare(Object obj1, Object obj2) {
			DomainEntry d1 = (DomainEntry) obj1;
			DomainEntry d2 = (DomainEntry) obj2;
			return d2.getAllPopularity() - d1.getAllPopularity();
		}
	}

	/**
	 * Leaves domain null, so hasDomain is false, and leaves status and every count at -1 until the
	 * setters or a caller fill them.
	 */
	public DomainEntry() {
	}

	/**
	 * Unlike the full constructor, this one does not call resetCountsIfStale. Counts keep their -1
	 * defaults and lastChecked stays 0.
	 */
	public DomainEntry(String domain, int status, long date) {
		setDomain(domain);
		setStatus(status);
		setDate(date);
	}

	public DomainEntry(String domain, int status, long date, long lastChecked,
			long lastNotified, int allthewebPopularity,
			int altavistaPopularity, int pageRank, int alexaRank,
			int hotbotPopularity, int yahooPopularity, int lycosPopularity,
			int teomaPopularity, int looksmartPopularity, int dmozPopularity,
			int googlePopularity, int msnPopularity, int yahooRank,
			int allthewebRank, int hotbotRank, int altavistaRank, int lycosRank,
			int dmozRank, int googleRank, int msnRank, int yahooDirPopularity,
			int dmozDirPopularity, int aolPopularity, int aolRank,
			int teomaRank, int looksmartRank, boolean monitor,
			long monitorDate, boolean monitorAvailable, String yahooCategory,
			String dmozCategory) {
		// setDomain runs first, so an invalid or null name throws IllegalArgumentException before
		// any other field is assigned.
		setDomain(domain);
		setStatus(status);
		setDate(date);
		setLastChecked(lastChecked);
		setLastNotified(lastNotified);
		setMonitor(monitor);
		setMonitorDate(monitorDate);
		setMonitorAvailable(monitorAvailable);
		// The category setters merge into the current value, and that value is null on a fresh
		// object, so here they simply store the argument.
		setYahooCategory(yahooCategory);
		setDmozCategory(dmozCategory);
		setAllthewebPopularity(allthewebPopularity);
		setAltavistaPopularity(altavistaPopularity);
		setPageRank(pageRank);
		setAlexaRank(alexaRank);
		setHotbotPopularity(hotbotPopularity);
		setAolPopularity(aolPopularity);
		setYahooPopularity(yahooPopularity);
		setYahooDirPopularity(yahooDirPopularity);
		setLycosPopularity(lycosPopularity);
		setTeomaPopularity(teomaPopularity);
		setLooksmartPopularity(looksmartPopularity);
		setDmozPopularity(dmozPopularity);
		setDmozDirPopularity(dmozDirPopularity);
		setGooglePopularity(googlePopularity);
		setMsnPopularity(msnPopularity);
		setYahooRank(yahooRank);
		setAllthewebRank(allthewebRank);
		setHotbotRank(hotbotRank);
		setAltavistaRank(altavistaRank);
		setLycosRank(lycosRank);
		setDmozRank(dmozRank);
		setGoogleRank(googleRank);
		setMsnRank(msnRank);
		setAolRank(aolRank);
		setTeomaRank(teomaRank);
		setLooksmartRank(looksmartRank);
		// Runs after every field is set, so lastChecked is already in place. For example,
		// newDomainEntry passes lastChecked = -1 when the tag is missing, which counts as stale,
		// and every count and rank read from the XML is set back to -1.
		resetCountsIfStale();
	}

	public String getDomain() {
		return domain;
	}

	/**
	 * Checked by initializePopularity and initializeRank before any network work starts; those
	 * methods throw IllegalArgumentException when this is false.
	 */
	public boolean hasDomain() {
		return domain != null && domain.length() > 0;
	}

	/**
	 * Rules run in a fixed order: non-empty, contains a dot, at most 70 characters, no leading or
	 * trailing hyphen, and every character inside DOMAIN_CHARS. The first rule that fails decides
	 * the exception message. The field changes only if all rules pass.
	 */
	public void setDomain(String domain) {
		if (domain == null || domain.length() == 0)
			throw new IllegalArgumentException("Null domain");

		if (domain.indexOf('.') == -1)
			throw new IllegalArgumentException("TLD not specified \"" + domain
					+ "\"");

		// The limit counts the whole string, dots and top-level label included. "a.com" (5)
		// passes, while a 71-character name fails even though each label may be short.
		if (domain.length() > 70)
			throw new IllegalArgumentException("Name too big ["
					+ domain.length() + "] " + domain);
		if (domain.startsWith("-") || domain.endsWith("-"))
			throw new IllegalArgumentException(
					"Name cannot begin or end with hyphen [" + domain.length()
							+ "] " + domain);
		// Scans every character. "my_site.org" passes because underscore is in the set, while "my
		// site.org" fails on the space and reports that character.
		for (int i = 0; i < domain.length(); i++) {
			char c = domain.charAt(i);
			if (DOMAIN_CHARS.indexOf(c) == -1)
				throw new IllegalArgumentException("Letter [" + c
						+ "] not allowed in domain {" + domain.length() + "} "
						+ domain);
		}

		this.domain = domain;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Only the first letter counts, case-insensitively, except that a name starting with
	 * "DomainMon" gives MONITOR and one starting with "Unk" gives UNKNOWN. For example,
	 * "registered" and "R" both give REGISTERED, two letters map to each of several statuses, and
	 * an unmatched letter gives UNKNOWN rather than throwing.
	 */
	public static int parseStatus(String statusName) {
		// Null or empty input throws, whereas a non-empty name with an unmatched first letter
		// quietly returns UNKNOWN.
		if (statusName == null || statusName.length() == 0)
			throw new IllegalArgumentException("Illegal status " + statusName);

		int status = UNKNOWN;
		char s = statusName.toUpperCase().charAt(0);
		// The "DOMAINMON" test must come before the 'D' branch. Otherwise "DomainMonitoring", the
		// text toStringStatus writes for MONITOR, would parse as DELETED and break the
		// export/import round trip.
		if (statusName.toUpperCase().startsWith("DOMAINMON"))
			status = MONITOR;
		else if (s == 'D')
			status = DELETED;
		else if (s == 'O')
			status = ONHOLD;
		else if (s == 'H')
			status = ONHOLD;
		else if (s == 'A')
			status = AVAILABLE;
		else if (s == 'U' && !statusName.toUpperCase().startsWith("UNK"))
			status = AVAILABLE;
		else if (s == 'R')
			status = REGISTERED;
		else if (s == 'E')
			status = EXPIRING_SOON;
		else if (s == 'X')
			status = EXPIRING_SOON;
		else if (s == 'C')
			status = DIR_CRAWL;
		else if (s == 'W')
			status = DIR_CRAWL;
		else if (s == 'M')
			status = MONITOR;
		return status;
	}

	/**
	 * Every text produced here parses back to the same code through parseStatus. For example,
	 * "CrawlDirectory" starts with 'C' and gives DIR_CRAWL, and "OnHold" starts with 'O' and gives
	 * ONHOLD. exportString relies on this pairing.
	 */
	public String toStringStatus() {
		String val = "Unknown";
		switch (status) {
		case UNKNOWN:
			val = "Unknown";
			break;
		case DELETED:
			val = "Deleted";
			break;
		case ONHOLD:
			val = "OnHold";
			break;
		case AVAILABLE:
			val = "Available";
			break;
		case REGISTERED:
			val = "Registered";
			break;
		case EXPIRING_SOON:
			val = "ExpiringSoon";
			break;
		case DIR_CRAWL:
			val = "CrawlDirectory";
			break;
		case MONITOR:
			val = "DomainMonitoring";
			break;
		// DELETED_ONHOLD, NEWLY_DELETED and any other unlisted code land here and keep the initial
		// "Unknown". parseStatus then reads that text back as UNKNOWN.
		default:
			break;
		}
		return val;
	}

	public boolean isDeleted() {
		return status == DELETED;
	}

	public boolean isDeletedOnHold() {
		return status == DELETED_ONHOLD;
	}

	public boolean isOnHold() {
		return status == ONHOLD;
	}

	public boolean isAvailable() {
		return status == AVAILABLE;
	}

	public boolean isRegistered() {
		return status == REGISTERED;
	}

	public boolean isExpiringSoon() {
		return status == EXPIRING_SOON;
	}

	public boolean isDirCrawl() {
		return status == DIR_CRAWL;
	}

	public boolean isMonitorStatus() {
		return status == MONITOR;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getDate() {
		return date;
	}

	public String getFormattedDate() {
		// The shared dateF pattern keeps only month, day and a two-digit year. A value exported
		// here and read back through parseDate returns as midnight of that day in the default time
		// zone, and the time of day is lost.
		return dateF.format(new Date(date));
	}

	/**
	 * dateF is lenient, so out-of-range fields roll over instead of failing: month 13 becomes
	 * January of the following year. DateFormat.parse(String) parses from the start of the text
	 * and can ignore trailing characters.
	 */
	public static long parseDate(String dateStr) {
		if (dateStr == null || dateStr.length() == 0)
			throw new IllegalArgumentException("Illegal date " + dateStr);

		long date = 0;
		try {
			Date d = dateF.parse(dateStr);
			date = d.getTime();
		} catch (ParseException e) {
			// The checked ParseException is turned into IllegalArgumentException, so importString
			// callers deal with one unchecked exception type for bad columns.
			throw new IllegalArgumentException("Illegal date format " + dateStr);
		}
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public long getLastChecked() {
		return lastChecked;
	}

	public void setLastChecked(long lastChecked) {
		this.lastChecked = lastChecked;
	}

	public String getYahooCategory() {
		return yahooCat;
	}

	public void setYahooCategory(String yahooCat) {
		// Merges the argument into the existing value through setCat instead of replacing it, and
		// a null argument leaves the stored value as it is.
		this.yahooCat = setCat(this.yahooCat, yahooCat);
	}

	public String getDmozCategory() {
		return dmozCat;
	}

	public void setDmozCategory(String dmozCat) {
		this.dmozCat = setCat(this.dmozCat, dmozCat);
	}

	/**
	 * A null existing value takes the new value unchanged. A null new value keeps the existing
	 * one. Otherwise the existing and new values are split on commas, semicolons and spaces and rejoined
	 * with commas, and a term is skipped when it already occurs as a substring of what was built
	 * so far.
	 */
	protected static String setCat(String existing, String newcat) {
		if (existing == null)
			return newcat;

		if (newcat == null)
			return existing;

		// Example: existing "Arts,Music" and new "Music;Jazz" split into Arts, Music, Music, Jazz
		// and are rebuilt as "Arts,Music,Jazz". Spaces also split, so a multi-word term ends up as
		// separate comma-separated words.
		String[] terms = StringHelper.split(existing + "," + newcat, ", ;");
		StringBuffer buff = new StringBuffer();
		for (int i = 0; i < terms.length; i++) {
			// The test is a substring search over the whole buffer, not an exact term match. After
			// "Arts" has been added, a later term "Art" is found inside it and dropped.
			if (buff.indexOf(terms[i]) == -1) {
				if (buff.length() > 0)
					buff.append(',');
				buff.append(terms[i]);
			}
		}
		return buff.toString();
	}

	public boolean isMonitorAvailable() {
		return monitorAvailable;
	}

	public void setMonitorAvailable(boolean monitorAvailable) {
		this.monitorAvailable = monitorAvailable;
	}

	public long getMonitorDate() {
		return monitorDate;
	}

	public void setMonitorDate(long monitorDate) {
		this.monitorDate = monitorDate;
	}

	public boolean isMonitor() {
		return monitor;
	}

	public void setMonitor(boolean monitor) {
		this.monitor = monitor;
	}

	public long getLastNotified() {
		return lastNotified;
	}

	public void setLastNotified(long lastNotified) {
		this.lastNotified = lastNotified;
	}

	public int getAllthewebPopularity() {
		return allthewebPopularity;
	}

	public void setAllthewebPopularity(int allthewebPopularity) {
		this.allthewebPopularity = allthewebPopularity;
	}

	public int getAltavistaPopularity() {
		return altavistaPopularity;
	}

	public void setAltavistaPopularity(int altavistaPopularity) {
		this.altavistaPopularity = altavistaPopularity;
	}

	public int getAlexaRank() {
		return alexaRank;
	}

	public void setAlexaRank(int alexaRank) {
		this.alexaRank = alexaRank;
	}

	public int getPageRank() {
		return pagerank;
	}

	public void setPageRank(int pagerank) {
		this.pagerank = pagerank;
	}

	public int getHotbotPopularity() {
		return hotbotPopularity;
	}

	public void setHotbotPopularity(int hotbotPopularity) {
		this.hotbotPopularity = hotbotPopularity;
	}

	public int getAolPopularity() {
		return aolPopularity;
	}

	public void setAolPopularity(int aolPopularity) {
		this.aolPopularity = aolPopularity;
	}

	public int getYahooDirPopularity() {
		return yahooDirPopularity;
	}

	public void setYahooDirPopularity(int yahooDirPopularity) {
		this.yahooDirPopularity = yahooDirPopularity;
	}

	public int getYahooPopularity() {
		return yahooPopularity;
	}

	public void setYahooPopularity(int yahooPopularity) {
		this.yahooPopularity = yahooPopularity;
	}

	public int getTeomaPopularity() {
		return teomaPopularity;
	}

	public void setTeomaPopularity(int teomaPopularity) {
		this.teomaPopularity = teomaPopularity;
	}

	public int getLooksmartPopularity() {
		return looksmartPopularity;
	}

	public void setLooksmartPopularity(int looksmartPopularity) {
		this.looksmartPopularity = looksmartPopularity;
	}

	public int getDmozDirPopularity() {
		return dmozDirPopularity;
	}

	public void setDmozDirPopularity(int dmozDirPopularity) {
		this.dmozDirPopularity = dmozDirPopularity;
	}

	public int getDmozPopularity() {
		return dmozPopularity;
	}

	public void setDmozPopularity(int dmozPopularity) {
		this.dmozPopularity = dmozPopularity;
	}

	public int getGooglePopularity() {
		return googlePopularity;
	}

	public void setGooglePopularity(int googlePopularity) {
		this.googlePopularity = googlePopularity;
	}

	public int getLycosPopularity() {
		return lycosPopularity;
	}

	public void setLycosPopularity(int lycosPopularity) {
		this.lycosPopularity = lycosPopularity;
	}

	public int getMsnPopularity() {
		return msnPopularity;
	}

	public void setMsnPopularity(int msnPopularity) {
		this.msnPopularity = msnPopularity;
	}

	public int getYahooRank() {
		return yahooRank;
	}

	public void setYahooRank(int yahooRank) {
		this.yahooRank = yahooRank;
	}

	public int getAllthewebRank() {
		return allthewebRank;
	}

	public void setAllthewebRank(int allthewebRank) {
		this.allthewebRank = allthewebRank;
	}

	public int getHotbotRank() {
		return hotbotRank;
	}

	public void setHotbotRank(int hotbotRank) {
		this.hotbotRank = hotbotRank;
	}

	public int getAltavistaRank() {
		return altavistaRank;
	}

	public void setAltavistaRank(int altavistaRank) {
		this.altavistaRank = altavistaRank;
	}

	public int getGoogleRank() {
		return googleRank;
	}

	public void setGoogleRank(int googleRank) {
		this.googleRank = googleRank;
	}

	public int getDmozRank() {
		return dmozRank;
	}

	public void setDmozRank(int dmozRank) {
		this.dmozRank = dmozRank;
	}

	public int getLycosRank() {
		return lycosRank;
	}

	public void setLycosRank(int lycosRank) {
		this.lycosRank = lycosRank;
	}

	public int getAolRank() {
		return aolRank;
	}

	public void setAolRank(int aolRank) {
		this.aolRank = aolRank;
	}

	public int getTeomaRank() {
		return teomaRank;
	}

	public void setTeomaRank(int teomaRank) {
		this.teomaRank = teomaRank;
	}

	public int getLooksmartRank() {
		return looksmartRank;
	}

	public void setLooksmartRank(int looksmartRank) {
		this.looksmartRank = looksmartRank;
	}

	public int getMsnRank() {
		return msnRank;
	}

	public void setMsnRank(int msnRank) {
		this.msnRank = msnRank;
	}

	public WhoisInfo getWhoisInfo() {
		// Lazily creates an empty WhoisInfo, so this getter never returns null. Calling it does
		// not load anything from the cache file.
		if (whoisInfo == null)
			whoisInfo = new WhoisInfo();
		return whoisInfo;
	}

	public void setWhoisInfo(WhoisInfo whoisInfo) {
		this.whoisInfo = whoisInfo;
	}

	/**
	 * Reads cached whois data from "<domainName>.whois" in the configuration directory. Returns
	 * null when the file is missing, unreadable, stale or holds no records. When loadXml returns
	 * several records, only the first is used.
	 */
	public static WhoisInfo loadWhoisInfo(String domainName) throws IOException,
			ClassNotFoundException {
		WhoisInfo whoisInfo = null;

		ConfigManager.getInstance();
		File dir = ConfigManager.getConfigDir();
		File file = new File(dir, domainName + ".whois");
		if (file.exists() && file.canRead()) {
			// cached whois data is valid for one day
			if (System.currentTimeMillis() - file.lastModified() < 24 * 60 * 60 * 1000) {
				WhoisInfo[] whoisInfos = WhoisInfo.loadXml(file);
				if (whoisInfos != null && whoisInfos.length > 0)
					whoisInfo = whoisInfos[0];

			} else {
				file.delete();
			}
		}
		return whoisInfo;
	}

	public WhoisInfo loadWhoisInfo() throws IOException, ClassNotFoundException {
		// Replaces the field only when it is null or not yet initialized. The static loader can
		// return null, so after this call the field may be null, and the next getWhoisInfo creates
		// an empty one.
		if (whoisInfo == null || !whoisInfo.isInitialized()) {
			whoisInfo = loadWhoisInfo(domain);
		}
		return whoisInfo;
	}

	public void saveWhoisInfo() throws IOException, ClassNotFoundException {
		// Writes only data marked initialized. The file name matches the one the static loader
		// reads, so a save followed by a load within a day returns this record.
		if (whoisInfo != null && whoisInfo.isInitialized()) {
			ConfigManager.getInstance();
			File dir = ConfigManager.getConfigDir();
			File file = new File(dir, domain + ".whois");
			WhoisInfo.saveXml(file, new WhoisInfo[] { whoisInfo });
		}
	}

	/**
	 * Transient, so serialized entries arrive without whois data. clone copies the reference,
	 * which means a clone and its original share one WhoisInfo object.
	 */
	protected transient WhoisInfo whoisInfo;

	public String toShortString() {
		// Produces status text, name and MM-dd-yy date separated by spaces, for example
		// "Registered example.com" followed by the formatted date.
		return toStringStatus() + " " + domain + " " + getFormattedDate();
	}

	public String toLongString() {
		// Starts with Object.toString (class name and identity hash) and lists every scalar field,
		// but not whoisInfo.
		return super.toString() + ",domain=" + domain + ",status=" + status
				+ ",date=" + date + ",lastChecked=" + lastChecked
				+ ",lastNotified=" + lastNotified + ",monitor=" + monitor
				+ ",monitorAvailable=" + monitorAvailable + ",monitorDate="
				+ monitorDate + ",yahooCat=" + yahooCat + ",dmozCat=" + dmozCat
				+ ",allthewebPopularity=" + allthewebPopularity
				+ ",altavistaPopularity=" + altavistaPopularity + ",pageRank="
				+ pagerank + ",alexaRank=" + alexaRank + ",hotbotPopularity="
				+ hotbotPopularity + ",aolPopularity=" + aolPopularity
				+ ",yahooDirPopularity=" + yahooDirPopularity
				+ ",yahooPopularity=" + yahooPopularity + ",lycosPopularity="
				+ lycosPopularity + ",dmozPopularity=" + dmozPopularity
				+ ",teomaPopularity=" + teomaPopularity
				+ ",looksmartPopularity=" + looksmartPopularity
				+ ",dmozDirPopularity=" + dmozDirPopularity
				+ ",googlePopularity=" + googlePopularity + ",msnPopularity="
				+ msnPopularity + ",yahooRank=" + yahooRank
				+ ",allthewebRank=" + allthewebRank + ",hotbotRank="
				+ hotbotRank + ",altavistaRank=" + altavistaRank
				+ ",lycosRank=" + lycosRank + ",dmozRank=" + dmozRank
				+ ",googleRank=" + googleRank + ",aolRank=" + aolRank
				+ ",teomaRank=" + teomaRank + ",looksmartRank=" + looksmartRank
				+ ",msnRank=" + msnRank;
	}

	public static String exportHeading() {
		// Column order must match exportString and the positional reads in importString: domain,
		// status, date, pagerank, alexa, then the popularity columns. Rank fields have no column.
		return "domain"
				+ ",status"
				+ ",date"
				+ ",pagerank"
				+ ",alexa"
				+ ",google"
				+ ",yahoo"
				+ ",yahooDir"
				+ ",teoma"
				+ ",looksmart"
				+ ",dmoz"
				+ ",dmozDir"
				+ ",alltheweb"
				+ ",altavista"
				+ ",hotbot"
				+ ",aol"
				+ ",lycos"
				+ ",msn";
	}

	public static String exportHeading(DomainConfig conf) {
		// The filtered header must be built from the same DomainConfig as exportString(conf) so
		// that header and row columns line up. The first three columns are always present.
		StringBuffer buff = new StringBuffer("domain" + ",status" + ",date");
		if (conf.isPageRank())
			buff.append(",pagerank");
		if (conf.isAlexa())
			buff.append(",alexa");
		if (conf.isGoogle())
			buff.append(",google");
		if (conf.isYahoo())
			buff.append(",yahoo");
		if (conf.isYahooDir())
			buff.append(",yahooDir");
		if (conf.isTeoma())
			buff.append(",teoma");
		if (conf.isLooksmart())
			buff.append(",looksmart");
		if (conf.isDmoz())
			buff.append(",dmoz");
		if (conf.isDmozDir())
			buff.append(",dmozDir");
		if (conf.isAlltheweb())
			buff.append(",alltheweb");
		if (conf.isAltavista())
			buff.append(",altavista");
		if (conf.isHotbot())
			buff.append(",hotbot");
		if (conf.isAol())
			buff.append(",aol");
		if (conf.isLycos())
			buff.append(",lycos");
		if (conf.isMsn())
			buff.append(",msn");
		return buff.toString();
	}

	public String exportString() {
		// Writes status as toStringStatus text and the date through dateF so importString can
		// parse both back. Unfetched counts appear as -1, and no rank values are written.
		return domain
				+ ","
				+ toStringStatus()
				+ ","
				+ getFormattedDate()
				+ ","
				+ pagerank
				+ ","
				+ alexaRank
				+ ","
				+ googlePopularity + "," + yahooPopularity + ","
				+ yahooDirPopularity + "," + teomaPopularity + ","
				+ looksmartPopularity + "," + dmozPopularity + ","
				+ dmozDirPopularity + "," + allthewebPopularity + ","
				+ altavistaPopularity + "," + hotbotPopularity + ","
				+ aolPopularity + "," + lycosPopularity + "," + msnPopularity;
	}

	public String exportString(DomainConfig conf) {
		// Appends a column only for each source enabled in conf, in the same order as
		// exportHeading(conf). Because importString reads columns by position, only rows written
		// with every source enabled line up with it.
		StringBuffer buff = new StringBuffer(domain + "," + toStringStatus()
				+ "," + getFormattedDate());
		if (conf.isPageRank())
			buff.append("," + pagerank);
		if (conf.isAlexa())
			buff.append("," + alexaRank);
		if (conf.isGoogle())
			buff.append("," + googlePopularity);
		if (conf.isYahoo())
			buff.append("," + yahooPopularity);
		if (conf.isYahooDir())
			buff.append("," + yahooDirPopularity);
		if (conf.isTeoma())
			buff.append("," + teomaPopularity);
		if (conf.isLooksmart())
			buff.append("," + looksmartPopularity);
		if (conf.isDmoz())
			buff.append("," + dmozPopularity);
		if (conf.isDmozDir())
			buff.append("," + dmozDirPopularity);
		if (conf.isAlltheweb())
			buff.append("," + allthewebPopularity);
		if (conf.isAltavista())
			buff.append("," + altavistaPopularity);
		if (conf.isHotbot())
			buff.append("," + hotbotPopularity);
		if (conf.isAol())
			buff.append("," + aolPopularity);
		if (conf.isLycos())
			buff.append("," + lycosPopularity);
		if (conf.isMsn())
			buff.append("," + msnPopularity);
		return buff.toString();
	}

	public static DomainEntry importString(String buff) {
		// Splits on commas, spaces, semicolons and tabs, so a domain token cannot contain any of
		// them. An input with no tokens throws IllegalArgumentException.
		String[] args = StringHelper.fsplit(buff, ", ;\t");
		if (args == null || args.length == 0)
			throw new IllegalArgumentException("No domain name found in \""
					+ buff + "\"");

		int cnt = 0;
		String domain = args[cnt++];
		int schmIndex = domain.indexOf("://");
		if (schmIndex != -1)
			domain = domain.substring(schmIndex + 3);
		int portIndex = domain.indexOf(":");
		if (portIndex != -1)
			domain = domain.substring(0, portIndex);
		int lastIndex = domain.indexOf("/");
		if (lastIndex != -1)
			domain = domain.substring(0, lastIndex);

		// Columns are read by position in exportString order, and missing trailing columns take
		// defaults: status UNKNOWN, date 0 and -1 for each count. A non-numeric count column makes
		// Integer.parseInt throw NumberFormatException.
		int status = args.length > cnt ? parseStatus(args[cnt++]) : UNKNOWN;
		long date = args.length > cnt ? parseDate(args[cnt++]) : 0;
		int prank = args.length > cnt ? Integer.parseInt(args[cnt++]) : -1;
		int arank = args.length > cnt ? Integer.parseInt(args[cnt++]) : -1;
		int gooPop = args.length > cnt ? Integer.parseInt(args[cnt++]) : -1;
		int yahPop = args.length > cnt ? Integer.parseInt(args[cnt++]) : -1;
		int yahDirPop = args.length > cnt ? Integer.parseInt(args[cnt++]) : -1;
		int teoPop = args.length > cnt ? Integer.parseInt(args[cnt++]) : -1;
		int lmPop = args.length > cnt ? Integer.parseInt(args[cnt++]) : -1;
		int dmzPop = args.length > cnt ? Integer.parseInt(args[cnt++]) : -1;
		int dmzDirPop = args.length > cnt ? Integer.parseInt(args[cnt++]) : -1;
		int awPop = args.length > cnt ? Integer.parseInt(args[cnt++]) : -1;
		int avPop = args.length > cnt ? Integer.parseInt(args[cnt++]) : -1;
		int hbPop = args.length > cnt ? Integer.parseInt(args[cnt++]) : -1;
		int aolPop = args.length > cnt ? Integer.parseInt(args[cnt++]) : -1;
		int lycosPop = args.length > cnt ? Integer.parseInt(args[cnt++]) : -1;
		int msnPop = args.length > cnt ? Integer.parseInt(args[cnt++]) : -1;
		// All ranks are passed as 0, and lastChecked and lastNotified as 0. The constructor's
		// resetCountsIfStale therefore decides whether the parsed counts are kept, by comparing
		// the time since the epoch against the cache timeout.
		return new DomainEntry(domain, status, date, 0, 0, awPop, avPop,

		prank, arank, hbPop, yahPop, lycosPop, teoPop, lmPop, dmzPop, gooPop,
				msnPop,

				0, // yahRank
				0, // awRank
				0, // hbRank
				0, // avRank
				0, // lyRank
				0, // dmzRank
				0, // gooRank
				0, // msnRank
				yahDirPop,
				dmzDirPop,
				aolPop, 0, // aolRank

				0, // teoRank
				0, // lmRank
				false, 0, false, null, null);
	}

	/**
	 * Comparators hold no state, so these two instances can be shared by every caller and thread.
	 */
	public static final NameComparator NAME_CMP = new NameComparator();

	public static final PopComparator POP_CMP = new PopComparator();

	public boolean equals(Object obj) {
		// Casts without a type check, so comparing with an object of another class throws
		// ClassCastException instead of returning false.
		DomainEntry entry = (DomainEntry) obj;
		return domain.equals(entry.domain);
	}

	public int hashCode() {
		// Hashes the same single field equals compares, which keeps hash-based lookups consistent
		// with equality.
		return domain.hashCode();
	}

	public XmlMetaData.Attribute toXml() {
		// Wraps every value as a string child of one DomainEntry attribute. Status and dates are
		// written as raw numbers, unlike exportString.
		XmlMetaData.Attribute attr = new XmlMetaData.Attribute(TAG_DOMAIN_ENTRY,
				"");
		attr.addAttribute(new XmlMetaData.Attribute(TAG_DOMAIN_NAME, domain));
		attr.addAttribute(new XmlMetaData.Attribute(TAG_STATUS, String.valueOf(status)));
		attr.addAttribute(new XmlMetaData.Attribute(TAG_DATE, String.valueOf(date)));
		attr.addAttribute(new XmlMetaData.Attribute(TAG_LAST_CHECKED, String
				.valueOf(lastChecked)));
		attr.addAttribute(new XmlMetaData.Attribute(TAG_LAST_NOTIFIED, String
				.valueOf(lastNotified)));
		// Monitor flags, monitorDate and categories are written only when set. newDomainEntry's
		// defaults (false, 0, null) restore the same values when a tag is absent.
		if (monitor)
			attr.addAttribute(new XmlMetaData.Attribute(TAG_MONITOR, String
					.valueOf(monitor)));

		if (monitorAvailable)
			attr.addAttribute(new XmlMetaData.Attribute(TAG_MONITOR_AVAILABLE,
					String.valueOf(monitorAvailable)));

		if (monitorDate > 0)
			attr.addAttribute(new XmlMetaData.Attribute(TAG_MONITOR_DATE, String
					.valueOf(monitorDate)));

		if (yahooCat != null)
			attr.addAttribute(new XmlMetaData.Attribute(TAG_YAHOO_CATEGORY,
					yahooCat));

		if (dmozCat != null)
			attr.addAttribute(new XmlMetaData.Attribute(TAG_DMOZ_CATEGORY, dmozCat));

		attr.addAttribute(new XmlMetaData.Attribute(TAG_PAGERANK, String.valueOf(pagerank)));
		attr.addAttribute(new XmlMetaData.Attribute(TAG_ALEXA_RANK, String
				.valueOf(alexaRank)));

		attr.addAttribute(new XmlMetaData.Attribute(TAG_ALLTHEWEB_POP, String
				.valueOf(allthewebPopularity)));
		attr.addAttribute(new XmlMetaData.Attribute(TAG_ALTAVISTA_POP, String
				.valueOf(altavistaPopularity)));
		attr.addAttribute(new XmlMetaData.Attribute(TAG_HOTBOT_POP, String
				.valueOf(hotbotPopularity)));
		attr.addAttribute(new XmlMetaData.Attribute(TAG_AOL_POP, String
				.valueOf(aolPopularity)));
		attr.addAttribute(new XmlMetaData.Attribute(TAG_YAHOO_DIR_POP, String
				.valueOf(yahooDirPopularity)));
		attr.addAttribute(new XmlMetaData.Attribute(TAG_YAHOO_POP, String
				.valueOf(yahooPopularity)));
		attr.addAttribute(new XmlMetaData.Attribute(TAG_LYCOS_POP, String
				.valueOf(lycosPopularity)));
		attr.addAttribute(new XmlMetaData.Attribute(TAG_GOOGLE_POP, String
				.valueOf(googlePopularity)));

		attr.addAttribute(new XmlMetaData.Attribute(TAG_TEOMA_POP, String
				.valueOf(teomaPopularity)));
		attr.addAttribute(new XmlMetaData.Attribute(TAG_LOOKSMART_POP, String
				.valueOf(looksmartPopularity)));
		attr.addAttribute(new XmlMetaData.Attribute(TAG_DMOZ_POP, String
				.valueOf(dmozPopularity)));
		attr.addAttribute(new XmlMetaData.Attribute(TAG_DMOZ_DIR_POP, String
				.valueOf(dmozDirPopularity)));
		attr.addAttribute(new XmlMetaData.Attribute(TAG_MSN_POP, String
				.valueOf(msnPopularity)));

		attr.addAttribute(new XmlMetaData.Attribute(TAG_ALLTHEWEB_RANK,
				String.valueOf(allthewebRank)));
		attr.addAttribute(new XmlMetaData.Attribute(TAG_HOTBOT_RANK, String
				.valueOf(hotbotRank)));
		attr.addAttribute(new XmlMetaData.Attribute(TAG_YAHOO_RANK, String
				.valueOf(yahooRank)));
		attr.addAttribute(new XmlMetaData.Attribute(TAG_ALTAVISTA_RANK, String
				.valueOf(altavistaRank)));
		attr.addAttribute(new XmlMetaData.Attribute(TAG_LYCOS_RANK, String
				.valueOf(lycosRank)));
		attr.addAttribute(new XmlMetaData.Attribute(TAG_GOOGLE_RANK, String
				.valueOf(googleRank)));
		attr.addAttribute(new XmlMetaData.Attribute(TAG_DMOZ_RANK, String
				.valueOf(dmozRank)));
		attr.addAttribute(new XmlMetaData.Attribute(TAG_MSN_RANK, String
				.valueOf(msnRank)));
		attr.addAttribute(new XmlMetaData.Attribute(TAG_AOL_RANK, String
				.valueOf(aolRank)));
		attr.addAttribute(new XmlMetaData.Attribute(TAG_TEOMA_RANK, String
				.valueOf(teomaRank)));
		attr.addAttribute(new XmlMetaData.Attribute(TAG_LOOKSMART_RANK, String
				.valueOf(looksmartRank)));
		return attr;
	}

	/**
	 * Factory method that generates DomainEntry object out of XmlMetaData.
	 * 
	 * @param meta
	 *            XmlMetaData
	 * @return DomainEntry object
	 * @exception IllegalArgumentException
	 *                if null attribute is passed
	 */
	public static DomainEntry newDomainEntry(XmlMetaData.Attribute meta) {
		// Only a null attribute is rejected up front. Each missing or unreadable field falls back
		// to its default, and the entry fails only if the constructor rejects it.
		if (meta == null)
			throw new IllegalArgumentException("null attribute");
		try {
			String domain = null;
			// Each lookup sits in its own try block, so one absent or malformed tag loses only
			// that value. Every Throwable is swallowed at this level.
			try {
				domain = meta.getString(TAG_DOMAIN_NAME);
			} catch (Throwable t1) {
			}

			String yahooCat = null;
			try {
				yahooCat = meta.getString(TAG_YAHOO_CATEGORY);
			} catch (Throwable t1) {
			}

			String dmozCat = null;
			try {
				dmozCat = meta.getString(TAG_DMOZ_CATEGORY);
			} catch (Throwable t1) {
			}

			// -1 is UNKNOWN, so an entry saved without a status tag loads with unknown status.
			int status = -1;
			try {
				status = meta.getInteger(TAG_STATUS);
			} catch (Throwable t1) {
			}

			long date = -1;
			try {
				date = meta.getLong(TAG_DATE);
			} catch (Throwable t1) {
			}

			// A missing tag leaves lastChecked at -1, which always counts as stale, so the
			// constructor then resets every count and rank to -1.
			long lastChecked = -1;
			try {
				lastChecked = meta.getLong(TAG_LAST_CHECKED);
			} catch (Throwable t1) {
			}

			long lastNotified = -1;
			try {
				lastNotified = meta.getLong(TAG_LAST_NOTIFIED);
			} catch (Throwable t1) {
			}

			boolean monitor = false;
			try {
				monitor = meta.getBoolean(TAG_MONITOR);
			} catch (Throwable t1) {
			}

			boolean monitorAvailable = false;
			try {
				monitorAvailable = meta.getBoolean(TAG_MONITOR_AVAILABLE);
			} catch (Throwable t1) {
			}

			// Defaults to 0, not -1, matching toXml, which writes this tag only for positive
			// values.
			long monitorDate = 0;
			try {
				monitorDate = meta.getLong(TAG_MONITOR_DATE);
			} catch (Throwable t1) {
			}

			int pagerank = -1;
			try {
				pagerank = meta.getInteger(TAG_PAGERANK);
			} catch (Throwable t1) {
			}

			int alexaRank = -1;
			try {
				alexaRank = meta.getInteger(TAG_ALEXA_RANK);
			} catch (Throwable t1) {
			}

			int allthewebPopularity = -1;
			try {
				allthewebPopularity = meta.getInteger(TAG_ALLTHEWEB_POP);
			} catch (Throwable t1) {
			}

			int altavistaPopularity = -1;
			try {
				altavistaPopularity = meta.getInteger(TAG_ALTAVISTA_POP);
			} catch (Throwable t1) {
			}

			int aolPopularity = -1;
			try {
				aolPopularity = meta.getInteger(TAG_AOL_POP);
			} catch (Throwable t1) {
			}

			int hotbotPopularity = -1;
			try {
				hotbotPopularity = meta.getInteger(TAG_HOTBOT_POP);
			} catch (Throwable t1) {
			}

			int yahooDirPopularity = -1;
			try {
				yahooDirPopularity = meta.getInteger(TAG_YAHOO_DIR_POP);
			} catch (Throwable t1) {
			}

			int yahooPopularity = -1;
			try {
				yahooPopularity = meta.getInteger(TAG_YAHOO_POP);
			} catch (Throwable t1) {
			}

			int googlePopularity = -1;
			try {
				googlePopularity = meta.getInteger(TAG_GOOGLE_POP);
			} catch (Throwable t1) {
			}

			int teomaPopularity = -1;
			try {
				teomaPopularity = meta.getInteger(TAG_TEOMA_POP);
			} catch (Throwable t1) {
			}

			int looksmartPopularity = -1;
			try {
				looksmartPopularity = meta.getInteger(TAG_LOOKSMART_POP);
			} catch (Throwable t1) {
			}

			int dmozDirPopularity = -1;
			try {
				dmozDirPopularity = meta.getInteger(TAG_DMOZ_DIR_POP);
			} catch (Throwable t1) {
			}

			int dmozPopularity = -1;
			try {
				dmozPopularity = meta.getInteger(TAG_DMOZ_POP);
			} catch (Throwable t1) {
			}

			int lycosPopularity = -1;
			try {
				lycosPopularity = meta.getInteger(TAG_LYCOS_POP);
			} catch (Throwable t1) {
			}

			int msnPopularity = -1;
			try {
				msnPopularity = meta.getInteger(TAG_MSN_POP);
			} catch (Throwable t1) {
			}

			int allthewebRank = -1;
			try {
				allthewebRank = meta.getInteger(TAG_ALLTHEWEB_RANK);
			} catch (Throwable t1) {
			}

			int hotbotRank = -1;
			try {
				hotbotRank = meta.getInteger(TAG_HOTBOT_RANK);
			} catch (Throwable t1) {
			}

			int yahooRank = -1;
			try {
				yahooRank = meta.getInteger(TAG_YAHOO_RANK);
			} catch (Throwable t1) {
			}

			int altavistaRank = -1;
			try {
				altavistaRank = meta.getInteger(TAG_ALTAVISTA_RANK);
			} catch (Throwable t1) {
			}

			int googleRank = -1;
			try {
				googleRank = meta.getInteger(TAG_GOOGLE_RANK);
			} catch (Throwable t1) {
			}

			int dmozRank = -1;
			try {
				dmozRank = meta.getInteger(TAG_DMOZ_RANK);
			} catch (Throwable t1) {
			}

			int lycosRank = -1;
			try {
				lycosRank = meta.getInteger(TAG_LYCOS_RANK);
			} catch (Throwable t1) {
			}

			int msnRank = -1;
			try {
				msnRank = meta.getInteger(TAG_MSN_RANK);
			} catch (Throwable t1) {
			}

			int aolRank = -1;
			try {
				aolRank = meta.getInteger(TAG_AOL_RANK);
			} catch (Throwable t1) {
			}

			int teomaRank = -1;
			try {
				teomaRank = meta.getInteger(TAG_TEOMA_RANK);
			} catch (Throwable t1) {
			}

			int looksmartRank = -1;
			try {
				looksmartRank = meta.getInteger(TAG_LOOKSMART_RANK);
			} catch (Throwable t1) {
			}

			// A missing or invalid domain name reaches setDomain here and raises
			// IllegalArgumentException.
			return new DomainEntry(domain, status, date, lastChecked,
					lastNotified, allthewebPopularity, altavistaPopularity,
					pagerank, alexaRank, hotbotPopularity, yahooPopularity,
					lycosPopularity, teomaPopularity, looksmartPopularity,
					dmozPopularity, googlePopularity, msnPopularity,
					yahooRank, allthewebRank, hotbotRank, altavistaRank,
					lycosRank, dmozRank, googleRank, msnRank, yahooDirPopularity,
					dmozDirPopularity, aolPopularity, aolRank, teomaRank,
					looksmartRank, monitor, monitorDate, monitorAvailable,
					yahooCat, dmozCat);
		} catch (RuntimeException re) {
			// Runtime exceptions, including the IllegalArgumentException from setDomain, pass
			// through unchanged.
			throw re;
		} catch (Throwable t) {
			// Any other Throwable, such as an Error raised while building the entry, becomes
			// IllegalArgumentException carrying its toString text.
			throw new IllegalArgumentException(t.toString());
		}
	}

	public String toString() {
		// The string form is the XML tree from toXml, so every log or concatenation of an entry
		// builds the full attribute tree.
		return toXml().toString(2);
	}

	public Object clone() {
		try {
			// Object.clone copies fields one to one. Strings are immutable, and the whoisInfo
			// reference is shared.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException("Unexpected CloneNotSupportedException: "
					+ e);
		}
	}

	public boolean isPopularityInitialized(DomainConfig conf) {
		// Staleness wins over the stored values. Even with every count filled, an entry last
		// checked longer ago than the cache timeout reports false, which makes
		// initializePopularity refresh it.
		if (isStale())
			return false;
		// Only sources enabled in conf are checked. A negative value for a disabled source does
		// not stop this from returning true.
		if (pagerank < 0 && conf.isPageRank())
			return false;
		if (alexaRank < 0 && conf.isAlexa())
			return false;
		if (altavistaPopularity < 0 && conf.isAltavista())
			return false;
		if (allthewebPopularity < 0 && conf.isAlltheweb())
			return false;
		if (hotbotPopularity < 0 && conf.isHotbot())
			return false;
		if (aolPopularity < 0 && conf.isAol())
			return false;
		if (yahooDirPopularity < 0 && conf.isYahooDir())
			return false;
		if (yahooPopularity < 0 && conf.isYahoo())
			return false;
		if (lycosPopularity < 0 && conf.isLycos())
			return false;
		if (googlePopularity < 0 && conf.isGoogle())
			return false;
		if (teomaPopularity < 0 && conf.isTeoma())
			return false;
		if (looksmartPopularity < 0 && conf.isLooksmart())
			return false;
		if (dmozPopularity < 0 && conf.isDmoz())
			return false;
		if (dmozDirPopularity < 0 && conf.isDmozDir())
			return false;
		if (msnPopularity < 0 && conf.isMsn())
			return false;
		return true;
	}

	public boolean isRankInitialized(DomainConfig conf) {
		// No staleness check here. pagerank and alexaRank are required when enabled, but
		// initializeRank fetches neither, so those two must come from initializePopularity before
		// this can return true.
		if (pagerank < 0 && conf.isPageRank())
			return false;
		if (alexaRank < 0 && conf.isAlexa())
			return false;
		if (altavistaRank < 0 && conf.isAltavista())
			return false;
		if (allthewebRank < 0 && conf.isAlltheweb())
			return false;
		if (hotbotRank < 0 && conf.isHotbot())
			return false;
		if (aolRank < 0 && conf.isAol())
			return false;
		if (yahooRank < 0 && conf.isYahoo())
			return false;
		if (lycosRank < 0 && conf.isLycos())
			return false;
		if (googleRank < 0 && conf.isGoogle())
			return false;
		if (teomaRank < 0 && conf.isTeoma())
			return false;
		if (looksmartRank < 0 && conf.isLooksmart())
			return false;
		if (dmozRank < 0 && conf.isDmoz())
			return false;
		if (msnRank < 0 && conf.isMsn())
			return false;
		return true;
	}

	public boolean isStale() {
		// A lastChecked of -1 or 0 is stale under any realistic timeout. With a 3,600,000 ms
		// timeout, an entry checked 2 hours ago is stale.
		return System.currentTimeMillis() - lastChecked > ConfigManager
				.getInstance().getCacheTimeout();
	}

	public void resetCountsIfStale() {
		if (isStale())
			resetCounts();
	}

	public void resetCounts() {
		// Resets only fetched numbers. Name, status, dates, categories and monitor settings stay
		// as they are.
		allthewebPopularity = -1;
		altavistaPopularity = -1;
		pagerank = -1;
		alexaRank = -1;
		hotbotPopularity = -1;
		aolPopularity = -1;
		yahooDirPopularity = -1;
		yahooPopularity = -1;
		lycosPopularity = -1;
		teomaPopularity = -1;
		looksmartPopularity = -1;
		dmozPopularity = -1;
		dmozDirPopularity = -1;
		googlePopularity = -1;
		msnPopularity = -1;
		yahooRank = -1;
		allthewebRank = -1;
		hotbotRank = -1;
		altavistaRank = -1;
		lycosRank = -1;
		dmozRank = -1;
		googleRank = -1;
		msnRank = -1;
		aolRank = -1;
		teomaRank = -1;
		looksmartRank = -1;
		// Setting lastChecked to -1 keeps the entry stale after the reset, so
		// isPopularityInitialized keeps returning false until a new fetch stamps the time.
		lastChecked = -1;
	}

	public int getAllPopularity() {
		// Sums only non-negative popularity counts and leaves out pagerank and alexaRank. For
		// example, google 40, yahoo -1 and dmoz 5 give 45, and an entry where nothing was fetched
		// gives 0.
		int all = 0;
		if (altavistaPopularity >= 0)
			all += altavistaPopularity;
		if (allthewebPopularity >= 0)
			all += allthewebPopularity;
		if (hotbotPopularity >= 0)
			all += hotbotPopularity;
		if (aolPopularity >= 0)
			all += aolPopularity;
		if (yahooDirPopularity >= 0)
			all += yahooDirPopularity;
		if (yahooPopularity >= 0)
			all += yahooPopularity;
		if (lycosPopularity >= 0)
			all += lycosPopularity;
		if (googlePopularity >= 0)
			all += googlePopularity;
		if (looksmartPopularity >= 0)
			all += looksmartPopularity;
		if (teomaPopularity >= 0)
			all += teomaPopularity;
		if (dmozPopularity >= 0)
			all += dmozPopularity;
		if (dmozDirPopularity >= 0)
			all += dmozDirPopularity;
		if (msnPopularity >= 0)
			all += msnPopularity;
		return all;
	}

	/**
	 * Returns the popularity level of this domain entry.
	 */
	public int calcPopularity() {
		// An available domain is treated as not popular whatever counts it holds.
		if (isAvailable())
			return NOT_POPULAR;

		int all = getAllPopularity();
		// PageRank alone decides at 5 or more (HIGHLY) and at 3 or 4 (MEDIUM), before the summed
		// counts are looked at.
		if (pagerank >= 5)
			return HIGHLY_POPULAR;
		else if (pagerank >= 3)
			return MEDIUM_POPULAR;
		else if (alexaRank > 0 || all > 0) {
			// Trace: pagerank 2, alexaRank 1200, all 150 gives HIGHLY. pagerank 0, alexaRank 0,
			// all 25 fails the next test (all > 20) and gives MEDIUM. A non-positive alexaRank
			// with all 0 skips this block and ends at NOT_POPULAR.
			if (alexaRank > 0 && all > 100)
				return HIGHLY_POPULAR;
			else if (alexaRank <= 0 && all <= 20 && yahooDirPopularity <= 0
					&& looksmartPopularity <= 0 && dmozDirPopularity <= 0) {
				// Reached only with no Alexa rank, at most 20 summed hits and no directory hits.
				// all = 15 gives LOW, all = 4 with pagerank 1 gives LOW, and all = 4 with pagerank
				// 0 gives LEAST.
				if (all > 10)
					return LOW_POPULAR;
				else if (pagerank >= 1)
					return LOW_POPULAR;
				else
					return LEAST_POPULAR;
			} else
				return MEDIUM_POPULAR;
		}
		return NOT_POPULAR;
	}

	/**
	 * Synchronized on the entry, so two initialize calls on one entry do not overlap. The worker
	 * threads run outside that lock and write the count fields directly. The caller blocks until
	 * all tasks finish or the timeout expires.
	 */
	public synchronized void initializePopularity(final DomainConfig config,
			final TaskAborter aborter, final ProgressUpdater pu)
			throws IOException {
		// An available domain returns without fetching, throwing or firing any event.
		if (isAvailable())
			return;
		if (!hasDomain())
			throw new IllegalArgumentException("Null domain");

		// The cached values are still fresh and complete, so it returns early, writing a debug
		// line and firing no POPULARITY_INITIALIZED event.
		if (isPopularityInitialized(config)) {
			if (ConfigManager.getInstance().isDebug())
				DomainMain.getInstance().debug(
						"DomainEntry.initializePopularity"
								+ " already initialized, last checked at "
								+ dateF.format(new Date(lastChecked))
								+ " is within "
								+ ConfigManager.getInstance().getCacheTimeout());

			return;
		}
		if (pu != null)
			pu.updateProgress("Processing " + domain, -1);

		// Shared between the caller and the pool threads. Worker tasks add to these lists while
		// the caller polls done.size(), which is why they come from newSyncList.
		final ArrayList exceptions = newSyncList();

		final ArrayList validSearches = newSyncList();

		final ArrayList invalidSearches = newSyncList();

		final StringBuffer failed = new StringBuffer();

		final StringBuffer succeeded = new StringBuffer();

		final ArrayList done = newSyncList();

		// Each enabled source still missing a value increments this before its task is queued. The
		// wait loop ends when done holds this many names.
		final Count todo = new Count();

		// Must run before lastChecked is stamped below. Once the stamp is set, isStale turns false
		// and stale counts would survive into the new run.
		resetCountsIfStale();

		// Stamped before the searches start, so a run that ends in SearchFailedException leaves
		// lastChecked at its start time. The partial results then survive later calls until the
		// cache timeout passes.
		lastChecked = System.currentTimeMillis();

		// Every source block follows the same pattern. A task is queued only if the value is
		// missing and the source is enabled. Its result is written straight into the field.
		// Success or failure is recorded by name, and done is always appended.
		if (pagerank < 0 && config.isPageRank()) {
			todo.incr();
			// allocateThread hands the task to the shared pool, and this method does not wait on
			// the task itself. Completion is observed only through the done list.
			tpool.allocateThread(new Runnable() {
				public void run() {
					long start = System.currentTimeMillis();
					try {
						if (pu != null)
							pu.updateProgress("Processing " + domain + " for "
									+ "PageRank" + " [" + done.size() + "/"
									+ todo + "]", -1);

						// Assigned directly from DomainHelper.pageRank. If that call throws, the
						// field keeps its negative value and the name goes to the failed lists.
						pagerank = DomainHelper.pageRank(domain, aborter);
						validSearches.add("PageRank");
						append(succeeded, "PageRank");
					} catch (Exception ex) {
						// The exception is kept for the SearchFailedException thrown after the
						// wait, not thrown on the pool thread.
						exceptions.add(ex);
						invalidSearches.add("PageRank");
						append(failed, "PageRank");
					} finally {
						done.add("PageRank");
						if (pu != null)
							pu.updateProgress("Processed " + domain + " for "
									+ "PageRank" + " [" + done.size()
									+ "/" + todo + "]", -1);

						// Tasks slower than 5000 ms are reported through DomainMain.debug. This
						// method does not check isDebug before logging them.
						long delta = System.currentTimeMillis() - start;
						if (delta > 5000) {
							DomainMain.getInstance().debug(
									"DomainEntry.initializePopularity("
											+ domain + ") took " + delta
											+ " millis to access "
											+ "PageRank");
						}
					}
				}
			});
		}
		if (alexaRank < 0 && config.isAlexa()) {
			todo.incr();
			tpool.allocateThread(new Runnable() {
				public void run() {
					long start = System.currentTimeMillis();
					try {
						if (pu != null)
							pu.updateProgress("Processing " + domain + " for "
									+ "Alexa" + " [" + done.size() + "/"
									+ todo + "]", -1);

						int[] ranks = DomainHelper.rankAlexa(domain, aborter);
						// Only a two-element result is used, and its first element becomes the
						// value. Any other result leaves the field negative, yet the source is
						// still listed as succeeded.
						if (ranks != null && ranks.length == 2)
							alexaRank = ranks[0];

						validSearches.add("Alexa");
						append(succeeded, "Alexa");
					} catch (Exception ex) {
						exceptions.add(ex);
						invalidSearches.add("Alexa");
						append(failed, "Alexa");
					} finally {
						done.add("Alexa");
						if (pu != null)
							pu.updateProgress("Processed " + domain + " for "
									+ "Alexa" + " [" + done.size() + "/"
									+ todo + "]", -1);

						long delta = System.currentTimeMillis() - start;
						if (delta > 5000) {
							DomainMain.getInstance().debug(
									"DomainEntry.initializePopularity("
											+ domain + ") took " + delta
											+ " millis to access "
											+ "Alexa");
						}
					}
				}
			});
		}
		// Raises small limits to 20 and keeps larger ones: a configured 10 becomes 20 and 50 stays
		// 50.
		int maxResults = (config.getMaxResults() < 20) ? 20 : config
				.getMaxResults();
		if (altavistaPopularity < 0 && config.isAltavista()) {
			todo.incr();
			tpool.allocateThread(new Runnable() {
				public void run() {
					long start = System.currentTimeMillis();
					try {
						if (pu != null)
							pu.updateProgress("Processing " + domain + " for "
									+ "Altavista" + " [" + done.size()
									+ "/" + todo + "]", -1);

						// In popularity mode the domain is the query and the second argument is
						// null. initializeRank passes the keyword as query and the domain as the
						// target instead.
						int[] ranks = DomainHelper.rankAltaVista(domain, null,
								maxResults, aborter);
						if (ranks != null && ranks.length == 2)
							altavistaPopularity = ranks[0];

						validSearches.add("Altavista");
						append(succeeded, "Altavista");
					} catch (Exception ex) {
						exceptions.add(ex);
						invalidSearches.add("Altavista");
						append(failed, "Altavista");
					} finally {
						done.add("Altavista");
						if (pu != null)
							pu.updateProgress("Processed " + domain + " for "
									+ "Altavista" + " [" + done.size()
									+ "/" + todo + "]", -1);

						long delta = System.currentTimeMillis() - start;
						if (delta > 5000) {
							DomainMain.getInstance().debug(
									"DomainEntry.initializePopularity("
											+ domain + ") took " + delta
											+ " millis to access "
											+ "Altavista");
						}
					}
				}
			});
		}
		if (allthewebPopularity < 0 && config.isAlltheweb()) {
			todo.incr();
			tpool.allocateThread(new Runnable() {
				public void run() {
					long start = System.currentTimeMillis();
					try {
						if (pu != null)
							pu.updateProgress("Processing " + domain + " for "
									+ "AllTheWeb" + " [" + done.size()
									+ "/" + todo + "]", -1);

						int[] ranks = DomainHelper.rankAlltheweb(domain, null,
								maxResults, aborter);
						if (ranks != null && ranks.length == 2)
							allthewebPopularity = ranks[0];

						validSearches.add("AllTheWeb");
						append(succeeded, "AllTheWeb");
					} catch (Exception ex) {
						exceptions.add(ex);
						invalidSearches.add("AllTheWeb");
						append(failed, "AllTheWeb");
					} finally {
						done.add("AllTheWeb");
						if (pu != null)
							pu.updateProgress("Processed " + domain + " for "
									+ "AllTheWeb" + " [" + done.size()
									+ "/" + todo + "]", -1);

						long delta = System.currentTimeMillis() - start;
						if (delta > 5000) {
							DomainMain.getInstance().debug(
									"DomainEntry.initializePopularity("
											+ domain + ") took " + delta
											+ " millis to access "
											+ "AllTheWeb");
						}
					}
				}
			});
		}
		if (hotbotPopularity < 0 && config.isHotbot()) {
			todo.incr();
			tpool.allocateThread(new Runnable() {
				public void run() {
					long start = System.currentTimeMillis();
					try {
						if (pu != null)
							pu.updateProgress("Processing " + domain + " for "
									+ "Hotbot" + " [" + done.size() + "/"
									+ todo + "]", -1);

						int[] ranks = DomainHelper.rankHotbot(domain, null,
								maxResults, aborter);
						if (ranks != null && ranks.length == 2)
							hotbotPopularity = ranks[0];

						validSearches.add("Hotbot");
						append(succeeded, "Hotbot");
					} catch (Exception ex) {
						exceptions.add(ex);
						invalidSearches.add("Hotbot");
						append(failed, "Hotbot");
					} finally {
						done.add("Hotbot");
						if (pu != null)
							pu.updateProgress("Processed " + domain + " for "
									+ "Hotbot" + " [" + done.size() + "/"
									+ todo + "]", -1);

						long delta = System.currentTimeMillis() - start;
						if (delta > 5000) {
							DomainMain.getInstance().debug(
									"DomainEntry.initializePopularity("
											+ domain + ") took " + delta
											+ " millis to access "
											+ "Hotbot");
						}
					}
				}
			});
		}
		if (aolPopularity < 0 && config.isAol()) {
			todo.incr();
			tpool.allocateThread(new Runnable() {
				public void run() {
					long start = System.currentTimeMillis();
					try {
						if (pu != null)
							pu.updateProgress("Processing " + domain + " for "
									+ "AOL" + " [" + done.size() + "/"
									+ todo + "]", -1);

						int[] ranks = DomainHelper.rankAol(domain, null,
								maxResults, aborter);
						if (ranks != null && ranks.length == 2)
							aolPopularity = ranks[0];

						validSearches.add("AOL");
						append(succeeded, "AOL");
					} catch (Exception ex) {
						exceptions.add(ex);
						invalidSearches.add("AOL");
						append(failed, "AOL");
					} finally {
						done.add("AOL");
						if (pu != null)
							pu.updateProgress("Processed " + domain + " for "
									+ "AOL" + " [" + done.size() + "/"
									+ todo + "]", -1);

						long delta = System.currentTimeMillis() - start;
						if (delta > 5000) {
							DomainMain.getInstance()
									.debug(
											"DomainEntry.initializePopularity("
													+ domain + ") took "
													+ delta
													+ " millis to access "
													+ "AOL");
						}
					}
				}
			});
		}
		if (yahooDirPopularity < 0 && config.isYahooDir()) {
			todo.incr();
			tpool.allocateThread(new Runnable() {
				public void run() {
					long start = System.currentTimeMillis();
					try {
						if (pu != null)
							pu.updateProgress("Processing " + domain + " for "
									+ "Yahoo-Directory" + " [" + done.size()
									+ "/" + todo + "]", -1);

						// The boolean selects the directory search. true here fills
						// yahooDirPopularity, while false in the next block fills yahooPopularity
						// from the same helper.
						int[] ranks = DomainHelper.rankYahoo(true, domain,
								null, maxResults, aborter);
						if (ranks != null && ranks.length == 2)
							yahooDirPopularity = ranks[0];

						validSearches.add("Yahoo-Directory");
						append(succeeded, "Yahoo-Directory");
					} catch (Exception ex) {
						exceptions.add(ex);
						invalidSearches.add("Yahoo-Directory");
						append(failed, "Yahoo-Directory");
					} finally {
						done.add("Yahoo-Directory");
						if (pu != null)
							pu.updateProgress("Processed " + domain + " for "
									+ "Yahoo-Directory" + " [" + done.size()
									+ "/" + todo + "]", -1);

						long delta = System.currentTimeMillis() - start;
						if (delta > 5000) {
							DomainMain.getInstance()
									.debug(
											"DomainEntry.initializePopularity("
													+ domain + ") took "
													+ delta
													+ " millis to access "
													+ "Yahoo-Directory");
						}
					}
				}
			});
		}
		if (yahooPopularity < 0 && config.isYahoo()) {
			todo.incr();
			tpool.allocateThread(new Runnable() {
				public void run() {
					long start = System.currentTimeMillis();
					try {
						if (pu != null)
							pu.updateProgress("Processing " + domain + " for "
									+ "Yahoo" + " [" + done.size() + "/"
									+ todo + "]", -1);

						int[] ranks = DomainHelper.rankYahoo(false, domain,
								null, maxResults, aborter);
						if (ranks != null && ranks.length == 2)
							yahooPopularity = ranks[0];

						validSearches.add("Yahoo");
						append(succeeded, "Yahoo");
					} catch (Exception ex) {
						exceptions.add(ex);
						invalidSearches.add("Yahoo");
						append(failed, "Yahoo");
					} finally {
						done.add("Yahoo");
						if (pu != null)
							pu.updateProgress("Processed " + domain + " for "
									+ "Yahoo" + " [" + done.size() + "/"
									+ todo + "]", -1);

						long delta = System.currentTimeMillis() - start;
						if (delta > 5000) {
							DomainMain.getInstance()
									.debug(
											"DomainEntry.initializePopularity("
													+ domain + ") took "
													+ delta
													+ " millis to access "
													+ "Yahoo");
						}
					}
				}
			});
		}
		if (lycosPopularity < 0 && config.isLycos()) {
			todo.incr();
			tpool.allocateThread(new Runnable() {
				public void run() {
					long start = System.currentTimeMillis();
					try {
						if (pu != null)
							pu.updateProgress("Processing " + domain + " for "
									+ "Lycos" + " [" + done.size() + "/"
									+ todo + "]", -1);

						int[] ranks = DomainHelper.rankLycos(domain, null,
								maxResults, aborter);
						if (ranks != null && ranks.length == 2)
							lycosPopularity = ranks[0];

						validSearches.add("Lycos");
						append(succeeded, "Lycos");
					} catch (Exception ex) {
						exceptions.add(ex);
						invalidSearches.add("Lycos");
						append(failed, "Lycos");
					} finally {
						done.add("Lycos");
						if (pu != null)
							pu.updateProgress("Processed " + domain + " for "
									+ "Lycos" + " [" + done.size() + "/"
									+ todo + "]", -1);

						long delta = System.currentTimeMillis() - start;
						if (delta > 5000) {
							DomainMain.getInstance()
									.debug(
											"DomainEntry.initializePopularity("
													+ domain + ") took "
													+ delta
													+ " millis to access "
													+ "Lycos");
						}
					}
				}
			});
		}
		if (googlePopularity < 0 && config.isGoogle()) {
			todo.incr();
			tpool.allocateThread(new Runnable() {
				public void run() {
					long start = System.currentTimeMillis();
					try {
						if (pu != null)
							pu.updateProgress("Processing " + domain + " for "
									+ "Google" + " [" + done.size() + "/"
									+ todo + "]", -1);

						// The query is the domain prefixed with "link:", unlike the other sources,
						// which pass the bare domain.
						int[] ranks = DomainHelper.rankGoogle(false, "link:"
								+ domain, null, maxResults, aborter);
						if (ranks != null && ranks.length == 2)
							googlePopularity = ranks[0];

						validSearches.add("Google");
						append(succeeded, "Google");
					} catch (Exception ex) {
						exceptions.add(ex);
						invalidSearches.add("Google");
						append(failed, "Google");
					} finally {
						done.add("Google");
						if (pu != null)
							pu.updateProgress("Processed " + domain + " for "
									+ "Google" + " [" + done.size() + "/"
									+ todo + "]", -1);

						long delta = System.currentTimeMillis() - start;
						if (delta > 5000) {
							DomainMain.getInstance()
									.debug(
											"DomainEntry.initializePopularity("
													+ domain + ") took "
													+ delta
													+ " millis to access "
													+ "Google");
						}
					}
				}
			});
		}
		if (looksmartPopularity < 0 && config.isLooksmart()) {
			todo.incr();
			tpool.allocateThread(new Runnable() {
				public void run() {
					long start = System.currentTimeMillis();
					try {
						if (pu != null)
							pu.updateProgress("Processing " + domain + " for "
									+ "LookSmart" + " [" + done.size()
									+ "/" + todo + "]", -1);

						int[] ranks = DomainHelper.rankLooksmart(domain, null,
								maxResults, aborter);
						if (ranks != null && ranks.length == 2)
							looksmartPopularity = ranks[0];

						validSearches.add("LookSmart");
						append(succeeded, "LookSmart");
					} catch (Exception ex) {
						exceptions.add(ex);
						invalidSearches.add("LookSmart");
						append(failed, "LookSmart");
					} finally {
						done.add("LookSmart");
						if (pu != null)
							pu.updateProgress("Processed " + domain + " for "
									+ "LookSmart" + " [" + done.size()
									+ "/" + todo + "]", -1);

						long delta = System.currentTimeMillis() - start;
						if (delta > 5000) {
							DomainMain.getInstance().debug(
									"DomainEntry.initializePopularity("
											+ domain + ") took " + delta
											+ " millis to access "
											+ "LookSmart");
						}
					}
				}
			});
		}
		if (teomaPopularity < 0 && config.isTeoma()) {
			todo.incr();
			tpool.allocateThread(new Runnable() {
				public void run() {
					long start = System.currentTimeMillis();
					try {
						if (pu != null)
							pu.updateProgress("Processing " + domain + " for "
									+ "Teoma" + " [" + done.size() + "/"
									+ todo + "]", -1);

						int[] ranks = DomainHelper.rankTeoma(domain, null,
								maxResults, aborter);
						if (ranks != null && ranks.length == 2)
							teomaPopularity = ranks[0];

						validSearches.add("Teoma");
						append(succeeded, "Teoma");
					} catch (Exception ex) {
						exceptions.add(ex);
						invalidSearches.add("Teoma");
						append(failed, "Teoma");
					} finally {
						done.add("Teoma");
						if (pu != null)
							pu.updateProgress("Processed " + domain + " for "
									+ "Teoma" + " [" + done.size() + "/"
									+ todo + "]", -1);

						long delta = System.currentTimeMillis() - start;
						if (delta > 5000) {
							DomainMain.getInstance().debug(
									"DomainEntry.initializePopularity("
											+ domain + ") took " + delta
											+ " millis to access "
											+ "Teoma");
						}
					}
				}
			});
		}
		if (dmozPopularity < 0 && config.isDmoz()) {
			todo.incr();
			tpool.allocateThread(new Runnable() {
				public void run() {
					long start = System.currentTimeMillis();
					try {
						if (pu != null)
							pu.updateProgress("Processing " + domain + " for "
									+ "Dmoz" + " [" + done.size() + "/"
									+ todo + "]", -1);

						int[] ranks = DomainHelper.rankDmoz(false, domain,
								null, maxResults, aborter);
						if (ranks != null && ranks.length == 2)
							dmozPopularity = ranks[0];

						validSearches.add("Dmoz");
						append(succeeded, "Dmoz");
					} catch (Exception ex) {
						exceptions.add(ex);
						invalidSearches.add("Dmoz");
						append(failed, "Dmoz");
					} finally {
						done.add("Dmoz");
						if (pu != null)
							pu.updateProgress("Processed " + domain + " for "
									+ "Dmoz" + " [" + done.size() + "/"
									+ todo + "]", -1);

						long delta = System.currentTimeMillis() - start;
						if (delta > 5000) {
							DomainMain.getInstance().debug(
									"DomainEntry.initializePopularity("
											+ domain + ") took " + delta
											+ " millis to access "
											+ "Dmoz");
						}
					}
				}
			});
		}
		if (dmozDirPopularity < 0 && config.isDmozDir()) {
			todo.incr();
			tpool.allocateThread(new Runnable() {
				public void run() {
					long start = System.currentTimeMillis();
					try {
						if (pu != null)
							pu.updateProgress("Processing " + domain + " for "
									+ "Dmoz-Directory" + " [" + done.size()
									+ "/" + todo + "]", -1);

						// true selects the directory variant of rankDmoz, filling
						// dmozDirPopularity, while the block above passes false for
						// dmozPopularity.
						int[] ranks = DomainHelper.rankDmoz(true, domain, null,
								maxResults, aborter);
						if (ranks != null && ranks.length == 2)
							dmozDirPopularity = ranks[0];

						validSearches.add("Dmoz-Directory");
						append(succeeded, "Dmoz-Directory");
					} catch (Exception ex) {
						exceptions.add(ex);
						invalidSearches.add("Dmoz-Directory");
						append(failed, "Dmoz-Directory");
					} finally {
						done.add("Dmoz-Directory");
						if (pu != null)
							pu.updateProgress("Processed " + domain + " for "
									+ "Dmoz-Directory" + " [" + done.size()
									+ "/" + todo + "]", -1);

						long delta = System.currentTimeMillis() - start;
						if (delta > 5000) {
							DomainMain.getInstance()
									.debug(
											"DomainEntry.initializePopularity("
													+ domain + ") took "
													+ delta
													+ " millis to access "
													+ "Dmoz-Directory");
						}
					}
				}
			});
		}
		if (msnPopularity < 0 && config.isMsn()) {
			todo.incr();
			tpool.allocateThread(new Runnable() {
				public void run() {
					long start = System.currentTimeMillis();
					try {
						if (pu != null)
							pu.updateProgress("Processing " + domain + " for "
									+ "Msn" + " [" + done.size() + "/"
									+ todo + "]", -1);

						int[] ranks = DomainHelper.rankMsn(domain, null,
								maxResults, aborter);
						if (ranks != null && ranks.length == 2)
							msnPopularity = ranks[0];

						validSearches.add("Msn");
						append(succeeded, "Msn");
					} catch (Exception ex) {
						exceptions.add(ex);
						invalidSearches.add("Msn");
						append(failed, "Msn");
					} finally {
						done.add("Msn");
						if (pu != null)
							pu.updateProgress("Processed " + domain + " for "
									+ "Msn" + " [" + done.size() + "/"
									+ todo + "]", -1);

						long delta = System.currentTimeMillis() - start;
						if (delta > 5000) {
							DomainMain.getInstance().debug(
									"DomainEntry.initializePopularity("
											+ domain + ") took " + delta
											+ " millis to access " + "Msn");
						}
					}
				}
			});
		}
		long startTime = System.currentTimeMillis();
		// The allowance grows with the number of queued tasks. With a 30,000 ms request timeout
		// and 4 tasks, the caller waits up to 120,000 ms. With zero tasks, done.size() already
		// equals 0 and the loop below never runs.
		long searchTimeout = ConfigManager.getInstance()
				.getMaxNetRequestTimeout()
				* todo.count;
		boolean rethrow = false;
		if (ConfigManager.getInstance().isDebug())
			DomainMain.getInstance().debug(
					"DomainEntry.initializePopularity "
							+ " begin processing " + domain + ", todo " + todo);

		// wait for all searches to finish or the overall timeout to expire
		while (done.size() != todo.count) {
			try {
				// Polls once per second, so completion is noticed up to about a second late. An
				// interrupt is swallowed and the loop keeps waiting.
				Thread.currentThread().sleep(1000);
			} catch (InterruptedException ie) {
			}
			long currentTime = System.currentTimeMillis();
			long delta = currentTime - startTime;
			// When the wait exceeds the allowance, a timeout IOException joins the collected
			// exceptions. rethrow marks that the wait itself failed, and unfinished tasks keep
			// running on the pool.
			if (delta > searchTimeout) {
				exceptions.add(new IOException(
						"Domain search-request timed out [" + delta
								+ "] MILLIS {" + searchTimeout + "}"));
				rethrow = true;
				break;
			}
		}
		long currentTime = System.currentTimeMillis();
		long delta = currentTime - startTime;
		// Any collected exception makes the call throw, carrying every exception and both name
		// lists. The message depends on whether any source succeeded.
		if (exceptions.size() > 0) {
			if (validSearches.size() > 0) {
				// When the only exception is the timeout and some sources succeeded, the message
				// reports a timeout rather than a failed search.
				if (rethrow && exceptions.size() == 1) {
					throw new SearchFailedException(
							"Domain ["
									+ getDomain()
									+ "] timed out while searching ["
									+ failed
									+ "] failed, but searches at [" + succeeded
									+ "] succeeded", exceptions,
							validSearches, invalidSearches);

				} else {
					throw new SearchFailedException("Domain ["
							+ getDomain() + "] had partial failure searching at ["
							+ failed + "] failed, but searches at ["
							+ succeeded + "] succeeded", exceptions,
							validSearches, invalidSearches);
				}
			} else
				throw new SearchFailedException("Domain [" + getDomain()
						+ "] failed to searches at " + failed + " "
						+ invalidSearches, exceptions, validSearches,
						invalidSearches);
		}
		// Reached only when no task failed and the wait did not time out. The second stamp and the
		// event therefore mark a fully successful refresh.
		lastChecked = System.currentTimeMillis();

		DispatcherSupport.getInstance().fireDomainsEvent(this, DomainsEvent.POPULARITY_INITIALIZED);

	}

	/**
	 * Runs the per-keyword overload once for each term in the configured expression, in order, and
	 * stops at the first exception.
	 */
	public synchronized void initializeRank(final DomainConfig config,
			final TaskAborter aborter, final ProgressUpdater pu)
			throws IOException {
		if (isAvailable())
			return;
		if (config == null)
			throw new IllegalArgumentException("Null domain-config");
		// Splits on commas, semicolons, spaces and line breaks, so "cheap flights; travel" yields
		// three keywords: cheap, flights and travel.
		String[] keywords = StringHelper.split(config.getExpression(), ",; \r\n");
		for (int i = 0; keywords != null && i < keywords.length; i++) {
			// Abort is checked only between keywords. A keyword already being searched is not
			// stopped from here.
			if (aborter != null && aborter.isAbort())
				throw new AbortException("initializeRank(" + keywords[i]
						+ ") aborted");
			// Each call returns early once isRankInitialized holds, so a later keyword only
			// searches sources whose rank is still negative.
			initializeRank(config, aborter, pu, keywords[i]);
		}
	}

	/**
	 * Same task-and-wait scheme as initializePopularity, but each search looks for the domain
	 * within the keyword's results and fills both the popularity count and the rank of the source.
	 */
	public synchronized void initializeRank(final DomainConfig config,
			final TaskAborter aborter, final ProgressUpdater pu, final String keyword)
			throws IOException {
		if (isAvailable())
			return;
		if (config == null)
			throw new IllegalArgumentException("Null domain-config");

		if (!hasDomain())
			throw new IllegalArgumentException("Null domain");

		if (keyword == null || keyword.length() == 0)
			throw new IllegalArgumentException("Keywords not specified");

		// No stale reset happens here. Ranks already filled are kept whatever their age, and only
		// missing enabled ranks trigger searches.
		if (isRankInitialized(config)) {
			if (ConfigManager.getInstance().isDebug())
				DomainMain.getInstance().debug(
						"DomainEntry.initializeRank"
								+ " already initialized, last checked at "
								+ dateF.format(new Date(lastChecked))
								+ " is within "
								+ ConfigManager.getInstance().getCacheTimeout());

			return;
		}
		if (pu != null)
			pu.updateProgress("Processing " + domain, -1);

		final ArrayList exceptions = newSyncList();

		final ArrayList validSearches = newSyncList();

		final ArrayList invalidSearches = newSyncList();

		final StringBuffer failed = new StringBuffer();

		final StringBuffer succeeded = new StringBuffer();

		final ArrayList done = newSyncList();

		final Count todo = new Count();

		// As in initializePopularity, stamping before the searches means a failed run leaves
		// lastChecked at its start time.
		lastChecked = System.currentTimeMillis();

		int maxResults = (config.getMaxResults() < 20) ? 20 : config
				.getMaxResults();
		if (altavistaRank < 0 && config.isAltavista()) {
			todo.incr();
			tpool.allocateThread(new Runnable() {
				public void run() {
					long start = System.currentTimeMillis();
					try {
						if (pu != null)
							pu.updateProgress("Processing " + domain + " for "
									+ "Altavista" + " [" + done.size()
									+ "/" + todo + "]", -1);

						// The keyword is the query and the domain the target. ranks[0] overwrites
						// the popularity field and ranks[1] becomes the rank, so a rank search
						// also replaces counts gathered by initializePopularity.
						int[] ranks = DomainHelper.rankAltaVista(keyword,
								domain, maxResults, aborter);
						if (ranks != null && ranks.length == 2) {
							altavistaPopularity = ranks[0];
							altavistaRank = ranks[1];
						}

						validSearches.add("Altavista");
						append(succeeded, "Altavista");
					} catch (Exception ex) {
						exceptions.add(ex);
						invalidSearches.add("Altavista");
						append(failed, "Altavista");
					} finally {
						done.add("Altavista");
						if (pu != null)
							pu.updateProgress("Processed " + domain + " for "
									+ "Altavista" + " [" + done.size()
									+ "/" + todo + "]", -1);

						long delta = System.currentTimeMillis() - start;
						if (delta > 5000) {
							DomainMain.getInstance().debug(
									"DomainEntry.initializeRank(" + domain
											+ ") took " + delta
											+ " millis to access "
											+ "Altavista");
						}
					}
				}
			});
		}
		if (allthewebRank < 0 && config.isAlltheweb()) {
			todo.incr();
			tpool.allocateThread(new Runnable() {
				public void run() {
					long start = System.currentTimeMillis();
					try {
						if (pu != null)
							pu.updateProgress("Processing " + domain + " for "
									+ "AllTheWeb" + " [" + done.size()
									+ "/" + todo + "]", -1);

						int[] ranks = DomainHelper.rankAlltheweb(keyword,
								domain, maxResults, aborter);
						if (ranks != null && ranks.length == 2) {
							allthewebPopularity = ranks[0];
							allthewebRank = ranks[1];
						}

						validSearches.add("AllTheWeb");
						append(succeeded, "AllTheWeb");
					} catch (Exception ex) {
						exceptions.add(ex);
						invalidSearches.add("AllTheWeb");
						append(failed, "AllTheWeb");
					} finally {
						done.add("AllTheWeb");
						if (pu != null)
							pu.updateProgress("Processed " + domain + " for "
									+ "AllTheWeb" + " [" + done.size()
									+ "/" + todo + "]", -1);

						long delta = System.currentTimeMillis() - start;
						if (delta > 5000) {
							DomainMain.getInstance().debug(
									"DomainEntry.initializeRank(" + domain
											+ ") took " + delta
											+ " millis to access "
											+ "AllTheWeb");
						}
					}
				}
			});
		}
		if (hotbotRank < 0 && config.isHotbot()) {
			todo.incr();
			tpool.allocateThread(new Runnable() {
				public void run() {
					long start = System.currentTimeMillis();
					try {
						if (pu != null)
							pu.updateProgress("Processing " + domain + " for "
									+ "Hotbot" + " [" + done.size()
									+ "/" + todo + "]", -1);

						int[] ranks = DomainHelper.rankHotbot(keyword, domain,
								maxResults, aborter);
						if (ranks != null && ranks.length == 2) {
							hotbotPopularity = ranks[0];
							hotbotRank = ranks[1];
						}

						validSearches.add("Hotbot");
						append(succeeded, "Hotbot");
					} catch (Exception ex) {
						exceptions.add(ex);
						invalidSearches.add("Hotbot");
						append(failed, "Hotbot");
					} finally {
						done.add("Hotbot");
						if (pu != null)
							pu.updateProgress("Processed " + domain + " for "
									+ "Hotbot" + " [" + done.size() + "/"
									+ todo + "]", -1);

						long delta = System.currentTimeMillis() - start;
						if (delta > 5000) {
							DomainMain.getInstance().debug(
									"DomainEntry.initializeRank(" + domain
											+ ") took " + delta
											+ " millis to access "
											+ "Hotbot");
						}
					}
				}
			});
		}
		if (aolRank < 0 && config.isAol()) {
			todo.incr();
			tpool.allocateThread(new Runnable() {
				public void run() {
					long start = System.currentTimeMillis();
					try {
						if (pu != null)
							pu.updateProgress("Processing " + domain + " for "
									+ "AOL" + " [" + done.size() + "/"
									+ todo + "]", -1);

						int[] ranks = DomainHelper.rankAol(keyword, domain,
								maxResults, aborter);
						if (ranks != null && ranks.length == 2) {
							aolPopularity = ranks[0];
							aolRank = ranks[1];
						}

						validSearches.add("AOL");
						append(succeeded, "AOL");
					} catch (Exception ex) {
						exceptions.add(ex);
						invalidSearches.add("AOL");
						append(failed, "AOL");
					} finally {
						done.add("AOL");
						if (pu != null)
							pu.updateProgress("Processed " + domain + " for "
									+ "AOL" + " [" + done.size() + "/"
									+ todo + "]", -1);

						long delta = System.currentTimeMillis() - start;
						if (delta > 5000) {
							DomainMain.getInstance()
									.debug(
											"DomainEntry.initializeRank("
													+ domain + ") took "
													+ delta
													+ " millis to access "
													+ "AOL");
						}
					}
				}
			});
		}
		if (yahooRank < 0 && config.isYahoo()) {
			todo.incr();
			tpool.allocateThread(new Runnable() {
				public void run() {
					long start = System.currentTimeMillis();
					try {
						if (pu != null)
							pu.updateProgress("Processing " + domain + " for "
									+ "Yahoo" + " [" + done.size() + "/"
									+ todo + "]", -1);

						// false selects the general search. This method has no directory variant,
						// so yahooDirPopularity is never touched here.
						int[] ranks = DomainHelper.rankYahoo(false, keyword,
								domain, maxResults, aborter);
						if (ranks != null && ranks.length == 2) {
							yahooPopularity = ranks[0];
							yahooRank = ranks[1];
						}

						validSearches.add("Yahoo");
						append(succeeded, "Yahoo");
					} catch (Exception ex) {
						exceptions.add(ex);
						invalidSearches.add("Yahoo");
						append(failed, "Yahoo");
					} finally {
						done.add("Yahoo");
						if (pu != null)
							pu.updateProgress("Processed " + domain + " for "
									+ "Yahoo" + " [" + done.size() + "/"
									+ todo + "]", -1);

						long delta = System.currentTimeMillis() - start;
						if (delta > 5000) {
							DomainMain.getInstance()
									.debug(
											"DomainEntry.initializeRank("
													+ domain + ") took "
													+ delta
													+ " millis to access "
													+ "Yahoo");
						}
					}
				}
			});
		}
		if (lycosRank < 0 && config.isLycos()) {
			todo.incr();
			tpool.allocateThread(new Runnable() {
				public void run() {
					long start = System.currentTimeMillis();
					try {
						if (pu != null)
							pu.updateProgress("Processing " + domain + " for "
									+ "Lycos" + " [" + done.size() + "/"
									+ todo + "]", -1);

						int[] ranks = DomainHelper.rankLycos(keyword, domain,
								maxResults, aborter);
						if (ranks != null && ranks.length == 2) {
							lycosPopularity = ranks[0];
							lycosRank = ranks[1];
						}

						validSearches.add("Lycos");
						append(succeeded, "Lycos");
					} catch (Exception ex) {
						exceptions.add(ex);
						invalidSearches.add("Lycos");
						append(failed, "Lycos");
					} finally {
						done.add("Lycos");
						if (pu != null)
							pu.updateProgress("Processed " + domain + " for "
									+ "Lycos" + " [" + done.size() + "/"
									+ todo + "]", -1);

						long delta = System.currentTimeMillis() - start;
						if (delta > 5000) {
							DomainMain.getInstance()
									.debug(
											"DomainEntry.initializeRank("
													+ domain + ") took "
													+ delta
													+ " millis to access "
													+ "Lycos");
						}
					}
				}
			});
		}
		if (googleRank < 0 && config.isGoogle()) {
			todo.incr();
			tpool.allocateThread(new Runnable() {
				public void run() {
					long start = System.currentTimeMillis();
					try {
						if (pu != null)
							pu.updateProgress("Processing " + domain + " for "
									+ "Google" + " [" + done.size() + "/"
									+ todo + "]", -1);

						int[] ranks = DomainHelper.rankGoogle(false, keyword,
								domain, maxResults, aborter);
						if (ranks != null && ranks.length == 2) {
							googlePopularity = ranks[0];
							googleRank = ranks[1];
						}

						validSearches.add("Google");
						append(succeeded, "Google");
					} catch (Exception ex) {
						exceptions.add(ex);
						invalidSearches.add("Google");
						append(failed, "Google");
					} finally {
						done.add("Google");
						if (pu != null)
							pu.updateProgress("Processed " + domain + " for "
									+ "Google" + " [" + done.size() + "/"
									+ todo + "]", -1);

						long delta = System.currentTimeMillis() - start;
						if (delta > 5000) {
							DomainMain.getInstance()
									.debug(
											"DomainEntry.initializeRank("
													+ domain + ") took "
													+ delta
													+ " millis to access "
													+ "Google");
						}
					}
				}
			});
		}
		if (looksmartRank < 0 && config.isLooksmart()) {
			todo.incr();
			tpool.allocateThread(new Runnable() {
				public void run() {
					long start = System.currentTimeMillis();
					try {
						if (pu != null)
							pu.updateProgress("Processing " + domain + " for "
									+ "LookSmart" + " [" + done.size()
									+ "/" + todo + "]", -1);

						int[] ranks = DomainHelper.rankLooksmart(keyword, domain,
								maxResults, aborter);
						if (ranks != null && ranks.length == 2) {
							looksmartPopularity = ranks[0];
							looksmartRank = ranks[1];
						}

						validSearches.add("LookSmart");
						append(succeeded, "LookSmart");
					} catch (Exception ex) {
						exceptions.add(ex);
						invalidSearches.add("LookSmart");
						append(failed, "LookSmart");
					} finally {
						done.add("LookSmart");
						if (pu != null)
							pu.updateProgress("Processed " + domain + " for "
									+ "LookSmart" + " [" + done.size()
									+ "/" + todo + "]", -1);

						long delta = System.currentTimeMillis() - start;
						if (delta > 5000) {
							DomainMain.getInstance().debug(
									"DomainEntry.initializeRank("
											+ domain + ") took " + delta
											+ " millis to access "
											+ "LookSmart");
						}
					}
				}
			});
		}
		if (teomaRank < 0 && config.isTeoma()) {
			todo.incr();
			tpool.allocateThread(new Runnable() {
				public void run() {
					long start = System.currentTimeMillis();
					try {
						if (pu != null)
							pu.updateProgress("Processing " + domain + " for "
									+ "Teoma" + " [" + done.size()
									+ "/" + todo + "]", -1);

						int[] ranks = DomainHelper.rankTeoma(keyword, domain,
								maxResults, aborter);
						if (ranks != null && ranks.length == 2) {
							teomaPopularity = ranks[0];
							teomaRank = ranks[1];
						}

						validSearches.add("Teoma");
						append(succeeded, "Teoma");
					} catch (Exception ex) {
						exceptions.add(ex);
						invalidSearches.add("Teoma");
						append(failed, "Teoma");
					} finally {
						done.add("Teoma");
						if (pu != null)
							pu.updateProgress("Processed " + domain + " for "
									+ "Teoma" + " [" + done.size() + "/"
									+ todo + "]", -1);

						long delta = System.currentTimeMillis() - start;
						if (delta > 5000) {
							DomainMain.getInstance().debug(
									"DomainEntry.initializeRank(" + domain
											+ ") took " + delta
											+ " millis to access "
											+ "Teoma");
						}
					}
				}
			});
		}
		if (dmozRank < 0 && config.isDmoz()) {
			todo.incr();
			tpool.allocateThread(new Runnable() {
				public void run() {
					long start = System.currentTimeMillis();
					try {
						if (pu != null)
							pu.updateProgress("Processing " + domain + " for "
									+ "Dmoz" + " [" + done.size() + "/"
									+ todo + "]", -1);

						int[] ranks = DomainHelper.rankDmoz(false, keyword,
								domain, maxResults, aborter);
						if (ranks != null && ranks.length == 2) {
							dmozPopularity = ranks[0];
							dmozRank = ranks[1];
						}

						validSearches.add("Dmoz");
						append(succeeded, "Dmoz");
					} catch (Exception ex) {
						exceptions.add(ex);
						invalidSearches.add("Dmoz");
						append(failed, "Dmoz");
					} finally {
						done.add("Dmoz");
						if (pu != null)
							pu.updateProgress("Processed " + domain + " for "
									+ "Dmoz" + " [" + done.size() + "/"
									+ todo + "]", -1);

						long delta = System.currentTimeMillis() - start;
						if (delta > 5000) {
							DomainMain.getInstance().debug(
									"DomainEntry.initializeRank(" + domain
											+ ") took " + delta
											+ " millis to access "
											+ "Dmoz");
						}
					}
				}
			});
		}
		if (msnRank < 0 && config.isMsn()) {
			todo.incr();
			tpool.allocateThread(new Runnable() {
				public void run() {
					long start = System.currentTimeMillis();
					try {
						if (pu != null)
							pu.updateProgress("Processing " + domain + " for "
									+ "Msn" + " [" + done.size() + "/"
									+ todo + "]", -1);

						int[] ranks = DomainHelper.rankMsn(keyword, domain,
								maxResults, aborter);
						if (ranks != null && ranks.length == 2) {
							msnPopularity = ranks[0];
							msnRank = ranks[1];
						}

						validSearches.add("Msn");
						append(succeeded, "Msn");
					} catch (Exception ex) {
						exceptions.add(ex);
						invalidSearches.add("Msn");
						append(failed, "Msn");
					} finally {
						done.add("Msn");
						if (pu != null)
							pu.updateProgress("Processed " + domain + " for "
									+ "Msn" + " [" + done.size() + "/"
									+ todo + "]", -1);

						long delta = System.currentTimeMillis() - start;
						if (delta > 5000) {
							DomainMain.getInstance().debug(
									"DomainEntry.initializeRank("
											+ domain + ") took " + delta
											+ " millis to access "
											+ "Msn");
						}
					}
				}
			});
		}
		long startTime = System.currentTimeMillis();
		// Same scaling as initializePopularity: request timeout times the number of queued tasks.
		long searchTimeout = ConfigManager.getInstance()
				.getMaxNetRequestTimeout()
				* todo.count;
		if (ConfigManager.getInstance().isDebug())
			DomainMain.getInstance().debug(
					"DomainEntry.initializeRank begin processing " + domain
							+ ", todo " + todo);

		// wait for all searches to finish or the overall timeout to expire
		while (done.size() != todo.count) {
			try {
				Thread.currentThread().sleep(1000);
			} catch (InterruptedException ie) {
			}
			long currentTime = System.currentTimeMillis();
			long delta = currentTime - startTime;
			// On timeout an IOException is added and the wait ends. Unlike initializePopularity,
			// no flag marks the timeout, so it only changes the exception count.
			if (delta > searchTimeout) {
				exceptions
						.add(new IOException("Domain search-request timed out ["
								+ delta + "]"));
				break;
			}
		}
		long currentTime = System.currentTimeMillis();
		long delta = currentTime - startTime;
		if (ConfigManager.getInstance().isDebug())
			DomainMain.getInstance().debug(
					"DomainEntry.initializeRank searching " + succeeded + " [" + failed
							+ "] in " + delta);

		// Any exception, timeout included, makes the call throw. The message depends only on
		// whether some source succeeded.
		if (exceptions.size() > 0) {
			if (validSearches.size() > 0)
				throw new SearchFailedException("Some of the searches at ["
						+ failed + "] failed, but searches at " + succeeded
						+ " succeeded", exceptions, validSearches,
						invalidSearches);
			else
				throw new SearchFailedException("Unable to searches at ["
						+ failed + "] failed", exceptions, validSearches,
						invalidSearches);
		}
		// Stamp and RANK_INITIALIZED event happen only when every search of this keyword
		// succeeded.
		lastChecked = System.currentTimeMillis();

		DispatcherSupport.getInstance().fireDomainsEvent(this, DomainsEvent.RANK_INITIALIZED);

	}

	public TrackDomainEntry copyAsTrack() {
		// Passes every scalar field in constructor order. whoisInfo is not passed, so the copy
		// starts without whois data.
		TrackDomainEntry track = new TrackDomainEntry(domain, status, date,
				lastChecked, lastNotified, allthewebPopularity,
				altavistaPopularity, pagerank, alexaRank, hotbotPopularity,
				yahooPopularity, lycosPopularity, teomaPopularity,
				looksmartPopularity, dmozPopularity, googlePopularity,
				msnPopularity, yahooRank, allthewebRank, hotbotRank,
				altavistaRank, lycosRank, dmozRank, googleRank, msnRank,
				yahooDirPopularity, dmozDirPopularity, aolPopularity, aolRank,
				teomaRank, looksmartRank, monitor, monitorDate,
				monitorAvailable, yahooCat, dmozCat);
		return track;
	}

	/**
	 * Builds a comma-separated name list for error messages without a leading comma, for example
	 * "Google,Msn".
	 */
	private static void append(StringBuffer buff, String cat) {
		if (buff.length() > 0)
			buff.append(',');
		buff.append(cat);
	}

	/**
	 * Only add and size are overridden as synchronized, the two calls the pool threads and the
	 * waiting caller make at the same time. Other ArrayList methods keep no lock.
	 */
	private static ArrayList newSyncList() {
		return new ArrayList() {
			public synchronized boolean add(Object o) {
				return super.add(o);
			}

			public synchronized int size() {
				return super.size();
			}
		};
	}

	/**
	 * One static formatter serves formatting, parsing and debug output. Its declaration must stay
	 * above the static block at the end of the class, because static initializers run in textual
	 * order and that block calls setLenient on it.
	 */
	public static final SimpleDateFormat dateF = new SimpleDateFormat(
			"MM-dd-yy");

	/**
	 * Null only on objects built with the no-argument constructor, since setDomain never stores
	 * null.
	 */
	protected String domain;

	/**
	 * Starts as UNKNOWN (-1) until a constructor or setStatus assigns a code.
	 */
	protected int status = -1;

	protected long date;

	/**
	 * Epoch milliseconds of the last fetch start or successful finish. -1 after resetCounts.
	 * isStale compares it against the cache timeout.
	 */
	protected long lastChecked;

	protected long lastNotified;

	protected boolean monitor;

	protected boolean monitorAvailable;

	protected long monitorDate;

	protected String yahooCat;

	protected String dmozCat;

	/**
	 * -1 means not fetched. The initialization checks treat any negative value as missing,
	 * getAllPopularity skips it and exportString prints it.
	 */
	protected int pagerank = -1;

	protected int alexaRank = -1;

	protected int allthewebPopularity = -1;

	protected int altavistaPopularity = -1;

	protected int hotbotPopularity = -1;

	protected int aolPopularity = -1;

	protected int yahooDirPopularity = -1;

	protected int yahooPopularity = -1;

	protected int lycosPopularity = -1;

	protected int teomaPopularity = -1;

	protected int looksmartPopularity = -1;

	protected int dmozPopularity = -1;

	protected int dmozDirPopularity = -1;

	protected int googlePopularity = -1;

	protected int msnPopularity = -1;

	/**
	 * Rank fields are filled only by initializeRank, from the second element of each search
	 * result. 0 from importString counts as set, -1 as missing.
	 */
	protected int allthewebRank = -1;

	protected int altavistaRank = -1;

	protected int hotbotRank = -1;

	protected int yahooRank = -1;

	protected int lycosRank = -1;

	protected int dmozRank = -1;

	protected int googleRank = -1;

	protected int msnRank = -1;

	protected int aolRank = -1;

	protected int teomaRank = -1;

	protected int looksmartRank = -1;

	// initialize ThreadPool
	private static ThreadPool tpool;

	static {
		// Lenient parsing lets parseDate accept out-of-range fields by rolling them into the next
		// unit instead of throwing.
		dateF.setLenient(true);
		// Created when the class loads, so ConfigManager must be usable at that point. The pool
		// size comes from configuration, and every entry in the process shares these threads, so
		// concurrent initialize calls on different entries compete for them.
		tpool = new ThreadPool(new ThreadGroup("DomainEntries"),
				ConfigManager.getInstance().getDomainThreads());
		// At most five idle threads are kept.
		tpool.setMaxIdleThreads(5);
	}

}

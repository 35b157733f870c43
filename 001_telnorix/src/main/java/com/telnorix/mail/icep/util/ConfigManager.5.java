package com.telnorix.mail.icep.util;
import com.telnorix.mail.icep.Account;
import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.mail.icep.filters.AbstractFilter;
import com.telnorix.mail.icep.license.LicenseManager;
import com.telnorix.mail.persist.IndexEntry;
import com.telnorix.util.SmtpUtil;
import com.telnorix.util.holder.BooleanHolder;
import com.sun.mail.pop3.POP3Folder;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;

/**
 * This class is responsible for managing configuration for PlexMailSystem.
 */
public class ConfigManager {
	protected static boolean testDebug;
	public static final char fileSeparator;
	protected static File CONFIG_FILE;
	protected Properties properties;
	protected boolean trace;
	protected boolean debug;
	protected boolean sessionDebug;
	protected boolean verbose;
	protected boolean devHost;
	protected String spammersReplyFile;
	protected String ignorantReplyFile;
	protected String tldReplyFile;
	protected String dsslReplyFile;
	protected String dsblReplyFile;
	protected String dnsblReplyFile;
	protected String spewsReplyFile;
	protected String razorReplyFile;
	protected String fivetenReplyFile;
	protected String rfcignorantReplyFile;
	protected String visiReplyFile;
	protected String mbit2ReplyFile;
	protected String spamcopReplyFile;
	protected String monkeysReplyFile;
	protected String sblReplyFile;
	protected String blackholeReplyFile;
	protected String virusReplyFile;
	protected String adultWordsReplyFile;
	protected String spamPhrasesReplyFile;
	protected String orbsReplyFile;
	protected String rblReplyFile;
	protected String dulReplyFile;
	protected String rssReplyFile;
	protected String fakeUnknownUserReplyFile;
	protected File configDir;
	protected String localFolder;
	protected boolean debug2;
	protected boolean debug3;
	protected String messageIDHeader;
	protected String mailboxProtocol;
	protected PropertyChangeSupport pcs;
	protected boolean dirty;
	protected File propFile;
	protected boolean exit;

	public boolean getBooleanProperty(String property) {
		return getBooleanProperty(property, "false");
	}

	/**
	 * Anything other than "true" in any case, after trimming, reads as false; the default keeps a
	 * missing key from causing a null dereference.
	 */
	public boolean getBooleanProperty(String property, String defaultValue) {
		return ((this.getProperty(property, defaultValue).trim()
				.equalsIgnoreCase("true")) ? true : false);
	}

	public int getIntegerProperty(String property) {
		return getIntegerProperty(property, null);
	}

	/**
	 * A missing key with no default returns -1; an unparseable stored value falls back to parsing
	 * the default.
	 */
	public int getIntegerProperty(String property, String defaultValue) {
		String value = this.getProperty(property, defaultValue);
		try {
			return Integer.parseInt(value);
		} catch (RuntimeException exp) {
			if (value == null) {
				return -1;
			} else {
				return Integer.parseInt(defaultValue);
			}
		}
	}

	public void setBooleanProperty(String property, boolean flag) {
		setProperty(property, String.valueOf(flag));
	}

	public void setIntegerProperty(String property, int value) {
		setProperty(property, String.valueOf(value));
	}

	static long parsePeriod(String period) {
		return parsePeriod(period, -1);
	}

	/**
	 * The number before the first unit letter is scaled to milliseconds, e.g. "2h" gives
	 * 2*60*60*1000 = 7200000 and "1d" gives 86400000.
	 */
	static long parsePeriod(String period, long defaultValue) {
		// Any failure, including a null period or a malformed number, yields the default.
		long time = defaultValue;
		try {
			period = period.toLowerCase();

			int pos = -1;
			// Units are checked in the order d, h, m, s, so a string holding several letters takes
			// the first matching unit in that order.
			if ((pos = period.indexOf('d')) != -1) { // days
				time = ((long) Long.parseLong(period.substring(0, pos)))
						* 24 * 60 * 60 * 1000;
			} else if ((pos = period.indexOf('h')) != -1) { // hours
				time = ((long) Long.parseLong(period.substring(0, pos))) * 60
						* 60 * 1000;
			} else if ((pos = period.indexOf('m')) != -1) { // minutes
				time = ((long) Long.parseLong(period.substring(0, pos))) * 60
						* 1000;
			} else if ((pos = period.indexOf('s')) != -1) { // seconds
				time = ((long) Long.parseLong(period.substring(0, pos))) * 1000;
			} else { // millis
				// Bare numbers are milliseconds and must fit in an int, or the default is
				// returned.
				time = Integer.parseInt(period);
			}
		} catch (Throwable t) {
			time = defaultValue;
		}

		return time;
	}

	public int getSleepBeforeFilterExit() {
		return getIntegerProperty("mailicep.sleepBeforeFilterExit", "50");
	}

	public String getProperty(String name) {
		return getProperty(name, null);
	}

	/**
	 * A missing key is stored with its default, so later reads and the next save see it, but this
	 * neither sets dirty nor fires a change event.
	 */
	public String getProperty(String name, String defaultValue) {
		// Only the Properties table is consulted, so a null default with a missing key returns
		// null.
		String value = (String) properties.getProperty(name);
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
		String oldValue = (String) properties.getProperty(name);
		properties.setProperty(name, value);
		// Dirty is raised before listeners run, so a listener that saves sees the change as
		// pending.
		dirty = true;

		// PropertyChangeSupport fires nothing when the old and new values are equal and non-null.
		pcs.firePropertyChange(name, oldValue, value);
	}

	/**
	 * The directory is resolved once under the install dir and then checked on every call; it must
	 * exist, be a directory, and be readable and writable, or a RuntimeException is thrown.
	 */
	public File getConfigDir() {
		if (configDir == null) {
			configDir = new File(LicenseManager.getInstance().getInstallDir(),
					"data");
		}

		if ((configDir == null) || (configDir.exists() == false)) {
			throw new RuntimeException(
					"Non existant config directory "
							+ configDir);
		} else if (configDir.isDirectory() == false) {
			throw new RuntimeException(
					"Non a legal config directory "
							+ configDir);
		}
		if (configDir.canRead() == false || configDir.canWrite() == false) {
			throw new RuntimeException(
					"Illegal permissions for config directory "
							+ configDir);
		}
		return configDir;
	}

	public Properties getProperties() {
		return properties;
	}

	public boolean isImportCertificateWithEncryptedEmail() {
		return getBooleanProperty(
				"mailicep.importCertWithEncryptedEmail", "true");
	}

	public void setImportCertificateWithEncryptedEmail(boolean value) {
		setProperty("mailicep.importCertWithEncryptedEmail",
				String.valueOf(value));
	}

	public boolean isSendCertificateWithEncryptedEmail() {
		return getBooleanProperty(
				"mailicep.sendCertWithEncryptedEmail", "true");
	}

	public void setSendCertificateWithEncryptedEmail(boolean value) {
		setProperty("mailicep.sendCertWithEncryptedEmail",
				String.valueOf(value));
	}

	public boolean isSessionDebug() {
		return sessionDebug;
	}

	public void setSessionDebug(boolean sessionDebug) {
		this.sessionDebug = sessionDebug;
	}

	public boolean isDebug() {
		return debug;
	}

	public boolean isDebug2() {
		return debug2;
	}

	public boolean isDebug3() {
		return debug3;
	}

	public boolean isDevHost() {
		return devHost;
	}
	
	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public boolean isTrace() {
		return trace;
	}

	public void setTrace(boolean trace) {
		this.trace = trace;
	}

	public boolean isVerbose() {
		return verbose;
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	public String getSpammersReplyFile() {
		if (spammersReplyFile == null) {
			spammersReplyFile = makeFilename(getProperty(
					"mailicep.filter.spammers.reply.file", "spammers.reply")
					.trim());
		}
		return spammersReplyFile;
	}

	public String getVirusReplyFile() {
		if (virusReplyFile == null) {
			virusReplyFile = makeFilename(getProperty(
					"mailicep.filter.virus.reply.file", "virus.reply").trim());
		}
		return virusReplyFile;
	}
	
	public String getCacheFile() {
		return makeFilename("mailicep.cache");
	}

	public String getAdultWordsReplyFile() {
		if (adultWordsReplyFile == null) {
			adultWordsReplyFile = makeFilename(getProperty(
					"mailicep.filter.adult.words.reply.file",
					"adult.words.reply").trim());
		}
		return adultWordsReplyFile;
	}

	public String getSpamPhrasesReplyFile() {
		if (spamPhrasesReplyFile == null) {
			spamPhrasesReplyFile = makeFilename(getProperty(
					"mailicep.filter.spam.phrases.reply.file",
					"spam.phrases.reply").trim());
		}
		return spamPhrasesReplyFile;
	}

	public String getIgnorantReplyFile() {
		if (ignorantReplyFile == null) {
			ignorantReplyFile = makeFilename(getProperty(
					"mailicep.filter.ignorant.reply.file", "ignorant.reply")
					.trim());
		}
		return ignorantReplyFile;
	}

	public String getDsslReplyFile() {
		if (dsslReplyFile == null) {
			dsslReplyFile = makeFilename(getProperty(
					"mailicep.filter.dssl.reply.file", "dssl.reply").trim());
		}
		return dsslReplyFile;
	}

	public String getTldReplyFile() {
		if (tldReplyFile == null) {
			tldReplyFile = makeFilename(getProperty(
					"mailicep.filter.tld.reply.file", "tld.reply").trim());
		}
		return tldReplyFile;
	}

	public String getDsblReplyFile() {
		if (dsblReplyFile == null) {
			dsblReplyFile = makeFilename(getProperty(
					"mailicep.filter.dsbl.reply.file", "dsbl.reply").trim());
		}
		return dsblReplyFile;
	}

	public String getDnsblReplyFile() {
		if (dnsblReplyFile == null) {
			dnsblReplyFile = makeFilename(getProperty(
					"mailicep.filter.dnsbl.reply.file", "dnsbl.reply").trim());
		}
		return dnsblReplyFile;
	}

	public String getSpewsReplyFile() {
		if (spewsReplyFile == null) {
			spewsReplyFile = makeFilename(getProperty(
					"mailicep.filter.spews.reply.file", "spews.reply").trim());
		}
		return spewsReplyFile;
	}

	public String getRazorReplyFile() {
		if (razorReplyFile == null) {
			razorReplyFile = makeFilename(getProperty(
					"mailicep.filter.razor.reply.file", "razor.reply").trim());
		}
		return razorReplyFile;
	}

	public String getFivetenReplyFile() {
		if (fivetenReplyFile == null) {
			fivetenReplyFile = makeFilename(getProperty(
					"mailicep.filter.fiveten.reply.file", "fiveten.reply")
					.trim());
		}
		return fivetenReplyFile;
	}

	public String getRfcignorantReplyFile() {
		if (rfcignorantReplyFile == null) {
			rfcignorantReplyFile = makeFilename(getProperty(
					"mailicep.filter.rfcignorant.reply.file",
					"rfcignorant.reply").trim());
		}
		return rfcignorantReplyFile;
	}

	public String getVisiReplyFile() {
		if (visiReplyFile == null) {
			visiReplyFile = makeFilename(getProperty(
					"mailicep.filter.visi.reply.file", "visi.reply").trim());
		}
		return visiReplyFile;
	}

	public String getMbit2ReplyFile() {
		if (mbit2ReplyFile == null) {
			mbit2ReplyFile = makeFilename(getProperty(
					"mailicep.filter.mbit2.reply.file", "mbit2.reply").trim());
		}
		return mbit2ReplyFile;
	}

	public String getSpamcopReplyFile() {
		if (spamcopReplyFile == null) {
			spamcopReplyFile = makeFilename(getProperty(
					"mailicep.filter.spamcop.reply.file", "spamcop.reply")
					.trim());
		}
		return spamcopReplyFile;
	}

	public String getMonkeysReplyFile() {
		if (monkeysReplyFile == null) {
			monkeysReplyFile = makeFilename(getProperty(
					"mailicep.filter.monkeys.reply.file", "monkeys.reply")
					.trim());
		}
		return monkeysReplyFile;
	}

	public String getSblReplyFile() {
		if (sblReplyFile == null) {
			sblReplyFile = makeFilename(getProperty(
					"mailicep.filter.sbl.reply.file", "sbl.reply").trim());
		}
		return sblReplyFile;
	}

	public String getBlackholeReplyFile() {
		if (blackholeReplyFile == null) {
			blackholeReplyFile = makeFilename(getProperty(
					"mailicep.filter.blackhole.reply.file", "blackhole.reply")
					.trim());
		}
		return blackholeReplyFile;
	}

	public String getOrbsReplyFile() {
		if (orbsReplyFile == null) {
			orbsReplyFile = makeFilename(getProperty(
					"mailicep.filter.orbs.reply.file", "orbs.reply").trim());
		}
		return orbsReplyFile;
	}

	public String getRblReplyFile() {
		if (rblReplyFile == null) {
			rblReplyFile = makeFilename(getProperty(
					"mailicep.filter.rbl.reply.file", "rbl.reply").trim());
		}
		return rblReplyFile;
	}

	public String getDulReplyFile() {
		if (dulReplyFile == null) {
			dulReplyFile = makeFilename(getProperty(
					"mailicep.filter.dul.reply.file", "dul.reply").trim());
		}
		return dulReplyFile;
	}

	public String getRssReplyFile() {
		if (rssReplyFile == null) {
			rssReplyFile = makeFilename(getProperty(
					"mailicep.filter.rss.reply.file", "rss.reply").trim());
		}
		return rssReplyFile;
	}

	public String getFakeUnknownUserReplyFile() {
		if (fakeUnknownUserReplyFile == null) {
			fakeUnknownUserReplyFile = makeFilename(getProperty(
					"mailicep.fake.unknown.user.reply.file",
					"fake_unknown_user.reply").trim());
		}
		return fakeUnknownUserReplyFile;
	}

	/**
	 * Resolves a configured name to a path: "~" maps to the user's home, "." and "./x" to the
	 * working directory, and other relative names to the config directory.
	 */
	public String makeFilename(String filename) {
		if (filename == null) {
			throw new IllegalArgumentException("Null filename");
		}
		filename = filename.trim();
		if (filename.length() == 0) {
			throw new IllegalArgumentException("Empty filename");
		}
		// Calling getConfigDir here sets configDir and fails early when the directory is unusable.
		if (configDir == null) {
			getConfigDir();
		}
		// Forward slashes become the platform separator first, so "./x" is matched with either
		// slash below.
		filename = filename.replace('/', fileSeparator);

		if (filename.startsWith("~")) {
			// home directory
			filename = System.getProperty("user.home") + fileSeparator
					+ filename.substring(1);
		} else if (filename.startsWith(".")) {
			// current working directory
			String userDir = System.getProperty("user.dir");
			// A lone "." becomes the working directory followed by a separator and ".".
			if (filename.length() == 1) {
				filename = userDir + fileSeparator + filename;
			} else if (filename.length() > 1
					&& (filename.charAt(1) == '/' || filename.charAt(1) == '\\')) {
				if (filename.length() == 2) {
					filename = userDir;
				} else {
					filename = userDir + fileSeparator + filename.substring(2);
				}
			} else {
				// Names such as ".hidden" are dotfiles, not working-directory paths, so they go to
				// the config directory.
				if (configDir != null && configDir.getPath().length() > 0) {
					filename = configDir.getAbsolutePath() + fileSeparator
							+ filename;
				}
			}
		} else if ((filename.indexOf(':') == -1)
				&& (filename.charAt(0) != fileSeparator)) { // not absolute
			// relative names are resolved against the config directory
			if (configDir != null && configDir.getPath().length() > 0) {
				filename = configDir.getAbsolutePath() + fileSeparator
						+ filename;
			}
		}
		return filename;
	}

	public synchronized void forceSave() throws IOException {
		forceSave(this.propFile);
	}

	/**
	 * Raises dirty before saving so callers can force a write of unchanged settings.
	 */
	public synchronized void forceSave(File file) throws IOException {
		dirty = true;
		saveProperties(file);
	}

	public void setExit() {
		this.exit = true;
	}

	/**
	 * Nothing is written once setExit has been called or when no properties are loaded.
	 */
	public synchronized void saveProperties() throws IOException {
		if (exit) {
			return;
		}
		if (properties.size() == 0) {
			return;
		}
		// Dirty is cleared before the write, so a failed write is not retried by later dirty
		// checks.
		dirty = false;
		// The target file is chosen once: the static CONFIG_FILE if set, else
		// data/mailicep.properties under the install dir; it stays null otherwise and the write is
		// skipped.
		if (propFile == null) {
			if (CONFIG_FILE != null) {
				propFile = CONFIG_FILE;
			} else if (LicenseManager.getInstance().isInstalled()) {
				propFile = new File(LicenseManager.getInstance()
						.getInstallDir(), "data" + fileSeparator
						+ "mailicep.properties");
			}
			if (testDebug) {
				System.out
						.println("--------saveProperties Config file " + propFile);
			}
		}

		// in JNLP no where to save properties except when installed
		if (!LicenseManager.isJnlpEnabled()
				|| LicenseManager.getInstance().isInstalled()) {
			saveProperties(propFile);
		}
	}

	public synchronized void saveProperties(File propFile) {
		if (exit) {
			return;
		}
		if (properties.size() == 0) {
			return;
		}
		if (propFile == null) {
			return;
		}
		// Write errors are printed and swallowed, so callers never see an IOException from here.
		try {
			OutputStream os = new BufferedOutputStream(
					new FileOutputStream(propFile));
			properties.store(os, "PlexMailer 6.4.8 Properties");
			os.close();
		} catch (Exception exp) {
			exp.printStackTrace(System.out);
		}
	}

	public String makeUsenetFile(Account account) {
		if (account == null) {
			throw new IllegalArgumentException("Null account");
		}

		String filename = "PlexMailerSystem_" + account.getAlphaNumericKey()
				+ "_" + "usenet.dat";

		return makeFilename(filename);
	}

	public String makeFilterIdFile(File mailbox) {
		String filename = "PlexMailerSystem_" + mailbox.getName() + "_"
				+ "filter_ids.dat";
		return makeFilename(filename);
	}

	public String makeFilterIdFile(Account account) {
		if (account == null) {
			throw new IllegalArgumentException("Null account");
		}
		String filename = "PlexMailerSystem_" + account.getAlphaNumericKey()
				+ "_" + "filter_ids.dat";
		return makeFilename(filename);
	}

	public String makeMboxIdFile(Account account) {
		if (account == null) {
			throw new IllegalArgumentException("Null account");
		}

		String filename = "PlexMailerSystem_" + account.getAlphaNumericKey()
				+ "_" + "mbox_ids.dat";
		return makeFilename(filename);
	}

	public String makeAccountFilterIdFile(Account account) {
		if (account == null) {
			throw new IllegalArgumentException("Null account");
		}

		String filename = "PlexMailerSystem_" + account.getAlphaNumericKey()
				+ "_" + "acct_ids.dat";
		return makeFilename(filename);
	}

	/**
	 * Builds a file name, not a path; it is returned without makeFilename. The inbox and a null
	 * folder add no suffix.
	 */
	public String makeMboxFolder(Account account, Folder folder) {
		if (account == null) {
			throw new IllegalArgumentException("Null account");
		}
		StringBuffer buf = new StringBuffer();
		// it is not inbox
		if (folder != null && folder.getName().equalsIgnoreCase("inbox") == false) {
			String name = folder.getName().toLowerCase();
			// we need to iterate over name and add only alpha numeric
			// characters followed by unicode values for non-alpha
			for (int i = 0; i < name.length(); i++) {
				if (Character.isLetterOrDigit(name.charAt(i))) {
					buf.append(name.charAt(i));
				} else {
					int uniCode = Character.getNumericValue(name.charAt(i));
					if (uniCode < 0) {
						uniCode = new Character(name.charAt(i)).hashCode();
					}
					// Char codes are never negative, so this throw is reached only if the hash is
					// negative.
					if (uniCode < 0) {
						throw new IllegalArgumentException(
								"Unable to find unicode/hashcode for " + name.charAt(i));
					}
					buf.append(String.valueOf(uniCode));
				}
			}
		}
		String filename = "PlexMailerSystem_" + account.getAlphaNumericKey()
				+ buf.toString() + "_" + "mbox.dat";
		return filename;
	}

	/**
	 * When the received date cannot be read, the epoch is used so the id still depends on the
	 * message and its size.
	 */
	public static String getUniqueID(Message msg) throws MessagingException {
		Date d = null;
		try {
			d = MessageUtils.getReceivedDate(msg);
		} catch (MessagingException exp) {
			d = new Date(0);
		}
		try {
			// Runtime failures give null instead of an exception.
			return IndexEntry.getUniqueID(msg, d.getTime(), msg.getSize());
		} catch (RuntimeException exp) {
			// nothing we can do
			return null;
		}
	}

	public String getMessageID(Message msg) {
		return getMessageID(msg, true);
	}

	/**
	 * The id source follows messageIDHeader: Message-ID uses getUniqueID, POP3 folders use the
	 * server UID, and others use the first X-UIDL header.
	 */
	public String getMessageID(Message msg, boolean removeDelim) {
		String id = null;
		try {
			Folder folder = msg.getFolder();
			if (messageIDHeader.equalsIgnoreCase("Message-ID")) {
				id = getUniqueID(msg);
			} else if (folder instanceof POP3Folder) {
				POP3Folder pop3 = (POP3Folder) folder;
				id = pop3.getUID(msg);
			} else {
				String uid[] = msg.getHeader("X-UIDL");
				id = uid[0];
			}
		} catch (Throwable exp) {
			// Any failure, including a missing X-UIDL header, is logged and leaves id null.
			ApplicationModel.getInstance().log("ConfigManager failed to find message-id", exp);
		}
		if (!removeDelim || id == null) {
			return id;
		}
		StringBuffer buf = new StringBuffer(id.length());

		// drop angle brackets and stop at the first whitespace
		for (int i = 0; (i < id.length()) && !Character.isWhitespace(id.charAt(i)); i++) {
			if (id.charAt(i) != '<' && id.charAt(i) != '>') {
				buf.append(id.charAt(i));
			}
		}
		return buf.toString();
	}

	/**
	 * Builds a new id from the current time and the first sender address and writes it back into
	 * the header chosen by messageIDHeader.
	 */
	public String makeMessageID(Message msg) {
		String id = null;
		try {
			Address[] from = MessageUtils.getAllFrom(msg);
			if (from != null && from.length > 0) {
				id = System.currentTimeMillis() + SmtpUtil.getEmail(from[0]);
				Folder folder = msg.getFolder();
				if (messageIDHeader.equalsIgnoreCase("Message-ID")) {
					msg.setHeader("Message-ID", id);
				} else if (folder instanceof POP3Folder) {
					// POP3 UIDs come from the server and cannot be written, so this falls through
					// to the time-and-host id below.
					throw new IllegalArgumentException("Cannot set uid");
				} else {
					msg.setHeader("X-UIDL", id);
				}
			}
		} catch (Throwable exp) {
			ApplicationModel.getInstance().debug("ConfiManager.makeMessageID failed: ", exp);
		}
		// Angle brackets are stripped the same way getMessageID strips them, so both forms compare
		// equal.
		if (id != null) {
			StringBuffer buf = new StringBuffer(id.length());
			// drop angle brackets
			for (int i = 0; i < id.length(); i++) {
				if (id.charAt(i) != '<' && id.charAt(i) != '>') {
					buf.append(id.charAt(i));
				}
			}
			return buf.toString();
		} else {
			String fromHost = "";
			try {
				BooleanHolder isValid = new BooleanHolder();
				fromHost = AbstractFilter
						.getOriginatingIp(msg, isValid).getHostName();
			} catch (Exception exp) {
				// host stays empty
			}

			// The 64 is added to the time numerically before the host is appended, e.g. time 1000
			// and host "h" give "1064h"; the host may be empty.
			return System.currentTimeMillis() + 64 + fromHost;
		}
	}

	public synchronized void addPropertyChangeListener(PropertyChangeListener l) {
		pcs.addPropertyChangeListener(l);
	}

	public synchronized void removePropertyChangeListener(
			PropertyChangeListener l) {
		pcs.removePropertyChangeListener(l);
	}

	public synchronized void addPropertyChangeListener(String property,
			PropertyChangeListener l) {
		pcs.addPropertyChangeListener(property, l);
	}

	public synchronized void removePropertyChangeListener(String property,
			PropertyChangeListener l) {
		pcs.removePropertyChangeListener(property, l);
	}

	public synchronized boolean hasListeners(String property) {
		return pcs.hasListeners(property);
	}

	public String getLocalFolder() {
		if (localFolder == null) {
			localFolder = mailboxProtocol
					+ "://"
					+ this.makeFilename(
							getProperty("mailicep.local.folder.name",
									"LocalFolders")).replace('\\', '/');
		}
		return localFolder;
	}

	/**
	 * The cached value is replaced directly, so a name set here is used as given and not resolved
	 * through makeFilename; a null name clears the cache without touching the stored property.
	 */
	public void setLocalFolder(String localFolderName) {
		dirty = true;
		this.localFolder = localFolderName;
		if (localFolderName != null) {
			setProperty("mailicep.local.folder.name", localFolderName);
		}
	}
}

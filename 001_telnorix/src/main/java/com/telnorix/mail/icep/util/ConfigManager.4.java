package com.telnorix.mail.icep.util;
import com.telnorix.locale.LocaleManager;
import com.telnorix.mail.icep.license.LicenseManager;
import com.telnorix.util.DebugTimer;
import com.telnorix.util.JarResources;
import com.telnorix.util.StringHelper;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;

/**
 * Central holder of mailicep.* settings. init() fills the Properties from one source, lets
 * matching system properties override them, then copies each value into a typed field, using the
 * default given at each read.
 */
public class ConfigManager {

	public static final String DEFAULT_SEND_READ_RECEIPT = SEND_READ_RECEIPT_STR[0];

	protected static boolean testDebug;
	public static final char fileSeparator;
	protected static File CONFIG_FILE;

	// to handle global properties
	protected Properties properties;

	protected boolean trace;
	protected boolean debug;
	protected boolean sessionDebug;
	protected boolean verbose;
	protected boolean devHost;
	protected String reportSpammersMode;
	protected String sendFakeUnknownUserReply;
	protected boolean showMessageInfo;
	protected boolean accountShowProxyPort;
	protected boolean showTips;
	protected boolean trustAllServerCertificates;

	protected boolean logAppend;
	protected boolean logRedirect;
	protected boolean waitQueue;
	protected boolean debug2;
	protected boolean debug3;
	protected boolean debugQueue;
	protected boolean swingBlockQueue;
	protected boolean useAbuseNet;
	protected int lastTipIndex;
	protected boolean recreateIndexWhenMailboxModified;
	protected int execMode;
	protected String logFields;
	protected String encryptionScheme;
	protected String favoriteMime;
	protected int exitTimeout;
	protected int netCacheSize;
	protected long schedule;
	protected boolean winExecFilter;
	protected boolean virusFilter;
	protected boolean adultWordsFilter;
	protected boolean spamPhrasesFilter;
	protected boolean attachmentNameFilter;
	protected boolean jesipFilter;
	protected String ignorantHost;
	protected String jesipHost;
	protected String dsslHost;
	protected String sblHost;
	protected String dsblHost;
	protected String dnsblHost;
	protected String spewsHost;
	protected String razorZone;
	protected boolean razorReportHeaders;
	protected String razorUser;
	protected String razorPass;
	protected int razorPort;
	protected String fivetenHost;
	protected String rfcignorantHost;
	protected String visiHost;
	protected String mbit2Host;
	protected String spamcopHost;
	protected String monkeysHost;
	protected String smtpHost;
	protected String customFiltersClassPath;
	protected String orbsHost;
	protected String rblHost;
	protected String dulHost;
	protected String rssHost;
	protected String arinHost;
	// folders
	protected String quoteString;
	protected String inboxMessagesFolder;
	protected boolean inboxMessages;
	protected String trashFolder;
	protected String sentFolder;
	protected String draftsFolder;
	protected String outboxFolder;
	protected boolean purgeDeletedMessages;

	// UI filter
	protected boolean customFilter;
	protected boolean spammersFilter;
	protected boolean friendsFilter;
	protected boolean ignorantFilter;
	protected boolean dsslFilter;
	protected boolean tldFilter;
	protected boolean dsblFilter;
	protected boolean dnsblFilter;
	protected boolean spewsFilter;
	protected String razorAlg;
	protected boolean razorFilter;
	protected boolean fivetenFilter;
	protected boolean rfcignorantFilter;
	protected boolean visiFilter;
	protected boolean mbit2Filter;
	protected boolean spamcopFilter;
	protected boolean monkeysFilter;
	protected boolean sblFilter;
	protected boolean blackholeFilter;
	protected boolean orbsFilter;
	protected boolean rblFilter;
	protected boolean dulFilter;
	protected boolean rssFilter;
	protected boolean rulesFilter;

	protected boolean forgedRouteFilter;
	protected boolean forgedMessageIDFilter;
	protected boolean forgedFromFilter;
	protected boolean bulkFilter;
	protected boolean reportSpammers;
	// header used for message unique ids
	protected String messageIDHeader;
	protected String[] messageHeadersColumns;
	protected String[] securityCertColumns;
	protected String[] addressbookColumns;
	protected String[] contactsColumns;
	protected boolean popPurgeAll;
	protected boolean notifyNewNewsgroups;
	protected boolean playSoundWhenNewMessage;
	protected boolean runHostOwnerAsTimeoutCommand;
	protected boolean sendVCardWithEmail;
	protected boolean openInboxAtStartup;
	protected boolean matchAllRules;
	protected boolean matchAllFilters;
	protected boolean passwordProtect;
	protected boolean sendReceiveAtStartup;
	protected boolean useOrbs;

	protected boolean showVirusFilterTab;
	protected boolean showAdultWordsFilterTab;
	protected boolean showSpamPhrasesFilterTab;
	protected boolean showIgnorantFilterTab;
	protected boolean showForgedFilterTab;
	protected boolean showBulkFilterTab;
	protected boolean showOrbsFilterTab;
	protected boolean showJesipFilterTab;
	protected boolean showDsslFilterTab;
	protected boolean showTldFilterTab;
	protected boolean showBlackholeFilterTab;
	protected boolean showDsblFilterTab;
	protected boolean showDnsblFilterTab;
	protected boolean showSpewsFilterTab;
	protected boolean showRazorFilterTab;
	protected boolean showFivetenFilterTab;
	protected boolean showRfcignorantFilterTab;
	protected boolean showVisiFilterTab;
	protected boolean showMbit2FilterTab;
	protected boolean showSpamcopFilterTab;
	/**
	 * Loads mailicep.properties and reads the mailicep.* settings into the
	 * fields.
	 */
	public void init() {

		pcs = new java.beans.PropertyChangeSupport(this);
		properties = new Properties();
		// The location of this class's code source, which is a jar or a classes directory. It is
		// used only when no mailicep.properties resource is on the classpath, as the base for
		// finding a data directory.
		File file = new File(
				(
						class$com$telnorix$mail$icep$util$ConfigManager == null ? (class$com$telnorix$mail$icep$util$ConfigManager = class$("com.telnorix.mail.icep.util.ConfigManager"))
								: class$com$telnorix$mail$icep$util$ConfigManager)
								.getProtectionDomain().getCodeSource()
								.getLocation().getFile());
		// Under JNLP the install directory is the only source. If the product is not installed,
		// nothing is loaded and every field takes its coded default.
		if (LicenseManager.isJnlpEnabled()) {
			// JNLP case: load the settings from the install directory

			if (LicenseManager.getInstance().isInstalled()) {
				File installDir = LicenseManager.getInstance().getInstallDir();
				propFile = new File(installDir, "data" + fileSeparator
						+ "mailicep.properties");
				if (testDebug) {
					System.out
							.println("--------JNLP/INSTALLED Config file "
									+ propFile);
				}

				InputStream in = null;
				try {
					in = new java.io.FileInputStream(propFile);
				} catch (IOException e) {
					// A missing file here is fatal rather than falling back to defaults.
					throw new RuntimeException(propFile
							+ " (JNLP) is not found.");
				}
				try {
					properties.load(new java.io.BufferedInputStream(in));
					in.close();
				} catch (IOException e) {
					throw new RuntimeException(propFile
							+ " (JNLP) cannot be loaded: " + e.toString());
				}

			}
		} else if (CONFIG_FILE != null) {

			InputStream in = null;
			try {
				propFile = CONFIG_FILE;
				in = new java.io.FileInputStream(propFile);
			} catch (IOException e) {
				throw new RuntimeException(CONFIG_FILE + " is not found.");
			}
			try {
				properties.load(new java.io.BufferedInputStream(in));
				in.close();
			} catch (IOException e) {
				throw new RuntimeException(CONFIG_FILE + " cannot be loaded: "
						+ e.toString());
			}
		} else {

			URL url = getClass()
					.getClassLoader()
					.getResource(
							"mailicep.properties");
			// With no classpath resource, data/mailicep.properties is looked for next to the code
			// location, then one directory higher.
			if (url == null) {
				try {
					File dir = file.getParentFile();
					propFile = new File(dir, "data" + fileSeparator + "mailicep.properties");
					if (!propFile.exists()) {
						dir = dir.getParentFile();
						propFile = new File(dir, "data" + fileSeparator + "mailicep.properties");
					}

					if (testDebug) {
						System.out.println("--------null url Config file "
								+ propFile);
					}
					// The file is used only if it is readable and also writable. Otherwise init()
					// continues silently with defaults, and propFile still names the path that was
					// tried.
					if (propFile.exists() && propFile.canRead()
							&& propFile.canWrite()) {
						InputStream bin = null;
						try {
							bin = new java.io.FileInputStream(propFile);
						} catch (IOException e) {
							throw new RuntimeException(propFile
									+ " is not found: " + e);
						}
						try {
							properties
									.load(new java.io.BufferedInputStream(bin));
							bin.close();
						} catch (IOException e) {
							throw new RuntimeException(propFile
									+ " cannot be loaded: " + e.toString());
						}

					}
				} catch (RuntimeException e) {
					throw e;
				} catch (Throwable e) {
					throw new RuntimeException(e.toString());
				}

			} else {
				propFile = new File(url.getFile());
				if (testDebug) {
					System.out.println("--------url Config file " + propFile);
				}

				// A URL whose external form ends in ".jar" is read through JarResources. A missing
				// or zero-length entry is treated as an error, not as an empty configuration.
				if (url.toExternalForm().endsWith(".jar")) {
					JarResources jarResources = new JarResources(url
							.toExternalForm());
					byte[] bytes = jarResources
							.getResource("mailicep.properties");
					if (bytes == null || bytes.length == 0) {
						throw new RuntimeException(
								"Resource mailicep.properties is not found in "
										+ url.toExternalForm());
					}
					InputStream in = new java.io.ByteArrayInputStream(bytes);
					try {
						properties.load(new java.io.BufferedInputStream(in));
						in.close();
					} catch (IOException e) {
						throw new RuntimeException(
								"Resource mailicep.properties from "
										+ url.toExternalForm()
										+ " could not be loaded:"
										+ e.toString());
					}
				} else {
					try {

						if (testDebug) {
							System.out
									.println("------------ConfigManager loading class config "
											+ propFile);
						}
						InputStream in = url.openStream();
						properties.load(new java.io.BufferedInputStream(in));
						in.close();
					} catch (IOException e) {
						throw new RuntimeException(
								"Resource mailicep.properties from "
										+ url.toExternalForm()
										+ " could not be loaded:"
										+ e.toString());
					}

				}
			}
		}

		// Runs after the file is loaded and before any field is read. Every system property whose
		// name starts with "mailicep." (for example from -Dmailicep.debug=true) replaces the
		// file's value for that key.
		Enumeration names = System.getProperties().propertyNames();
		// overwrite property defined from command line
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			if (name.startsWith("mailicep.")) {
				String value = System.getProperty(name);
				properties.setProperty(name, value);
			}
		}

		this.debug = getBooleanProperty("mailicep.debug");
		this.debug2 = getBooleanProperty("mailicep.debug2");
		this.debug3 = getBooleanProperty("mailicep.debug3");

		// Requires both the debug flag and a matching user.name. A missing user.name compares as
		// "" and gives false.
		this.devHost = debug
				&& System.getProperty("user.name", "").equals("devuser");

		// Writes the parsed flag back, so code reading the system property sees "true" or "false"
		// even when the setting came only from the file.
		System.setProperty("mailicep.debug", String.valueOf(debug));

		this.trace = getBooleanProperty("mailicep.trace");
		System.setProperty("mailicep.trace", String.valueOf(trace));

		this.trustAllServerCertificates = getBooleanProperty("mailicep.trustAllServerCertificates");

		// DebugTimer output follows the trace flag, not the debug flag.
		DebugTimer.setDebug(trace);

		this.sessionDebug = this.getBooleanProperty("mailicep.sessionDebug");
		this.verbose = this.getBooleanProperty("mailicep.verbose");

		this.messageIDHeader = getProperty("mailicep.messageIdHeader",
				"Message-ID").trim();

		// Drops this key from the stored properties. The columns are read from the dotted key
		// below.
		properties.remove("mailicep.gui.messageHeadersColumns");
		// Splits on any of space, tab, comma, semicolon or colon. For example, "status, from;size"
		// gives three columns.
		messageHeadersColumns = StringHelper.split(getProperty(
				"mailicep.gui.message.headers.columns",
				"status,smprio,from,subject,received,size").trim(),
				" \t,;:");
		securityCertColumns = StringHelper.split(getProperty(
				"mailicep.gui.securityCertColumns",
				"type,version,issuer,subject,algorithm").trim(), " \t,;:");
		this.contactsColumns = StringHelper.split(getProperty(
				"mailicep.gui.contactsColumns",
				"name").trim(), " \t,;:");

		this.addressbookColumns = StringHelper.split(getProperty(
				"mailicep.gui.addressBookColumns", "name,email").trim(),
				" \t,;:");
		addressbookColumns = StringHelper.split("name,email", " \t,;:");

		favoriteMime = getProperty("mailicep.favorite.mime", "text/plain");

		// 101 is regular client and 102 acts as proxy server
		if (getProperty("mailicep.exec.mode", "email").equalsIgnoreCase(
				"proxy"))
			execMode = 102;
		else
			execMode = 101;

		blackholePolicy = getIntegerProperty("mailicep.blackhole.policy", "1");

		analVerifyEmail = getBooleanProperty("mailicep.anal.verify.email",
				"false");
		analCheckRoutes = getBooleanProperty("mailicep.anal.check.routes",
				"true");
		analCheckRazor = getBooleanProperty(
				"mailicep.anal.check.blackhole.razor", "true");
		analCheckDsbl = getBooleanProperty(
				"mailicep.anal.check.blackhole.dsbl", "true");
		analCheckDnsbl = getBooleanProperty(
				"mailicep.anal.check.blackhole.dnsbl", "false");
		analCheckSpews = getBooleanProperty(
				"mailicep.anal.check.blackhole.spews", "true");
		analCheckFiveten = getBooleanProperty(
				"mailicep.anal.check.blackhole.fiveten", "false");
		analCheckRfcignorant = getBooleanProperty(
				"mailicep.anal.check.blackhole.rfc-ignorant", "false");
		analCheckVisi = getBooleanProperty(
				"mailicep.anal.check.blackhole.visi-rsl", "false");
		analCheckMbit2 = getBooleanProperty(
				"mailicep.anal.check.blackhole.mbit2", "false");
		analCheckMonkeys = getBooleanProperty(
				"mailicep.anal.check.blackhole.monkeys", "true");
		analCheckSpamcop = getBooleanProperty(
				"mailicep.anal.check.blackhole.spamcop", "true");
		analCheckSbl = getBooleanProperty("mailicep.anal.check.blackhole.sbl",
				"false");
		analCheckDssl = getBooleanProperty("mailicep.anal.check.blackhole.dssl",
				"false");
		analCheckDul = getBooleanProperty("mailicep.anal.check.blackhole.dul",
				"false");
		analCheckOrbs = getBooleanProperty("mailicep.anal.check.blackhole.orbs",
				"true");

		analCheckDul = getBooleanProperty("mailicep.anal.check.blackhole.dul",
				"false");
		analCheckOrbs = getBooleanProperty("mailicep.anal.check.blackhole.orbs",
				"true");
		analCheckRbl = getBooleanProperty("mailicep.anal.check.blackhole.rbl",
				"false");
		analCheckRss = getBooleanProperty("mailicep.anal.check.blackhole.rss",
				"false");

		analFindAdminEmails = getBooleanProperty(
				"mailicep.anal.find.admin.emails", "true");
		analFindEmbeddedUrls = getBooleanProperty(
				"mailicep.anal.find.embedded.urls.emails", "true");
		analFindSoa = getBooleanProperty("mailicep.anal.find.soa", "false");
		analFindMx = getBooleanProperty("mailicep.anal.find.mx", "false");

		this.razorLongReport = this.getBooleanProperty(
				"mailicep.razor.long.report", "false");

		this.nextFreeProxyPort = getIntegerProperty(
				"mailicep.nextFreeProxyPort", "2121");
		this.mailboxProtocol = getProperty("mailicep.mailboxProtocol",
				"IndexedMailbox");
		this.signature = getProperty("mailicep.signature", "");

		this.inboxMessages = getBooleanProperty("mailicep.inbox.messages");
		this.inboxMessagesFolder = getProperty("mailicep.inbox.messages.folder",
				"inboxMessages");

		this.recreateIndexWhenMailboxModified = getBooleanProperty(
				"mailicep.recreateIndexWhenMailboxModified", "false");

		this.reportSpammersMode = getProperty("mailicep.reportSpammerMode",
				"foreground");
		this.sendFakeUnknownUserReply = getProperty(
				"mailicep.sendFakeUnknownUserReply", "foreground");
		this.showMessageInfo = getBooleanProperty(
				"mailicep.showMessageInfo", "false");
		lnf = getProperty("mailicep.lnf",
				"javax.swing.plaf.metal.MetalLookAndFeel");
		theme = getProperty("mailicep.theme", "");
		this.logAppend = getBooleanProperty("mailicep.logAppend", "false");
		this.logRedirect = this.getBooleanProperty("mailicep.logRedirect",
				"true");
		this.accountShowProxyPort = this.getBooleanProperty(
				"mailicep.accountShowProxyPort", "true");
		this.showTips = this.getBooleanProperty("mailicep.showTips", "true");
		this.swingBlockQueue = getBooleanProperty("mailicep.swingBlockQueue",
				"false");
		this.debugQueue = getBooleanProperty("mailicep.debugQueue", "false");
		this.waitQueue = getBooleanProperty("mailicep.waitQueue", "false");
		this.useAbuseNet = getBooleanProperty("mailicep.useAbuseNet", "true");
		this.lastTipIndex = getIntegerProperty("mailicep.lastTipIndex", "-1");
		loginRetries = getIntegerProperty("mailicep.login.retries", "30");
		promptAddFriends = getBooleanProperty(
				"mailicep.promptToAddEmailToFriends", "true");
		useOrbs = getBooleanProperty("mailicep.useOrbs", "true");
		showForgedFilterTab = getBooleanProperty(
				"mailicep.showForgedFilterTab", "true");
		showBulkFilterTab = getBooleanProperty("mailicep.showBulkFilterTab",
				"true");
		showVirusFilterTab = getBooleanProperty("mailicep.showVirusFilterTab",
				"true");
		showAdultWordsFilterTab = getBooleanProperty(
				"mailicep.showAdultWordsFilterTab", "true");
		showSpamPhrasesFilterTab = getBooleanProperty(
				"mailicep.showSpamPhrasesFilterTab", "true");
		showIgnorantFilterTab = getBooleanProperty(
				"mailicep.showIgnorantFilterTab", "true");
		showOrbsFilterTab = this.getBooleanProperty(
				"mailicep.showOrbsFilterTab", "true");
		this.showJesipFilterTab = getBooleanProperty(
				"mailicep.showJesipFilterTab", "true");
		showDsslFilterTab = getBooleanProperty("mailicep.showDsslFilterTab",
				"true");
		showTldFilterTab = getBooleanProperty("mailicep.showTldFilterTab",
				"true");
		showDsblFilterTab = getBooleanProperty("mailicep.showDsblFilterTab",
				"true");
		showDnsblFilterTab = getBooleanProperty("mailicep.showDnsblFilterTab",
				"true");
		showSpewsFilterTab = getBooleanProperty("mailicep.showSpewsFilterTab",
				"true");
		showRazorFilterTab = getBooleanProperty("mailicep.showRazorFilterTab",
				"true");
		showFivetenFilterTab = getBooleanProperty(
				"mailicep.showFivetenFilterTab", "true");
		showRfcignorantFilterTab = getBooleanProperty(
				"mailicep.showRfcignorantFilterTab", "true");
		showVisiFilterTab = getBooleanProperty("mailicep.showVisiFilterTab",
				"true");
		showMbit2FilterTab = getBooleanProperty("mailicep.showMbit2FilterTab",
				"true");
		showSpamcopFilterTab = getBooleanProperty(
				"mailicep.showSpamcopFilterTab", "true");
		showMonkeysFilterTab = getBooleanProperty(
				"mailicep.showMonkeysFilterTab", "true");
		showSblFilterTab = getBooleanProperty("mailicep.showSblFilterTab",
				"true");
		showBlackholeFilterTab = getBooleanProperty(
				"mailicep.showBlackholeFilterTab", "true");
		showRssFilterTab = getBooleanProperty("mailicep.showRssFilterTab",
				"true");
		showDulFilterTab = getBooleanProperty("mailicep.showDulFilterTab",
				"true");
		showRblFilterTab = getBooleanProperty("mailicep.showRblFilterTab",
				"true");
		this.chainTest = this.getProperty("mailicep.chainTest", "strong");

		this.purgeDeletedMessages = getBooleanProperty("mailicep.purge.deleted.messages");

		this.inlineImage = this.getBooleanProperty("mailicep.inlineImage",
				"true");
		this.autoAddReceiveAddressesToAddressBook = getBooleanProperty(
				"mailicep.autoAddReceiveAddressesToAddressBook", "true");
		this.autoAddSentAddressesToAddressBook = getBooleanProperty(
				"mailicep.autoAddSentAddressesToAddressBook", "true");

		try {

			// The default is built from the JVM locale as language.country.variant. The value is
			// split on "." and one, two, or three or more parts choose the Locale constructor. For
			// example, "de.DE" gives Locale("de", "DE").
			String localeStr = getProperty("mailicep.locale", Locale
					.getDefault().getLanguage()
					+ "."
					+ Locale.getDefault().getCountry()
					+ "."
					+ Locale.getDefault().getVariant());
			String[] parts = StringHelper.split(localeStr, ".");
			if (parts.length == 1) {
				locMgr = new LocaleManager(new Locale(parts[0]));
			} else if (parts.length == 2) {
				locMgr = new LocaleManager(new Locale(parts[0], parts[1]));
			} else {
				locMgr = new LocaleManager(new Locale(parts[0], parts[1],
						parts[2]));
			}
			// A probe lookup that makes a missing bundle or key fail here rather than later in the
			// GUI.
			locMgr.getString("resources.mailicepResources",
					"mailicep.gui.close");

		} catch (Throwable ex) {
			// On any failure the JVM default locale is used, and it is stored back so the failing
			// value is replaced.
			locMgr = new LocaleManager(Locale.getDefault());
			this.setProperty(
					"mailicep.locale",
					locMgr.getLocale().getLanguage() + "."
							+ locMgr.getLocale().getCountry() + "."
							+ locMgr.getLocale().getVariant());
		}
		this.trashFolder = this.getProperty("mailicep.trash.folder", "Trash");
		this.draftsFolder = this.getProperty("mailicep.draft.folder.name",
				"Drafts");
		this.sentFolder = this.getProperty("mailicep.sent.folder.name", "Sent");
		this.outboxFolder = this.getProperty("mailicep.outbox.folder.name",
				"Outbox");
		// An empty setting splits to no custom filter names.
		setCustomFilters(StringHelper.split(this.getProperty(
				"mailicep.customFilters", ""), " \t,;:"));
		this.customFiltersClassPath = this.getProperty(
				"mailicep.customFiltersClassPath", "");
		// Upper-cased, so field names in the setting are case-insensitive.
		this.logFields = this.getProperty("mailicep.logfields",
				"SENDDATE FROM SUBJECT").toUpperCase().trim();
		this.schedule = parsePeriod(this.getProperty("mailicep.schedule", "-1")
				.trim());
		this.exitTimeout = getIntegerProperty("mailicep.exitTimeout", "5000");
		this.exitTimeout = 1000;

		this.netCacheSize = getIntegerProperty("mailicep.netCacheSize", "1000");
		popPurgeAll = this.getBooleanProperty("mailicep.popPurgeAll", "true");
		notifyNewNewsgroups = this.getBooleanProperty(
				"mailicep.notifyNewNewsgroups", "false");
		playSoundWhenNewMessage = this.getBooleanProperty(
				"mailicep.playSoundWhenNewMessage", "false");

		// The delimiters here include newlines but not tabs, so the list may be spread over
		// several lines.
		winExecExts = StringHelper
				.split(
						this.getProperty(
								"mailicep.winExecExtensions",
								"ade adp bas bat chm cmd com cpl crt exe hlp hta inf ins isp js jse lnk mdb mde msc msi msp mst pcd pif reg scr sct shs url vb vbs wsc wsf wsh"),
						" ,;:\n\r");

		activeDirectoryHost = this.getProperty("mailicep.activeDirectoryHost",
				"ldap://localhost:389");
		activeDirectoryDomain = this.getProperty(
				"mailicep.activeDirectoryDomain", "");

		folderSelectorRefreshMode = this.getProperty(
				"mailicep.folderSelector.refreshMode", "thread");
		folderSelectorRefreshMode = "thread";
		folderDownloadMode = this.getProperty("mailicep.downloadFolderMode",
				"thread");
		// A blank value falls back to "thread", the same as a missing one.
		if (folderDownloadMode.trim().length() == 0) {
			folderDownloadMode = "thread";
		}
		encryptionScheme = this.getProperty("mailicep.encryption.scheme", "mime");
		runHostOwnerAsTimeoutCommand = this.getBooleanProperty(
				"mailicep.runHostOwnerAsTimeout", "false");
		archiveSentMessages = this.getBooleanProperty(
				"mailicep.archiveSentMessages", "true");
		openInboxAtStartup = true;
		sendVCardWithEmail = this.getBooleanProperty(
				"mailicep.sendVCardWithEmail", "false");

		matchAllFilters = getBooleanProperty("mailicep.matchAllFilters",
				"false");
		matchAllRules = getBooleanProperty("mailicep.match.all.rules", "false");

		appPassword = getProperty("mailicep.appPassword");
		// Only a non-empty stored value is decrypted. Missing or empty values are kept as they
		// are.
		if (appPassword != null && appPassword.length() > 0) {
			appPassword = new String(decrypt(appPassword,
					"c64vbIjNc7eu8+q3mLJv+JKQ6E5cli3Lq6CzIjFXU3j58OMLlq946Q=="));
		}
		passwordProtect = getBooleanProperty("mailicep.passwordProtect",
				"false");

		sendReceiveAtStartup = true;
		// The periods are given with a unit suffix, such as "300s" or "2d", and converted by
		// parsePeriod.
		newMessagesCheckInterval = parsePeriod(getProperty(
				"mailicep.newMessagesCheckInterval", "300s"));

		lockTimeout = parsePeriod(getProperty("mailicep.lock.timeout", "300s"));

		netRequestTimeout = parsePeriod(getProperty(
				"mailicep.netRequestTimeout", "30s"));
		netRequestTimeout = parsePeriod("30s");

		markReadTimeout = parsePeriod(getProperty(
				"mailicep.markReadTimeout", "5s"));

		this.newsgroupsHeadersLimit = getIntegerProperty(
				"mailicep.newsgroupHeadersLimit", "300");

		this.requestReadReceipt = getBooleanProperty(
				"mailicep.requestReadReceipt", "false");
		// The default is the first entry of SEND_READ_RECEIPT_STR.
		String sendReadReceiptStr = getProperty("mailicep.sendReadReceipt",
				DEFAULT_SEND_READ_RECEIPT).toLowerCase().trim();
		// Maps the setting to 0 (never), 1 (prompt) or 2 (always). Any unrecognized text is
		// treated as 0.
		if (sendReadReceiptStr.equals("never")) {
			sendReadReceipt = 0;
		} else if (sendReadReceiptStr.equals("prompt")) {
			sendReadReceipt = 1;
		} else if (sendReadReceiptStr.equals("always")) {
			sendReadReceipt = 2;
		} else {
			sendReadReceipt = 0;
		}
		// clean up
		properties.remove("mailicep.onlyImagesTextLength");
		this.onlyImagesTextLength = getIntegerProperty(
				"mailicep.onlyImagesTextSize", "800");
		this.purgeImapFolders = this.getBooleanProperty(
				"mailicep.purgeImapFolders", "true");

		this.sendIdentityInfo = getBooleanProperty(
				"mailicep.sendIdentityInfo", "true");
		this.sendUserAgent = getBooleanProperty("mailicep.sendUserAgent",
				"true");
		// clean up
		properties.remove("mailicep.newsMessagesDeleteTimeout");

		this.newsMessagesDeleteTimeout = parsePeriod(getProperty(
				"mailicep.news.messages.delete.timeout", "2d"));

		this.proxyHeadersObsoleteDays = parsePeriod(getProperty(
				"mailicep.proxy.headers.obsolete.days", "14d"));

		// Falls back to the standard mail.smtp.host system property, and then to an empty string.
		this.smtpHost = getProperty("mailicep.smtp.host",
				System.getProperty("mail.smtp.host", ""))
				.trim();

		this.jesipHost = getProperty("mailicep.filter.jesip.host",
				"jesip.imrss.org").trim();

		this.ignorantHost = getProperty("mailicep.filter.ignorant.host",
				"dsn.rfc-ignorant.org").trim();
		this.dsslHost = getProperty("mailicep.filter.dssl.host",
				"dssl.imrss.org").trim();
		this.sblHost = getProperty("mailicep.filter.sbl.host",
				"sbl.spamhaus.org").trim();
		// Some host settings hold several comma-separated zones, as this default does.
		this.dsblHost = getProperty("mailicep.filter.dsbl.host",
				"list.dsbl.org,multihop.dsbl.org").trim();
		this.dnsblHost = getProperty("mailicep.filter.dnsbl.host",
				"ex.dnsbl.org").trim();
		this.spewsHost = getProperty("mailicep.filter.spews.host",
				"spews.relays.osirusoft.com").trim();
		this.spewsHost = "spews.relays.osirusoft.com";

		this.razorZone = getProperty("mailicep.filter.razor.zone",
				"razor.cloudmark.com").trim();
		this.razorReportHeaders = this.getBooleanProperty(
				"mailicep.filter.razor.report.headers", "false");
		this.razorPort = getIntegerProperty("mailicep.filter.razor.port",
				"2703");
		this.razorAlg = getProperty("mailicep.filter.razor.hash.algorithm",
				"Nilsimsa").trim();
		razorUser = getProperty("mailicep.filter.razor.user");
		razorPass = getProperty("mailicep.filter.razor.pass");
		// A missing or blank user or password is filled in by updateRazorUserPassword().
		if (razorUser == null || razorUser.trim().length() == 0
				|| razorPass == null || razorPass.trim().length() == 0) {
			updateRazorUserPassword();
		}

		this.fivetenHost = getProperty("mailicep.filter.fiveten.host",
				"blackholes.five-ten-sg.com").trim();
		this.rfcignorantHost = getProperty("mailicep.filter.rfc.ignorant.host",
				"ipwhois.rfc-ignorant.org").trim();
		this.visiHost = getProperty("mailicep.filter.visi.host",
				"relays.visi.com").trim();
		this.mbit2Host = getProperty("mailicep.filter.mbit2.host",
				"blackholes.2mbit.com").trim();
		this.spamcopHost = getProperty("mailicep.filter.spamcop.host",
				"bl.spamcop.net").trim();
		this.monkeysHost = getProperty("mailicep.filter.monkeys.host",
				"proxies.relays.monkeys.com,formmail.relays.monkeys.com").trim();
		this.orbsHost = getProperty("mailicep.filter.orbs.host", "or.orbl.org")
				.trim();
		// This specific configured host name is replaced with the current default.
		if (orbsHost.equalsIgnoreCase("inputs.orbs.org")) {
			orbsHost = "or.orbl.org";
		}
		this.rblHost = getProperty("mailicep.filter.rbl.host",
				"blackholes.mail-abuse.org").trim();
		this.dulHost = getProperty("mailicep.filter.dul.host",
				"dialups.mail-abuse.org").trim();
		this.rssHost = getProperty("mailicep.filter.rss.host",
				"relays.mail-abuse.org").trim();
		this.arinHost = getProperty("mailicep.arin.host", "www.arin.net")
				.trim();

		this.quoteString = getProperty("mailicep.quote.string", ">").trim();

		winExecFilter = getBooleanProperty("mailicep.filter.winExecExtensions");
		virusFilter = getBooleanProperty("mailicep.filter.virus");
		adultWordsFilter = getBooleanProperty("mailicep.filter.adult.words");
		spamPhrasesFilter = getBooleanProperty("mailicep.filter.spam.phrases");
		attachmentNameFilter = getBooleanProperty("mailicep.filter.attachmentName");

		jesipFilter = this.getBooleanProperty("mailicep.filter.jesip");
		ignorantFilter = getBooleanProperty("mailicep.filter.ignorant");
		spammersFilter = getBooleanProperty("mailicep.filter.spammers");
		friendsFilter = getBooleanProperty("mailicep.filter.friends");

		rulesFilter = getBooleanProperty("mailicep.filter.rules", "true");

		forgedRouteFilter = getBooleanProperty("mailicep.filter.forged.route",
				"false");
		forgedMessageIDFilter = getBooleanProperty(
				"mailicep.filter.forged.messageID", "false");
		forgedFromFilter = getBooleanProperty(
				"mailicep.filter.forged.fromAddress", "false");
		bulkFilter = getBooleanProperty("mailicep.filter.bulk", "false");

		customFilter = getBooleanProperty("mailicep.filter.custom");
		tldFilter = getBooleanProperty("mailicep.filter.tld");
		dsslFilter = getBooleanProperty("mailicep.filter.dssl");
		sblFilter = getBooleanProperty("mailicep.filter.sbl");
		dsblFilter = getBooleanProperty("mailicep.filter.dsbl");
		dnsblFilter = getBooleanProperty("mailicep.filter.dnsbl");
		spewsFilter = getBooleanProperty("mailicep.filter.spews");
		razorFilter = getBooleanProperty("mailicep.filter.razor");
		fivetenFilter = getBooleanProperty("mailicep.filter.fiveten");
		rfcignorantFilter = getBooleanProperty("mailicep.filter.rfc.ignorant");
		visiFilter = getBooleanProperty("mailicep.filter.visi");
		mbit2Filter = getBooleanProperty("mailicep.filter.mbit2");
		spamcopFilter = getBooleanProperty("mailicep.filter.spamcop");
		monkeysFilter = getBooleanProperty("mailicep.filter.monkeys");
		blackholeFilter = getBooleanProperty("mailicep.filter.blackhole");
		orbsFilter = getBooleanProperty("mailicep.filter.orbs");
		rblFilter = getBooleanProperty("mailicep.filter.rbl");
		dulFilter = getBooleanProperty("mailicep.filter.dul");
		rssFilter = getBooleanProperty("mailicep.filter.rss");
		reportSpammers = getBooleanProperty("mailicep.report.spammers");

		// The keystore password is taken from the stored encrypted setting first, then from
		// javax.net.ssl.keyStorePassword, then from javax.net.ssl.trustStorePassword, and finally
		// from a fixed fallback.
		String saltedPass = getProperty("mailicep.keyStorePassword");
		if (saltedPass != null && saltedPass.length() > 0) {
			keyStorePassword = this.decryptAsString(saltedPass);
		} else if ( (
				keyStorePassword = System.getProperty(
						"javax.net.ssl.keyStorePassword")) == null && (
						 keyStorePassword = System.getProperty(
								"javax.net.ssl.trustStorePassword")) == null) {
			keyStorePassword = "changeit";
		}
		// Whatever the source, the value is written back in encrypted form.
		this.setProperty("mailicep.keyStorePassword", encrypt(keyStorePassword));
		// Runs after all settings are read, so it sees the final values.
		updateProxy();

		// Marks the configuration as changed, since init() itself rewrites keys such as the locale
		// and the keystore password.
		this.dirty = true;
		try {
			// shutdown() runs when the JVM exits. Registration can fail, for example if the JVM is
			// already shutting down; that failure is only logged, and init() still completes.
			Runtime.getRuntime().addShutdownHook(new Thread() {
				@Override
				public void run() {

					ConfigManager.this.shutdown();
				}
			});
		} catch (Throwable t) {
			System.out.println(getClass().getName()
					+ " Unable to register shutdown hook: " + t.toString());
		}

		if (testDebug) {
			System.out.println("ConfigManager loaded from " + propFile);
		}
	}

}

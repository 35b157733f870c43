package com.telnorix.mail.icep.util;

import com.telnorix.crypto.CramSHA1Util;
import com.telnorix.locale.LocaleManager;
import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.security.KeyStoreManager;
import com.telnorix.util.TimedExec;
import com.telnorix.util.TimeoutException;

import java.awt.Dimension;
import java.awt.Point;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Provider;
import java.security.Security;
import java.util.Properties;
import java.util.Vector;

public class ConfigManager {
	/*
	 * static fields
	 */
	public final static String US_ORBL_HOST = "or.orbl.org";
	public static final String US_ORBL_HOST2 = "relays.orbl.org";
	public final static String DENMARK_ORDB_HOST = "relays.ordb.org";
	public final static String DORKS_ORBS_HOST = "orbs.dorkslayers.com";
	public final static String OSIRUSOFT_HOST = "relays.osirusoft.com";

	public final static String INPUT_ORBZ_HOST = "inputs.orbz.org";
	public final static String OUTPUT_ORBZ_HOST = "outputs.orbz.org";

	/**
	 * The default ORBS host is the first entry of ALL_ORBS_HOSTS.
	 */
	public final static String DEFAULT_ORBS_HOST = US_ORBL_HOST;
	/**
	 * Holds only the ORBS relay hosts. The orbz input and output hosts are not included.
	 */
	public final static String[] ALL_ORBS_HOSTS = new String[] { US_ORBL_HOST,
			US_ORBL_HOST2, DENMARK_ORDB_HOST, DORKS_ORBS_HOST, OSIRUSOFT_HOST };
	public final static String DEFAULT_RBL_HOST = "blackholes.mail-abuse.org";
	public final static String DEFAULT_DUL_HOST = "dialups.mail-abuse.org";
	public final static String DEFAULT_RSS_HOST = "relays.mail-abuse.org";
	public final static String DEFAULT_NETWORK_CACHE_FILE = "network.cache";
	public final static String DEFAULT_ARIN_HOST = "www.arin.net";
	public final static String DEFAULT_QUOTE_STRING = ">";
	public final static String DEFAULT_CUSTOM_FILTERS = "";
	public final static String DEFAULT_FILTER_FRIENDS = "true";
	public final static String DEFAULT_FILTER_SPAMMERS = "true";
	public final static String DEFAULT_FILTER_RULES = "true";
	public final static String DEFAULT_FILTER_FORGED = "false";
	public final static String DEFAULT_FILTER_BULK = "false";
	public final static String DEFAULT_ENCRYPTION_SCHEME = "mime";
	public final static String DEFAULT_POP3_PURGE_ALL = "true";
	public final static String DEFAULT_NOTIFY_NEW_NEWSGROUPS = "false";
	public final static String DEFAULT_PLAY_SOUND_WHEN_NEW_MESSAGE = "false";
	public final static String DEFAULT_ARCHIVE_SENT_MESSAGES = "true";
	public final static String DEFAULT_MATCH_ALL_FILTERS = "false";
	public final static String DEFAULT_MATCH_ALL_RULES = "false";
	// five minutes
	public final static String DEFAULT_LOCK_TIMEOUT = "300s";
	/**
	 * No application password is set by default. Code reading it must allow null.
	 */
	public final static String DEFAULT_APP_PASSWORD = null;
	public final static String DEFAULT_PASSWORD_PROTECT = "false";
	public final static String DEFAULT_INLINE_IMAGE = "true";
	public final static String DEFAULT_RUN_HOST_OWNER_AS_TIMEOUT = "false";
	public final static String DEFAULT_SEND_RECEIVE_AT_STARTUP = "false";
	public final static String DEFAULT_SEND_VCARD_WITH_EMAIL = "false";
	public final static String DEFAULT_OPEN_INBOX_AT_STARTUP = "false";
	/**
	 * This exit timeout has no unit suffix, unlike the "s"/"d" durations.
	 */
	public final static String DEFAULT_EXIT_TIMEOUT = "5000";
	public final static String DEFAULT_NET_CACHE_SIZE = "1000";
	// 30 seconds request timeout
	public final static String DEFAULT_NET_REQUEST_TIMEOUT = "30s";
	// 5 minutes
	public final static String DEFAULT_NEW_MESSAGES_CHECK_INTERVAL = "300s";
	// 5 seconds
	public final static String DEFAULT_MARK_READ_TIMEOUT = "5s";
	public final static String DEFAULT_NEWSGROUP_HEADERS_LIMIT = "300";
	public final static String DEFAULT_REQUEST_READ_RECEIPT = "false";
	public final static String DEFAULT_SEND_IDENTITY_INFO = "true";
	public final static String DEFAULT_SEND_USER_AGENT = "true";
	public final static String DEFAULT_PURGE_IMAP_FOLDERS = "true";
	// 2 days
	public final static String DEFAULT_NEWS_MESSAGES_DELETE_TIMEOUT = "2d";
	// 14 days
	public final static String DEFAULT_PROXY_HEADER_OBSOLETE = "14d";
	public final static String DEFAULT_MAILBOX_PROTOCOL = "IndexedMailbox";
	public final static String DEFAULT_FILECHOOSER_SHORTCUTS = "filechooser.shortcuts";
	public final static String DEFAULT_AUTO_ADD_RECEIVE_ADDRESSES_TO_ADDERSSBOOK = "true";
	public final static String DEFAULT_AUTO_ADD_SENT_ADDRESSES_TO_ADDERSSBOOK = "true";

	public final static String FAVORITE_MIME_TEXT = "text/plain";
	public final static String FAVORITE_MIME_HTML = "text/html";
	public final static String DEFAULT_FAVORITE_MIME = FAVORITE_MIME_TEXT;

	/**
	 * These values are indexes into SEND_READ_RECEIPT_STR and must stay 0..2 in the same order.
	 * For example, SEND_READ_RECEIPT_PROMPT (1) maps to "prompt".
	 */
	public final static int SEND_READ_RECEIPT_NEVER = 0;
	public final static int SEND_READ_RECEIPT_PROMPT = 1;
	public final static int SEND_READ_RECEIPT_ALWAYS = 2;

	public final static String SEND_READ_RECEIPT_STR[] = new String[] { "never",
			"prompt", "always" };

	/**
	 * Resolves to "never" through index 0.
	 */
	public final static String DEFAULT_SEND_READ_RECEIPT = SEND_READ_RECEIPT_STR[SEND_READ_RECEIPT_NEVER];

	/**
	 * Folder names starting with this prefix are set apart as system folders.
	 */
	public final static String SYSTEM_FOLDER_PREFIX = "PlexMailerSystem_";

	public final static char fileSeparator;
	public final static char pathSeparator;
	public final static String lineSeparator;

	protected final static int PATCH = 651;

	protected static boolean testDebug = false;
	// the location of the config file may be given by a system property
	protected static File CONFIG_FILE;
	static {
		// Only the first character is kept, so a multi-character separator property would be cut
		// to one char.
		fileSeparator = System.getProperties().getProperty("file.separator")
				.charAt(0);
		pathSeparator = System.getProperties().getProperty("path.separator")
				.charAt(0);
		lineSeparator = System.getProperties().getProperty("line.separator");
		// Any value other than exactly "true" leaves test debugging off.
		testDebug = System.getProperty("test.debug", "false").equals("true");

		// The config file is taken from the mailicep.configFile system property only when it names
		// an existing regular file that is both readable and writable.
		try {
			// If the property is unset, new File(null) throws NullPointerException, which the
			// catch below turns into CONFIG_FILE = null.
			File f = new File(System.getProperties().getProperty(
					"mailicep.configFile"));
			if (f != null && f.exists() && f.isFile() && f.canRead()
					&& f.canWrite()) {
				CONFIG_FILE = f;
				if (testDebug) {
					System.out.println("--------Config file " + f);
				}
			} else {
				CONFIG_FILE = null;
			}
		} catch (Throwable e) {
			CONFIG_FILE = null;
		}
	}

	/**
	 * Installs the bundled PlexMailer.cer into up to three keystores: the system keystore, the
	 * default keystore, and the cacerts under jnlpx.home if that property is set. Each failure is
	 * printed and the next step goes on, except a missing password or certificate, which ends the
	 * method early.
	 */
	public static void importPlexMailerCert() {
		String password = null;
		try {
			password = System.getProperty("javax.net.ssl.keyStorePassword");
			// The password is the key store password, or else the trust store password, or else
			// "changeit" when neither property is set.
			if (password == null)
				password = System.getProperty("javax.net.ssl.trustStorePassword");
			if (password == null)
				password = "changeit";
		} catch (Throwable th) {
			System.out.println("Failed to get password for keystore");
			th.printStackTrace(System.out);
			return;
		}
		File file = null;
		try {
			// The certificate is read as a classpath resource and copied to a temp file, because
			// importCertificate below is given a file path, not a stream.
			InputStream inStream = ((class$com$telnorix$mail$icep$util$ConfigManager == null ? (class$com$telnorix$mail$icep$util$ConfigManager = class$("com.telnorix.mail.icep.util.ConfigManager"))
					: class$com$telnorix$mail$icep$util$ConfigManager)).getResourceAsStream("/resources/PlexMailer/PlexMailer.cer");
			if (inStream != null) {
				file = File.createTempFile("PlexMailer", "cert");
				// The temp file is removed only when the JVM exits, so it stays readable for all
				// three imports.
				file.deleteOnExit();
				FileOutputStream fileOut = new FileOutputStream(file);
				int d;
				while ((d = inStream.read()) != -1)
					fileOut.write(d);
				fileOut.close();
			} else {
				// A missing resource is thrown here so it takes the same print-and-return path as
				// an I/O failure.
				throw new IOException("PlexMailer.cer not found");
			}
		} catch (Throwable th) {
			System.out.println("Failed to store PlexMailer.cer in temp file");
			th.printStackTrace(System.out);
			return;
		}
		// The SSL key store property is set to the system keystore before any import runs, even if
		// those imports later fail.
		System.setProperty("javax.net.ssl.keyStore",
				KeyStoreManager.SYSTEM_KEYSTORE);

		try {
			final File f = file;
			final String pwd = password;
			final String keystore = KeyStoreManager.SYSTEM_KEYSTORE;
			CertImport ci = new CertImport(f, keystore, pwd);
			// Each import runs through TimedExec with a 3000 ms bound. A hung keystore write is
			// reported by TimeoutException instead of blocking startup.
			Runnable r = (Runnable) new TimedExec(ci, 3000L)
					.newInstance(new Class[] { (class$java$lang$Runnable == null ? (class$java$lang$Runnable = class$("java.lang.Runnable"))
							: class$java$lang$Runnable) });
			r.run();
		} catch (TimeoutException te) {
			System.out.println("Failed to add PlexMailer.cer to "
					+ KeyStoreManager.SYSTEM_KEYSTORE);
		} catch (Throwable th) {
			System.out.println("Failed to add PlexMailer.cer to "
					+ KeyStoreManager.SYSTEM_KEYSTORE);
			th.printStackTrace(System.out);
		}
		try {
			final File f = file;
			final String pwd = password;
			final String keystore = KeyStoreManager.DEFAULT_KEYSTORE;
			CertImport ci = new CertImport(f, keystore, pwd);
			Runnable r = (Runnable) new TimedExec(ci, 3000L)
					.newInstance(new Class[] { (class$java$lang$Runnable == null ? (class$java$lang$Runnable = class$("java.lang.Runnable"))
							: class$java$lang$Runnable) });
			r.run();
		} catch (TimeoutException te) {
			System.out.println("Failed to add PlexMailer.cer to "
					+ KeyStoreManager.DEFAULT_KEYSTORE);
		} catch (Throwable th) {
			System.out.println("Failed to add PlexMailer.cer to "
					+ KeyStoreManager.DEFAULT_KEYSTORE);
			th.printStackTrace(System.out);
		}
		// The jnlpx.home keystore is opened with an empty password, unlike the two imports above.
		// When the property is unset, this step is skipped.
		String keystore = System.getProperty("jnlpx.home");
		try {
			if (keystore != null) {
				keystore = keystore
						+ System.getProperty("file.separator")
						+ "cacerts";
				CertImport ci = new CertImport(file, keystore, "");
				Runnable r = (Runnable) new TimedExec(ci, 3000L)
						.newInstance(new Class[] { (class$java$lang$Runnable == null ? (class$java$lang$Runnable = class$("java.lang.Runnable"))
								: class$java$lang$Runnable) });
				r.run();
			}
		} catch (TimeoutException te) {
			System.out.println("Failed to add PlexMailer.cer to " + keystore);
		} catch (Throwable th) {
			System.out.println("Failed to add PlexMailer.cer to " + keystore);
			th.printStackTrace(System.out);
		}
	}

	protected static Provider securityProvider = null;

	/**
	 * Synchronized so concurrent callers cannot register providers twice. Once securityProvider is
	 * set, later calls return at once.
	 */
	public static synchronized void addSecurityProvider() {

		try {
			if (securityProvider != null) {
				return;
			}
			// The SSL socket factory is set both as a security property and as a system property.
			Security.setProperty("ssl.SocketFactory.provider",
					Mailer.SSL_FACTORY);
			System.getProperties().setProperty("ssl.SocketFactory.provider",
					Mailer.SSL_FACTORY);
			Provider crypto = CramSHA1Util.CRYPTO_PROVIDER;
			// Add CRAM_SHA1 support
			if (Security.getProvider(crypto.getName()) == null)
				Security.insertProviderAt(crypto, 0);
			System.getProperties().put("java.protocol.handler.pkgs",
					"com.sun.net.ssl.internal.www.protocol");
			// If a com.sun SSL provider is already installed, this returns without setting
			// securityProvider. A later call then redoes the property setup above, which is
			// harmless because each step is guarded or simply overwrites.
			Provider[] p = Security.getProviders();
			for (int i = 0; p != null && i < p.length; i++) {
				if (p[i] instanceof com.sun.net.ssl.internal.ssl.Provider) {
					return;
				}
			}
			securityProvider = new com.sun.net.ssl.internal.ssl.Provider();
			// The name check avoids adding a second provider of the same name.
			if (Security.getProvider(securityProvider.getName()) == null) {
				Security.addProvider(securityProvider);
			}
		} catch (Throwable th) {
			th.printStackTrace(System.out);
			System.out.println("Failed to add SSL Provider");
		}
	}

	/*
	 * instance fields
	 */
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
	protected String virusRuleFile;
	protected String virusReplyFile;
	protected String adultWordsRuleFile;
	protected String adultWordsReplyFile;
	protected String spamPhrasesRuleFile;
	protected String spamPhrasesReplyFile;
	protected String orbsReplyFile;
	protected String rblReplyFile;
	protected String dulReplyFile;
	protected String rssReplyFile;
	protected String fakeUnknownUserReplyFile;
	protected File configDir;

	protected String localFolder;

	protected String addressGroupsFile;
	protected String proxyHeadersFile;
	protected String addressBookFile;
	protected String logFileName;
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
	protected String tipsFile;
	protected String aliasFile;
	protected String accountFile;
	protected String upgradeFile;
	protected String cookieFile;
	protected String ruleFile;
	protected String adminEmailsFile;
	protected String friendsFile;
	protected String spammersFile;
	protected String licenseFile;
	protected int execMode;
	protected String logFields;
	protected String fileChooserShortcutsFile;

	protected String encryptionScheme;
	protected String favoriteMime;
	protected boolean isAddressBook;
	protected boolean isAdminEmails;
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
	protected String jesipReplyFile;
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
	protected Vector customFilters;
	protected File networkCacheFile;
	protected String quoteString;
	protected String inboxMessagesFolder;
	protected boolean inboxMessages;
	protected String trashFolder;
	protected String sentFolder;
	protected String draftsFolder;
	protected String outboxFolder;
	protected boolean purgeDeletedMessages;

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
	protected boolean showMonkeysFilterTab;
	protected boolean showSblFilterTab;
	protected boolean showRssFilterTab;
	protected boolean showDulFilterTab;
	protected boolean showRblFilterTab;

	protected long newMessagesCheckInterval;
	protected long lockTimeout;
	protected long netRequestTimeout;
	protected long markReadTimeout;
	protected int newsgroupsHeadersLimit;
	protected String mailboxProtocol;
	protected String signature;
	protected boolean requestReadReceipt;
	protected boolean archiveSentMessages;
	protected int onlyImagesTextLength;
	protected int sendReadReceipt;
	protected boolean sendIdentityInfo;
	protected boolean sendUserAgent;
	protected boolean purgeImapFolders;
	protected boolean inlineImage;
	protected boolean autoAddReceiveAddressesToAddressBook;
	protected boolean autoAddSentAddressesToAddressBook;
	protected long proxyHeadersObsoleteDays;
	protected long newsMessagesDeleteTimeout;

	protected String chainTest;
	protected String lnf;
	protected String theme;
	protected String folderDownloadMode;

	protected String[] winExecExts;
	protected String activeDirectoryHost;
	protected String activeDirectoryDomain;
	protected String folderSelectorRefreshMode;

	protected String appPassword;

	protected Dimension appSize;
	protected Point appLocation;
	protected int nextFreeProxyPort;

	protected PropertyChangeSupport pcs;
	protected boolean dirty;

	protected LocaleManager locMgr;
	protected File propFile;
	protected String keyStoreName;
	protected String keyStorePassword;

	protected KeyStoreManager keyStoreManager;
	protected int loginRetries;

	protected int spamPhrasesDisallowedNum;
	protected int adultWordsDisallowedNum;
	protected String[] tldDisallowed;
	protected String[] tldAllowed;
	protected String[] adultWordsDisallowed;
	protected String[] adultWordsAllowed;
	protected String[] spamPhrasesDisallowed;
	protected String[] spamPhrasesAllowed;
	protected boolean analVerifyEmail;
	protected boolean analCheckRoutes;
	protected boolean analCheckRazor;
	protected boolean analCheckDsbl;
	protected boolean analCheckDnsbl;
	protected boolean analCheckSpews;
	protected boolean analCheckFiveten;
	protected boolean analCheckRfcignorant;
	protected boolean analCheckVisi;
	protected boolean analCheckMbit2;
	protected boolean analCheckMonkeys;
	protected boolean analCheckSpamcop;
	protected boolean analCheckSbl;
	protected boolean analCheckDssl;
	protected boolean analCheckDul;
	protected boolean analCheckOrbs;
	protected boolean analCheckRbl;
	protected boolean analCheckRss;
	protected boolean analFindAdminEmails;
	protected boolean analFindEmbeddedUrls;
	protected boolean analFindSoa;
	protected boolean analFindMx;
	protected boolean razorLongReport;
	protected int blackholePolicy;
	protected boolean exit;
	protected boolean promptAddFriends;
	protected File lastLoadDir;

	/**
	 * Imports the PlexMailer certificate into one keystore. It extends Thread, but
	 * importPlexMailerCert calls run() through a TimedExec proxy and never calls start().
	 */
	static protected class CertImport extends Thread {
		protected File cert;
		protected String file;
		protected String password;

		protected CertImport(File f, String file, String password) {
			this.cert = f;
			this.file = file;
			this.password = password;
		}

		public void run() {
			try {
				// A null keystore path makes this a no-op.
				if (file != null) {
					KeyStoreManager ksm = new KeyStoreManager(file, password);
					// An existing "PlexMailer" alias means the certificate is already present, so
					// nothing is written.
					if (!ksm.hasAlias("PlexMailer")) {
						ksm.importCertificate(true, "PlexMailer",
								cert.getAbsolutePath(), password);
						ApplicationModel
								.getInstance()
								.debug(
										"Added PlexMailer.cer to "
												+ file);
					}
				}
			} catch (Throwable th) {
				// Errors whose text contains "already exists" are dropped silently, so a duplicate
				// alias is not reported as a failure.
				if (th.toString().indexOf("already exists") == -1) {
					System.out.println("Failed to add PlexMailer.cer to "
							+ file);
					th.printStackTrace(System.out);
				}
			}
		}
	}

	/**
	 * Caches the Class objects for ConfigManager and Runnable, looked up by name in
	 * importPlexMailerCert on first use.
	 */
	static Class class$com$telnorix$mail$icep$util$ConfigManager;
	static Class class$java$lang$Runnable;
}

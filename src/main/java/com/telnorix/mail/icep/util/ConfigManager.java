package com.telnorix.mail.icep.util;

import com.sun.mail.pop3.POP3Folder;
import com.telnorix.crypto.CramSHA1Util;
import com.telnorix.locale.LocaleManager;
import com.telnorix.mail.icep.Account;
import com.telnorix.mail.icep.ApplicationI;
import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.mail.icep.event.DispatcherSupport;
import com.telnorix.mail.icep.event.FolderChangeEvent;
import com.telnorix.mail.icep.filters.AbstractFilter;
import com.telnorix.mail.icep.license.LicenseManager;
import com.telnorix.mail.icep.tools.RazorClient;
import com.telnorix.mail.persist.IndexEntry;
import com.telnorix.security.KeyStoreManager;
import com.telnorix.tools.mime.Base64Helper;
import com.telnorix.util.CryptoUtil;
import com.telnorix.util.DebugTimer;
import com.telnorix.util.JarResources;
import com.telnorix.util.SmtpUtil;
import com.telnorix.util.StringHelper;
import com.telnorix.util.TimedExec;
import com.telnorix.util.TimeoutException;
import com.telnorix.util.holder.BooleanHolder;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;
import javax.mail.Address;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;

/**
 * This class manages configurable data using property and resource files.
 */
public class ConfigManager {
    /**
     * XML text holding a UTF-8 declaration and an empty metadata root element, kept as a
     * ready-made empty document.
     */
    public static final String NULL_XML_FILE =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
            "<metadata>\n" +
            "</metadata>\n";
    
    /**
     * Folder name constant kept beside INBOX_FOLDER; the methods below compare folder names
     * against literal strings rather than these constants.
     */
    public static final String FOLDER_UNFRIENDLY = "JunkMail";
    /**
     * isSystemFolder and isInboxFolder test for this exact upper-case text with equals, so a
     * folder named "Inbox" does not match there.
     */
    public static final String INBOX_FOLDER = "INBOX";

    /**
     * Signature algorithm name; generateCsr falls back to this same text, spelled out literally,
     * when it is given a null algorithm.
     */
    public static final String DEFAULT_SIG_ALGORITHM = "SHA1WithDSA";
    public static final String DEFAULT_ALGORITHM = "DSA";
    public static final String DEFAULT_KEYSTORE_NAME = "mailicep.keystore";
    /**
     * "changeit" is the well-known JDK keystore password. The same literal is the last fallback in
     * the certificate import, in init when no stored or JVM keystore password exists, and in
     * setKeyStorePassword for a blank argument.
     */
    public static final String DEFAULT_KEYSTORE_PASSWORD = "changeit";
    /**
     * Key name kept with the file-name constants; no method below reads it.
     */
    public static final String RECEIPT_IDS = "mailicep.receiptIDs";
    /**
     * getCacheFile resolves this literal name against the config directory on every call instead
     * of caching it.
     */
    public static final String CACHE_FILE_NAME = "mailicep.cache";
    /**
     * init and saveProperties spell this name out and place it in a data subdirectory of the
     * install or code location, or load it as a classpath resource.
     */
    public static final String PROPERTY_FILENAME = "mailicep.properties";
    /**
     * Base name of the resource bundle passed literally to LocaleManager by getString, getChar and
     * messageFormatWithKey, and used once in init to probe that the chosen locale loads.
     */
    public static final String RESOURCES_FILENAME = "resources.mailicepResources";
    
    /**
     * The methods below spell out the same key strings as these TAG_ constants instead of
     * referring to them, so editing a constant's value changes no key this class reads or writes.
     */
    public static final String TAG_COPY_HEADER_WHEN_FORWARD = "mailicep.copyHeadersWhenForwardingMessage";
    /**
     * Holds a duration string; init reads it through parsePeriod, so a value such as "14d" becomes
     * milliseconds despite the key name.
     */
    public static final String TAG_PROXY_HEADER_OBSOLETE = "mailicep.proxy.headers.obsolete.days";
    public static final String TAG_NNTP_PROXY = "mailicep.nntp.proxy";
    public static final String TAG_LAST_LOAD_DIR = "mailicep.last.load.dir";
    public static final String TAG_POST_SPAM = "mailicep.post.spam";
    public static final String TAG_ADD_NOREPLY_WHEN_REPORTING_SPAM = "mailicep.add.noreply.when.reporting.spam";
    public static final String TAG_NAMED_PIPE_FILTER_SLEEP = "mailicep.pipe.filter.sleep";
    public static final String TAG_SOCKET_FILTER_SLEEP = "mailicep.socket.filter.sleep";
    public static final String TAG_KEYSTORE_NAME = "mailicep.keyStoreName";
    public static final String TAG_KEYSTORE_PASSWORD = "mailicep.keyStorePassword";
    public static final String TAG_WIN_EXEC_EXTS = "mailicep.winExecExtensions";
    public static final String TAG_ACTIVE_DIRECTORY_HOST = "mailicep.activeDirectoryHost";
    public static final String TAG_VACATION_MESSAGE = "mailicep.vacationMessage";
    public static final String TAG_ANAL_VERIFY_EMAIL = "mailicep.anal.verify.email";
    public static final String TAG_ANAL_CHECK_ROUTES = "mailicep.anal.check.routes";
    
    /**
     * Analysis switches, one per blocklist service; each is read in init as a boolean with the
     * matching DEFAULT_ANAL_CHECK_BL_ value spelled out as its default.
     */
    public final static String TAG_ANAL_CHECK_BL_RAZOR = "mailicep.anal.check.blackhole.razor";
    public final static String TAG_ANAL_CHECK_BL_DSBL = "mailicep.anal.check.blackhole.dsbl";
    public final static String TAG_ANAL_CHECK_BL_DNSBL = "mailicep.anal.check.blackhole.dnsbl";
    public final static String TAG_ANAL_CHECK_BL_SPEWS = "mailicep.anal.check.blackhole.spews";
    public final static String TAG_ANAL_CHECK_BL_FIVETEN = "mailicep.anal.check.blackhole.fiveten";
    public final static String TAG_ANAL_CHECK_BL_RFC_IGNORANT = "mailicep.anal.check.blackhole.rfc-ignorant";
    public final static String TAG_ANAL_CHECK_BL_VISI = "mailicep.anal.check.blackhole.visi-rsl";
    public final static String TAG_ANAL_CHECK_BL_MBIT2 = "mailicep.anal.check.blackhole.mbit2";
    public final static String TAG_ANAL_CHECK_BL_MONKEYS = "mailicep.anal.check.blackhole.monkeys";
    public final static String TAG_ANAL_CHECK_BL_SPAMCOP = "mailicep.anal.check.blackhole.spamcop";
    public final static String TAG_ANAL_CHECK_BL_SBL = "mailicep.anal.check.blackhole.sbl";
    public final static String TAG_ANAL_CHECK_BL_DSSL = "mailicep.anal.check.blackhole.dssl";
    public final static String TAG_ANAL_CHECK_BL_DUL = "mailicep.anal.check.blackhole.dul";
    public final static String TAG_ANAL_CHECK_BL_ORBS = "mailicep.anal.check.blackhole.orbs";
    public final static String TAG_ANAL_CHECK_BL_RBL = "mailicep.anal.check.blackhole.rbl";
    public final static String TAG_ANAL_CHECK_BL_RSS = "mailicep.anal.check.blackhole.rss";

    
    /**
     * Read on every call by isReceiveMailFromFriendsOnly rather than cached in a field, so a
     * direct change to the table takes effect immediately.
     */
    public final static String TAG_RECEIVE_MAIL_FROM_FRIENDS_ONLY = "mailicep.receive.mail.from.friends.only";
    
    public final static String TAG_REPORT_SPAMARCHIVE="mailicep.report.spamarchive";
    public final static String TAG_REPORT_SPAMRAZOR="mailicep.report.spamrazor";
    public final static String TAG_ANAL_FIND_ADMIN_EMAILS = "mailicep.anal.find.admin.emails";
    public final static String TAG_ANAL_FIND_EMBEDDED_URLS = "mailicep.anal.find.embedded.urls.emails";
    public final static String TAG_ANAL_FIND_SOA = "mailicep.anal.find.soa";
    public final static String TAG_ANAL_FIND_MX = "mailicep.anal.find.mx";
    
    /**
     * Read once in init into razorLongReport with a default of "false".
     */
    public final static String TAG_RAZOR_LONG_REPORT = "mailicep.razor.long.report";

    public static final String TAG_ACTIVE_DIRECTORY_DOMAIN = "mailicep.activeDirectoryDomain";
    /**
     * Read once in init as an integer with the default 30; getLoginRetries returns that cached
     * value.
     */
    public static final String TAG_LOGIN_RETRIES = "mailicep.login.retries";
    /**
     * Read on each call by getLdapRetries with the default 100.
     */
    public static final String TAG_LDAP_RETRIES = "mailicep.ldap.retries";
    public static final String TAG_SIGNATURE = "mailicep.signature";
    public static final String TAG_NAMED_STDOUTPIPE = "mailicep.namedpipe.filter.stdout.pipe";
    public static final String TAG_STDIN_STDOUTPIPE = "mailicep.stdin.filter.stdout.pipe";
    public static final String TAG_STDIN_MBOX_FILE = "mailicep.stdin.mbox.file";
    public static final String TAG_NAMEDPIPE_MBOX_FILE = "mailicep.namedpipe.mbox.file";
    public static final String TAG_SOCKET_MBOX_FILE = "mailicep.socket.mbox.file";
    public static final String TAG_POP3_PURGE_ALL = "mailicep.popPurgeAll";
    public static final String TAG_NOTIFY_NEW_NEWSGROUPS = "mailicep.notifyNewNewsgroups";
    public static final String TAG_PLAY_SOUND_WHEN_NEW_MESSAGE = "mailicep.playSoundWhenNewMessage";
    public static final String TAG_FILECHOOSER_SHORTCUTS = "mailicep.filechooser.shortcuts";
    /**
     * init reads this key but then sets the field to "thread" whatever the key holds, so only its
     * default gets recorded in the table.
     */
    public static final String TAG_FOLDER_SELECTOR_REFRESH_MODE = "mailicep.folderSelector.refreshMode";
    public static final String TAG_ENCRYPTION_SCHEME = "mailicep.encryption.scheme";
    public static final String TAG_SLEEP_BEFORE_FILTER_EXIT = "mailicep.sleepBeforeFilterExit";
    public static final String TAG_RUN_HOST_OWNER_AS_TIMEOUT = "mailicep.runHostOwnerAsTimeout";
    public static final String TAG_ARCHIVE_SENT_MESSAGES = "mailicep.archiveSentMessages";
    public static final String TAG_OPEN_INBOX_AT_STARTUP = "mailicep.openInboxAtStartup";
    public static final String TAG_SEND_VCARD_WITH_EMAIL = "mailicep.sendVCardWithEmail";
    public static final String TAG_MATCH_ALL_FILTERS = "mailicep.matchAllFilters";
    public static final String TAG_MATCH_ALL_RULES = "mailicep.match.all.rules";
    public static final String TAG_PASSWORD_PROTECT = "mailicep.passwordProtect";
    /**
     * The stored value is encoded; init decodes it with a fixed key through decrypt, which depends
     * on the encryption scheme read just before it.
     */
    public static final String TAG_APP_PASSWORD = "mailicep.appPassword";
    /**
     * Duration key read through parsePeriod; the default "300s" becomes 300000 ms.
     */
    public static final String TAG_LOCK_TIMEOUT = "mailicep.lock.timeout";
    public static final String TAG_SEND_RECEIVE_AT_STARTUP = "mailicep.sendReceiveAtStartup";
    public static final String TAG_INLINE_IMAGE = "mailicep.inlineImage";
    /**
     * init reads this key, then sets exitTimeout to 1000, so getExitTimeout reports 1000 until
     * setExitTimeout is called.
     */
    public static final String TAG_EXIT_TIMEOUT = "mailicep.exitTimeout";
    public static final String TAG_NET_CACHE_SIZE = "mailicep.netCacheSize";
    /**
     * Duration key; init assigns 30000 ms after reading it, and setNetRequestTimeout keeps the
     * field at 30000 ms or more.
     */
    public static final String TAG_NET_REQUEST_TIMEOUT = "mailicep.netRequestTimeout";
    public static final String TAG_NEW_MESSAGES_CHECK_INTERVAL = "mailicep.newMessagesCheckInterval";
    public static final String TAG_MARK_READ_TIMEOUT = "mailicep.markReadTimeout";
    public static final String TAG_NEWSGROUP_HEADERS_LIMIT = "mailicep.newsgroupHeadersLimit";
    public static final String TAG_MAILBOX_PROTOCOL = "mailicep.mailboxProtocol";
    public static final String TAG_REQUEST_READ_RECEIPT = "mailicep.requestReadReceipt";
    /**
     * Older spelling of TAG_ONLY_IMAGES_TEXT_LENGTH; init removes it from the table before reading
     * the newer key, so saved files lose it.
     */
    public static final String TAG_ONLY_IMAGES_TEXT_LENGTH0 = "mailicep.onlyImagesTextLength";
    public static final String TAG_ONLY_IMAGES_TEXT_LENGTH = "mailicep.onlyImagesTextSize";
    public static final String TAG_SEND_READ_RECEIPT = "mailicep.sendReadReceipt";
    public static final String TAG_SEND_USER_AGENT = "mailicep.sendUserAgent";
    public static final String TAG_SEND_IDENTITY_INFO = "mailicep.sendIdentityInfo";
    public static final String TAG_PURGE_IMAP_FOLDERS = "mailicep.purgeImapFolders";
    public static final String TAG_AUTO_ADD_RECEIVE_ADDRESSES_TO_ADDERSSBOOK = "mailicep.autoAddReceiveAddressesToAddressBook";
    public static final String TAG_AUTO_ADD_SENT_ADDRESSES_TO_ADDERSSBOOK = "mailicep.autoAddSentAddressesToAddressBook";
    /**
     * Older spelling of TAG_NEWS_MESSAGES_DELETE_TIMEOUT; init removes it from the table so only
     * the newer key is saved.
     */
    public static final String TAG_NEWS_MESSAGES_DELETE_TIMEOUT0 = "mailicep.newsMessagesDeleteTimeout";
    public static final String TAG_NEWS_MESSAGES_DELETE_TIMEOUT = "mailicep.news.messages.delete.timeout";
    public static final String TAG_FAVORITE_MIME = "mailicep.favorite.mime";
    /**
     * Holds the word "email" or "proxy"; init maps "proxy" in any case to EXEC_MODE_PROXY and
     * everything else to EXEC_MODE_EMAIL.
     */
    public static final String TAG_EXEC_MODE = "mailicep.exec.mode";
    public static final String TAG_NEXT_FREE_PROXY_PORT = "mailicep.nextFreeProxyPort";
    
    /**
     * Stored as "width,height"; getAppSize splits it on spaces, tabs, commas, semicolons or
     * colons.
     */
    public static final String TAG_LAST_APPLICATION_SIZE = "mailicep.lastAppSize";
    /**
     * Stored as "x,y"; getAppLocation parses and range-checks it against the screen size.
     */
    public static final String TAG_LAST_APPLICATION_LOCATION = "mailicep.lastAppLocation";
    public static final String TAG_COOKIE_FILENAME = "mailicep.cookie.filename";
    public static final String TAG_UPGRADE_FILENAME = "mailicep.upgradeFile";
    public static final String TAG_SERVER_FILENAME = "mailicep.server.file";
    
    public static final String TAG_REPLY_FAKE_UNKNOWN_USER = "mailicep.sendFakeUnknownUserReply";
    public static final String TAG_REPORT_SPAMMER_MODE = "mailicep.reportSpammerMode";
    public static final String TAG_USE_ABUSE_NET = "mailicep.useAbuseNet";
    
    public final static String TAG_DOWNLOAD_FOLDER_MODE="mailicep.downloadFolderMode";
    
    /**
     * LNF is the look and feel property.
     */
    public final static String TAG_LNF = "mailicep.lnf";
    /**
     * Empty by default; init stores the theme text as given, and setTheme replaces it without
     * validation.
     */
    public final static String TAG_THEME = "mailicep.theme";
    public final static String TAG_LOG_APPEND = "mailicep.logAppend";
    public final static String TAG_LOG_REDIRECT = "mailicep.logRedirect";
    public final static String TAG_SHOW_TIPS = "mailicep.showTips";
    public final static String TAG_ACCOUNT_SHOW_PROXY_PORT = "mailicep.accountShowProxyPort";
    public final static String TAG_SWING_BLOCK_QUEUE = "mailicep.swingBlockQueue";
    /**
     * Queue flags are read once in init into fields; only swingBlockQueue and waitQueue have
     * setters that write back.
     */
    public final static String TAG_WAIT_QUEUE = "mailicep.waitQueue";
    public final static String TAG_DEBUG_QUEUE = "mailicep.debugQueue";
    public final static String TAG_LAST_TIP_INDEX = "mailicep.lastTipIndex";
    public final static String TAG_PROMPT_ADD_FRIENDS = "mailicep.promptToAddEmailToFriends";
    public final static String TAG_USE_ORBS = "mailicep.useOrbs";
    public final static String TAG_SHOW_MESSAGE_INFO = "mailicep.showMessageInfo";
    public static final String TAG_SHOW_FORGED_FILTER_TAB = "mailicep.showForgedFilterTab";
    public static final String TAG_SHOW_BULK_FILTER_TAB = "mailicep.showBulkFilterTab";
    public static final String TAG_SHOW_IGNORANT_FILTER_TAB = "mailicep.showIgnorantFilterTab";
    public static final String TAG_SHOW_VIRUS_FILTER_TAB = "mailicep.showVirusFilterTab";
    public static final String TAG_SHOW_ADULT_WORDS_FILTER_TAB = "mailicep.showAdultWordsFilterTab";
    public static final String TAG_SHOW_SPAM_PHRASES_FILTER_TAB = "mailicep.showSpamPhrasesFilterTab";
    public static final String TAG_SHOW_ORBS_FILTER_TAB = "mailicep.showOrbsFilterTab";

    public static final String TAG_SHOW_DSSL_FILTER_TAB = "mailicep.showDsslFilterTab";
    public static final String TAG_SHOW_TLD_FILTER_TAB = "mailicep.showTldFilterTab";
    public static final String TAG_SHOW_DSBL_FILTER_TAB = "mailicep.showDsblFilterTab";
    public static final String TAG_SHOW_DNSBL_FILTER_TAB = "mailicep.showDnsblFilterTab";
    public static final String TAG_SHOW_SPEWS_FILTER_TAB = "mailicep.showSpewsFilterTab";
    public static final String TAG_SHOW_RAZOR_FILTER_TAB = "mailicep.showRazorFilterTab";
    
    public static final String TAG_SHOW_FIVETEN_FILTER_TAB = "mailicep.showFivetenFilterTab";
    public static final String TAG_SHOW_RFC_IGNORANT_FILTER_TAB = "mailicep.showRfcignorantFilterTab";
    public static final String TAG_SHOW_VISI_FILTER_TAB = "mailicep.showVisiFilterTab";
    public static final String TAG_SHOW_MBIT2_FILTER_TAB = "mailicep.showMbit2FilterTab";
    public static final String TAG_SHOW_SPAMCOP_FILTER_TAB = "mailicep.showSpamcopFilterTab";
    public static final String TAG_SHOW_MONKEYS_FILTER_TAB = "mailicep.showMonkeysFilterTab";
    public static final String TAG_SHOW_SBL_FILTER_TAB = "mailicep.showSblFilterTab";
    /**
     * Duration keys read on each call through parsePeriod, so "2s" and "2000" both give 2000 ms.
     */
    public static final String TAG_SHORTTASK_TIMEOUT = "mailicep.shorttask.timeout";
	public static final String TAG_BLACKHOLE_TIMEOUT = "mailicep.blackhole.timeout";
    public static final String TAG_SHOW_BLACKHOLE_FILTER_TAB = "mailicep.showBlackholeFilterTab";
    public static final String TAG_SHOW_RSS_FILTER_TAB = "mailicep.showRssFilterTab";
    public static final String TAG_SHOW_DUL_FILTER_TAB = "mailicep.showDulFilterTab";
    public static final String TAG_SHOW_RBL_FILTER_TAB = "mailicep.showRblFilterTab";
    
    public static final String TAG_RECREATE_INDEX_WHEN_MAILBOX_MODIFIED = "mailicep.recreateIndexWhenMailboxModified";
    public static final String TAG_TIPS_FILENAME = "mailicep.tips.file";
    public static final String TAG_ALIAS_FILENAME = "mailicep.alias.file";
    public static final String TAG_ACCOUNT_FILENAME = "mailicep.account.file";
    public static final String TAG_CONTACTS_COLUMNS = "mailicep.gui.contactsColumns";
    public static final String TAG_ADDRESSBOOK_COLUMNS = "mailicep.gui.addressBookColumns";
    public static final String TAG_SECURITY_CERT_COLUMNS = "mailicep.gui.securityCertColumns";
    /**
     * Older spelling of the message-headers column key; init removes it and reads only
     * TAG_MESSAGE_HEADERS_COLUMNS.
     */
    public static final String TAG_MESSAGE_HEADERS_COLUMNS0 = "mailicep.gui.messageHeadersColumns";
    public static final String TAG_MESSAGE_HEADERS_COLUMNS = "mailicep.gui.message.headers.columns";
    /**
     * Decides how getMessageID and makeMessageID pick an ID; only the exact text "Message-ID",
     * compared without case, selects the unique-ID path.
     */
    public static final String TAG_MESSAGE_ID_HEADER = "mailicep.messageIdHeader";
    public static final String TAG_LICENSE_FILE = "mailicep.license.file";
    public static final String TAG_TRACE = "mailicep.trace";
    public static final String TAG_DEBUG = "mailicep.debug";
    public static final String TAG_DEBUG2 = "mailicep.debug2";
    public static final String TAG_DEBUG3 = "mailicep.debug3";
    public static final String TAG_SESSION_DEBUG = "mailicep.sessionDebug";
    public static final String TAG_SEND_CERT_WITH_ENCR = "mailicep.sendCertWithEncryptedEmail";
    public static final String TAG_IMPORT_CERT_WITH_ENCR = "mailicep.importCertWithEncryptedEmail";
    public static final String TAG_VERBOSE = "mailicep.verbose";
    public static final String TAG_CONSOLE = "mailicep.console";
    /**
     * When read as true, only the boolean is kept here; nothing in this class acts on it beyond
     * the getter and setter.
     */
    public static final String TAG_TRUST_ALL_SERVER_CERTS = "mailicep.trustAllServerCertificates";
    
    public final static String TAG_LOGFILE = "mailicep.logFileName";
    /**
     * Space-separated field names; init upper-cases the stored value, so "senddate from" is held
     * as "SENDDATE FROM".
     */
    public static final String TAG_LOGFIELDS = "mailicep.logfields";
    public static final String TAG_INBOX_MESSAGES_FOLDER = "mailicep.inbox.messages.folder";
    public static final String TAG_INBOX_MESSAGES = "mailicep.inbox.messages";
    public static final String TAG_TRASH_FOLDER = "mailicep.trash.folder";
    /**
     * Relative name resolved by makeFilename and turned into a mailbox URL by getLocalFolder.
     */
    public static final String TAG_LOCAL_FOLDER_NAME = "mailicep.local.folder.name";
    public static final String TAG_DRAFT_FOLDER_NAME = "mailicep.draft.folder.name";
    public static final String TAG_SENT_FOLDER_NAME = "mailicep.sent.folder.name";
    public static final String TAG_OUTBOX_FOLDER_NAME = "mailicep.outbox.folder.name";
    public static final String TAG_PURGE_DELETED_MESSAGES = "mailicep.purge.deleted.messages";
    
    public final static String TAG_CHAIN_TEST = "mailicep.chainTest";
    /**
     * Comma-separated filter names, rebuilt by saveCustomFiltersProperty from the customFilters
     * vector each time that vector changes.
     */
    public final static String TAG_CUSTOM_FILTERS = "mailicep.customFilters";
    public final static String TAG_CUSTOM_FILTERS_CP = "mailicep.customFiltersClassPath";
    public static final String TAG_ADMIN_EMAILS = "mailicep.admin.emails";
    public static final String TAG_ADMIN_EMAILS_FILE = "mailicep.admin.email.file";
    public static final String TAG_ADDRESSBOOK = "mailicep.addressBook";

    public static final String TAG_PROXYHEADERS_FILE = "mailicep.proxyHeaders";
    public static final String TAG_ADDRESSGROUPS_FILE = "mailicep.addressGroups";
    public static final String TAG_ADDRESSBOOK_FILE = "mailicep.addressBookFile";
    public static final String TAG_RULE_FILE = "mailicep.rulesfile";
    public static final String TAG_VIRUS_RULE_FILE = "mailicep.virusRulesfile";
    
    public static final String TAG_ADULT_WORDS_RULE_FILE = "mailicep.adultWordsRulesfile";
    public static final String TAG_SPAM_PHRASES_RULE_FILE = "mailicep.spamPhrasesRulesfile";
	
    /**
     * Parsed with parsePeriod into schedule; the default "-1" gives -1.
     */
    public static final String TAG_SCHEDULE = "mailicep.schedule";
    public static final String TAG_FILTER_FRIENDS_LIST = "mailicep.filter.friends.list";
    public static final String TAG_FILTER_SPAMMERS_LIST = "mailicep.filter.spammers.list";
    public static final String TAG_FILTER_CUSTOM = "mailicep.filter.custom";
    public static final String TAG_FILTER_VIRUS = "mailicep.filter.virus";
    public static final String TAG_FILTER_ADULT_WORDS = "mailicep.filter.adult.words";
    public static final String TAG_FILTER_SPAM_PHRASES = "mailicep.filter.spam.phrases";
    public static final String TAG_FILTER_ATTACHMENT_NAME = "mailicep.filter.attachmentName";
    public static final String TAG_FILTER_WIN_EXEC = "mailicep.filter.winExecExtensions";
    
    public final static String TAG_SHOW_JESIP_FILTER_TAB = "mailicep.showJesipFilterTab";
    public final static String TAG_FILTER_JESIP = "mailicep.filter.jesip";
    public final static String TAG_FILTER_JESIP_HOST = "mailicep.filter.jesip.host";
    public final static String TAG_FILTER_JESIP_REPLY_FILE = "mailicep.filter.jesip.reply.file";
    
    /**
     * These defaults are "true" or "false" text; getBooleanProperty treats only "true", in any
     * case and after trimming, as true.
     */
    public final static String DEFAULT_ANAL_VERIFY_EMAIL = "false";
    public final static String DEFAULT_ANAL_CHECK_ROUTES = "true";    
    
    public final static String DEFAULT_ANAL_CHECK_BL_RAZOR = "true";
    public final static String DEFAULT_ANAL_CHECK_BL_DSBL = "true";
    public final static String DEFAULT_ANAL_CHECK_BL_DNSBL = "false";
    public final static String DEFAULT_ANAL_CHECK_BL_SPEWS = "true";
    public final static String DEFAULT_ANAL_CHECK_BL_FIVETEN = "false";
    public final static String DEFAULT_ANAL_CHECK_BL_RFC_IGNORANT = "false";
    
    public final static String DEFAULT_ANAL_CHECK_BL_VISI = "false";
    public final static String DEFAULT_ANAL_CHECK_BL_MBIT2 = "false";
    public final static String DEFAULT_ANAL_CHECK_BL_MONKEYS = "true";
    public final static String DEFAULT_ANAL_CHECK_BL_SPAMCOP = "true";
    public final static String DEFAULT_ANAL_CHECK_BL_SBL = "false";
    public final static String DEFAULT_ANAL_CHECK_BL_DSSL = "false";
    public final static String DEFAULT_ANAL_CHECK_BL_DUL = "false";
    public final static String DEFAULT_ANAL_CHECK_BL_ORBS = "true";
    public final static String DEFAULT_ANAL_CHECK_BL_RBL = "false";
    public final static String DEFAULT_ANAL_CHECK_BL_RSS = "false";
    
    public final static String DEFAULT_ANAL_FIND_ADMIN_EMAILS = "true";
    public final static String DEFAULT_ANAL_FIND_EMBEDDED_URLS = "true";
    public final static String DEFAULT_ANAL_FIND_SOA = "false";
    public final static String DEFAULT_ANAL_FIND_MX = "false";
    
    public final static String DEFAULT_REPORT_SPAMARCHIVE = "false";
    public final static String DEFAULT_REPORT_SPAMRAZOR = "true";
    
    public final static String DEFAULT_JESIP_REPLY_FILE = "jesip.reply";
    public final static String DEFAULT_JESIP_HOST = "jesip.imrss.org";
	public static final String TAG_FILTER_VIRUS_REPLY_FILE = "mailicep.filter.virus.reply.file";
	public static final String DEFAULT_VIRUS_REPLY_FILE = "virus.reply";

	public static final String TAG_FILTER_ADULT_WORDS_REPLY_FILE = "mailicep.filter.adult.words.reply.file";
	public static final String DEFAULT_ADULT_WORDS_REPLY_FILE = "adult.words.reply";

	public static final String TAG_FILTER_SPAM_PHRASES_REPLY_FILE = "mailicep.filter.spam.phrases.reply.file";
	public static final String DEFAULT_SPAM_PHRASES_REPLY_FILE = "spam.phrases.reply";

	/**
	 * Plain numbers read by getIntegerProperty, not by parsePeriod, so a value such as "5s" would
	 * fail to parse there and fall back to the default.
	 */
	public static final String DEFAULT_NAMED_PIPE_FILTER_SLEEP = "5000";
	public static final String DEFAULT_SOCKET_FILTER_SLEEP = "60000";

	public static final String TAG_FILTER_IGNORANT = "mailicep.filter.ignorant";

	public static final String TAG_FILTER_IGNORANT_HOST = "mailicep.filter.ignorant.host";
	public static final String TAG_FILTER_IGNORANT_REPLY_FILE = "mailicep.filter.ignorant.reply.file";

	public static final String DEFAULT_IGNORANT_REPLY_FILE = "ignorant.reply";
	/**
	 * Default for the key read into ignorantHost in init; the literal is repeated there.
	 */
	public static final String DEFAULT_IGNORANT_HOST = "dsn.rfc-ignorant.org";

	public static final String TAG_FILTER_BLACKHOLE = "mailicep.filter.blackhole";
	public static final String TAG_FILTER_TLD = "mailicep.filter.tld";
	public static final String TAG_FILTER_DSSL = "mailicep.filter.dssl";

	public static final String TAG_FILTER_DSSL_HOST = "mailicep.filter.dssl.host";

	public static final String TAG_FILTER_DSBL = "mailicep.filter.dsbl";

	public static final String TAG_FILTER_DSBL_HOST = "mailicep.filter.dsbl.host";

	public static final String TAG_FILTER_DNSBL = "mailicep.filter.dnsbl";

	public static final String TAG_FILTER_DNSBL_HOST = "mailicep.filter.dnsbl.host";

	public static final String TAG_FILTER_SPEWS = "mailicep.filter.spews";

	public static final String TAG_FILTER_SPEWS_HOST = "mailicep.filter.spews.host";
	public static final String TAG_FILTER_RAZOR = "mailicep.filter.razor";

	/**
	 * Default zone text for razorZone; the same literal appears in init.
	 */
	public static final String TAG_FILTER_RAZOR_ZONE = "mailicep.filter.razor.zone";

	public static final String TAG_FILTER_RAZOR_REPORT_HEADERS = "mailicep.filter.razor.report.headers";

	/**
	 * Credentials read in init; when either is blank, init asks updateRazorUserPassword for a
	 * thread that can register and fill both.
	 */
	public static final String TAG_FILTER_RAZOR_USER = "mailicep.filter.razor.user";

	public static final String TAG_FILTER_RAZOR_PASS = "mailicep.filter.razor.pass";

	public static final String TAG_FILTER_RAZOR_ALG = "mailicep.filter.razor.hash.algorithm";

	/**
	 * Integer key; the default "2703" is parsed by getIntegerProperty.
	 */
	public static final String TAG_FILTER_RAZOR_PORT = "mailicep.filter.razor.port";

	public static final String TAG_FILTER_FIVETEN = "mailicep.filter.fiveten";

	public static final String TAG_FILTER_FIVETEN_HOST = "mailicep.filter.fiveten.host";

	public static final String TAG_FILTER_RFC_IGNORANT = "mailicep.filter.rfc.ignorant";

	public static final String TAG_FILTER_RFC_IGNORANT_HOST = "mailicep.filter.rfc.ignorant.host";

	public static final String TAG_FILTER_VISI = "mailicep.filter.visi";

	public static final String TAG_FILTER_VISI_HOST = "mailicep.filter.visi.host";

	public static final String TAG_FILTER_MBIT2 = "mailicep.filter.mbit2";
	public static final String TAG_FILTER_MBIT2_HOST = "mailicep.filter.mbit2.host";

	public static final String TAG_FILTER_SPAMCOP = "mailicep.filter.spamcop";

	public static final String TAG_FILTER_SPAMCOP_HOST = "mailicep.filter.spamcop.host";

	public static final String TAG_FILTER_MONKEYS = "mailicep.filter.monkeys";

	public static final String TAG_FILTER_MONKEYS_HOST = "mailicep.filter.monkeys.host";

	public static final String TAG_FILTER_SBL = "mailicep.filter.sbl";

	public static final String TAG_FILTER_SBL_HOST = "mailicep.filter.sbl.host";

	public static final String TAG_FILTER_ORBS = "mailicep.filter.orbs";

	public static final String TAG_FILTER_ORBS_HOST = "mailicep.filter.orbs.host";

	public static final String TAG_FILTER_RBL = "mailicep.filter.rbl";

	public static final String TAG_FILTER_RBL_HOST = "mailicep.filter.rbl.host";

	public static final String TAG_FILTER_DUL = "mailicep.filter.dul";

	public static final String TAG_FILTER_DUL_HOST = "mailicep.filter.dul.host";

	public static final String TAG_FILTER_RSS = "mailicep.filter.rss";

	public static final String TAG_FILTER_RSS_HOST = "mailicep.filter.rss.host";

	public static final String TAG_FILTER_FRIENDS = "mailicep.filter.friends";
	public static final String TAG_FILTER_SPAMMERS = "mailicep.filter.spammers";
	public static final String TAG_FILTER_RULES = "mailicep.filter.rules";
	public static final String TAG_FILTER_FORGED_ROUTE = "mailicep.filter.forged.route";
	public static final String TAG_FILTER_FORGED_MESSAGE_ID = "mailicep.filter.forged.messageID";
	public static final String TAG_FILTER_FORGED_FROM = "mailicep.filter.forged.fromAddress";
	public static final String TAG_FILTER_BULK = "mailicep.filter.bulk";

	/**
	 * File name only; getNetworkCacheFile resolves it against the config directory.
	 */
	public static final String TAG_NETWORK_CACHE_FILE = "mailicep.network.cache.file";
	public static final String TAG_ARIN_HOST = "mailicep.arin.host";

	public static final String TAG_REPORT_SPAMMERS = "mailicep.report.spammers";
	public static final String TAG_SMTP_HOST = "mailicep.smtp.host";

	public static final String TAG_FILTER_SPAMMERS_REPLY_FILE = "mailicep.filter.spammers.reply.file";

	public static final String TAG_FILTER_TLD_REPLY_FILE = "mailicep.filter.tld.reply.file";
	public static final String TAG_FILTER_DSSL_REPLY_FILE = "mailicep.filter.dssl.reply.file";
	public static final String TAG_FILTER_DSBL_REPLY_FILE = "mailicep.filter.dsbl.reply.file";
	public static final String TAG_FILTER_DNSBL_REPLY_FILE = "mailicep.filter.dnsbl.reply.file";
	public static final String TAG_FILTER_SPEWS_REPLY_FILE = "mailicep.filter.spews.reply.file";
	public static final String TAG_FILTER_RAZOR_REPLY_FILE = "mailicep.filter.razor.reply.file";
	public static final String TAG_FILTER_RFC_IGNORANT_REPLY_FILE = "mailicep.filter.rfcignorant.reply.file";
	public static final String TAG_FILTER_FIVETEN_REPLY_FILE = "mailicep.filter.fiveten.reply.file";
	public static final String TAG_FILTER_VISI_REPLY_FILE = "mailicep.filter.visi.reply.file";
	public static final String TAG_FILTER_MBIT2_REPLY_FILE = "mailicep.filter.mbit2.reply.file";
	public static final String TAG_FILTER_SPAMCOP_REPLY_FILE = "mailicep.filter.spamcop.reply.file";
	public static final String TAG_FILTER_MONKEYS_REPLY_FILE = "mailicep.filter.monkeys.reply.file";
	public static final String TAG_FILTER_SBL_REPLY_FILE = "mailicep.filter.sbl.reply.file";
	public static final String TAG_FILTER_BLACKHOLE_REPLY_FILE = "mailicep.filter.blackhole.reply.file";
	public static final String TAG_FILTER_ORBS_REPLY_FILE = "mailicep.filter.orbs.reply.file";
	public static final String TAG_FILTER_RBL_REPLY_FILE = "mailicep.filter.rbl.reply.file";
	public static final String TAG_FILTER_DUL_REPLY_FILE = "mailicep.filter.dul.reply.file";
	public static final String TAG_FILTER_RSS_REPLY_FILE = "mailicep.filter.rss.reply.file";

	public static final String TAG_FAKE_UNKNOWN_USER_REPLY_FILE = "mailicep.fake.unknown.user.reply.file";

	/**
	 * Trimmed in init, so a value of "> " is held as ">".
	 */
	public static final String TAG_QUOTE_STRING = "mailicep.quote.string";

	/**
	 * Stored as "language.country.variant"; init splits it on dots and builds a Locale from one,
	 * two or three parts.
	 */
	public static final String TAG_LOCALE = "mailicep.locale";

	public static final String TAG_AUTOVACATION_RULE_ID = "mailicep.rule.autoVacationID";

	public static final String TAG_AUTOFORWARD_RULE_ID = "mailicep.rule.autoForwardID";

	/**
	 * Comma, semicolon, colon or whitespace separated lists split lazily by getTldAllowed and
	 * getTldDisallowed.
	 */
	public static final String TAG_TLD_ALLOWED = "mailicep.tld.allowed";
	public static final String TAG_TLD_DISALLOWED = "mailicep.tld.disallowed";

	public static final String TAG_CHECK_UPGRADE = "mailicep.checkUpgradeAtStartup";

	/**
	 * getLastPatch appends ApplicationI.MAJOR_VERSION to this key, so each major version keeps its
	 * own patch number.
	 */
	public static final String TAG_LAST_PATCH = "mailicep.lastPatch";

	public static final String TAG_BLACKHOLE_POLICY = "mailicep.blackhole.policy";
	/**
	 * Base key for numbered entries; getAdultWordsAllowed reads this key with 0, 1, 2 and so on
	 * appended until one is missing or empty.
	 */
	public static final String TAG_ADULT_WORDS_ALLOWED = "mailicep.adult.words.allowed";

	public static final String TAG_ADULT_WORDS_DISALLOWED = "mailicep.adult.words.disallowed";

	/**
	 * Count key read by getAdultWordsDisallowedNum with the default 1.
	 */
	public static final String TAG_ADULT_WORDS_DISALLOWED_NUM = "mailicep.adult.words.disallowed.num";

	public static final String TAG_SPAM_PHRASES_ALLOWED = "mailicep.spam.phrases.allowed";

	public static final String TAG_SPAM_PHRASES_DISALLOWED = "mailicep.spam.phrases.disallowed";

	/**
	 * Count key read by getSpamPhrasesDisallowedNum with the default 1.
	 */
	public static final String TAG_SPAM_PHRASES_DISALLOWED_NUM = "mailicep.spam.phrases.disallowed.num";

	/**
	 * Fixed encoded text; the encrypt and decrypt paths in this class use a different literal key,
	 * written out in init, setAppPassword and getEncryptingPassword.
	 */
	public static final String ENCRYPTING_PASSWORD = "c67tpVqDf3fv2+f3vDCj+QNF4I8fsu9Ct4PrOiWUS4j52QYOmw383R==";
	/**
	 * Default for the folder selector refresh mode; init ends with the field set to this same
	 * word.
	 */
	public static final String DEFAULT_FOLDER_SELECTOR_REFRESH_MODE = "thread";
	/**
	 * encrypt and decrypt pass CryptoUtil.ITERATIONS to CryptoUtil, not this constant.
	 */
	public static final int ENCRYPTING_ITER = 1;

	/**
	 * Field names accepted in the log fields setting; DEFAULT_LOGFIELDS joins three of them with
	 * spaces.
	 */
	public static final String TAG_SENDDATE = "SENDDATE";
	public static final String TAG_FROM = "FROM";
	public static final String TAG_TO = "TO";
	public static final String TAG_BCC = "BCC";
	public static final String TAG_CC = "CC";
	public static final String TAG_SUBJECT = "SUBJECT";
	public static final String TAG_UID = "UID";
	public static final String TAG_MESSAGE_ID = "MESSAGE_ID";
	public static final String TAG_SIZE = "SIZE";
	public static final String TAG_FLAGS = "FLAGS";
	/**
	 * Integer constant with no reader among the methods below.
	 */
	public static final int MAX_INT_SIZE = 16;

	/**
	 * Numeric codes held in execMode; the stored property holds the matching words from
	 * EXEC_MODE_EMAIL_VALUE and EXEC_MODE_PROXY_VALUE instead.
	 */
	public static final int EXEC_MODE_EMAIL = 101;
	public static final int EXEC_MODE_PROXY = 102;

	/**
	 * Values for the chain test setting; isStrongChainTest compares against "strong" without case.
	 */
	public static final String STRONG_CHAIN_TEST = "strong";
	public static final String WEAK_CHAIN_TEST = "weak";

	public static final String EXEC_MODE_EMAIL_VALUE = "email";
	public static final String EXEC_MODE_PROXY_VALUE = "proxy";
	public static final String DEFAULT_EXEC_MODE_VALUE = EXEC_MODE_EMAIL_VALUE;
	/**
	 * Starting value of the proxy port counter; assignNextFreeProxyPort pre-increments, so the
	 * first port it hands out from this default is 2122.
	 */
	public static final String DEFAULT_NEXT_FREE_PROXY_PORT = "2121";
	/**
	 * init splits the stored list on spaces, tabs, commas, semicolons and colons, so "status,
	 * from" gives two columns.
	 */
	public static final String DEFAULT_MESSAGE_HEADERS_COLUMNS = "status,smprio,from,subject,received,size";

	public static final String DEFAULT_SECURITY_CERT_COLUMNS = "type,version,issuer,subject,algorithm";

	public static final String DEFAULT_CONTACTS_COLUMNS = "name";
	public static final String DEFAULT_ADDRESSBOOK_COLUMNS = "name,email";
	/**
	 * init splits the stored list on spaces, commas, semicolons, colons, carriage returns and line
	 * feeds into one extension per element; tabs are not separators there.
	 */
	public static final String DEFAULT_WIN_EXEC_EXTS = "ade adp bas bat chm cmd com cpl crt exe hlp hta inf ins isp js jse lnk mdb mde msc msi msp mst pcd pif reg scr sct shs url vb vbs wsc wsf wsh";

	public static final String DEFAULT_ACTIVE_DIRECTORY_HOST = "ldap://localhost:389";
	public static final String DEFAULT_ACTIVE_DIRECTORY_DOMAIN = "";

	public static final String MESSAGE_ID = "Message-ID";
	/**
	 * The header name that selects the unique-ID path in getMessageID and the header that
	 * makeMessageID writes.
	 */
	public static final String DEFAULT_MESSAGE_ID_HEADER = MESSAGE_ID;

	public static final String DEFAULT_LOCAL_FOLDER_NAME = "LocalFolders";
	public static final String DEFAULT_DRAFT_FOLDER_NAME = "Drafts";
	/**
	 * Parsed to an int by getIntegerProperty into blackholePolicy.
	 */
	public static final String DEFAULT_BLACKHOLE_POLICY = "1";

	public static final String DEFAULT_SENT_FOLDER_NAME = "Sent";
	public static final String DEFAULT_OUTBOX_FOLDER_NAME = "Outbox";

	public static final String DEFAULT_INBOX_MESSAGES_FOLDER = "inboxMessages";
	public static final String DEFAULT_TRASH_FOLDER = "Trash";
	/**
	 * getLogFileName resolves this name with makeFilename, so by default it lives in the config
	 * directory.
	 */
	public static final String DEFAULT_LOGFILE = "mailicep.log";
	public static final String DEFAULT_USENET_FILE = "usenet.dat";
	/**
	 * Suffixes of the per-account system file names built by makeUsenetFile, makeFilterIdFile,
	 * makeMboxIdFile, makeAccountFilterIdFile and makeMboxFolder.
	 */
	public static final String DEFAULT_FILTER_IDFILE = "filter_ids.dat";
	public static final String DEFAULT_MBOX_FILE = "mbox.dat";
	public static final String DEFAULT_ACCOUNT_IDFILE = "acct_ids.dat";
	public static final String DEFAULT_MBOX_IDFILE = "mbox_ids.dat";
	public static final String DEFAULT_FRIENDS_LIST = "friends.xml";
	public static final String DEFAULT_SPAMMERS_LIST = "spammers.xml";

	public static final String DEFAULT_RULE_FILE = "mailicep.rules";
	public static final String DEFAULT_VIRUS_RULE_FILE = "virus.rules";
	public static final String DEFAULT_ADULT_WORDS_RULE_FILE = "adult.words.rules";
	public static final String DEFAULT_SPAM_PHRASES_RULE_FILE = "spam.phrases.rules";

	/**
	 * Evaluates to "SENDDATE FROM SUBJECT".
	 */
	public static final String DEFAULT_LOGFIELDS = TAG_SENDDATE + " "
			+ TAG_FROM + " " + TAG_SUBJECT;
	/**
	 * parsePeriod turns "-1" into -1 because it holds none of the unit letters d, h, m or s.
	 */
	public static final String DEFAULT_SCHEDULE = "-1";
	/**
	 * Name with no reader among the methods below.
	 */
	public static final String DEFAULT_LICENSE_FILE = "license.properties";
	public static final String DEFAULT_SIGNATURE = "";
	public static final String DEFAULT_STDIN_MBOX_FILE = "stdin.mbox";
	public static final String DEFAULT_NAMEDPIPE_MBOX_FILE = "namedpipe.mbox";
	public static final String DEFAULT_SOCKET_MBOX_FILE = "socket.mbox";
	public static final String DEFAULT_COOKIE_FILENAME = "mailicep.cookies";

	public static final String DEFAULT_UPGRADE_FILENAME = "upgrade.list";
	public static final String DEFAULT_SERVER_FILENAME = "servers.xml";
	public static final String DEFAULT_RECREATE_INDEX_WHEN_MAILBOX_MODIFIED = "false";
	/**
	 * Any mode text other than "foreground", compared without case, is treated as background by
	 * the two is...InForeground methods.
	 */
	public static final String DEFAULT_REPLY_FAKE_UNKNOWN_USER = "foreground";
	public static final String DEFAULT_REPORT_SPAMMER_MODE = "foreground";
	public static final String DEFAULT_SHOW_MESSAGE_INFO = "false";
	public static final String DEFAULT_LAST_TIP_INDEX = "-1";
	public static final String DEFAULT_USE_ABUSE_NET = "true";
	public static final String DEFAULT_SWING_BLOCK_QUEUE = "false";
	public static final String DEFAULT_WAIT_QUEUE = "false";
	public static final String DEFAULT_DEBUG_QUEUE = "false";
	public static final String DEFAULT_DOWNLOAD_FOLDER_MODE = "thread";

	/**
	 * Fully qualified class name of the Swing metal look and feel; getLnf returns the stored text
	 * as is.
	 */
	public static final String DEFAULT_LNF = "javax.swing.plaf.metal.MetalLookAndFeel";
	public static final String DEFAULT_THEME = "";
	public static final String DEFAULT_ACCOUNT_SHOW_PROXY_PORT = "true";
	public static final String DEFAULT_SHOW_TIPS = "true";
	/**
	 * "strong" selects the strong chain test; isStrongChainTest returns false for any other word.
	 */
	public static final String DEFAULT_CHAIN_TEST = "strong";
	public static final String DEFAULT_LOG_APPEND = "false";
	public static final String DEFAULT_USE_ORBS = "true";
	public static final String DEFAULT_LOG_REDIRECT = "true";

	public static final String DEFAULT_SHOW_FORGED_FILTER_TAB = "true";
	public static final String DEFAULT_SHOW_BULK_FILTER_TAB = "true";
	public static final String DEFAULT_SHOW_ORBS_FILTER_TAB = "true";
	public static final String DEFAULT_SHOW_VIRUS_FILTER_TAB = "true";
	public static final String DEFAULT_SHOW_ADULT_WORDS_FILTER_TAB = "true";
	public static final String DEFAULT_SHOW_SPAM_PHRASES_FILTER_TAB = "true";
	public static final String DEFAULT_SHOW_IGNORANT_FILTER_TAB = "true";
	public static final String DEFAULT_SHOW_JESIP_FILTER_TAB = "true";
	public static final String DEFAULT_SHOW_TLD_FILTER_TAB = "true";
	public static final String DEFAULT_SHOW_DSSL_FILTER_TAB = "true";
	public static final String DEFAULT_SHOW_DSBL_FILTER_TAB = "true";
	public static final String DEFAULT_SHOW_DNSBL_FILTER_TAB = "true";
	public static final String DEFAULT_SHOW_SPEWS_FILTER_TAB = "true";
	public static final String DEFAULT_SHOW_RAZOR_FILTER_TAB = "true";
	public static final String DEFAULT_SHOW_RFC_IGNORANT_FILTER_TAB = "true";
	public static final String DEFAULT_SHOW_MBIT2_FILTER_TAB = "true";
	public static final String DEFAULT_SHOW_FIVETEN_FILTER_TAB = "true";
	public static final String DEFAULT_SHOW_VISI_FILTER_TAB = "true";
	public static final String DEFAULT_SHOW_SPAMCOP_FILTER_TAB = "true";
	public static final String DEFAULT_SHOW_MONKEYS_FILTER_TAB = "true";
	public static final String DEFAULT_SHOW_SBL_FILTER_TAB = "true";
	/**
	 * Plain millisecond counts for parsePeriod: 2000 is 2 s and 15000 is 15 s.
	 */
	public static final String DEFAULT_SHORTTASK_TIMEOUT = "2000";
	public static final String DEFAULT_BLACKHOLE_TIMEOUT = "15000";
	public static final String DEFAULT_SHOW_BLACKHOLE_FILTER_TAB = "true";
	public static final String DEFAULT_SHOW_RSS_FILTER_TAB = "true";
	public static final String DEFAULT_SHOW_DUL_FILTER_TAB = "true";
	public static final String DEFAULT_SHOW_RBL_FILTER_TAB = "true";

	public static final String DEFAULT_TIPS_FILENAME = "tips.xml";
	public static final String DEFAULT_ALIAS_FILENAME = "aliases.xml";
	public static final String DEFAULT_ACCOUNT_FILENAME = "accounts.xml";
	public static final String DEFAULT_ADDRESSBOOK_FILE = "addressbook.xml";
	public static final String DEFAULT_PROXYHEADERS_FILE = "proxyheaders.xml";
	public static final String DEFAULT_ADDRESSGROUPS_FILE = "addressgroups.xml";
	public static final String DEFAULT_ADMIN_EMAILS_FILE = "adminemails.xml";

	public static final String DEFAULT_SPAMMERS_REPLY_FILE = "spammers.reply";

	public static final String DEFAULT_TLD_REPLY_FILE = "tld.reply";
	public static final String DEFAULT_DSSL_REPLY_FILE = "dssl.reply";
	public static final String DEFAULT_DSBL_REPLY_FILE = "dsbl.reply";
	public static final String DEFAULT_DNSBL_REPLY_FILE = "dnsbl.reply";
	public static final String DEFAULT_SPEWS_REPLY_FILE = "spews.reply";
	public static final String DEFAULT_RAZOR_REPLY_FILE = "razor.reply";
	public static final String DEFAULT_RFC_IGNORANT_REPLY_FILE = "rfcignorant.reply";
	public static final String DEFAULT_FIVETEN_REPLY_FILE = "fiveten.reply";
	public static final String DEFAULT_VISI_REPLY_FILE = "visi.reply";
	public static final String DEFAULT_MBIT2_REPLY_FILE = "mbit2.reply";
	public static final String DEFAULT_SPAMCOP_REPLY_FILE = "spamcop.reply";
	public static final String DEFAULT_MONKEYS_REPLY_FILE = "monkeys.reply";
	public static final String DEFAULT_SBL_REPLY_FILE = "sbl.reply";
	public static final String DEFAULT_BLACKHOLE_REPLY_FILE = "blackhole.reply";
	public static final String DEFAULT_ORBS_REPLY_FILE = "orbs.reply";
	public static final String DEFAULT_RBL_REPLY_FILE = "rbl.reply";
	public static final String DEFAULT_DUL_REPLY_FILE = "dul.reply";
	public static final String DEFAULT_RSS_REPLY_FILE = "rss.reply";
	public static final String DEFAULT_FAKE_UNKNOWN_USER_REPLY_FILE = "fake_unknown_user.reply";

	public static final String DEFAULT_DSSL_HOST = "dssl.imrss.org";
	public static final String DEFAULT_DSBL_HOST1 = "list.dsbl.org";
	public static final String DEFAULT_DSBL_HOST2 = "multihop.dsbl.org";
	public static final String DEFAULT_DSBL_HOST3 = "unconfirmed.dsbl.org";
	/**
	 * Joins the first two list hosts with a comma; DEFAULT_DSBL_HOST3 is not part of the default.
	 */
	public static final String DEFAULT_DSBL_HOST = DEFAULT_DSBL_HOST1 + ","
			+ DEFAULT_DSBL_HOST2;
	public static final String DEFAULT_DNSBL_HOST = "ex.dnsbl.org";
	public static final String DEFAULT_SPEWS_HOST = "spews.relays.osirusoft.com";
	public static final String DEFAULT_RAZOR_ZONE = "razor.cloudmark.com";
	public static final String DEFAULT_RAZOR_PORT = "2703";
	public static final String DEFAULT_RAZOR_ALG = "Nilsimsa";
	/**
	 * Three algorithm names, with DEFAULT_RAZOR_ALG as the second entry.
	 */
	public static final String[] DEFAULT_RAZOR_ALGS = new String[] { "SHA1",
			DEFAULT_RAZOR_ALG, "Ephemeral" };

	public static final String DEFAULT_FIVETEN_HOST = "blackholes.five-ten-sg.com";
	public static final String DEFAULT_RFC_IGNORANT_HOST = "ipwhois.rfc-ignorant.org";

	public static final String DEFAULT_VISI_HOST = "relays.visi.com";
	public static final String DEFAULT_MBIT2_HOST = "blackholes.2mbit.com";
	public static final String DEFAULT_SPAMCOP_HOST = "bl.spamcop.net";
	public static final String DEFAULT_MONKEYS_HOST1 = "proxies.relays.monkeys.com"; // open
																						// proxies
	public static final String DEFAULT_MONKEYS_HOST2 = "formmail.relays.monkeys.com"; // open
																						// formmail
	public static final String DEFAULT_MONKEYS_HOST = DEFAULT_MONKEYS_HOST1
			+ "," + DEFAULT_MONKEYS_HOST2;

	public static final String DEFAULT_SBL_HOST = "sbl.spamhaus.org";
	public static final String ORBS_HOST = "inputs.orbs.org";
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

	public final static String DEFAULT_ORBS_HOST = US_ORBL_HOST;
	/**
	 * Five hosts; DEFAULT_ORBS_HOST is the first of them.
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
	 * A null default means no password entry is created by a read.
	 */
	public final static String DEFAULT_APP_PASSWORD = null;
	public final static String DEFAULT_PASSWORD_PROTECT = "false";
	public final static String DEFAULT_INLINE_IMAGE = "true";
	public final static String DEFAULT_RUN_HOST_OWNER_AS_TIMEOUT = "false";
	public final static String DEFAULT_SEND_RECEIVE_AT_STARTUP = "false";
	public final static String DEFAULT_SEND_VCARD_WITH_EMAIL = "false";
	public final static String DEFAULT_OPEN_INBOX_AT_STARTUP = "false";
	/**
	 * Plain number; init reads it but sets exitTimeout to 1000 afterwards.
	 */
	public final static String DEFAULT_EXIT_TIMEOUT = "5000";
	public final static String DEFAULT_NET_CACHE_SIZE = "1000";
	// 30 seconds request timeout
	public final static String DEFAULT_NET_REQUEST_TIMEOUT = "30s";
	// 5 minutes
	public final static String DEFAULT_NEW_MESSAGES_CHECK_INTERVAL = "300s";
	// 5 seconds
	public final static String DEFAULT_MARK_READ_TIMEOUT = "5s";
	/**
	 * Integer text parsed by getIntegerProperty into newsgroupsHeadersLimit.
	 */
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
	 * Codes held in sendReadReceipt; each one indexes SEND_READ_RECEIPT_STR, so they must stay 0,
	 * 1 and 2.
	 */
	public final static int SEND_READ_RECEIPT_NEVER = 0;
	public final static int SEND_READ_RECEIPT_PROMPT = 1;
	public final static int SEND_READ_RECEIPT_ALWAYS = 2;

	/**
	 * Words written for codes 0, 1 and 2; init maps them back, and any other stored word becomes
	 * 0.
	 */
	public final static String SEND_READ_RECEIPT_STR[] = new String[] { "never",
			"prompt", "always" };

	/**
	 * Evaluates to "never".
	 */
	public final static String DEFAULT_SEND_READ_RECEIPT = SEND_READ_RECEIPT_STR[SEND_READ_RECEIPT_NEVER];

	/**
	 * Prefix of system file and folder names; isSystemFolder and isInboxFolder test for the same
	 * literal prefix.
	 */
	public final static String SYSTEM_FOLDER_PREFIX = "PlexMailerSystem_";

	/**
	 * Set once by the static block from the JVM's file.separator, path.separator and
	 * line.separator properties.
	 */
	public final static char fileSeparator;
	public final static char pathSeparator;
	public final static String lineSeparator;

	/**
	 * getLastPatch uses the literal 651 as its floor rather than this constant.
	 */
	protected final static int PATCH = 651;

	/**
	 * Set from the test.debug system property; only the exact text "true" turns on the diagnostic
	 * prints.
	 */
	protected static boolean testDebug = false;
	// the location of the config file may be given by a system property
	protected static File CONFIG_FILE;
	static {
		// The first character of file.separator is enough, since makeFilename swaps single
		// characters with it.
		fileSeparator = System.getProperties().getProperty("file.separator")
				.charAt(0);
		pathSeparator = System.getProperties().getProperty("path.separator")
				.charAt(0);
		lineSeparator = System.getProperties().getProperty("line.separator");
		// Only the exact lower-case text "true" enables the test prints.
		testDebug = System.getProperty("test.debug", "false").equals("true");

		try {
			// When mailicep.configFile is unset, new File(null) throws a NullPointerException,
			// which the catch below turns into a null CONFIG_FILE.
			File f = new File(System.getProperties().getProperty(
					"mailicep.configFile"));
			// The file must exist, be a regular file, and be both readable and writable; otherwise
			// init falls through to the other locations.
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
			// Any failure, including the missing-property case above, leaves no override file.
			CONFIG_FILE = null;
		}
	}

	/**
	 * Copies a certificate bundled as a classpath resource to a temporary file and imports it
	 * under a fixed alias into up to three keystores, each attempt bounded to 3000 ms. Failures
	 * are printed and do not stop the remaining attempts.
	 */
	public static void importPlexMailerCert() {
		String password = null;
		try {
			// The keystore password comes from javax.net.ssl.keyStorePassword, then
			// javax.net.ssl.trustStorePassword, then the JDK default "changeit".
			password = System.getProperty("javax.net.ssl.keyStorePassword");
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
			// KeyStoreManager.importCertificate takes a file path, so the resource is copied byte
			// by byte to a temp file that is deleted when the JVM exits.
			InputStream inStream = ConfigManager.class.getResourceAsStream("/resources/PlexMailer/PlexMailer.cer");
			if (inStream != null) {
				file = File.createTempFile("PlexMailer", "cert");
				file.deleteOnExit();
				FileOutputStream fileOut = new FileOutputStream(file);
				int d;
				while ((d = inStream.read()) != -1)
					fileOut.write(d);
				fileOut.close();
			} else {
				// A missing resource ends the method here through the catch below, before any
				// keystore is touched.
				throw new IOException("PlexMailer.cer not found");
			}
		} catch (Throwable th) {
			System.out.println("Failed to store PlexMailer.cer in temp file");
			th.printStackTrace(System.out);
			return;
		}
		// Points the standard javax.net.ssl.keyStore system property at the system keystore path
		// before the imports run.
		System.setProperty("javax.net.ssl.keyStore",
				KeyStoreManager.SYSTEM_KEYSTORE);

		try {
			final File f = file;
			final String pwd = password;
			final String keystore = KeyStoreManager.SYSTEM_KEYSTORE;
			// TimedExec wraps the importer behind the Runnable interface so that run is bounded to
			// 3000 ms; exceeding it surfaces as the TimeoutException caught below.
			CertImport ci = new CertImport(f, keystore, pwd);
			Runnable r = (Runnable) new TimedExec(ci, 3000L)
					.newInstance(new Class[] { Runnable.class });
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
			// The second attempt targets the default keystore with the same password; it runs even
			// if the first attempt failed or timed out.
			CertImport ci = new CertImport(f, keystore, pwd);
			Runnable r = (Runnable) new TimedExec(ci, 3000L)
					.newInstance(new Class[] { Runnable.class });
			r.run();
		} catch (TimeoutException te) {
			System.out.println("Failed to add PlexMailer.cer to "
					+ KeyStoreManager.DEFAULT_KEYSTORE);
		} catch (Throwable th) {
			System.out.println("Failed to add PlexMailer.cer to "
					+ KeyStoreManager.DEFAULT_KEYSTORE);
			th.printStackTrace(System.out);
		}
		// The third attempt runs only when jnlpx.home is set, and tries the cacerts file in that
		// directory with an empty password.
		String keystore = System.getProperty("jnlpx.home");
		try {
			if (keystore != null) {
				keystore = keystore
						+ System.getProperty("file.separator")
						+ "cacerts";
				CertImport ci = new CertImport(file, keystore, "");
				Runnable r = (Runnable) new TimedExec(ci, 3000L)
						.newInstance(new Class[] { Runnable.class });
				r.run();
			}
		} catch (TimeoutException te) {
			System.out.println("Failed to add PlexMailer.cer to " + keystore);
		} catch (Throwable th) {
			System.out.println("Failed to add PlexMailer.cer to " + keystore);
			th.printStackTrace(System.out);
		}
	}

	/**
	 * Non-null once addSecurityProvider has completed; it is the guard that makes later calls
	 * return at once.
	 */
	protected static Provider securityProvider = null;

	/**
	 * Registers the SSL socket factory class and the CRAM-SHA1 provider once per JVM. Synchronized
	 * so two threads cannot run the setup together.
	 */
	public static synchronized void addSecurityProvider() {

		try {
			if (securityProvider != null) {
				return;
			}
			// The factory class is set both as a java.security property and as a system property,
			// so code reading either source sees the same value.
			Security.setProperty("ssl.SocketFactory.provider",
					Mailer.SSL_FACTORY);
			System.getProperties().setProperty("ssl.SocketFactory.provider",
					Mailer.SSL_FACTORY);
			// The provider is inserted only when none of that name exists; position 0 is below the
			// JDK's 1-based range, and the JDK appends such a provider at the end of the list.
			Provider crypto = CramSHA1Util.CRYPTO_PROVIDER;
			// Add CRAM_SHA1 support
			if (Security.getProvider(crypto.getName()) == null)
				Security.insertProviderAt(crypto, 0);
			// The JDK's own TLS provider is always installed.
			securityProvider = Security.getProvider("SunJSSE");
		} catch (Throwable th) {
			// On failure securityProvider stays null, so a later call repeats the whole setup.
			th.printStackTrace(System.out);
			System.out.println("Failed to add SSL Provider");
		}
	}

	/*
	 * instance fields
	 */
	// to handle global properties
	protected Properties properties;
	/**
	 * Debug and trace flags are read in init; setDebug and setTrace change only these fields.
	 */
	protected boolean trace;
	protected boolean debug;
	protected boolean sessionDebug;
	protected boolean verbose;
	protected boolean devHost;
	/**
	 * Reply file fields start null and are filled with resolved paths by their getters on first
	 * use.
	 */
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
	/**
	 * Filled lazily by getConfigDir as the data directory under the install directory;
	 * makeFilename calls that getter when this is still null.
	 */
	protected File configDir;

	/**
	 * Holds either the mailbox URL built by getLocalFolder or the raw name passed to
	 * setLocalFolder; isSystemFolder splits whichever it holds on slashes.
	 */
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
	/**
	 * Filter names kept in order without duplicates; setCustomFilters replaces the vector, and it
	 * stays empty while customFilter is false.
	 */
	protected Vector customFilters;
	protected File networkCacheFile;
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
	/**
	 * Column lists split from comma-like separated settings in init; setters join them back with
	 * commas.
	 */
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

	/**
	 * Durations in milliseconds, produced by parsePeriod in init or passed directly to the
	 * setters.
	 */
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
	/**
	 * Holds milliseconds from parsePeriod, despite the field name.
	 */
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

	/**
	 * Filled on first call of getAppSize and getAppLocation from the stored text, or from
	 * screen-based fallbacks.
	 */
	protected Dimension appSize;
	protected Point appLocation;
	protected int nextFreeProxyPort; // next proxy port number to hand out

	/**
	 * Created first in init, because setProperty fires through it and init calls setProperty while
	 * loading.
	 */
	protected PropertyChangeSupport pcs;
	/**
	 * Set by every write and cleared by saveProperties; shutdown and SaverThread save only while
	 * it is true.
	 */
	protected boolean dirty;

	protected LocaleManager locMgr;
	/**
	 * The file the settings were loaded from; saveProperties writes back to it, and
	 * saveProperties() works it out when it is still null.
	 */
	protected File propFile;
	/**
	 * Resolved keystore path, filled lazily by getKeyStoreName.
	 */
	protected String keyStoreName;
	/**
	 * Held in plain form in memory; the table holds the form produced by encrypt.
	 */
	protected String keyStorePassword;

	/**
	 * Built lazily by getKeyStoreManager and dropped by setKeyStoreName so the next use opens the
	 * renamed file.
	 */
	protected KeyStoreManager keyStoreManager;
	protected int loginRetries;

	/**
	 * Zero or less means not read yet; the getters read the count key again while it stays at or
	 * below zero.
	 */
	protected int spamPhrasesDisallowedNum;
	protected int adultWordsDisallowedNum;
	/**
	 * Lazily built arrays, null until their getter first runs or a setter assigns them.
	 */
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
	/**
	 * Integer read from the blackhole policy key, default 1.
	 */
	protected int blackholePolicy;
	/**
	 * Once setExit sets it, both saveProperties methods return without writing.
	 */
	protected boolean exit;
	protected boolean promptAddFriends;
	/**
	 * Cached directory, filled by setLastLoadDir or on first getLastLoadDir from the URL-encoded
	 * stored path.
	 */
	protected File lastLoadDir;

	/**
	 * Imports one certificate file into one keystore under a fixed alias when that alias is
	 * absent. It extends Thread, yet the import above invokes run through a TimedExec Runnable
	 * rather than starting it.
	 */
	static protected class CertImport extends Thread {
		protected File cert;
		protected String file;
		protected String password;

		/**
		 * f is the certificate file to import, file the keystore path, and password the keystore
		 * password.
		 */
		protected CertImport(File f, String file, String password) {
			this.cert = f;
			this.file = file;
			this.password = password;
		}

		public void run() {
			try {
				// A null keystore path means there is nothing to import into.
				if (file != null) {
					KeyStoreManager ksm = new KeyStoreManager(file, password);
					// Checking the alias first keeps a second run from importing the same
					// certificate again.
					if (!ksm.hasAlias("PlexMailer")) {
						ksm.importCertificate(true, "PlexMailer",
								cert.getAbsolutePath(), password);
						// Success is reported through ApplicationModel's debug output.
						ApplicationModel
								.getInstance()
								.debug(
										"Added PlexMailer.cer to "
												+ file);
					}
				}
			} catch (Throwable th) {
				// Errors whose text contains "already exists" are treated as a harmless duplicate
				// and not printed.
				if (th.toString().indexOf("already exists") == -1) {
					System.out.println("Failed to add PlexMailer.cer to "
							+ file);
					th.printStackTrace(System.out);
				}
			}
		}
	}

	/**
	 * Loads mailicep.properties and reads the mailicep.* settings into the
	 * fields.
	 */
	public void init() {

		// Must come before any setProperty call in this method, because setProperty fires events
		// through pcs.
		pcs = new java.beans.PropertyChangeSupport(this);
		// A fresh table; if no source below loads anything it stays empty, and saveProperties then
		// skips writing.
		properties = new Properties();
		// Location of this class's code source, such as a jar or class directory; only the
		// no-resource branch below uses it, to look for a data directory next to the code.
		File file = new File(
				ConfigManager.class.getProtectionDomain().getCodeSource()
								.getLocation().getFile());
		// JNLP deployment reads settings only from an installed data directory; when not
		// installed, the table stays empty and propFile stays null.
		if (LicenseManager.isJnlpEnabled()) {
			// JNLP case: load the settings from the install directory

			if (LicenseManager.getInstance().isInstalled()) {
				// An install directory of /opt/app gives /opt/app/data/mailicep.properties.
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
					// A missing file is fatal here: FileNotFoundException is an IOException, and
					// it is rethrown as a RuntimeException that aborts construction.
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
				// A file named by mailicep.configFile, already checked by the static block to be a
				// readable and writable file, wins over the classpath.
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

			// Next choice is a resource named mailicep.properties on this class's class loader.
			URL url = getClass()
					.getClassLoader()
					.getResource(
							"mailicep.properties");
			// Without that resource, the file is looked for in a data directory beside the code
			// location and then one level up.
			if (url == null) {
				try {
					File dir = file.getParentFile();
					// With the code at /app/lib/x.jar, this tries
					// /app/lib/data/mailicep.properties, then /app/data/mailicep.properties.
					propFile = new File(dir, "data" + fileSeparator + "mailicep.properties");
					if (!propFile.exists()) {
						dir = dir.getParentFile();
						propFile = new File(dir, "data" + fileSeparator + "mailicep.properties");
					}

					if (testDebug) {
						System.out.println("--------null url Config file "
								+ propFile);
					}
					// A file that is missing, unreadable or not writable is skipped silently,
					// leaving the table empty while propFile still names the place a later save
					// writes to.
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
					// RuntimeExceptions raised above pass through unchanged; any other Throwable
					// is wrapped so construction fails with one exception type.
					throw e;
				} catch (Throwable e) {
					throw new RuntimeException(e.toString());
				}

			} else {
				// propFile gets the URL's path part, which is where later saves go.
				propFile = new File(url.getFile());
				if (testDebug) {
					System.out.println("--------url Config file " + propFile);
				}

				// When the URL text ends in .jar, the entry is extracted through JarResources; an
				// absent or empty entry is treated as an error.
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
						// Any other URL is read directly through its stream.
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

		// Command-line definitions override the file: for example -Dmailicep.debug=true replaces
		// whatever the file holds for that key, and the override is saved with the rest.
		Enumeration names = System.getProperties().propertyNames();
		// overwrite property defined from command line
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			if (name.startsWith("mailicep.")) {
				String value = System.getProperty(name);
				properties.setProperty(name, value);
			}
		}

		// Typed reads start only after the overrides are merged, so every field below sees the
		// final values.
		this.debug = getBooleanProperty("mailicep.debug");
		this.debug2 = getBooleanProperty("mailicep.debug2");
		this.debug3 = getBooleanProperty("mailicep.debug3");

		// devHost is on only when debug is on and the JVM's user.name equals one fixed name.
		this.devHost = debug
				&& System.getProperty("user.name", "").equals("devuser");

		// The resolved debug and trace flags are written back as system properties so code that
		// reads System properties sees the same values.
		System.setProperty("mailicep.debug", String.valueOf(debug));

		this.trace = getBooleanProperty("mailicep.trace");
		System.setProperty("mailicep.trace", String.valueOf(trace));

		this.trustAllServerCertificates = getBooleanProperty("mailicep.trustAllServerCertificates");

		// DebugTimer follows the trace flag, not the debug flag.
		DebugTimer.setDebug(trace);

		this.sessionDebug = this.getBooleanProperty("mailicep.sessionDebug");
		this.verbose = this.getBooleanProperty("mailicep.verbose");

		// Trimmed because getMessageID compares this text to "Message-ID" without case.
		this.messageIDHeader = getProperty("mailicep.messageIdHeader",
				"Message-ID").trim();

		// The old key name is dropped so it is not saved again; only the newer key is read.
		properties.remove("mailicep.gui.messageHeadersColumns");
		// A stored value such as "from;subject, size" gives three columns.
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
		// addressbookColumns is then replaced by the fixed list name and email, so the key read
		// just above only has its default recorded.
		addressbookColumns = StringHelper.split("name,email", " \t,;:");

		favoriteMime = getProperty("mailicep.favorite.mime", "text/plain");

		// EXEC_MODE_EMAIL is regular client and EXEC_MODE_PROXY acts as proxy server
		if (getProperty("mailicep.exec.mode", "email").equalsIgnoreCase(
				"proxy"))
			execMode = EXEC_MODE_PROXY;
		else
			execMode = EXEC_MODE_EMAIL;

		// Parsed by getIntegerProperty; a non-numeric stored value falls back to 1.
		blackholePolicy = getIntegerProperty("mailicep.blackhole.policy", "1");

		// Each analysis flag is true only for the text "true" in any case; the string default is
		// written into the table if the key was absent.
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

		// The remaining reads in this method follow the same pattern: the value goes into a field,
		// and the default is stored in the table when the key is missing.
		this.razorLongReport = this.getBooleanProperty(
				"mailicep.razor.long.report", "false");

		// Starting point for assignNextFreeProxyPort, which pre-increments before handing a port
		// out.
		this.nextFreeProxyPort = getIntegerProperty(
				"mailicep.nextFreeProxyPort", "2121");
		this.mailboxProtocol = getProperty("mailicep.mailboxProtocol",
				"IndexedMailbox");
		this.signature = getProperty("mailicep.signature", "");

		// Read without an explicit default, so a missing key gives false and stores "false".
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
		// -1 by default; the tips code uses it through getLastTipIndex and setLastTipIndex.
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
		// Any stored word is kept; isStrongChainTest alone decides what counts as strong.
		this.chainTest = this.getProperty("mailicep.chainTest", "strong");

		this.purgeDeletedMessages = getBooleanProperty("mailicep.purge.deleted.messages");

		this.inlineImage = this.getBooleanProperty("mailicep.inlineImage",
				"true");
		this.autoAddReceiveAddressesToAddressBook = getBooleanProperty(
				"mailicep.autoAddReceiveAddressesToAddressBook", "true");
		this.autoAddSentAddressesToAddressBook = getBooleanProperty(
				"mailicep.autoAddSentAddressesToAddressBook", "true");

		try {

			// The default is built from the JVM locale, as in "en.US." for a locale with no
			// variant.
			String localeStr = getProperty("mailicep.locale", Locale
					.getDefault().getLanguage()
					+ "."
					+ Locale.getDefault().getCountry()
					+ "."
					+ Locale.getDefault().getVariant());
			// The number of dot-separated parts picks the Locale constructor: one gives a language
			// only, two adds the country, and three or more take the first three.
			String[] parts = StringHelper.split(localeStr, ".");
			if (parts.length == 1) {
				locMgr = new LocaleManager(new Locale(parts[0]));
			} else if (parts.length == 2) {
				locMgr = new LocaleManager(new Locale(parts[0], parts[1]));
			} else {
				locMgr = new LocaleManager(new Locale(parts[0], parts[1],
						parts[2]));
			}
			// Looking up one known key forces the bundle to load now, so a locale without
			// resources fails into the catch below instead of later.
			locMgr.getString("resources.mailicepResources",
					"mailicep.gui.close");

		} catch (Throwable ex) {
			// Falls back to the JVM default locale and stores it in the same dotted form, which
			// also marks the table dirty.
			locMgr = new LocaleManager(Locale.getDefault());
			this.setProperty(
					"mailicep.locale",
					locMgr.getLocale().getLanguage() + "."
							+ locMgr.getLocale().getCountry() + "."
							+ locMgr.getLocale().getVariant());
		}
		// Folder names are kept as given; only the local folder is later turned into a path.
		this.trashFolder = this.getProperty("mailicep.trash.folder", "Trash");
		this.draftsFolder = this.getProperty("mailicep.draft.folder.name",
				"Drafts");
		this.sentFolder = this.getProperty("mailicep.sent.folder.name", "Sent");
		this.outboxFolder = this.getProperty("mailicep.outbox.folder.name",
				"Outbox");
		// customFilter has to be read before setCustomFilters, which leaves the vector empty when
		// the flag is false.
		customFilter = getBooleanProperty("mailicep.filter.custom");
		// The stored list is split on spaces, tabs, commas, semicolons and colons, then added one
		// by one with trimming and duplicate removal.
		setCustomFilters(StringHelper.split(this.getProperty(
				"mailicep.customFilters", ""), " \t,;:"));
		this.customFiltersClassPath = this.getProperty(
				"mailicep.customFiltersClassPath", "");
		// Upper-cased so later comparisons with the SENDDATE-style names need no case handling.
		this.logFields = this.getProperty("mailicep.logfields",
				"SENDDATE FROM SUBJECT").toUpperCase().trim();
		// "300s" would give 300000 ms here, and the default "-1" gives -1.
		this.schedule = parsePeriod(this.getProperty("mailicep.schedule", "-1")
				.trim());
		this.exitTimeout = getIntegerProperty("mailicep.exitTimeout", "5000");
		// The value read above is replaced, so getExitTimeout gives 1000 until setExitTimeout
		// changes it.
		this.exitTimeout = 1000;

		this.netCacheSize = getIntegerProperty("mailicep.netCacheSize", "1000");
		popPurgeAll = this.getBooleanProperty("mailicep.popPurgeAll", "true");
		notifyNewNewsgroups = this.getBooleanProperty(
				"mailicep.notifyNewNewsgroups", "false");
		playSoundWhenNewMessage = this.getBooleanProperty(
				"mailicep.playSoundWhenNewMessage", "false");

		// Gives one extension per element, such as "exe" or "scr".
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
		// The stored setting is replaced by "thread", so isFolderSelectorRefreshModeThread is true
		// after init.
		folderSelectorRefreshMode = "thread";
		folderDownloadMode = this.getProperty("mailicep.downloadFolderMode",
				"thread");
		// A blank stored mode is treated as "thread" instead of being kept empty.
		if (folderDownloadMode.trim().length() == 0) {
			folderDownloadMode = "thread";
		}
		// Must be read before the appPassword and keystore password steps below, because encrypt
		// and decrypt branch on this scheme.
		encryptionScheme = this.getProperty("mailicep.encryption.scheme", "mime");
		runHostOwnerAsTimeoutCommand = this.getBooleanProperty(
				"mailicep.runHostOwnerAsTimeout", "false");
		archiveSentMessages = this.getBooleanProperty(
				"mailicep.archiveSentMessages", "true");
		// Set to true without reading the startup key, so isOpenInboxAtStartup is true until
		// setOpenInboxAtStartup is called.
		openInboxAtStartup = true;
		sendVCardWithEmail = this.getBooleanProperty(
				"mailicep.sendVCardWithEmail", "false");

		matchAllFilters = getBooleanProperty("mailicep.matchAllFilters",
				"false");
		matchAllRules = getBooleanProperty("mailicep.match.all.rules", "false");

		// Read without a default, so a missing key creates no entry and leaves appPassword null.
		appPassword = getProperty("mailicep.appPassword");
		if (appPassword != null && appPassword.length() > 0) {
			// Decoded with a fixed key, not with getEncryptingPassword, matching how
			// setAppPassword encodes it.
			appPassword = new String(decrypt(appPassword,
					"c64vbIjNc7eu8+q3mLJv+JKQ6E5cli3Lq6CzIjFXU3j58OMLlq946Q=="));
		}
		passwordProtect = getBooleanProperty("mailicep.passwordProtect",
				"false");

		// Set to true without reading its key, as with openInboxAtStartup above.
		sendReceiveAtStartup = true;
		// "300s" becomes 300 * 1000 = 300000 ms.
		newMessagesCheckInterval = parsePeriod(getProperty(
				"mailicep.newMessagesCheckInterval", "300s"));

		lockTimeout = parsePeriod(getProperty("mailicep.lock.timeout", "300s"));

		netRequestTimeout = parsePeriod(getProperty(
				"mailicep.netRequestTimeout", "30s"));
		// Replaces the value read above with 30000 ms.
		netRequestTimeout = parsePeriod("30s");

		// "5s" becomes 5000 ms.
		markReadTimeout = parsePeriod(getProperty(
				"mailicep.markReadTimeout", "5s"));

		this.newsgroupsHeadersLimit = getIntegerProperty(
				"mailicep.newsgroupHeadersLimit", "300");

		this.requestReadReceipt = getBooleanProperty(
				"mailicep.requestReadReceipt", "false");
		// Lower-cased and trimmed, so " Prompt " selects code 1.
		String sendReadReceiptStr = getProperty("mailicep.sendReadReceipt",
				DEFAULT_SEND_READ_RECEIPT).toLowerCase().trim();
		if (sendReadReceiptStr.equals("never")) {
			sendReadReceipt = 0;
		} else if (sendReadReceiptStr.equals("prompt")) {
			sendReadReceipt = 1;
		} else if (sendReadReceiptStr.equals("always")) {
			sendReadReceipt = 2;
		} else {
			// Any unrecognised word becomes code 0, the same as "never".
			sendReadReceipt = 0;
		}
		// clean up
		properties.remove("mailicep.onlyImagesTextLength");
		// Read as a count in characters with a default of 800.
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

		// "2d" becomes 2 * 24 * 60 * 60 * 1000 = 172800000 ms.
		this.newsMessagesDeleteTimeout = parsePeriod(getProperty(
				"mailicep.news.messages.delete.timeout", "2d"));

		// "14d" becomes 14 * 86400000 = 1209600000 ms.
		this.proxyHeadersObsoleteDays = parsePeriod(getProperty(
				"mailicep.proxy.headers.obsolete.days", "14d"));

		// When the key is missing, the JavaMail mail.smtp.host system property supplies the
		// default, and that value is then stored in the table.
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
		this.dsblHost = getProperty("mailicep.filter.dsbl.host",
				"list.dsbl.org,multihop.dsbl.org").trim();
		this.dnsblHost = getProperty("mailicep.filter.dnsbl.host",
				"ex.dnsbl.org").trim();
		this.spewsHost = getProperty("mailicep.filter.spews.host",
				"spews.relays.osirusoft.com").trim();
		// Replaces the host read above with the fixed default host, so a stored spews host has no
		// effect on the field.
		this.spewsHost = "spews.relays.osirusoft.com";

		this.razorZone = getProperty("mailicep.filter.razor.zone",
				"razor.cloudmark.com").trim();
		this.razorReportHeaders = this.getBooleanProperty(
				"mailicep.filter.razor.report.headers", "false");
		this.razorPort = getIntegerProperty("mailicep.filter.razor.port",
				"2703");
		this.razorAlg = getProperty("mailicep.filter.razor.hash.algorithm",
				"Nilsimsa").trim();
		// Read without defaults, so missing credentials stay null and create no entries.
		razorUser = getProperty("mailicep.filter.razor.user");
		razorPass = getProperty("mailicep.filter.razor.pass");
		// A blank user or password triggers the registration path; the Thread returned by
		// updateRazorUserPassword is not kept here.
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
		// Trimmed like the other hosts; a stored value equal to ORBS_HOST is mapped to the default
		// host on the next line.
		this.orbsHost = getProperty("mailicep.filter.orbs.host", "or.orbl.org")
				.trim();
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

		// Filter switches read without a default are off unless the stored text is "true".
		winExecFilter = getBooleanProperty("mailicep.filter.winExecExtensions");
		virusFilter = getBooleanProperty("mailicep.filter.virus");
		adultWordsFilter = getBooleanProperty("mailicep.filter.adult.words");
		spamPhrasesFilter = getBooleanProperty("mailicep.filter.spam.phrases");
		attachmentNameFilter = getBooleanProperty("mailicep.filter.attachmentName");

		jesipFilter = this.getBooleanProperty("mailicep.filter.jesip");
		ignorantFilter = getBooleanProperty("mailicep.filter.ignorant");
		spammersFilter = getBooleanProperty("mailicep.filter.spammers");
		friendsFilter = getBooleanProperty("mailicep.filter.friends");

		// The rules filter is on by default, unlike the switches above.
		rulesFilter = getBooleanProperty("mailicep.filter.rules", "true");

		forgedRouteFilter = getBooleanProperty("mailicep.filter.forged.route",
				"false");
		forgedMessageIDFilter = getBooleanProperty(
				"mailicep.filter.forged.messageID", "false");
		forgedFromFilter = getBooleanProperty(
				"mailicep.filter.forged.fromAddress", "false");
		bulkFilter = getBooleanProperty("mailicep.filter.bulk", "false");

		// customFilter is read a second time here with the same key, giving the same value as
		// before.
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

		// A stored password is decoded with the current scheme and the encrypting password;
		// otherwise the JVM's keystore or truststore password is tried, and finally "changeit".
		String saltedPass = getProperty("mailicep.keyStorePassword");
		if (saltedPass != null && saltedPass.length() > 0) {
			keyStorePassword = this.decryptAsString(saltedPass);
		} else if ( (
				keyStorePassword = System.getProperty(
						"javax.net.ssl.keyStorePassword")) == null && (
						 keyStorePassword = System.getProperty(
								"javax.net.ssl.trustStorePassword")) == null) {
			// Reached only when both JVM properties are null, since the two assignments inside the
			// condition store whatever they read into keyStorePassword.
			keyStorePassword = "changeit";
		}
		// Re-encodes the password with the current scheme, so the table holds its encoded form
		// even when it came from a system property.
		this.setProperty("mailicep.keyStorePassword", encrypt(keyStorePassword));
		// Copies proxy and firewall settings into JVM system properties now that the table is
		// complete.
		updateProxy();

		// Marks the table dirty so the defaults recorded during loading are written at shutdown.
		this.dirty = true;
		try {
			// The hook calls shutdown when the JVM exits, which saves only while dirty is true.
			Runtime.getRuntime().addShutdownHook(new Thread() {
				@Override
				public void run() {

					ConfigManager.this.shutdown();
				}
			});
		} catch (Throwable t) {
			// Failure to register, for example when the JVM is already shutting down, is printed
			// rather than thrown.
			System.out.println(getClass().getName()
					+ " Unable to register shutdown hook: " + t.toString());
		}

		if (testDebug) {
			System.out.println("ConfigManager loaded from " + propFile);
		}
	}

	/**
	 * Run by the shutdown hook init() registers: writes the settings if any of them changed.
	 */
	protected void shutdown() {
		// Nothing is written when no change happened since the last save; saveProperties itself
		// still skips writing after setExit.
		if (dirty) {
			try {
				saveProperties();
			} catch (IOException e) {
				e.printStackTrace(System.out);
			}
		}
	}

	/**
	 * Missing keys count as false, and "false" is recorded in the table.
	 */
	public boolean getBooleanProperty(String property) {
		return getBooleanProperty(property, "false");
	}

	/**
	 * Only "true" after trimming, in any case, is true; "yes" or "1" give false. A null default
	 * with a missing key makes trim throw a NullPointerException.
	 */
	public boolean getBooleanProperty(String property, String defaultValue) {
		return ((this.getProperty(property, defaultValue).trim()
				.equalsIgnoreCase("true")) ? true : false);
	}

	/**
	 * With no default, a missing key gives a null value, parseInt throws, and the result is -1.
	 */
	public int getIntegerProperty(String property) {
		return getIntegerProperty(property, null);
	}

	/**
	 * A value such as "abc" with default "5000" returns 5000; a missing key with default "300"
	 * stores and returns 300.
	 */
	public int getIntegerProperty(String property, String defaultValue) {
		String value = this.getProperty(property, defaultValue);
		try {
			return Integer.parseInt(value);
		} catch (RuntimeException exp) {
			// Only a null value maps to -1; that happens when both the stored value and the
			// default are null.
			if (value == null) {
				return -1;
			} else {
				// The default is parsed here too, so a non-numeric default makes this call throw.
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

	/**
	 * Returns -1 when the text cannot be parsed.
	 */
	static long parsePeriod(String period) {
		return parsePeriod(period, -1);
	}

	/**
	 * Converts a duration text to milliseconds using the first unit letter found; failures,
	 * including null input, return defaultValue.
	 */
	static long parsePeriod(String period, long defaultValue) {
		long time = defaultValue;
		try {
			// Lower-casing lets "5S" and "2D" parse the same as "5s" and "2d".
			period = period.toLowerCase();

			int pos = -1;
			// Units are tried in the order d, h, m, s anywhere in the text, and the digits before
			// that letter are used: "3h" gives 10800000, while "500ms" contains m and is read as
			// 500 minutes.
			if ((pos = period.indexOf('d')) != -1) { // days
				time = Long.parseLong(period.substring(0, pos))
						* 24 * 60 * 60 * 1000;
			} else if ((pos = period.indexOf('h')) != -1) { // hours
				time = Long.parseLong(period.substring(0, pos)) * 60
						* 60 * 1000;
			} else if ((pos = period.indexOf('m')) != -1) { // minutes
				time = Long.parseLong(period.substring(0, pos)) * 60
						* 1000;
			} else if ((pos = period.indexOf('s')) != -1) { // seconds
				time = Long.parseLong(period.substring(0, pos)) * 1000;
			} else { // millis
				// Plain numbers are milliseconds parsed as int, so a value above Integer.MAX_VALUE
				// falls back to the default.
				time = Integer.parseInt(period);
			}
		} catch (Throwable t) {
			time = defaultValue;
		}

		return time;
	}

	/**
	 * Read on each call with a default of 50.
	 */
	public int getSleepBeforeFilterExit() {
		return getIntegerProperty("mailicep.sleepBeforeFilterExit", "50");
	}

	public String getProperty(String name) {
		return getProperty(name, null);
	}

	/**
	 * A missing key with a non-null default stores that default in the table without firing an
	 * event or setting dirty, so the value appears in the next saved file.
	 */
	public String getProperty(String name, String defaultValue) {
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
	 * Sets a key, marks the table dirty, and tells listeners the old and new values.
	 */
	public void setProperty(String name, String value) {
		// A null value is ignored, so setters cannot remove a key through this method.
		if (value == null) {
			return;
		}
		String oldValue = properties.getProperty(name);
		properties.setProperty(name, value);
		// Every write marks the table dirty, even when the value is unchanged.
		dirty = true;

		// PropertyChangeSupport does not fire when old and new values are equal and non-null, so
		// rewriting the same value produces no event.
		pcs.firePropertyChange(name, oldValue, value);
	}

	/**
	 * Returns the data directory under the install directory, checking each time that it exists,
	 * is a directory, and is readable and writable; otherwise a RuntimeException is thrown.
	 */
	public File getConfigDir() {
		if (configDir == null) {
			// Computed once; if the install directory moves during the run, the cached path is
			// kept.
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

	/**
	 * Returns the live table; changes made through it bypass dirty and the change events.
	 */
	public Properties getProperties() {
		return properties;
	}

	/**
	 * Read from the table on each call, defaulting to true.
	 */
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
	
	/**
	 * Only the field changes; the mailicep.debug system property written by init keeps its startup
	 * value.
	 */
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

	/**
	 * Each reply file getter follows this pattern: trim the stored name, resolve it with
	 * makeFilename, and cache the result, so later table changes are not seen by that getter.
	 */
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
	
	/**
	 * Not cached; it resolves the name against the config directory on each call.
	 */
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
	 * Turns a setting into an absolute path. A leading ~ means the home directory, ./ the working
	 * directory, and other relative names the config directory; names containing a colon or
	 * starting with the separator are left as they are.
	 */
	public String makeFilename(String filename) {
		// Null and blank names are rejected before anything else, so callers cannot get an empty
		// path.
		if (filename == null) {
			throw new IllegalArgumentException("Null filename");
		}
		filename = filename.trim();
		if (filename.length() == 0) {
			throw new IllegalArgumentException("Empty filename");
		}
		// Makes sure the config directory is known, which throws if it is missing or not writable,
		// even for names that end up absolute.
		if (configDir == null) {
			getConfigDir();
		}
		// Forward slashes become the platform separator, so "rules/a.txt" on Windows becomes
		// "rules\a.txt".
		filename = filename.replace('/', fileSeparator);

		// A leading tilde is replaced by user.home and a separator, so "~mail" becomes the home
		// directory plus "/mail".
		if (filename.startsWith("~")) {
			// home directory
			filename = System.getProperty("user.home") + fileSeparator
					+ filename.substring(1);
		} else if (filename.startsWith(".")) {
			// current working directory
			String userDir = System.getProperty("user.dir");
			// A lone "." becomes the working directory followed by a separator and a dot.
			if (filename.length() == 1) {
				filename = userDir + fileSeparator + filename;
			} else if (filename.length() > 1
					&& (filename.charAt(1) == '/' || filename.charAt(1) == '\\')) {
				// "./" alone becomes just the working directory.
				if (filename.length() == 2) {
					filename = userDir;
				} else {
					// "./logs/a.log" becomes the working directory plus "/logs/a.log".
					filename = userDir + fileSeparator + filename.substring(2);
				}
			} else {
				// A dot-name such as ".hidden" is treated as relative to the config directory, not
				// the working directory.
				if (configDir != null && configDir.getPath().length() > 0) {
					filename = configDir.getAbsolutePath() + fileSeparator
							+ filename;
				}
			}
		} else if ((filename.indexOf(':') == -1)
				&& (filename.charAt(0) != fileSeparator)) { // not absolute
			// relative names are resolved against the config directory
			if (configDir != null && configDir.getPath().length() > 0) {
				// "friends.xml" with config directory /opt/app/data becomes
				// /opt/app/data/friends.xml.
				filename = configDir.getAbsolutePath() + fileSeparator
						+ filename;
			}
		}
		// The result is a plain path string; nothing here checks that the file exists.
		return filename;
	}

	/**
	 * Saves to the file the settings came from, even if nothing changed.
	 */
	public synchronized void forceSave() throws IOException {
		forceSave(this.propFile);
	}

	public synchronized void forceSave(File file) throws IOException {
		// Sets dirty so the flag matches the forced write; the file variant of saveProperties
		// neither checks nor clears it.
		dirty = true;
		saveProperties(file);
	}

	/**
	 * After this call both save methods return at once, including the one run by the shutdown
	 * hook.
	 */
	public void setExit() {
		this.exit = true;
	}

	/**
	 * Clears dirty and writes the table to propFile, working out that file first when loading did
	 * not set it.
	 */
	public synchronized void saveProperties() throws IOException {
		if (exit) {
			return;
		}
		// An empty table is never written, so a file is not replaced by an empty one.
		if (properties.size() == 0) {
			return;
		}
		// dirty is cleared before writing, so a failed write or a skipped JNLP save is not retried
		// by the dirty check.
		dirty = false;
		// With no file from loading, the override file is used first, then the install directory's
		// data file when installed.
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
			// JNLP runs write only when installed; other runs write wherever propFile points, and
			// a null propFile is skipped by the method below.
			saveProperties(propFile);
		}
	}

	/**
	 * Writes the whole table to the given file with a header line; exit mode, an empty table and a
	 * null file all skip the write.
	 */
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
		try {
			// The file is overwritten from the start, so keys removed from the table disappear
			// from it.
			OutputStream os = new BufferedOutputStream(
					new FileOutputStream(propFile));
			// Properties.store escapes special characters and writes every key, including defaults
			// recorded by getProperty.
			properties.store(os, "PlexMailer 6.4.8 Properties");
			os.close();
		} catch (Exception exp) {
			// Write errors are printed and not rethrown, so callers cannot tell a failed save from
			// a good one.
			exp.printStackTrace(System.out);
		}
	}

	/**
	 * Builds the system prefix, the account's alphanumeric key, an underscore and the usenet
	 * suffix, then resolves the result against the config directory.
	 */
	public String makeUsenetFile(Account account) {
		if (account == null) {
			throw new IllegalArgumentException("Null account");
		}

		String filename = "PlexMailerSystem_" + account.getAlphaNumericKey()
				+ "_" + "usenet.dat";

		return makeFilename(filename);
	}

	/**
	 * Uses the mailbox file's own name in place of an account key; the result is resolved like the
	 * account variants.
	 */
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

	/**
	 * Same layout as makeUsenetFile with the mbox ID suffix.
	 */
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
	 * Returns a bare file name, not resolved by makeFilename, unlike the other make methods.
	 */
	public String makeMboxFolder(Account account, Folder folder) {
		if (account == null) {
			throw new IllegalArgumentException("Null account");
		}
		StringBuffer buf = new StringBuffer();
		// it is not inbox
		if (folder != null && folder.getName().equalsIgnoreCase("inbox") == false) {
			// Lower-cased first, so "Work" and "work" map to the same file.
			String name = folder.getName().toLowerCase();
			// we need to iterate over name and add only alpha numeric
			// characters followed by unicode values for non-alpha
			for (int i = 0; i < name.length(); i++) {
				// Letters and digits are kept, and every other character is replaced by a number,
				// so "My Mail" becomes "my32mail".
				if (Character.isLetterOrDigit(name.charAt(i))) {
					buf.append(name.charAt(i));
				} else {
					// Characters with a numeric value use it; a space has none, so its character
					// code, 32, is used instead.
					int uniCode = Character.getNumericValue(name.charAt(i));
					if (uniCode < 0) {
						uniCode = new Character(name.charAt(i)).hashCode();
					}
					if (uniCode < 0) {
						throw new IllegalArgumentException(
								"Unable to find unicode/hashcode for " + name.charAt(i));
					}
					buf.append(String.valueOf(uniCode));
				}
			}
		}
		// For a null or inbox folder nothing is appended, giving the prefix, the account key and
		// "_mbox.dat".
		String filename = "PlexMailerSystem_" + account.getAlphaNumericKey()
				+ buf.toString() + "_" + "mbox.dat";
		return filename;
	}

	/**
	 * Builds an index ID from the message, its received date and its size; if the date cannot be
	 * read, time 0 is used.
	 */
	public static String getUniqueID(Message msg) throws MessagingException {
		Date d = null;
		try {
			d = MessageUtils.getReceivedDate(msg);
		} catch (MessagingException exp) {
			// A MessagingException from the received date uses the epoch, so the ID still depends
			// on the message and size.
			d = new Date(0);
		}
		try {
			// getSize can still throw a MessagingException out of this method, while a
			// RuntimeException from IndexEntry gives null.
			return IndexEntry.getUniqueID(msg, d.getTime(), msg.getSize());
		} catch (RuntimeException exp) {
			// nothing we can do
			return null;
		}
	}

	/**
	 * Strips angle brackets and trailing text by default.
	 */
	public String getMessageID(Message msg) {
		return getMessageID(msg, true);
	}

	/**
	 * Finds an ID for the message according to messageIDHeader, optionally cleaning it; any
	 * failure is logged and gives null.
	 */
	public String getMessageID(Message msg, boolean removeDelim) {
		String id = null;
		try {
			Folder folder = msg.getFolder();
			// With the default header name, the ID is computed by getUniqueID rather than read
			// from the Message-ID header.
			if (messageIDHeader.equalsIgnoreCase("Message-ID")) {
				id = getUniqueID(msg);
			} else if (folder instanceof POP3Folder) {
				// For POP3 folders the server UID is used.
				POP3Folder pop3 = (POP3Folder) folder;
				id = pop3.getUID(msg);
			} else {
				// Otherwise the first X-UIDL header is used; when that header is missing, the null
				// array makes this throw, and the catch below leaves id null.
				String uid[] = msg.getHeader("X-UIDL");
				id = uid[0];
			}
		} catch (Throwable exp) {
			ApplicationModel.getInstance().log("ConfigManager failed to find message-id", exp);
		}
		// Null IDs and raw requests are returned unchanged.
		if (!removeDelim || id == null) {
			return id;
		}
		// "<abc@host> (x)" becomes "abc@host": brackets are dropped, and copying stops at the
		// first whitespace.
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
	 * Creates an ID from the current time and the first sender, stores it in the message where the
	 * header mode allows, and returns it with brackets removed.
	 */
	public String makeMessageID(Message msg) {
		String id = null;
		try {
			// Without a sender, id stays null and the fallback at the end is used.
			Address[] from = MessageUtils.getAllFrom(msg);
			if (from != null && from.length > 0) {
				// The millisecond clock followed by the sender's address, so two messages from one
				// sender in the same millisecond get equal IDs.
				id = System.currentTimeMillis() + SmtpUtil.getEmail(from[0]);
				Folder folder = msg.getFolder();
				// The header written follows the same rule getMessageID uses to read it.
				if (messageIDHeader.equalsIgnoreCase("Message-ID")) {
					msg.setHeader("Message-ID", id);
				} else if (folder instanceof POP3Folder) {
					// POP3 UIDs cannot be set; the exception is logged below, but the already
					// built id is still returned.
					throw new IllegalArgumentException("Cannot set uid");
				} else {
					msg.setHeader("X-UIDL", id);
				}
			}
		} catch (Throwable exp) {
			// Failures while writing the header are logged; the computed id is kept if it was set.
			ApplicationModel.getInstance().debug("ConfiManager.makeMessageID failed: ", exp);
		}
		// Only angle brackets are removed here; whitespace is kept, unlike getMessageID.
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
				// The host comes from the message's originating IP; any failure leaves it empty.
				fromHost = AbstractFilter
						.getOriginatingIp(msg, isValid).getHostName();
			} catch (Exception exp) {
				// host stays empty
			}

			// The long and the int are added numerically before the host name is appended.
			return System.currentTimeMillis() + 64 + fromHost;
		}
	}

	/**
	 * The listener methods delegate to pcs, which setProperty fires for each key written.
	 */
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

	/**
	 * Builds a mailbox URL once: the mailbox protocol, "://", and the resolved local folder path
	 * with backslashes turned into slashes.
	 */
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
	 * The given text is cached as is, so getLocalFolder then returns it without building a URL.
	 */
	public void setLocalFolder(String localFolderName) {
		dirty = true;
		this.localFolder = localFolderName;
		if (localFolderName != null) {
			setProperty("mailicep.local.folder.name", localFolderName);
		}
	}

	/**
	 * get proxyHeadersFile file.
	 */
	public String getProxyHeadersFile() {
		// The file getters below resolve their setting with makeFilename once and cache the path.
		if (proxyHeadersFile == null) {
			proxyHeadersFile = makeFilename(getProperty("mailicep.proxyHeaders",
					"proxyheaders.xml"));
		}
		return proxyHeadersFile;
	}

	/**
	 * get address groups file.
	 */
	public String getAddressGroupsFile() {
		if (addressGroupsFile == null) {
			addressGroupsFile = makeFilename(getProperty(
					"mailicep.addressGroups", "addressgroups.xml"));
		}
		return addressGroupsFile;
	}

	/**
	 * get address book file.
	 */
	public String getAddressBookFile() {
		if (addressBookFile == null) {
			addressBookFile = makeFilename(getProperty("mailicep.addressBookFile",
					"addressbook.xml"));
		}
		return addressBookFile;
	}

	/**
	 * set address book file.
	 */
	public void setAddressBookFile(String addressBookFile) {
		dirty = true;
		String old = this.addressBookFile;
		this.addressBookFile = addressBookFile;
		if (this.addressBookFile != null)
			setProperty("mailicep.addressBookFile", this.addressBookFile);
	}

	/**
	 * get logfile name.
	 */
	public String getLogFileName() {
		if (logFileName == null) {
			logFileName = makeFilename(getProperty("mailicep.logFileName",
					"mailicep.log"));
		}
		return logFileName;
	}

	/**
	 * set log file name.
	 */
	public void setLogFileName(String logFileName) {
		dirty = true;
		String old = this.logFileName;
		this.logFileName = logFileName;
		if (this.logFileName != null)
			setProperty("mailicep.logFileName", this.logFileName);
	}

	/**
	 * is report spammers in foreground
	 */
	public boolean isReportSpammersInForeground() {
		// Any mode other than "foreground", in any case, means background.
		return reportSpammersMode.equalsIgnoreCase("foreground");
	}

	/**
	 * set report spammers in foreground
	 */
	public void setReportSpammersInForeground(boolean v) {
		dirty = true;
		String old = this.reportSpammersMode;
		// Stored as the words "foreground" or "background".
		this.reportSpammersMode = v ? "foreground" : "background";
		setProperty("mailicep.reportSpammerMode", this.reportSpammersMode);
	}

	/**
	 * is send-fake-userreply in foreground
	 */
	public boolean isSendFakeUnknownUserReplyInForeground() {
		// Same rule as the spammer report mode, for the fake unknown-user reply.
		return sendFakeUnknownUserReply.equalsIgnoreCase("foreground");
	}

	/**
	 * set send-fake-userreply in foreground
	 */
	public void setSendFakeUnknownUserReplyInForeground(boolean v) {
		dirty = true;
		String old = this.sendFakeUnknownUserReply;
		this.sendFakeUnknownUserReply = v ? "foreground" : "background";
		setProperty("mailicep.sendFakeUnknownUserReply",
				this.sendFakeUnknownUserReply);
	}

	public boolean showMessageInfo() {
		return showMessageInfo;
	}

	public boolean useAbuseNet() {
		return useAbuseNet;
	}

	public void setAbuseNet(boolean v) {
		dirty = true;
		boolean old = this.useAbuseNet;
		this.useAbuseNet = v;
		setProperty("mailicep.useAbuseNet", String.valueOf(v));
	}

	public boolean swingBlockQueue() {
		return swingBlockQueue;
	}

	public void setSwingBlockQueue(boolean v) {
		dirty = true;
		boolean old = this.swingBlockQueue;
		this.swingBlockQueue = v;
		setProperty("mailicep.swingBlockQueue", String.valueOf(v));
	}

	public boolean debugQueue() {
		return debugQueue;
	}

	public boolean waitQueue() {
		return waitQueue;
	}

	public void setWaitQueue(boolean v) {
		dirty = true;
		boolean old = this.waitQueue;
		this.waitQueue = v;
		setProperty("mailicep.waitQueue", String.valueOf(v));
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String v) {
		dirty = true;
		String old = this.theme;
		this.theme = v;
		setProperty("mailicep.theme", v);
	}

	public String getLnf() {
		return lnf;
	}

	/**
	 * Only records the class name; nothing here installs the look and feel.
	 */
	public void setLnf(String v) {
		dirty = true;
		String old = this.lnf;
		this.lnf = v;
		setProperty("mailicep.lnf", v);
	}

	/**
	 * isLogRedirect.
	 */
	public boolean isLogRedirect() {
		return logRedirect;
	}

	/**
	 * setLogRedirect.
	 */
	public void setLogRedirect(boolean logRedirect) {
		dirty = true;
		boolean old = this.logRedirect;
		this.logRedirect = logRedirect;
		setProperty("mailicep.logRedirect", String.valueOf(logRedirect));
	}

	/**
	 * is trust all server certificates.
	 */
	public boolean isTrustAllServerCertificates() {
		// Flag read in init from its key; it is kept here for other code to consult.
		return trustAllServerCertificates;
	}

	/**
	 * setTrustAllServerCertificates.
	 */
	public void setTrustAllServerCertificates(boolean trustAllServerCertificates) {
		dirty = true;
		boolean old = this.trustAllServerCertificates;
		this.trustAllServerCertificates = trustAllServerCertificates;
		setProperty("mailicep.trustAllServerCertificates", String
				.valueOf(trustAllServerCertificates));
	}

	/**
	 * isLogAppend.
	 */
	public boolean isLogAppend() {
		return logAppend;
	}

	/**
	 * setLogAppend.
	 */
	public void setLogAppend(boolean logAppend) {
		dirty = true;
		boolean old = this.logAppend;
		this.logAppend = logAppend;
		setProperty("mailicep.logAppend", String.valueOf(logAppend));
	}

	public boolean accountShowProxyPort() {
		return accountShowProxyPort;
	}

	/**
	 * setAccountShowProxyPort.
	 */
	public void setAccountShowProxyPort(boolean accountShowProxyPort) {
		dirty = true;
		boolean old = this.accountShowProxyPort;
		this.accountShowProxyPort = accountShowProxyPort;
		setProperty("mailicep.accountShowProxyPort", String
				.valueOf(accountShowProxyPort));
	}

	/**
	 * getShowTips.
	 */
	public boolean showTips() {
		return showTips;
	}

	/**
	 * setShowTips.
	 */
	public void setShowTips(boolean showTips) {
		dirty = true;
		boolean old = this.showTips;
		this.showTips = showTips;
		setProperty("mailicep.showTips", String.valueOf(showTips));
	}

	/**
	 * getLastTipIndex.
	 */
	public int getLastTipIndex() {
		return lastTipIndex;
	}

	/**
	 * setLastTipIndex.
	 */
	public void setLastTipIndex(int lastTipIndex) {
		dirty = true;
		int old = this.lastTipIndex;
		this.lastTipIndex = lastTipIndex;
		setProperty("mailicep.lastTipIndex", String.valueOf(lastTipIndex));
	}

	/**
	 * isRecreateIndexWhenMailboxModified.
	 */
	public boolean recreateIndexWhenMailboxModified() {
		return recreateIndexWhenMailboxModified;
	}

	/**
	 * setRecreateIndexWhenMailboxModified.
	 */
	public void setRecreateIndexWhenMailboxModified(
			boolean recreateIndexWhenMailboxModified) {
		dirty = true;
		boolean old = this.recreateIndexWhenMailboxModified;
		this.recreateIndexWhenMailboxModified = recreateIndexWhenMailboxModified;
		setProperty("mailicep.recreateIndexWhenMailboxModified", String
				.valueOf(recreateIndexWhenMailboxModified));
	}

	/**
	 * getTipsFile.
	 */
	public String getTipsFile() {
		if (tipsFile == null) {
			tipsFile = makeFilename(getProperty("mailicep.tips.file", "tips.xml"));
		}
		return tipsFile;
	}

	/**
	 * setTipsFile.
	 */
	public void setTipsFile(String tipsFile) {
		dirty = true;
		String old = this.tipsFile;
		// The setters of this group cache the given text unresolved, so the matching getter then
		// returns it without passing it through makeFilename.
		this.tipsFile = tipsFile;
		if (this.tipsFile != null)
			setProperty("mailicep.tips.file", this.tipsFile);
	}

	/**
	 * getAliasFile.
	 */
	public String getAliasFile() {
		if (aliasFile == null) {
			aliasFile = makeFilename(getProperty("mailicep.alias.file", "aliases.xml"));
		}
		return aliasFile;
	}

	/**
	 * setAliasFile.
	 */
	public void setAliasFile(String aliasFile) {
		dirty = true;
		String old = this.aliasFile;
		this.aliasFile = aliasFile;
		if (this.aliasFile != null)
			setProperty("mailicep.alias.file", this.aliasFile);
	}

	/**
	 * getUpgradeFile.
	 */
	public String getUpgradeFile() {
		if (upgradeFile == null) {
			upgradeFile = makeFilename(getProperty("mailicep.upgradeFile",
					"upgrade.list"));
		}
		return upgradeFile;
	}

	/**
	 * getCookieFile.
	 */
	public String getCookieFile() {
		if (cookieFile == null) {
			cookieFile = makeFilename(getProperty("mailicep.cookie.filename",
					"mailicep.cookies"));
		}
		return cookieFile;
	}

	/**
	 * setUpgradeFile.
	 */
	public void setUpgradeFile(String upgradeFile) {
		dirty = true;
		String old = this.upgradeFile;
		this.upgradeFile = upgradeFile;
		if (this.upgradeFile != null)
			setProperty("mailicep.upgradeFile", this.upgradeFile);
	}

	/**
	 * getAccountFile.
	 */
	public String getAccountFile() {
		if (accountFile == null) {
			accountFile = makeFilename(getProperty("mailicep.account.file",
					"accounts.xml"));
		}
		return accountFile;
	}

	/**
	 * setAccountFile.
	 */
	public void setAccountFile(String accountFile) {
		dirty = true;
		String old = this.accountFile;
		this.accountFile = accountFile;
		if (this.accountFile != null)
			setProperty("mailicep.account.file", this.accountFile);
	}

	/**
	 * getVirusRuleFile.
	 */
	public String getVirusRuleFile() {
		if (virusRuleFile == null) {
			virusRuleFile = makeFilename(getProperty("mailicep.virusRulesfile",
					"virus.rules"));
		}
		return virusRuleFile;
	}

	/**
	 * setVirusRuleFile.
	 */
	public void setVirusRuleFile(String virusRuleFile) {
		dirty = true;
		String old = this.virusRuleFile;
		this.virusRuleFile = virusRuleFile;
		if (this.virusRuleFile != null)
			setProperty("mailicep.virusRulesfile", this.virusRuleFile);
	}

	/**
	 * getAdultWordsRuleFile.
	 */
	public String getAdultWordsRuleFile() {
		if (adultWordsRuleFile == null) {
			adultWordsRuleFile = makeFilename(getProperty(
					"mailicep.adultWordsRulesfile", "adult.words.rules"));
		}
		return adultWordsRuleFile;
	}

	/**
	 * setAdultWordsRuleFile.
	 */
	public void setAdultWordsRuleFile(String adultWordsRuleFile) {
		dirty = true;
		String old = this.adultWordsRuleFile;
		this.adultWordsRuleFile = adultWordsRuleFile;
		if (this.adultWordsRuleFile != null)
			setProperty("mailicep.adultWordsRulesfile", this.adultWordsRuleFile);
	}

	/**
	 * getSpamPhrasesRuleFile.
	 */
	public String getSpamPhrasesRuleFile() {
		if (spamPhrasesRuleFile == null) {
			spamPhrasesRuleFile = makeFilename(getProperty(
					"mailicep.spamPhrasesRulesfile", "spam.phrases.rules"));
		}
		return spamPhrasesRuleFile;
	}

	/**
	 * setSpamPhrasesRuleFile.
	 */
	public void setSpamPhrasesRuleFile(String spamPhrasesRuleFile) {
		dirty = true;
		String old = this.spamPhrasesRuleFile;
		this.spamPhrasesRuleFile = spamPhrasesRuleFile;
		if (this.spamPhrasesRuleFile != null)
			setProperty("mailicep.spamPhrasesRulesfile",
					this.spamPhrasesRuleFile);
	}

	/**
	 * getRuleFile.
	 */
	public String getRuleFile() {
		if (ruleFile == null) {
			ruleFile = makeFilename(getProperty("mailicep.rulesfile",
					"mailicep.rules"));
		}
		return ruleFile;
	}

	/**
	 * setRuleFile.
	 */
	public void setRuleFile(String ruleFile) {
		dirty = true;
		String old = this.ruleFile;
		this.ruleFile = ruleFile;
		if (this.ruleFile != null)
			setProperty("mailicep.rulesfile", this.ruleFile);
	}

	/**
	 * getAdminEmailsFile.
	 */
	public String getAdminEmailsFile() {
		if (adminEmailsFile == null) {
			adminEmailsFile = makeFilename(getProperty("mailicep.admin.email.file",
					"adminemails.xml"));
		}
		return adminEmailsFile;
	}

	/**
	 * setAdminEmailsFile.
	 */
	public void setAdminEmailsFile(String adminEmailsFile) {
		dirty = true;
		String old = this.adminEmailsFile;
		this.adminEmailsFile = adminEmailsFile;
		if (this.adminEmailsFile != null)
			setProperty("mailicep.admin.email.file", this.adminEmailsFile);
	}

	/**
	 * getFriendsFile.
	 */
	public String getFriendsFile() {
		if (friendsFile == null) {
			friendsFile = makeFilename(getProperty("mailicep.filter.friends.list",
					"friends.xml"));
		}
		return friendsFile;
	}

	/**
	 * setFriendsFile.
	 */
	public void setFriendsFile(String friendsFile) {
		dirty = true;
		String old = this.friendsFile;
		this.friendsFile = friendsFile;
		if (this.friendsFile != null)
			setProperty("mailicep.filter.friends.list", this.friendsFile);
	}

	/**
	 * getSpammersFile.
	 */
	public String getSpammersFile() {
		if (spammersFile == null) {
			spammersFile = makeFilename(getProperty("mailicep.filter.spammers.list",
					"spammers.xml"));
		}
		return spammersFile;
	}

	/**
	 * setSpammersFile.
	 */
	public void setSpammersFile(String spammersFile) {
		dirty = true;
		String old = this.spammersFile;
		this.spammersFile = spammersFile;
		if (this.spammersFile != null)
			setProperty("mailicep.filter.spammers.list", this.spammersFile);
	}

	/**
	 * getExecMode.
	 */
	public int getExecMode() {
		return execMode;
	}

	/**
	 * isExecModeEmail.
	 */
	public boolean isExecModeEmail() {
		// EXEC_MODE_EMAIL is email and EXEC_MODE_PROXY is proxy; any other value is neither.
		return execMode == EXEC_MODE_EMAIL;
	}

	/**
	 * isExecModeProxy.
	 */
	public boolean isExecModeProxy() {
		return execMode == EXEC_MODE_PROXY;
	}

	/**
	 * setExecMode.
	 */
	public void setExecMode(int execMode) {
		// Nothing happens when the mode is unchanged, so no events fire and nothing is cleared.
		if (this.execMode != execMode) {
			dirty = true;
			// The stored value is a word, not the number: EXEC_MODE_EMAIL is written as "email"
			// and every other value as "proxy", so EXEC_MODE_PROXY and any unknown code both
			// persist as "proxy".
			String oldValue = this.execMode == EXEC_MODE_EMAIL ? "email"
					: "proxy";
			String newValue = execMode == EXEC_MODE_EMAIL ? "email" : "proxy";
			// The field is updated before the events fire, so listeners calling isExecModeEmail
			// see the new mode.
			this.execMode = execMode;
			setProperty("mailicep.exec.mode", newValue);
			// Both managers are cleared before the events are sent, so listeners reacting to the
			// mode change find them empty.
			MailerManager.getInstance().clear();
			ProxyFolderManager.getInstance().clear();
			// A mode event is fired, followed by a folder-deselected event with no folder.
			DispatcherSupport.getInstance().fireApplicationModeEvent(execMode);
			DispatcherSupport.getInstance().fireFolderChangeEvent(
					FolderChangeEvent.FOLDER_DESELECTED, null);
		}
	}

	/**
	 * getLogFields.
	 */
	public String getLogFields() {
		return logFields;
	}

	/**
	 * setLogFields.
	 */
	public void setLogFields(String logFields) {
		dirty = true;
		String old = this.logFields;
		this.logFields = logFields;
		if (this.logFields != null)
			setProperty("mailicep.logfields", this.logFields);
	}

	/**
	 * isAddressBook.
	 */
	public boolean isAddressBook() {
		return isAddressBook;
	}

	/**
	 * setAddressBook.
	 */
	public void setAddressBook(boolean isAddressBook) {
		dirty = true;
		String old = String.valueOf(this.isAddressBook);
		this.isAddressBook = isAddressBook;
		setProperty("mailicep.addressBook", String.valueOf(isAddressBook));
	}

	/**
	 * isAdminEmails.
	 */
	public boolean isAdminEmails() {
		return isAdminEmails;
	}

	/**
	 * setAdminEmails.
	 */
	public void setAdminEmails(boolean isAdminEmails) {
		dirty = true;
		String old = String.valueOf(this.isAdminEmails);
		this.isAdminEmails = isAdminEmails;
		setProperty("mailicep.admin.emails", String.valueOf(isAdminEmails));
	}

	/**
	 * getExitTimeout.
	 */
	public int getExitTimeout() {
		return exitTimeout;
	}

	/**
	 * setExitTimeout.
	 */
	public void setExitTimeout(int exitTimeout) {
		dirty = true;
		String old = String.valueOf(this.exitTimeout);
		this.exitTimeout = exitTimeout;
		setProperty("mailicep.exitTimeout", String.valueOf(this.exitTimeout));
	}

	/**
	 * setLastLoadDir.
	 */
	public void setLastLoadDir(File lastLoadDir) {
		// The field is set even for a null or missing directory, but only an existing directory is
		// stored.
		this.lastLoadDir = lastLoadDir;
		try {
			if (this.lastLoadDir != null && this.lastLoadDir.exists()
					&& this.lastLoadDir.isDirectory()) {
				// Stored URL-encoded in UTF-8, so spaces and separators survive the properties
				// file.
				setProperty("mailicep.last.load.dir", URLEncoder.encode(
						this.lastLoadDir.getAbsolutePath(), "UTF-8"));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * getLastLoadDir.
	 */
	public File getLastLoadDir() {
		// Loaded once from the table; a stored directory that no longer exists leaves the result
		// null.
		if (this.lastLoadDir == null) {
			String tmpDir = getProperty("mailicep.last.load.dir");
			try {
				if (tmpDir != null) {
					// The reverse of setLastLoadDir's encoding; decoding errors are ignored and
					// give null.
					tmpDir = URLDecoder.decode(tmpDir, "UTF-8").trim();
					File file = new File(tmpDir);
					if (file.exists() && file.isDirectory()) {
						this.lastLoadDir = file;
					}
				}
			} catch (Exception e) {
			}
		}
		return this.lastLoadDir;
	}

	/**
	 * Read from the table on each call rather than cached, like the other getters that have no
	 * field.
	 */
	public boolean isPostSpam() {
		return getBooleanProperty("mailicep.post.spam", "false");
	}

	public void setPostSpam(boolean v) {
		setProperty("mailicep.post.spam", String.valueOf(v));
	}

	public boolean isAddNoreplyWhenReportingSpam() {
		return getBooleanProperty(
				"mailicep.add.noreply.when.reporting.spam", "true");
	}

	public void setAddNoreplyWhenReportingSpam(boolean v) {
		setProperty("mailicep.add.noreply.when.reporting.spam", String
				.valueOf(v));
	}

	public int getNamedPipeFilterSleep() {
		return getIntegerProperty("mailicep.pipe.filter.sleep", "5000");
	}

	public int getSocketFilterSleep() {
		return getIntegerProperty("mailicep.socket.filter.sleep", "60000");
	}

	/**
	 * getNetCacheSize.
	 */
	public int getNetCacheSize() {
		return netCacheSize;
	}

	/**
	 * setNetCacheSize.
	 */
	public void setNetCacheSize(int netCacheSize) {
		dirty = true;
		String old = String.valueOf(this.netCacheSize);
		this.netCacheSize = netCacheSize;
		setProperty("mailicep.netCacheSize", String.valueOf(this.netCacheSize));
	}

	/**
	 * getSchedule.
	 */
	public long getSchedule() {
		// Milliseconds from parsePeriod, or -1 by default.
		return schedule;
	}

	/**
	 * setSchedule.
	 */
	public void setSchedule(long schedule) {
		dirty = true;
		String old = String.valueOf(this.schedule);
		this.schedule = schedule;
		setProperty("mailicep.schedule", String.valueOf(schedule));
	}

	public boolean isPopPurgeAll() {
		return popPurgeAll;
	}

	/**
	 * setProperty marks the table dirty here even though this setter does not do so itself.
	 */
	public void setPopPurgeAll(boolean v) {
		this.popPurgeAll = v;
		setProperty("mailicep.popPurgeAll", String.valueOf(v));
	}

	/**
	 * isNotifyNewNewsgroups.
	 */
	public boolean isNotifyNewNewsgroups() {
		return notifyNewNewsgroups;
	}

	/**
	 * setNotifyNewNewsgroups.
	 */
	public void setNotifyNewNewsgroups(boolean notifyNewNewsgroups) {
		dirty = true;
		String old = String.valueOf(this.notifyNewNewsgroups);
		this.notifyNewNewsgroups = notifyNewNewsgroups;
		setProperty("mailicep.notifyNewNewsgroups", String
				.valueOf(notifyNewNewsgroups));
	}

	/**
	 * isPlaySoundWhenNewMessage.
	 */
	public boolean isPlaySoundWhenNewMessage() {
		return playSoundWhenNewMessage;
	}

	/**
	 * setPlaySoundWhenNewMessage.
	 */
	public void setPlaySoundWhenNewMessage(boolean playSoundWhenNewMessage) {
		dirty = true;
		String old = String.valueOf(this.playSoundWhenNewMessage);
		this.playSoundWhenNewMessage = playSoundWhenNewMessage;
		setProperty("mailicep.playSoundWhenNewMessage", String
				.valueOf(playSoundWhenNewMessage));
	}

	/**
	 * isCheckUpgrade.
	 */
	public boolean isCheckUpgrade() {
		// Defaults to true and is read again on each call.
		return getBooleanProperty("mailicep.checkUpgradeAtStartup", "true");
	}

	/**
	 * setCheckUpgrade.
	 */
	public void setCheckUpgrade(boolean checkUpgrade) {
		setProperty("mailicep.checkUpgradeAtStartup", String.valueOf(checkUpgrade));
	}

	/**
	 * Returns the last patch number for the current major version, never less than 651.
	 */
	public int getLastPatch() {
		// The key is the base text followed by the major version, so each major version keeps its
		// own value.
		int patch = getIntegerProperty("mailicep.lastPatch"
				+ ApplicationI.MAJOR_VERSION, String
				.valueOf(651));
		// A stored value of 600, or a missing key, gives 651, and 651 is written back.
		if (patch < 651) {
			patch = 651;
			setProperty("mailicep.lastPatch" + ApplicationI.MAJOR_VERSION, String
					.valueOf(651));
		}
		return patch;
	}

	public void setLastPatch(int lastPatch) {
		setProperty("mailicep.lastPatch" + ApplicationI.MAJOR_VERSION, String
				.valueOf(lastPatch));
	}

	/**
	 * getBlackholePolicy.
	 */
	public int getBlackholePolicy() {
		return this.blackholePolicy;
	}

	/**
	 * setBlackholePolicy.
	 */
	public void setBlackholePolicy(int blackholePolicy) {
		this.blackholePolicy = blackholePolicy;
		setProperty("mailicep.blackhole.policy", String.valueOf(blackholePolicy));
	}

	/**
	 * getFavoriteMime.
	 */
	public String getFavoriteMime() {
		return this.favoriteMime;
	}

	/**
	 * setFavoriteMime; a null value is ignored.
	 */
	public void setFavoriteMime(String favoriteMime) {
		// A null argument leaves both the field and the table unchanged.
		if (favoriteMime == null)
			return;
		dirty = true;
		String old = this.favoriteMime;
		this.favoriteMime = favoriteMime;
		setProperty("mailicep.favorite.mime", this.favoriteMime);
	}

	/**
	 * getFolderDownloadMode.
	 */
	public String getFolderDownloadMode() {
		return this.folderDownloadMode;
	}

	/**
	 * is folder download in separate thread.
	 */
	public boolean isFolderDownloadModeThread() {
		// Exact, case-sensitive match; "Thread" counts as not threaded.
		return folderDownloadMode.equals("thread");
	}

	/**
	 * getFolderSelectorRefreshMode.
	 */
	public String getFolderSelectorRefreshMode() {
		return this.folderSelectorRefreshMode;
	}

	/**
	 * is folder selector refresh mode separate thread.
	 */
	public boolean isFolderSelectorRefreshModeThread() {
		// init forces this field to "thread", so the check is true unless something changes the
		// field later.
		return folderSelectorRefreshMode.equals("thread");
	}

	/**
	 * getWindowsExecExtensions.
	 */
	public String[] getWindowsExecExtensions() {
		// Returns the live array, so callers that modify it change the cached list.
		return this.winExecExts;
	}

	/**
	 * getActiveDirectoryHost.
	 */
	public String getActiveDirectoryHost() {
		return this.activeDirectoryHost;
	}

	/**
	 * setActiveDirectoryHost.
	 */
	public void setActiveDirectoryHost(String activeDirectoryHost) {
		this.activeDirectoryHost = activeDirectoryHost;
		setProperty("mailicep.activeDirectoryHost", this.activeDirectoryHost);
	}

	/**
	 * getActiveDirectoryDomain.
	 */
	public String getActiveDirectoryDomain() {
		return this.activeDirectoryDomain;
	}

	/**
	 * setActiveDirectoryDomain.
	 */
	public void setActiveDirectoryDomain(String activeDirectoryDomain) {
		this.activeDirectoryDomain = activeDirectoryDomain;
		setProperty("mailicep.activeDirectoryDomain", this.activeDirectoryDomain);
	}

	public String getEncryptionScheme() {
		return this.encryptionScheme;
	}

	public void setEncryptionScheme(String encryptionScheme) {
		dirty = true;
		String old = this.encryptionScheme;
		this.encryptionScheme = encryptionScheme;
		setProperty("mailicep.encryption.scheme", this.encryptionScheme);
	}

	// =========================================================================
	// ACCESSORS

	// -------------------------------------------------------------------------

	public String getFileChooserShortcutsFile() {
		// Resolved once with makeFilename and cached.
		if (fileChooserShortcutsFile == null) {
			fileChooserShortcutsFile = makeFilename(getProperty(
					"mailicep.filechooser.shortcuts", "filechooser.shortcuts"));
		}
		return fileChooserShortcutsFile;
	}

	public void setFileChooserShortcutsFile(String value) {
		this.dirty = true;
		String oldValue = this.fileChooserShortcutsFile;
		// The field gets the resolved path while the table keeps the raw text; makeFilename throws
		// for null or blank input after dirty has already been set.
		this.fileChooserShortcutsFile = makeFilename(value);
		setProperty("mailicep.filechooser.shortcuts", value);
	}

	public boolean isRunHostOwnerAsTimeoutCommand() {
		return runHostOwnerAsTimeoutCommand;
	}

	public void setRunHostOwnerAsTimeoutCommand(
			boolean runHostOwnerAsTimeoutCommand) {
		this.dirty = true;
		String oldValue = String.valueOf(this.runHostOwnerAsTimeoutCommand);
		this.runHostOwnerAsTimeoutCommand = runHostOwnerAsTimeoutCommand;
		setProperty("mailicep.runHostOwnerAsTimeout", String
				.valueOf(runHostOwnerAsTimeoutCommand));
	}

	public boolean isSendVCardWithEmail() {
		return sendVCardWithEmail;
	}

	public void setSendVCardWithEmail(boolean sendVCardWithEmail) {
		this.dirty = true;
		String oldValue = String.valueOf(this.sendVCardWithEmail);
		this.sendVCardWithEmail = sendVCardWithEmail;
		setProperty("mailicep.sendVCardWithEmail", String
				.valueOf(sendVCardWithEmail));
	}

	public boolean isOpenInboxAtStartup() {
		return openInboxAtStartup;
	}

	public void setOpenInboxAtStartup(boolean openInboxAtStartup) {
		this.dirty = true;
		String oldValue = String.valueOf(this.openInboxAtStartup);
		this.openInboxAtStartup = openInboxAtStartup;
		setProperty("mailicep.openInboxAtStartup", String
				.valueOf(openInboxAtStartup));
	}

	public boolean isMatchAllFilters() {
		return matchAllFilters;
	}

	public void setMatchAllFilters(boolean matchAllFilters) {
		this.dirty = true;
		String oldValue = String.valueOf(this.matchAllFilters);
		this.matchAllFilters = matchAllFilters;
		setProperty("mailicep.matchAllFilters", String.valueOf(matchAllFilters));
	}

	public boolean isMatchAllRules() {
		return matchAllRules;
	}

	public void setMatchAllRules(boolean matchAllRules) {
		this.dirty = true;
		String oldValue = String.valueOf(this.matchAllRules);
		this.matchAllRules = matchAllRules;
		setProperty("mailicep.match.all.rules", String.valueOf(matchAllRules));
	}

	// -------------------------------------------------------------------------

	public String getAppPassword() {
		// Returns null whenever password protection is off, even if a password is stored.
		return passwordProtect ? appPassword : null;
	}

	public void setAppPassword(String appPassword) {
		// Ignored while protection is off, so the password cannot be set before
		// setPasswordProtect(true).
		if (!passwordProtect) {
			return;
		}
		this.dirty = true;
		String oldValue = this.appPassword;
		this.appPassword = appPassword;
		// An empty password is stored as empty text; a null one is passed to setProperty, which
		// ignores null, so the stored value stays as it was.
		if (this.appPassword == null || this.appPassword.length() <= 0) {
			setProperty("mailicep.appPassword", this.appPassword);
		} else {
			// The same fixed key init uses for decoding, so the stored form can be read back at
			// start.
			String key = "c64vbIjNc7eu8+q3mLJv+JKQ6E5cli3Lq6CzIjFXU3j58OMLlq946Q==";
			setProperty("mailicep.appPassword", encrypt(this.appPassword
					.getBytes(), key));
		}
	}

	public boolean isPasswordProtect() {
		// Protection counts as active only with the flag on and a non-empty password.
		return passwordProtect && appPassword != null && appPassword.length() > 0;
	}

	/**
	 * Only the flag changes; the stored password is left alone.
	 */
	public void setPasswordProtect(boolean passwordProtect) {
		this.dirty = true;
		String oldValue = String.valueOf(this.passwordProtect);
		this.passwordProtect = passwordProtect;
		setProperty("mailicep.passwordProtect", String
				.valueOf(passwordProtect));
	}

	// -------------------------------------------------------------------------

	public boolean isSendReceiveAtStartup() {
		return sendReceiveAtStartup;
	}

	public void setSendReceiveAtStartup(boolean sendReceiveAtStartup) {
		this.dirty = true;
		String oldValue = String.valueOf(this.sendReceiveAtStartup);
		this.sendReceiveAtStartup = sendReceiveAtStartup;
		setProperty("mailicep.sendReceiveAtStartup", String
				.valueOf(sendReceiveAtStartup));
	}

	public boolean isArchiveSentMessages() {
		return archiveSentMessages;
	}

	public void setArchiveSentMessages(boolean archiveSentMessages) {
		this.dirty = true;
		String oldValue = String.valueOf(this.archiveSentMessages);
		this.archiveSentMessages = archiveSentMessages;
		setProperty("mailicep.archiveSentMessages", String
				.valueOf(archiveSentMessages));
	}

	// -------------------------------------------------------------------------

	public long getNewMessagesCheckInterval() {
		return newMessagesCheckInterval;
	}

	/**
	 * Duration setters store the millisecond count as a plain number, which parsePeriod reads back
	 * as milliseconds, so 300000 round-trips.
	 */
	public void setNewMessagesCheckInterval(long newMessagesCheckInterval) {
		this.dirty = true;
		String oldValue = String.valueOf(this.newMessagesCheckInterval);
		this.newMessagesCheckInterval = newMessagesCheckInterval;
		setProperty("mailicep.newMessagesCheckInterval", String
				.valueOf(newMessagesCheckInterval));
	}

	// -------------------------------------------------------------------------

	public long getLockTimeout() {
		return lockTimeout;
	}

	public void setLockTimeout(long lockTimeout) {
		this.dirty = true;
		String oldValue = String.valueOf(this.lockTimeout);
		this.lockTimeout = lockTimeout;
		setProperty("mailicep.lock.timeout", String.valueOf(lockTimeout));
	}

	public long getNetRequestTimeout() {
		return netRequestTimeout;
	}

	public void setNetRequestTimeout(long netRequestTimeout) {
		this.dirty = true;
		String oldValue = String.valueOf(this.netRequestTimeout);
		this.netRequestTimeout = netRequestTimeout;
		// Values below 30000 ms are raised to 30000 ms in the field.
		if (this.netRequestTimeout < parsePeriod("30s")) {
			this.netRequestTimeout = parsePeriod("30s");
		}
		setProperty("mailicep.netRequestTimeout", String
				.valueOf(netRequestTimeout));
	}

	// -------------------------------------------------------------------------

	public long getMarkReadTimeout() {
		return markReadTimeout;
	}

	public void setMarkReadTimeout(long markReadTimeout) {
		this.dirty = true;
		String oldValue = String.valueOf(this.markReadTimeout);
		this.markReadTimeout = markReadTimeout;
		setProperty("mailicep.markReadTimeout", String
				.valueOf(markReadTimeout));
	}

	// -------------------------------------------------------------------------

	public int getNewsgroupsHeadersLimit() {
		return newsgroupsHeadersLimit;
	}

	public void setNewsgroupsHeadersLimit(int newsgroupsHeadersLimit) {
		this.dirty = true;
		String oldValue = String.valueOf(this.newsgroupsHeadersLimit);
		this.newsgroupsHeadersLimit = newsgroupsHeadersLimit;
		setProperty("mailicep.newsgroupHeadersLimit", String
				.valueOf(newsgroupsHeadersLimit));
	}

	// -------------------------------------------------------------------------

	public String getSignature() {
		return signature;
	}

	public void setSignature(String value) {
		// A null signature becomes an empty field, while the table keeps its old value because
		// setProperty ignores null.
		this.signature = value != null ? value : "";
		setProperty("mailicep.signature", value);
	}

	// -------------------------------------------------------------------------

	public String getMailboxProtocol() {
		return mailboxProtocol;
	}

	public void setMailboxProtocol(String mailboxProtocol) {
		this.dirty = true;
		String oldValue = this.mailboxProtocol;
		this.mailboxProtocol = mailboxProtocol;
		// String.valueOf turns a null protocol into the text "null" in the table.
		setProperty("mailicep.mailboxProtocol", String
				.valueOf(mailboxProtocol));
	}

	// -------------------------------------------------------------------------

	public boolean isRequestReadReceipt() {
		return requestReadReceipt;
	}

	public void setRequestReadReceipt(boolean requestReadReceipt) {
		this.dirty = true;
		String oldValue = String.valueOf(this.requestReadReceipt);
		this.requestReadReceipt = requestReadReceipt;
		setProperty("mailicep.requestReadReceipt", String
				.valueOf(requestReadReceipt));
	}

	// -------------------------------------------------------------------------

	public int getOnlyImagesTextLength() {
		return onlyImagesTextLength;
	}

	public void setOnlyImagesTextLength(int onlyImagesTextLength) {
		// The table is written before the field, under the newer onlyImagesTextSize key.
		setProperty("mailicep.onlyImagesTextSize", String
				.valueOf(onlyImagesTextLength));
		this.onlyImagesTextLength = onlyImagesTextLength;
	}

	// =========================================================================

	public int getSendReadReceipt() {
		return sendReadReceipt;
	}

	public void setSendReadReceipt(int sendReadReceipt) {
		this.dirty = true;
		// Both the current code and the new one index SEND_READ_RECEIPT_STR, so only 0, 1 and 2
		// are valid; others throw ArrayIndexOutOfBoundsException.
		String oldValue = SEND_READ_RECEIPT_STR[this.sendReadReceipt];
		this.sendReadReceipt = sendReadReceipt;
		setProperty("mailicep.sendReadReceipt",
				SEND_READ_RECEIPT_STR[sendReadReceipt]);
	}

	// -------------------------------------------------------------------------

	public boolean isSendUserAgent() {
		return sendUserAgent;
	}

	public boolean isSendIdentityInfo() {
		return sendIdentityInfo;
	}

	public void setSendIdentityInfo(boolean sendIdentityInfo) {
		this.dirty = true;
		String oldValue = String.valueOf(this.sendIdentityInfo);
		this.sendIdentityInfo = sendIdentityInfo;
		setProperty("mailicep.sendIdentityInfo", String
				.valueOf(sendIdentityInfo));
	}

	// -------------------------------------------------------------------------

	public boolean isPurgeImapFolders() {
		return purgeImapFolders;
	}

	public void setPurgeImapFolders(boolean purgeImapFolders) {
		this.dirty = true;
		String oldValue = String.valueOf(this.purgeImapFolders);
		this.purgeImapFolders = purgeImapFolders;
		setProperty("mailicep.purgeImapFolders", String
				.valueOf(purgeImapFolders));
	}

	// -------------------------------------------------------------------------

	public long getProxyHeadersObsoleteDays() {
		return proxyHeadersObsoleteDays;
	}

	/**
	 * The argument is stored as a plain number, which init reads back through parsePeriod as a
	 * millisecond count.
	 */
	public void setProxyHeadersObsoleteDays(int proxyHeadersObsoleteDays) {
		this.proxyHeadersObsoleteDays = proxyHeadersObsoleteDays;
		setProperty("mailicep.proxy.headers.obsolete.days", String
				.valueOf(proxyHeadersObsoleteDays));
	}

	// -------------------------------------------------------------------------

	public long getNewsMessagesDeleteTimeout() {
		return newsMessagesDeleteTimeout;
	}

	public void setNewsMessagesDeleteTimeout(long newsMessagesDeleteTimeout) {
		this.dirty = true;
		String oldValue = String.valueOf(this.newsMessagesDeleteTimeout);
		this.newsMessagesDeleteTimeout = newsMessagesDeleteTimeout;
		setProperty("mailicep.news.messages.delete.timeout", String
				.valueOf(newsMessagesDeleteTimeout));
	}

	// -------------------------------------------------------------------------

	public String getSmtpHost() {
		return smtpHost;
	}

	public void setSmtpHost(String smtpHost) {
		this.dirty = true;
		String oldValue = this.smtpHost;
		this.smtpHost = smtpHost;
		// A null host clears the field but leaves the table unchanged.
		if (this.smtpHost != null) {
			setProperty("mailicep.smtp.host", smtpHost);
		}
	}

	// -------------------------------------------------------------------------

	public boolean isCustomFilter() {
		return customFilter;
	}

	public void setCustomFilter(boolean customFilter) {
		this.dirty = true;
		String oldValue = String.valueOf(this.customFilter);
		this.customFilter = customFilter;
		setProperty("mailicep.filter.custom", String.valueOf(customFilter));
	}

	// -------------------------------------------------------------------------

	public synchronized String[] getCustomFilters() {
		// While custom filters are off the list reads as empty, whatever the vector holds.
		if (!customFilter) {
			return new String[0];
		}
		// Returns a copy, so callers cannot change the vector through it.
		String[] filters = new String[customFilters.size()];
		customFilters.copyInto(filters);
		return filters;
	}

	/**
	 * The index accessors do not check the flag and do not persist; an index out of range throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public synchronized String getCustomFilterAt(int index) {
		return (String) customFilters.elementAt(index);
	}

	/**
	 * Replaces an entry without saving, so the change reaches the table only with the next add,
	 * remove or set of the whole list.
	 */
	public synchronized void setCustomFilterAt(int index, String value) {
		customFilters.setElementAt(value, index);
	}

	public synchronized int getCustomFiltersSize() {
		if (!customFilter) {
			return 0;
		}
		return customFilters.size();
	}

	/**
	 * Adds a trimmed, non-blank, not yet present name and saves the whole list; it does nothing
	 * while custom filters are off.
	 */
	public synchronized void addCustomFilter(String value) {
		if (!customFilter) {
			return;
		}
		if (value == null) {
			return;
		}
		value = value.trim();
		if (value.length() == 0) {
			return;
		}

		// Duplicates are ignored, but the list is saved in either case.
		if (customFilters.indexOf(value) == -1) {
			customFilters.addElement(value);
		}
		saveCustomFiltersProperty();
	}

	/**
	 * Removes one exact match if present and saves; an absent name still triggers a save.
	 */
	public synchronized void removeCustomFilter(String value) {
		if (!customFilter) {
			return;
		}
		int index;
		if ((index = customFilters.indexOf(value)) != -1) {
			customFilters.removeElementAt(index);
		}
		saveCustomFiltersProperty();
	}

	public synchronized void setCustomFilters(String[] values) {
		// The vector is replaced before the flag check, so with filters off the previous list is
		// dropped and the table is left alone.
		customFilters = new Vector();
		if (!customFilter) {
			return;
		}
		// The raw table value is read without getProperty, so no default is stored.
		String oldValue = properties.getProperty("mailicep.customFilters", "");
		this.dirty = true;
		// The event's new value joins the given values as passed, before trimming and duplicate
		// removal.
		String newValue = values == null || values.length == 0 ? "" : StringHelper
				.join(values, ",");
		String value;
		for (int i = 0; values != null && i < values.length; i++) {
			value = values[i];
			// Each addCustomFilter call also saves the list, so the table is rewritten once per
			// value and once more below.
			addCustomFilter(value);
		}
		saveCustomFiltersProperty();
		// The event for the whole list fires last, after all single writes have fired their own
		// events.
		pcs.firePropertyChange("mailicep.customFilters", oldValue, newValue);
	}

	/**
	 * Enumerates the live vector; adding or removing filters while iterating is not guarded.
	 */
	public Enumeration customFilters() {
		if (!customFilter) {
			return new Vector().elements();
		}
		return customFilters.elements();
	}

	public boolean isAnalVerifyEmail() {
		return analVerifyEmail;
	}

	/**
	 * The analysis setters update the field and then the table; setProperty marks the table dirty
	 * and fires the event.
	 */
	public void setAnalVerifyEmail(boolean analVerifyEmail) {
		this.analVerifyEmail = analVerifyEmail;
		setProperty("mailicep.anal.verify.email", String
				.valueOf(this.analVerifyEmail));
	}

	public boolean isAnalCheckRoutes() {
		return analCheckRoutes;
	}

	public void setAnalCheckRoutes(boolean analCheckRoutes) {
		this.analCheckRoutes = analCheckRoutes;
		setProperty("mailicep.anal.check.routes", String
				.valueOf(this.analCheckRoutes));
	}

	public boolean isAnalCheckRazor() {
		return analCheckRazor;
	}

	public void setAnalCheckRazor(boolean analCheckRazor) {
		this.analCheckRazor = analCheckRazor;
		setProperty("mailicep.anal.check.blackhole.razor", String
				.valueOf(this.analCheckRazor));
	}

	public boolean isAnalCheckDsbl() {
		return analCheckDsbl;
	}

	public void setAnalCheckDsbl(boolean analCheckDsbl) {
		this.analCheckDsbl = analCheckDsbl;
		setProperty("mailicep.anal.check.blackhole.dsbl", String
				.valueOf(this.analCheckDsbl));
	}

	public boolean isAnalCheckDnsbl() {
		return analCheckDnsbl;
	}

	public void setAnalCheckDnsbl(boolean analCheckDnsbl) {
		this.analCheckDnsbl = analCheckDnsbl;
		setProperty("mailicep.anal.check.blackhole.dnsbl", String
				.valueOf(this.analCheckDnsbl));
	}

	public boolean isAnalCheckSpews() {
		return analCheckSpews;
	}

	public void setAnalCheckSpews(boolean analCheckSpews) {
		this.analCheckSpews = analCheckSpews;
		setProperty("mailicep.anal.check.blackhole.spews", String
				.valueOf(this.analCheckSpews));
	}

	public boolean isAnalCheckFiveten() {
		return analCheckFiveten;
	}

	public void setAnalCheckFiveten(boolean analCheckFiveten) {
		this.analCheckFiveten = analCheckFiveten;
		setProperty("mailicep.anal.check.blackhole.fiveten", String
				.valueOf(this.analCheckFiveten));
	}

	public boolean isAnalCheckRfcignorant() {
		return analCheckRfcignorant;
	}

	public void setAnalCheckRfcignorant(boolean analCheckRfcignorant) {
		this.analCheckRfcignorant = analCheckRfcignorant;
		setProperty("mailicep.anal.check.blackhole.rfc-ignorant", String
				.valueOf(this.analCheckRfcignorant));
	}

	public boolean isAnalCheckVisi() {
		return analCheckVisi;
	}

	public void setAnalCheckVisi(boolean analCheckVisi) {
		this.analCheckVisi = analCheckVisi;
		setProperty("mailicep.anal.check.blackhole.visi-rsl", String
				.valueOf(this.analCheckVisi));
	}

	public boolean isAnalCheckMbit2() {
		return analCheckMbit2;
	}

	public void setAnalCheckMbit2(boolean analCheckMbit2) {
		this.analCheckMbit2 = analCheckMbit2;
		setProperty("mailicep.anal.check.blackhole.mbit2", String
				.valueOf(this.analCheckMbit2));
	}

	public boolean isAnalCheckMonkeys() {
		return analCheckMonkeys;
	}

	public void setAnalCheckMonkeys(boolean analCheckMonkeys) {
		this.analCheckMonkeys = analCheckMonkeys;
		setProperty("mailicep.anal.check.blackhole.monkeys", String
				.valueOf(this.analCheckMonkeys));
	}

	public boolean isAnalCheckSpamcop() {
		return analCheckSpamcop;
	}

	public void setAnalCheckSpamcop(boolean analCheckSpamcop) {
		this.analCheckSpamcop = analCheckSpamcop;
		setProperty("mailicep.anal.check.blackhole.spamcop", String
				.valueOf(this.analCheckSpamcop));
	}

	public boolean isAnalCheckSbl() {
		return analCheckSbl;
	}

	public void setAnalCheckSbl(boolean analCheckSbl) {
		this.analCheckSbl = analCheckSbl;
		setProperty("mailicep.anal.check.blackhole.sbl", String
				.valueOf(this.analCheckSbl));
	}

	public boolean isAnalCheckDssl() {
		return analCheckDssl;
	}

	public void setAnalCheckDssl(boolean analCheckDssl) {
		this.analCheckDssl = analCheckDssl;
		setProperty("mailicep.anal.check.blackhole.dssl", String
				.valueOf(this.analCheckDssl));
	}

	public boolean isAnalCheckDul() {
		return analCheckDul;
	}

	public void setAnalCheckDul(boolean analCheckDul) {
		this.analCheckDul = analCheckDul;
		setProperty("mailicep.anal.check.blackhole.dul", String
				.valueOf(this.analCheckDul));
	}

	public boolean isAnalCheckOrbs() {
		return analCheckOrbs;
	}

	public void setAnalCheckOrbs(boolean analCheckOrbs) {
		this.analCheckOrbs = analCheckOrbs;
		setProperty("mailicep.anal.check.blackhole.orbs", String
				.valueOf(this.analCheckOrbs));
	}

	public boolean isAnalCheckRbl() {
		return analCheckRbl;
	}

	public void setAnalCheckRbl(boolean analCheckRbl) {
		this.analCheckRbl = analCheckRbl;
		setProperty("mailicep.anal.check.blackhole.rbl", String
				.valueOf(this.analCheckRbl));
	}

	public boolean isAnalCheckRss() {
		return analCheckRss;
	}

	public void setAnalCheckRss(boolean analCheckRss) {
		this.analCheckRss = analCheckRss;
		setProperty("mailicep.anal.check.blackhole.rss", String
				.valueOf(this.analCheckRss));
	}

	public boolean isAnalFindAdminEmails() {
		return analFindAdminEmails;
	}

	public boolean isRazorLongReport() {
		return razorLongReport;
	}

	public void setAnalFindAdminEmails(boolean analFindAdminEmails) {
		this.analFindAdminEmails = analFindAdminEmails;
		setProperty("mailicep.anal.find.admin.emails", String
				.valueOf(this.analFindAdminEmails));
	}

	public boolean isAnalFindEmbeddedUrls() {
		return analFindEmbeddedUrls;
	}

	public void setAnalFindEmbeddedUrls(boolean analFindEmbeddedUrls) {
		this.analFindEmbeddedUrls = analFindEmbeddedUrls;
		setProperty("mailicep.anal.find.embedded.urls.emails", String
				.valueOf(this.analFindEmbeddedUrls));
	}

	public boolean isAnalFindSoa() {
		return analFindSoa;
	}

	public void setAnalFindSoa(boolean analFindSoa) {
		this.analFindSoa = analFindSoa;
		setProperty("mailicep.anal.find.soa", String
				.valueOf(this.analFindSoa));
	}

	public boolean isAnalFindMx() {
		return analFindMx;
	}
	
	// ===================================================================================
	// Whether only mail from known senders (friends) is to be received.
	public boolean isReceiveMailFromFriendsOnly() {
		// Read from the table on each call, so a direct table change takes effect at once.
		return getBooleanProperty("mailicep.receive.mail.from.friends.only");
	}
	/**
	 * Flips the stored flag by reading it and writing the opposite.
	 */
	public void rollReceiveMailFromFriendsOnly() {
		setProperty("mailicep.receive.mail.from.friends.only", String.valueOf(!isReceiveMailFromFriendsOnly()));
	}
	public void setReceiveMailFromFriendsOnly(boolean receiveMailFromFriendsOnly) {
		setProperty("mailicep.receive.mail.from.friends.only", String.valueOf(receiveMailFromFriendsOnly));
	}
	
	// ===================================================================================
	public boolean isReportSpamArchive() {
		return getBooleanProperty("mailicep.report.spamarchive");
	}
	public void setReportSpamArchive(boolean b) {
		setProperty("mailicep.report.spamarchive", String.valueOf(b));
	}
	public boolean isReportSpamRazor() {
		// Unlike the spam archive flag, this one defaults to true.
		return getBooleanProperty("mailicep.report.spamrazor", "true");
	}
	public void setReportSpamRazor(boolean b) {
		setProperty("mailicep.report.spamrazor", String.valueOf(b));
	}

	public void setAnalFindMx(boolean analFindMx) {
		this.analFindMx = analFindMx;
		setProperty("mailicep.anal.find.mx", String
				.valueOf(this.analFindMx));
	}

    /**
     * Stores the custom filter names as one comma separated property.
     */
    protected synchronized void saveCustomFiltersProperty() {
        // Joins the current filter names with commas and stores them, as in "a,b" for two names;
        // it does nothing while custom filters are off.
        if (!customFilter)
            return;
        StringBuffer sb = new StringBuffer(256);
        // No comma follows the last name, and an empty list stores an empty string.
        for (int i = 0; i < customFilters.size(); i++) {
            sb.append((String) customFilters.elementAt(i));
            if (i < (customFilters.size() - 1))
                sb.append(',');
        }
        setProperty("mailicep.customFilters", sb.toString());
    }

    public String getIgnorantHost() {
        return ignorantHost;
    }

    public boolean isAttachmentNameFilter() {
        return attachmentNameFilter;
    }

    public void setAttachmentNameFilter(boolean enable) {
        dirty = true;

        this.attachmentNameFilter = enable;
        setProperty("mailicep.filter.attachmentName", String.valueOf(enable));
    }

    public boolean isVirusFilter() {
        return virusFilter;
    }

    public void setVirusFilter(boolean enable) {
        dirty = true;

        this.virusFilter = enable;
        setProperty("mailicep.filter.virus", String.valueOf(enable));
    }

    public boolean isAdultWordsFilter() {
        return adultWordsFilter;
    }

    public void setAdultWordsFilter(boolean enable) {
        dirty = true;

        this.adultWordsFilter = enable;
        setProperty("mailicep.filter.adult.words", String.valueOf(enable));
    }

    public boolean isSpamPhrasesFilter() {
        return spamPhrasesFilter;
    }

    public void setSpamPhrasesFilter(boolean enable) {
        dirty = true;
        this.spamPhrasesFilter = enable;
        setProperty("mailicep.filter.spam.phrases", String.valueOf(enable));
    }

    public boolean isWinExecFilter() {
        // NO need to mark dirty
        return winExecFilter;
    }

    public void setWinExecFilter(boolean enable) {
        dirty = true;

        this.winExecFilter = enable;
        setProperty("mailicep.filter.winExecExtensions", String.valueOf(enable));
    }

    public void setIgnorantHost(String host) {
        dirty = true;

        this.ignorantHost = host;
        if (ignorantHost != null)
            setProperty("mailicep.filter.ignorant.host", ignorantHost);
    }

    public String getJesipReplyFile() {
        if (jesipReplyFile == null) {
            jesipReplyFile = makeFilename(
                    getProperty("mailicep.filter.jesip.reply.file", "jesip.reply").trim());
        }
        return jesipReplyFile;
    }

    public String getJesipHost() {
        return jesipHost;
    }

    public void setJesipHost(String host) {
        dirty = true;

        this.jesipHost = host;
        if (jesipHost != null)
            setProperty("mailicep.filter.jesip.host", jesipHost);
    }

    public boolean isJesipFilter() {
        // NO need to mark dirty
        return jesipFilter;
    }

    public void setJesipFilter(boolean enable) {
        dirty = true;

        this.jesipFilter = enable;
        setProperty("mailicep.filter.jesip", String.valueOf(enable));
    }

    public boolean isShowJesipFilterTab() {
        return showJesipFilterTab;
    }

    /**
     * The show-tab setters change only their field, so the choice lasts for the current run and is
     * not saved.
     */
    public void setShowJesipFilterTab(boolean enable) {
        showJesipFilterTab = enable;
    }

    public String getDsslHost() {
        // NO need to mark dirty
        return dsslHost;
    }

    public void setDsslHost(String host) {
        dirty = true;

        String old = this.dsslHost;
        this.dsslHost = host;
        if (dsslHost != null)
            setProperty("mailicep.filter.dssl.host", dsslHost);
    }

    public String getSblHost() {
        return sblHost;
    }

    public String getDsblHost() {
        return dsblHost;
    }

    public String getDnsblHost() {
        return dnsblHost;
    }

    public String getSpewsHost() {
        return spewsHost;
    }

    public String getRazorZone() {
        return razorZone;
    }

    public void setRazorZone(String host) {
        razorZone = host;
        setProperty("mailicep.filter.razor.zone", razorZone);
    }

    public boolean isRazorReportHeaders() {
        return razorReportHeaders;
    }

    public void setRazorReportHeaders(boolean enable) {
        razorReportHeaders = enable;
        setProperty("mailicep.filter.razor.report.headers",
                String.valueOf(razorReportHeaders));
    }

    /**
     * Returns a thread that can register new razor credentials when either one is blank, or null
     * when both are set; the caller decides whether to start it.
     */
    public Thread updateRazorUserPassword() {
        if (razorUser == null || razorUser.trim().length() == 0
                || razorPass == null || razorPass.trim().length() == 0) {
            return ApplicationModel.newThread(new Runnable() {
                public void run() {
                    try {
                        // Registration is attempted only in an installed copy.
                        if (LicenseManager.getInstance().isInstalled()) {
                            String[] pair = RazorClient.doRegister();
                            // The credentials are stored only when the registration answer holds
                            // exactly two parts, user first and password second.
                            if (pair != null && pair.length == 2) {
                                setRazorUser(pair[0]);
                                setRazorPass(pair[1]);
                            }
                        }
                    } catch (Exception ex) {
                        // Failures are printed and leave the credentials unchanged.
                        ex.printStackTrace(System.out);
                    }
                }
            });
        }
        return null;
    }

    public String getRazorUser() {
        return razorUser;
    }

    /**
     * A null value clears the field; setProperty ignores null, so the table keeps its previous
     * text.
     */
    public void setRazorUser(String host) {
        razorUser = host;
        setProperty("mailicep.filter.razor.user", razorUser);
    }

    public String getRazorPass() {
        return razorPass;
    }

    public void setRazorPass(String host) {
        razorPass = host;
        setProperty("mailicep.filter.razor.pass", razorPass);
    }

    public int getRazorPort() {
        return razorPort;
    }

    public void setRazorPort(int port) {
        razorPort = port;
        setProperty("mailicep.filter.razor.port", String.valueOf(razorPort));
    }

    public String getFivetenHost() {
        return fivetenHost;
    }

    public String getRfcignorantHost() {
        return rfcignorantHost;
    }

    public String getVisiHost() {
        return visiHost;
    }

    public String getMbit2Host() {
        return mbit2Host;
    }

    public String getSpamcopHost() {
        return spamcopHost;
    }

    public String getMonkeysHost() {
        return monkeysHost;
    }

    public void setDsblHost(String host) {
        dirty = true;

        String old = this.dsblHost;
        this.dsblHost = host;
        if (dsblHost != null)
            setProperty("mailicep.filter.dsbl.host", dsblHost);
    }

    public void setDnsblHost(String host) {
        dirty = true;

        String old = this.dnsblHost;
        this.dnsblHost = host;
        if (dnsblHost != null)
            setProperty("mailicep.filter.dnsbl.host", dnsblHost);
    }

    public void setSpewsHost(String host) {
        dirty = true;

        String old = this.spewsHost;
        this.spewsHost = host;
        if (spewsHost != null)
            setProperty("mailicep.filter.spews.host", spewsHost);
    }

    public String getRazorAlgorithm() {
        return razorAlg;
    }

    public void setRazorAlgorithm(String alg) {
        this.razorAlg = alg;
        setProperty("mailicep.filter.razor.hash.algorithm", this.razorAlg);
    }

    public void setFivetenHost(String host) {
        dirty = true;

        String old = this.fivetenHost;
        this.fivetenHost = host;
        if (fivetenHost != null)
            setProperty("mailicep.filter.fiveten.host", fivetenHost);
    }

    public void setRfcignorantHost(String host) {
        dirty = true;

        String old = this.rfcignorantHost;
        this.rfcignorantHost = host;
        if (rfcignorantHost != null)
            setProperty("mailicep.filter.rfc.ignorant.host", rfcignorantHost);
    }

    public void setVisiHost(String host) {
        dirty = true;

        String old = this.visiHost;
        this.visiHost = host;
        if (visiHost != null)
            setProperty("mailicep.filter.visi.host", visiHost);
    }

    public void setMbit2Host(String host) {
        dirty = true;

        String old = this.mbit2Host;
        this.mbit2Host = host;
        if (mbit2Host != null)
            setProperty("mailicep.filter.mbit2.host", mbit2Host);
    }

    public void setSpamcopHost(String host) {
        dirty = true;

        String old = this.spamcopHost;
        this.spamcopHost = host;
        if (spamcopHost != null)
            setProperty("mailicep.filter.spamcop.host", spamcopHost);
    }

    public void setMonkeysHost(String host) {
        dirty = true;

        String old = this.monkeysHost;
        this.monkeysHost = host;
        if (monkeysHost != null)
            setProperty("mailicep.filter.monkeys.host", monkeysHost);
    }

    public void setSblHost(String host) {
        dirty = true;

        String old = this.sblHost;
        this.sblHost = host;
        if (sblHost != null)
            setProperty("mailicep.filter.sbl.host", sblHost);
    }

    public String getOrbsHost() {
        return orbsHost;
    }

    public void setOrbsHost(String host) {
        dirty = true;

        String old = this.orbsHost;
        this.orbsHost = host;
        if (orbsHost != null)
            setProperty("mailicep.filter.orbs.host", orbsHost);
    }

    public String getRblHost() {
        return rblHost;
    }

    public void setRblHost(String host) {
        dirty = true;

        String old = this.rblHost;
        this.rblHost = host;
        if (rblHost != null)
            setProperty("mailicep.filter.rbl.host", rblHost);
    }

    public String getDulHost() {
        return dulHost;
    }

    public void setDulHost(String host) {
        dirty = true;

        String old = this.dulHost;
        this.dulHost = host;
        if (dulHost != null)
            setProperty("mailicep.filter.dul.host", dulHost);
    }

    public String getRssHost() {
        return rssHost;
    }

    public void setRssHost(String host) {
        dirty = true;

        String old = this.rssHost;
        this.rssHost = host;
        if (rssHost != null)
            setProperty("mailicep.filter.rss.host", rssHost);
    }

    /**
     * Resolved once against the config directory and cached as a File.
     */
    public File getNetworkCacheFile() {
        if (networkCacheFile == null) {
            networkCacheFile = new File(
                    makeFilename(
                            getProperty("mailicep.network.cache.file", "network.cache")));
        }
        return networkCacheFile;
    }

    public void setNetworkCacheFile(File newCacheFile) {
        dirty = true;

        // Reads the current file's name, so getNetworkCacheFile must have run first or this throws
        // a NullPointerException.
        String old = networkCacheFile.getName();
        // Only the argument's file name is kept: /tmp/x.cache becomes x.cache in the config
        // directory.
        networkCacheFile = new File(makeFilename(newCacheFile.getName()));
        if (networkCacheFile != null)
            setProperty("mailicep.network.cache.file", newCacheFile.getName());
    }

    public String getArinHost() {
        return arinHost;
    }

    public void setArinHost(String host) {
        dirty = true;

        String old = this.arinHost;
        this.arinHost = host;
        if (arinHost != null)
            setProperty("mailicep.arin.host", arinHost);
    }

    public String getQuoteString() {
        return quoteString;
    }

    public void setQuoteString(String quoteString) {
        dirty = true;

        String old = this.quoteString;
        this.quoteString = quoteString;
        if (quoteString != null)
            setProperty("mailicep.quote.string", quoteString);
    }

    public String getInboxMessagesFolder() {
        return inboxMessagesFolder;
    }

    public void setInboxMessagesFolder(String inboxMessagesFolder) {
        dirty = true;

        String old = this.inboxMessagesFolder;
        this.inboxMessagesFolder = inboxMessagesFolder;
        if (inboxMessagesFolder != null)
            setProperty("mailicep.inbox.messages.folder", inboxMessagesFolder);
    }

    public boolean isInboxMessages() {
        return inboxMessages;
    }

    public void setInboxMessages(boolean inboxMessages) {
        dirty = true;

        this.inboxMessages = inboxMessages;
        setProperty("mailicep.inbox.messages", String.valueOf(inboxMessages));
    }

    public String getCustomFiltersClassPath() {
        return customFiltersClassPath;
    }

    public void setCustomFiltersClassPath(String customFiltersClassPath) {
        dirty = true;

        String old = this.customFiltersClassPath;
        this.customFiltersClassPath = customFiltersClassPath;
        if (customFiltersClassPath != null)
            setProperty("mailicep.customFiltersClassPath", customFiltersClassPath);
    }

    public String getTrashFolder() {
        return trashFolder;
    }

    public void setTrashFolder(String trashFolder) {
        dirty = true;

        String old = this.trashFolder;
        this.trashFolder = trashFolder;
        if (trashFolder != null)
            setProperty("mailicep.trash.folder", trashFolder);
    }

    public String getSentFolder() {
        return sentFolder;
    }

    public void setSentFolder(String sentFolder) {
        dirty = true;

        String old = this.sentFolder;
        this.sentFolder = sentFolder;
        if (sentFolder != null)
            setProperty("mailicep.sent.folder.name", sentFolder);
    }

    public String getDraftsFolder() {
        return draftsFolder;
    }

    public void setDraftsFolder(String draftsFolder) {
        dirty = true;

        String old = this.draftsFolder;
        this.draftsFolder = draftsFolder;
        if (draftsFolder != null)
            setProperty("mailicep.draft.folder.name", draftsFolder);
    }

    public String getOutboxFolder() {
        return outboxFolder;
    }

    public void setOutboxFolder(String outboxFolder) {
        dirty = true;

        String old = this.outboxFolder;
        this.outboxFolder = outboxFolder;
        if (outboxFolder != null)
            setProperty("mailicep.outbox.folder.name", outboxFolder);
    }

    public String getChainTest() {
        return chainTest;
    }

    /**
     * Any case of "strong" counts.
     */
    public boolean isStrongChainTest() {
        return chainTest.equalsIgnoreCase("strong");
    }

    public void setChainTest(String chainTest) {
        dirty = true;

        String old = this.chainTest;
        this.chainTest = chainTest;
        if (chainTest != null)
            setProperty("mailicep.chainTest", chainTest);
    }

    public boolean isPurgeDeletedMessages() {
        return purgeDeletedMessages;
    }

    public void setPurgeDeletedMessages(boolean purgeDeletedMessages) {
        dirty = true;

        this.purgeDeletedMessages = purgeDeletedMessages;
        setProperty("mailicep.purge.deleted.messages",
                String.valueOf(purgeDeletedMessages));
    }

    public boolean isInlineImage() {
        return inlineImage;
    }

    public void setInlineImage(boolean inlineImage) {
        dirty = true;

        this.inlineImage = inlineImage;
        setProperty("mailicep.inlineImage", String.valueOf(inlineImage));
    }

    public boolean isAutoAddReceiveAddressesToAddressBook() {
        return autoAddReceiveAddressesToAddressBook;
    }

    public void setAutoAddReceiveAddressesToAddressBook(
            boolean autoAddReceiveAddressesToAddressBook) {
        dirty = true;

        this.autoAddReceiveAddressesToAddressBook = autoAddReceiveAddressesToAddressBook;
        setProperty("mailicep.autoAddReceiveAddressesToAddressBook", String
                .valueOf(autoAddReceiveAddressesToAddressBook));
    }

    public boolean isAutoAddSentAddressesToAddressBook() {
        return autoAddSentAddressesToAddressBook;
    }

    public void setAutoAddSentAddressesToAddressBook(
            boolean autoAddSentAddressesToAddressBook) {
        dirty = true;

        this.autoAddSentAddressesToAddressBook = autoAddSentAddressesToAddressBook;
        setProperty("mailicep.autoAddSentAddressesToAddressBook", String
                .valueOf(autoAddSentAddressesToAddressBook));
    }

    public boolean isSpammersFilter() {
        return spammersFilter;
    }

    public void setSpammersFilter(boolean spammersFilter) {
        dirty = true;

        this.spammersFilter = spammersFilter;
        setProperty("mailicep.filter.spammers", String.valueOf(spammersFilter));
    }

    public boolean isFriendsFilter() {
        return friendsFilter;
    }

    public void setFriendsFilter(boolean friendsFilter) {
        dirty = true;

        this.friendsFilter = friendsFilter;
        setProperty("mailicep.filter.friends", String.valueOf(friendsFilter));
    }

    public boolean isDsslFilter() {
        return dsslFilter;
    }

    public void setTldFilter(boolean enable) {
        dirty = true;

        this.tldFilter = enable;
        setProperty("mailicep.filter.tld", String.valueOf(enable));
    }

    public boolean isTldFilter() {
        // NO need to mark dirty
        return tldFilter;
    }

    /**
     * Split once on commas, semicolons, colons and whitespace; an empty setting gives whatever
     * StringHelper.split returns for empty text.
     */
    public synchronized String[] getTldAllowed() {
        if (tldAllowed == null) {
            String value = getProperty("mailicep.tld.allowed", "");
            tldAllowed = StringHelper.split(value, ",;: \t\r\n");
        }
        return tldAllowed;
    }

    public void setTldAllowed(String[] tlds) {
        if (tlds == null) {
            return;
        }

        this.tldAllowed = tlds;
        // Joined with commas, which the getter splits again on the next start.
        String value = StringHelper.join(tldAllowed, ",");
        setProperty("mailicep.tld.allowed", value);
    }

    public synchronized String[] getTldDisallowed() {
        if (tldDisallowed == null) {
            String value = getProperty("mailicep.tld.disallowed", "");
            tldDisallowed = StringHelper.split(value, ",;: \t\r\n");
        }
        return tldDisallowed;
    }

    public void setTldDisallowed(String[] tlds) {
        if (tlds == null) {
            return;
        }

        this.tldDisallowed = tlds;
        String value = StringHelper.join(tldDisallowed, ",");
        setProperty("mailicep.tld.disallowed", value);
    }

    /**
     * Numbered keys are read from 0 upward until the first missing or empty one, so with keys 0, 1
     * and 3 only the first two are used.
     */
    public synchronized String[] getAdultWordsAllowed() {
        if (adultWordsAllowed == null) {
            ArrayList al = new ArrayList();
            // numbered properties are read until the first missing or empty one
            for (int i = 0;; i++) {
                // Reads without a default store nothing, so the probe for the first missing index
                // adds no entry.
                String s = getProperty("mailicep.adult.words.allowed" + i);
                if (s == null || s.length() == 0)
                    break;
                else
                    al.add(s.trim());
            }
            adultWordsAllowed = new String[al.size()];
            for (int i = 0; i < al.size(); i++) {
                adultWordsAllowed[i] = (String) al.get(i);
            }
        }

        return adultWordsAllowed;
    }

    /**
     * Writes keys 0 to length-1; keys numbered from length upward are left as they are.
     */
    public void setAdultWordsAllowed(String[] words) {
        if (words == null) {
            return;
        }
        this.adultWordsAllowed = words;
        for (int i = 0; adultWordsAllowed != null
                && i < adultWordsAllowed.length; i++) {
            setProperty("mailicep.adult.words.allowed" + i, adultWordsAllowed[i]);
        }
    }

    public synchronized int getAdultWordsDisallowedNum() {
        // A zero or negative cache means the count has not been read yet, so the property is read
        // with the default 1.
        if (adultWordsDisallowedNum <= 0) {
            adultWordsDisallowedNum = getIntegerProperty(
                    "mailicep.adult.words.disallowed.num",
                    "1");
        }
        return adultWordsDisallowedNum;
    }

    public void setAdultWordsDisallowedNum(int num) {
        this.adultWordsDisallowedNum = num;
        String value = String.valueOf(num);
        setProperty("mailicep.adult.words.disallowed.num", value);
    }
    


    /**
     * @return an array of disallowed Adult Content words, trimmed and
     *         without duplicates.
     */
    public synchronized String[] getAdultWordsDisallowed() {
        // Builds the cached list from numbered keys, trimming each word and dropping repeats, so "
        // a " and "a" count once.
        if (adultWordsDisallowed == null) {
            ArrayList list = new ArrayList();
            int x = 0;
            while (true) {
                String key = "mailicep.adult.words.disallowed" + x;
                String adultWordsDisallowedX = getProperty(key);

                if (adultWordsDisallowedX == null
                        || adultWordsDisallowedX.length() == 0) {
                    break;
                }
                adultWordsDisallowedX = adultWordsDisallowedX.trim();
                if (list.indexOf(adultWordsDisallowedX) == -1) {
                    list.add(adultWordsDisallowedX);
                }

                x++;
            }

            adultWordsDisallowed = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                adultWordsDisallowed[i] = (String) list.get(i);
            }

        }
        return adultWordsDisallowed;
    }

    /**
     * Set new list of Adult Words that are disallowed and store it in the
     * properties.
     */
    public void setAdultWordsDisallowed(String[] adultWordsDisallowed) {
        // A null list is ignored; an empty list clears every stored entry.
        if (adultWordsDisallowed == null) {
            return;
        }

        this.adultWordsDisallowed = adultWordsDisallowed;

        // first, delete all existing ones
        int n = 0;
        // Removes every numbered key up to the first gap before writing, so a shorter new list
        // leaves no stale entries behind.
        while (true) {
            String key = "mailicep.adult.words.disallowed" + n;
            String adultWordsDisallowedX = getProperty(key);
            if (adultWordsDisallowedX == null
                    || adultWordsDisallowedX.length() == 0) {
                break;
            }
            // Removed directly from the table, so no change events fire for the deleted keys.
            properties.remove(key);
            n++;
        }
        n = 0;
        // Writes the new words as keys 0 to n-1, one change event each.
        while (adultWordsDisallowed != null && n < adultWordsDisallowed.length) {
            setProperty("mailicep.adult.words.disallowed" + n,
                    adultWordsDisallowed[n]);
            n++;
        }

        // Reads the keys back to build a trimmed list without duplicates; an empty element stops
        // the read, so ["a", "", "b"] gives just "a".
        ArrayList list = new ArrayList();
        int x = 0;
        while (true) {
            String key = "mailicep.adult.words.disallowed" + x;
            String adultWordsDisallowedX = getProperty(key);
            if (adultWordsDisallowedX == null
                    || adultWordsDisallowedX.length() == 0) {
                break;
            }
            adultWordsDisallowedX = adultWordsDisallowedX.trim();
            if (list.indexOf(adultWordsDisallowedX) == -1) {
                list.add(adultWordsDisallowedX);
            }

            x++;
        }
        this.adultWordsDisallowed = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            this.adultWordsDisallowed[i] = (String) list.get(i);

        }
    }

    /**
     * @return an array of spam phrases that are allowed.
     */
    public synchronized String[] getSpamPhrasesAllowed() {
        if (spamPhrasesAllowed == null) {
            ArrayList list = new ArrayList();

            int x = 0;
            while (true) {
                String key = "mailicep.spam.phrases.allowed" + x;
                String spamPhrasesAllowedX = getProperty(key);

                if (spamPhrasesAllowedX == null
                        || spamPhrasesAllowedX.length() == 0) {
                    break;
                }
                // Allowed phrases are trimmed but not checked for repeats, unlike the disallowed
                // lists.
                list.add(spamPhrasesAllowedX.trim());

                x++;
            }

            spamPhrasesAllowed = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                spamPhrasesAllowed[i] = (String) list.get(i);
            }
        }

        return spamPhrasesAllowed;
    }

    /**
     * Set new list of spam phrases that are allowed.
     */
    public void setSpamPhrasesAllowed(String[] spamPhrasesAllowed) {
        if (spamPhrasesAllowed == null) {
            return;
        }

        this.spamPhrasesAllowed = spamPhrasesAllowed;

        int n = 0;
        // Writes keys 0 to length-1 without removing any that are numbered higher.
        while (spamPhrasesAllowed != null && n < spamPhrasesAllowed.length) {
            setProperty("mailicep.spam.phrases.allowed" + n,
                    spamPhrasesAllowed[n]);
            n++;
        }
    }

    /**
     * @return an array of disallowed spam phrases, trimmed and without
     *         duplicates.
     */
    public synchronized String[] getSpamPhrasesDisallowed() {

        // Built once from numbered keys, trimmed and without repeats, in the same way as the adult
        // words list.
        if (spamPhrasesDisallowed == null) {

            ArrayList list = new ArrayList();
            // this will cause a search for all mailicep.spam.phrases.disallowedX
            // entries
            int x = 0;
            while (true) {
                String key = "mailicep.spam.phrases.disallowed" + x;
                String spamPhrasesDisallowedX = getProperty(key);
                if (spamPhrasesDisallowedX == null
                        || spamPhrasesDisallowedX.length() == 0) {
                    break;
                }
                spamPhrasesDisallowedX = spamPhrasesDisallowedX.trim();
                if (list.indexOf(spamPhrasesDisallowedX) == -1) {
                    list.add(spamPhrasesDisallowedX);
                }

                x++;
            }

            spamPhrasesDisallowed = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                spamPhrasesDisallowed[i] = (String) list.get(i);
            }

        }

        return spamPhrasesDisallowed;
    }

    /**
     * Set new list of spam phrases that are disallowed and store it in the
     * properties.
     */
    public void setSpamPhrasesDisallowed(String[] spamPhrasesDisallowed) {
        if (spamPhrasesDisallowed == null) {
            return;
        }

        this.spamPhrasesDisallowed = spamPhrasesDisallowed;

        // first, delete all existing ones
        int n1 = 0;
        // As with adult words, existing numbered keys are removed up to the first gap before the
        // new list is written.
        while (true) {
            String key = "mailicep.spam.phrases.disallowed" + n1;
            String spamPhrasesDisallowedX = getProperty(key);
            if (spamPhrasesDisallowedX == null
                    || spamPhrasesDisallowedX.length() == 0) {
                break;
            }
            properties.remove(key);
            n1++;
        }

        int n = 0;
        while (spamPhrasesDisallowed != null && n < spamPhrasesDisallowed.length) {

            setProperty("mailicep.spam.phrases.disallowed" + n,
                    spamPhrasesDisallowed[n]);
            n++;
        }

        // The field ends as the trimmed list read back without duplicates, not the array passed
        // in.
        ArrayList list = new ArrayList();
        int x = 0;
        while (true) {
            String key = "mailicep.spam.phrases.disallowed" + x;
            String spamPhrasesDisallowedX = getProperty(key);

            if (spamPhrasesDisallowedX == null
                    || spamPhrasesDisallowedX.length() == 0) {
                break;
            }
            spamPhrasesDisallowedX = spamPhrasesDisallowedX.trim();
            if (list.indexOf(spamPhrasesDisallowedX) == -1) {
                list.add(spamPhrasesDisallowedX);
            }

            x++;
        }
        this.spamPhrasesDisallowed = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            this.spamPhrasesDisallowed[i] = (String) list.get(i);

        }

    }

    /**
     * @return the number of disallowed spam phrases at which a message is
     *         considered spam
     */
    public synchronized int getSpamPhrasesDisallowedNum() {
        // Re-read while the cache is zero or less, with a default threshold of 1.
        if (spamPhrasesDisallowedNum <= 0) {
            spamPhrasesDisallowedNum = getIntegerProperty(
                    "mailicep.spam.phrases.disallowed.num", "1");
        }
        return spamPhrasesDisallowedNum;
    }

    /**
     * Set the number of disallowed spam phrases at which a message is
     * considered spam.
     */
    public void setSpamPhrasesDisallowedNum(int spamPhrasesDisallowedNum) {
        this.spamPhrasesDisallowedNum = spamPhrasesDisallowedNum;
        setProperty("mailicep.spam.phrases.disallowed.num", String
                .valueOf(spamPhrasesDisallowedNum));

    }

    /**
     * The filter setters below share one pattern: mark dirty, set the field, and store "true" or
     * "false".
     */
    public void setDsslFilter(boolean b) {
        dirty = true;
        Object old = String.valueOf(dsslFilter);
        dsslFilter = b;
        setProperty("mailicep.filter.dssl", String.valueOf(b));
    }

    public boolean isSblFilter() {
        return sblFilter;
    }

 

    public boolean isDsblFilter() {
        return dsblFilter;
    }

    public void setDsblFilter(boolean b) {
        dirty = true;
        Object old = String.valueOf(dsblFilter);
        dsblFilter = b;
        setProperty("mailicep.filter.dsbl", String.valueOf(b));
    }

    public boolean isDnsblFilter() {
        return dnsblFilter;
    }

    public void setDnsblFilter(boolean b) {
        dirty = true;
        Object old = String.valueOf(dnsblFilter);
        dnsblFilter = b;
        setProperty("mailicep.filter.dnsbl", String.valueOf(b));
    }

    public boolean isSpewsFilter() {
        return spewsFilter;
    }

    public void setSpewsFilter(boolean b) {
        dirty = true;
        Object old = String.valueOf(spewsFilter);
        spewsFilter = b;
        setProperty("mailicep.filter.spews", String.valueOf(b));
    }

    public boolean isRazorFilter() {
        return razorFilter;
    }

    public void setRazorFilter(boolean b) {
        dirty = true;
        Object old = String.valueOf(razorFilter);
        razorFilter = b;
        setProperty("mailicep.filter.razor", String.valueOf(b));
    }

    public boolean isFivetenFilter() {
        return fivetenFilter;
    }

    public void setFivetenFilter(boolean b) {
        dirty = true;
        Object old = String.valueOf(fivetenFilter);
        fivetenFilter = b;
        setProperty("mailicep.filter.fiveten", String.valueOf(b));
    }

    public boolean isRfcignorantFilter() {
        return rfcignorantFilter;

    }

    public void setRfcignorantFilter(boolean b) {
        dirty = true;
        Object old = String.valueOf(rfcignorantFilter);
        rfcignorantFilter = b;
        setProperty("mailicep.filter.rfc.ignorant", String.valueOf(b));
    }

    public boolean isVisiFilter() {
        return visiFilter;
    }


    public void setVisiFilter(boolean b) {
        dirty = true;
        Object old = String.valueOf(visiFilter);
        visiFilter = b;
        setProperty("mailicep.filter.visi", String.valueOf(b));
    }

    public boolean isMbit2Filter() {
        return mbit2Filter;
    }

    public void setMbit2Filter(boolean b) {
        dirty = true;
        Object old = String.valueOf(mbit2Filter);
        mbit2Filter = b;
        setProperty("mailicep.filter.mbit2", String.valueOf(b));
    }

    public boolean isSpamcopFilter() {
        return spamcopFilter;
    }

    public void setSpamcopFilter(boolean b) {
        dirty = true;
        Object old = String.valueOf(spamcopFilter);
        spamcopFilter = b;
        setProperty("mailicep.filter.spamcop", String.valueOf(b));
    }

    public boolean isMonkeysFilter() {
        return monkeysFilter;
    }

    public void setMonkeysFilter(boolean b) {
        dirty = true;
        Object old = String.valueOf(monkeysFilter);
        monkeysFilter = b;
        setProperty("mailicep.filter.monkeys", String.valueOf(b));
    }

    public void setSblFilter(boolean b) {
        dirty = true;
        Object old = String.valueOf(sblFilter);
        sblFilter = b;
        setProperty("mailicep.filter.sbl", String.valueOf(b));
    }
    public boolean isBlackholeFilter() {
        return blackholeFilter;
    }

    /**
     * @param b The blackholeFilter to set.
     */
    public void setBlackholeFilter(boolean b) {
        dirty = true;
        Object old = String.valueOf(blackholeFilter);
        blackholeFilter = b;
        setProperty("mailicep.filter.blackhole", String.valueOf(b));
    }
    /**
     * Any parsePeriod format works: "15000", "15s" and "1m" give 15000, 15000 and 60000. The cast
     * to int truncates periods beyond about 24 days.
     */
    public int getBlackholeTimeout() {
        String msg = getProperty("mailicep.blackhole.timeout", "15000").trim();
        return (int) parsePeriod(msg);
    }

    /**
     * Default 2000 ms; an unparsable value gives -1.
     */
    public int getShortTaskTimeout() {
        String msg = getProperty("mailicep.shorttask.timeout", "2000").trim();
        return (int) parsePeriod(msg);
    }
    
    /**
     * Show-tab flags come from init; their setters change only the field for the current run.
     */
    public boolean isShowVirusFilterTab() {
        return showVirusFilterTab;
    }

    public void setShowVirusFilterTab(boolean showVirusFilterTab) {
        this.showVirusFilterTab = showVirusFilterTab;
    }

    public boolean isShowAdultWordsFilterTab() {
        return showAdultWordsFilterTab;
    }

    public void setShowAdultWordsFilterTab(boolean showAdultWordsFilterTab) {
        this.showAdultWordsFilterTab = showAdultWordsFilterTab;
    }

    public boolean isShowSpamPhrasesFilterTab() {
        return showSpamPhrasesFilterTab;
    }

    public void setShowSpamPhrasesFilterTab(boolean showSpamPhrasesFilterTab) {
        this.showSpamPhrasesFilterTab = showSpamPhrasesFilterTab;
    }

    public boolean isIgnorantFilter() {
        return ignorantFilter;
    }

    public void setIgnorantFilter(boolean b) {
        dirty = true;
        Object old = String.valueOf(ignorantFilter);
        ignorantFilter = b;
        setProperty("mailicep.filter.ignorant", String.valueOf(b));
    }

    public boolean isShowIgnorantFilterTab() {
        return showIgnorantFilterTab;
    }

    public void setShowIgnorantFilterTab(boolean showIgnorantFilterTab) {
        this.showIgnorantFilterTab = showIgnorantFilterTab;
    }

    public boolean isOrbsFilter() {
        return orbsFilter;
    }

    public void setOrbsFilter(boolean b) {
        dirty = true;
        Object old = String.valueOf(orbsFilter);
        orbsFilter = b;
        setProperty("mailicep.filter.orbs", String.valueOf(b));
    }

    public boolean isRblFilter() {
        return rblFilter;
    }

    public void setRblFilter(boolean b) {
        dirty = true;
        Object old = String.valueOf(rblFilter);
        rblFilter = b;
        setProperty("mailicep.filter.rbl", String.valueOf(b));
    }

    public boolean isDulFilter() {
        return dulFilter;
    }

    public void setDulFilter(boolean b) {
        dirty = true;
        Object old = String.valueOf(dulFilter);
        dulFilter = b;
        setProperty("mailicep.filter.dul", String.valueOf(b));
    }

    public boolean isRssFilter() {
        return rssFilter;
    }

    public void setRssFilter(boolean b) {
        dirty = true;
        Object old = String.valueOf(rssFilter);
        rssFilter = b;
        setProperty("mailicep.filter.rss", String.valueOf(b));
    }

    public boolean isRulesFilter() {
        return rulesFilter;
    }

    public void setRulesFilter(boolean b) {
        dirty = true;
        Object old = String.valueOf(rulesFilter);
        rulesFilter = b;
        setProperty("mailicep.filter.rules", String.valueOf(b));
    }

    public boolean isForgedRouteFilter() {
        return forgedRouteFilter;
    }

    public void setForgedRouteFilter(boolean b) {
        dirty = true;
        Object old = String.valueOf(forgedRouteFilter);
        forgedRouteFilter = b;
        setProperty("mailicep.filter.forged.route", String.valueOf(b));
    }

    public boolean isForgedMessageIDFilter() {
        return forgedMessageIDFilter;
    }

    public void setForgedMessageIDFilter(boolean b) {
        dirty = true;
        Object old = String.valueOf(forgedMessageIDFilter);
        forgedMessageIDFilter = b;
        setProperty("mailicep.filter.forged.messageID", String.valueOf(b));
    }

    public boolean isForgedFromFilter() {
        return forgedFromFilter;
    }

    public void setForgedFromFilter(boolean b) {
        dirty = true;
        Object old = String.valueOf(forgedFromFilter);
        forgedFromFilter = b;
        setProperty("mailicep.filter.forged.fromAddress", String.valueOf(b));
    }

    public boolean isBulkFilter() {
        return bulkFilter;
    }

    public void setBulkFilter(boolean b) {
        dirty = true;
        Object old = String.valueOf(bulkFilter);
        bulkFilter = b;
        setProperty("mailicep.filter.bulk", String.valueOf(b));
    }

    public boolean isReportSpammers() {
        return reportSpammers;
    }

    public void setReportSpammers(boolean b) {
        dirty = true;
        Object old = String.valueOf(reportSpammers);
        reportSpammers = b;
        setProperty("mailicep.report.spammers", String.valueOf(b));
    }

    public String getMessageIDHeader() {
        return messageIDHeader;
    }

    public void setMessageIDHeader(String v) {
        dirty = true;

        String old = messageIDHeader;
        messageIDHeader = v;
        if (messageIDHeader != null) {
            setProperty("mailicep.messageIdHeader", messageIDHeader);
        }
    }

    

    public String[] getMessageHeadersColumns() {
        return messageHeadersColumns;
    }

    public void setMessageHeadersColumns(String[] v) {
        dirty = true;

        String s1 = StringHelper.join(messageHeadersColumns, ",");
        String old = messageIDHeader;

        messageHeadersColumns = v;
        if (messageHeadersColumns != null) {

            setProperty("mailicep.gui.message.headers.columns", StringHelper
                    .join(messageHeadersColumns, ","));

        }
    }

    public String[] getContactsColumns() {
        return contactsColumns;
    }

    public String[] getAddressbookColumns() {
        return addressbookColumns;
    }

    public void setAddressbookColumns(String[] v) {
        dirty = true;
        String s1 = StringHelper.join(addressbookColumns, ",");
        addressbookColumns = v;
        if (addressbookColumns != null) {
            setProperty("mailicep.gui.addressBookColumns", StringHelper.join(
                    addressbookColumns, ","));

        }
    }

    public void setSecurityCertColumns(String[] v) {
        dirty = true;
        String s1 = StringHelper.join(securityCertColumns, ",");
        securityCertColumns = v;
        if (securityCertColumns != null) {
            setProperty("mailicep.gui.securityCertColumns", StringHelper.join(
                    securityCertColumns, ","));

        }
    }

    public String[] getSecurityCertColumns() {
        return securityCertColumns;
    }

    /**
     * Reads the stored "width,height" once, checks it against the screen, and otherwise uses the
     * full screen size and stores it.
     */
    public Dimension getAppSize() {
        if (appSize == null) {
            Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
            try {
                String sizeS = getProperty("mailicep.lastAppSize");
                // A missing value makes the split or the indexing throw, which leads to the
                // fallback below.
                String[] szA = StringHelper.split(sizeS, " \t,;:");

                int w = Integer.parseInt(szA[0]);

                // Width must be between 300 and the screen width; on a 1920 wide screen "1024,768"
                // passes and "200,768" falls back.
                if (w < 300 || w > scrSize.width) {

                    throw new IllegalArgumentException(
                            "Illegal application width " + w);
                }

                int h = Integer.parseInt(szA[1]);
                // Height must be between 200 and the screen height.
                if (h < 200 || h > scrSize.height) {
                    throw new IllegalArgumentException(
                            "Illegal application height " + h);
                }

                appSize = new Dimension(w, h);

            } catch (Throwable t) {
                // Falls back to the whole screen size and saves it, so the next start reads a
                // valid value.
                setAppSize(scrSize);
            }
        }
        return appSize;
    }

    public void setAppSize(Dimension appSize) {
        dirty = true;
        String old = this.appSize != null ? String.valueOf(this.appSize.width + ","
                + this.appSize.height) : "";

        String v = String.valueOf(appSize.width + "," + appSize.height);
        this.appSize = appSize;
        setProperty("mailicep.lastAppSize", v);

    }

    /**
     * Reads "x,y" once; positions outside the range described below, or unparsable text, fall back
     * to 0,0.
     */
    public Point getAppLocation() {
        if (appLocation == null) {
            Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
            try {

                String locS = getProperty("mailicep.lastAppLocation");

                String[] locA = StringHelper.split(locS, " \t,;:");

                int x = Integer.parseInt(locA[0]);

                // x must leave 600 pixels on screen, so on a 1920 wide screen the limit is 1320.
                if (x < 0 || x > scrSize.width - 600) {

                    throw new IllegalArgumentException(
                            "Illegal application x " + x);
                }

                int y = Integer.parseInt(locA[1]);
                // y must leave 400 pixels on screen, so on a 1080 high screen the limit is 680.
                if (y < 0 || y > scrSize.height - 400) {
                    throw new IllegalArgumentException(
                            "Illegal application y " + y);
                }

                appLocation = new Point(x, y);

            } catch (Throwable t) {
                // Stores 0,0 so a bad value is replaced on disk too.
                setAppLocation(new Point(0, 0));
            }
        }
        return appLocation;
    }

    /**
     * Stored as "x,y" text.
     */
    public void setAppLocation(Point appLocation) {
        dirty = true;
        String old = this.appLocation != null ? String.valueOf(this.appLocation.x
                + "," + this.appLocation.y) : "";

        String v = String.valueOf(appLocation.x + "," + appLocation.y);
        this.appLocation = appLocation;
        setProperty("mailicep.lastAppLocation", v);
    }

    public int getNextFreeProxyPort() {
        return nextFreeProxyPort;
    }

    /**
     * Increment next free proxy port number.
     */
    public synchronized void incNextFreeProxyPort() {
        // Pre-increments and saves, so from 2121 the counter becomes 2122.
        setNextFreeProxyPort(++nextFreeProxyPort);

    }

    /**
     * Assigned next available proxy port number. This increments the next
     * free port number and stores it.
     * 
     * @return the assigned proxy port number
     */
    public synchronized int assignNextFreeProxyPort() {
        // Synchronized so two callers never get the same port; from the default 2121 the first
        // call returns 2122.
        setNextFreeProxyPort(++nextFreeProxyPort);
        return nextFreeProxyPort;
    }
    

    public boolean isPromptAddFriends() {
        return promptAddFriends;
    }

    /**
     * The table is written before the field here.
     */
    public void setPromptAddFriends(boolean b) {
        setProperty("mailicep.promptToAddEmailToFriends", String.valueOf(b));
        promptAddFriends = b;

    }
    public boolean isUseOrbs() {
        return useOrbs;
    }

    /**
     * Changes only the field, so the choice is not saved.
     */
    public void setUseOrbs(boolean b) {
        useOrbs = b;
    }

    public boolean isShowForgedFilterTab() {
        return showForgedFilterTab;
    }

    public void setShowForgedFilterTab(boolean showForgedFilterTab) {
        this.showForgedFilterTab = showForgedFilterTab;
    }

  /**
   * @return Returns the showBulkFilterTab.
   */
  public boolean isShowBulkFilterTab() {
    return showBulkFilterTab;
  }

  /**
   * @param showBulkFilterTab
   *          The showBulkFilterTab to set.
   */
  public void setShowBulkFilterTab(boolean showBulkFilterTab) {
    this.showBulkFilterTab = showBulkFilterTab;
  }

  /**
   * @return Returns the showOrbsFilterTab.
   */
  public boolean isShowOrbsFilterTab() {
    return showOrbsFilterTab;
  }

  /**
   * @param showOrbsFilterTab
   *          The showOrbsFilterTab to set.
   */
  public void setShowOrbsFilterTab(boolean showOrbsFilterTab) {
    this.showOrbsFilterTab = showOrbsFilterTab;
  }

  /**
   * @return Returns the showDsslFilterTab.
   */
  public boolean isShowDsslFilterTab() {
    return showDsslFilterTab;
  }

  /**
   * @param showDsslFilterTab
   *          The showDsslFilterTab to set.
   */
  public void setShowDsslFilterTab(boolean showDsslFilterTab) {
    this.showDsslFilterTab = showDsslFilterTab;
  }

  /**
   * @return Returns the showTldFilterTab.
   */
  public boolean isShowTldFilterTab() {
    return showTldFilterTab;
  }

  /**
   * @param showTldFilterTab
   *          The showTldFilterTab to set.
   */
  public void setShowTldFilterTab(boolean showTldFilterTab) {
    this.showTldFilterTab = showTldFilterTab;
  }

  /**
   * @return Returns the showSblFilterTab.
   */
  public boolean isShowSblFilterTab() {
    return showSblFilterTab;
  }

  public boolean isShowDsblFilterTab() {
    return showDsblFilterTab;
  }

  public boolean isShowDnsblFilterTab() {
    return showDnsblFilterTab;
  }

  public boolean isShowSpewsFilterTab() {
    return showSpewsFilterTab;
  }

  public boolean isShowRazorFilterTab() {
    return showRazorFilterTab;
  }

  public boolean isShowFivetenFilterTab() {
    return showFivetenFilterTab;
  }

  public boolean isShowRfcignorantFilterTab() {
    return showRfcignorantFilterTab;
  }

  public boolean isShowVisiFilterTab() {
    return showVisiFilterTab;
  }

  public boolean isShowMbit2FilterTab() {
    return showMbit2FilterTab;
  }

  public boolean isShowSpamcopFilterTab() {
    return showSpamcopFilterTab;
  }

  public boolean isShowMonkeysFilterTab() {
    return showMonkeysFilterTab;
  }

  /**
   * @param showSblFilterTab
   *          The showSblFilterTab to set.
   */
  public void setShowSblFilterTab(boolean showSblFilterTab) {
    this.showSblFilterTab = showSblFilterTab;
  }

  /**
   * @return Returns the showBlackholeFilterTab.
   */
  public boolean isShowBlackholeFilterTab() {
    return showBlackholeFilterTab;
  }

  /**
   * @param showBlackholeFilterTab
   *          The showBlackholeFilterTab to set.
   */
  public void setShowBlackholeFilterTab(boolean showBlackholeFilterTab) {
    this.showBlackholeFilterTab = showBlackholeFilterTab;
  }

  /**
   * @return Returns the showRssFilterTab.
   */
  public boolean isShowRssFilterTab() {
    return showRssFilterTab;
  }

  /**
   * @param showRssFilterTab
   *          The showRssFilterTab to set.
   */
  public void setShowRssFilterTab(boolean showRssFilterTab) {
    this.showRssFilterTab = showRssFilterTab;
  }

  /**
   * @return Returns the showDulFilterTab.
   */
  public boolean isShowDulFilterTab() {
    return showDulFilterTab;
  }

  /**
   * @param showDulFilterTab
   *          The showDulFilterTab to set.
   */
  public void setShowDulFilterTab(boolean showDulFilterTab) {
    this.showDulFilterTab = showDulFilterTab;
  }

  public boolean isShowRblFilterTab() {
    return showRblFilterTab;
  }

  public void setShowRblFilterTab(boolean showRblFilterTab) {
    this.showRblFilterTab = showRblFilterTab;
  }

  public void setNextFreeProxyPort(int port) {
    this.dirty = true;
    this.nextFreeProxyPort = port;
    this.setProperty("mailicep.nextFreeProxyPort", String.valueOf(port));
  }

  public boolean isDirty() {
    return this.dirty;
  }

  /**
   * Requires init to have created locMgr, which the constructor ensures.
   */
  public Locale getLocale() {
    return this.locMgr.getLocale();
  }

  /**
   * Updates the manager and stores the locale as language, country and variant joined by dots, as
   * init reads it.
   */
  public void setLocale(Locale l) {
    this.locMgr.setLocale(l);
    this.setProperty("mailicep.locale", l.getLanguage() + "." + l.getCountry()
        + "." + l.getVariant());
  }

  public String getString(String key) {
    return locMgr.getString("resources.mailicepResources", key);
  }

  /**
   * Returns the first character of the translated text, so an empty translation throws
   * StringIndexOutOfBoundsException.
   */
  public char getChar(String key) {
    return locMgr.getString("resources.mailicepResources", key).charAt(0);
  }

  public String messageFormatWithKey(String key, Object[] args) {
    return locMgr.messageFormat("resources.mailicepResources", key, args);
  }

  public String messageFormat(String pattern, Object[] args) {
    return locMgr.messageFormat(pattern, args);
  }

  /**
   * A folder is a system folder when it is INBOX, the last path segment of localFolder, a name
   * with the system prefix, or an index file ending in ".ndx".
   */
  public boolean isSystemFolder(String folder) {
    // localFolder must already be set through getLocalFolder or setLocalFolder; while it is null,
    // this split fails.
    String[] data = StringHelper.split(this.localFolder, "/");
    return folder.equals("INBOX") || folder.equals(data[data.length-1])
        || folder.startsWith("PlexMailerSystem_") || folder.endsWith(".ndx");
  }

  /**
   * Same tests as isSystemFolder without the local folder name.
   */
  public boolean isInboxFolder(String folder) {
    return folder.equals("INBOX") || folder.startsWith("PlexMailerSystem_")
        || folder.endsWith(".ndx");
  }

  /**
   * If values in properties file are encrypted and user sets the
   * password-protect option this password is used during decryption or
   * encryption
   */
  public String getEncryptingPassword() {
    // With protection on, the application password is the key, and it may be null if none is set.
    if (this.passwordProtect) {
      return getAppPassword();
    }
    // Without protection a fixed literal is used as the key.
    return "c64vbIjNc7eu8+q3mLJv+JKQ6E5cli3Lq6CzIjFXU3j58OMLlq946Q==";
  }

  /**
   * Resolved once with makeFilename and cached.
   */
  public synchronized String getKeyStoreName() {
    if (keyStoreName == null) {
      keyStoreName = makeFilename(getProperty("mailicep.keyStoreName",
          "mailicep.keystore"));
    }
    return keyStoreName;
  }

  public synchronized void setKeyStoreName(String name) {
    if (name == keyStoreName)
      return;
    // The current name must have been resolved already; new File(null) would throw here.
    File oldFile = new File(keyStoreName);
    File newFile = new File(name);
    this.keyStoreName = name;
    setProperty("mailicep.keyStoreName", name);
    // Renames the existing file to the new path; the result of renameTo is not checked.
    oldFile.renameTo(newFile);
    // Dropping the manager makes getKeyStoreManager open the keystore under its new name.
    keyStoreManager = null;
  }

  public synchronized String getKeyStorePassword() {
    return keyStorePassword;
  }

  public synchronized void setKeyStorePassword(String password)
      throws IOException, NoSuchAlgorithmException, CertificateException,
      KeyStoreException {
    if (password == keyStorePassword)
      return;
    // A blank password is replaced by the JDK default "changeit".
    if (password == null || password.trim().length() == 0) {
      password = "changeit";
    }
    this.keyStorePassword = password;
    // The table holds the encoded form, produced by encrypt with the current scheme.
    setProperty("mailicep.keyStorePassword", encrypt(password));
    // Changes the store's own password through the manager, which is opened first if needed.
    getKeyStoreManager().changeStorePassword(this.keyStorePassword);
  }

  /**
   * Opens the keystore lazily after installing the security providers; failures are logged and the
   * result may be null.
   */
  public synchronized KeyStoreManager getKeyStoreManager() throws IOException,
      KeyStoreException {
    // Ensures the name has been resolved before it is checked.
    getKeyStoreName();
    if (keyStoreName == null || keyStoreName.length() == 0)
      throw new IllegalArgumentException("KeyStoreName is not specified");

    if (keyStoreManager == null)
      {
        // Providers are installed before the first keystore is opened.
        addSecurityProvider();
        File file = new File(keyStoreName);
        try {
          // Both branches open the store with the same arguments, whether or not the file is
          // empty.
          if (!file.exists() || file.length() == 0) {
            keyStoreManager = new KeyStoreManager(keyStoreName, keyStorePassword);
          } else {
            keyStoreManager = new KeyStoreManager(keyStoreName, keyStorePassword);
          }
        }
        catch (KeyStoreException e) {
          // "Uninitialized keystore" errors are not logged; other keystore errors are, and the
          // manager stays null.
          if (e.toString().indexOf("Uninitialized keystore") == -1) {
            ApplicationModel.getInstance().debug(
                "Account.getKeyStoreManager() failed to initailize store "
                    + file, e);
          }
        }
        catch (Throwable e) {
          ApplicationModel.getInstance().debug(
              "Account.getKeyStoreManager() failed to initailize store " + file,
              e);
        }
      }
    // Callers that chain calls on the result get a NullPointerException when opening failed.
    return keyStoreManager;
  }

  /**
   * True only when a keystore name and a non-empty password exist and the manager could be opened.
   */
  public synchronized boolean supportKeyStoreManager() {
    getKeyStoreName();
    if (keyStoreName == null || keyStoreName.length() == 0)
      return false;
    if (keyStorePassword == null || keyStorePassword.length() == 0)
      return false;
    try {
      KeyStoreManager ksm = getKeyStoreManager();
      if (ksm == null)
        return false;
    }
    catch (Exception e) {
      return false;
    }
    return true;
  }

  public synchronized boolean hasCertificate(String alias) throws IOException,
      NoSuchAlgorithmException, CertificateException, KeyStoreException {
    return getKeyStoreManager().isCertificateEntry(alias);
  }

  public synchronized boolean hasCertificateKey(String alias)
      throws IOException, NoSuchAlgorithmException, CertificateException,
      KeyStoreException {
    return getKeyStoreManager().isKeyEntry(alias);
  }

  public synchronized void addCertificateKey(String alias, Key key,
      char[] password, Certificate[] certChain) throws IOException,
      NoSuchAlgorithmException, CertificateException, KeyStoreException {
    getKeyStoreManager().addCertificateKey(alias, key, password, certChain);
  }

  public synchronized void addCertificate(String alias, Certificate cert)
      throws IOException, NoSuchAlgorithmException, CertificateException,
      KeyStoreException {
    getKeyStoreManager().addCertificate(alias, cert);
  }

  public synchronized X509Certificate getCertificate(String alias)
      throws IOException, NoSuchAlgorithmException, CertificateException,
      KeyStoreException {
    return getKeyStoreManager().getCertificate(alias);
  }

  /**
   * The key entry is protected with the keystore password.
   */
  public synchronized void createSelfSignedCertificate(String alias, String dn,
      String sigAlgName, int days, String keyAlgName, long keysize)
      throws IOException, GeneralSecurityException, NoSuchAlgorithmException,
      CertificateException, KeyStoreException {
    getKeyStoreManager().generate(alias, dn, keyStorePassword, sigAlgName,
        days, keyAlgName, keysize);
  }

  public synchronized void deleteCertificate(String alias) throws IOException,
      NoSuchAlgorithmException, CertificateException, KeyStoreException {
    getKeyStoreManager().delete(alias);
  }

  public synchronized void generateCsr(String name, String keysize, String alg)
      throws IOException, NoSuchAlgorithmException, CertificateException,
      KeyStoreException {
    // A null algorithm defaults to SHA1WithDSA.
    if (alg == null)
      alg = "SHA1WithDSA";
    getKeyStoreManager().generateCsr(name, keysize, alg, keyStorePassword);
  }

  public synchronized PublicKey getPublicKey(String alias) throws IOException,
      NoSuchAlgorithmException, CertificateException, KeyStoreException {
    // Throws a NullPointerException when the alias has no certificate, since getCertificate then
    // has nothing to return.
    return getKeyStoreManager().getCertificate(alias).getPublicKey();
  }

  public synchronized void importCertificate(String filename)
      throws IOException, NoSuchAlgorithmException, CertificateException,
      KeyStoreException {
    KeyStoreManager mgr = getKeyStoreManager();
    X509Certificate cert = mgr.fileToCert(filename);
    // The certificate is stored under its subject DN name as alias, so importing two certificates
    // with the same subject clashes.
    mgr.importCertificate(true, cert.getSubjectDN().getName(), filename,
        keyStorePassword);
  }

  public synchronized void exportCertificate(String alias, String filename)
      throws IOException, NoSuchAlgorithmException, CertificateException,
      KeyStoreException {
    getKeyStoreManager().exportCertificate(alias, filename);
  }

  public String getVacationMessage() {
    return getProperty("mailicep.vacationMessage", "");
  }

  /**
   * A null value is ignored; an empty one is stored.
   */
  public void setVacationMessage(String value) {
    if (value == null)
      return;
    setProperty("mailicep.vacationMessage", value);
  }

  public boolean isNntpProxy() {
    // These convenience flags are read from the table on every call with the defaults shown.
    return getBooleanProperty("mailicep.nntp.proxy", "true");
  }

  public void setNntpProxy(boolean flag) {
    setProperty("mailicep.nntp.proxy", String.valueOf(flag));
  }

  public boolean isNamedStdoutPipe() {
    return getBooleanProperty("mailicep.namedpipe.filter.stdout.pipe", "false");
  }

  public boolean isStdinStdoutPipe() {
    return getBooleanProperty("mailicep.stdin.filter.stdout.pipe", "false");
  }

  public boolean isForwardHeadersWhenForwardMessage() {
    return getBooleanProperty("mailicep.copyHeadersWhenForwardingMessage",
        "false");
  }

  public void setForwardHeadersWhenForwardMessage(boolean flag) {
    setProperty("mailicep.copyHeadersWhenForwardingMessage", String
        .valueOf(flag));
  }

  public String getStdinMboxFile() {
    return getProperty("mailicep.stdin.mbox.file", "stdin.mbox");
  }

  public String getNamedPipeMboxFile() {
    return getProperty("mailicep.namedpipe.mbox.file", "namedpipe.mbox");
  }

  public String getSocketMboxFile() {
    return getProperty("mailicep.socket.mbox.file", "socket.mbox");
  }

  /**
   * Read on each call with a default of 100.
   */
  public int getLdapRetries() {
    return getIntegerProperty("mailicep.ldap.retries", "100");
  }

  public int getLoginRetries() {
    return loginRetries;
  }

  /**
   * Encodes text with the current scheme and the encrypting password from getEncryptingPassword.
   */
  public String encrypt(String text) {
    return encrypt(text.getBytes(), getEncryptingPassword());
  }

  /**
   * The "plain" scheme returns the text unchanged, "mime" gives base64 of the bytes (so "abc"
   * becomes "YWJj"), and any other scheme encrypts with CryptoUtil before base64.
   */
  protected String encrypt(byte[] bytes, String password) {
    try {
      byte[] encryptedBytes = null;
      if (encryptionScheme.equalsIgnoreCase("plain")) {
        return new String(bytes); // plain vanilla password
      } else if (encryptionScheme.equalsIgnoreCase("mime")) {
        // Under "mime" the bytes are only base64 encoded, without encryption.
        encryptedBytes = bytes; // pure base64-encoding w/o encryption
      } else {
        encryptedBytes = CryptoUtil.encrypt(bytes, password, CryptoUtil.ITERATIONS);
      }
      // base64-encode the resulting bytes
      return new String(Base64Helper.encode(encryptedBytes, 0,
          encryptedBytes.length));
    }
    catch (Throwable t) {
      // On any failure the raw text is returned, so the caller cannot tell it apart from an
      // encoded value.
      t.printStackTrace();
      return new String(bytes);
    }
  }

  /**
   * Decodes stored text with the encrypting password and returns it as a String.
   */
  public String decryptAsString(String text) {
    return new String(decrypt(text, getEncryptingPassword()));
  }

  public byte[] decrypt(String text) {
    return decrypt(text, getEncryptingPassword());
  }

  /**
   * Reverses encrypt for the current scheme; decoding must use the same scheme and password that
   * were used for encoding.
   */
  protected byte[] decrypt(String text, String password) {
    try {
      // Base64 decoding runs first for every scheme; under "plain" its result is then ignored.
      byte[] bytes = Base64Helper.decode(text.toCharArray());
      if (encryptionScheme.equalsIgnoreCase("plain")) {
        return text.getBytes(); // plain vanilla password
      } else if (encryptionScheme.equalsIgnoreCase("mime")) {
        // Under "mime" the decoded bytes are the original text.
        return bytes; // pure base64-encoding w/o encryption
      } else {
        // Any other scheme decrypts the decoded bytes with CryptoUtil.
        bytes = CryptoUtil.decrypt(bytes, password, CryptoUtil.ITERATIONS);
      }
      return bytes;
    }
    catch (Throwable t) {
      // On failure the raw input bytes are returned, so text that was never encoded passes through
      // unchanged.
      t.printStackTrace();
      return text.getBytes();
    }
  }

  /**
   * Construction loads everything through init, so a failure to find or load the settings file
   * throws from here.
   */
  public ConfigManager() {
    this.init();
  }

  /**
   * Maps the proxy mode to JVM system properties: "proxy" sets the http.proxy* properties,
   * "firewall" sets the socksProxy* properties, and any other mode clears both.
   */
  private void updateProxy() {
    // The mode text comes from the firewall.proxy key; reading it with an empty default records
    // that key.
    if (isProxy()) {
      String host = getProperty("mailicep.proxy.host", "");
      String port = getProperty("mailicep.proxy.port", "");
      // The port is never null here because its default is an empty string, so only the host
      // decides.
      if (host != null && host.length() > 0 && port != null) {
        System.getProperties().setProperty("http.proxySet", "true");
        System.getProperties().setProperty("http.proxyHost", host);
        System.getProperties().setProperty("http.proxyPort", port);
      } else {
        // Without a host, HTTP proxying is switched off and any earlier host and port are removed.
        System.getProperties().setProperty("http.proxySet", "false");
        System.getProperties().remove("http.proxyHost");
        System.getProperties().remove("http.proxyPort");
      }
    } else {
      System.getProperties().setProperty("http.proxySet", "false");
      System.getProperties().remove("http.proxyHost");
      System.getProperties().remove("http.proxyPort");
    }

    // The firewall mode uses SOCKS; a missing port falls back to 1080.
    if (isFirewall()) {
      String host = getProperty("mailicep.firewall.host", "");
      String port = getProperty("mailicep.firewall.port", "");

      if (host != null && host.length() > 0) {
        if (port == null || port.length() == 0)
          port = "1080";
        // socksProxyHost and socksProxyPort are the standard JVM SOCKS properties used by socket
        // connections.
        System.getProperties().setProperty("socksProxyHost", host);
        System.getProperties().setProperty("socksProxyPort", port);
      } else {
        System.getProperties().remove("socksProxyHost");
        System.getProperties().remove("socksProxyPort");
      }
    } else {
      System.getProperties().remove("socksProxyHost");
      System.getProperties().remove("socksProxyPort");
    }
  }

  public String getProxyHost() {
    return getProperty("mailicep.proxy.host", "");
  }

  /**
   * Proxy and firewall setters that change a host or port reapply the JVM properties at once.
   */
  public void setProxyHost(String value) {
    setProperty("mailicep.proxy.host", value);
    updateProxy();
  }

  public int getProxyPort() {
    return getIntegerProperty("mailicep.proxy.port", "-1");
  }

  /**
   * A zero or negative port removes the key directly, without an event.
   */
  public void setProxyPort(int value) {
    if (value > 0) {
      setProperty("mailicep.proxy.port", String.valueOf(value));
    } else {
      properties.remove("mailicep.proxy.port");
    }
    updateProxy();
  }

  public String getProxyUser() {
    return getProperty("mailicep.proxy.user", "");
  }

  public void setProxyUser(String value) {
    setProperty("mailicep.proxy.user", value);
  }

  public String getProxyPass() {
    return getProperty("mailicep.proxy.pass", "");
  }

  public void setProxyPass(String value) {
    setProperty("mailicep.proxy.pass", value);
  }

  public boolean isHideEmailsWhenReporting() {
    return getBooleanProperty("mailicep.hide.emails.when.reporting", "false");
  }

  public void setHideEmailsWhenReporting(boolean value) {
    setProperty("mailicep.hide.emails.when.reporting", String.valueOf(value));
  }

  public String getFirewallProxy() {
    return getProperty("mailicep.firewall.proxy", "");
  }

  /**
   * Exact, case-sensitive match on the word "firewall".
   */
  public boolean isFirewall() {
    return getProperty("mailicep.firewall.proxy", "").equals("firewall");
  }

  public boolean isProxy() {
    return getProperty("mailicep.firewall.proxy", "").equals("proxy");
  }

  /**
   * Unlike the host and port setters, this does not call updateProxy, so the JVM properties change
   * only after one of those runs or at the next init.
   */
  public void setFirewallProxy(String value) {
    setProperty("mailicep.firewall.proxy", value);
  }

  public String getFirewallHost() {
    return getProperty("mailicep.firewall.host", "");
  }

  public void setFirewallHost(String value) {
    setProperty("mailicep.firewall.host", value);
    updateProxy();
  }

  /**
   * Read on each call with a default of 1024.
   */
  public int getReportSpamMaxEmails() {
    return getIntegerProperty("mailicep.reportSpamMaxEmails", "1024");
  }

  public int getFirewallPort() {
    return getIntegerProperty("mailicep.firewall.port", "-1");
  }

  /**
   * A zero or negative port is stored as 1080 rather than removed.
   */
  public void setFirewallPort(int value) {
    if (value > 0) {
      setProperty("mailicep.firewall.port", String.valueOf(value));
    } else {
      setProperty("mailicep.firewall.port", "1080");
    }
    updateProxy();
  }

  /**
   * Returns the stored rank for a filter name as text, with a per-name default; for example
   * "virus" gives "10" unless mailicep.spam.rank.virus holds another value.
   */
  public String getSpamRank(String name) {
    if (name == null || name.length() == 0) {
      return (""); // no name
    }
    // Names are matched without case; an unknown name defaults to 0.
    int defaultVal = 0;
    if (name.equalsIgnoreCase("adult"))
      defaultVal = 3;
    else if (name.equalsIgnoreCase("vipul"))
      defaultVal = 9;
    else if (name.equalsIgnoreCase("black"))
      defaultVal = 8;
    else if (name.equalsIgnoreCase("bulk"))
      defaultVal = 5;
    else if (name.equalsIgnoreCase("forged"))
      defaultVal = 5;
    else if (name.equalsIgnoreCase("phrase"))
      defaultVal = 6;
    else if (name.equalsIgnoreCase("spammer"))
      defaultVal = 10;
    else if (name.equalsIgnoreCase("virus"))
      defaultVal = 10;
    else if (name.equalsIgnoreCase("win"))
      defaultVal = 2;
    else if (name.equalsIgnoreCase("tld"))
      defaultVal = 5;

    // The default is written into the table for the name when it is absent.
    return getProperty("mailicep.spam.rank." + name, String.valueOf(defaultVal));
  }

  /**
   * Blank names are ignored so no key ends in a bare dot.
   */
  public void setSpamRank(String name, int value) {
    if (name == null || name.length() == 0) {
      return; // no name
    }
    setProperty("mailicep.spam.rank." + name, String.valueOf(value));
    return;
  }

  /**
   * Encodes or decodes text from the command line: the first argument's first letter, E or
   * otherwise, chooses the direction.
   */
  public static void main(String[] args) throws Exception {
    if (args.length < 2) {
      System.err.println("Usage: java "
          + ConfigManager.class.getName() + " E|D text password");
      System.exit(1);
    }
    // With two arguments the configured encrypting password is used.
    if (args.length == 2) {
      if (Character.toUpperCase(args[0].charAt(0)) == 'E')
        System.out.println(ApplicationModel.getConfig().encrypt(args[1]));
      else
        System.out.println(new String(ApplicationModel.getConfig().decrypt(args[1])));
    } else {
      // With a third argument it is used as the password for the protected variants.
      if (Character.toUpperCase(args[0].charAt(0)) == 'E')
        System.out.println(ApplicationModel.getConfig().encrypt(
            args[1].getBytes(), args[2]));
      else
        System.out.println(new String(ApplicationModel.getConfig().decrypt(args[1],
            args[2])));
    }
  }

  /**
   * Throws a NullPointerException when no settings file was determined, as in a JNLP run that is
   * not installed.
   */
  public String getPropertyPath() {
    return propFile.getAbsolutePath();
  }

  /**
   * May be null for the same reason.
   */
  public File getPropertyFile() {
    return propFile;
  }

  /**
   * Periodically saves the properties when they have changed.
   */
  protected class SaverThread implements Runnable {
    /**
     * Saves the settings once a minute while they are dirty, and never stops on its own.
     */
    public void run() {
      while (true) {
        try {
          // The dirty check avoids rewriting an unchanged file each minute.
          if (dirty) {
            saveProperties();
          }
          Thread.currentThread();
          // Sleeps 60000 ms between checks; an interrupt lands in the catch, and the loop goes on.
          Thread.sleep(1000 * 60);
        }
        catch (Throwable t) {
          // errors are ignored; the next pass tries again
        }
      }
    }
  }
}

package com.telnorix.mail.icep.util;

/**
 * This class manages configurable data using property and resource files.
 */
public class ConfigManager {
    /**
     * Smallest well-formed XML document this program uses: a declaration and an empty metadata
     * root element, with each line ending in a newline.
     */
    public static final String NULL_XML_FILE =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
            "<metadata>\n" +
            "</metadata>\n";
    
    /**
     * Name of the folder for unwanted mail; it differs from the property tags below because it is
     * a literal folder name, not a property key.
     */
    public static final String FOLDER_UNFRIENDLY = "JunkMail";
    /**
     * Plain folder name; unlike the TAG_ constants it is not a property key.
     */
    public static final String INBOX_FOLDER = "INBOX";

    /**
     * The signature algorithm name must match the key algorithm in DEFAULT_ALGORITHM; a DSA key
     * cannot produce a SHA1WithDSA signature if the key type is changed alone.
     */
    public static final String DEFAULT_SIG_ALGORITHM = "SHA1WithDSA";
    /**
     * Key algorithm used with DEFAULT_SIG_ALGORITHM; change both together.
     */
    public static final String DEFAULT_ALGORITHM = "DSA";
    public static final String DEFAULT_KEYSTORE_NAME = "mailicep.keystore";
    /**
     * Value used for the keystore password when TAG_KEYSTORE_PASSWORD gives none.
     */
    public static final String DEFAULT_KEYSTORE_PASSWORD = "changeit";
    public static final String RECEIPT_IDS = "mailicep.receiptIDs";
    public static final String CACHE_FILE_NAME = "mailicep.cache";
    /**
     * File name of the properties file that holds the values keyed by the TAG_ constants below.
     */
    public static final String PROPERTY_FILENAME = "mailicep.properties";
    /**
     * Resource bundle base name in dotted form, not a file path; the locale suffix and extension
     * are added when the bundle is looked up.
     */
    public static final String RESOURCES_FILENAME = "resources.mailicepResources";
    
    /**
     * Every TAG_ constant is a key in the properties file, so renaming a value makes values saved
     * under the old key unreadable.
     */
    public static final String TAG_COPY_HEADER_WHEN_FORWARD = "mailicep.copyHeadersWhenForwardingMessage";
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
     * Each blackhole key here pairs with a DEFAULT_ANAL_CHECK_BL_ constant below, and most pair
     * with a TAG_SHOW_..._FILTER_TAB key; add new lists to all three groups.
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

    
    public final static String TAG_RECEIVE_MAIL_FROM_FRIENDS_ONLY = "mailicep.receive.mail.from.friends.only";
    
    public final static String TAG_REPORT_SPAMARCHIVE="mailicep.report.spamarchive";
    public final static String TAG_REPORT_SPAMRAZOR="mailicep.report.spamrazor";
    public final static String TAG_ANAL_FIND_ADMIN_EMAILS = "mailicep.anal.find.admin.emails";
    public final static String TAG_ANAL_FIND_EMBEDDED_URLS = "mailicep.anal.find.embedded.urls.emails";
    public final static String TAG_ANAL_FIND_SOA = "mailicep.anal.find.soa";
    public final static String TAG_ANAL_FIND_MX = "mailicep.anal.find.mx";
    
    public final static String TAG_RAZOR_LONG_REPORT = "mailicep.razor.long.report";

    public static final String TAG_ACTIVE_DIRECTORY_DOMAIN = "mailicep.activeDirectoryDomain";
    public static final String TAG_LOGIN_RETRIES = "mailicep.login.retries";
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
    public static final String TAG_APP_PASSWORD = "mailicep.appPassword";
    public static final String TAG_LOCK_TIMEOUT = "mailicep.lock.timeout";
    public static final String TAG_SEND_RECEIVE_AT_STARTUP = "mailicep.sendReceiveAtStartup";
    public static final String TAG_INLINE_IMAGE = "mailicep.inlineImage";
    public static final String TAG_EXIT_TIMEOUT = "mailicep.exitTimeout";
    public static final String TAG_NET_CACHE_SIZE = "mailicep.netCacheSize";
    public static final String TAG_NET_REQUEST_TIMEOUT = "mailicep.netRequestTimeout";
    public static final String TAG_NEW_MESSAGES_CHECK_INTERVAL = "mailicep.newMessagesCheckInterval";
    public static final String TAG_MARK_READ_TIMEOUT = "mailicep.markReadTimeout";
    public static final String TAG_NEWSGROUP_HEADERS_LIMIT = "mailicep.newsgroupHeadersLimit";
    public static final String TAG_MAILBOX_PROTOCOL = "mailicep.mailboxProtocol";
    public static final String TAG_REQUEST_READ_RECEIPT = "mailicep.requestReadReceipt";
    /**
     * Two keys exist for this setting; the one ending in 0 holds the older key string, and the two
     * must not be merged without carrying saved values across.
     */
    public static final String TAG_ONLY_IMAGES_TEXT_LENGTH0 = "mailicep.onlyImagesTextLength";
    /**
     * Current key for the same setting as TAG_ONLY_IMAGES_TEXT_LENGTH0.
     */
    public static final String TAG_ONLY_IMAGES_TEXT_LENGTH = "mailicep.onlyImagesTextSize";
    public static final String TAG_SEND_READ_RECEIPT = "mailicep.sendReadReceipt";
    public static final String TAG_SEND_USER_AGENT = "mailicep.sendUserAgent";
    public static final String TAG_SEND_IDENTITY_INFO = "mailicep.sendIdentityInfo";
    public static final String TAG_PURGE_IMAP_FOLDERS = "mailicep.purgeImapFolders";
    public static final String TAG_AUTO_ADD_RECEIVE_ADDRESSES_TO_ADDERSSBOOK = "mailicep.autoAddReceiveAddressesToAddressBook";
    public static final String TAG_AUTO_ADD_SENT_ADDRESSES_TO_ADDERSSBOOK = "mailicep.autoAddSentAddressesToAddressBook";
    /**
     * Older key string for the setting in TAG_NEWS_MESSAGES_DELETE_TIMEOUT; the key strings differ
     * in style, so both must stay distinct.
     */
    public static final String TAG_NEWS_MESSAGES_DELETE_TIMEOUT0 = "mailicep.newsMessagesDeleteTimeout";
    /**
     * Current key for the same setting as TAG_NEWS_MESSAGES_DELETE_TIMEOUT0.
     */
    public static final String TAG_NEWS_MESSAGES_DELETE_TIMEOUT = "mailicep.news.messages.delete.timeout";
    public static final String TAG_FAVORITE_MIME = "mailicep.favorite.mime";
    public static final String TAG_EXEC_MODE = "mailicep.exec.mode";
    public static final String TAG_NEXT_FREE_PROXY_PORT = "mailicep.nextFreeProxyPort";
    
    public static final String TAG_LAST_APPLICATION_SIZE = "mailicep.lastAppSize";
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
    public final static String TAG_THEME = "mailicep.theme";
    public final static String TAG_LOG_APPEND = "mailicep.logAppend";
    public final static String TAG_LOG_REDIRECT = "mailicep.logRedirect";
    public final static String TAG_SHOW_TIPS = "mailicep.showTips";
    public final static String TAG_ACCOUNT_SHOW_PROXY_PORT = "mailicep.accountShowProxyPort";
    public final static String TAG_SWING_BLOCK_QUEUE = "mailicep.swingBlockQueue";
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
    /**
     * Toggles whether the tab for each filter is shown; each blackhole entry matches a
     * TAG_ANAL_CHECK_BL_ key above.
     */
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
    public static final String TAG_SHORTTASK_TIMEOUT = "mailicep.shorttask.timeout";
	/**
	 * Key for the blackhole timeout setting.
	 */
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
     * Older key string for the column setting in TAG_MESSAGE_HEADERS_COLUMNS; keep it distinct
     * from the newer key.
     */
    public static final String TAG_MESSAGE_HEADERS_COLUMNS0 = "mailicep.gui.messageHeadersColumns";
    /**
     * Current key for the same setting as TAG_MESSAGE_HEADERS_COLUMNS0.
     */
    public static final String TAG_MESSAGE_HEADERS_COLUMNS = "mailicep.gui.message.headers.columns";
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
    public static final String TAG_TRUST_ALL_SERVER_CERTS = "mailicep.trustAllServerCertificates";
    
    public final static String TAG_LOGFILE = "mailicep.logFileName";
    public static final String TAG_LOGFIELDS = "mailicep.logfields";
    public static final String TAG_INBOX_MESSAGES_FOLDER = "mailicep.inbox.messages.folder";
    public static final String TAG_INBOX_MESSAGES = "mailicep.inbox.messages";
    public static final String TAG_TRASH_FOLDER = "mailicep.trash.folder";
    public static final String TAG_LOCAL_FOLDER_NAME = "mailicep.local.folder.name";
    public static final String TAG_DRAFT_FOLDER_NAME = "mailicep.draft.folder.name";
    public static final String TAG_SENT_FOLDER_NAME = "mailicep.sent.folder.name";
    public static final String TAG_OUTBOX_FOLDER_NAME = "mailicep.outbox.folder.name";
    public static final String TAG_PURGE_DELETED_MESSAGES = "mailicep.purge.deleted.messages";
    
    public final static String TAG_CHAIN_TEST = "mailicep.chainTest";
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
	
    public static final String TAG_SCHEDULE = "mailicep.schedule";
    public static final String TAG_FILTER_FRIENDS_LIST = "mailicep.filter.friends.list";
    public static final String TAG_FILTER_SPAMMERS_LIST = "mailicep.filter.spammers.list";
    public static final String TAG_FILTER_CUSTOM = "mailicep.filter.custom";
    public static final String TAG_FILTER_VIRUS = "mailicep.filter.virus";
    public static final String TAG_FILTER_ADULT_WORDS = "mailicep.filter.adult.words";
    public static final String TAG_FILTER_SPAM_PHRASES = "mailicep.filter.spam.phrases";
    public static final String TAG_FILTER_ATTACHMENT_NAME = "mailicep.filter.attachmentName";
    public static final String TAG_FILTER_WIN_EXEC = "mailicep.filter.winExecExtensions";
    
    /**
     * This key and the three below pair with DEFAULT_JESIP_HOST and DEFAULT_JESIP_REPLY_FILE at
     * the end of the class.
     */
    public final static String TAG_SHOW_JESIP_FILTER_TAB = "mailicep.showJesipFilterTab";
    public final static String TAG_FILTER_JESIP = "mailicep.filter.jesip";
    public final static String TAG_FILTER_JESIP_HOST = "mailicep.filter.jesip.host";
    public final static String TAG_FILTER_JESIP_REPLY_FILE = "mailicep.filter.jesip.reply.file";
    
    /**
     * Defaults are kept as the strings "true" or "false" rather than booleans, so they can be
     * stored and read as property values directly.
     */
    public final static String DEFAULT_ANAL_VERIFY_EMAIL = "false";
    public final static String DEFAULT_ANAL_CHECK_ROUTES = "true";    
    
    /**
     * Blackhole defaults: those set to "true" are enabled until the user changes them; each
     * matches the TAG_ANAL_CHECK_BL_ key of the same suffix.
     */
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
    
    /**
     * Defaults for the TAG_ANAL_FIND_ keys of the same suffix.
     */
    public final static String DEFAULT_ANAL_FIND_ADMIN_EMAILS = "true";
    public final static String DEFAULT_ANAL_FIND_EMBEDDED_URLS = "true";
    public final static String DEFAULT_ANAL_FIND_SOA = "false";
    public final static String DEFAULT_ANAL_FIND_MX = "false";
    
    /**
     * Defaults for TAG_REPORT_SPAMARCHIVE and TAG_REPORT_SPAMRAZOR.
     */
    public final static String DEFAULT_REPORT_SPAMARCHIVE = "false";
    public final static String DEFAULT_REPORT_SPAMRAZOR = "true";
    
    /**
     * Default for TAG_FILTER_JESIP_REPLY_FILE; it is a bare name with no directory part.
     */
    public final static String DEFAULT_JESIP_REPLY_FILE = "jesip.reply";
    /**
     * Default host for TAG_FILTER_JESIP_HOST.
     */
    public final static String DEFAULT_JESIP_HOST = "jesip.imrss.org";
}

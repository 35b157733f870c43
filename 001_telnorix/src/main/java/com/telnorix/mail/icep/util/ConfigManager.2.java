package com.telnorix.mail.icep.util;

/**
 * Configuration tag names and default values for the filter, network, UI,
 * and file settings.
 */
public class ConfigManager {
	/**
	 * Tag names are property keys and default values are strings, so readers parse numbers and
	 * booleans themselves; renaming a key breaks settings already saved under the old name.
	 */
	public static final String TAG_FILTER_VIRUS_REPLY_FILE = "mailicep.filter.virus.reply.file";
	public static final String DEFAULT_VIRUS_REPLY_FILE = "virus.reply";

	public static final String TAG_FILTER_ADULT_WORDS_REPLY_FILE = "mailicep.filter.adult.words.reply.file";
	public static final String DEFAULT_ADULT_WORDS_REPLY_FILE = "adult.words.reply";

	public static final String TAG_FILTER_SPAM_PHRASES_REPLY_FILE = "mailicep.filter.spam.phrases.reply.file";
	public static final String DEFAULT_SPAM_PHRASES_REPLY_FILE = "spam.phrases.reply";

	/**
	 * Held as strings like the other defaults, so callers must parse them, for example "5000"
	 * becomes 5000. The named-pipe value is twelve times smaller than the socket value (5000
	 * against 60000).
	 */
	public static final String DEFAULT_NAMED_PIPE_FILTER_SLEEP = "5000";
	public static final String DEFAULT_SOCKET_FILTER_SLEEP = "60000";

	/**
	 * This switch and the host and reply-file keys below it form a separate group from
	 * TAG_FILTER_RFC_IGNORANT, and the two groups default to different hosts.
	 */
	public static final String TAG_FILTER_IGNORANT = "mailicep.filter.ignorant";

	public static final String TAG_FILTER_IGNORANT_HOST = "mailicep.filter.ignorant.host";
	public static final String TAG_FILTER_IGNORANT_REPLY_FILE = "mailicep.filter.ignorant.reply.file";

	public static final String DEFAULT_IGNORANT_REPLY_FILE = "ignorant.reply";
	/**
	 * Differs from DEFAULT_RFC_IGNORANT_HOST, so the two ignorant filters query different zones
	 * unless configured otherwise.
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
	/**
	 * The Razor settings below cover zone, port, credentials, hash algorithm and which headers to
	 * report; the port default is DEFAULT_RAZOR_PORT.
	 */
	public static final String TAG_FILTER_RAZOR = "mailicep.filter.razor";

	public static final String TAG_FILTER_RAZOR_ZONE = "mailicep.filter.razor.zone";

	public static final String TAG_FILTER_RAZOR_REPORT_HEADERS = "mailicep.filter.razor.report.headers";

	public static final String TAG_FILTER_RAZOR_USER = "mailicep.filter.razor.user";

	public static final String TAG_FILTER_RAZOR_PASS = "mailicep.filter.razor.pass";

	public static final String TAG_FILTER_RAZOR_ALG = "mailicep.filter.razor.hash.algorithm";

	public static final String TAG_FILTER_RAZOR_PORT = "mailicep.filter.razor.port";

	public static final String TAG_FILTER_FIVETEN = "mailicep.filter.fiveten";

	public static final String TAG_FILTER_FIVETEN_HOST = "mailicep.filter.fiveten.host";

	public static final String TAG_FILTER_RFC_IGNORANT = "mailicep.filter.rfc.ignorant";

	/**
	 * Its reply-file key spells the name as "rfcignorant" with no dot, unlike this key, so the two
	 * cannot be derived from one prefix.
	 */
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
	/**
	 * Spelled "rfcignorant" without the dot used in TAG_FILTER_RFC_IGNORANT, so keep both
	 * spellings as they stand when reading existing settings.
	 */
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

	public static final String TAG_QUOTE_STRING = "mailicep.quote.string";

	public static final String TAG_LOCALE = "mailicep.locale";

	public static final String TAG_AUTOVACATION_RULE_ID = "mailicep.rule.autoVacationID";

	public static final String TAG_AUTOFORWARD_RULE_ID = "mailicep.rule.autoForwardID";

	public static final String TAG_TLD_ALLOWED = "mailicep.tld.allowed";
	public static final String TAG_TLD_DISALLOWED = "mailicep.tld.disallowed";

	public static final String TAG_CHECK_UPGRADE = "mailicep.checkUpgradeAtStartup";

	public static final String TAG_LAST_PATCH = "mailicep.lastPatch";

	public static final String TAG_BLACKHOLE_POLICY = "mailicep.blackhole.policy";
	public static final String TAG_ADULT_WORDS_ALLOWED = "mailicep.adult.words.allowed";

	public static final String TAG_ADULT_WORDS_DISALLOWED = "mailicep.adult.words.disallowed";

	/**
	 * Read as a count alongside the disallowed word list; the value is a string and is parsed by
	 * its reader.
	 */
	public static final String TAG_ADULT_WORDS_DISALLOWED_NUM = "mailicep.adult.words.disallowed.num";

	public static final String TAG_SPAM_PHRASES_ALLOWED = "mailicep.spam.phrases.allowed";

	public static final String TAG_SPAM_PHRASES_DISALLOWED = "mailicep.spam.phrases.disallowed";

	public static final String TAG_SPAM_PHRASES_DISALLOWED_NUM = "mailicep.spam.phrases.disallowed.num";

	public static final String ENCRYPTING_PASSWORD = "c60rxObVx0sl7+j7cZDu+UHJ1S0zjx6Rr4KgGeUFY7w02BFEps059E==";
	public static final String DEFAULT_FOLDER_SELECTOR_REFRESH_MODE = "thread";
	public static final int ENCRYPTING_ITER = 1;

	/**
	 * Upper-case message field names; DEFAULT_LOGFIELDS is built from them, so renaming one
	 * changes the default log layout.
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
	 * Fixed width reserved for an integer field; values needing more characters than this do not
	 * fit.
	 */
	public static final int MAX_INT_SIZE = 16;

	/**
	 * Integer codes for the two execution modes; the matching text forms are EXEC_MODE_EMAIL_VALUE
	 * and EXEC_MODE_PROXY_VALUE, and both sets must be changed together.
	 */
	public static final int EXEC_MODE_EMAIL = 101;
	public static final int EXEC_MODE_PROXY = 102;

	public static final String STRONG_CHAIN_TEST = "strong";
	public static final String WEAK_CHAIN_TEST = "strong";

	public static final String EXEC_MODE_EMAIL_VALUE = "email";
	public static final String EXEC_MODE_PROXY_VALUE = "proxy";
	/**
	 * Email mode is the default, so proxy mode only takes effect when set explicitly.
	 */
	public static final String DEFAULT_EXEC_MODE_VALUE = EXEC_MODE_EMAIL_VALUE;
	/**
	 * The first port offered for a new proxy, held as a string, for example "2121" parsed to 2121.
	 */
	public static final String DEFAULT_NEXT_FREE_PROXY_PORT = "2121";
	/**
	 * Comma-separated column keys in display order; a key that no table recognises cannot be
	 * shown.
	 */
	public static final String DEFAULT_MESSAGE_HEADERS_COLUMNS = "status,smprio,from,subject,received,size";

	public static final String DEFAULT_SECURITY_CERT_COLUMNS = "type,version,issuer,subject,algorithm";

	public static final String DEFAULT_CONTACTS_COLUMNS = "name";
	public static final String DEFAULT_ADDRESSBOOK_COLUMNS = "name,email";
	/**
	 * Space-separated extensions without dots, lower case, so callers split on spaces and compare
	 * without the leading dot.
	 */
	public static final String DEFAULT_WIN_EXEC_EXTS = "ade adp bas bat chm cmd com cpl crt exe hlp hta inf ins isp js jse lnk mdb mde msc msi msp mst pcd pif reg scr sct shs url vb vbs wsc wsf wsh";

	public static final String DEFAULT_ACTIVE_DIRECTORY_HOST = "ldap://localhost:389";
	/**
	 * An empty string means no domain is set by default.
	 */
	public static final String DEFAULT_ACTIVE_DIRECTORY_DOMAIN = "";

	public static final String MESSAGE_ID = "Message-ID";
	/**
	 * Defaults to the standard Message-ID header name through MESSAGE_ID, so changing MESSAGE_ID
	 * changes this default too.
	 */
	public static final String DEFAULT_MESSAGE_ID_HEADER = MESSAGE_ID;

	public static final String DEFAULT_LOCAL_FOLDER_NAME = "LocalFolders";
	public static final String DEFAULT_DRAFT_FOLDER_NAME = "Drafts";
	/**
	 * Policy is stored as text; "1" must match a value the blackhole policy reader accepts.
	 */
	public static final String DEFAULT_BLACKHOLE_POLICY = "1";

	public static final String DEFAULT_SENT_FOLDER_NAME = "Sent";
	public static final String DEFAULT_OUTBOX_FOLDER_NAME = "Outbox";

	public static final String DEFAULT_INBOX_MESSAGES_FOLDER = "inboxMessages";
	public static final String DEFAULT_TRASH_FOLDER = "Trash";
	public static final String DEFAULT_LOGFILE = "mailicep.log";
	public static final String DEFAULT_USENET_FILE = "usenet.dat";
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
	 * Space-separated, giving "SENDDATE FROM SUBJECT"; readers split on a single space.
	 */
	public static final String DEFAULT_LOGFIELDS = TAG_SENDDATE + " "
			+ TAG_FROM + " " + TAG_SUBJECT;
	/**
	 * "-1" is a sentinel meaning no schedule is set, not a real interval.
	 */
	public static final String DEFAULT_SCHEDULE = "-1";
	public static final String DEFAULT_LICENSE_FILE = "license.properties";
	/**
	 * An empty default signature means nothing is appended to messages.
	 */
	public static final String DEFAULT_SIGNATURE = "";
	public static final String DEFAULT_STDIN_MBOX_FILE = "stdin.mbox";
	public static final String DEFAULT_NAMEDPIPE_MBOX_FILE = "namedpipe.mbox";
	public static final String DEFAULT_SOCKET_MBOX_FILE = "socket.mbox";
	public static final String DEFAULT_COOKIE_FILENAME = "mailicep.cookies";

	public static final String DEFAULT_UPGRADE_FILENAME = "upgrade.list";
	public static final String DEFAULT_SERVER_FILENAME = "servers.xml";
	public static final String DEFAULT_RECREATE_INDEX_WHEN_MAILBOX_MODIFIED = "false";
	public static final String DEFAULT_REPLY_FAKE_UNKNOWN_USER = "foreground";
	public static final String DEFAULT_REPORT_SPAMMER_MODE = "foreground";
	public static final String DEFAULT_SHOW_MESSAGE_INFO = "false";
	/**
	 * "-1" means no tip has been shown yet, so the first shown tip comes after this index.
	 */
	public static final String DEFAULT_LAST_TIP_INDEX = "-1";
	public static final String DEFAULT_USE_ABUSE_NET = "true";
	public static final String DEFAULT_SWING_BLOCK_QUEUE = "false";
	public static final String DEFAULT_WAIT_QUEUE = "false";
	public static final String DEFAULT_DEBUG_QUEUE = "false";
	public static final String DEFAULT_DOWNLOAD_FOLDER_MODE = "thread";

	/**
	 * Fully qualified class name of the standard Swing Metal look and feel; it must be loadable by
	 * name.
	 */
	public static final String DEFAULT_LNF = "javax.swing.plaf.metal.MetalLookAndFeel";
	public static final String DEFAULT_THEME = "";
	public static final String DEFAULT_ACCOUNT_SHOW_PROXY_PORT = "true";
	public static final String DEFAULT_SHOW_TIPS = "true";
	/**
	 * Must equal STRONG_CHAIN_TEST's text so that comparisons against that constant match the
	 * default.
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
	 * Timeouts are strings parsed by readers; the blackhole timeout is 7.5 times the short-task
	 * timeout (15000 against 2000).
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
	 * Comma-separated list of two hosts, "list.dsbl.org,multihop.dsbl.org"; DEFAULT_DSBL_HOST3 is
	 * defined but not part of this default.
	 */
	public static final String DEFAULT_DSBL_HOST = DEFAULT_DSBL_HOST1 + ","
			+ DEFAULT_DSBL_HOST2;
	public static final String DEFAULT_DNSBL_HOST = "ex.dnsbl.org";
	public static final String DEFAULT_SPEWS_HOST = "spews.relays.osirusoft.com";
	public static final String DEFAULT_RAZOR_ZONE = "razor.cloudmark.com";
	/**
	 * Kept as a string like other defaults; readers parse it to the integer port 2703.
	 */
	public static final String DEFAULT_RAZOR_PORT = "2703";
	public static final String DEFAULT_RAZOR_ALG = "Nilsimsa";
	/**
	 * The allowed algorithm names, with the default DEFAULT_RAZOR_ALG in the middle; the array is
	 * public and mutable, so any caller can alter its entries.
	 */
	public static final String[] DEFAULT_RAZOR_ALGS = new String[] { "SHA1",
			DEFAULT_RAZOR_ALG, "Ephemeral" };

	public static final String DEFAULT_FIVETEN_HOST = "blackholes.five-ten-sg.com";
	public static final String DEFAULT_RFC_IGNORANT_HOST = "ipwhois.rfc-ignorant.org";

	public static final String DEFAULT_VISI_HOST = "relays.visi.com";
	public static final String DEFAULT_MBIT2_HOST = "blackholes.2mbit.com";
	public static final String DEFAULT_SPAMCOP_HOST = "bl.spamcop.net";
	/**
	 * Together with DEFAULT_MONKEYS_HOST2 it forms DEFAULT_MONKEYS_HOST as the comma-separated
	 * pair of both hosts.
	 */
	public static final String DEFAULT_MONKEYS_HOST1 = "proxies.relays.monkeys.com"; // open
																						// proxies
	public static final String DEFAULT_MONKEYS_HOST2 = "formmail.relays.monkeys.com"; // open
																						// formmail
	public static final String DEFAULT_MONKEYS_HOST = DEFAULT_MONKEYS_HOST1
			+ "," + DEFAULT_MONKEYS_HOST2;

	public static final String DEFAULT_SBL_HOST = "sbl.spamhaus.org";
	/**
	 * Fixed host with no matching TAG key here, so it is not overridden through these
	 * configuration tags.
	 */
	public static final String ORBS_HOST = "inputs.orbs.org";
}

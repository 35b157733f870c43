/*
 * Base for message filters, together with static helpers that act on matched mail and trace where
 * it came from. Each filter instance reads its on/off state from configuration, creates a job
 * queue and starts a FilterThread. That thread takes FilterWork items off the queue and runs log
 * followed by handleRule; invokeHandleRule runs the same two steps on the caller's thread instead.
 * handleRule rewrites the subject and headers from a Rule, archives, deletes or flags the message,
 * and hands replies, forwards and spam reports to _replyMessage, which runs on a new thread.
 * Report recipients come from getReportingAddresses, which combines getAdminAddresses (walking
 * getRouteIPs over the Received headers, each parsed by getReceivedHost) with
 * getEmbeddedEmailsAndUrls (scanning the body text for addresses and links); parsed Received
 * headers are memoised in the weak map from getTransientCache, and getCache holds a lazily built
 * persistent cache shared by the whole class.
 */
package com.telnorix.mail.icep.filters;

import com.telnorix.cache.FileCacher;
import com.telnorix.cache.ICacher;
import com.telnorix.cache.TransientCacher;
import com.telnorix.irc.util.IPHelper;
import com.telnorix.mail.icep.Account;
import com.telnorix.mail.icep.AccountManager;
import com.telnorix.mail.icep.AddressEntry;
import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.mail.icep.ProxyHeader;
import com.telnorix.mail.icep.Rule;
import com.telnorix.mail.icep.event.DispatcherSupport;
import com.telnorix.mail.icep.net.LongNetOperations;
import com.telnorix.mail.icep.net.LongNetOperationsImpl;
import com.telnorix.mail.icep.net.NetFacade;
import com.telnorix.mail.icep.tools.RazorClient;
import com.telnorix.mail.icep.util.ConfigManager;
import com.telnorix.mail.icep.util.Mailer;
import com.telnorix.mail.icep.util.MailerManager;
import com.telnorix.mail.icep.util.MboxManager;
import com.telnorix.mail.icep.util.MessageUtils;
import com.telnorix.util.DebugTimer;
import com.telnorix.util.DnsUtil;
import com.telnorix.util.LocalHost;
import com.telnorix.util.LockedCondition;
import com.telnorix.util.Queue;
import com.telnorix.util.RegMatcher;
import com.telnorix.util.SmtpUtil;
import com.telnorix.util.StringHelper;
import com.telnorix.util.TimedExec;
import com.telnorix.util.holder.BooleanHolder;
import com.telnorix.util.holder.ObjectHolder;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StreamTokenizer;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Header;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.AddressException;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.NewsAddress;

/**
 * This is an abstract filter, which implements handleRule behavior. 
 *
 */
public abstract class AbstractFilter implements FilterI {
    /**
     * Regex options for the address pattern compiled in getMessageContentsForReport: matching
     * ignores case, folds Unicode case as well, and lets '.' match line breaks.
     */
    public static final int FLAGS = Pattern.UNICODE_CASE | Pattern.DOTALL | Pattern.CASE_INSENSITIVE;
    public static final String DNS_TAG = "Domain System inverse mapping provided by:";
    /**
     * Placeholder in a rule's header value that handleRule replaces with the header's current
     * value. Only the first occurrence is replaced. The search runs on an upper-cased copy of the
     * value, so a lower-case spelling of the tag matches too. Example: the value "%%OLD%%
     * [filtered]" on a header whose current value is "yes" becomes "yes [filtered]"; a missing
     * header counts as the empty string.
     */
    public static final String TAG_OLD_HEADER = "%%OLD%%";
    /**
     * Placeholder for the current subject, honoured both in a rule's new subject and in its header
     * values. As with the old-header tag, only the first occurrence is replaced and the lookup
     * ignores case. Example: the new subject "[SPAM] %%SUBJECT%%" on a message titled "Hello"
     * yields "[SPAM] Hello"; a new subject without the tag replaces the old one outright.
     */
    public static final String TAG_SUBJECT_HEADER = "%%SUBJECT%%";
    public static final String NOWHERE_ADDR = "";

    // The following is used to find originating IP address
    static final String RECEIVED_PREP[] = { "/", "(", "[",
        "id", "from", "by", "with", "for", "via", "\n" };

    static final String TAG_HOST_OWNER = "HOST_OWNER";

    // cache key prefix for parsed received headers
    static final String TAG_RECEIVED_HOST = "RECEIVED_HOST";

    static final String TAG_NAT_ADDRESSES = "These blocks are reserved for special purposes.";
    static final String TAG_NAT_ADDRESSES_10 = "Netname: RESERVED-10";
    public static final String TAG_DNS = "domain system inverse mapping provided by";
    static final String TAG_BAD_ADDRESSES = "Bad Email Addresses";
    /**
     * Passed as the save-interval argument when getCache builds the FileCacher; its unit is
     * whatever FileCacher expects.
     */
    static final int DEFAULT_SAVE_INTERVAL = 60;
    /**
     * Expiry handed to FileCacher by getCache: 30 × 24 × 60 × 60 = 2,592,000, which is thirty days
     * counted in seconds.
     */
    static final int DEFAULT_EXPIRATION = 30 * 24 * 60 * 60; // 30 days
    /**
     * Known compound suffixes that getDomain consults to decide whether to keep three labels
     * instead of two. getDomain only ever looks up a string of the form ".label.tld", and only
     * when the last label has two characters and the one before it at most three, so only entries
     * of that shape can match there. The array is searched linearly from the start, so the order
     * of entries does not affect the result.
     */
    static final String[] DOMAIN_EXTENSIONS = { ".a",  ".ab.ca", 
        ".ac",  ".ac.at", ".ac.cn", ".ac.cr", ".ac.cy", ".ac.fj", 
        ".ac.gg",  ".ac.id",  ".ac.il",  ".ac.im", ".ac.in",  ".ac.je", 
        ".ac.jp",  ".ac.kr",  ".ac.nz",  ".ac.pa", ".ac.th",  ".ac.ug", 
        ".ac.uk", ".ac.yu",  ".ac.za",  ".ad",    ".ad.jp", ".ae", 
        ".aero", ".af", ".ag", ".ah.cn", ".ai",  ".al", 
        ".alderney.gg", ".alt.za",  ".am",  ".an",  ".ao", ".aq", 
        ".ar",  ".arpa",  ".art.br",  ".art.do",  ".arts.co", ".arts.ve", 
        ".as",  ".asn.au",  ".asn.lv",  ".at",  ".au",  ".aw", 
        ".az",  ".ba",  ".bb",  ".bbs.tr",  ".bc.ca",  ".bd", 
        ".be",  ".bf",  ".bg",  ".bh",  ".bi",  ".bib.ve", 
        ".bitnet",  ".biz",  ".bj",  ".bj.cn",  ".bm",  ".bn", 
        ".bo",  ".br",  ".bs",  ".bt",  ".bv",  ".bw",
        ".by",  ".bz",  ".ca",  ".cc",  ".cf",  ".cg",
        ".ch",  ".ci",  ".ck",  ".cl",  ".cm",  ".cn",
        ".co",  ".co.at",  ".co.ck",  ".co.cr",  ".co.gg",  ".co.hu", 
        ".co.id",  ".co.il",  ".co.im",  ".co.in",  ".co.je",  ".co.jp",   
        ".co.kr",  ".co.nz",  ".co.sv",  ".co.th",  ".co.ug",  ".co.uk", 
        ".co.ve",  ".co.vi",  ".co.yu",  ".co.za",  ".com",  ".com.ac", 
        ".com.ae",  ".com.ar",  ".com.au",  ".com.az",  ".com.bb",  ".com.bm", 
        ".com.br",  ".com.bs",  ".com.cn",  ".com.co",  ".com.cu",  ".com.cy", 
        ".com.do",  ".com.ec",  ".com.eg",  ".com.fj",  ".com.ge",  ".com.gu",
        ".com.hk",  ".com.jo",  ".com.kh",  ".com.la",  ".com.lb",  ".com.lc", 
        ".com.lv",  ".com.ly",  ".com.mm",  ".com.mo",  ".com.mt",  ".com.mx", 
        ".com.my",  ".com.na",  ".com.nc",  ".com.ni",  ".com.np",  ".com.pa",
        ".com.pe", ".com.ph",  ".com.pl",  ".com.py",  ".com.ru",  ".com.sg",
        ".com.sh",  ".com.sy",  ".com.tn",  ".com.tr",  ".com.tw",  ".com.ua",
        ".com.uy",  ".com.ve",  ".conf.au",  ".conf.lv",  ".coop",  ".cq.cn",
        ".cr",  ".cs",  ".csiro.au",  ".cu",  ".cv",  ".cx",
        ".cy",  ".cz",  ".de",  ".dj",  ".dk",  ".dm",
        ".do",  ".dz",  ".ec",  ".ed.cr",  ".edu",  ".edu.ac",
        ".edu.bm",  ".edu.cn",  ".edu.co",  ".edu.do",  ".edu.ec",  ".edu.eg",
        ".edu.ge",  ".edu.gu",  ".edu.jo",  ".edu.lc",  ".edu.lv",  ".edu.mm",
        ".edu.mo",  ".edu.my",  ".edu.pa",  ".edu.py",  ".edu.sg",  ".edu.sh",
        ".edu.tr",  ".edu.tw",  ".edu.uy",  ".edu.ve",  ".edu.yu",  ".edu.za",
        ".edunet.tn",  ".ee",  ".eg",  ".eh",  ".ens.tn",  ".er",
        ".ernet.in",  ".es",  ".esp.br",  ".et",  ".etc.br",  ".eu",
        ".eun.eg",  ".fi",  ".fi.cr",  ".fin.ec",  ".fin.tn",  ".firm.co",
        ".firm.ve",  ".fj",  ".fk",  ".fm",  ".fo",  ".fr",
        ".fx",  ".g12.br",  ".ga",  ".gb",  ".gd",  ".gd.cn",
        ".ge",  ".gen.nz",  ".gf",  ".gg",  ".gh",  ".gi",
        ".gl",  ".gm",  ".gn",  ".go.cr",  ".go.id",  ".go.kr",
        ".go.th",  ".go.ug",  ".gob.pa",  ".gov",  ".gov.ac",  ".gov.au", 
        ".gov.bm",  ".gov.br",  ".gov.cn",  ".gov.co",  ".gov.cy",  ".gov.do",
        ".gov.ec",  ".gov.eg",  ".gov.fj",  ".gov.ge",  ".gov.gg",  ".gov.gu",
        ".gov.il",  ".gov.im",  ".gov.in",  ".gov.je",  ".gov.jo",  ".gov.jp", 
        ".gov.lb",  ".gov.lc",  ".gov.lv",  ".gov.mm",  ".gov.mo",  ".gov.my",  
        ".gov.sg",  ".gov.sh",  ".gov.tn",  ".gov.tr",  ".gov.ua",  ".gov.uk", 
        ".gov.ve",  ".gov.za",  ".gove.tw",  ".govt.nz",  ".gp",  ".gq", 
        ".gr",  ".gs",  ".gs.cn",  ".gt",  ".gu",  ".guernsey.gg",  
        ".gw",  ".gx.cn",  ".gy",  ".gz.cn",  ".hb.cn",  ".he.cn",  
        ".hi.cn",  ".hk",  ".hk.cn",  ".hl.cn",  ".hm",  ".hn",  
        ".hn.cn",  ".hr",  ".ht",  ".hu",  ".id",  ".id.au",  
        ".id.fj",  ".id.lv",  ".ie",  ".il",  ".im",  ".in",  
        ".ind.br",  ".ind.gg",  ".ind.je",  ".ind.tn",  ".inf.br",  ".info",  
        ".info.au",  ".info.co",  ".info.hu",  ".info.tn",  ".info.ve",  ".int",  
        ".int.co",  ".int.ve",  ".intl.tn",  ".io",  ".iq",  ".ir",  
        ".is",  ".it",  ".je",  ".jersey.je",  ".jl.cn",  ".jm",  
        ".jo",  ".jp",  ".js.cn",  ".k12.ec",  ".k12.il",  ".k12.tr",  
        ".ke",  ".kg",  ".kh",  ".ki",  ".km",  ".kn",  
        ".kp",  ".kr",  ".kw",  ".ky",  ".kz",  ".la",  
        ".lb",  ".lc",  ".li",  ".lk",  ".lkd.co.im",  ".ln.cn",  
        ".lr",  ".ls",  ".lt",  ".ltd.gg",  ".ltd.je",  ".ltd.uk",  
        ".lu",  ".lv",  ".ly",  ".ma",  ".mb.ca",  ".mc",  
        ".md",  ".med.ec",  ".mg",  ".mh",  ".mil",  ".mil.ac",  
        ".mil.br",  ".mil.co",  ".mil.do",  ".mil.ec",  ".mil.ge",  ".mil.gu",
        ".mil.id",  ".mil.lb",  ".mil.lv",  ".mil.ph",  ".mil.sh",  ".mil.tr",
        ".mil.ve",  ".mil.za",  ".mk",  ".ml",  ".mm",  ".mn",
        ".mo",  ".mo.cn",  ".mod.uk",  ".mp",  ".mq",  ".mr", 
        ".ms",  ".mt",  ".mu",  ".muni.il",  ".museum",  ".mv",
        ".mw",  ".mx",  ".my",  ".mz",  ".na",  ".name", 
        ".nat.tn",  ".nato",  ".nb.ca",  ".nc",  ".ne",  ".net", 
        ".net.ac",  ".net.ae",  ".net.ar",  ".net.au",  ".net.az",  ".net.bb", 
        ".net.bm",  ".net.br",  ".net.bs",  ".net.cn",  ".net.cu",  ".net.cy", 
        ".net.do",  ".net.ec",  ".net.eg",  ".net.ge",  ".net.gg",  ".net.gu", 
        ".net.hk",  ".net.id",  ".net.il",  ".net.im",  ".net.in",  ".net.je", 
        ".net.jo",  ".net.jp",  ".net.kh",  ".net.la",  ".net.lb",  ".net.lc", 
        ".net.lv",  ".net.ly",  ".net.mm",  ".net.mo",  ".net.mt",  ".net.mx", 
        ".net.my",  ".net.na",  ".net.nc",  ".net.np",  ".net.nz",  ".net.pa", 
        ".net.pe",  ".net.ph",  ".net.pl",  ".net.py",  ".net.ru",  ".net.sg", 
        ".net.sh",  ".net.sy",  ".net.th",  ".net.tn",  ".net.tr",  ".net.tw", 
        ".net.ua",  ".net.uk",  ".net.uy",  ".net.ve",  ".net.vi",  ".net.za", 
        ".nf",  ".nf.ca",  ".ng",  ".ngo.ph",  ".ngo.za",  ".nhs.uk",  
        ".ni",  ".nic.im",  ".nic.in",  ".nl",  ".nm.cn",  ".nm.kr",  
        ".no",  ".nom.co",  ".nom.ve",  ".nom.za",  ".np",  ".nr",  
        ".ns.ca",  ".nt",  ".nt.ca",  ".nu",  ".nui.hu",  ".nx.cn",  
        ".nz",  ".om",  ".on.ca",  ".or.cr",  ".or.id",  ".or.kr",  
        ".or.th",  ".or.ug",  ".org",  ".org.ac",  ".org.ae",  ".org.ar",  
        ".org.au",  ".org.az",  ".org.bb",  ".org.bm",  ".org.br",  ".org.bs",  
        ".org.cn",  ".org.co",  ".org.cu",  ".org.cy",  ".org.do",  ".org.ec",  
        ".org.eg",  ".org.fj",  ".org.ge",  ".org.gg",  ".org.gu",  ".org.hk",  
        ".org.hu",  ".org.il",  ".org.im",  ".org.je",  ".org.jp",  ".org.kh",  
        ".org.la",  ".org.lb",  ".org.lc",  ".org.lv",  ".org.ly",  ".org.mm",  
        ".org.mo",  ".org.mt",  ".org.mx",  ".org.my",  ".org.na",  ".org.nc",  
        ".org.nz",  ".org.pa",  ".org.pe",  ".org.ph",  ".org.pl",  ".org.py",  
        ".org.ru",  ".org.sg",  ".org.sh",  ".org.sy",  ".org.tn",  ".org.tr",  
        ".org.tw",  ".org.uk",  ".org.uy",  ".org.ve",  ".org.vi",  ".org.yu",
        ".org.za",  ".ort.np",  ".oz.au",  ".pa",  ".pe",  ".pe.ca",
        ".pf",  ".pg",  ".ph",  ".pk",  ".pl",  ".plc.co.im",  
        ".plc.uk",  ".pm",  ".pn",  ".police.uk",  ".pr",  ".priv.hu", 
        ".pro",  ".psi.br",  ".pt",  ".pvt.ge",  ".pw",  ".py",  
        ".qa",  ".qc.ca",  ".qh.cn",  ".re",  ".re.kr",  ".rec.br",  
        ".rec.co",  ".rec.ve",  ".res.in",  ".rnrt.tn",  ".rns.tn",  ".rnu.tn", 
        ".ro",  ".ru",  ".rw",  ".sa",  ".sa.cr",  ".sark.gg",  
        ".sb",  ".sc",  ".sc.cn",  ".sch.gg",  ".sch.je",  ".sch.uk",  
        ".school.fj",  ".school.za",  ".sci.eg",  ".sd",  ".se",  ".sg",  
        ".sh",  ".sh.cn",  ".si",  ".sj",  ".sk",  ".sk.ca",  
        ".sl",  ".sld.pa",  ".sm",  ".sn",  ".sn.cn",  ".so",  
        ".sr",  ".st",  ".store.co",  ".store.ve",  ".su",  ".sv",  
        ".sx.cn",  ".sy",  ".sz",  ".tc",  ".td",  ".tec.ve",  
        ".telememo.au",  ".tf",  ".tg",  ".th",  ".tj",  ".tj.cn",  
        ".tk",  ".tm",  ".tm.hu",  ".tm.za",  ".tmp.br",  ".tn",  
        ".to",  ".tourism.tn",  ".tp",  ".tr",  ".tt",  ".tv",  
        ".tw",  ".tw.cn",  ".tz",  ".ua",  ".ug",  ".uk",  
        ".um",  ".us",  ".uy",  ".uz",  ".va",  ".vc",  
        ".ve",  ".vg",  ".vi",  ".vn",  ".vu",  ".web.co",  
        ".web.do",  ".web.ve",  ".web.za",  ".wf",  ".ws",  ".xj.cn",  
        ".xz.cn",  ".ye",  ".yk.ca",  ".yn.cn",  ".yt",  ".yu",  
        ".za",  ".zj.cn",  ".zm",  ".zr",  ".zw"
    };
    /**
     * filter's name
     */
    protected String name;
    /**
     * active or not
     */
    protected boolean active;

    /**
     * queue of pending filter work
     */
    protected Queue jobjar;

    /**
     * worker that processes the queue
     */
    protected FilterThread filterThread;

    /**
     * Persistent cache created on first use by getCache. When the file-backed cache cannot be
     * built, getCache falls back to an in-memory TransientCacher. All access goes through the
     * synchronized getCache, so the cache is built at most once per class.
     */
    protected static ICacher cache = null;

    /**
     * Lazily created by getTransientCache as a synchronized WeakHashMap. Entries can be dropped
     * once their keys are no longer strongly referenced, so a lookup miss is always possible and
     * callers have to recompute.
     */
    protected static Map transCache = null;

    /**
     * Flag that _replyMessage sets on the original message right after copying its Message-ID into
     * the outgoing In-Reply-To header.
     */
    protected static Flags answeredFlag = new Flags(Flags.Flag.ANSWERED);
    /**
     * Read once when the class loads. getAllEmailsAsExpr compares it with the character length of
     * the expression it is building, not with a count of addresses. It only checks after a whole
     * address-book entry has been added, so the result can go past this value.
     */
    protected static int reportMaxEmails =
        ApplicationModel.getConfig().getReportSpamMaxEmails();
    /**
     * Shared LongNetOperations proxy over a LongNetOperationsImpl, produced by TimedExec with the
     * configured network request timeout. It is built once when the class loads, so a later change
     * to that timeout setting does not reach this instance.
     */
    protected static LongNetOperations longNetOper =
        (LongNetOperations) (new TimedExec(new LongNetOperationsImpl(),
        ApplicationModel.getConfig().getNetRequestTimeout()))
        .newInstance(new Class[] { LongNetOperations.class });
    /**
     * Marker text loaded from configuration once at class load. _replyMessage (in report mode) and
     * _postSpam both cut their report text at the first occurrence of this string, dropping the
     * marker and everything after it.
     */
    public static final String PLEXMAILER_REPORT_MESSAGE =
        ApplicationModel.getConfig().getString
        ("mailicep.gui.reportSpammerSearch");

    /**
     * This is an abstract filter, which implements handleRule behavior.
     * 
     * @param name of a property to determine active or not
     */
    public AbstractFilter(String name) {
        // The name doubles as the configuration key: the constructor reads the initial state from
        // it and setActive writes the state back under it.
        this.name = name;
        // Initial state is the boolean configuration property whose key is the filter name.
        this.active = ApplicationModel.getConfig().getBooleanProperty(name);
        // Each filter owns its own queue and worker. FilterThread is an inner class, so jobs taken
        // from this queue run through this filter's own log and handleRule, including any
        // overrides.
        this.jobjar = new Queue();
        this.filterThread = new FilterThread(this.jobjar);
        // Starts the worker from inside the constructor through ApplicationModel.newThread; its
        // loop keeps running until FilterThread.cancel is called.
        ApplicationModel.newThread(this.filterThread);
    }

    public String getName() {
        return name;
    }

    /**
     * Returns Thread.NORM_PRIORITY for every filter of this class unless a subclass overrides the
     * method.
     */
    public int getPriority() {
        return Thread.NORM_PRIORITY;
    }

    /**
     * Updates the in-memory state, persists it under the filter's name as "true" or "false", and
     * then, when the name is one of the keys in the chain below, also calls the matching typed
     * setter on the configuration. A name that is not listed only gets the generic property. A
     * filter whose configuration keeps a dedicated flag therefore needs its key added to this
     * chain.
     */
    public void setActive(boolean active) {
        this.active = active;
        ApplicationModel.getConfig().setProperty(name, String.valueOf
                    (active));
        // Exact, case-sensitive key comparison. At most one branch runs; a name with no branch
        // falls through and nothing more is done.
        if (name.equals("mailicep.filter.winExecExtensions")) {
            ApplicationModel.getConfig().setWinExecFilter(active);
        } else if (name.equals("mailicep.filter.virus")) {
            ApplicationModel.getConfig().setVirusFilter(active);
        } else if (name.equals("mailicep.filter.adult.words")) {
            ApplicationModel.getConfig().setAdultWordsFilter(active);
        } else if (name.equals("mailicep.filter.spam.phrases")) {
            ApplicationModel.getConfig().setSpamPhrasesFilter(active);
        } else if (name.equals("mailicep.filter.attachmentName")) {
            ApplicationModel.getConfig().setAttachmentNameFilter(active);
        } else if (name.equals("mailicep.filter.jesip")) {
            ApplicationModel.getConfig().setJesipFilter(active);
        } else if (name.equals("mailicep.filter.ignorant")) {
            ApplicationModel.getConfig().setIgnorantFilter(active);
        } else if (name.equals("mailicep.filter.spammers")) {
            ApplicationModel.getConfig().setSpammersFilter(active);
        } else if (name.equals("mailicep.filter.friends")) {
            ApplicationModel.getConfig().setFriendsFilter(active);
        } else if (name.equals("mailicep.filter.forged.messageID")) {
            ApplicationModel.getConfig().setForgedMessageIDFilter(active);
        } else if (name.equals("mailicep.filter.forged.fromAddress")) {
            ApplicationModel.getConfig().setForgedFromFilter(active);
        } else if (name.equals("mailicep.filter.bulk")) {
            ApplicationModel.getConfig().setBulkFilter(active);
        } else if (name.equals("mailicep.filter.custom")) {
            ApplicationModel.getConfig().setCustomFilter(active);
        } else if (name.equals("mailicep.filter.tld")) {
            ApplicationModel.getConfig().setTldFilter(active);
        } else if (name.equals("mailicep.filter.dssl")) {
            ApplicationModel.getConfig().setDsslFilter(active);
        } else if (name.equals("mailicep.filter.blackhole")) {
            ApplicationModel.getConfig().setBlackholeFilter(active);
        } else if (name.equals("mailicep.filter.sbl")) {
            ApplicationModel.getConfig().setSblFilter(active);
        } else if (name.equals("mailicep.filter.dsbl")) {
            ApplicationModel.getConfig().setDsblFilter(active);
        } else if (name.equals("mailicep.filter.spews")) {
            ApplicationModel.getConfig().setSpewsFilter(active);
        } else if (name.equals("mailicep.filter.razor")) {
            ApplicationModel.getConfig().setRazorFilter(active);
        } else if (name.equals("mailicep.filter.fiveten")) {
            ApplicationModel.getConfig().setFivetenFilter(active);
        } else if (name.equals("mailicep.filter.rfc.ignorant")) {
            ApplicationModel.getConfig().setRfcignorantFilter(active);
        } else if (name.equals("mailicep.filter.visi")) {
            ApplicationModel.getConfig().setVisiFilter(active);
        } else if (name.equals("mailicep.filter.mbit2")) {
            ApplicationModel.getConfig().setMbit2Filter(active);
        } else if (name.equals("mailicep.filter.spamcop")) {
            ApplicationModel.getConfig().setSpamcopFilter(active);
        } else if (name.equals("mailicep.filter.monkeys")) {
            ApplicationModel.getConfig().setMonkeysFilter(active);
        } else if (name.equals("mailicep.filter.dnsbl")) {
            ApplicationModel.getConfig().setDnsblFilter(active);
        } else if (name.equals("mailicep.filter.orbs")) {
            ApplicationModel.getConfig().setOrbsFilter(active);
        } else if (name.equals("mailicep.filter.rbl")) {
            ApplicationModel.getConfig().setRblFilter(active);
        } else if (name.equals("mailicep.filter.dul")) {
            ApplicationModel.getConfig().setDulFilter(active);
        } else if (name.equals("mailicep.filter.rss")) {
            ApplicationModel.getConfig().setRssFilter(active);
        }
    }

    public boolean isActive() {
        return active;
    }

    /********************* Rule handling methods **********************/
    protected void log(Message msg, String logMesg) {
        // Builds one multi-line entry that starts with the matched rule text and then adds
        // optional fields. Each field appears only when its keyword occurs in the configured
        // log-field list. The check is a substring search, so a list containing BCC also satisfies
        // the later CC test. The whole entry is written with a single debug call at the end.
        StringBuffer result = new StringBuffer(256);

        try {
            String uid = null;
            // X-UIDL is read up front but only printed when UID logging is on. Only the first
            // value is used; a missing header leaves uid null, and the UID line is then left out.
            String uidHders[] = msg.getHeader("X-UIDL");
            if (uidHders != null && uidHders.length > 0) {
                uid = uidHders[0];
            }
            // A null message ID makes the MessageID line disappear instead of printing a
            // placeholder.
            String messageID = ApplicationModel.getConfig().getMessageID(msg);

            // A null log message still produces a header line, so every entry starts with
            // Filter.Matched.
            if (logMesg != null) {
                result.append(new StringBuffer().append("Filter.Matched: ").
                        append(logMesg).append("\n").toString());
            } else {
                result.append("Filter.Matched: Unknown Rule matched\n");
            }

            // The sent date is looked up even when SENDDATE is not logged; a null date is printed
            // as UNKNOWN.
            java.util.Date sentDate = MessageUtils.getSentDate(msg);
            if (ApplicationModel.getConfig().getLogFields()
                .indexOf("SENDDATE") != -1) {
                result.append(new StringBuffer().append("\tSendDate: ")
                        .append(((sentDate != null) ? sentDate.toString()
                            : "UNKNOWN")).append("\n").toString());
            }

            Address[] fromAddrs;
            // The From lookup only runs when FROM is configured, because the assignment sits after
            // the short-circuit &&. A null address array skips the block; otherwise each address
            // gets its own line.
            if ((ApplicationModel.getConfig().getLogFields().indexOf("FROM") != -1)
                        && ((fromAddrs = MessageUtils.getAllFrom(msg)) != null)) {
                for (int i = 0; i < fromAddrs.length; i++) {
                    result.append(new StringBuffer().append("\tFROM: ").
                            append(fromAddrs[i].toString()).append("\n")
                            .toString());
                }
            }

            Address[] toAddrs;

            // TO, BCC and CC follow the same pattern as FROM, writing one line per address of that
            // recipient type.
            if ((ApplicationModel.getConfig().getLogFields().indexOf("TO") != -1)
                        && ((toAddrs = MessageUtils.getRecipients(msg,
                                Message.RecipientType.TO)) != null)) {
                for (int i = 0; i < toAddrs.length; i++) {
                    result.append(new StringBuffer().append("\tTO: ").append
                            (toAddrs[i].toString()).append("\n").toString());
                }
            }

            Address[] bccAddrs;

            if ((ApplicationModel.getConfig().getLogFields().indexOf("BCC") != -1)
                        && (bccAddrs = MessageUtils.getRecipients(msg,
                                Message.RecipientType.BCC)) != null) {
                for (int i = 0; i < bccAddrs.length; i++) {
                    result.append(new StringBuffer().append("\tBCC: ").append
                            (bccAddrs[i].toString()).append("\n").toString());
                }
            }

            Address[] ccAddrs;

            if ((ApplicationModel.getConfig().getLogFields().indexOf("CC") != -1)
                        && (ccAddrs = MessageUtils.getRecipients(msg,
                                Message.RecipientType.CC)) != null) {
                for (int i = 0; i < ccAddrs.length; i++) {
                    result.append(new StringBuffer().append("\tCC: ").append
                            (ccAddrs[i].toString()).append("\n").toString());
                }
            }

            // The subject is appended as returned, so StringBuffer prints a null subject as the
            // text null.
            if ((ApplicationModel.getConfig().getLogFields().indexOf("SUBJECT") != -1)) {
                result.append(new StringBuffer().append("\tSUBJECT: ")
                        .append(msg.getSubject()).append("\n").toString());
            }

            if ((ApplicationModel.getConfig().getLogFields().indexOf("MESSAGE_ID") != -1)) {
                if (messageID != null) {
                    result.append(new StringBuffer().append("\tMessageID: ")
                            .append(messageID)
                            .append("\n").toString());
                }
            }

            if ((ApplicationModel.getConfig().getLogFields().indexOf("UID") != -1)) {
                if (uid != null) {
                    result.append(new StringBuffer().append("\tUID: ").
                            append(uid). append("\n").toString());
                }
            }

            if ((ApplicationModel.getConfig().getLogFields().indexOf("SIZE") != -1)) {
                // JavaMail's getSize returns -1 when the store cannot tell the size, and that
                // value is printed as is.
                result.append(new StringBuffer().append("\tSIZE: ").append(msg
                            .getSize()).append("\n").toString());
            }

            if ((ApplicationModel.getConfig().getLogFields().indexOf("FLAGS") != -1)) {

                // System flags are written as their IMAP keywords and user flags follow as stored,
                // separated by single spaces with the help of the first marker. Example: a message
                // marked answered and seen, with user flag Junk, gives "\Answered \Seen Junk".
                // System flags other than the six listed are skipped by the continue, so they
                // never add a separator either.
                Flags flags = msg.getFlags();

                StringBuffer flagSB = new StringBuffer(128);
                Flags.Flag[] sf = flags.getSystemFlags();

                boolean first = true;
                for (int i = 0; i < sf.length; i++) {
                    String flag = "";
                    if (sf[i] == Flags.Flag.ANSWERED) {
                        flag = "\\Answered";
                    } else if (sf[i] == Flags.Flag.DELETED) {
                        flag = "\\Deleted";
                    } else if (sf[i] == Flags.Flag.DRAFT) {
                        flag = "\\Draft";
                    } else if (sf[i] == Flags.Flag.FLAGGED) {
                        flag = "\\Flagged";
                    } else if (sf[i] == Flags.Flag.RECENT) {
                        flag = "\\Recent";
                    } else if (sf[i] == Flags.Flag.SEEN) {
                        flag = "\\Seen";
                    } else {
                        continue;
                    }

                    if (first) {
                        first = false;
                    } else {
                        flagSB.append(' ');
                    }

                    flagSB.append(flag);
                }

                String[] uf = flags.getUserFlags();
                for (int i = 0; i < uf.length; i++) {
                    if (first) {
                        first = false;
                    } else {
                        flagSB.append(' ');
                    }

                    flagSB.append(uf[i]);
                }

                // Unlike the other fields, the FLAGS line gets no trailing newline; it is the last
                // field, so nothing follows it in the entry.
                result.append(new StringBuffer().append("\tFLAGS: ")
                    .append(flagSB.toString()).toString());
            }

            ApplicationModel.getInstance().debug(result.toString());
        } catch (Throwable e) {
            // Any failure while gathering fields, including configuration access, becomes an error
            // event. Nothing is written and the caller carries on, so a logging failure does not
            // stop rule handling.
            DispatcherSupport.getInstance().fireErrorEvent
                    (new StringBuffer().append(getClass().getName())
                    .append(".log() failed").toString(), e);
        }
    }

    /**
     * Synchronous counterpart of FilterThread.run: logs the match and applies the rule on the
     * calling thread. Any Throwable from either step, including the IllegalArgumentException
     * handleRule raises for a null message, is reported as an error event and does not reach the
     * caller.
     */
    protected void invokeHandleRule(Rule rule, final Message msg,
                                    final String logMesg,
                                    final boolean reportSpammers,
                                    final String[] spamText) {
        try {
            log(msg, logMesg);
            handleRule(rule, msg, reportSpammers, spamText);
        } catch (Throwable e) {
            DispatcherSupport.getInstance().fireErrorEvent
                    (new StringBuffer().append(getClass().getName())
                    .append(".invokeHandleRule() failed").toString(), e);
        }
    }

    /**
     * applies rule to the message
     */
    protected void handleRule(Rule rule, Message msg,
                              boolean reportSpammers, String[] logText)
            throws Exception {
        // A null message is rejected at once; every other input, including a null rule, is
        // tolerated.
        if (msg == null) {
            throw new IllegalArgumentException("handleRule: null message");
        }

        try {
            // Tries to open the message's folder before the message is read and changed. Any
            // failure is ignored, and each step below catches its own errors.
            MessageUtils.open(msg.getFolder());
        } catch (Exception e) { /*ignore*/
        }

        // With a null rule every action below is off except what the caller passed in:
        // reportSpammers and logText alone decide whether replyMessage runs, and nothing is moved,
        // deleted, flagged or rewritten.
        String mailbox = (rule != null) ? rule.getMailbox() : null;
        String[] attachments = (rule != null) ? rule.getAttachments() : new String[0];
        String cc[] = (rule != null) ? rule.getCc() : new String[0];
        boolean reply = (rule != null) ? rule.isReply() : false;
        // The rule can only switch reporting on; when the rule's report flag is false, the
        // caller's value is kept.
        reportSpammers = ((rule != null) && rule.isReport()) ? true : reportSpammers;
        boolean flag = ((rule != null) && rule.isFlag()) ? true : false;
        boolean purge = ((rule != null) && rule.isPurge()) ? true : false;
        boolean post = ((rule != null) && rule.isPost());
        boolean reportUnknownEmailToThunk = ((rule != null) && rule.isSendFakeUnknownUserReply());

        // Normalised here so the later length checks never meet null.
        if (logText == null) {
            logText = new String[0];
        }

        ProxyHeader proxyHeader = null;

        // A proxy header is only recorded when a rule matched and the configuration is not in
        // e-mail execution mode. It captures the rule's condition summary, the message ID and the
        // received time, and then collects every subject and header change made below. If it
        // cannot be built, the failure is logged and the rule still runs without it.
        if ((msg != null) && (rule != null) &&
                    (!ApplicationModel.getConfig().isExecModeEmail())) {
            try {
                String messageID = ApplicationModel.getConfig().getMessageID(msg);
                proxyHeader = new ProxyHeader(rule.getConditionSummary(),
                        messageID,
                        MessageUtils.getReceivedDate(msg).getTime(), null);
            } catch (Exception e) {
                ApplicationModel.getInstance().debug(new StringBuffer()
                        .append("AbstractFilter.handleRule(")
                        .append(msg.getSubject())
                        .append(") failed to add proxy-header").toString(),
                        e);
            }
        }

        if (rule != null) {
            // set headers
            try {
                String subject = msg.getSubject();
                subject = subject == null ? "" : subject;
                String newSubject = rule.getNewSubject();

                // Subject rewriting runs only for a non-empty new subject. The proxy header
                // receives the computed subject before setSubject is tried, and a failing
                // setSubject is ignored, so the proxy header can show a subject the message itself
                // never received.
                if ((newSubject != null) && (newSubject.length() > 0)) {
                    int indexToPutOld = newSubject.toUpperCase(). indexOf(TAG_SUBJECT_HEADER);

                    if (indexToPutOld != -1) {
                        // Tag at the very start: the old subject comes first, followed by the rest
                        // of the template. Example: "%%SUBJECT%% (spam)" on the subject "Hi" gives
                        // "Hi (spam)".
                        if (indexToPutOld == 0) {
                            if (proxyHeader != null) {
                                proxyHeader.add("Subject",
                                        new StringBuffer().append(subject)
                                                .append(newSubject.substring
                                                (TAG_SUBJECT_HEADER.length()))
                                                .toString());
                            }

                            try {
                                msg.setSubject(new StringBuffer().append
                                        (subject).append(newSubject.substring
                                        (TAG_SUBJECT_HEADER.length()))
                                        .toString());
                            } catch (Exception e) { /*ignore*/
                            }
                        } else {
                            // Tag in the middle or at the end: the output is the prefix, then the
                            // old subject, then the suffix. Example: "[SPAM] %%SUBJECT%%" on "Hi"
                            // gives "[SPAM] Hi".
                            if (proxyHeader != null) {
                                proxyHeader.add("Subject",
                                        new StringBuffer().append(newSubject.substring
                                        (0, indexToPutOld)).
                                                append(subject).append(newSubject.substring
                                                (indexToPutOld +
                                                TAG_SUBJECT_HEADER.length())).
                                                toString());
                            }

                            try {
                                msg.setSubject(new StringBuffer().append
                                        (newSubject.substring(0, indexToPutOld))
                                        .append(subject).append(newSubject.substring
                                        (indexToPutOld +
                                        TAG_SUBJECT_HEADER.length()))
                                        .toString());
                            } catch (Exception e) { /*ignore*/
                            }
                        }
                    } else {
                        // No tag: the template replaces the subject completely.
                        if (proxyHeader != null) {
                            proxyHeader.add("Subject", newSubject);
                        }

                        try {
                            msg.setSubject(newSubject);
                        } catch (Exception e) { /*ignore*/
                        }
                    }
                }
            } catch (Exception e) {
                ApplicationModel.getInstance().debug(new StringBuffer()
                        .append("AbstractFilter.handleRule(")
                        .append(msg.getSubject())
                        .append(") failed to set subject").toString(), e);
            }

            try {
                // Header keys and values are parallel arrays read with the same index, so the
                // values array must be at least as long as the keys array. If it is shorter, the
                // outer catch logs the failure and the remaining headers are skipped.
                String[] hKeys = rule.getHeaderKeys();
                String[] hValues = rule.getHeaderValues();

                for (int i = 0; i < hKeys.length; i++) {
                    String old = null;

                    try {
                        // Takes the first existing value of the header. When the header is absent,
                        // getHeader returns null and indexing it throws; the ignore leaves old as
                        // null, and the next line turns that into the empty string.
                        old = (msg.getHeader(hKeys[i]))[0];
                    } catch (Exception e) { /*ignore*/
                    }

                    old = (old == null) ? "" : old;

                    //first look for old header value
                    String currValue = hValues[i];
                    // The old-value tag is expanded before the subject tag, so a subject tag that
                    // appears inside the old header value is expanded as well. Example: the value
                    // "%%OLD%%; %%SUBJECT%%", with old value "a" and subject "Hi", becomes "a;
                    // Hi".
                    int indexToPutOld = currValue.toUpperCase().
                            indexOf(TAG_OLD_HEADER);

                    if (indexToPutOld != -1) {
                        if (indexToPutOld == 0) {
                            currValue = new StringBuffer().append(old).append
                                    (currValue.substring(indexToPutOld +
                                            TAG_OLD_HEADER.length())).toString();
                        } else {
                            currValue = new StringBuffer()
                                    .append(currValue.substring(0, indexToPutOld))
                                    .append(old).append(currValue.substring
                                            (indexToPutOld +
                                            TAG_OLD_HEADER.length())).toString();
                        }
                    }

                    indexToPutOld = currValue.toUpperCase().
                            indexOf(TAG_SUBJECT_HEADER);

                    if (indexToPutOld != -1) {
                        String subject = null;

                        try {
                            // The subject is read again here, so it already reflects any new
                            // subject set above.
                            subject = msg.getSubject();
                        } catch (Exception e) { /*ignore*/
                        }

                        subject = (subject == null) ? "" : subject;

                        if (indexToPutOld == 0) {
                            currValue = new StringBuffer().append(subject).append
                                    (currValue.substring(indexToPutOld +
                                            TAG_SUBJECT_HEADER.length()))
                                    .toString();
                        } else {
                            currValue = new StringBuffer()
                                    .append(currValue.substring(0, indexToPutOld))
                                    .append(subject).append(currValue.substring
                                            (indexToPutOld +
                                            TAG_SUBJECT_HEADER.length())).toString();
                        }
                    }

                    // The proxy header receives the final value even if setHeader below fails.
                    if (proxyHeader != null) {
                        proxyHeader.add(hKeys[i], currValue);
                    }

                    try {
                        // setHeader replaces every existing value of the header with this single
                        // value; a failure is ignored and the loop moves on to the next key.
                        msg.setHeader(hKeys[i], currValue);
                    } catch (Exception e) { /*ignore*/
                    }
                }
            } catch (Exception e) {
                ApplicationModel.getInstance().debug(new StringBuffer()
                        .append("AbstractFilter.handleRule(")
                        .append(msg.getSubject())
                        .append(") failed to set header").toString(), e);
            }

            // When the caller supplied no text, the rule's reply lines become the body. logText
            // was normalised earlier, so only the length test matters here.
            if ((logText == null) || (logText.length == 0)) {
                logText = rule.getReply();
            }

            for (int i = 0; i < attachments.length; i++) {
                // Attachment names are resolved to file paths in place, inside the array obtained
                // from the rule.
                attachments[i] =
                        ApplicationModel.getConfig().makeFilename(attachments[i]);
            }
        }

        if (proxyHeader != null) {
            // Registered only after all subject and header edits have been added to it.
            ApplicationModel.getInstance().getProxyHeaderManager()
                    .add(proxyHeader);
        }

        // The message is appended to the rule's mailbox before any purge below, so a purged
        // message is still archived there.
        if ((mailbox != null) && (mailbox.length() > 0)) {
            // append to the mailbox
            MboxManager.getInstance().append(mailbox, msg);
            ApplicationModel.getInstance().debug(new StringBuffer()
                    .append("AbstractFilter.handleRule(")
                    .append(msg.getSubject())
                    .append(",...)-- appended message to ")
                    .append(mailbox).toString());
        }

        // Purge wins over flag: a rule with both set deletes the message and never flags it.
        // Either failure is only logged at debug level.
        if (purge) {
            try {
                MessageUtils.delete(msg);
            } catch (Throwable e) {
                ApplicationModel.getInstance().debug(new StringBuffer()
                        .append(getClass().getName())
                        .append(".handleRule() failed to delete message with subject ")
                        .append(msg.getSubject()).toString());
            }
        } else if (flag) {
            try {
                msg.setFlag(Flags.Flag.FLAGGED, true);
            } catch (Throwable e) {
                ApplicationModel.getInstance().debug(new StringBuffer()
                        .append(getClass().getName())
                        .append(".handleRule() failed to flag message with subject ")
                        .append(msg.getSubject()).toString());
            }
        }

        if (reportUnknownEmailToThunk) {
            // The fake bounce is sent synchronously on this thread, unlike the reply below.
            sendFakeUnknownUserReply(MailerManager.getInstance()
                    .getDefaultMailer(), msg);
        }

        // send reply or forward
        if ((logText.length > 0) || reportSpammers || reply || (cc.length > 0) ||
                    ((attachments != null) && (attachments.length > 0))) {
            // Any reply text, a report request, the rule's reply flag, cc targets or attachments
            // start the reply step. The text lines are joined with the configured line separator.
            try {
                replyMessage(MailerManager.getInstance().getDefaultMailer(),
                        msg, reportSpammers, reply,
                        StringHelper.join(logText,
                        ConfigManager.lineSeparator),
                        attachments, cc, post);
            } catch (IllegalArgumentException e) {
                // replyMessage only starts a thread, so these handlers see failures from getting
                // the default mailer, joining the text or starting the thread. Errors during
                // sending are handled inside _replyMessage.
                ApplicationModel.getInstance().log(new StringBuffer().append
                        ("Failed to report spam: ").append(e.getMessage())
                        .toString());
            } catch (Throwable e) {
                ApplicationModel.getInstance().log(new StringBuffer()
                        .append(getClass().getName())
                        .append(".handleRule() failed to report message with subject ")
                        .append(msg.getSubject()).toString(), e);
            }
        }
    }

    /**
     * Sends a bounce-style notice to every From address of the message. The body comes from
     * initFakeUnknownUserReply, the recipients are set, and prepareFakeUnknownUserReply then
     * rewrites the headers. Any Throwable, including the exceptions initFakeUnknownUserReply
     * throws when there is no template or no sender, is reported as an error event, and in that
     * case nothing is sent.
     */
    public static void sendFakeUnknownUserReply(final Mailer mailer,
                                                final Message mesg) {
        try {
            // Pushed here and popped in the finally block, so the DebugTimer stack stays balanced
            // on every exit path, the early return included.
            DebugTimer.getInstance().push("AbstractFilter.sendFakeUnknownUserReply");


            // msg with subject account not found
            StringBuffer contentSB = new StringBuffer();
            StringBuffer subjectSB = new StringBuffer();
            StringBuffer domainSB = new StringBuffer();
            // Fills the three buffers with the substituted template text, the subject, and the
            // domain used for the MAILER-DAEMON sender.
            initFakeUnknownUserReply(mesg, contentSB, subjectSB, domainSB);

            // the sender of this msg receives the reply
            Address[] fromAddresses = MessageUtils.getAllFrom(mesg);

            if (fromAddresses == null) {
                ApplicationModel.getInstance().log(new StringBuffer().append
                        ("AbstractFilter.sendFakeUnknownUserReply() failed because from address is null for message with subject ").append(mesg
                        .getSubject()).toString());

                return;
            }

            // create report message
            Message reportMessage = mailer.newMessage();
            // The content is set before prepareFakeUnknownUserReply runs, because that method
            // reads the message's current Content-Type to copy its boundary parameter into the
            // multipart/report header.
            reportMessage.setText(contentSB.toString());
            reportMessage.setRecipients(Message.RecipientType.TO,
                    fromAddresses);
            prepareFakeUnknownUserReply(reportMessage, domainSB.toString());
            mailer.send(reportMessage, false);

            // Only the first recipient is named in the debug line, although every From address
            // receives the notice.
            ApplicationModel.getInstance().debug(new StringBuffer().append
                    ("Succeeded in sending fake unknown user reply to ")
                    .append(fromAddresses[0]).toString());
        } catch (Throwable t) {
            DispatcherSupport.getInstance().fireErrorEvent
                    ("AbstractFilter.sendFakeUnknownUserReply() failed", t);
        } finally {
            DebugTimer.getInstance().pop();
        }
    }

    /**
     * Turns an already built message into a delivery-failure notice: sender MAILER-DAEMON at the
     * given domain, a fixed subject and the current date, Auto-Submitted and X-Loop headers, and
     * removal of headers a normal mail client adds. Errors are reported as an error event and not
     * thrown, so the caller still sends whatever has been set up to that point.
     */
    public static void prepareFakeUnknownUserReply(Message msg, String domain) {
        try {
            // set from address
            msg.setFrom(new InternetAddress(new StringBuffer().append
                    ("MAILER-DAEMON@").append(domain).toString(),
                    "Mail Delivery Subsystem"));
            msg.setSubject("Returned mail: User unknown");
            msg.setSentDate(new java.util.Date());
            msg.setHeader("Auto-Submitted", "auto-generated (failure)");
            // These removals run before X-Mailer may be added back below, so the user-agent header
            // appears only when the configuration allows it.
            msg.removeHeader("Language");
            msg.removeHeader("X-Mailer");
            msg.removeHeader("Disposition-Notification-To");
            msg.removeHeader("Priority");
            msg.removeHeader("X-Priority");
            msg.removeHeader("Importance");
            msg.setHeader("X-Loop", new StringBuffer().append
                    ("MAILER-DAEMON@").append(domain).toString());
            msg.setHeader("Status", "RO");

            // Keeps the boundary parameter of the existing Content-Type and relabels the type as
            // multipart/report with report-type delivery-status; the body content itself is not
            // changed.
            ContentType ctype = new ContentType(msg.getContentType());
            String headerValue = new StringBuffer()
                    .append("multipart/report; report-type=delivery-status; boundary=\"")
                    .append(ctype.getParameter("boundary")).append("\"")
                    .toString();
            msg.setHeader("Content-Type", headerValue);

            if (ApplicationModel.getConfig().isSendUserAgent()) {
                msg.setHeader("X-Mailer", "PlexMailer 6.4.8");
            }
        } catch (Throwable t) {
            DispatcherSupport.getInstance().fireErrorEvent
                    ("AbstractFilter.prepareFakeUnknownUserReply() failed", t);
        }
    }

    /**
     * Builds the notice text from the application's template lines. The missing-template and
     * missing-From checks throw to the caller before anything is written. Later failures are
     * caught and reported as an error event, leaving the buffers in whatever state they had
     * reached.
     */
    public static void initFakeUnknownUserReply(Message msg,
                                                StringBuffer contentSB,
                                                StringBuffer subjectSB,
                                                StringBuffer domainSB)
            throws MessagingException {
        if ((ApplicationModel.getInstance().getFakeUnknownUserReply() == null) ||
                    (ApplicationModel.getInstance().getFakeUnknownUserReply()
                    .length == 0)) {
            throw new RuntimeException(new StringBuffer()
                    .append("AbstractFilter.sendFakeUnknownUserReply(")
                    .append(msg.getSubject())
                    .append(") unable to find reply file")
                    .toString());
        }

        // the sender of this msg receives the reply
        Address[] fromAddresses = MessageUtils.getAllFrom(msg);

        if ((fromAddresses == null) || (fromAddresses.length == 0)) {
            throw new MessagingException("No from address");
        }

        try {
            // first find domain
            InetAddress[] addresses = getRouteIPs(msg,
                    new ArrayList(), new ArrayList(),
                    new ArrayList());
            // The domain is the host name of the first address getRouteIPs returns, which is the
            // hop from the first qualifying Received header in header order. It falls back to the
            // local host name when the route is empty. The three lists passed in are thrown away
            // afterwards.
            domainSB.setLength(0);

            if ((addresses != null) && (addresses.length > 0)) {
                domainSB.append(addresses[0].getHostName());
            } else {
                domainSB.append(LocalHost.getHostName());
            }

            // now create body
            StringBuffer sb = new StringBuffer(1024);

            // Each template line is followed by a newline. That also guarantees at least one
            // character after the last placeholder, which the substitution loop below relies on.
            for (int i = 0; i < ApplicationModel.getInstance().
                        getFakeUnknownUserReply().length; i++) {
                sb.append(new StringBuffer().append(ApplicationModel.getInstance().
                        getFakeUnknownUserReply()[i]).append('\n').toString());
            }

            // Emptied before the recipient check below, so if that check fails, contentSB stays
            // empty when the exception is reported.
            contentSB.setLength(0);
            //0: Date
            String date = new java.util.Date().toString();
            //1: sender email
            String reportingMTA = SmtpUtil.getEmail(fromAddresses[0]);
            //2: Final-Recipient
            String finalRecipient = MessageUtils.getRecipient(msg);

            if (finalRecipient == null) {
                throw new IllegalArgumentException("Unable to find valid recipient from message");
            }

            // replace tokens
            for (int i = 0; i < (sb.length() - 3); i++) {
                // Scans for the three-character tokens {0} date, {1} bare address of the first
                // From entry, {2} the message's recipient and {3} the domain, and splices in the
                // values; unknown tokens stay as written. The loop bound is evaluated again on
                // each step because every substitution changes the length. Example: the line "User
                // {2} unknown" plus its newline has length 17, and {2} starts at 5 < 14. Because
                // every line ends in a newline, a token at the end of the last line still starts
                // below length − 3.
                if (sb.charAt(i) == '{') {
                    String var = sb.substring(i, i + 3);

                    if (var.equals("{0}")) {
                        sb.delete(i, i + 3);
                        sb.insert(i, date);
                    } else if (var.equals("{1}")) {
                        sb.delete(i, i + 3);
                        sb.insert(i, reportingMTA);
                    } else if (var.equals("{2}")) {
                        sb.delete(i, i + 3);
                        sb.insert(i, finalRecipient);
                    } else if (var.equals("{3}")) {
                        sb.delete(i, i + 3);
                        sb.insert(i, domainSB.toString());
                    }
                }
            }

            contentSB.append(sb.toString());

            // The subject buffer always receives the fixed notice subject;
            // sendFakeUnknownUserReply takes the subject from prepareFakeUnknownUserReply instead.
            subjectSB.setLength(0);
            subjectSB.append("Returned mail: User unknown");
        } catch (Throwable t) {
            DispatcherSupport.getInstance().fireErrorEvent
                    ("AbstractFilter.initFakeUnknownUserReply() failed", t);
        }
    }

    /**
     * Asynchronous wrapper: starts a new thread that runs _replyMessage and returns at once. The
     * message and arrays are shared with that thread, so changes a caller makes to them afterwards
     * can be seen by it, and the outcome is only visible in the logs.
     */
    public static void replyMessage(final Mailer mailer, final Message mesg,
                                    final boolean reportSpammers,
                                    final boolean reply, final String text,
                                    final String[] attachments, final String[] cc,
                                    final boolean post) {
        ApplicationModel.newThread(new Runnable() {
                public void run() {
                    _replyMessage(mailer, mesg, reportSpammers, reply,
                            text, attachments, cc, post);
                }
            });
    }

    /**
     * reply, forward or report the message
     */
    public static void _replyMessage(final Mailer mailer, final Message mesg,
                                     boolean reportSpammers, boolean reply,
                                     String text, String[] attachments,
                                     String[] cc, boolean post) {
        // Chooses one mode: report when reportSpammers is set, reply when reply is set, forward
        // when only cc addresses are given, and nothing otherwise. Report mode addresses the abuse
        // contacts from getReportingAddresses. Reply and forward both go to the original From
        // addresses followed by the cc list.
        try {
            DebugTimer.getInstance().push("AbstractFilter.replyMessage");

            // get addresses for this message
            ObjectHolder ipHolder = new ObjectHolder();
            StringBuffer abuseComplaint = new StringBuffer();

            String analysisReport = null;
            String type = null;
            Address[] replyAddresses;

            if (reportSpammers) {
                // When no text was given, the report text defaults to the configured spammer
                // reply; the analysis report and a blank line follow it.
                if ((text == null) || (text.length() == 0)) {
                    String[] lines = ApplicationModel.getInstance().getSpammersReply();
                    text = StringHelper.join(lines,
                            ConfigManager.lineSeparator);
                }

                analysisReport = MessageUtils.getAnalysisReport(mesg, false);

                String reportText = new StringBuffer().append(text).append
                        (analysisReport).append
                        (ConfigManager.lineSeparator)
                        .append("").append
                        (ConfigManager.lineSeparator)
                        .toString();

                // Also fills ipHolder with the originating IP and abuseComplaint with one line per
                // reason; both are used again after sending.
                Address[] reportingAddresses = getReportingAddresses(mesg, ipHolder,
                        abuseComplaint);

                // complaint reasons precede the report text
                text = new StringBuffer().append(abuseComplaint).append
                        (reportText).toString();

                Address[] extraAddresses = getAddresses(StringHelper.split("",
                        ","));
                // The recipients are the reporting addresses followed by the extra ones, copied
                // into one array of the combined length.
                replyAddresses = new Address[reportingAddresses.length
                        + extraAddresses.length];
                int count = 0;

                for (int i = 0; i < reportingAddresses.length; i++) {
                    replyAddresses[count++] = reportingAddresses[i];
                }

                for (int i = 0; i < extraAddresses.length; i++) {
                    replyAddresses[count++] = extraAddresses[i];
                }

                type = "report";
                // reply is forced true in report mode. The subject below is still chosen by
                // reportSpammers first, and the body comes from getMessageContentsForReport, not
                // copyMessage.
                reply = true;
            } else if (reply) {
                // Reply goes to every From address plus the cc list. The cc entries are parsed by
                // getAddresses, which also rewrites the cc array in place.
                replyAddresses = MessageUtils.getAllFrom(mesg);

                // add cc addresses to reply to sender
                replyAddresses = (replyAddresses == null) ? new Address[0]
                        : replyAddresses;
                Address[] requestedTargetAddrs =
                        ((cc != null) && (cc.length > 0))
                        ? getAddresses(cc) : new Address[0];
                Address[] newAddresses = new Address[replyAddresses.length
                        + requestedTargetAddrs.length];
                int count = 0;

                for (int i = 0; i < replyAddresses.length; i++) {
                    newAddresses[count++] = replyAddresses[i];
                }

                for (int i = 0; i < requestedTargetAddrs.length; i++) {
                    newAddresses[count++] = requestedTargetAddrs[i];
                }

                replyAddresses = newAddresses;
                type = "reply";
            } else if ((cc != null) && (cc.length > 0)) {
                // Forward mode also puts the original From addresses ahead of the cc targets, so
                // the sender receives a copy.
                replyAddresses = MessageUtils.getAllFrom(mesg);

                // add cc addresses to the sender
                replyAddresses = (replyAddresses == null) ? new Address[0]
                        : replyAddresses;

                Address[] requestedTargetAddrs = getAddresses(cc);

                Address[] newAddresses = new Address[replyAddresses.length + requestedTargetAddrs.length];
                int count = 0;

                for (int i = 0; i < replyAddresses.length; i++) {
                    newAddresses[count++] = replyAddresses[i];
                }

                for (int i = 0; i < requestedTargetAddrs.length; i++) {
                    newAddresses[count++] = requestedTargetAddrs[i];
                }

                replyAddresses = newAddresses;
                type = "forward";
            } else { // don't know to whom to send
                return;
            }

            if ((replyAddresses == null) || (replyAddresses.length == 0)) {
                // With no usable recipient the work ends here, leaving only this debug line.
                ApplicationModel.getInstance().debug
                        (new StringBuffer().append
                                ("AbstractFilter.replyMessage(")
                                .append(mesg.getSubject())
                                .append(",").append(reportSpammers).append(",")
                                .append(reply).append(",")
                                .append(text.length()).append(",")
                                .append(attachments.length).append(",")
                                .append(cc.length)
                                .append(") -- unable to reply -- to address length is zero")
                                .toString());
                return;
            }

            // now create report message
            Message replyMessage = mailer.newMessage();

            try {
                // In-Reply-To is copied from the original Message-ID. A missing Message-ID throws
                // before the ANSWERED flag is set, so such a message is not marked answered;
                // either failure is ignored.
                String messageID = mesg.getHeader("Message-ID")[0];

                if (messageID != null) {
                    replyMessage.setHeader("In-Reply-To", messageID);
                }

                mesg.setFlags(answeredFlag, true);
            } catch (Exception e) { /*ignore*/
            }

            InternetAddress from;

            if (reportSpammers) {
                // In report mode with the no-reply option on, the sender is the mailer's own
                // address with nospam glued to its front, so user@host becomes nospamuser@host.
                // The same address is written to Return-Path.
                if (ApplicationModel.getConfig()
                            .isAddNoreplyWhenReportingSpam()) {
                    from = new InternetAddress
                            (new StringBuffer().append("nospam")
                                    .append(mailer.getFromAddress()).toString());
                    replyMessage.setHeader("Return-Path",
                            new InternetAddress(new StringBuffer().append
                                    ("nospam").append(mailer.getFromAddress())
                                    .toString()).toString());
                } else {
                    from = new InternetAddress(mailer.getFromAddress());
                }
            } else {
                from = new InternetAddress(mailer.getFromAddress());
            }

            replyMessage.setFrom(from);
            // The subject depends on the mode: reports quote the original subject, replies get RE:
            // in front, and forwards keep it unchanged.
            if (reportSpammers) {
                replyMessage.setSubject(new StringBuffer()
                        .append("Reporting Spam: \"")
                        .append(mesg.getSubject()).append("\"")
                        .toString());
            } else if (reply) {
                replyMessage.setSubject(new StringBuffer().append("RE: ")
                        .append(mesg.getSubject()).toString());
            } else {
                replyMessage.setSubject(mesg.getSubject());
            }
            replyMessage.setSentDate(new java.util.Date());

            if (ApplicationModel.getConfig().isSendUserAgent()) {
                replyMessage.setHeader("X-Mailer", "PlexMailer 6.4.8");
            }

            // The body is composed in memory as bytes. writeString uses the platform default
            // charset, and message.toString() later decodes with the same charset.
            ByteArrayOutputStream message = new ByteArrayOutputStream(8192);

            if (text != null) {
                // The reference comparison holds because type was assigned this same literal, and
                // Java interns string literals. In report mode the text is cut at the configured
                // marker.
                if (type == "report") {
                    int idx = text.indexOf(PLEXMAILER_REPORT_MESSAGE);

                    if (idx != -1) {
                        text = text.substring(0, idx);
                    }
                }

                writeString(text, message);
                writeString("\n", message);
            }

            // Reports carry all headers and the raw source. Replies and forwards go through
            // copyMessage, which prefixes every line with > when replying.
            if (reportSpammers) {
                message.write(getMessageContentsForReport(mesg, false)
                        .getBytes());
            } else {
                copyMessage(mesg, message, reply);
            }

            // no attachments and is plain text, so don't do anything more
            if (((attachments == null) || (attachments.length == 0)) &&
                        mesg.isMimeType("text/plain")) {
                replyMessage.setText(message.toString());
            } else {
                Vector parts = new Vector();
                MimeBodyPart part = new MimeBodyPart();
                part.setText(message.toString());
                parts.addElement(part);

                // add other parts
                Object content = null;

                try {
                    content = mesg.getContent();
                } catch (Exception e) { /*ignore*/
                    try {
                        content = mesg.getInputStream();
                    } catch (IOException ioe) { /*ignore*/
                    }
                }

                if (content instanceof Multipart) {
                    // The original's body parts are reused one by one. They are later cast to
                    // MimeBodyPart, so every part of the original multipart must be a
                    // MimeBodyPart.
                    Multipart multi = (Multipart) content;
                    int count = multi.getCount();

                    for (int i = 0; i < count; i++) {
                        parts.addElement(multi.getBodyPart(i));
                    }
                } else if (mesg.isMimeType("multipart/*")) {
                    // The original message is wrapped in a message/rfc822 body part here, so it
                    // can be assembled with the other parts below.
                    MimeBodyPart msgPart = new MimeBodyPart();
                    msgPart.setContent(mesg, "message/rfc822");
                    parts.addElement(msgPart);
                }

                // attach requested files
                for (int i = 0; (attachments != null) && (i < attachments.length); i++) {
                    // Each file becomes its own part, named after the file. A file that cannot be
                    // attached is reported and skipped, and the others still go out.
                    try {
                        MimeBodyPart mbp = new MimeBodyPart();
                        FileDataSource fds = new FileDataSource(attachments[i]);
                        mbp.setDataHandler(new DataHandler(fds));
                        mbp.setFileName(fds.getName());
                        parts.addElement(mbp);
                    } catch (Throwable e) {
                        DispatcherSupport.getInstance().fireErrorEvent
                                (new StringBuffer()
                                .append("AbstractFilter.replyMessage: Unable to attach file ")
                                .append(attachments[i]).append(" in ").append(type).
                                toString(), e);
                    }
                }

                // The part order is: composed text, then the original parts or the wrapped
                // original, then the attached files.
                Multipart mp = new MimeMultipart();

                for (Enumeration e = parts.elements(); e.hasMoreElements();) {
                    mp.addBodyPart((MimeBodyPart) e.nextElement());
                }

                replyMessage.setContent(mp);
            }

            // Recipients are set last, after the content, and then the message is sent.
            replyMessage.setRecipients(Message.RecipientType.TO,
                    replyAddresses);
            mailer.send(replyMessage, false);
            ApplicationModel.getInstance().debug(new StringBuffer()
                    .append("replyMessage: Succeeded in ")
                    .append(type)
                    .append("ing to ").append(toString(replyAddresses))
                    .append(", subject ")
                    .append(replyMessage.getSubject()).append
                            (",reportSpammers=")
                    .append(reportSpammers)
                    .append(",reply=").append(reply)
                    .append(",replyMessage.length=")
                    .append(text.length())
                    .append(",attachments.length=")
                    .append(attachments.length)
                    .append(",cc=")
                    .append(cc.length).append(")")
                    .toString());

            // The follow-up reports run only after a successful send, each in its own try, so one
            // failing service does not stop the next. The IP comes from ipHolder, which
            // getAdminAddresses set to the last route address.
            if (reportSpammers) {
                try {
                    if (ipHolder.getValue() != null) {
                        String sourceIpInfo = OrbsFilter.reportToAll
                                (((InetAddress) ipHolder.getValue()).
                                getHostAddress());
                        ApplicationModel.getInstance().debug(sourceIpInfo);
                    }
                } catch (Throwable t) {
                    ApplicationModel.getInstance().log
                            ("AbstractFilter.replyMessage() failed to report source ip", t);
                }

                try {
                    if (
                            ApplicationModel.getConfig().isReportSpamRazor()) {
                        RazorClient.doReport(mesg);
                    }
                } catch (Throwable t) {
                    ApplicationModel.getInstance().log
                            ("AbstractFilter.replyMessage() failed to report to razor", t);
                }

                try {
                    if (ApplicationModel.getConfig()
                                .isReportSpamArchive()) {
                        reportSpamArchive(new Message[] { mesg },
                                new String[] { analysisReport });
                    }
                } catch (Throwable t) {
                    ApplicationModel.getInstance().log
                            ("AbstractFilter.replyMessage() failed to report to spamarchive.org", t);
                }
            }

            // Posting to newsgroups happens when the rule or the configuration asks for it. With a
            // null mailer, _postSpam picks the first usenet account, and it runs synchronously on
            // this thread.
            if (reportSpammers && (post ||
                        ApplicationModel.getConfig().isPostSpam())) {
                _postSpam(null, mesg, null, analysisReport,
                        abuseComplaint.toString());
            }
        } catch (Throwable e) {
            // Any other failure is logged; the finally block keeps the DebugTimer push balanced.
            ApplicationModel.getInstance().log
                    ("AbstractFilter.replyMessage() failed :", e);
        } finally {
            DebugTimer.getInstance().pop();
        }
    }

    /**
     * Checks the inputs and the archive switch, then sends on a new thread. _reportSpamArchive
     * repeats the same checks there because it can also be called directly.
     */
    public static void reportSpamArchive(final Message[] msgs,
                                         final String[] analysisReport) {
        if ((msgs == null) || (msgs.length == 0) ||
                    !ApplicationModel.getConfig().isReportSpamArchive()) {
            return;
        }

        ApplicationModel.newThread(new Runnable() {
                public void run() {
                    _reportSpamArchive(msgs, analysisReport);
                }
            });
    }

    /**
     * Sends the messages with their analysis reports to spamarchive.org
     */
    protected static void _reportSpamArchive(Message[] msgs,
                                             String[] analysisReport) {
        if ((msgs == null) || (msgs.length == 0) ||
                    !ApplicationModel.getConfig().isReportSpamArchive()) {
            return;
        }

        try {
            // now create report message
            Mailer mailer = AccountManager.getInstance().getDefaultAccount()
                    .getMailer();
            // The report is sent through the default account's mailer, with a sender at that
            // account's incoming domain.
            Message message = mailer.newMessage();
            message.setFrom(new InternetAddress(new StringBuffer()
                    .append("plexmailer@")
                    .append(mailer.getAccount()
                        .getIncomingDomain()).toString(), "PlexMailer"));
            message.setSubject("Automatic SPAM Reporting from PlexMailer");
            message.setSentDate(new java.util.Date());

            // get total size of messages
            int totalSize = 0;

            // The total sums getSize over all messages for the summary text; JavaMail returns -1
            // for a message whose size is unknown.
            for (int i = 0; i < msgs.length; i++) {
                totalSize += msgs[i].getSize();
            }

            Multipart mp = new MimeMultipart();

            // set first part
            MimeBodyPart mbp = new MimeBodyPart();
            StringBuffer sb = new StringBuffer();

            // Non-null analysis reports are concatenated, each followed by a blank line, below the
            // summary text; null entries are skipped.
            for (int i = 0; (analysisReport != null) && (i < analysisReport.length); i++) {
                if (analysisReport[i] != null) {
                    sb.append(new StringBuffer().append(analysisReport[i])
                            .append("\n\n").toString());
                }
            }

            // The summary text comes from a configured message format, filled with the program
            // name, a link, the message count and the total size.
            mbp.setText(new StringBuffer().append(ApplicationModel.getConfig
                        ().messageFormatWithKey
                        ("mailicep.gui.reportSpamArchiveHead",
                        new Object[] { "PlexMailer 6.4.8",
                        "http://www.mailer-vendor.example/software/mailer/index.html",
                        new Integer(msgs.length), new Integer(totalSize) }))
                    .append("\n").append(sb.toString())
                    .toString());
            mp.addBodyPart(mbp);

            // now attach messages to the remaining parts
            for (int i = 0; i < msgs.length; i++) {
                // Each spam message is serialised with writeTo and attached as a text part. The
                // file name combines the message's identity hash with its index, so names are
                // unique within one report.
                mbp = new MimeBodyPart();
                ByteArrayOutputStream os = new ByteArrayOutputStream(8192);
                msgs[i].writeTo(os);
                mbp.setText(os.toString());
                mbp.setFileName(new StringBuffer().append("SpamMessage_")
                        .append(System.identityHashCode(msgs[i])).
                        append("_").append(i).toString());
                mp.addBodyPart(mbp);
            }

            message.setContent(mp);

            message.setRecipients(Message.RecipientType.TO,
                    new Address[] { new InternetAddress
                    ("submitautomated@spamarchive.org") });
            mailer.send(message, true);
        } catch (Throwable e) {
            ApplicationModel.getInstance().log
                    ("AbstractFilter.replyMessage() failed to report to spamarchive.org", e);
        }
    }

    /**
     * Bare addresses separated by single spaces, with display names dropped by SmtpUtil.getEmail;
     * a null array yields the empty string.
     */
    public static String toString(Address[] addrs) {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; (addrs != null) && (i < addrs.length); i++) {
            if (i > 0) {
                sb.append(' ');
            }

            sb.append(SmtpUtil.getEmail(addrs[i]));
        }

        return sb.toString();
    }

    /**
     * Copies message and all its parts including attachments to output stream
     */
    public static void copyMessage(Part mesg, OutputStream out, boolean reply)
            throws IOException, MessagingException {
        // Print the headers if they exist
        for (Enumeration e = mesg.getAllHeaders(); e.hasMoreElements();) {
            // Headers are written first as name: value lines, each prefixed with > when quoting a
            // reply, in the order getAllHeaders returns them.
            Header header = (Header) e.nextElement();

            if (reply) {
                writeString(">", out);
            }

            writeString(
                    new StringBuffer().append(header.getName())
                    .append(": ").append(header.getValue()).append('\n')
                    .toString(), out);
        }

        // getInputStream yields the decoded body, which is wrapped in a buffer unless it already
        // is one.
        InputStream in = mesg.getInputStream();

        if (!(in instanceof BufferedInputStream)) {
            in = new BufferedInputStream(in);
        }

        // Check if the content is text/plain
        if (mesg.isMimeType("text/plain")) {
            // text/plain is read line by line with the platform default charset so that each line
            // can be quoted; line endings come out as a plain newline.
            BufferedReader reader =
                    new BufferedReader(new InputStreamReader(in));
            String line;

            do {
                line = reader.readLine();

                if (line == null) {
                    break;
                }

                if (reply) {
                    writeString(">", out);
                }

                writeString(new StringBuffer().append(line).append('\n')
                        .toString(), out);
            } while (line != null);
        } else // use raw method
         {
            // Other types are copied byte for byte, without quoting.
            int c;

            while ((c = in.read()) != -1) {
                out.write(c);
            }
        }

        Object content = null;

        try {
            // The content object is fetched separately for the type checks below; if decoding
            // fails, the raw stream takes its place.
            content = mesg.getContent();
        } catch (Exception e) { // cannot decode
            try {
                content = mesg.getInputStream();
            } catch (IOException e1) { /*ignore*/
            }
        }

        // text/plain and multipart need nothing more here. message/rfc822 recurses with the same
        // reply flag, so nested messages are quoted too.
        if (mesg.isMimeType("text/plain") || mesg.isMimeType("multipart/*")) {
            ;
        } else if (mesg.isMimeType("message/rfc822")) {
            copyMessage((Part) content, out, reply);
        } else {
            // Remaining types are written according to the content's class: strings and streams
            // directly, nested Message objects recursively, and anything else through toString
            // after a debug line.
            if (content instanceof String) {
                writeString((String) content, out);
            } else if (content instanceof InputStream) {
                int c;
                InputStream cis = (InputStream) content;

                while ((c = cis.read()) != -1) {
                    out.write(c);
                }
            } else if (content instanceof Multipart) {
                ;
            } else if (content instanceof Message) {
                copyMessage((Part) content, out, reply);
            } else {
                ApplicationModel.getInstance().debug
                        (new StringBuffer()
                                .append("AbstractFilter.copyMessage: Unknown content type ")
                                .append(mesg.getContentType()).toString());
                writeString(content.toString(), out);
            }
        }
    }

    /**
     * extracts host name from email
     */
    public static String getHost(Address address)
            throws UnknownHostException {
        // Works on the bare address from SmtpUtil.getEmail, so a display name never reaches the
        // host split.
        return getHost(SmtpUtil.getEmail(address));
    }

    /**
     * extracts host name from email
     */
    public static String getHost(String email)
            throws UnknownHostException {
        int index = email.indexOf('@');

        if (index == -1) // don't know
        {
            return email;
        } else {
            return email.substring(index + 1);
        }
    }

    /**
     * Distinct host parts of the given addresses, in first-seen order. Duplicates are found by
     * exact string equality, so hosts that differ only in case are kept separately. A null or
     * empty array gives an empty array.
     */
    public static String[] getHosts(Address[] froms) {
        if ((froms == null) || (froms.length == 0)) {
            return new String[0];
        }

        Vector hosts = new Vector();

        try {
            for (int i = 0; i < froms.length; i++) {
                String host = null;

                try {
                    // An address whose host cannot be taken is skipped.
                    host = getHost(froms[i]);
                } catch (Throwable t) { /*ignore*/
                }

                if ((host != null) && (hosts.indexOf(host) == -1)) {
                    hosts.addElement(host);
                }
            }
        } catch (Throwable t) {
            ApplicationModel.getInstance().log(new StringBuffer().append
                    (AbstractFilter.class.getName()).append(".getHosts() failed")
                    .toString(), t);
        }

        String[] result = new String[hosts.size()];
        hosts.copyInto(result);

        return result;
    }

    /**
     * Converts received header messages into a string
     */
    public static String receivedToString(Message mesg) {
        // Each Received value on its own line. With no Received header, getHeader returns null,
        // the loop throws, the error is ignored, and the empty string results.
        StringBuffer sb = new StringBuffer(256);

        try {
            String[] hders = mesg.getHeader("Received");

            for (int i = 0; i < hders.length; i++) {
                sb.append(new StringBuffer().append(hders[i]).append("\n")
                        .toString());
            }
        } catch (Throwable t) { /*ignore*/
        }

        return sb.toString();
    }

    /**
     * returns hosts to contact for the given address
     */
    public static String[] getHostForEmail(InetAddress address) {
        // Prefers a host name confirmed in both directions: it must look valid, resolve forward to
        // the same IP, and the IP must resolve back to the same name, compared ignoring case.
        // Failing that, the mail exchangers of the reverse name are returned, and as a last resort
        // the bare IP text.
        try {
            String addr = address.getHostName();

            if (isValidHost(addr)) {
                if (
                        (NetFacade.getByName(addr).getHostAddress()
                        .equals(address.getHostAddress())) &&
                        (NetFacade.getByName(address.getHostAddress())
                        .getHostName().equalsIgnoreCase(addr))) {
                    return new String[] { address.getHostName() };
                }
            }
        } catch (Throwable t) { /*ignore*/
        }

        String[] exchanges = null;

        try {
            // A lookup failure leaves exchanges null, so the method falls through to the IP
            // string.
            exchanges = NetFacade.getMailExchanger(address.getHostName());
        } catch (Throwable t) { /*ignore*/
        }

        if ((exchanges != null) && (exchanges.length > 0)) {
            return exchanges;
        }

        return new String[] { address.getHostAddress() };
    }

    /**
     * Collects contact hosts, starting with the originating hop and then adding any other hop
     * named by one of the blocklist checks, and resolves them to addresses with
     * getAdminAddresses(Vector). Complaint lines go to abuseComplaint and the originating IP to
     * ipHolder, each only when the holder is non-null.
     */
    public static Address[] getAdminAddresses(Message mesg,
                                              ObjectHolder ipHolder,
                                              StringBuffer abuseComplaint)
            throws AddressException {
        Vector hosts = new Vector();
        InetAddress lastIp = null;

        try {
            DebugTimer.getInstance().push("AbstractFilter.getAdminAddresses");

            if (ipHolder != null) {
                // Cleared first, so a failure before the route is known leaves no stale IP for the
                // caller.
                ipHolder.setValue(null);
            }

            // get first useful IP address
            ArrayList reportLogs = new ArrayList();
            ArrayList warnings = new ArrayList();
            ArrayList tmpMalformedReceivedHeaders = new ArrayList();
            StringBuffer holeLocation = new StringBuffer();

            // get route ips
            InetAddress[] addresses =
                getRouteIPs(mesg, reportLogs, warnings,
                    tmpMalformedReceivedHeaders);

            // getRouteIPs lists hops in Received-header order, so the last element is the hop
            // furthest from this machine and is treated as the source.
            if ((addresses != null) && (addresses.length > 0)) {
                // the last route address is the originating host
                if (ipHolder != null) {
                    ipHolder.setValue(addresses[addresses.length - 1]);
                }

                lastIp = addresses[addresses.length - 1];

                // Contact hosts for the source come from getHostForEmail: a confirmed host name,
                // its mail exchangers, or the bare IP.
                String[] admins = getHostForEmail(addresses[addresses.length
                            - 1]);

                for (int j = 0; (admins != null) && (j < admins.length); j++) {
                    hosts.addElement(admins[j]);
                }

                // complain source host
                if (abuseComplaint != null) {
                    abuseComplaint.append(new StringBuffer().append
                            (ApplicationModel.getConfig().
                            messageFormatWithKey
                            ("mailicep.gui.complain_source",
                            new Object[] { addresses[addresses.length - 1] }))
                            .append(ConfigManager.lineSeparator)
                            .toString());
                }

                // traverse the rest of the hill and check it for known BLs
                // if yes then complain about them too
                for (int i = 0; i < (addresses.length - 1); i++) {
                    // check for DSSL
                    if (DsslFilter.isDsslHost(addresses[i].getHostAddress())) {
                        // Every other hop is checked against the lists in a fixed order, and only
                        // the first list that names it is used. Its contact hosts are added only
                        // when none of them has been collected yet, and only then is a complaint
                        // line written. The same pattern repeats in every branch below, with the
                        // list's label as the second format argument.
                        admins = getHostForEmail(addresses[i]);
                        boolean alreadyExists = false;

                        for (int j = 0; (admins != null) && (j < admins.length); j++) {
                            if (hosts.indexOf(admins[j]) != -1) {
                                alreadyExists = true;

                                break;
                            }
                        }

                        if (!alreadyExists) {
                            for (int j = 0; (admins != null) &&
                                        (j < admins.length); j++) {
                                hosts.addElement(admins[j]);
                            }

                            if (abuseComplaint != null) {
                                abuseComplaint.append(new StringBuffer()
                                        .append(ApplicationModel.getConfig().
                                        messageFormatWithKey("mailicep.gui.complain_hole",
                                        new Object[] { addresses[i], "DSSL" }))
                                        .append(ConfigManager.lineSeparator)
                                        .toString());
                            }
                        }
                        // check for blackhole
                    } else if (BlackholeFilter.isBlackholeHost(
                                addresses[i].getHostAddress(), holeLocation,
                                ApplicationModel.getConfig().getBlackholePolicy())) {
                        // The blackhole check takes the configured policy and writes the matching
                        // location into holeLocation, which is then used as the label instead of a
                        // fixed name.
                        admins = getHostForEmail(addresses[i]);
                        boolean alreadyExists = false;

                        for (int j = 0; (admins != null) && (j < admins.length); j++) {
                            if (hosts.indexOf(admins[j]) != -1) {
                                alreadyExists = true;

                                break;
                            }
                        }

                        if (!alreadyExists) {
                            for (int j = 0; (admins != null) &&
                                        (j < admins.length); j++) {
                                hosts.addElement(admins[j]);
                            }

                            if (abuseComplaint != null) {
                                abuseComplaint.append(new StringBuffer()
                                        .append(ApplicationModel.getConfig().
                                        messageFormatWithKey("mailicep.gui.complain_hole",
                                        new Object[] {
                                            addresses[i], holeLocation
                                        })).append(ConfigManager.lineSeparator)
                                        .toString());
                            }
                        }
                        // check for dsbl
                    } else if (DsblFilter.isDsblHost(
                                addresses[i].getHostAddress())) {
                        // Reached only for hops that matched neither the DSSL nor the blackhole
                        // check; same dedup and complaint pattern, with label DSBL.
                        admins = getHostForEmail(addresses[i]);
                        boolean alreadyExists = false;

                        for (int j = 0; (admins != null) && (j < admins.length); j++) {
                            if (hosts.indexOf(admins[j]) != -1) {
                                alreadyExists = true;

                                break;
                            }
                        }

                        if (!alreadyExists) {
                            for (int j = 0; (admins != null) &&
                                        (j < admins.length); j++) {
                                hosts.addElement(admins[j]);
                            }

                            if (abuseComplaint != null) {
                                abuseComplaint.append(new StringBuffer()
                                        .append(ApplicationModel.getConfig().
                                        messageFormatWithKey("mailicep.gui.complain_hole",
                                        new Object[] { addresses[i], "DSBL" }))
                                        .append(ConfigManager.lineSeparator)
                                        .toString());
                            }
                        }
                        // check for dnsbl
                    } else if (DnsblFilter.isDnsblHost(
                                addresses[i].getHostAddress())) {
                        // DNSBL branch, tried only after the three checks above failed; same
                        // pattern.
                        admins = getHostForEmail(addresses[i]);
                        boolean alreadyExists = false;

                        for (int j = 0; (admins != null) && (j < admins.length); j++) {
                            if (hosts.indexOf(admins[j]) != -1) {
                                alreadyExists = true;

                                break;
                            }
                        }

                        if (!alreadyExists) {
                            for (int j = 0; (admins != null) &&
                                        (j < admins.length); j++) {
                                hosts.addElement(admins[j]);
                            }

                            if (abuseComplaint != null) {
                                abuseComplaint.append(new StringBuffer()
                                        .append(ApplicationModel.getConfig().
                                        messageFormatWithKey("mailicep.gui.complain_hole",
                                        new Object[] { addresses[i], "DNSBL" }))
                                        .append(ConfigManager.lineSeparator)
                                        .toString());
                            }
                        }
                        // check for spews
                    } else if (SpewsFilter.isSpewsHost(
                                addresses[i].getHostAddress())) {
                        // SPEWS branch with the same dedup rule: a hop whose contacts are already
                        // known adds neither hosts nor a complaint line.
                        admins = getHostForEmail(addresses[i]);
                        boolean alreadyExists = false;

                        for (int j = 0; (admins != null) && (j < admins.length); j++) {
                            if (hosts.indexOf(admins[j]) != -1) {
                                alreadyExists = true;

                                break;
                            }
                        }

                        if (!alreadyExists) {
                            for (int j = 0; (admins != null) &&
                                        (j < admins.length); j++) {
                                hosts.addElement(admins[j]);
                            }

                            if (abuseComplaint != null) {
                                abuseComplaint.append(new StringBuffer()
                                        .append(ApplicationModel.getConfig().
                                        messageFormatWithKey("mailicep.gui.complain_hole",
                                        new Object[] { addresses[i], "SPEWS" }))
                                        .append(ConfigManager.lineSeparator)
                                        .toString());
                            }
                        }
                        // check for fiveten
                    } else if (FivetenFilter.isFivetenHost(
                                addresses[i].getHostAddress())) {
                        // Five-ten branch, labelled FIVE-TEN in the complaint.
                        admins = getHostForEmail(addresses[i]);
                        boolean alreadyExists = false;

                        for (int j = 0; (admins != null) && (j < admins.length); j++) {
                            if (hosts.indexOf(admins[j]) != -1) {
                                alreadyExists = true;

                                break;
                            }
                        }

                        if (!alreadyExists) {
                            for (int j = 0; (admins != null) &&
                                        (j < admins.length); j++) {
                                hosts.addElement(admins[j]);
                            }

                            if (abuseComplaint != null) {
                                abuseComplaint.append(new StringBuffer()
                                        .append(ApplicationModel.getConfig().
                                        messageFormatWithKey("mailicep.gui.complain_hole",
                                        new Object[] {
                                            addresses[i], "FIVE-TEN"
                                        })).append(ConfigManager.lineSeparator)
                                        .toString());
                            }
                        }
                        // check for rfcignorant
                    } else if (RfcignorantFilter.isRfcignorantHost(
                                addresses[i].getHostAddress())) {
                        // RfcignorantFilter branch, labelled RFC-IGNORANT.
                        admins = getHostForEmail(addresses[i]);
                        boolean alreadyExists = false;

                        for (int j = 0; (admins != null) && (j < admins.length); j++) {
                            if (hosts.indexOf(admins[j]) != -1) {
                                alreadyExists = true;

                                break;
                            }
                        }

                        if (!alreadyExists) {
                            for (int j = 0; (admins != null) &&
                                        (j < admins.length); j++) {
                                hosts.addElement(admins[j]);
                            }

                            if (abuseComplaint != null) {
                                abuseComplaint.append(new StringBuffer()
                                        .append(ApplicationModel.getConfig().
                                        messageFormatWithKey("mailicep.gui.complain_hole",
                                        new Object[] {
                                            addresses[i], "RFC-IGNORANT"
                                        })).append(ConfigManager.lineSeparator)
                                        .toString());
                            }
                        }
                    } // end rfc ignorant check
                    else if (VisiFilter.isVisiHost(
                                addresses[i].getHostAddress())) {
                        // VisiFilter branch, labelled VISI-RSL.
                        admins = getHostForEmail(addresses[i]);
                        boolean alreadyExists = false;

                        for (int j = 0; (admins != null) && (j < admins.length); j++) {
                            if (hosts.indexOf(admins[j]) != -1) {
                                alreadyExists = true;

                                break;
                            }
                        }

                        if (!alreadyExists) {
                            for (int j = 0; (admins != null) &&
                                        (j < admins.length); j++) {
                                hosts.addElement(admins[j]);
                            }

                            if (abuseComplaint != null) {
                                abuseComplaint.append(new StringBuffer()
                                        .append(ApplicationModel.getConfig().
                                        messageFormatWithKey("mailicep.gui.complain_hole",
                                        new Object[] {
                                            addresses[i], "VISI-RSL"
                                        })).append(ConfigManager.lineSeparator)
                                        .toString());
                            }
                        }
                    } // end visi
                    else if (Mbit2Filter.isMbit2Host(
                                addresses[i].getHostAddress())) {
                        // Mbit2Filter branch, labelled 2MBIT.
                        admins = getHostForEmail(addresses[i]);
                        boolean alreadyExists = false;

                        for (int j = 0; (admins != null) && (j < admins.length); j++) {
                            if (hosts.indexOf(admins[j]) != -1) {
                                alreadyExists = true;

                                break;
                            }
                        }

                        if (!alreadyExists) {
                            for (int j = 0; (admins != null) &&
                                        (j < admins.length); j++) {
                                hosts.addElement(admins[j]);
                            }

                            if (abuseComplaint != null) {
                                abuseComplaint.append(new StringBuffer()
                                        .append(ApplicationModel.getConfig().
                                        messageFormatWithKey("mailicep.gui.complain_hole",
                                        new Object[] { addresses[i], "2MBIT" }))
                                        .append(ConfigManager.lineSeparator)
                                        .toString());
                            }
                        }
                    } // end mbit2
                    else if (SpamcopFilter.isSpamcopHost(
                                addresses[i].getHostAddress())) {
                        // SpamcopFilter branch, labelled SPAMCOP.
                        admins = getHostForEmail(addresses[i]);
                        boolean alreadyExists = false;

                        for (int j = 0; (admins != null) && (j < admins.length); j++) {
                            if (hosts.indexOf(admins[j]) != -1) {
                                alreadyExists = true;

                                break;
                            }
                        }

                        if (!alreadyExists) {
                            for (int j = 0; (admins != null) &&
                                        (j < admins.length); j++) {
                                hosts.addElement(admins[j]);
                            }

                            if (abuseComplaint != null) {
                                abuseComplaint.append(new StringBuffer()
                                        .append(ApplicationModel.getConfig().
                                        messageFormatWithKey("mailicep.gui.complain_hole",
                                        new Object[] {
                                            addresses[i], "SPAMCOP"
                                        })).append(ConfigManager.lineSeparator)
                                        .toString());
                            }
                        }
                    } // end spamcop
                    else if (MonkeysFilter.isMonkeysHost(
                                addresses[i].getHostAddress())) {
                        // MonkeysFilter branch, labelled MONKEYS.
                        admins = getHostForEmail(addresses[i]);
                        boolean alreadyExists = false;

                        for (int j = 0; (admins != null) && (j < admins.length); j++) {
                            if (hosts.indexOf(admins[j]) != -1) {
                                alreadyExists = true;

                                break;
                            }
                        }

                        if (!alreadyExists) {
                            for (int j = 0; (admins != null) &&
                                        (j < admins.length); j++) {
                                hosts.addElement(admins[j]);
                            }

                            if (abuseComplaint != null) {
                                abuseComplaint.append(new StringBuffer()
                                        .append(ApplicationModel.getConfig().
                                        messageFormatWithKey("mailicep.gui.complain_hole",
                                        new Object[] {
                                            addresses[i], "MONKEYS"
                                        })).append(ConfigManager.lineSeparator)
                                        .toString());
                            }
                        }
                    } // end monkeys
                    else if (SblFilter.isSblHost(
                                addresses[i].getHostAddress())) {
                        // SblFilter branch, labelled SBL.
                        admins = getHostForEmail(addresses[i]);
                        boolean alreadyExists = false;

                        for (int j = 0; (admins != null) && (j < admins.length); j++) {
                            if (hosts.indexOf(admins[j]) != -1) {
                                alreadyExists = true;

                                break;
                            }
                        }

                        if (!alreadyExists) {
                            for (int j = 0; (admins != null) &&
                                        (j < admins.length); j++) {
                                hosts.addElement(admins[j]);
                            }

                            if (abuseComplaint != null) {
                                abuseComplaint.append(new StringBuffer()
                                        .append(ApplicationModel.getConfig().
                                        messageFormatWithKey("mailicep.gui.complain_hole",
                                        new Object[] { addresses[i], "SBL" }))
                                        .append(ConfigManager.lineSeparator)
                                        .toString());
                            }
                        }
                    } // end Sbl check
                    else if (DulFilter.isDulHost(
                                addresses[i].getHostAddress())) {
                        // DulFilter branch, labelled DUL. The extra DUL recipient further down
                        // concerns only the source hop and is independent of this check.
                        admins = getHostForEmail(addresses[i]);
                        boolean alreadyExists = false;

                        for (int j = 0; (admins != null) && (j < admins.length); j++) {
                            if (hosts.indexOf(admins[j]) != -1) {
                                alreadyExists = true;

                                break;
                            }
                        }

                        if (!alreadyExists) {
                            for (int j = 0; (admins != null) &&
                                        (j < admins.length); j++) {
                                hosts.addElement(admins[j]);
                            }

                            if (abuseComplaint != null) {
                                abuseComplaint.append(new StringBuffer()
                                        .append(ApplicationModel.getConfig().
                                        messageFormatWithKey("mailicep.gui.complain_hole",
                                        new Object[] { addresses[i], "DUL" }))
                                        .append(ConfigManager.lineSeparator)
                                        .toString());
                            }
                        }
                    } // end Dul check
                    else if (JesipFilter.isJesipHost(
                                addresses[i].getHostAddress())) {
                        // JesipFilter branch, labelled JESIP.
                        admins = getHostForEmail(addresses[i]);
                        boolean alreadyExists = false;

                        for (int j = 0; (admins != null) && (j < admins.length); j++) {
                            if (hosts.indexOf(admins[j]) != -1) {
                                alreadyExists = true;

                                break;
                            }
                        }

                        if (!alreadyExists) {
                            for (int j = 0; (admins != null) &&
                                        (j < admins.length); j++) {
                                hosts.addElement(admins[j]);
                            }

                            if (abuseComplaint != null) {
                                abuseComplaint.append(new StringBuffer()
                                        .append(ApplicationModel.getConfig().
                                        messageFormatWithKey("mailicep.gui.complain_hole",
                                        new Object[] { addresses[i], "JESIP" }))
                                        .append(ConfigManager.lineSeparator)
                                        .toString());
                            }
                        }
                    } // end Jesip check
                    else if (IgnorantFilter.isIgnorantHost(
                                addresses[i].getHostAddress())) {
                        // IgnorantFilter branch; it uses the same RFC-IGNORANT label as the
                        // RfcignorantFilter branch, so the two cannot be told apart in the
                        // complaint text.
                        admins = getHostForEmail(addresses[i]);
                        boolean alreadyExists = false;

                        for (int j = 0; (admins != null) && (j < admins.length); j++) {
                            if (hosts.indexOf(admins[j]) != -1) {
                                alreadyExists = true;

                                break;
                            }
                        }

                        if (!alreadyExists) {
                            for (int j = 0; (admins != null) &&
                                        (j < admins.length); j++) {
                                hosts.addElement(admins[j]);
                            }

                            if (abuseComplaint != null) {
                                abuseComplaint.append(new StringBuffer()
                                        .append(ApplicationModel.getConfig().
                                        messageFormatWithKey("mailicep.gui.complain_hole",
                                        new Object[] {
                                            addresses[i], "RFC-IGNORANT"
                                        })).append(ConfigManager.lineSeparator)
                                        .toString());
                            }
                        }
                    }
                    // check for orbs
                    else if (OrbsFilter.isOrbsHost(
                                addresses[i].getHostAddress(), holeLocation)) {
                        // OrbsFilter branch. Like the blackhole check, it writes its location into
                        // holeLocation, which becomes the label.
                        admins = getHostForEmail(addresses[i]);
                        boolean alreadyExists = false;

                        for (int j = 0; (admins != null) && (j < admins.length); j++) {
                            if (hosts.indexOf(admins[j]) != -1) {
                                alreadyExists = true;

                                break;
                            }
                        }

                        if (!alreadyExists) {
                            for (int j = 0; (admins != null) &&
                                        (j < admins.length); j++) {
                                hosts.addElement(admins[j]);
                            }

                            if (abuseComplaint != null) {
                                abuseComplaint.append(new StringBuffer()
                                        .append(ApplicationModel.getConfig().
                                        messageFormatWithKey("mailicep.gui.complain_hole",
                                        new Object[] {
                                            addresses[i], holeLocation
                                        })).append(ConfigManager.lineSeparator)
                                        .toString());
                            }
                        }
                    }
                    // check for rbl
                    else if (RblFilter.isRblHost(
                                addresses[i].getHostAddress())) {
                        // RblFilter branch, labelled RBL.
                        admins = getHostForEmail(addresses[i]);
                        boolean alreadyExists = false;

                        for (int j = 0; (admins != null) && (j < admins.length); j++) {
                            if (hosts.indexOf(admins[j]) != -1) {
                                alreadyExists = true;

                                break;
                            }
                        }

                        if (!alreadyExists) {
                            for (int j = 0; (admins != null) &&
                                        (j < admins.length); j++) {
                                hosts.addElement(admins[j]);
                            }

                            if (abuseComplaint != null) {
                                abuseComplaint.append(new StringBuffer()
                                        .append(ApplicationModel.getConfig().
                                        messageFormatWithKey("mailicep.gui.complain_hole",
                                        new Object[] { addresses[i], "RBL" }))
                                        .append(ConfigManager.lineSeparator)
                                        .toString());
                            }
                        }
                    }
                    // check for rss
                    else if (RssFilter.isRssHost(
                                addresses[i].getHostAddress())) {
                        // RssFilter branch, the last check; a hop matching none of the lists adds
                        // nothing.
                        admins = getHostForEmail(addresses[i]);
                        boolean alreadyExists = false;

                        for (int j = 0; (admins != null) && (j < admins.length); j++) {
                            if (hosts.indexOf(admins[j]) != -1) {
                                alreadyExists = true;

                                break;
                            }
                        }

                        if (!alreadyExists) {
                            for (int j = 0; (admins != null) &&
                                        (j < admins.length); j++) {
                                hosts.addElement(admins[j]);
                            }

                            if (abuseComplaint != null) {
                                abuseComplaint.append(new StringBuffer()
                                        .append(ApplicationModel.getConfig().
                                        messageFormatWithKey("mailicep.gui.complain_hole",
                                        new Object[] { addresses[i], "RSS" }))
                                        .append(ConfigManager.lineSeparator)
                                        .toString());
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            ApplicationModel.getInstance().log
                    ("AbstractFilter.getAdminAddresses() failed:", t);
        } finally {
            DebugTimer.getInstance().pop();
        }

        // Hosts are resolved to addresses outside the try, so an AddressException from that step
        // reaches the caller.
        Address[] result = getAdminAddresses(hosts);

        // dialup hosts that are not listed in DUL are reported to DUL as well
        try {
            // A source whose reverse name contains dialup, but which DulFilter does not list, gets
            // one extra recipient for DUL reporting appended to the end of the result. getHostName
            // is called again here.
            if ((lastIp != null) && (lastIp.getHostName().indexOf("dialup") != -1)) {
                if (!DulFilter.isDulHost(lastIp.getHostAddress())) {
                    Address[] temp = new Address[result.length + 1];

                    for (int i = 0; i < result.length; i++) {
                        temp[i] = result[i];
                    }

                    temp[temp.length - 1] = new InternetAddress("dul@mail-abuse.org");

                    return temp;
                }
            }
        } catch (Exception e) {
            ApplicationModel.getInstance().log(new StringBuffer().append
                    ("getAdminAddresses failed for checking DUL ").append
                    (lastIp).toString(), e);
        }

        return result;
    }

    /**
     * Copies the array into a Vector; null gives an empty result.
     */
    public static Address[] getAdminAddresses(String[] hosts)
            throws AddressException {
        Vector v = new Vector();

        for (int i = 0; (hosts != null) && (i < hosts.length); i++) {
            v.addElement(hosts[i]);
        }

        return getAdminAddresses(v);
    }

    /**
     * For each host, tries sources in order until one yields contacts: the abuse-contact lookup
     * for the host, the same lookup for each mail exchanger's domain and then for the SOA admin's
     * domain, then whois for each exchanger, for the host, and for the SOA admin. Found addresses
     * are deduplicated by bare address, and registry addresses are dropped. A host with no result
     * instead gets the abuse@ and postmaster@ mailboxes that SmtpUtil.emailExists accepts, probed
     * for the host, the SOA admin and the first exchanger.
     */
    public static Address[] getAdminAddresses(Vector hosts)
            throws AddressException {
        try {
            DebugTimer.getInstance().push("AbstractFilter.getAdminAddresses()");

            // The dedup key is the bare address from SmtpUtil.getEmail, so one mailbox with
            // different display names is added only once, across all hosts.
            Hashtable unique = new Hashtable();
            Vector result = new Vector();

            for (Enumeration e = hosts.elements(); e.hasMoreElements();) {
                String host = (String) e.nextElement();

                String[] email = null;
                String[] xchange = null;
                String soaAdmin = null;

                email = NetFacade.getAdminAddressFromAbuseNet(host);

                // if we didn't find it in abuse.net, check abuse.net for the mail exchangers' domains
                if ((email == null) || (email.length == 0)) {
                    try {
                        xchange = null;
                        xchange = NetFacade.getMailExchanger(host);

                        if (xchange != null) {
                            for (int i = 0; i < xchange.length; i++) {
                                // The loop stops at the first non-null answer, even if it is an
                                // empty array. The following steps also test for an empty array,
                                // so they still run in that case.
                                email = NetFacade.getAdminAddressFromAbuseNet
                                        (getDomain(xchange[i]));

                                if (email != null) {
                                    break;
                                }
                            }
                        }
                    } catch (Throwable t) { /*ignore*/
                    }
                }

                // check contact from soa record
                if ((email == null) || (email.length == 0)) {
                    try {
                        DnsUtil.SOA soa = NetFacade.getSoa(host);

                        if (soa != null) {
                            // soaAdmin keeps the SOA admin value for the later whois and mailbox
                            // probes.
                            soaAdmin = soa.admin;
                            getDomain(soaAdmin);
                            email = NetFacade.getAdminAddressFromAbuseNet(getDomain(soaAdmin));
                        }
                    } catch (Throwable t) { /*ignore*/
                    }
                }

                if (((email == null) || (email.length == 0)) &&
                            (xchange != null)) {
                    for (int i = 0; i < xchange.length; i++) {
                        email = NetFacade.getEmailUsingWhois(xchange[i]);

                        if ((email != null) && (email.length > 0)) {
                            break;
                        }
                    }
                }

                // try looking to whois
                if ((email == null) || (email.length == 0)) {
                    email = NetFacade.getEmailUsingWhois(host);
                }

                // check soa record
                if (((email == null) || (email.length == 0)) && (soaAdmin !=
                            null)) {
                    email = NetFacade.getEmailUsingWhois(soaAdmin);
                }

                if ((email != null) && (email.length > 0)) {
                    for (int i = 0; i < email.length; i++) {
                        // Only the first address parsed from each entry is used, parsed
                        // non-strictly; a parse failure propagates as AddressException.
                        InternetAddress address = InternetAddress.parse(email[i], false)[0];
                        String addressStr = SmtpUtil.getEmail(address);

                        if ((unique.get(addressStr) == null) &&
                                    (!isIcannEmail(addressStr))) {
                            unique.put(addressStr, address);
                            result.addElement(address);
                        }
                    }
                } else {
                    try {
                        // check abuse/postmaster for host
                        if (SmtpUtil.emailExists("abuse@" + host) != null) {
                            InternetAddress address = new InternetAddress
                                    ("abuse@" + host);
                            String addressStr = SmtpUtil.getEmail(address);

                            if ((unique.get(addressStr) == null) &&
                                        (!isIcannEmail(addressStr))) {
                                unique.put(addressStr, address);
                                result.addElement(address);
                            }
                        }

                        if (SmtpUtil.emailExists("postmaster@" + host) != null) {
                            InternetAddress address = new InternetAddress
                                    ("postmaster@" + host);
                            String addressStr = SmtpUtil.getEmail(address);

                            if ((unique.get(addressStr) == null) &&
                                        (!isIcannEmail(addressStr))) {
                                unique.put(addressStr, address);
                                result.addElement(address);
                            }
                        }
                    } catch (Throwable t) { /*ignore*/
                    }

                    try {
                        // check abuse/postmaster for soa admin
                        if ((soaAdmin != null) &&
                                    (SmtpUtil.emailExists("abuse@" + soaAdmin) != null)) {
                            InternetAddress address = new InternetAddress
                                    ("abuse@" + soaAdmin);
                            String addressStr = SmtpUtil.getEmail(address);

                            if ((unique.get(addressStr) == null) &&
                                        (!isIcannEmail(addressStr))) {
                                unique.put(addressStr, address);
                                result.addElement(address);
                            }
                        }

                        if ((soaAdmin != null) &&
                                    (SmtpUtil.emailExists("postmaster@" + soaAdmin) != null)) {
                            InternetAddress address = new InternetAddress
                                    ("postmaster@" + soaAdmin);
                            String addressStr = SmtpUtil.getEmail(address);

                            if ((unique.get(addressStr) == null) &&
                                        (!isIcannEmail(addressStr))) {
                                unique.put(addressStr, address);
                                result.addElement(address);
                            }
                        }
                    } catch (Throwable t) { /*ignore*/
                    }

                    try {
                        // check abuse/postmaster for mx record
                        if ((xchange != null) &&
                                    (SmtpUtil.emailExists("abuse@" + xchange[0]) != null)) {
                            // Only the first mail exchanger is probed.
                            InternetAddress address = new InternetAddress
                                    ("abuse@" + xchange[0]);
                            String addressStr = SmtpUtil.getEmail(address);

                            if ((unique.get(addressStr) == null) &&
                                        (!isIcannEmail(addressStr))) {
                                unique.put(addressStr, address);
                                result.addElement(address);
                            }
                        }

                        if ((xchange != null) &&
                                    (SmtpUtil.emailExists("postmaster@" + xchange[0]) != null)) {
                            InternetAddress address = new InternetAddress
                                    ("postmaster@" + xchange[0]);
                            String addressStr = SmtpUtil.getEmail(address);

                            if ((unique.get(addressStr) == null) &&
                                        (!isIcannEmail(addressStr))) {
                                unique.put(addressStr, address);
                                result.addElement(address);
                            }
                        }
                    } catch (Throwable t) { /*ignore*/
                    }
                }
            }

            // The result follows the host order and, within a host, the order in which its
            // contacts were found.
            Address[] addrs = new Address[result.size()];
            result.copyInto(addrs);

            return addrs;
        } finally {
            DebugTimer.getInstance().pop();
        }
    }

    /**
     * returns addresses matching input
     */
    public static Address[] getAddresses(String addrs) throws AddressException {
        // A null or empty string gives an empty array; otherwise the single string goes through
        // the array form.
        if ((addrs == null) || (addrs.length() == 0)) {
            return new Address[0];
        }

        return getAddresses(new String[] { addrs });
    }

    /**
     * returns addresses matching input
     */
    public static Address[] getAddresses(String[] addrs)
            throws AddressException {
        if ((addrs == null) || (addrs.length == 0)) {
            return new Address[0];
        }

        Vector v = new Vector();

        for (int i = 0; i < addrs.length; i++) {
            // Commas, semicolons and colons become spaces, and the string is parsed non-strictly,
            // which accepts space-separated addresses; two addresses separated by a semicolon
            // therefore give two entries. The cleaned string is written back into the caller's
            // array.
            addrs[i] = addrs[i].replace(',', ' ').replace(';', ' ').
                    replace(':', ' ');

            // A string the parser rejects throws AddressException out of this method, and any
            // entries already parsed are discarded.
            InternetAddress[] as = InternetAddress.parse(addrs[i], false);

            for (int j = 0; j < as.length; j++) {
                v.addElement(as[j]);
            }
        }

        Address[] result = new Address[v.size()];
        v.copyInto(result);

        return result;
    }

    /**
     * The originating IP is the last route address. fakeIpHolder is set true when getRouteIPs
     * filed any report-log entry, meaning a hop it could not verify or resolve. RuntimeExceptions
     * pass through to the caller; other failures are logged and give null.
     */
    public static InetAddress getOriginatingIp(Message msg,
                                               BooleanHolder fakeIpHolder) {
        try {
            DebugTimer.getInstance().push("AbstractFilter.getOriginatingIp");

            ArrayList reportLogs = new ArrayList();
            InetAddress[] routeIps = getRouteIPs(msg, reportLogs,
                    new ArrayList(), new ArrayList());

            if (fakeIpHolder != null) {
                fakeIpHolder.setValue(reportLogs.size() > 0);
            }

            if ((routeIps != null) && (routeIps.length > 0)) {
                return routeIps[routeIps.length - 1];
            }

            return null;
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable t) {
            ApplicationModel.getInstance().log
                    (new StringBuffer().append(AbstractFilter.class.getName())
                    .append(".getOriginatingIp() failed:").append(t)
                    .toString());

            return null;
        } finally {
            DebugTimer.getInstance().pop();
        }
    }

    /**
     * tries to find originating host of a Received header
     */
    public static InetAddress getReceivedHost(String receiver,
                                              BooleanHolder natHolder,
                                              BooleanHolder ignoreHolder,
                                              StringBuffer personalReceivedByBuffer,
                                              StringBuffer firstHostBuffer,
                                              StringBuffer firstIpBuffer) {
        // First check cache
        ReceivedHostCacheEntry cacheEntry =
                (ReceivedHostCacheEntry) getTransientCache().get
                (new StringBuffer().append(TAG_RECEIVED_HOST)
                .append(receiver).toString());

        // Cache hit: all five outputs are restored from the entry and the cached address is
        // returned, so a header seen before skips both parsing and lookups. The key is the prefix
        // plus the header text as passed in, which getRouteIPs has already lower-cased.
        if (cacheEntry != null) {
            natHolder.setValue(cacheEntry.natAddress);
            ignoreHolder.setValue(cacheEntry.ignore);
            personalReceivedByBuffer.setLength(0);
            personalReceivedByBuffer.append(cacheEntry.byHost);
            firstHostBuffer.setLength(0);
            firstHostBuffer.append(cacheEntry.host);
            firstIpBuffer.setLength(0);
            firstIpBuffer.append(cacheEntry.ip);

            return cacheEntry.address;
        }

        // Something not in the cache
        InetAddress origin = null;
        Vector hosts = new Vector();

        try {
            DebugTimer.getInstance().push("AbstractFilter.getReceivedHost");

            // The outputs are reset before parsing, so nothing from a previous call leaks into
            // this one.
            natHolder.setValue(false); // false means it is addressable
            personalReceivedByBuffer.setLength(0);
            firstHostBuffer.setLength(0);
            firstIpBuffer.setLength(0);
            ignoreHolder.setValue(false);

            // now check if it has ' via ', ignore everything after that since they are
            // usually relay
            int index = receiver.indexOf(" via ");

            // Text from the first " via " onward is ignored for parsing.
            if (index != -1) {
                receiver = receiver.substring(0, index);
            }

            StreamTokenizer tokenizer =
                    new StreamTokenizer(new CharArrayReader(receiver.
                        toCharArray()));
            tokenizer.resetSyntax();
            tokenizer.eolIsSignificant(false);
            tokenizer.lowerCaseMode(true);
            tokenizer.wordChars('A', 'Z');
            tokenizer.wordChars('a', 'z');
            tokenizer.wordChars('0', '9');
            tokenizer.wordChars('-', '-');
            tokenizer.wordChars('_', '_');
            tokenizer.wordChars('.', '.');
            tokenizer.wordChars('@', '@');
            tokenizer.ordinaryChar('/');

            // bracketDepth counts open parentheses, so by-host words inside comments are ignored.
            // previous holds the last keyword, word or non-space symbol and decides the role of
            // the next word.
            int bracketDepth = 0;
            String previous = null;
            boolean foundPrep = false;
            // byCount is only ever compared with zero, so it works as a flag for whether a word
            // following by has been seen.
            int byCount = 0;

            lineTokenizer:

            while (true) {
                int c;

                // At end of input, the origin found, if any, is matched against the host names
                // collected after from or (, and firstHostBuffer is filled with the name the
                // header itself gave.
                if ((c = tokenizer.nextToken()) == StreamTokenizer.TT_EOF) {
                    // match the origin against the hosts named in the header
                    if (origin != null) {
                        String originHostAddress = origin.getHostAddress();
                        String originSubnet = originHostAddress.substring(0,
                                originHostAddress.lastIndexOf('.'));
                        String originHost = origin.getHostName().toLowerCase();
                        String[] byExchangers = null;

                        try {
                            // Mail exchangers of the by-host, used below as the last match test; a
                            // lookup failure leaves them null.
                            if (personalReceivedByBuffer.length() > 0) {
                                byExchangers = NetFacade.getMailExchanger
                                        (personalReceivedByBuffer.toString());
                            }
                        } catch (Throwable t) { /*ignore*/
                        }

                        if (hosts.size() > 0) {
                            boolean matched = false;

                            // Candidates are tried in header order, and the first that passes any
                            // test wins. The tests are: equal to the origin's reverse name; owned
                            // by the origin according to isHostOwnedBy; resolving forward to a
                            // valid name that equals or owns the origin's name; having an
                            // exchanger whose name equals the origin's or shares its subnet; or
                            // matching one of the by-host's exchangers by name or subnet.
                            for (int i = 0; i < hosts.size(); i++) {
                                String host = (String) hosts.elementAt(i);

                                if (host.equals(originHost)) {
                                    firstHostBuffer.setLength(0);
                                    firstHostBuffer.append(host);
                                    matched = true;

                                    break;
                                }

                                if (NetFacade.isHostOwnedBy(host,
                                            new InetAddress[] { origin }, null)) {
                                    firstHostBuffer.setLength(0);
                                    firstHostBuffer.append(host);
                                    matched = true;

                                    break;
                                }

                                try {
                                    InetAddress hostAddr = NetFacade.getByName(host);

                                    if (isValidHost(hostAddr.getHostName()) &&
                                                (hostAddr.getHostName().equalsIgnoreCase(originHost) ||
                                                NetFacade.isHostOwnedBy(originHost,
                                                    new InetAddress[] { hostAddr }, null))) {
                                        firstHostBuffer.setLength(0);
                                        firstHostBuffer.append(host);
                                        matched = true;

                                        break;
                                    }
                                } catch (Throwable t) { /*ignore*/
                                }

                                try {
                                    String[] exchangers = NetFacade.getMailExchanger(host);

                                    if (exchangers != null) {
                                        for (int j = 0; j < exchangers.length; j++) {
                                            try {
                                                InetAddress mxAddr = NetFacade.getByName(exchangers[j]);
                                                String mxHostAddress = mxAddr.getHostAddress();
                                                String mxSubnet = mxHostAddress.substring(0,
                                                        mxHostAddress.lastIndexOf('.'));

                                                if (mxAddr.getHostName().equalsIgnoreCase(originHost) ||
                                                            mxSubnet.equals(originSubnet)) {
                                                    firstHostBuffer.setLength(0);
                                                    firstHostBuffer.append(host);
                                                    matched = true;

                                                    break;
                                                }
                                            } catch (Throwable t) { /*ignore*/
                                            }
                                        }
                                    }
                                } catch (Throwable t) { /*ignore*/
                                }

                                if (matched) {
                                    break;
                                }

                                if (byExchangers != null) {
                                    for (int j = 0; j < byExchangers.length; j++) {
                                        if (byExchangers[j].equalsIgnoreCase(host)) {
                                            firstHostBuffer.setLength(0);
                                            firstHostBuffer.append(host);
                                            matched = true;

                                            break;
                                        }

                                        try {
                                            InetAddress mxAddr = NetFacade.getByName(byExchangers[j]);
                                            String mxHostAddress = mxAddr.getHostAddress();

                                            if (mxHostAddress.substring(0,
                                                        mxHostAddress.lastIndexOf('.')).equals(originSubnet)) {
                                                firstHostBuffer.setLength(0);
                                                firstHostBuffer.append(host);
                                                matched = true;

                                                break;
                                            }
                                        } catch (Throwable t) { /*ignore*/
                                        }
                                    }
                                }

                                if (matched) {
                                    break;
                                }
                            }

                            // Without a match, the origin's own reverse name is used.
                            if (!matched || (firstHostBuffer.length() == 0)) {
                                firstHostBuffer.setLength(0);
                                firstHostBuffer.append(originHost);
                            }
                        } else {
                            firstHostBuffer.setLength(0);
                            firstHostBuffer.append(originHost);
                        }
                    }

                    break lineTokenizer;
                }

                // TT_NUMBER cannot occur after resetSyntax, and eolIsSignificant(false) suppresses
                // TT_EOL, so these cases never fire here.
                switch (tokenizer.ttype) {
                    case StreamTokenizer.TT_NUMBER:
                    case StreamTokenizer.TT_EOL:
                        break;

                    case StreamTokenizer.TT_WORD:

                        // a keyword becomes the context for the following words
                        boolean found = false;

                        // Keyword words (id, from, by, with, for, via) only update previous. The
                        // single-character entries in the list are matched through the default
                        // branch instead.
                        for (int i = 0; i < RECEIVED_PREP.length; i++) {
                            if (tokenizer.sval.equals(RECEIVED_PREP[i])) {
                                found = true;

                                break;
                            }
                        }

                        if (found) {
                            previous = tokenizer.sval;

                            continue;
                        }

                        // reset
                        boolean hasFrom = false;
                        boolean hasBracket = false;
                        boolean hasBy = false;
                        boolean hasPrevFromP = false;

                        // The flags depend only on previous, not on i. byCount can grow by more
                        // than one per word, which does not matter because it is only tested
                        // against zero.
                        for (int i = 0; i < RECEIVED_PREP.length; i++) {
                            if ((previous != null) && (RECEIVED_PREP[i] != null)) {
                                if (previous.equals(RECEIVED_PREP[i])) {
                                    foundPrep = true;
                                }

                                if (previous.equals("from")) {
                                    hasFrom = true;
                                }

                                if (previous.equals("by")) {
                                    hasBy = true;
                                    byCount++;
                                }

                                if (previous.equals("[")) {
                                    hasBracket = true;
                                }

                                if (previous.equals("(")) {
                                    hasPrevFromP = true;
                                }
                            }
                        }

                        previous = tokenizer.sval;

                        // Before any by keyword, a dotted IP directly after from, [ or ( is a
                        // candidate origin. A private address only sets the NAT flag and is
                        // skipped. A routable one clears that flag and replaces any earlier
                        // origin, so the last routable IP in the from part wins.
                        if ((byCount == 0) && (hasFrom || hasBracket || hasPrevFromP) &&
                                    isIpAddress(tokenizer.sval)) {
                            if (isNonroutable(tokenizer.sval)) {
                                natHolder.setValue(true);

                                continue;
                            }

                            natHolder.setValue(false);

                            try {
                                origin = NetFacade.getByName
                                        (tokenizer.sval);
                            } catch (Throwable t) {
                                // An IP that cannot be looked up is kept as raw text in
                                // firstIpBuffer, and origin stays unchanged.
                                ApplicationModel.getInstance().debug(new StringBuffer()
                                        .append("AbstractFilter.getReceivedHost failed to lookup (")
                                        .append(tokenizer.sval)
                                        .append("): ").append(t).toString());

                                // this may be crappy IP, so ignore
                                firstIpBuffer.setLength(0);
                                firstIpBuffer.append(tokenizer.sval);
                            }
                        } else if ((byCount == 0) && (hasFrom || hasPrevFromP)) {
                            if ((tokenizer.sval.length() > 0) && isValidHost(tokenizer.sval)) {
                                hosts.addElement(tokenizer.sval);
                            }
                        } else if (hasBy && (bracketDepth == 0)) {
                            // The word right after by, outside parentheses, is appended to the
                            // by-host buffer; several such words would be joined without a
                            // separator. The result of the lookup below is not used.
                            personalReceivedByBuffer.append(tokenizer.sval);

                            try {
                                NetFacade.getByName(tokenizer.sval);
                            } catch (Throwable t) {
                                /*ignore*/
                            }
                        }

                        break;

                    default:
                        char ch = (char) c;

                        // Non-space symbols become previous and track the parenthesis depth;
                        // spaces leave previous unchanged.
                        if (!Character.isWhitespace(ch)) {
                            previous = String.valueOf(ch);

                            if (c == '(') {
                                bracketDepth++;
                            } else if (c == ')') {
                                bracketDepth--;
                            }
                        }

                        break;
                }
            }
        } catch (Throwable t) {
            // A parsing failure is printed and logged; whatever was found so far is still cached
            // and returned.
            t.printStackTrace();
            ApplicationModel.getInstance().log(new StringBuffer().append
                    (AbstractFilter.class.getName())
                    .append(".getReceivedHost() failed for ").append
                    (receiver).append("\n").toString(), t);
        } finally {
            DebugTimer.getInstance().pop();
        }

        // ignore in case we can't determine the originating host
        if (origin == null) {
            // When no origin could be resolved, the header is marked as ignored, and getRouteIPs
            // then files it as malformed or into reportLogs.
            ignoreHolder.setValue(true);
        }

        // Setting cache
        cacheEntry = new ReceivedHostCacheEntry(natHolder.getValue(),
                ignoreHolder.getValue(),
                personalReceivedByBuffer.
                toString(),
                firstHostBuffer.toString(),
                firstIpBuffer.toString(), origin);
        // Every result, including failures, is stored in the weak transient map.
        getTransientCache().put(new StringBuffer()
                .append(TAG_RECEIVED_HOST)
                .append(receiver).toString(),
                cacheEntry);

        return origin;
    }

    /**
     * returns true if the chain of received headers contains suspicious entries
     */
    public static boolean containsFakeRoute(Message msg) {
        // True when getRouteIPs filed any report-log entry for the message, meaning at least one
        // hop failed the chain test or lacked an IP or host name.
        ArrayList reportLogs = new ArrayList();
        getRouteIPs(msg, reportLogs, new ArrayList(),
            new ArrayList());

        return reportLogs.size() > 0;
    }

    /**
     * Walks the Received headers in the order getHeader returns them and keeps, in that order, the
     * IPs of the hops that pass the checks. The three lists are cleared first and then filled:
     * reportLogs with headers that failed verification, each with an explanation; warnings with
     * local or private-address hops; and malformedReceivedHeaders with headers that yielded no
     * origin. Callers treat the last returned IP as the source.
     */
    public static InetAddress[] getRouteIPs(Message mesg, List reportLogs,
                                            List warnings,
                                            List malformedReceivedHeaders) {
        Vector v = new Vector();
        // Cleared here, so callers can pass in lists they reuse.
        reportLogs.clear();
        warnings.clear();
        malformedReceivedHeaders.clear();

        InetAddress lastIp = null;
        String lastHost = null;

        try {
            DebugTimer.getInstance().push("AbstractFilter.getRouteIPs");

            String receivedHeaders[] = mesg.getHeader("Received");

            // A message with no Received header gives an empty route, not null.
            if (receivedHeaders == null) {
                return new InetAddress[0];
            }

            BooleanHolder natHolder = new BooleanHolder();
            BooleanHolder ignoreHolder = new BooleanHolder();

            for (int i = 0; i < receivedHeaders.length; i++) {
                // Lower-cased in place in the array from getHeader, to match the lower-cased
                // tokens and fixed strings used while parsing.
                receivedHeaders[i] = receivedHeaders[i].toLowerCase();

                // headers added by the local host are not part of the route
                if ((receivedHeaders[i].indexOf("@localhost)") != -1) ||
                            (receivedHeaders[i].indexOf("@127.0.0.1)") != -1)) {
                    warnings.add(receivedHeaders[i]);

                    continue;
                }

                StringBuffer personalReceivedByBuffer = new StringBuffer();
                StringBuffer firstHostBuffer = new StringBuffer();
                StringBuffer firstIpBuffer = new StringBuffer();
                // The holders are reused across headers and reset for each one; getReceivedHost
                // resets them as well.
                natHolder.setValue(false);
                ignoreHolder.setValue(false);
                InetAddress ip =
                        getReceivedHost(receivedHeaders[i], natHolder,
                            ignoreHolder,
                            personalReceivedByBuffer,
                            firstHostBuffer,
                            firstIpBuffer);

                try {
                    // Routable, parsed header. Once at least one hop has been accepted and this
                    // header names its receiving host, it must chain to the previous hop: the
                    // by-host must equal the previous hop's reverse name, equal the host name from
                    // that hop's own header, or be owned by the previous IP.
                    if (!natHolder.getValue() && !ignoreHolder.getValue()) {
                        if ((v.size() > 0) && (personalReceivedByBuffer.length() > 0)) {
                            if (ip != null) {
                                // An IP equal to the previous hop's is skipped without a log
                                // entry, and lastIp and lastHost are left unchanged.
                                if (ip.equals(lastIp)) {
                                    continue;
                                }

                                // the receiving host must match the previous sending host
                                if ((lastIp != null) &&
                                            (lastIp.getHostName().equalsIgnoreCase
                                                (personalReceivedByBuffer.toString()) ||
                                            ((lastHost != null) && lastHost.equalsIgnoreCase
                                                (personalReceivedByBuffer.toString())) ||
                                            NetFacade.isHostOwnedBy(
                                                personalReceivedByBuffer.toString(),
                                                new InetAddress[] { lastIp }, null))) {
                                    ApplicationModel.getInstance().debug2
                                            (new StringBuffer().append
                                                      ("AbstractFilter.getRouteIPs passed chain test#1 (")
                                                    .append(ip)
                                                    .append("), host ")
                                                    .append(firstHostBuffer)
                                                    .append(", by host ")
                                                    .append(personalReceivedByBuffer)
                                                    .append(", last address ")
                                                    .append(lastIp)
                                                    .append(", last host ")
                                                    .append(lastHost).toString());
                                    // The chain test passed, so the hop is kept. A missing host
                                    // name is still filed as a report-log entry even though the IP
                                    // is kept.
                                    v.addElement(ip);

                                    if (firstHostBuffer.length() == 0) {
                                        // possible when ip address doesn't have any PTR record
                                        String message =
                                                new StringBuffer().append
                                                      (ApplicationModel
                                                          .getConfig()
                                                          .messageFormatWithKey
                                                              ("mailicep.gui.hostNotFoundInReceived",
                                                              new Object[] {
                                                                  ip,
                                                                  personalReceivedByBuffer
                                                              }))
                                                        .append(ConfigManager
                                                                .lineSeparator)
                                                        .toString();
                                        reportLogs.add
                                                (new StringBuffer()
                                                          .append(receivedHeaders[i])
                                                          .append(ConfigManager
                                                                  .lineSeparator)
                                                          .append(message)
                                                          .toString());
                                    }
                                } else {
                                    // The chain test failed: the IP is not added and the header
                                    // goes to reportLogs. lastIp and lastHost are still moved to
                                    // this hop below, so the next header is checked against it.
                                    String logDetail =
                                            new StringBuffer().append(ApplicationModel
                                            .getConfig().messageFormatWithKey
                                                        ("mailicep.gui.chainTestFailed",
                                                        new Object[] {
                                                            ip, lastHost,
                                                            personalReceivedByBuffer
                                                        })).append(ConfigManager
                                                    .lineSeparator)
                                                    .toString();
                                    reportLogs.add
                                            (new StringBuffer()
                                                    .append(receivedHeaders[i])
                                                    .append(ConfigManager
                                                            .lineSeparator)
                                                    .append(logDetail).toString());
                                }
                            } else {
                                // A header that should chain but yielded no IP is filed as a
                                // report-log entry.
                                String logDetail =
                                        new StringBuffer().append(ApplicationModel
                                        .getConfig().getString
                                                ("mailicep.gui.ipNotFoundInReceived"))
                                        .append(ConfigManager.lineSeparator)
                                        .toString();
                                reportLogs.add
                                        (new StringBuffer()
                                                .append(receivedHeaders[i])
                                                .append(ConfigManager
                                                        .lineSeparator)
                                                .append(logDetail).toString());
                            }
                        } else {
                            // First accepted hop, or a header without a by-host: there is no chain
                            // test, the IP is kept if present, and a missing IP or host name is
                            // reported.
                            if (ip != null) {
                                v.addElement(ip);
                            }

                            if ((ip == null) || (firstHostBuffer.length() == 0)) {
                                String logDetail =
                                        new StringBuffer().append(ApplicationModel
                                        .getConfig().getString
                                                ("mailicep.gui.iphostNotFoundInReceived"))
                                        .append(ConfigManager.lineSeparator)
                                        .toString();
                                reportLogs.add
                                        (new StringBuffer()
                                                .append(receivedHeaders[i])
                                                .append(ConfigManager
                                                        .lineSeparator)
                                                .append(logDetail).toString());
                            }
                        }

                        // now set lastIp and lastHost
                        lastIp = ip;

                        // lastHost is kept only when both the IP and the host name are known;
                        // otherwise it is reset, and the next chain test relies on lastIp alone.
                        if ((firstHostBuffer.length() > 0) && (ip != null)) {
                            lastHost = firstHostBuffer.toString();
                        } else {
                            lastHost = null;
                        }
                    } else if (natHolder.getValue()) {
                        // Private-address hops are only warnings and do not change the chain
                        // state.
                        warnings.add(receivedHeaders[i]);
                    } else if (ignoreHolder.getValue()) {
                        int fromIndex;

                        // Header with no resolvable origin. It is filed as malformed when neither
                        // an IP nor a host name came back, when "from " is absent, or when "from "
                        // starts at index 10 or later; otherwise it goes to reportLogs.
                        if (((ip == null) && (firstHostBuffer.length() <= 0)) ||
                                    ((fromIndex = receivedHeaders[i].indexOf("from ")) == -1) ||
                                    (fromIndex >= 10)) {
                            malformedReceivedHeaders.add(receivedHeaders[i]);
                        } else {
                            String logDetail =
                                    new StringBuffer().append(ApplicationModel
                                    .getConfig().getString
                                            ("mailicep.gui.iphostNotFoundInReceived"))
                                    .append(ConfigManager.lineSeparator)
                                    .toString();
                            reportLogs.add
                                    (new StringBuffer()
                                            .append(receivedHeaders[i])
                                            .append(ConfigManager
                                                    .lineSeparator)
                                            .append(logDetail).toString());
                        }
                    }
                } catch (Throwable t) {
                    // A failure on one header is logged, and the loop moves on to the next header.
                    ApplicationModel.getInstance().log
                            (new StringBuffer().append(AbstractFilter.class
                            .getName()).append
                            (".getRouteIPs() failed to add address ").toString(),
                            t);
                }
            }
        } catch (Throwable t) {
            ApplicationModel.getInstance().log
                    (new StringBuffer().append(AbstractFilter.class.getName())
                    .append(".getRouteIPs() failed:").append(t).toString());
        } finally {
            DebugTimer.getInstance().pop();
        }

        // Whatever was collected is returned, even after a failure, and the result is never null.
        InetAddress[] addrs = new InetAddress[v.size()];
        v.copyInto(addrs);

        return addrs;
    }

    /**
     * Returns domain for given host or email
     */
    public static String getDomain(String name) {
        try {
            if ((name == null) || (name.length() == 0)) {
                return null;
            }

            // remove email prefix
            int index = name.indexOf('@');

            if (index != -1) {
                name = name.substring(index + 1);
            }

            String hostName;

            // An IP without a usable reverse name raises IllegalArgumentException, which this
            // method does not catch; only UnknownHostException is turned into null.
            if (isIpAddress(name)) {
                hostName = NetFacade.getByName(name).getHostName();

                if ((hostName == null) || (hostName.length() == 0) ||
                            hostName.equals(name)) {
                    throw new IllegalArgumentException(new StringBuffer()
                            .append("Cannot determine domain for ip address ")
                            .append(name).
                            toString());
                }
            } else {
                hostName = name;
            }

            String[] domExt = StringHelper.split(hostName.toLowerCase().trim(),
                    ".");
            // lastIndex is the number of trailing labels kept: two by default, three for a listed
            // compound suffix.
            int lastIndex = 2;
            String ext;

            if ((domExt.length > 2) && (domExt[domExt.length - 1].length() == 2)
                        && (domExt[domExt.length - 2].length() <= 3)) { // might this be compound extension
                ext = new StringBuffer().append(".").append(domExt[domExt.length
                            - 2]).append(".").append(domExt[domExt.length - 1])
                            .toString();

                for (int j = 0; j < DOMAIN_EXTENSIONS.length; j++) {
                    if (DOMAIN_EXTENSIONS[j].equals(ext)) {
                        lastIndex++;

                        break;
                    }
                }
            }

            StringBuffer sb = new StringBuffer(128);
            // A name with fewer labels than lastIndex is returned whole, so localhost stays
            // localhost.
            int startIndex = (domExt.length - lastIndex) >= 0
                        ? (domExt.length - lastIndex) : 0;

            for (int i = startIndex; i < domExt.length; i++) {
                sb.append(domExt[i]);

                if (i != (domExt.length - 1)) {
                    sb.append('.');
                }
            }

            return sb.toString();
        } catch (UnknownHostException e) {
            return null;
        }
    }

    /**
     * Returns true if it looks like IP address
     */
    public static boolean isIpAddress(String ipAddress) {
        if ((ipAddress == null) || (ipAddress.length() == 0)) {
            return false;
        }

        if ((ipAddress.charAt(0) == '.') || (ipAddress.charAt(ipAddress.length()
                        - 1) == '.')) {
            return false;
        }

        int dotCount = 0;

        for (int i = 0; i < ipAddress.length(); i++) {
            if (!Character.isDigit(ipAddress.charAt(i)) &&
                        (ipAddress.charAt(i) != '.')) {
                return false;
            }

            if (ipAddress.charAt(i) == '.') {
                dotCount++;
            }
        }

        return dotCount == 3;
    }

    /**
     * Returns subnet mask for the given ip address
     */
    public static String getSubnet(String ipAddress) {
        if ((ipAddress == null) || (ipAddress.length() == 0)) {
            return ipAddress;
        }

        String[] ipParts = StringHelper.split(ipAddress, ".");

        return new StringBuffer().append(ipParts[0])
                .append(".").append(ipParts[1]).append
                (".").append(ipParts[2])
                .toString();
    }

    /**
     * returns true if the string can be IP address
     */
    public static boolean canbeIpAddress(String ipAddress) {
        // Only checks that the last character is a digit, so host1 counts as a possible IP.
        if ((ipAddress == null) || (ipAddress.length() == 0)) {
            return false;
        }

        char last = ipAddress.charAt(ipAddress.length() - 1);

        return Character.isDigit(last);
    }

    /**
     * Returns true if valid char for host name
     */
    public static boolean isHostLetter(char c) {
        // Accepts ASCII letters, digits, dot, hyphen and underscore. Character.isDigit also
        // accepts non-ASCII digits.
        return ((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z')) ||
                Character.isDigit(c) || (c == '.') || (c == '-') ||
                (c == '_');
    }

    /**
     * Returns true if valid char for domain extension
     */
    public static boolean isDomainExtLetter(char c) {
        // Accepts ASCII letters only.
        return ((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z'));
    }

    /**
     * Returns true if this looks like host name
     */
    public static boolean isValidHost(String host) {
        if ((host == null) || (host.length() == 0)) {
            return false;
        }

        if ((host.charAt(0) == '.') || (host.charAt(host.length() - 1) == '.')) {
            return false;
        }

        for (int i = 0; i < host.length(); i++) {
            if (!isHostLetter(host.charAt(i))) {
                return false;
            }
        }

        String[] parts = StringHelper.split(host, ".");

        if (parts.length <= 1) {
            return false;
        }

        if (parts[parts.length - 1].length() <= 1) {
            return false;
        }

        for (int i = 0; i < parts[parts.length - 1].length(); i++) {
            if (!isDomainExtLetter(parts[parts.length - 1].charAt(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * returns false if the email is known locally or is one of the recipients
     */
    public static boolean exposeEmbeddedEmail(Message msg, String email) {
        try {
            // A failure while collecting recipients is logged and treated as exposable, so the
            // method returns true.
            return exposeEmbeddedEmail(MessageUtils.getAllRecipients(msg), email);
        } catch (Throwable t) {
            ApplicationModel.getInstance().log(new StringBuffer().append
                    (AbstractFilter.class.getName()).append
                    (".exposeEmbeddedEmail() failed: ").append(t).toString());
        }

        return true;
    }

    /**
     * returns false if the email is known locally or is one of the recipients
     */
    public static boolean exposeEmbeddedEmail(Address[] recipients,
                                              String email) {
        // Returns false when the address book knows the address, or when it equals, ignoring case,
        // the bare address of any recipient. Any failure, including a null recipients array,
        // yields true.
        try {
            // Check local email bindings
            if (ApplicationModel.getInstance().getAddressBook().exists(email)) {
                return false;
            }

            // check to
            for (int i = 0; i < recipients.length; i++) {
                if (SmtpUtil.getEmail(recipients[i]).equalsIgnoreCase(email)) {
                    return false;
                }
            }

            return true;
        } catch (Throwable t) {
            ApplicationModel.getInstance().log(new StringBuffer().append
                    (AbstractFilter.class.getName()).append
                    (".exposeEmbeddedEmail() failed: ").append(t).toString());
        }

        return true;
    }

    /**
     * 
     * returns admin addresses for the emails and urls embedded in the message
     */
    public static ArrayList getEmbeddedEmailsAndUrls(Message msg,
            HashMap embeddedEmailsToReportingAddresses,
                                                     HashMap embeddedUrlsToReportingAddresses,
                                                     StringBuffer reportStatement) {
        ArrayList emails =
                new ArrayList(3);

        // Domains and hosts already looked up. Each is processed once per message, even if it
        // appears in many tokens.
        Vector hosts = new Vector(); // hosts already checked

        try {
            DebugTimer.getInstance().push
                    ("AbstractFilter.getEmbeddedEmailsAndUrls");

            // get all recipients for quick match if email is embedded
            Address[] recipients = MessageUtils.getAllRecipients(msg);

            // get content of the msg
            String content = MessageUtils.getAllTextContent(msg);

            // now tokenize the content
            StringTokenizer tokenizer =
                    new StringTokenizer(content, " \t\n"
                    // some people put email address in parenthesis in html
                    + ",;()[]{}<>?`~!=|'\"");

            // The delimiters exclude @, ., :, / and %, so addresses, URLs and percent escapes each
            // stay inside one token.
            token_loop:

            while (tokenizer.hasMoreTokens()) {
                // check for token that contains @ 
                String origToken = tokenizer.nextToken().trim();

                try {
                    // check for email
                    if (origToken.indexOf('@') != -1) {
                        String token = null;

                        try {
                            // Percent-decoded through decodeURL. A NumberFormatException keeps the
                            // token as written, and an unsupported encoding skips it.
                            token = decodeURL(origToken);
                        } catch (NumberFormatException nfe) {
                            token = origToken;
                        } catch (UnsupportedEncodingException uee) {
                            continue token_loop;
                        }

                        // strip mailto:
                        token = token.toLowerCase();

                        int idx = token.indexOf("mailto:");

                        if (idx != -1) {
                            token = token.substring(idx + "mailto:".length());
                        }

                        // this will catch addresses written in the message itself
                        String from = null;

                        try {
                            from = getDomain(token);
                        } catch (Throwable t) {
                            idx = token.indexOf('@');

                            if (idx == -1) {
                                from = token;
                            } else {
                                from = token.substring(idx + 1);
                            }
                        }

                        // Domains starting with 0. are skipped.
                        if (from.startsWith("0.")) { // probably crappy sendmail
                            continue token_loop;
                        }

                        if (hosts.indexOf(from) != -1) { // this host is already checked
                            continue token_loop;
                        }
                        hosts.addElement(from);

                        // now check if host is valid email AND also check if
                        // it's embedded in the message, like from [spam] email
                        // both user and domain must be same
                        if ((isValidHost(from) || isIpAddress(from)) &&
                                    exposeEmbeddedEmail(recipients, token)) {
                            // Reached only for a valid host or IP whose full address is neither in
                            // the address book nor a recipient. The complaint line is written only
                            // while the token has no map entry yet.
                            if (embeddedEmailsToReportingAddresses.get(token) ==
                                        null) {
                                reportStatement.append
                                        (new StringBuffer().append
                                        (ApplicationModel.getConfig()
                                        .messageFormatWithKey
                                        ("mailicep.gui.complain_embedded_email",
                                        new Object[] { from, token })).append
                                        (ConfigManager.lineSeparator)
                                        .toString());
                            }

                            // now get the admin addresses and add if they are not there
                            Address[] addrs =
                                    getAdminAddresses(new String[] { from });

                            // Each contact is added to the result once. The token's map entry is
                            // created and extended only for contacts new to the result, so a token
                            // whose contacts were already found through another token gets no
                            // entry.
                            for (int i = 0; (addrs != null) && (i < addrs.length); i++) {
                                if (emails.indexOf(addrs[i]) == -1) {
                                    emails.add(addrs[i]);

                                    // now add to map
                                    ArrayList adminsForEmail =
                                            (ArrayList)
                                            embeddedEmailsToReportingAddresses.
                                            get(token);

                                    if (adminsForEmail == null) {
                                        adminsForEmail = new ArrayList(2);
                                    }

                                    if (adminsForEmail.indexOf(addrs[i]) == -1) {
                                        adminsForEmail.add(addrs[i]);
                                    }

                                    embeddedEmailsToReportingAddresses.put(token,
                                            adminsForEmail);
                                }
                            }
                        }
                    } // end of searching email
                    // check for url 
                    else {
                        int idx = -1;

                        // search for http
                        if (((idx = origToken.indexOf("http://")) != -1) ||
                                    ((idx = origToken.indexOf("https://")) != -1) ||
                                    ((idx = origToken.indexOf("mailto://")) != -1)) {
                            // found the http, now extract the host, may be email
                            String token = null;

                            try {
                                token = decodeURL(origToken);
                            } catch (UnsupportedEncodingException uee) {
                                continue token_loop;
                            } catch (NumberFormatException nfe) {
                                token = origToken;
                            }

                            // now get the next // or the slash following that
                            int slashIndex =
                                    token.indexOf("//", idx) + "//".length();
                            int endIndex = token.indexOf('/', slashIndex);

                            if (endIndex == -1) {
                                endIndex = token.length();
                            } // put all the char until / to our token string
                            String url =
                                    token.substring(slashIndex, endIndex).
                                    toLowerCase();

                            // check if it starts with 0. probably crappy sendmail
                            if (url.startsWith("0.")) {
                                continue token_loop;
                            }

                            // skip well-known harmless hosts
                            if ((url.indexOf("w3.org") != -1) ||
                                        (url.indexOf("www.org") != -1)) {
                                continue token_loop;
                            }

                            // check for mailto separately
                            int mailtoIndex = url.indexOf("mailto:");

                            // A mailto: that remains inside the host part is handled like an
                            // embedded address, keyed by the text after it.
                            if (mailtoIndex != -1) {
                                String host =
                                        url.substring
                                        (mailtoIndex + "mailto:".length());
                                String from = null;

                                try {
                                    from = getDomain(host);
                                } catch (Throwable t) {
                                    idx = host.indexOf('@');

                                    if (idx == -1) {
                                        from = host;
                                    } else {
                                        from = host.substring(idx + 1);
                                    }
                                }

                                if (hosts.indexOf(from) != -1) { // this host is already checked
                                    continue token_loop;
                                }
                                hosts.addElement(from);

                                // now check if host is valid email AND also check if
                                // it's embedded in the message, like from [spam] email
                                // both user and domain must be same
                                if ((isValidHost(from) || isIpAddress(from)) &&
                                            exposeEmbeddedEmail(recipients, host)) {
                                    if (
                                            embeddedEmailsToReportingAddresses
                                                .get(host) == null) {
                                        reportStatement.append
                                                (new StringBuffer()
                                                .append
                                                 (ApplicationModel
                                                     .getConfig()
                                                     .messageFormatWithKey
                                                      ("mailicep.gui.complain_embedded_email",
                                                      new Object[] {
                                                          from,
                                                          host
                                                      })).append
                                                (ConfigManager
                                                         .lineSeparator)
                                                .toString());
                                    }

                                    // now get the admin addresses and add if they are not there
                                    Address[] addrs =
                                            getAdminAddresses
                                                    (new String[] { from });

                                    for (int i = 0;
                                            (addrs != null) &&
                                            (i < addrs.length); i++) {
                                        if (emails.indexOf(addrs[i]) == -1) {
                                            emails.add(addrs[i]);

                                            // now add to map
                                            ArrayList adminsForEmail =
                                                    (ArrayList)
                                                    embeddedEmailsToReportingAddresses
                                                    .get(host);

                                            if (adminsForEmail == null) {
                                                adminsForEmail =
                                                        new ArrayList(2);
                                            }

                                            if (
                                                    adminsForEmail.indexOf
                                                        (addrs[i])
                                                        == -1) {
                                                adminsForEmail.add(addrs[i]);
                                            }

                                            embeddedEmailsToReportingAddresses.
                                                    put(host, adminsForEmail);
                                        }
                                    }
                                }
                            } // end of mailto match

                            // now look for between // and / , that's the domain
                            else {
                                // strip port
                                int atIndex = url.indexOf(':');

                                // Everything from the first colon on is dropped, which removes a
                                // port.
                                if (atIndex != -1) {
                                    url = url.substring(0, atIndex);
                                }

                                // now get the canonical host name
                                try {
                                    // Replaced by the name getHostName gives for it when the
                                    // lookup works; otherwise the text stays as it is.
                                    url = NetFacade.getByName(url).getHostName();
                                } catch (Exception e) { /*ignore*/
                                }

                                // Invalid names are logged and skipped before they are recorded as
                                // checked.
                                if (!isValidHost(url) && !isIpAddress(url)) {
                                    ApplicationModel.getInstance().debug(new StringBuffer().append
                                            ("---- invalid host or ip address in url (")
                                            .append(url)
                                            .append(") next (")
                                            .append(token).append(")")
                                            .toString());
                                    continue token_loop;
                                }

                                if (hosts.indexOf(url) != -1) { // this host is already checked
                                    continue token_loop;
                                }
                                hosts.addElement(url);

                                if (url == null) {
                                    continue token_loop;
                                }

                                // Every new URL host gets a complaint line, with the host filling
                                // both format arguments.
                                reportStatement.append
                                        (new StringBuffer().append
                                        (ApplicationModel.getConfig()
                                        .messageFormatWithKey
                                                    ("mailicep.gui.complain_embedded_url",
                                                    new Object[] {
                                                        url, url
                                                    })).append
                                        (ConfigManager.lineSeparator)
                                        .toString());

                                // now get the admin addresses and add if they are not there
                                Address[] addrs =
                                        getAdminAddresses(new String[] { url });

                                for (int i = 0;
                                        (addrs != null) && (i < addrs.length);
                                        i++) {
                                    // For URLs the map value lists the contacts and then the
                                    // decoded token once, so it mixes Address and String elements.
                                    if (emails.indexOf(addrs[i]) == -1) {
                                        emails.add(addrs[i]);

                                        // now add to map
                                        ArrayList adminsForUrl =
                                                (ArrayList)
                                                embeddedUrlsToReportingAddresses.
                                                get(url);

                                        if (adminsForUrl == null) {
                                            adminsForUrl =
                                                    new ArrayList(2);
                                        }

                                        if (adminsForUrl.indexOf(addrs[i]) ==
                                                    -1) {
                                            adminsForUrl.add(addrs[i]);
                                        }

                                        if (adminsForUrl.indexOf(token) ==
                                                    -1) {
                                            adminsForUrl.add(token);
                                        }

                                        embeddedUrlsToReportingAddresses.put(url,
                                                adminsForUrl);
                                    }
                                }
                            } // end of generic url match
                        }
                    }
                } catch (Exception e) {
                    ApplicationModel.getInstance().debug(new StringBuffer().append
                            (AbstractFilter.class.getName())
                            .append(".getEmbeddedEmailsAndUrls() failed to add email (")
                            .append(origToken).append(") ").toString(), e);
                }
            }

            // The list may be empty but is never null on this path.
            return emails;
        } catch (Throwable t) {
            ApplicationModel.getInstance().log(new StringBuffer().append
                    (AbstractFilter.class.getName())
                    .append(".getEmbeddedEmailsAndUrls() failed: ")
                    .append(t).toString());
        } finally {
            DebugTimer.getInstance().pop();
        }

        return emails;
    }

    /**
     * Returns email addresses for abuse processing.
     */
    public static Address[] getReportingAddresses(Message mesg,
                                                  ObjectHolder ipHolder,
                                                  StringBuffer abuseComplaint) {
        // Clears abuseComplaint, then fills it in two stages: source and hop reasons from
        // getAdminAddresses, followed by embedded address and URL reasons. Returns the merged
        // recipients, or null when anything fails.
        try {
            // Holds abuse complaint in the form of log for example,
            // "Host <host> detected in DUL policy zone\r\n"
            abuseComplaint.setLength(0);

            // Get admin addresses of the source host of the email
            Address[] adminAddresses =
                getAdminAddresses(mesg, ipHolder, abuseComplaint);

            // after getting complaint reason check for embedded emails and 
            // urls
            HashMap embeddedEmailsToReportingAddresses = new HashMap(2);
            HashMap embeddedUrlsToReportingAddresses = new HashMap(2);

            // get embedded emails/urls and check if they are valid or forged
            ArrayList embeddedEmails =
                    getEmbeddedEmailsAndUrls(mesg,
                        embeddedEmailsToReportingAddresses,
                        embeddedUrlsToReportingAddresses, abuseComplaint);

            Address[] addrs =
                    getReportingAddresses(adminAddresses, embeddedEmails);

            return addrs;
        } catch (Throwable t) {
            ApplicationModel.getInstance().log(new StringBuffer().append
                    (AbstractFilter.class.getName())
                    .append(".getReportingAddresses() failed: ")
                    .append(t).toString());
        }

        return null;
    }

    /**
     * Merges by appending to embeddedEmails every admin address not already in it, then returns
     * the list as an array, so embedded contacts come first. The caller's list is changed. With no
     * embedded contacts, the admin array itself is returned, possibly null. Example: embedded [a]
     * and admins [b, a] give [a, b].
     */
    public static Address[] getReportingAddresses(Address[] adminAddresses,
                                                  ArrayList embeddedEmails) {
        try {
            DebugTimer.getInstance().push
                    ("AbstractFilter.getReportingAddresses");

            if (embeddedEmails.size() == 0) {
                return adminAddresses;
            }

            for (int i = 0; (adminAddresses != null) && (i < adminAddresses.length);
                        i++) {
                if (embeddedEmails.indexOf(adminAddresses[i]) == -1) {
                    embeddedEmails.add(adminAddresses[i]);
                }
            }

            Address[] temp = new Address[embeddedEmails.size()];

            for (int i = 0; i < embeddedEmails.size(); i++) {
                temp[i] = (Address) embeddedEmails.get(i);
            }

            return temp;
        } catch (Throwable t) {
            ApplicationModel.getInstance().log(new StringBuffer().append
                    (AbstractFilter.class.getName())
                    .append(".getReportingAddresses() failed: ")
                    .append(t).toString());
        } finally {
            DebugTimer.getInstance().pop();
        }

        return null;
    }

    /**
     * Checks for ICANN address
     */
    public static boolean isIcannEmail(String email) {
        // Plain, case-sensitive suffix test against registry and registrar domains, used to drop
        // such contacts from the abuse recipients. Any address ending in one of these strings
        // matches, including longer names that merely end with it.
        if ((email == null) || (email.length() == 0)) {
            return false;
        }

        return email.endsWith("apnic.net") || email.endsWith("arin.net") ||
                email.endsWith("lacnic.net") ||
                email.endsWith("aunic.net") || email.endsWith("root-servers.net") ||
                email.endsWith("nsiregistry.net") ||
                email.endsWith("iana.org") || email.endsWith("netsol.com") ||
                email.endsWith("ripe.net") ||

                // also check other tlds
                email.endsWith("@uu.net") || email.endsWith("krnic.net") ||
                email.endsWith(".nic.cc") || email.endsWith(".nic.us") ||
                email.endsWith(".nic.biz") || email.endsWith(".nic.info") ||
                email.endsWith(".nic.tv") || email.endsWith(".nic.ws") ||
                email.endsWith(".nic.bz");
    }

    /********************* Private rule methods **********************/
    protected static void writeString(String str, OutputStream out)
            throws IOException {
        // Encodes with the platform default charset.
        byte[] bytes = str.getBytes();
        out.write(bytes, 0, bytes.length);
    }

    /**
     * Lazily builds the shared persistent cache under the class lock, using the configured size
     * and file plus the default save interval and expiry. If the file-backed cache fails, the
     * failure is logged and an in-memory TransientCacher of the same size is used for the rest of
     * the run.
     */
    public static synchronized ICacher getCache() {
        if (cache == null) {
            try {
                cache = new FileCacher(ApplicationModel.getConfig()
                        .getNetCacheSize(),
                        ApplicationModel.getConfig().getNetworkCacheFile(),
                        DEFAULT_SAVE_INTERVAL, DEFAULT_EXPIRATION, null);
            } catch (Throwable t) {
                // fall back to transient caching
                ApplicationModel.getInstance().log(new StringBuffer().append
                        (AbstractFilter.class.getName())
                        .append(".getCache() failed to create persistent cache")
                        .toString(), t);
                cache = new TransientCacher(ApplicationModel.getConfig()
                        .getNetCacheSize());
            }
        }

        return cache;
    }

    /**
     * Creation is synchronized on the class, and the map itself is wrapped by
     * Collections.synchronizedMap, so single get and put calls are thread-safe without this lock.
     */
    public static synchronized Map getTransientCache() {
        if (transCache == null) {
            transCache = Collections.synchronizedMap(new WeakHashMap());
        }

        return transCache;
    }

    /**
     * Percent-decodes a URL or address as UTF-8 and normalises its host. It drops a #fragment,
     * drops the user info before @ in a URL, and rewrites a purely decimal host into dotted form
     * with IPHelper.num2ip. Null, strings longer than 256 characters, and any string URLDecoder
     * rejects are returned untouched.
     */
    public static String decodeURL(String url)
            throws UnsupportedEncodingException {
        if ((url == null) || (url.length() > 256)) {
            return url;
        }

        String result = null;

        try {
            // URLDecoder also turns + into a space; the result is then trimmed.
            result = (URLDecoder.decode(url, "UTF-8")).trim();
        } catch (Exception e) { /*ignore*/
            return url;
        }

        // may be in http://203.0.113.21
        int index = result.indexOf("://");
        // The host starts after ://, or at position 0 when there is no scheme.
        int userInfoBeginIndex = (index == -1) ? 0 : index + 3;

        // skip the anchor and anything following it
        int hrefIndex = result.indexOf('#', userInfoBeginIndex);

        if (hrefIndex != -1) {
            result = result.substring(0, hrefIndex);
        }

        // may have a slash by the ip address
        int slashIndex = result.indexOf("/", userInfoBeginIndex);

        // now see if there is any user-info
        if (userInfoBeginIndex > 0) { // find ip address after @ and before first
            int userInfoEndIndex = result.indexOf("@", userInfoBeginIndex);

            if (userInfoEndIndex != -1) {
                if (((slashIndex != -1) && (userInfoEndIndex < slashIndex)) ||
                            (slashIndex == -1)) {
                    // drop the user info
                    result =
                            new StringBuffer()
                                    .append
                                         (result.substring(0,
                                            userInfoBeginIndex))
                                    .append
                                         (result.substring(userInfoEndIndex
                                            + 1,
                                            result.length())).toString();
                }
            }

            // find the slash for the url, check if the host is numeric
            // then we want to convert it to dotted IP format
            slashIndex = result.indexOf("/", userInfoBeginIndex);

            try {
                int endIndex = (slashIndex == -1) ? result.length()
                        : slashIndex;
                String hostOrIp =
                        result.substring(userInfoBeginIndex, endIndex);
                // Long.parseLong serves as the test for a purely decimal host; any other host
                // throws NumberFormatException and stays unchanged.
                Long.parseLong(hostOrIp);
                // numeric host, convert it to dotted IP format
                String host =
                        IPHelper
                                    .num2ip(hostOrIp);
                result =
                        result.substring(0, userInfoBeginIndex) + host
                        + result.substring(endIndex, result.length());
            } catch (NumberFormatException e) { /*ignore*/
            }
        } else if (slashIndex == -1) { // cover only IP address case
            // No scheme and no slash: the text after the first @ is converted if it is decimal.
            // When there is no @, indexOf gives −1 and the +1 makes the start 0, so the whole
            // string is used.
            int userInfoEndIndex = result.indexOf("@", userInfoBeginIndex);
            // convert the next numeric part to dotted IP format
            String hostOrIp = result.substring(userInfoEndIndex + 1);

            try {
                Long.parseLong(hostOrIp);

                String host = IPHelper.num2ip(hostOrIp);
                result =
                        result.substring(0, userInfoEndIndex + 1) + host;
            } catch (NumberFormatException e) {
                ;
            }
        }

        return result;
    }

    /**
     * Works in the opposite direction to decodeURL. It resolves the host of an address or URL,
     * replaces it with its numeric form from IPHelper.ip2num, and then URL-encodes the whole
     * string as UTF-8, so :, / and @ become percent escapes. An unresolvable host is left as text;
     * only UnknownHostException is caught.
     */
    public static String encodeURL(String url)
            throws UnsupportedEncodingException {
        int slashIndex = url.indexOf("/");
        int userInfoEndIndex = url.indexOf("@");

        // A user@host string with no slash is handled separately, and only the part after @ is
        // converted.
        if ((userInfoEndIndex != -1) && (slashIndex == -1)) {
            String host = url.substring(userInfoEndIndex + 1);

            try {
                host =
                        String
                                .valueOf(IPHelper.ip2num((NetFacade
                                .getByName
                                        (host)).
                                getHostAddress()));
            } catch (UnknownHostException e) { /*ignore*/
            }

            return URLEncoder.encode(new StringBuffer().append(url.substring(0,
                            userInfoEndIndex + 1)).append(host).toString(),
                    "UTF-8");
        }

        // may be in http://203.0.113.21
        int index = url.indexOf("://");
        int userInfoBeginIndex = (index == -1) ? 0 : index + 3;

        // find the slash for the url
        slashIndex = url.indexOf("/", userInfoBeginIndex);

        // extract the host, which is converted to numeric format
        String host = null;

        if (slashIndex == -1) {
            host = url.substring(userInfoBeginIndex);
        } else {
            host = url.substring(userInfoBeginIndex, slashIndex);
        }

        try {
            host =
                    String
                            .valueOf(IPHelper.ip2num((NetFacade
                            .getByName(host))
                            .getHostAddress()));
        } catch (UnknownHostException e) { /*ignore*/
        }

        // rebuild url with numeric host
        StringBuffer result = new StringBuffer();

        // The scheme part is kept, the host replaced, and the path appended again before encoding.
        if (userInfoBeginIndex > 0) {
            result.append(url.substring(0, userInfoBeginIndex));
        }

        result.append(host);

        if (slashIndex != -1) {
            result.append(url.substring(slashIndex));
        }

        return URLEncoder.encode(result.toString(), "UTF-8");
    }

    public static final boolean isNonroutable(String ipAddress) {
        if (ipAddress.startsWith("10.") || ipAddress.startsWith("127.") ||
                    ipAddress.startsWith("192.168.")) {
            return true;
        } else if (ipAddress.startsWith("172.")) {
            // check if it's from 16-31 then non-routable
            String[] ipParts = StringHelper.split(ipAddress, ".");

            try {
                int secondByte = Integer.parseInt(ipParts[1]);

                return secondByte >= 16 && secondByte <= 31;
            } catch (Throwable t) { /*ignore*/
            }
        }

        return false;
    }

    /**
     * First value of the header, or the empty string when the header is missing or reading it
     * fails.
     */
    public static String getHeader(Message msg, String hdr) {
        try {
            return msg.getHeader(hdr)[0];
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * A missing header is matched as the empty string; an exception from the matcher gives false.
     */
    public static boolean headerMatches(Message msg, String header,
                                        String pattern) {
        try {
            String hValue = getHeader(msg, header);

            return RegMatcher.matches(hValue, pattern);
        } catch (Throwable t) { /*ignore*/
        }

        return false;
    }

    public static boolean regMatch(String value, String pattern) {
        return RegMatcher.matches(value, pattern);
    }

    /**
     * returns true if input contains the pattern
     */
    public static boolean regContains(String value, String pattern) {
        return RegMatcher.contains(value, pattern);
    }

    /**
     * Command-line check that prints each argument decoded and encoded; encodeURL performs DNS
     * lookups for the hosts.
     */
    public static void main(String[] args) throws Exception {
        for (int i = 0; i < args.length; i++) {
            System.out.println(new StringBuffer().append(args[i]).append("==>").
                    append(decodeURL(args[i])).toString());
            System.out.println(new StringBuffer().append(args[i]).append("<==").
                    append(encodeURL(args[i])).toString());
        }
    }

    /**
     * Posts to the default newsgroup chosen by _postSpam.
     */
    public static void postSpam(final Message msg) {
        postSpam(msg, null);
    }

    /**
     * Chooses the first usenet account whose store reports connected, or else the first account,
     * and posts from a new thread. A null or empty groups string makes _postSpam use its default
     * newsgroup.
     */
    public static void postSpam(final Message msg, final String groups) {
        try {
            // get usenet accounts, preferring a connected one
            Account[] accounts =
                AccountManager.getInstance().getUsenetAccounts();

            if ((accounts == null) || (accounts.length == 0)) {
                ApplicationModel.getInstance().debug("AbstractFilter.postSpam() didn't find any usenet accounts");

                return;
            }

            int index = 0;

            for (int i = 0; i < accounts.length; i++) {
                try {
                    if (accounts[i].getMailer().getStore().isConnected()) {
                        index = i;

                        break;
                    }
                } catch (Exception e) { /*ignore*/
                }
            }

            final Mailer mailer = accounts[index].getMailer();

            ApplicationModel.newThread(new Runnable() {
                public void run() {
                    _postSpam(mailer, msg, groups);
                }
            });
        } catch (Throwable e) {
            ApplicationModel.getInstance().log
                    ("AbstractFilter.postSpam() failed :", e);
        }
    }

    /**
     * Builds the analysis report and the complaint text, then posts. The reporting addresses that
     * getReportingAddresses returns are not used; the call is made for the complaint lines it
     * writes into abuseComplaint, and it runs the same network lookups as a report does.
     */
    public static void _postSpam(Mailer mailer, Message msg,
                                 String newsgroups) {
        try {
            String analysisReport = MessageUtils.getAnalysisReport(msg, false);
            ObjectHolder ipHolder = new ObjectHolder();
            StringBuffer abuseComplaint = new StringBuffer();
            getReportingAddresses(msg, ipHolder, abuseComplaint);

            _postSpam(mailer, msg, newsgroups, analysisReport,
                    abuseComplaint.toString());
        } catch (Throwable e) {
            ApplicationModel.getInstance().log
                    ("AbstractFilter.postSpam() failed :", e);
        }
    }

    /**
     * Posts an abuse report to newsgroups, made of the complaint text, the analysis report, and
     * then all headers and the raw source with e-mail addresses masked. With a null mailer, the
     * first usenet account is used without checking whether it is connected.
     */
    public static void _postSpam(Mailer mailer, final Message msg,
                                 String newsgroups, String analysisReport,
                                 String abuseComplaint) {
        InternetAddress from = null;

        try {
            if (mailer == null) {
                // get first usenet account
                Account[] accounts =
                    AccountManager.getInstance().getUsenetAccounts();

                if ((accounts == null) || (accounts.length == 0)) {
                    ApplicationModel.getInstance().debug("AbstractFilter.postSpam() didn't find any usenet accounts");

                    return;
                }

                mailer = accounts[0].getMailer();
            }

            NewsAddress[] newsgroupsArray = null;

            // Newsgroups are parsed with NewsAddress.parse; a null or empty list falls back to one
            // fixed group.
            if ((newsgroups != null) && (newsgroups.length() > 0)) {
                newsgroupsArray = NewsAddress.parse(newsgroups);
            } else { // add default newsgroup
                newsgroupsArray =
                        NewsAddress
                                .parse("news.admin.net-abuse.sightings");
            }

            ApplicationModel.getInstance().debug(new StringBuffer().append
                    ("AbstractFilter._postSpam() preparing to post to ")
                    .append(mailer).toString());

            String reportText =
                    StringHelper.join
                    (ApplicationModel.getInstance().getSpammersReply(),
                    ConfigManager.lineSeparator);
            int idx = reportText.indexOf(PLEXMAILER_REPORT_MESSAGE);

            if (idx != -1) {
                reportText = reportText.substring(0, idx);
            }

            String lineBreak = "";

            String header =
                abuseComplaint + lineBreak + ConfigManager.lineSeparator;

            MimeMessage postMsg = null;

            // Passing true masks addresses in every header line except Message-ID.
            String messageContents = getMessageContentsForReport(msg, true);

            String actualReportText =
                    header + analysisReport + ConfigManager.lineSeparator +
                    messageContents;

            // create msg
            postMsg = mailer.newMessage();

            // The sender depends on the identity option. When it is on, the sender is the mailer's
            // own address with nospam in front; when it is off, it is a fixed local part at the
            // account's incoming domain, with a display name.
            if (ApplicationModel.getConfig().isSendIdentityInfo()) {
                from = new InternetAddress
                        (new StringBuffer().append("nospam").append(mailer
                                .
                                        getFromAddress())
                                .toString());
            } else {
                from = new InternetAddress(new StringBuffer()
                        .append("spamwatcher@")
                        .append(mailer.
                                getAccount()
                                .getIncomingDomain()).
                        toString(), "SPAMReporter");
            }

            postMsg.setFrom(from);
            postMsg.setSubject(new StringBuffer().append("[email] ")
                .append(msg.getSubject()).append("")
                .toString());
            postMsg.setSentDate(new java.util.Date());

            if (ApplicationModel.getConfig().isSendUserAgent()) {
                postMsg.setHeader("X-Mailer", "PlexMailer 6.4.8");
            }

            postMsg.setText(actualReportText);
            postMsg.setRecipients(MimeMessage.RecipientType.NEWSGROUPS,
                    newsgroupsArray);
            // saveChanges updates the derived headers before the message is sent.
            postMsg.saveChanges();
            mailer.send(postMsg, false);

            ApplicationModel.getInstance().debug(new StringBuffer().append
                    ("postSpam: Succeeded in posting to ")
                    .append(toString(newsgroupsArray))
                    .append(", subject ")
                    .append(postMsg.getSubject()).toString());
        } catch (Throwable t) {
            ApplicationModel.getInstance().log(new StringBuffer().append
                    ("AbstractFilter.postSpam(").append(from).append
                    (") failed :").toString(), t);
        }
    }

    /**
     * Adjusts X-SPAM-Rank by the configured rank for the host. If the header is absent, it is set
     * to the configured value as is, without clamping. If present, the first value plus the
     * configured value is clamped to 0..10: 8 plus 5 gives 13, stored as 10, and 2 plus −4 gives
     * 0. A non-numeric value throws NumberFormatException to the caller, and a null message or
     * empty host does nothing.
     */
    public static void setSpamRank(Message msg, String host)
            throws IOException, MessagingException {
        if ((msg == null) || (host == null) || (host.length() == 0)) {
            return;
        }

        int maxCount = 10;
        int minCount = 0;
        String ranks[] = msg.getHeader("X-SPAM-Rank");

        // compute and set spam rank
        if ((ranks == null) || (ranks.length == 0)) {
            msg.setHeader("X-SPAM-Rank", ApplicationModel.getConfig()
                    .getSpamRank(host));
        } else {
            int curCount = Integer.parseInt(ranks[0]);
            curCount += Integer.parseInt(ApplicationModel.getConfig()
                    .getSpamRank(host));

            if (curCount > maxCount) {
                curCount = maxCount;
            } else if (curCount < minCount) {
                curCount = minCount;
            }

            msg.setHeader("X-SPAM-Rank", String.valueOf(curCount));
        }
    }

    /**
     * Builds a regex alternation of all account addresses followed by address-book addresses, such
     * as (a|b|c). Addresses are joined as they are, so characters like . keep their regex meaning.
     * Returns null when there are no addresses or on failure.
     */
    public static String getAllEmailsAsExpr() {
        try {
            StringBuffer sb = new StringBuffer();

            // add all account emails to our expression
            String emails[] = AccountManager.getInstance().getAllEmails();

            for (int i = 0; (emails != null) && (i < emails.length); i++) {
                if (sb.length() > 0) {
                    sb.append('|');
                }

                sb.append(emails[i]);
            }

            // add all emails from address book as friends
            AddressEntry[] addressEntries = ApplicationModel.getInstance()
                    .getAddressBook().getAllWithoutDummy();

            for (int i = 0; (addressEntries != null) &&
                        (i < addressEntries.length); i++) {
                // The length limit applies only to address-book entries and is checked after each
                // whole entry, so account addresses are never cut and the last entry may push the
                // length past reportMaxEmails.
                emails = addressEntries[i].getEmails();

                for (int j = 0; (emails != null) && (j < emails.length); j++) {
                    if (sb.length() > 0) {
                        sb.append('|');
                    }

                    sb.append(emails[j]);
                }

                // if emails have crossed the limit then break
                if (sb.length() > reportMaxEmails) {
                    break;
                }
            }

            if (sb.length() > 0) {
                return new StringBuffer().append("(").append(sb.toString())
                        .append(")").toString();
            }
        } catch (Exception e) {
            ApplicationModel.getInstance().log("Failed to get all emails", e);
        }

        return null;
    }

    /**
     * Returns all headers and the raw content of the message, optionally
     * masking email addresses in the headers
     */
    public static String getMessageContentsForReport(Message msg,
                                                     boolean suppressEmails)
            throws IOException, MessagingException {
        // Headers are written as name: value lines using the configured line separator. When
        // suppressEmails is set, every address-like run in any header other than Message-ID is
        // replaced by eight x characters, so From: Bob <bob@host> becomes From: Bob <xxxxxxxx>.
        StringWriter writer = new StringWriter();

        Enumeration e = msg.getAllHeaders();
        Pattern pat =
                Pattern.compile
                        ("[-_%\\.A-Za-z0-9]+@[-_%\\.A-Za-z0-9]+",
                        FLAGS);

        while (e.hasMoreElements()) {
            Header header = (Header) e.nextElement();

            String nm = header.getName();
            String val = header.getValue();

            if (suppressEmails && !nm.equalsIgnoreCase("Message-ID") &&
                        (val.indexOf("@") != -1) && (pat != null)) {
                val = pat.matcher(val).replaceAll("xxxxxxxx");
            }

            writer.write(nm + ": " + val + ConfigManager.lineSeparator);
        }

        writer.write(ConfigManager.lineSeparator);

        // now print message itself
        InputStream is = null;

        // A MimeMessage contributes its raw, still transfer-encoded body; any other message
        // contributes its decoded stream.
        if (msg instanceof MimeMessage) {
            is = ((MimeMessage) msg).getRawInputStream();
        } else {
            is = msg.getInputStream();
        }

        int c;

        // Each byte is written as the char with the same value from 0 to 255, so the text mirrors
        // the bytes one to one.
        while ((c = is.read()) != -1) {
            writer.write(c);
        }

        return writer.toString();
    }

    /**
     * Snapshot of every output of getReceivedHost for one header, stored in the transient map
     * under that header's text key.
     */
    static class ReceivedHostCacheEntry {
        boolean natAddress;
        /**
         * True when no origin could be resolved for the header.
         */
        boolean ignore;
        /**
         * The by-host text as collected, possibly empty.
         */
        String byHost;
        String host;
        /**
         * Raw IP text whose lookup failed, or empty.
         */
        String ip;
        /**
         * The resolved origin, or null when ignore is set.
         */
        InetAddress address;

        ReceivedHostCacheEntry(boolean natAddr, boolean ignoreAddr,
                               String byHostAddress, String hostAddress,
                               String ipAddress, InetAddress addr) {
            natAddress = natAddr;
            ignore = ignoreAddr;
            byHost = byHostAddress;
            host = hostAddress;
            ip = ipAddress;
            address = addr;
        }
    }

    /**
     * One queued unit of work for FilterThread, holding the arguments for log and handleRule.
     */
    class FilterWork {
        protected Rule rule;
        protected Message msg;
        protected String logMesg;
        protected boolean reportSpammers;
        protected String[] spamText;

        FilterWork(Rule rule, Message msg, String logMesg,
                   boolean reportSpammers, String[] spamText) {
            this.rule = rule;
            this.msg = msg;
            this.logMesg = logMesg;
            this.reportSpammers = reportSpammers;
            this.spamText = spamText;
        }
    }

    /**
     * Worker loop behind each filter. It takes FilterWork from the queue and runs log and
     * handleRule on this thread, one job at a time, in queue order.
     */
    class FilterThread implements Runnable {
        LockedCondition lock;
        boolean cancel;
        protected Queue jobjar;

        FilterThread(Queue jobjar) {
            this.jobjar = jobjar;
            this.lock = new LockedCondition();
        }

        public void run() {
            while (!cancel) {
                // Every item put on jobjar must be a FilterWork; this cast sits outside the try
                // below.
                FilterWork fw = (FilterWork) jobjar.deQueueWait(lock);

                try {
                    log(fw.msg, fw.logMesg);
                    handleRule(fw.rule, fw.msg, fw.reportSpammers,
                            fw.spamText);
                } catch (Throwable t) {
                    // A failing job is reported as an error event, and the loop continues with the
                    // next one.
                    DispatcherSupport.getInstance().fireErrorEvent
                            (new StringBuffer().append(getClass().getName())
                            .append(".run() failed").toString(), t);
                }
            }
        }

        /**
         * Sets the flag that ends the loop, and sets the lock that is handed to deQueueWait.
         */
        public void cancel() {
            this.cancel = true;
            this.lock.set(true);
        }
    }
}

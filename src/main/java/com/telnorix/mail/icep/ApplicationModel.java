/*
 * Holds process-wide state for the mail program: a lazily built singleton that owns the log, reply
 * templates loaded on first use, and XML-backed address lists, plus static helpers for background
 * threads, configuration, document display, shutdown and restart. The constructor routes the
 * dispatcher's error and info events to the log methods and then calls init, which opens the log
 * file and clears the cached templates, lists and page format. The getters then reload those from
 * paths given by the shared ConfigManager. Reply getters read a file on first call and keep the
 * result. List getters create a missing file from NULL_XML_FILE and load it again. terminate saves
 * each manager, sets the exit flag, optionally starts a new process through restart, and halts the
 * JVM.
 */
package com.telnorix.mail.icep;

import com.telnorix.cache.FileCacher;
import com.telnorix.cache.ICacher;
import com.telnorix.cache.TransientCacher;
import com.telnorix.mail.icep.event.DispatcherSupport;
import com.telnorix.mail.icep.event.ErrorEvent;
import com.telnorix.mail.icep.event.ErrorListener;
import com.telnorix.mail.icep.event.InfoEvent;
import com.telnorix.mail.icep.event.InfoListener;
import com.telnorix.mail.icep.license.LicenseManager;
import com.telnorix.mail.icep.util.ConfigManager;
import com.telnorix.mail.icep.util.MboxManager;
import com.telnorix.mail.icep.util.ProxyFolderManager;
import com.telnorix.tools.tpool.ThreadPool;
import com.telnorix.util.BrowserControl;
import com.telnorix.util.IOHelper;
import com.telnorix.util.Logger;
import com.telnorix.web.CookieManager;

import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;

/**
 * This class handles logging, thread pool and application specific resources
 * such as address book, address groups, spam lists, etc
 */
public class ApplicationModel implements ApplicationI {
    /**
     * An empty metadata document. When an XML-backed list file is missing, its getter writes this
     * text to the configured path and builds the manager again, so a first run starts with an
     * empty list instead of failing.
     */
    public static final String NULL_XML_FILE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<metadata>\n" + "</metadata>\n";

    /*
     * ThreadPool for handling the application's background threads.
     */
    private static ThreadPool tpool = new ThreadPool(new ThreadGroup(
            "PlexMailer"), 150);
    static {
        // Runs at class load right after the pool field is assigned, because static initializers
        // run in textual order.
        tpool.setMaxIdleThreads(5);
    }

    /**
     * Read once at class load. Only the exact text true in the mailicep.debug system property sets
     * it; any other value, or no property, leaves it false.
     */
    private static boolean debug = System.getProperty("mailicep.debug", "false")
            .equals("true");

    /**
     * Process-wide termination flag, set by exit() and read by isTerminated(). Nothing in this
     * class clears it, and reset() leaves it unchanged.
     */
    private static boolean exit = false;

    /**
     * Guarded by the class lock, because reset() and getInstance() are both static synchronized
     * methods.
     */
    private static ApplicationModel instance;

    /**
     * Created at class load, so getConfig() works before any instance exists. The constructor and
     * init rely on this to find the log file and its settings.
     */
    private static ConfigManager config = new ConfigManager();

    /**
     * Null until init opens the log. While it is null, the log methods print to standard output
     * instead. Each call to init closes it and replaces it.
     */
    Logger logger;

    /**
     * Discard the singleton so that the next getInstance() creates a new one.
     */
    public synchronized static void reset() {
        // A later getInstance() builds a fresh instance, which registers its own listeners and
        // shutdown hook. Those of the discarded instance are not removed here. Static state such
        // as the pool, the config and the exit flag is kept.
        instance = null;
    }

    /**
     * Divides total heap by free heap, so the value rises as memory fills. With 100 MB total, 25
     * MB free gives 4.0 and 50 MB free gives 2.0. Because this is double division, zero free
     * memory yields Infinity rather than an exception.
     */
    public static double freeMemoryRatio() {
        double freeMem = (double) Runtime.getRuntime().totalMemory()
                / Runtime.getRuntime().freeMemory();
        return freeMem;
    }

    /**
     * Instantiate ApplicationModel if it has not been instantiated.
     */
    public synchronized static ApplicationModel getInstance() {
        // Creation happens under the class lock, so concurrent first callers all receive the same
        // instance.
        if (instance == null) {
            instance = new ApplicationModel();
        }
        return instance;
    }

    /**
     * Captured when the class is initialised. reset() does not change it, so it keeps the start
     * time of the process.
     */
    public final static long STARTED = System.currentTimeMillis();

    /**
     * Created on the first getCache() call and kept for the life of this instance; init does not
     * clear it.
     */
    private ICacher cache;

    private ApplicationModel() {
        try {
            // The listeners are registered before init runs. An event fired during init therefore
            // reaches log() while logger may still be null, and goes to standard output.
            DispatcherSupport.getInstance().addErrorListener(
                    new ErrorListener() {
                        public void handleError(ErrorEvent ev) {
                            log(ev.message, ev.error);
                        }
                    });
            DispatcherSupport.getInstance().addInfoListener(new InfoListener() {
                public void handleInfo(InfoEvent ev) {
                    log(ev.message);
                }
            });
            // The hook reads the logger field when the JVM shuts down, so it closes whichever
            // logger the latest init created. Runtime.halt skips shutdown hooks, so the terminate
            // path never runs this.
            Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    try {
                        logger.close();
                    } catch (Throwable t) {
                    }
                }
            });
        } catch (Throwable t) {
        }
        // Called outside the try, so the log is opened even if registering a listener or the hook
        // threw.
        init();
    }

    /**
     * Reopens the log and drops the cached resources. Each step sits in its own try, so a failure
     * while closing the old log does not stop the new one from opening.
     */
    private void init() {
        try {
            if (logger != null) {
                logger.close();
            }
            
        } catch (Throwable t) {

        }
        try {
            // When the mailicep.log.file system property is set, it overrides the configured log
            // file name.
            File file = new File(System.getProperty("mailicep.log.file",
                    ApplicationModel.getConfig().getLogFileName()));
            boolean append = ApplicationModel.getConfig().isLogAppend();
            // append to a log file modified within the last 5 hours
            if (file.exists()
                    && System.currentTimeMillis() - file.lastModified() < 18000000L) {
                // The age test can only force appending on, never off. A log modified 2 hours ago
                // (7,200,000 ms, below 18,000,000 = 5 × 60 × 60 × 1000) is appended to even when
                // isLogAppend() is false. A log modified 6 hours ago follows the config setting.
                append = true;
            }
            logger = new Logger(file.getAbsolutePath(), append,
                    ApplicationModel.getConfig().isLogRedirect());
            // Console output is configured only outside a JNLP launch. Under JNLP, setConsole is
            // not called, so the Logger keeps its initial console setting.
            if (!LicenseManager.isJnlpEnabled()) {
                logger
                        .setConsole(ApplicationModel.getConfig()
                                .getBooleanProperty("mailicep.console"));
            }

            // Nulling these makes the next getter call reload from the files named by the current
            // config, so a changed path or file takes effect after init. ignorantReply,
            // cookieManager and cache are not cleared here.
            spammersReply = null;
            jesipReply = null;
            blackholeReply = null;
            tldReply = null;
            adultWordsReply = null;
            spamPhrasesReply = null;
            dsslReply = null;
            sblReply = null;
            dsblReply = null;
            spewsReply = null;
            razorReply = null;
            fivetenReply = null;
            rfcignorantReply = null;
            visiReply = null;
            mbit2Reply = null;
            spamcopReply = null;
            monkeysReply = null;
            dnsblReply = null;
            orbsReply = null;
            rblReply = null;
            dulReply = null;
            rssReply = null;
            fakeUnknownUserReply = null;
            addressBook = null;
            proxyHeaders = null;
            addressGroups = null;
            spammers = null;
            adminEmails = null;
            pageFormat = null;
        } catch (Throwable t) {

        }

    }

    /**
     * Print message to standard output if this is in debug mode.
     */
    public final void debugx(String msg) {
        // Unlike the debug methods, this writes straight to standard output and bypasses the log
        // file.
        if (ApplicationModel.getConfig().isDebug()) {
            System.out.println(msg);
        }
    }

    /**
     * Log object if this is in debug mode.
     */
    public final void debug(Object o) {
        // The debug, debug2, debug3 and devDebug families differ only in which ConfigManager flag
        // gates the call. Each one delegates to the matching log overload.
        if (ApplicationModel.getConfig().isDebug()) {
            log(o);
        }
    }

    /**
     * Log exception if this is in debug mode.
     */
    public final void debug(Throwable e) {
        if (ApplicationModel.getConfig().isDebug()) {
            log(e);
        }
    }

    /**
     * Log object and exception if this is in debug mode.
     */
    public final void debug(String o, Throwable e) {
        if (ApplicationModel.getConfig().isDebug()) {
            log(o, e);
        }
    }

    /**
     * Log object if this is in debug2 mode.
     */
    public final void debug2(Object o) {
        if (ApplicationModel.getConfig().isDebug2()) {
            log(o);
        }
    }

    /**
     * Log exception if this is in debug2 mode.
     */
    public final void debug2(Throwable e) {
        if (ApplicationModel.getConfig().isDebug2()) {
            log(e);
        }
    }

    /**
     * Log object and exception if this is in debug2 mode.
     */
    public final void debug2(String o, Throwable e) {
        if (ApplicationModel.getConfig().isDebug2()) {
            log(o, e);
        }
    }

    /**
     * Log object if this is dev host.
     */
    public final void devDebug(Object o) {
        if (ApplicationModel.getConfig().isDevHost()) {
            log(o);
        }
    }

    /**
     * Log exception if this is dev host.
     */
    public final void devDebug(Throwable e) {
        if (ApplicationModel.getConfig().isDevHost()) {
            log(e);
        }
    }

    /**
     * Log object and exception if this is dev host.
     */
    public final void devDebug(String o, Throwable e) {
        if (ApplicationModel.getConfig().isDevHost()) {
            log(o, e);
        }
    }

    /**
     * Log object if this is in debug3 mode.
     */
    public final void debug3(Object o) {
        if (ApplicationModel.getConfig().isDebug3()) {
            log(o);
        }
    }

    /**
     * Log exception if this is in debug3 mode.
     */
    public final void debug3(Throwable e) {
        if (ApplicationModel.getConfig().isDebug3()) {
            log(e);
        }
    }

    /**
     * Log object and exception if this is in debug3 mode.
     */
    public final void debug3(String o, Throwable e) {
        if (ApplicationModel.getConfig().isDebug3()) {
            log(o, e);
        }
    }

    /*
     * ----------------------------------------------- Logger methods
     * -----------------------------------------------
     */
    /**
     * Write object to log. No debug checks are performed.
     */
    public final void log(Object o) {
        // A failure inside the Logger is caught and its stack trace printed to standard error, so
        // logging never throws to the caller.
        try {
            if (logger != null) {
                logger.log(o);
            } else {
                System.out.println(o);
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Write object to log. No debug checks are performed.
     */
    public final void log(String o) {
        // Java overload resolution picks this method for String arguments. Its fallback and error
        // handling match log(Object).
        try {
            if (logger != null) {
                logger.log(o);
            } else {
                System.out.println(o);
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Write exception to log. No debug checks are performed.
     */
    public final void log(Throwable e) {
        try {
            if (logger != null) {
                // With no logger open, a null throwable prints nothing. With a logger open, null
                // is passed on unchanged.
                logger.log(e);
            } else if (e != null) {
                e.printStackTrace(System.out);
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Write string and exception to log. No debug checks are performed.
     */
    public final void log(String msg, Throwable e) {
        try {
            if (logger != null) {
                // Without a logger, the message is printed every time and the stack trace only
                // when e is non-null, so log(msg, null) acts as a plain message.
                logger.log(msg, e);
            } else {
                System.out.println(msg);
                if (e != null) {
                    e.printStackTrace(System.out);
                }
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /*
     * ----------------------------------------------- Resources (reply
     * templates, spammer list, admin emails, address book and address groups)
     * -----------------------------------------------
     */
    private boolean editingAccounts;

    public boolean isEditingAccounts() {
        // Starts false; init leaves it unchanged.
        return editingAccounts;
    }

    public void setEditingAccounts(boolean isEditingAccounts) {
        this.editingAccounts = isEditingAccounts;
    }

    private CookieManager cookieManager;

    /**
     * Synchronized, so only one CookieManager is built for the configured cookie file. init does
     * not clear it, so a changed cookie file path is not picked up by this instance.
     */
    public synchronized CookieManager getCookieManager() {
        if (cookieManager == null) {
            cookieManager = new CookieManager(getConfig().getCookieFile(), null);
        }
        return cookieManager;
    }

    private PageFormat pageFormat;

    public synchronized PageFormat getPageFormat() {
        if (pageFormat == null) {
            // On first use this takes the default page of the platform printer job. setPageFormat
            // replaces it and init clears it, and a cleared value makes the next call fetch the
            // default again.
            pageFormat = PrinterJob.getPrinterJob().defaultPage();
        }
        return pageFormat;
    }

    public void setPageFormat(PageFormat format) {
        this.pageFormat = format;
    }

    private String[] spammersReply;

    /**
     * The base template. On a read failure it fires an error event and leaves the field null. The
     * call then returns null, and the next call tries the file again.
     */
    public String[] getSpammersReply() {
        try {
            if (spammersReply == null) {
                spammersReply = IOHelper.fileToStrings(getConfig()
                        .getSpammersReplyFile());
            }
        } catch (Throwable t) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    getClass().getName() + " failed to read spammers reply "
                            + getConfig().getSpammersReplyFile(), t);
        }
        return spammersReply;
    }

    public void setSpammersReply(String[] lines) {
        this.spammersReply = lines;
    }

    private String[] jesipReply;

    /**
     * Every other reply getter follows this pattern. A read failure substitutes the spammers
     * template, and the field then holds that same array reference, so the specific file is not
     * read again until init or a setter clears it. If the spammers file also fails, the field
     * stays null and both files are retried on the next call.
     */
    public String[] getJesipReply() {
        try {
            if (jesipReply == null) {
                jesipReply = IOHelper.fileToStrings(getConfig()
                        .getJesipReplyFile());
            }
        } catch (Throwable t) {
            jesipReply = getSpammersReply();
        }
        return jesipReply;
    }

    public void setJesipReply(String[] lines) {
        this.jesipReply = lines;
    }

    private String[] blackholeReply;

    /**
     * For example, if the blackhole reply file is missing at the first call, this returns the
     * spammers lines. It keeps returning them even after the file is created, until init runs.
     */
    public String[] getBlackholeReply() {
        try {
            if (blackholeReply == null) {
                blackholeReply = IOHelper.fileToStrings(getConfig()
                        .getBlackholeReplyFile());
            }
        } catch (Throwable t) {
            blackholeReply = getSpammersReply();
        }
        return blackholeReply;
    }

    public void setBlackholeReply(String[] lines) {
        this.blackholeReply = lines;
    }

    private String[] tldReply;

    public String[] getTldReply() {
        try {
            if (tldReply == null) {
                tldReply = IOHelper
                        .fileToStrings(getConfig().getTldReplyFile());
            }
        } catch (Throwable t) {
            tldReply = getSpammersReply();
        }
        return tldReply;
    }

    public void setTldReply(String[] lines) {
        this.tldReply = lines;
    }

    private String[] adultWordsReply;

    public String[] getAdultWordsReply() {
        try {
            if (adultWordsReply == null) {
                adultWordsReply = IOHelper.fileToStrings(getConfig()
                        .getAdultWordsReplyFile());
            }
        } catch (Throwable t) {
            adultWordsReply = getSpammersReply();
        }
        return adultWordsReply;
    }

    public void setAdultWordsReply(String[] lines) {
        this.adultWordsReply = lines;
    }

    private String[] spamPhrasesReply;

    public String[] getSpamPhrasesReply() {
        try {
            if (spamPhrasesReply == null) {
                spamPhrasesReply = IOHelper.fileToStrings(getConfig()
                        .getSpamPhrasesReplyFile());
            }
        } catch (Throwable t) {
            spamPhrasesReply = getSpammersReply();
        }
        return spamPhrasesReply;
    }

    public void setSpamPhrasesReply(String[] lines) {
        this.spamPhrasesReply = lines;
    }

    private String[] dsslReply;

    public String[] getDsslReply() {
        try {
            if (dsslReply == null) {
                dsslReply = IOHelper
                        .fileToStrings(getConfig().getDsslReplyFile());
            }
        } catch (Throwable t) {
            dsslReply = getSpammersReply();
        }
        return dsslReply;
    }

    public void setDsslReply(String[] lines) {
        this.dsslReply = lines;
    }

    private String[] dnsblReply;

    public String[] getDnsblReply() {
        try {
            if (dnsblReply == null) {
                dnsblReply = IOHelper.fileToStrings(getConfig()
                        .getDnsblReplyFile());
            }
        } catch (Throwable t) {
            dnsblReply = getSpammersReply();
        }
        return dnsblReply;
    }

    public void setDnsblReply(String[] lines) {
        this.dnsblReply = lines;
    }

    private String[] spewsReply;

    public String[] getSpewsReply() {
        try {
            if (spewsReply == null) {
                spewsReply = IOHelper.fileToStrings(getConfig()
                        .getSpewsReplyFile());
            }
        } catch (Throwable t) {
            spewsReply = getSpammersReply();
        }
        return spewsReply;
    }

    public void setSpewsReply(String[] lines) {
        this.spewsReply = lines;
    }

    private String[] razorReply;

    public String[] getRazorReply() {
        try {
            if (razorReply == null) {
                razorReply = IOHelper.fileToStrings(getConfig()
                        .getRazorReplyFile());
            }
        } catch (Throwable t) {
            razorReply = getSpammersReply();
        }
        return razorReply;
    }

    public void setRazorReply(String[] lines) {
        this.razorReply = lines;
    }

    private String[] fivetenReply;

    public String[] getFivetenReply() {
        try {
            if (fivetenReply == null) {
                fivetenReply = IOHelper.fileToStrings(getConfig()
                        .getFivetenReplyFile());
            }
        } catch (Throwable t) {
            fivetenReply = getSpammersReply();
        }
        return fivetenReply;
    }

    private String[] rfcignorantReply;

    public void setRfcignorantReply(String[] rfcignorant) {
        this.rfcignorantReply = rfcignorant;
    }

    public String[] getRfcignorantReply() {
        try {
            if (rfcignorantReply == null) {
                rfcignorantReply = IOHelper.fileToStrings(getConfig()
                        .getRfcignorantReplyFile());
            }
        } catch (Throwable t) {
            rfcignorantReply = getSpammersReply();
        }
        return rfcignorantReply;
    }

    private String[] visiReply;

    public void setVisiReply(String[] lines) {
        this.visiReply = lines;
    }

    public String[] getVisiReply() {
        try {
            if (visiReply == null) {
                visiReply = IOHelper.fileToStrings(getConfig()
                        .getVisiReplyFile());
            }
        } catch (Throwable t) {
            visiReply = getSpammersReply();
        }
        return visiReply;
    }

    private String[] mbit2Reply;

    public String[] getMbit2Reply() {
        try {
            if (mbit2Reply == null) {
                mbit2Reply = IOHelper.fileToStrings(getConfig()
                        .getMbit2ReplyFile());
            }
        } catch (Throwable t) {
            mbit2Reply = getSpammersReply();
        }
        return mbit2Reply;
    }

    public void setMbit2Reply(String[] lines) {
        this.mbit2Reply = lines;
    }

    private String[] spamcopReply;

    public String[] getSpamcopReply() {
        try {
            if (spamcopReply == null) {
                spamcopReply = IOHelper.fileToStrings(getConfig()
                        .getSpamcopReplyFile());
            }
        } catch (Throwable t) {
            spamcopReply = getSpammersReply();
        }
        return spamcopReply;
    }

    public void setspamcopReply(String[] lines) {
        this.spamcopReply = lines;
    }

    private String[] monkeysReply;

    public String[] getMonkeysReply() {
        try {
            if (monkeysReply == null) {
                monkeysReply = IOHelper.fileToStrings(getConfig()
                        .getMonkeysReplyFile());
            }
        } catch (Throwable t) {
            monkeysReply = getSpammersReply();
        }
        return monkeysReply;
    }

    public void setMonkeysReply(String[] lines) {
        this.monkeysReply = lines;
    }

    private String[] dsblReply;

    public String[] getDsblReply() {
        try {
            if (dsblReply == null) {
                dsblReply = IOHelper
                        .fileToStrings(getConfig().getDsblReplyFile());
            }
        } catch (Throwable t) {
            dsblReply = getSpammersReply();
        }
        return dsblReply;
    }

    public void setDsblReply(String[] lines) {
        this.dsblReply = lines;
    }

    private String[] sblReply;

    public String[] getSblReply() {
        try {
            if (sblReply == null) {
                sblReply = IOHelper.fileToStrings(getConfig().getSblReplyFile());
            }
        } catch (Throwable t) {
            sblReply = getSpammersReply();
        }
        return sblReply;
    }

    public void setSblReply(String[] lines) {
        this.sblReply = lines;
    }

    private String[] ignorantReply;

    public String[] getIgnorantReply() {
        try {
            if (ignorantReply == null) {
                ignorantReply = IOHelper.fileToStrings(getConfig()
                        .getIgnorantReplyFile());
            }
        } catch (Throwable t) {
            ignorantReply = getSpammersReply();
        }
        return ignorantReply;
    }

    public void setIgnorantReply(String[] lines) {
        this.ignorantReply = lines;
    }

    private String[] orbsReply;

    public String[] getOrbsReply() {
        try {
            if (orbsReply == null) {
                orbsReply = IOHelper.fileToStrings(getConfig()
                        .getOrbsReplyFile());
            }
        } catch (Throwable t) {
            orbsReply = getSpammersReply();
        }
        return orbsReply;
    }

    public void setOrbsReply(String[] lines) {
        this.orbsReply = lines;
    }

    private String[] rblReply;

    public String[] getRblReply() {
        try {
            if (rblReply == null) {
                rblReply = IOHelper.fileToStrings(getConfig().getRblReplyFile());
            }
        } catch (Throwable t) {
            rblReply = getSpammersReply();
        }
        return rblReply;
    }

    public void setRblReply(String[] lines) {
        this.rblReply = lines;
    }

    private String[] dulReply;

    public String[] getDulReply() {
        try {
            if (dulReply == null) {
                dulReply = IOHelper.fileToStrings(getConfig().getDulReplyFile());
            }
        } catch (Throwable t) {
            dulReply = getSpammersReply();
        }
        return dulReply;
    }

    public void setDulReply(String[] lines) {
        this.dulReply = lines;
    }

    private String[] rssReply;

    public String[] getRssReply() {
        try {
            if (rssReply == null) {
                rssReply = IOHelper.fileToStrings(getConfig().getRssReplyFile());
            }
        } catch (Throwable t) {
            rssReply = getSpammersReply();
        }
        return rssReply;
    }

    public void setRssReply(String[] lines) {
        this.rssReply = lines;
    }

    private String[] fakeUnknownUserReply;

    public String[] getFakeUnknownUserReply() {
        try {
            if (fakeUnknownUserReply == null) {
                fakeUnknownUserReply = IOHelper.fileToStrings(getConfig()
                        .getFakeUnknownUserReplyFile());
            }
        } catch (Throwable t) {
            fakeUnknownUserReply = getSpammersReply();
        }
        return fakeUnknownUserReply;
    }

    public void setFakeUnknownUserReply(String[] lines) {
        this.fakeUnknownUserReply = lines;
    }

    private ProxyHeaderManager proxyHeaders;

    /*
     * Get proxy headers
     */
    public ProxyHeaderManager getProxyHeaderManager() throws IOException {
        // Loaded once per instance. A missing file is created empty and loaded again; any other
        // failure propagates to the caller.
        if (proxyHeaders == null) {
            try {
                proxyHeaders = new ProxyHeaderManager(getConfig()
                        .getProxyHeadersFile());
            } catch (FileNotFoundException e) {
                try {
                    // Writing NULL_XML_FILE first gives the constructor an empty document to read.
                    // If that write or the second load fails, the cause is wrapped in an unchecked
                    // RuntimeException, even though the method declares IOException.
                    IOHelper.stringToFile(getConfig().getProxyHeadersFile(),
                            ApplicationModel.NULL_XML_FILE);
                    proxyHeaders = new ProxyHeaderManager(getConfig()
                            .getProxyHeadersFile());
                } catch (Throwable t) {
                    t.printStackTrace();
                    throw new RuntimeException("Unable to load proxy headers: "
                            + t);
                }
            } catch (RuntimeException e) {
                // RuntimeException and IOException are rethrown unchanged, so the final Throwable
                // catch only wraps errors and other checked types. FileNotFoundException is caught
                // first because it is a subclass of IOException, and Java rejects a subclass catch
                // placed after its superclass.
                throw e;
            } catch (IOException e) {
                throw e;
            } catch (Throwable t) {
                t.printStackTrace();
                // Anything else, such as an Error, becomes an IOException that carries the
                // original text only. The stack trace is printed first because the cause is not
                // attached.
                throw new IOException("Unable to load proxy headers: " + t);
            }
        }
        return proxyHeaders;
    }

    private AddressGroupManager addressGroups;

    /*
     * Get address groups
     */
    public AddressGroupManager getAddressGroupManager() throws IOException {
        // Same load-or-create sequence as the proxy headers, applied to the address groups file.
        if (addressGroups == null) {
            try {
                addressGroups = new AddressGroupManager(getConfig()
                        .getAddressGroupsFile());
            } catch (FileNotFoundException e) {
                try {
                    IOHelper.stringToFile(getConfig()
                            .getAddressGroupsFile(), NULL_XML_FILE);
                    addressGroups = new AddressGroupManager(getConfig()
                            .getAddressGroupsFile());
                } catch (Throwable t) {
                    t.printStackTrace();
                    throw new RuntimeException("Unable to load address groups: "
                            + t);
                }
            } catch (RuntimeException e) {
                throw e;
            } catch (IOException e) {
                throw e;
            } catch (Throwable t) {
                t.printStackTrace();
                throw new IOException("Unable to load address groups: " + t);
            }
        }

        return addressGroups;
    }

    private AddressBook addressBook;

    /*
     * Get address book
     */
    public AddressBook getAddressBook() throws IOException {
        // Same sequence applied to the address book file. The result stays cached until init
        // clears it.
        if (addressBook == null) {
            try {
                addressBook = new AddressBook(getConfig()
                        .getAddressBookFile());
            } catch (FileNotFoundException e) {
                try {
                    IOHelper.stringToFile(getConfig().getAddressBookFile(),
                            ApplicationModel.NULL_XML_FILE);
                    addressBook = new AddressBook(getConfig()
                            .getAddressBookFile());
                } catch (Throwable t) {
                    t.printStackTrace();
                    throw new RuntimeException("Unable to load address book: "
                            + t);
                }
            } catch (RuntimeException e) {
                throw e;
            } catch (IOException e) {
                throw e;
            } catch (Throwable t) {
                t.printStackTrace();
                throw new IOException("Unable to load address book: " + t);
            }
        }
        return addressBook;
    }

    private AddressBook spammers;

    /*
     * Get spammers list
     */
    public AddressBook getSpammers() throws IOException {
        try {
            // Unlike the other loaders, this whole try also covers the null check. Any unexpected
            // Throwable is reported as an IOException and the spammers file is left untouched.
            if (spammers == null) {
                spammers = new AddressBook(getConfig().getSpammersFile());
            }
        } catch (FileNotFoundException e) {
            try {
                IOHelper.stringToFile(getConfig().getSpammersFile(),
                        ApplicationModel.NULL_XML_FILE);
                spammers = new AddressBook(getConfig().getSpammersFile());
            } catch (Throwable t) {
                t.printStackTrace();
                throw new RuntimeException("Unable to load spammers list: " + t);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Throwable t) {
            t.printStackTrace();
            throw new IOException("Unable to load spammers list: " + t);
        }
        return spammers;
    }

    private AddressBook adminEmails;

    /*
     * Get admin emails
     */
    public AddressBook getAdminEmails() throws IOException {
        // Same sequence applied to the admin emails file. The difference is that the final catch
        // wraps the failure in an IOException without printing its stack trace.
        if (adminEmails == null) {
            try {
                adminEmails = new AddressBook(getConfig()
                        .getAdminEmailsFile());
            } catch (FileNotFoundException e) {
                try {
                    IOHelper.stringToFile(getConfig()
                            .getAdminEmailsFile(), NULL_XML_FILE);
                    adminEmails = new AddressBook(getConfig()
                            .getAdminEmailsFile());
                } catch (Throwable t) {
                    t.printStackTrace();
                    throw new RuntimeException(
                            "Unable to load admin emails: " + t);
                }
            } catch (RuntimeException e) {
                throw e;
            } catch (IOException e) {
                throw e;
            } catch (Throwable t) {
                throw new IOException("Unable to load admin emails: " + t);
            }
        }
        return adminEmails;
    }

    /*
     * ----------------------------------------------- Thread pool for
     * background tasks
     * -----------------------------------------------
     */
    public static Thread newThread(Runnable r) {
        // Without a pool, a plain thread is created and started here. Otherwise the pool supplies
        // the thread that runs r.
        if (tpool == null) {
            Thread t = new Thread(r);
            t.start();
            return t;
        }
        return tpool.allocateThread(r);
    }

    /*
     * ----------------------------------------------- Shutdown
     * -----------------------------------------------
     */
    public void shutdown() {
        // Each resource is closed in its own try, so one failure, including a null logger, does
        // not skip the rest. Unlike terminate, this saves nothing and does not halt.
        try {
            logger.close();
        } catch (Exception ingore) {

        }
        try {
            MboxManager.getInstance().close();
        } catch (Exception ingore) {

        }
        try {
            ProxyFolderManager.getInstance().clear();
        } catch (Exception ingore) {

        }
    }

    public static void exit() {
        exit = true;
    }

    public static boolean isTerminated() {
        return exit;
    }

    public static ConfigManager getConfig() {
        return config;
    }

    /**
     * The order matters. Each manager is saved before its setExit call, and the exit flag is set
     * only after every save has been attempted.
     */
    public static void terminate(boolean restart) throws IOException {
        try {
            // save
            try {
                // Each step is wrapped separately, so a failing save does not prevent the later
                // ones. Failures are discarded without logging.
                AccountManager.getInstance().save();
            } catch (Throwable t) {
            }
            try {
                AccountManager.getInstance().setExit();
            } catch (Throwable t) {
            }
            try {
                // These getters load their files if they are not yet cached, and create an empty
                // file from NULL_XML_FILE when one is missing. A save here can therefore write a
                // list file that did not exist before.
                ApplicationModel.getInstance().getAddressGroupManager().save();
            } catch (Throwable t) {
            }
            try {
                ApplicationModel.getInstance().getAddressGroupManager()
                        .setExit();
            } catch (Throwable t) {
            }
            try {
                ApplicationModel.getInstance().getAddressBook().save();
            } catch (Throwable t) {
            }
            try {
                ApplicationModel.getInstance().getAddressBook().setExit();
            } catch (Throwable t) {
            }
            try {
                ApplicationModel.getInstance().getSpammers().save();
            } catch (Throwable t) {
            }
            try {
                ApplicationModel.getInstance().getSpammers().setExit();
            } catch (Throwable t) {
            }
            try {
                AliasManager.getInstance().save();
            } catch (Throwable t) {
            }
            try {
                AliasManager.getInstance().setExit();
            } catch (Throwable t) {
            }
            try {
                RuleManager.getInstance().save();
            } catch (Throwable t) {
            }
            try {
                RuleManager.getInstance().setExit();
            } catch (Throwable t) {
            }
            try {
                ApplicationModel.getConfig().saveProperties();
            } catch (Throwable t) {
            }
            try {
                ApplicationModel.getConfig().setExit();
            } catch (Throwable t) {
            }
            try {
                MboxManager.getInstance().close(true);
            } catch (Exception ingore) {
            }
            // exit
            exit();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // give threads 1.5 seconds to exit
        try {
            Thread.currentThread().sleep(1500);
        } catch (InterruptedException e) {
        }
        if (restart) {
            // An IOException from restart leaves terminate at this point, before either halt call
            // runs.
            restart();
        }
        // Schedules a second halt on a pool thread after a 2 second delay; the calling thread then
        // halts at once. Runtime.halt ends the JVM without running shutdown hooks, so the logger
        // hook from the constructor is skipped and data must already be saved by this point.
        newThread(new Runnable() {
            public void run() {
                // give threads 2 seconds to exit
                try {
                    Thread.currentThread().sleep(2000);
                } catch (InterruptedException e) {
                }
                Runtime.getRuntime().halt(0);
            }
        });
        Runtime.getRuntime().halt(0);
    }

    /*
     * ------------------------------------------- JNLP
     * --------------------------------------
     */
    public static void showDocument(String url) throws IOException {
        // Under JNLP, the document opens through the Web Start BasicService; otherwise
        // BrowserControl opens it. A malformed url raises MalformedURLException, which is an
        // IOException.
        if (LicenseManager.isJnlpEnabled()) {
            try {
                // Only the class name is passed to lookup. A missing class ends up as
                // NoClassDefFoundError.
                BasicService basic = (BasicService) ServiceManager
                        .lookup(BasicService.class.getName());
                basic.showDocument(new URL(url));
            } catch (UnavailableServiceException e) {
                // Converted to an IOException by message text only, so callers handle both launch
                // modes through one checked exception.
                throw new IOException(e.toString());
            }
        } else {
            BrowserControl.displayURL(url);
        }
    }

    public static void restart() throws IOException {
        // Runtime.exec resolves this name through the PATH rather than from the running JVM's
        // installation.
        String java = "java";
        URL location = ApplicationModel.class.getProtectionDomain()
                .getCodeSource().getLocation();
        File file;
        try {
            // toURI decodes escapes such as %20, so directories containing spaces map to real
            // paths. For example, a code source /opt/mail/lib/mail.jar gives /opt/mail/lib after
            // getParentFile.
            file = new File(location.toURI().getPath());
        } catch (URISyntaxException e) {
            throw new IOException(e.toString());
        }
        file = file.getParentFile();
        // This string is only logged. The process below is started from an argument array with no
        // shell, so cd and ; have no effect there.
        final String cmd = "cd " + file.getAbsolutePath() + ";" + java
                + " -jar StartPlexmailer.jar";
        getInstance().debug("Restarting " + cmd);
        // Starts java -jar with the full path of StartPlexmailer.jar in that directory. It
        // inherits the parent environment (null) and uses the directory as its working directory.
        Runtime
                .getRuntime()
                .exec(
                        new String[] {
                                java,
                                "-jar",
                                file.getAbsolutePath()
                                        + System.getProperty("file.separator")
                                        + "StartPlexmailer.jar" }, null, file);
        // give new process time to start
        try {
            Thread.currentThread().sleep(500);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Synchronized, so the cache is built once per instance even when several threads ask at the
     * same time.
     */
    public synchronized ICacher getCache() {
        if (cache == null) {
            try {
                // The persistent FileCacher is tried first, backed by the configured cache file.
                // The same capacity argument of 1000 is passed to the fallback.
                cache = new FileCacher(1000,
                        getConfig().getCacheFile(),
                        5 * 60, // 5 minutes
                        24 * 60 * 60L, // 24 hours
                        null);
            } catch (Throwable t) {
                t.printStackTrace(System.out);
                getInstance().log(
                        getClass().getName()
                                + ".getCache() failed to create persistent cache",
                        t);
                // The fallback keeps callers working with a TransientCacher, which is given no
                // file. The failure is reported both on standard output and in the log.
                cache = new TransientCacher(1000);
            }
        }
        return cache;
    }

}// ApplicationModel

package com.telnorix.mail.icep.util;

import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.mail.icep.license.LicenseManager;
import com.telnorix.mail.icep.tools.RazorClient;
import com.telnorix.util.StringHelper;
import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Holds the mail client's settings as typed fields and mirrors each change into a named
 * "mailicep.*" property through setProperty. Setters that change a persisted value also raise the
 * dirty flag, except the razor, TLD-list and adult-word setters, which write the property without
 * marking dirty.
 */
@SuppressWarnings("all")
public class ConfigManager {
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
    protected boolean dsslFilter;
    protected String razorAlg;

    protected boolean inlineImage;
    protected boolean autoAddReceiveAddressesToAddressBook;
    protected boolean autoAddSentAddressesToAddressBook;

    protected String chainTest;

    /**
     * Raised by most setters before the field changes. Getters never touch it.
     */
    protected boolean dirty;

    /**
     * Stores the custom filter names as one comma separated property.
     */
    protected synchronized void saveCustomFiltersProperty() {
        // Nothing is written while custom filtering is off, so the stored list keeps whatever
        // value it had before.
        if (!customFilter)
            return;
        StringBuffer sb = new StringBuffer(256);
        // Joins names with commas and no trailing separator, e.g. ["a","b","c"] gives "a,b,c". An
        // empty vector gives "".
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
        // A null host clears the field, but the stored property keeps its previous value. The same
        // rule holds for every host, folder and string setter below that checks for null.
        if (ignorantHost != null)
            setProperty("mailicep.filter.ignorant.host", ignorantHost);
    }

    public String getJesipReplyFile() {
        // Resolved once and cached. Later changes to the property are not reread. The configured
        // name is trimmed before makeFilename sees it.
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

    /**
     * Kept in memory only. Its setter neither marks dirty nor writes a property.
     */
    protected boolean showJesipFilterTab;

    public boolean isShowJesipFilterTab() {
        return showJesipFilterTab;
    }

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
     * Returns a registration thread only when the razor user or password is null or blank after
     * trimming. Otherwise it returns null and nothing is done. This method does not start the
     * thread.
     */
    public Thread updateRazorUserPassword() {
        if (razorUser == null || razorUser.trim().length() == 0
                || razorPass == null || razorPass.trim().length() == 0) {
            return ApplicationModel.newThread(new Runnable() {
                public void run() {
                    try {
                        // Registration runs only with an installed license. Without one the thread
                        // ends and leaves the credentials unchanged.
                        if (LicenseManager.getInstance().isInstalled()) {
                            String[] pair = RazorClient.doRegister();
                            // The result is applied only when it is exactly a user/password pair.
                            // A null or wrong-sized result leaves both values untouched.
                            if (pair != null && pair.length == 2) {
                                // User and password are set one after the other, not atomically,
                                // so a reader on another thread can see the new user with the old
                                // password.
                                setRazorUser(pair[0]);
                                setRazorPass(pair[1]);
                            }
                        }
                    } catch (Exception ex) {
                        // Any failure is printed to standard output and swallowed. The credentials
                        // stay as they were, and the next call tries again.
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

    public File getNetworkCacheFile() {
        // Built lazily from the "mailicep.network.cache.file" property, default "network.cache",
        // resolved through makeFilename and cached.
        if (networkCacheFile == null) {
            networkCacheFile = new File(
                    makeFilename(
                            getProperty("mailicep.network.cache.file", "network.cache")));
        }
        return networkCacheFile;
    }

    public void setNetworkCacheFile(File newCacheFile) {
        dirty = true;

        String old = networkCacheFile.getName();
        // Only the file name is kept, and the directory is dropped. The property stores the bare
        // name, e.g. "/tmp/x.cache" is stored as "x.cache" and resolved through makeFilename.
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

    public boolean isStrongChainTest() {
        // Case-insensitive, so "Strong" and "STRONG" also count. Requires chainTest to be
        // non-null.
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

    protected boolean tldFilter;

    public void setTldFilter(boolean enable) {
        dirty = true;

        this.tldFilter = enable;
        setProperty("mailicep.filter.tld", String.valueOf(enable));
    }

    public boolean isTldFilter() {
        // NO need to mark dirty
        return tldFilter;
    }

    protected String[] tldAllowed;

    public synchronized String[] getTldAllowed() {
        if (tldAllowed == null) {
            // An absent property yields the split of "". Entries may be separated by comma,
            // semicolon, colon, space, tab, CR or LF, e.g. "com; net" names com and net.
            String value = getProperty("mailicep.tld.allowed", "");
            // Cached after the first call, so later edits to the property are ignored until the
            // field is reset through the setter.
            tldAllowed = StringHelper.split(value, ",;: \t\r\n");
        }
        return tldAllowed;
    }

    public void setTldAllowed(String[] tlds) {
        // A null array is ignored and leaves both the cached list and the property unchanged.
        if (tlds == null) {
            return;
        }

        this.tldAllowed = tlds;
        // Written comma-joined. Comma is one of the separators the getter splits on, so the stored
        // value reads back as the same entries.
        String value = StringHelper.join(tldAllowed, ",");
        setProperty("mailicep.tld.allowed", value);
    }

    protected String[] tldDisallowed;

    public synchronized String[] getTldDisallowed() {
        if (tldDisallowed == null) {
            // Same parsing and caching as the allowed list, under its own property.
            String value = getProperty("mailicep.tld.disallowed", "");
            tldDisallowed = StringHelper.split(value, ",;: \t\r\n");
        }
        return tldDisallowed;
    }

    public void setTldDisallowed(String[] tlds) {
        // A null array is ignored and leaves both the cached list and the property unchanged.
        if (tlds == null) {
            return;
        }

        this.tldDisallowed = tlds;
        String value = StringHelper.join(tldDisallowed, ",");
        setProperty("mailicep.tld.disallowed", value);
    }

    protected String[] adultWordsAllowed;
    protected int adultWordsDisallowedNum;

    public synchronized String[] getAdultWordsAllowed() {
        if (adultWordsAllowed == null) {
            // Reads "mailicep.adult.words.allowed0", "...allowed1" and so on, and stops at the
            // first missing or empty key. A gap therefore hides every later entry. Each value is
            // trimmed.
            ArrayList al = new ArrayList();
            // numbered properties are read until the first missing or empty one
            for (int i = 0;; i++) {
                String s = getProperty("mailicep.adult.words.allowed" + i);
                if (s == null || s.length() == 0)
                    break;
                else
                    al.add(s.trim());
            }
            // Copied into a typed array and cached. Later property changes are not reread.
            adultWordsAllowed = new String[al.size()];
            for (int i = 0; i < al.size(); i++) {
                adultWordsAllowed[i] = (String) al.get(i);
            }
        }

        return adultWordsAllowed;
    }

    public void setAdultWordsAllowed(String[] words) {
        // A null array is ignored and leaves the cache and properties as they were.
        if (words == null) {
            return;
        }
        this.adultWordsAllowed = words;
        // Writes keys numbered 0 to length-1 in order. Keys numbered at or above the new length
        // are not touched.
        for (int i = 0; adultWordsAllowed != null
                && i < adultWordsAllowed.length; i++) {
            // An empty string written here ends the numbered sequence when the list is read back
            // from properties.
            setProperty("mailicep.adult.words.allowed" + i, adultWordsAllowed[i]);
        }
    }

    public synchronized int getAdultWordsDisallowedNum() {
        // Zero or a negative value counts as unset, so the property is reread with default "1". A
        // stored value of 0 or below is therefore reread on every call.
        if (adultWordsDisallowedNum <= 0) {
            adultWordsDisallowedNum = getIntegerProperty(
                    "mailicep.adult.words.disallowed.num",
                    "1");
        }
        return adultWordsDisallowedNum;
    }

    public void setAdultWordsDisallowedNum(int num) {
        // Stored as given, with no range check. A value of 0 or below makes the getter fall back
        // to the property.
        this.adultWordsDisallowedNum = num;
        String value = String.valueOf(num);
        setProperty("mailicep.adult.words.disallowed.num", value);
    }

}

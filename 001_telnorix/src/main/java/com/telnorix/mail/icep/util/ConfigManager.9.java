package com.telnorix.mail.icep.util;
import com.telnorix.util.StringHelper;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Properties;

/**
 * This class maintains meta data on configurable information such as filter switches,
 * AddressBook columns and MessageList columns.
 */
public class ConfigManager {

    protected Properties properties;
    
    protected boolean ignorantFilter;
    protected boolean dsslFilter;
    protected boolean dsblFilter;
    protected boolean dnsblFilter;
    protected boolean spewsFilter;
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
    protected boolean useOrbs;
    protected boolean showVirusFilterTab;
    protected boolean showAdultWordsFilterTab;
    protected boolean showSpamPhrasesFilterTab;
    protected boolean showIgnorantFilterTab;
    protected boolean  showForgedFilterTab;
    protected Dimension appSize;
    protected Point appLocation;
    protected int nextFreeProxyPort; // next proxy port number to hand out

    protected boolean dirty; // indicate whether something has changed which
    
    // need to be saved
    protected int spamPhrasesDisallowedNum;
    protected String[] adultWordsDisallowed;
    protected String[] spamPhrasesDisallowed;
    protected String[] spamPhrasesAllowed;

    protected boolean promptAddFriends;
    


    /**
     * @return an array of disallowed Adult Content words, trimmed and
     *         without duplicates.
     */
    public synchronized String[] getAdultWordsDisallowed() {
        // Built once from the numbered keys disallowed0, disallowed1, ... and cached; the scan
        // stops at the first missing or empty index, so a gap hides every later entry.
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
                // Duplicates are dropped after trimming, so " foo" and "foo" count once; the first
                // position wins.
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
        if (adultWordsDisallowed == null) {
            return;
        }

        // Overwritten at the end of this method with the trimmed, de-duplicated list read back
        // from the properties.
        this.adultWordsDisallowed = adultWordsDisallowed;

        // first, delete all existing ones
        int n = 0;
        // Every old indexed key must go before the new ones are written, or a shorter new list
        // would leave stale tail entries that the scan below would still pick up.
        while (true) {
            String key = "mailicep.adult.words.disallowed" + n;
            String adultWordsDisallowedX = getProperty(key);
            if (adultWordsDisallowedX == null
                    || adultWordsDisallowedX.length() == 0) {
                break;
            }
            properties.remove(key);
            n++;
        }
        n = 0;
        // An empty or null element is stored as-is and ends the reread scan there, so entries
        // after it are not kept in the cached array.
        while (adultWordsDisallowed != null && n < adultWordsDisallowed.length) {
            setProperty("mailicep.adult.words.disallowed" + n,
                    adultWordsDisallowed[n]);
            n++;
        }

        // Reread from the properties so the cached array follows the same trimming and
        // de-duplication as the getter.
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
        // Unlike the disallowed lists, entries here are trimmed but duplicates are kept.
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

        // The array is cached as given, untrimmed, and old keys beyond the new length are not
        // removed, so a later fresh load can show more entries than were set.
        this.spamPhrasesAllowed = spamPhrasesAllowed;

        int n = 0;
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

        if (spamPhrasesDisallowed == null) {

            ArrayList list = new ArrayList();
            // this will cause a search for all mailicep.spam.phrases.disallowedX
            // entries
            int x = 0;
            // Stops at the first missing or empty index, so the numbering must be contiguous from
            // 0.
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

        // Overwritten at the end of this method with the trimmed, de-duplicated list read back
        // from the properties.
        this.spamPhrasesDisallowed = spamPhrasesDisallowed;

        // first, delete all existing ones
        int n1 = 0;
        // Old keys are removed first so that a shorter list leaves no trailing entries behind.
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
        // Zero or negative counts as unloaded, so the stored value is reread on each call until it
        // is positive; the default is 1.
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
        // The dirty flag is not set here.
        this.spamPhrasesDisallowedNum = spamPhrasesDisallowedNum;
        setProperty("mailicep.spam.phrases.disallowed.num", String
                .valueOf(spamPhrasesDisallowedNum));

    }

    public void setDsslFilter(boolean b) {
        dirty = true;
        // This old value is computed but never read.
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
    public int getBlackholeTimeout() {
        // The value goes through parsePeriod, and the result is narrowed to int; the default is
        // 15000.
        String msg = getProperty("mailicep.blackhole.timeout", "15000").trim();
        return (int) parsePeriod(msg);
    }

    public int getShortTaskTimeout() {
        // Same parsing as the blackhole timeout, with a default of 2000.
        String msg = getProperty("mailicep.shorttask.timeout", "2000").trim();
        return (int) parsePeriod(msg);
    }
    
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

    /**
     * Null is held in memory but is never written, so the stored header stays at its previous
     * value.
     */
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

    /**
     * A null array clears the field but leaves the stored columns property unchanged.
     */
    public void setMessageHeadersColumns(String[] v) {
        dirty = true;

        String s1 = StringHelper.join(messageHeadersColumns, ",");
        String old = messageIDHeader;

        messageHeadersColumns = v;
        if (messageHeadersColumns != null) {

            // Stored as a single comma-joined string, so a column name that contains a comma
            // cannot round-trip.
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

    /**
     * A null array clears the field but keeps the stored value.
     */
    public void setAddressbookColumns(String[] v) {
        dirty = true;
        String s1 = StringHelper.join(addressbookColumns, ",");
        addressbookColumns = v;
        if (addressbookColumns != null) {
            setProperty("mailicep.gui.addressBookColumns", StringHelper.join(
                    addressbookColumns, ","));

        }
    }

    /**
     * A null array clears the field but keeps the stored value.
     */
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

    public Dimension getAppSize() {
        // Any failure falls back to the full screen size and stores it. That includes a missing
        // property, fewer than two parts, a non-number, a width outside 300 to screen width, or a
        // height outside 200 to screen height. For example, "800,600" on a 1024x768 screen is
        // accepted.
        if (appSize == null) {
            Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
            try {
                String sizeS = getProperty("mailicep.lastAppSize");
                // Width and height may be separated by a space, tab, comma, semicolon or colon.
                String[] szA = StringHelper.split(sizeS, " \t,;:");

                int w = Integer.parseInt(szA[0]);

                if (w < 300 || w > scrSize.width) {

                    throw new IllegalArgumentException(
                            "Illegal application width " + w);
                }

                int h = Integer.parseInt(szA[1]);
                if (h < 200 || h > scrSize.height) {
                    throw new IllegalArgumentException(
                            "Illegal application height " + h);
                }

                appSize = new Dimension(w, h);

            } catch (Throwable t) {
                // Stores the fallback as well, so the next load reads a valid size.
                setAppSize(scrSize);
            }
        }
        return appSize;
    }

    public void setAppSize(Dimension appSize) {
        dirty = true;
        // This old value is computed but never read.
        String old = this.appSize != null ? String.valueOf(this.appSize.width + ","
                + this.appSize.height) : "";

        // A null argument throws here, before any field is changed.
        String v = String.valueOf(appSize.width + "," + appSize.height);
        this.appSize = appSize;
        setProperty("mailicep.lastAppSize", v);

    }

    public Point getAppLocation() {
        // x must lie in 0 to screen width minus 600, and y in 0 to screen height minus 400.
        // Anything else falls back to 0,0 and is stored. For example, on a 1024x768 screen x must
        // be at most 424 and y at most 368.
        if (appLocation == null) {
            Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
            try {

                String locS = getProperty("mailicep.lastAppLocation");

                String[] locA = StringHelper.split(locS, " \t,;:");

                int x = Integer.parseInt(locA[0]);

                if (x < 0 || x > scrSize.width - 600) {

                    throw new IllegalArgumentException(
                            "Illegal application x " + x);
                }

                int y = Integer.parseInt(locA[1]);
                if (y < 0 || y > scrSize.height - 400) {
                    throw new IllegalArgumentException(
                            "Illegal application y " + y);
                }

                appLocation = new Point(x, y);

            } catch (Throwable t) {
                setAppLocation(new Point(0, 0));
            }
        }
        return appLocation;
    }

    public void setAppLocation(Point appLocation) {
        dirty = true;
        // This old value is computed but never read.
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
        // The increment happens before the store, so the field and the saved property always
        // agree.
        setNextFreeProxyPort(++nextFreeProxyPort);

    }

    /**
     * Assigned next available proxy port number. This increments the next
     * free port number and stores it.
     * 
     * @return the assigned proxy port number
     */
    public synchronized int assignNextFreeProxyPort() {
        // Pre-increment means the port returned is one past the previous counter. With a counter
        // of 8000 this call returns 8001, and 8000 itself is never handed out by this method.
        setNextFreeProxyPort(++nextFreeProxyPort);
        return nextFreeProxyPort;
    }
    

    public boolean isPromptAddFriends() {
        return promptAddFriends;
    }

    public void setPromptAddFriends(boolean b) {
        // The property is written before the field, and the dirty flag is not set.
        setProperty("mailicep.promptToAddEmailToFriends", String.valueOf(b));
        promptAddFriends = b;

    }
    public boolean isUseOrbs() {
        return useOrbs;
    }

    public void setUseOrbs(boolean b) {
        // Only the field changes; nothing is saved to the properties.
        useOrbs = b;
    }

    public boolean isShowForgedFilterTab() {
        return showForgedFilterTab;
    }

    public void setShowForgedFilterTab(boolean showForgedFilterTab) {
        this.showForgedFilterTab = showForgedFilterTab;
    }


}

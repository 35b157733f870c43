package com.telnorix.domain.util;

import com.telnorix.domain.DomainEntry;
import com.telnorix.domain.DomainMain;
import com.telnorix.util.StringHelper;
import java.io.Serializable;
import java.util.ArrayList;

/*
 * Utility class for handling external calls
 */
public class DomainHelper {

    /**
     * Manual driver for the helper calls. Each block ends with System.exit(0), so only the first
     * block runs; the later ones take effect only after the exits before them are removed.
     */
    public static void main(String[] args) {
        try {
            String[] urls = realLycos(null);
            for (int i = 0; i < urls.length; i++) {
                System.out.println(urls[i]);
            }
            System.exit(0);

            // Blocks from here on read args[0], and some also read args[1], with no length check,
            // so they throw ArrayIndexOutOfBoundsException when arguments are missing.
            int[] check = DomainHelper.rankMsn(args[0], null, 20, null);
            if (check != null) {
                System.out.println("Found " + check[0] + ", Rank "
                        + check[1]);
            }
            System.exit(0);

            check = DomainHelper.rankDmoz(false, args[0], null, 60, null);
            if (check != null) {
                System.out.println("Found " + check[0] + ", Rank " + check[1]);
            }
            System.exit(0);

            urls = similarGoogle(args[0], 100, null);
            for (int i = 0; i < urls.length; i++) {
                System.out.println(urls[i]);
            }
            System.exit(0);

            check = DomainHelper.rankGoogle(false, args[0], null, 200, null);
            if (check != null) {
                System.out.println("Rank " + check[0] + ", Links " + check[1]);
            }
            System.exit(0);
            System.exit(0);

            // Clears the shared DomainMain cache before the lookup, so the call cannot return
            // earlier cached results.
            DomainMain.getInstance().getCache().clear();
            urls = etDeletedDomains(args[0], true, true, true, false,
                    false, true, -1, false, false, 20, null);
            for (int i = 0; i < urls.length; i++) {
                System.out.println(urls[i]);
            }

            System.exit(0);
            DomainEntry[] entries = rtdeletedDomains(args[0], null, 0,
                    200, true, true, true, false, false, -1, null, null);
            for (int i = 0; i < entries.length; i++) {
                System.out.println(entries[i].getDomain());
            }

            System.exit(0);
            urls = similarAvailableDomains(args[0], null, null, null, null);
            for (int i = 0; i < urls.length; i++) {
                System.out.println(urls[i]);
            }

            System.exit(0);

            urls = realAsk(null);
            for (int i = 0; i < urls.length; i++) {
                System.out.println(urls[i]);
            }

            System.exit(0);
            CrawlEntry list[] = crawlYahooDir(0, -1, null);
            for (int i = 0; i < list.length; i++) {
                System.out.println(list[i]);
            }

            System.exit(0);
            urls = realGoogle(null);
            for (int i = 0; i < urls.length; i++) {
                System.out.println(urls[i]);
            }

            System.exit(0);
            urls = domainpodDeletedDomains(args[0], 0, true, false,
                    false, true, false, false, 30, false, false, 20, null);
            System.out.println("Found " + urls.length + " domains");
            for (int i = 0; i < urls.length; i++) {
                System.out.println(urls[i]);
            }

            System.exit(0);

            check = DomainHelper.rankLooksmart(args[0], args[1], 200,
                    null);
            if (check != null) {
                System.out.println("Found " + check[0] + ", Rank "
                        + check[1]);
            }
            System.exit(0);

            check = DomainHelper.rankGoogle(false, args[0], null, 60, null);
            if (check != null) {
                System.out.println("Found " + check[0] + ", Rank " + check[1]);
            }
            System.exit(0);

            Keyword[] keywords = keywordSuggest(args[0], null);
            for (int i = 0; i < keywords.length; i++) {
                System.out.println(keywords[i]);
            }
            System.exit(0);

            check = DomainHelper.rankYahoo(false, args[0], null, 200,
                    null);
            if (check != null) {
                System.out.println("Found " + check[0] + ", Rank "
                        + check[1]);
            }

            System.exit(0);
            check = DomainHelper.rankAol(args[0], args[1], 60, null);
            if (check != null) {
                System.out.println("Found " + check[0] + ", Rank "
                        + check[1]);
            }

            System.exit(0);
            searchAvailableDomains(args[0], "com", null);

            System.exit(0);
            check = DomainHelper.rankTeoma(args[0], args[1], 20,
                    null);
            if (check != null) {
                System.out.println("Found " + check[0] + ", Rank "
                        + check[1]);
            }

            System.exit(0);

            check = DomainHelper.rankLycos(args[0], args[1], 100, null);
            if (check != null) {
                System.out.println("Found " + check[0] + ", Rank "
                        + check[1]);
            }
            System.exit(0);

            Stats[] stats = getDeletedStats(null);
            for (int i = 0; i < stats.length; i++) {
                System.out.println(stats[i]);
            }
            System.exit(0);

            DeletedList[] lists = getDeletedList(null);
            for (int i = 0; i < lists.length; i++) {
                System.out.println(lists[i]);
                // Fetches the URLs of the last list only, after every list has been printed.
                if (i == lists.length - 1) {
                    urls = getDeletedList(lists[i], 100, null);
                    for (int k = 0; k < urls.length; k++) {
                        System.out.println(k + ": " + urls[k]);
                    }
                }
            }
            System.exit(0);

            String domain = args[0];
            String keyword = null;
            if (args.length > 1) {
                keyword = args[1];
            }
            int offset = 0;
            if (args.length > 2) {
                // This single-argument parseInt is separate from the two-argument version below.
                offset = parseInt(args[2]);
            }
            int maxLength = 400;
            if (args.length > 3) {
                maxLength = parseInt(args[3]);
            }
            deletedDomains(domain, keyword, offset, maxLength,
                    true, false, false, true, true, true, 60, true,
                    true, -1, null, null);

            System.exit(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a missing class into a NoClassDefFoundError, so callers need not catch the checked
     * ClassNotFoundException.
     */
    static Class loadClass(String clazz) {
        try {
            return Class.forName(clazz);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Throws any Throwable, checked or not, without declaring it. The unchecked cast to T is
     * erased at runtime, so t is thrown as it is. The RuntimeException return type only lets
     * callers write "throw rethrow(t)"; it never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Immutable description of one deleted-domain list. The fields are final and set only in the
     * constructor.
     */
    public static class DeletedList {
        public final String tld;
        public final int length, total;
        public final boolean excludeHN;
        public final String url;

        public DeletedList(String tld, int len, int total, boolean excludeHN, String url) {
            this.tld = tld;
            this.length = len;
            this.total = total;
            this.excludeHN = excludeHN;
            this.url = url;
        }

        public String toString() {
            String ext = "";
            if (excludeHN) {
                ext = "EXH";
            }
            // The layout is length-tld-ext=total. ext is empty unless excludeHN is set, so 5,
            // "com", 100 gives "5-com-=100, url ..." and with excludeHN gives "5-com-EXH=100, url
            // ...".
            return length + "-" + tld + "-" + ext + "=" + total + ", url " + url;
        }
    }

    /**
     * Mutable per-tld bundle of domain counts, Serializable so it can be stored or sent. The plain
     * bare constructor leaves every count at 0 and tld at null.
     */
    public static class Stats implements Serializable {
        protected String tld;
        protected int domainsRegistered;
        protected int domainsRegistered24;
        protected int domainsOnHold;
        protected int domainsOnHold60Days;
        protected int domainsOnHold30Days;
        protected int domainsOnHold7Days;
        protected int domainsOnHold24;
        protected int domainsDeleted;
        protected int domainsDeleted60Days;
        protected int domainsDeleted30Days;
        protected int domainsDeleted7Days;
        protected int domainsDeleted24;

        public Stats() {
            super();
        }

        public Stats(String tld, int domainsRegistered,
                int domainsRegistered24, int domainsOnHold,
                int domainsOnHold60Days, int domainsOnHold30Days,
                int domainsOnHold7Days, int domainsOnHold24,
                int domainsDeleted, int domainsDeleted60Days,
                int domainsDeleted30Days, int domainsDeleted7Days,
                int domainsDeleted24) {
            super();
            // Goes through the setters, so a subclass overriding one of them also changes
            // construction.
            this.setTld(tld);
            this.setDomainsRegistered(domainsRegistered);
            this.setDomainsRegistered24(domainsRegistered24);
            this.setDomainsOnHold(domainsOnHold);
            this.setDomainsOnHold60(domainsOnHold60Days);
            this.setDomainsOnHold30(domainsOnHold30Days);
            this.setDomainsOnHold7(domainsOnHold7Days);
            this.setDomainsOnHold24(domainsOnHold24);
            this.setDomainsDeleted(domainsDeleted);
            this.setDomainsDeleted60(domainsDeleted60Days);
            this.setDomainsDeleted30(domainsDeleted30Days);
            this.setDomainsDeleted7(domainsDeleted7Days);
            this.setDomainsDeleted24(domainsDeleted24);
        }

        /**
         * @return the tld
         */
        public String getTld() {
            return tld;
        }

        /**
         * @param tld
         *            the tld to set
         */
        public void setTld(String tld) {
            this.tld = tld;
        }

        /**
         * @return the domainsRegistered
         */
        public int getDomainsRegistered() {
            return domainsRegistered;
        }

        /**
         * @param domainsRegistered
         *            the domainsRegistered to set
         */
        public void setDomainsRegistered(int domainsRegistered) {
            this.domainsRegistered = domainsRegistered;
        }

        /**
         * @return the domainsRegistered24
         */
        public int getDomainsRegistered24() {
            return domainsRegistered24;
        }

        /**
         * @param domainsRegistered24
         *            the domainsRegistered24 to set
         */
        public void setDomainsRegistered24(int domainsRegistered24) {
            this.domainsRegistered24 = domainsRegistered24;
        }

        /**
         * @return the domainsOnHold
         */
        public int getDomainsOnHold() {
            return domainsOnHold;
        }

        /**
         * @param domainsOnHold
         *            the domainsOnHold to set
         */
        public void setDomainsOnHold(int domainsOnHold) {
            this.domainsOnHold = domainsOnHold;
        }

        /**
         * @return the domainsOnHold60Days
         */
        public int getDomainsOnHold60() {
            return domainsOnHold60Days;
        }

        /**
         * @param domainsOnHold60Days
         *            the domainsOnHold60Days to set
         */
        public void setDomainsOnHold60(int domainsOnHold60Days) {
            this.domainsOnHold60Days = domainsOnHold60Days;
        }

        /**
         * @return the domainsOnHold30Days
         */
        public int getDomainsOnHold30() {
            return domainsOnHold30Days;
        }

        /**
         * @param domainsOnHold30Days
         *            the domainsOnHold30Days to set
         */
        public void setDomainsOnHold30(int domainsOnHold30Days) {
            this.domainsOnHold30Days = domainsOnHold30Days;
        }

        /**
         * @return the domainsOnHold7Days
         */
        public int getDomainsOnHold7() {
            return domainsOnHold7Days;
        }

        /**
         * @param domainsOnHold7Days
         *            the domainsOnHold7Days to set
         */
        public void setDomainsOnHold7(int domainsOnHold7Days) {
            this.domainsOnHold7Days = domainsOnHold7Days;
        }

        /**
         * @return the domainsOnHold24
         */
        public int getDomainsOnHold24() {
            return domainsOnHold24;
        }

        /**
         * @param domainsOnHold24
         *            the domainsOnHold24 to set
         */
        public void setDomainsOnHold24(int domainsOnHold24) {
            this.domainsOnHold24 = domainsOnHold24;
        }

        /**
         * @return the domainsDeleted
         */
        public int getDomainsDeleted() {
            return domainsDeleted;
        }

        /**
         * @param domainsDeleted
         *            the domainsDeleted to set
         */
        public void setDomainsDeleted(int domainsDeleted) {
            this.domainsDeleted = domainsDeleted;
        }

        /**
         * @return the domainsDeleted60Days
         */
        public int getDomainsDeleted60() {
            return domainsDeleted60Days;
        }

        /**
         * @param domainsDeleted60Days
         *            the domainsDeleted60Days to set
         */
        public void setDomainsDeleted60(int domainsDeleted60Days) {
            this.domainsDeleted60Days = domainsDeleted60Days;
        }

        /**
         * @return the domainsDeleted30Days
         */
        public int getDomainsDeleted30() {
            return domainsDeleted30Days;
        }

        /**
         * @param domainsDeleted30Days
         *            the domainsDeleted30Days to set
         */
        public void setDomainsDeleted30(int domainsDeleted30Days) {
            this.domainsDeleted30Days = domainsDeleted30Days;
        }

        /**
         * @return the domainsDeleted7Days
         */
        public int getDomainsDeleted7() {
            return domainsDeleted7Days;
        }

        /**
         * @param domainsDeleted7Days
         *            the domainsDeleted7Days to set
         */
        public void setDomainsDeleted7(int domainsDeleted7Days) {
            this.domainsDeleted7Days = domainsDeleted7Days;
        }

        /**
         * @return the domainsDeleted24
         */
        public int getDomainsDeleted24() {
            return domainsDeleted24;
        }

        /**
         * @param domainsDeleted24
         *            the domainsDeleted24 to set
         */
        public void setDomainsDeleted24(int domainsDeleted24) {
            this.domainsDeleted24 = domainsDeleted24;
        }

        public String toString() {
            // Starts with Object's class-name@hash text, so two Stats with equal fields still
            // print differently.
            return super.toString() + ",tld=" + tld
                    + ",domainsRegistered=" + domainsRegistered
                    + ",domainsRegistered24=" + domainsRegistered24
                    + ",domainsOnHold=" + domainsOnHold
                    + ",domainsOnHold60Days=" + domainsOnHold60Days
                    + ",domainsOnHold30Days=" + domainsOnHold30Days
                    + ",domainsOnHold7Days=" + domainsOnHold7Days
                    + ",domainsOnHold24=" + domainsOnHold24
                    + ",domainsDeleted=" + domainsDeleted
                    + ",domainsDeleted60Days=" + domainsDeleted60Days
                    + ",domainsDeleted30Days=" + domainsDeleted30Days
                    + ",domainsDeleted7Days=" + domainsDeleted7Days
                    + ",domainsDeleted24=" + domainsDeleted24;
        }
    }

    /**
     * Immutable pair of a keyword and its count. toString prints them separated by one space.
     */
    public static class Keyword implements Serializable {
        public final String keyword;
        public final int count;

        public Keyword(String k, int c) {
            keyword = k;
            count = c;
        }

        public String toString() {
            return keyword + " " + count;
        }
    }

    /**
     * A category with its list of links. The list passed in is kept as it is, not copied, so the
     * caller and this entry share it.
     */
    public static class CrawlEntry implements Serializable {
        public final String category;
        public final ArrayList links;

        public CrawlEntry(String c, ArrayList l) {
            category = c;
            links = l;
        }

        /**
         * Throws NullPointerException when category is null. equals relies on it.
         */
        public int hashCode() {
            return category.hashCode();
        }

        /**
         * Entries count as equal when the hash codes match, so different categories that share a
         * hash code also compare equal. A null o throws NullPointerException, and an object of
         * another type is compared only by hash code.
         */
        public boolean equals(Object o) {
            return this.hashCode() == o.hashCode();
        }

        /**
         * Skips a link already in the list, using equals. The check is a linear scan, so each add
         * costs O(n).
         */
        public void add(String s) {
            if (links.indexOf(s) == -1) {
                links.add(s);
            }
        }

        public String toString() {
            StringBuffer buffer = new StringBuffer(category + ":\r\n");
            // Casts the raw list to String elements; a non-String element throws
            // ClassCastException here.
            for (String link : (ArrayList<String>) links) {
                // No separator goes between links, so all links after the header end up on one
                // line.
                buffer.append("  " + link);
            }
            return buffer.toString();
        }
    }

    /**
     * Extracts the digits of text, ignoring any other characters, and parses them: "1,234 results"
     * gives 1234. Null or empty text, or text with no digits, returns def.
     */
    protected static int parseInt(String text, int def) {
        if (text == null || text.length() == 0) {
            return def;
        }
        StringBuffer bufferInt = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Letters reject the whole text only when def is non-zero, so "abc12" returns def for
            // def 5 but 12 for def 0. Other non-digits such as commas or spaces are always
            // skipped.
            if (def != 0
                    && (Character.isLowerCase(c) || Character
                            .isUpperCase(c))) {
                return def;
            }
            if (Character.isDigit(c)) {
                bufferInt.append(c);
            }
        }
        if (bufferInt.length() == 0) {
            return def;
        }
        // Only digits reach here, so a very long digit run can exceed the int range and throw
        // NumberFormatException instead of returning def.
        return Integer.parseInt(bufferInt.toString());
    }

    /**
     * Converts html to text and then drops every whitespace character, so words run together: "a
     * b" becomes "ab".
     */
    protected static String html2text(String html) {
        String str = StringHelper.html2text(html);
        StringBuffer buf = new StringBuffer();
        // removes all whitespace.
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Whitespace is matched with Character.isWhitespace, which covers tabs and line breaks
            // but not the non-breaking space.
            if (Character.isWhitespace(c)) {
            } else {
                buf.append(c);
            }

        }
        return buf.toString();
    }

}

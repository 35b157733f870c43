package com.telnorix.domain.util;

import com.telnorix.domain.DomainMain;
import com.telnorix.web.UrlSubmission;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DomainHelper {
    /**
     * One deleted-domain list: the TLD, the name length, the entry count, whether HN is excluded,
     * and the absolute list URL.
     */
    public static class DeletedList {
        public final int length, total;
        public final String tld;
        public final String url;
        public final boolean excludeHN;

        public DeletedList(final String tld, final int length, final int total,
                final boolean excludeHN, final String url) {
            this.tld = tld;
            this.length = length;
            this.total = total;
            this.excludeHN = excludeHN;
            this.url = url;
        }

        /**
         * Example: length 5, tld ".com", excludeHN true and total 120 give "5-.com-EXH=120, url "
         * followed by the url.
         */
        public String toString() {
            String hn = "";
            if (excludeHN) {
                hn = "EXH";
            }
            return length + "-" + tld + "-" + hn + "=" + total + ", url "
                    + url;
        }
    }

    public static final String KW_SUGGEST_URL = "http://inventory.overture.com/d/searchinventory/suggestion/";
    public static final String REGISTERED_URL = "http://www.whois.net/search.cgi2";
    public static final String AVAILABLE_URL = "http://www.whois.net/checkDomain.cgi2";
    public static final String WHOIS_DELETED_URL = "http://www.whois.net/searchD.cgi2";
    public static final String ET_DELETED_URL = "http://www.expiredtraffic.com/search.php";
    public static final String DELETED_URL = "http://www.deleteddomains.com/cgi-bin/browse.pl";
    public static final String DELETED_LIST_URL = "http://www.deleteddomains.com/dellist.shtml?cid=";
    public static final String CID_URL = "http://www.deleteddomains.com/search.shtml";
    public static final String STAT_URL = "http://www.deleteddomains.com/stats.shtml?cid=";
    public static final String CID_SEARCH = "<a href=\"/?cid=";
    public static final String ONHOLD = "ON HOLD", DELETED = "DELETED";
    public static final String DD_FOUND = "<b>Found: ";
    public static final String ALTAVISTA_FOUND = ">AltaVista found ";
    public static final String LYCOS_FOUND = "1 thru 10 of ";
    public static final String LYCOS_MOUSE = "return SS('";
    public static final int MAX_RANK = 200;
    protected static String sid;
    protected static String cid;
    /**
     * Debugging is on only when the system property is exactly "true".
     */
    protected static boolean isDebug = System.getProperty("plexlotto.debug", "false").equals("true");
    public static final SimpleDateFormat dateF = new SimpleDateFormat(
            "MM-dd-yy");
    static {
        // This one formatter is shared by every user. SimpleDateFormat instances are not
        // synchronized, so concurrent callers must coordinate.
        dateF.setLenient(true);
    }

    /**
     * Reads the index page of deleted-domain lists and returns one entry per list link, in page
     * order. The cid lookup runs first because the request URL and referer are built from it.
     * Abort is checked after each network step and on every line read, so a long page stops
     * promptly.
     */
    public static DeletedList[] getDeletedList(final TaskAborter aborter)
            throws IOException {
        deletedDomainsCid();
        if (aborter != null && aborter.isAbort()) {
            throw new AbortException("Search for deleted-list aborted");
        }
        UrlSubmission urlSub = newRTGet(DELETED_LIST_URL + cid);
        // The referer is set only when a cid was obtained. The request URL is built from cid even
        // when it is null.
        if (cid != null) {
            urlSub.addProperty("referer", "http://www.deleteddomains.com/newlist.shtml?cid=" + cid);
        }
        urlSub.addProperty("host", "www.deleteddomains.com:80");
        BufferedReader in = new BufferedReader(new InputStreamReader(urlSub
                .submit()));
        DomainMain
                .getInstance()
                .debug(
                        "DomainHelper.getDeletedList() init DeletedList[] URL "
                                + urlSub);
        String line;
        boolean parsing = false;
        List domains = new ArrayList();
        if (aborter != null && aborter.isAbort()) {
            throw new AbortException("Search for deleted-list aborted");
        }

        while ((line = in.readLine()) != null) {
            if (aborter != null && aborter.isAbort()) {
                throw new AbortException("Search for deleted-list aborted");
            }

            // Parsing starts at this exact table tag, including its leading spaces, and stops at
            // the first closing table after it.
            if (line
                    .indexOf("  <table width=\"640\" border=\"2\" cellspacing=\"2\" cellpadding=\"1\" bordercolor=\"#999999\">") != -1) {
                parsing = true;
            } else if (parsing && line.indexOf("</table>") != -1) {
                break;
            } else {
                int index = line.indexOf("/cgi-bin/dellist.pl?");
                // link to one list: dz selects the TLD, dt the name length

                if (index != -1) {
                    // The character right after "dz=" selects the TLD. Any value other than 0, 1
                    // or 2 keeps the .com default.
                    int dz = line.indexOf("dz=", index);
                    char c = line.charAt(dz + 3);
                    String tld = ".com";
                    if (c == '0') {
                        tld = ".com";
                    } else if (c == '1') {
                        tld = ".net";
                    } else if (c == '2') {
                        tld = ".org";
                    }
                    int dt = line.indexOf("dt=", dz);
                    int dt_q = line.indexOf("\"", dt);
                    // The length sits between "dt=" and the next quote. The total is the text
                    // between the following '>' and the next '<'.
                    String lenS = line.substring(dt + 3, dt_q);
                    int len = parseInt(lenS);
                    int dt_t = line.indexOf(">", dt_q);
                    String totalS = line.substring(dt_t + 1, line.indexOf("<",
                            dt_t));
                    int total = parseInt(totalS);
                    // An "exh=" anywhere on the line marks the list as excluding HN.
                    boolean excludeHN = line.indexOf("exh=") != -1;
                    // The relative link is taken from the first '<a href="' on the line, then made
                    // absolute.
                    int start = line.indexOf("<a href=\"") + 9;
                    int end = line.indexOf("\"", start);
                    String url = line.substring(start, end);
                    url = "http://www.deleteddomains.com" + url;
                    DeletedList dl = new DeletedList(tld, len, total,
                            excludeHN, url);
                    domains.add(dl);
                }
            }
        }
        in.close();
        DeletedList[] domains2 = new DeletedList[domains.size()];
        for (int i = 0; i < domains2.length; i++) {
            domains2[i] = (DeletedList) domains.get(i);
        }
        return domains2;
    }

    /**
     * Asks the name-suggestion form for available domains built from up to three keywords. It
     * returns the distinct names in the order they are found.
     */
    public static String[] similarAvailableDomains(final String keyword1,
            final String keyword2, final String keyword3, final String[] tlds,
            final TaskAborter aborter) throws IOException {
        try {
            String url = "http://www.networksolutions.com/en_US/name-it/keywords.jhtml?_DARGS=%2Fen_US%2Fname-it%2Fkeywords.jhtml.1";
            UrlSubmission urlSub = newPost(url);
            urlSub
                    .addProperty("referer",
                            "http://www.networksolutions.com/en_US/name-it/searchresults.jhtml");
            urlSub.addProperty("host", "www.networksolutions.com:80");
            urlSub.addParam("/servlet/purchasing/SFNameGenServlet.nameGen",
                    "");
            urlSub.addParam("_D:/business/SFCurrentSelectedProduct.productCode",
                    "");
            urlSub
                    .addParam("/business/SFCurrentSelectedProduct.productCode",
                            "DOM,H");
            urlSub.addParam("SynResultPage", "../name-it/keywords-select.jhtml");
            urlSub.addParam("NameGenPage", "../name-it/keywords.jhtml");
            urlSub
                    .addParam("SearchResultsPage",
                            "../name-it/searchresults.jhtml?usedNameGen=true");

            urlSub.addParam("_D:/servlet/purchasing/SFNameGenServlet.nameGen",
                    "");
            urlSub.addParam("y", "15");
            urlSub.addParam("x", "59");
            // When no TLDs are given, a fixed set of nine is sent. Each TLDs value is paired with
            // one blank _D:TLDs field, as the form expects.
            if (tlds == null || tlds.length == 0) {
                urlSub.addParam("TLDs", ".com");
                urlSub.addParam("TLDs", ".net");
                urlSub.addParam("TLDs", ".org");
                urlSub.addParam("TLDs", ".biz");
                urlSub.addParam("TLDs", ".info");
                urlSub.addParam("TLDs", ".us");
                urlSub.addParam("TLDs", ".cc");
                urlSub.addParam("TLDs", ".bz");
                urlSub.addParam("TLDs", ".tv");
                urlSub.addParam("_D:TLDs", " ");
                urlSub.addParam("_D:TLDs", " ");
                urlSub.addParam("_D:TLDs", " ");
                urlSub.addParam("_D:TLDs", " ");
                urlSub.addParam("_D:TLDs", " ");
                urlSub.addParam("_D:TLDs", " ");
                urlSub.addParam("_D:TLDs", " ");
                urlSub.addParam("_D:TLDs", " ");
                urlSub.addParam("_D:TLDs", " ");
            } else {
                for (int i = 0; i < tlds.length; i++) {
                    urlSub.addParam("TLDs", tlds[i]);
                    urlSub.addParam("_D:TLDs", " ");

                }
            }
            urlSub.addParam("_D:firstWord", " ");
            urlSub.addParam("_D:secondWord", " ");
            urlSub.addParam("_D:thirdWord", " ");
            // A null keyword is sent as an empty field, so all three word fields are always
            // present.
            if (keyword1 != null) {
                urlSub.addParam("firstWord", keyword1);
            } else {
                urlSub.addParam("firstWord", "");
            }
            if (keyword2 != null) {
                urlSub.addParam("secondWord", keyword2);
            } else {
                urlSub.addParam("secondWord", "");
            }
            if (keyword3 != null) {
                urlSub.addParam("thirdWord", keyword3);
            } else {
                urlSub.addParam("thirdWord", "");
            }
            DomainMain.getInstance().debug(
                    "DomainHelper.similarAvailableDomains(" + keyword1 + ","
                            + keyword2 + "," + keyword3 + ") URL " + urlSub);

            BufferedReader in = new BufferedReader(new InputStreamReader(
                    urlSub.submit()));
            String line, prevLine = null;
            List l = new ArrayList();
            String tag = "<input type=\"checkbox\" name=\"availDomains\"  value=\"";
            int index;
            while ((line = in.readLine()) != null) {
                if (aborter != null && aborter.isAbort()) {
                    throw new AbortException(
                            "Search for similar-keywords aborted");
                }
                // Results come in two forms: a line saying "is available", whose name is on the
                // line before, and a checkbox whose value is the name. Both are trimmed and
                // de-duplicated in first-seen order.
                if (line.indexOf("is available") != -1) {
                    // the available domain name is on the line before
                    String sl = html2text(prevLine).trim();
                    if (l.indexOf(sl) == -1) {
                        l.add(sl);
                    }
                } else if ((index = line.indexOf(tag)) != -1) {
                    int start = index + tag.length();
                    int end = line.indexOf("\"", start);
                    String sl = line.substring(start, end).trim();
                    if (l.indexOf(sl) == -1) {
                        l.add(sl);
                    }
                }
                prevLine = line;
            }
            in.close();
            String[] results = new String[l.size()];
            for (int i = 0; i < results.length; i++) {
                results[i] = (String) l.get(i);
            }
            return results;
        } catch (RuntimeException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace(System.out);
            throw new IOException(e.toString());
        }
    }

    /**
     * Fetches up to numRequested names from one deleted list. The first page comes by GET, and
     * further pages come by POST to the list script with a page number.
     */
    public static String[] getDeletedList(final DeletedList dl,
            int numRequested, final TaskAborter aborter) throws IOException {
        try {
            deletedDomainsCid();
            if (aborter != null && aborter.isAbort()) {
                throw new AbortException("Search for deleted-list aborted");
            }
            deletedDomainsSid();
            if (aborter != null && aborter.isAbort()) {
                throw new AbortException("Search for deleted-list aborted");
            }
            final String LIST_ID_TAG = "Current List: </font><font size=3>";
            UrlSubmission urlSub = newRTGet(dl.url);
            if (cid != null) {
                urlSub.addProperty("referer",
                        "http://www.deleteddomains.com/search.shtml?cid="
                                + cid);
            }
            urlSub.addProperty("host", "www.deleteddomains.com:80");
            DomainMain.getInstance().debug(
                    "DomainHelper.getDeletedList(" + dl + ") URL " + urlSub);
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    urlSub.submit()));
            List domains = new ArrayList();
            String line, domain;
            if (aborter != null && aborter.isAbort()) {
                throw new AbortException("Search for deleted-list aborted");
            }

            while ((line = in.readLine()) != null) {
                if (aborter != null && aborter.isAbort()) {
                    throw new AbortException("Search for deleted-list aborted");
                }
                // The site's generic title appears when a search fails. It is reported as an error
                // rather than as an empty list.
                if (line
                        .indexOf("<title>DeletedDomains.com: The ultimate source for deleted and onhold domains</title>") != -1) {
                    throw new RuntimeException("Internal Error: Search Failed");
                }
                int index = line.indexOf(LIST_ID_TAG);
                if (index != -1) {
                    int start = index + LIST_ID_TAG.length();
                    int end = line.indexOf(" ", start);
                    // A count with no space after it is rejected, so it is never parsed from a
                    // partial string.
                    if (end == -1) {
                        throw new IllegalArgumentException(
                                "Internal error finding count at " + start
                                        + ": " + line);
                    }
                    String cnt = line.substring(start, end);
                    int foundNumLines = parseInt(cnt);
                    // This caps the target at the count the page reports, so the paging loop below
                    // never asks for more than exists. numRequested is the method's own copy, so
                    // the caller's value is unchanged.
                    if (numRequested > foundNumLines) {
                        DomainMain
                                .getInstance()
                                .debug(
                                        "DomainHelper.getDeletedList("
                                                + dl
                                                + ") found "
                                                + foundNumLines
                                                + " for URL "
                                                + urlSub
                                                + ", whereas max was "
                                                + numRequested);
                        numRequested = foundNumLines;
                    }
                }
                if (!line.startsWith("<tr><td bgcolor=#")) {
                    continue;
                }
                // the domain name is two lines below the row start
                line = in.readLine();
                line = in.readLine();
                int mark = line.lastIndexOf("\">");
                if (mark == -1) {
                    throw new RuntimeException(
                            "Internal Error: Failed to find domain " + line);
                }
                domain = line.substring(mark + 2, line.indexOf("<", mark + 2));
                // The list lookup drops duplicates and keeps first-seen order. The cost grows with
                // the square of the result count.
                if (domains.indexOf(domain) == -1) {
                    domains.add(domain);
                }
                // The equality check is exact. Once the cap above has been applied, reaching
                // numRequested ends this page.
                if (domains.size() == numRequested) {
                    break;
                }
            }
            in.close();
            // The first page, fetched above, is counted as 50 entries. Each POST below adds 50
            // more. For example, with numRequested 120, pages pn=1 and pn=2 are fetched, and
            // numRetrieved goes 50, 100, 150.
            int numRetrieved = 50;
            // Page numbering starts at 1 because the first page was fetched by the GET above, not
            // by a pn request.
            int pageNum = 1;
            // each further page holds 50 more entries
            while (numRetrieved < numRequested) {
                if (aborter != null && aborter.isAbort()) {
                    throw new AbortException("Search for deleted-list aborted");
                }
                urlSub.setUrl(new URL("http://www.deleteddomains.com/cgi-bin/dellist.pl"));
                urlSub.setMethod("POST");
                // Each parameter is removed before it is added, so that every page request carries
                // exactly one value per name, even though urlSub is reused across iterations.
                if (dl.excludeHN) {
                    urlSub.removeParam("exh", "");
                    urlSub.addParam("exh", "1");
                }
                urlSub.removeParam("dz", "");
                String tld = dl.tld.toLowerCase();
                // The dz codes match the mapping used when the index page is parsed: 0 is com, 1
                // is net, 2 is org. Any other TLD sends no dz.
                if (tld.indexOf("com") != -1) {
                    urlSub.addParam("dz", "0");
                } else if (tld.indexOf("net") != -1) {
                    urlSub.addParam("dz", "1");
                } else if (tld.indexOf("org") != -1) {
                    urlSub.addParam("dz", "2");
                }
                urlSub.removeParam("cid", "");
                // cid and sid are static and were set by the lookups at the start of this method.
                // They are shared by every caller of this class.
                urlSub.addParam("cid", cid);
                urlSub.removeParam("sid", "");
                urlSub.addParam("sid", sid);
                urlSub.removeParam("nextpage", "");
                urlSub.addParam("nextpage", "Next Page >>");
                urlSub.removeParam("pn", "");
                urlSub.addParam("pn", String.valueOf(pageNum++));
                urlSub.removeParam("dt", "");
                urlSub.addParam("dt", String.valueOf(dl.length));
                DomainMain
                        .getInstance()
                        .debug(
                                "\n\n+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++DomainHelper.getDeletedList("
                                        + dl + ") String[] URL " + urlSub);
                in = new BufferedReader(new InputStreamReader(urlSub.submit()));
                while ((line = in.readLine()) != null) {
                    if (line
                            .indexOf("<title>DeletedDomains.com: The ultimate source for deleted and onhold domains</title>") != -1) {
                        throw new RuntimeException(
                                "Internal Error: Search Failed");
                    }
                    if (!line.startsWith("<tr><td bgcolor=#")) {
                        continue;
                    }
                    line = in.readLine();
                    line = in.readLine();
                    int mark = line.lastIndexOf("\">");
                    if (mark == -1) {
                        throw new RuntimeException(
                                "Internal Error: Failed to find domain "
                                        + line);
                    }
                    domain = line.substring(mark + 2, line.indexOf("<",
                            mark + 2));
                    if (domains.indexOf(domain) == -1) {
                        domains.add(domain);
                    }
                    if (domains.size() == numRequested) {
                        // This break leaves only the inner loop. The outer loop stops because
                        // numRetrieved grows by 50 per page.
                        break;
                    }
                }
                in.close();
                numRetrieved += 50;
            }

            String[] names = new String[domains.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = (String) domains.get(i);
            }
            return names;
        } catch (RuntimeException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace(System.out);
            throw new IOException(e.toString());
        }
    }

    /**
     * Returns four Stats in the order all, com, net, org, filled by position from the numbers on
     * the stats page.
     */
    public static Stats[] getDeletedStats(TaskAborter aborter)
            throws IOException {
        deletedDomainsCid();

        if (aborter != null && aborter.isAbort()) {
            throw new AbortException("Search for deleted-stats aborted");
        }
        UrlSubmission urlSub = newGet(STAT_URL + cid);
        urlSub.addProperty("host", "www.deleteddomains.com:80");
        if (cid != null) {
            urlSub.addProperty("referer", STAT_URL + cid);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(urlSub
                .submit()));

        String line;
        int parsing = 0;
        StringBuffer sb = new StringBuffer();

        List vals = new ArrayList();
        if (aborter != null && aborter.isAbort()) {
            throw new AbortException("Search for deleted-stats aborted");
        }

        while ((line = in.readLine()) != null) {
            if (aborter != null && aborter.isAbort()) {
                throw new AbortException("Search for deleted-stats aborted");
            }
            // Numbers are collected only after the second matching table opens. The first closing
            // table after that ends the scan.
            if (line
                    .indexOf("  <table width=\"640\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">") != -1) {
                parsing++;
            } else if (parsing >= 2 && line.indexOf("</table>") != -1) {
                break;
            }
            if (parsing >= 2) {
                String content = html2text(line);
                if (content.length() == 0) {
                    continue;
                }
                // Cells that are not numbers parse to -1 and are dropped, so only non-negative
                // counts fill vals and their order matters.
                int index = parseInt(content, -1);
                if (index >= 0) {
                    vals.add(new Integer(index));
                }
            }
        }

        Stats stats_all = new Stats();
        stats_all.setTld("all");

        Stats stats_com = new Stats();
        stats_com.setTld("com");

        Stats stats_net = new Stats();
        stats_net.setTld("net");

        Stats stats_org = new Stats();
        stats_org.setTld("org");

        // fill all by order
        stats_all.setDomainsRegistered(getInt(vals.get(0)));
        stats_com.setDomainsRegistered(getInt(vals.get(1)));
        stats_net.setDomainsRegistered(getInt(vals.get(2)));
        stats_org.setDomainsRegistered(getInt(vals.get(3)));

        stats_all.setDomainsRegistered24(getInt(vals.get(4)));
        stats_com.setDomainsRegistered24(getInt(vals.get(5)));
        stats_net.setDomainsRegistered24(getInt(vals.get(6)));
        stats_org.setDomainsRegistered24(getInt(vals.get(7)));

        stats_all.setDomainsOnHold(getInt(vals.get(8)));
        stats_com.setDomainsOnHold(getInt(vals.get(9)));
        stats_net.setDomainsOnHold(getInt(vals.get(10)));
        stats_org.setDomainsOnHold(getInt(vals.get(11)));

        stats_all.setDomainsOnHold60(getInt(vals.get(12)));
        stats_com.setDomainsOnHold60(getInt(vals.get(13)));
        stats_net.setDomainsOnHold60(getInt(vals.get(14)));
        stats_org.setDomainsOnHold60(getInt(vals.get(15)));

        stats_all.setDomainsOnHold30(getInt(vals.get(16)));
        stats_com.setDomainsOnHold30(getInt(vals.get(17)));
        stats_net.setDomainsOnHold30(getInt(vals.get(18)));
        stats_org.setDomainsOnHold30(getInt(vals.get(19)));

        stats_all.setDomainsOnHold7(getInt(vals.get(20)));
        stats_com.setDomainsOnHold7(getInt(vals.get(21)));
        stats_net.setDomainsOnHold7(getInt(vals.get(22)));
        stats_org.setDomainsOnHold7(getInt(vals.get(23)));

        stats_all.setDomainsOnHold24(getInt(vals.get(24)));
        stats_com.setDomainsOnHold24(getInt(vals.get(25)));
        stats_net.setDomainsOnHold24(getInt(vals.get(26)));
        stats_org.setDomainsOnHold24(getInt(vals.get(27)));

        stats_all.setDomainsDeleted(getInt(vals.get(28)));
        stats_com.setDomainsDeleted(getInt(vals.get(29)));
        stats_net.setDomainsDeleted(getInt(vals.get(30)));
        stats_org.setDomainsDeleted(getInt(vals.get(31)));

        stats_all.setDomainsDeleted60(getInt(vals.get(32)));
        stats_com.setDomainsDeleted60(getInt(vals.get(33)));
        stats_net.setDomainsDeleted60(getInt(vals.get(34)));
        stats_org.setDomainsDeleted60(getInt(vals.get(35)));

        stats_all.setDomainsDeleted30(getInt(vals.get(36)));
        stats_com.setDomainsDeleted30(getInt(vals.get(37)));
        stats_net.setDomainsDeleted30(getInt(vals.get(38)));
        stats_org.setDomainsDeleted30(getInt(vals.get(39)));

        stats_all.setDomainsDeleted7(getInt(vals.get(40)));
        stats_com.setDomainsDeleted7(getInt(vals.get(41)));
        stats_net.setDomainsDeleted7(getInt(vals.get(42)));
        stats_org.setDomainsDeleted7(getInt(vals.get(43)));

        stats_all.setDomainsDeleted24(getInt(vals.get(44)));
        stats_com.setDomainsDeleted24(getInt(vals.get(45)));
        stats_net.setDomainsDeleted24(getInt(vals.get(46)));
        stats_org.setDomainsDeleted24(getInt(vals.get(47)));

        in.close();

        return new Stats[] { stats_all, stats_com, stats_net, stats_org };
    }
}

/*
 * Scrapes public web sites for domain data. It collects deleted and on-hold domain lists and their
 * statistics, checks availability and suggests similar names, reads search-engine result counts
 * and the rank of a site within the results, and gathers popular-search terms, keyword suggestions
 * and directory crawls. Every request is built by newGet, newPost or newRTGet, which set
 * browser-like headers; the methods then add host and referer, read the reply line by line and cut
 * values out at fixed text markers. The deleted-domain methods share the static cid and sid
 * fields, which deletedDomainsCid and deletedDomainsSid fetch once and reuse; callers ask for cid
 * first because the sid request carries it. Most loops poll an optional TaskAborter and throw
 * AbortException, and numbers are read with parseInt, which keeps only digits.
 */
package com.telnorix.domain.util;

import com.telnorix.domain.DomainEntry;
import com.telnorix.domain.DomainMain;
import com.telnorix.domain.OperatorDefs;
import com.telnorix.util.DnsUtil;
import com.telnorix.util.StringHelper;
import com.telnorix.util.holder.IntegerHolder;
import com.telnorix.web.UrlSubmission;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class DomainHelper {
    /**
     * One entry of the index of deleted-domain lists: the extension, the name length, the count
     * shown on the index, whether the link carried the "exh" flag, and the absolute URL of the
     * list page. The paging branch of getDeletedList(DeletedList, ...) rebuilds its dz and dt form
     * fields from tld and length, so those two values must match the list the URL points at.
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
         * Example: length 3, tld ".com", excludeHN true and total 120 give "3-.com-EXH=120, url
         * ..."; with the flag off the middle part stays empty, giving "3-.com-=120, url ...".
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
    /**
     * Session number for the deleted-domain site, holding only the digits deletedDomainsSid found.
     * It is null until the first successful lookup and is then reused by every later search in the
     * same class loader, with no refresh.
     */
    protected static String sid;
    /**
     * Site id for the deleted-domain site, cut from the first matching link by deletedDomainsCid.
     * It is null until found, then cached and sent as a query value, in referers and as a form
     * field by the deleted-domain requests.
     */
    protected static String cid;
    /**
     * Read once when the class loads. When the property is "true", newGet and newPost build a
     * plain UrlSubmission instead of the cookie-aware HttpCache, and rtdeletedDomains and
     * etDeletedDomains print an empty result page to standard output when config debugging is off.
     */
    protected static boolean isDebug = System.getProperty("plexlotto.debug", "false").equals("true");
    /**
     * Shared date parser for the listed dates in deletedDomains. Because it is lenient,
     * out-of-range fields roll over rather than fail: month 13 of year 05 parses as January of the
     * next year.
     */
    public static final SimpleDateFormat dateF = new SimpleDateFormat(
            "MM-dd-yy");
    static {
        dateF.setLenient(true);
    }

    /**
     * Reads the index page of deleted-domain lists and returns one DeletedList for each list link,
     * in page order. Lines are tested in turn: the start line of the bordered 640-wide table turns
     * parsing on, a closing table tag after that ends the loop, and any other line is searched for
     * a list link. Because that third branch does not test the flag, links above the table are
     * collected too.
     */
    public static DeletedList[] getDeletedList(final TaskAborter aborter)
            throws IOException {
        // Fetches and caches cid only on the first call; later calls return the stored value
        // without a request. It must run before the URL below is built, because the URL ends with
        // cid.
        deletedDomainsCid();
        if (aborter != null && aborter.isAbort()) {
            throw new AbortException("Search for deleted-list aborted");
        }
        // newRTGet builds a plain UrlSubmission whatever isDebug is set to, unlike newGet, which
        // picks HttpCache outside debug mode.
        UrlSubmission urlSub = newRTGet(DELETED_LIST_URL + cid);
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

            // The table start is matched as exact text, including the two leading spaces and the
            // attribute order, so any change in the page's spacing leaves parsing off and the loop
            // then runs to the end of the reply.
            if (line
                    .indexOf("  <table width=\"640\" border=\"2\" cellspacing=\"2\" cellpadding=\"1\" bordercolor=\"#999999\">") != -1) {
                parsing = true;
            } else if (parsing && line.indexOf("</table>") != -1) {
                break;
            } else {
                // Each link to one list uses the list script's query string; a line without it
                // contributes nothing.
                int index = line.indexOf("/cgi-bin/dellist.pl?");
                // link to one list: dz selects the TLD, dt the name length

                if (index != -1) {
                    // The single character after "dz=" chooses the extension. For example "dz=1"
                    // gives ".net", while any character other than 0, 1 or 2 keeps the ".com"
                    // default.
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
                    // The length value runs from just after "dt=" up to the next double quote, so
                    // dt has to be the last value in the href. For example `dt=5">` gives "5".
                    int dt = line.indexOf("dt=", dz);
                    int dt_q = line.indexOf("\"", dt);
                    String lenS = line.substring(dt + 3, dt_q);
                    int len = parseInt(lenS);
                    // The total is the text between the '>' after that quote and the next '<'. For
                    // example `>1,234<` gives 1234, because parseInt keeps only the digits.
                    int dt_t = line.indexOf(">", dt_q);
                    String totalS = line.substring(dt_t + 1, line.indexOf("<",
                            dt_t));
                    int total = parseInt(totalS);
                    // The flag is tested anywhere on the line, not only within this link's href.
                    boolean excludeHN = line.indexOf("exh=") != -1;
                    // The first href on the line is taken as the list link and made absolute by
                    // putting the site root before its path.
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
     * Posts the registrar's name-generator form with up to three words and returns the names the
     * reply marks as available, each once and in the order first seen. With null or empty tlds it
     * sends nine default extensions; otherwise it sends one per given extension. Each "TLDs" value
     * and each word value is paired with a blank "_D:" field of the same name, so the counts of
     * the two stay equal.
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
            // The default set is nine extensions, matched by exactly nine blank "_D:TLDs" fields
            // below.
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
                // Each given extension adds one value and one blank partner field, so three
                // extensions send six fields in all.
                for (int i = 0; i < tlds.length; i++) {
                    urlSub.addParam("TLDs", tlds[i]);
                    urlSub.addParam("_D:TLDs", " ");

                }
            }
            urlSub.addParam("_D:firstWord", " ");
            urlSub.addParam("_D:secondWord", " ");
            urlSub.addParam("_D:thirdWord", " ");
            // A null word is still sent, as an empty value, so that all three word fields are
            // present in every post.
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

            // Two reply shapes are accepted. In the first, a line saying "is available" holds no
            // name itself and the name is the text of the line before it. In the second, a
            // checkbox input named availDomains carries the name in its value attribute.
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
                if (line.indexOf("is available") != -1) {
                    // the available domain name is on the line before
                    String sl = html2text(prevLine).trim();
                    // A linear search keeps each name once and preserves the order in which names
                    // first appear.
                    if (l.indexOf(sl) == -1) {
                        l.add(sl);
                    }
                } else if ((index = line.indexOf(tag)) != -1) {
                    // The name is the value attribute, running up to its closing double quote.
                    int start = index + tag.length();
                    int end = line.indexOf("\"", start);
                    String sl = line.substring(start, end).trim();
                    if (l.indexOf(sl) == -1) {
                        l.add(sl);
                    }
                }
                // prevLine is updated after every line, so the "is available" branch always reads
                // the line directly above the match.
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
     * Returns up to numRequested names from one deleted-domain list. The first page is dl.url,
     * read with GET. Its "Current List:" count lowers numRequested when the list is shorter.
     * Further pages are POSTed to the list script with the page number, cid, sid and the filters
     * rebuilt from dl, and each is assumed to hold 50 entries. Each name is kept once, in page
     * order.
     */
    public static String[] getDeletedList(final DeletedList dl,
            int numRequested, final TaskAborter aborter) throws IOException {
        try {
            // cid has to be in place before deletedDomainsSid runs, because the sid page is
            // requested with cid in its URL.
            deletedDomainsCid();
            if (aborter != null && aborter.isAbort()) {
                throw new AbortException("Search for deleted-list aborted");
            }
            deletedDomainsSid();
            if (aborter != null && aborter.isAbort()) {
                throw new AbortException("Search for deleted-list aborted");
            }
            // This marker precedes the total length of the list, for example "1,250 domains".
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
                // A reply carrying the site's home-page title means the search failed, and it is
                // reported as a RuntimeException rather than as an empty list.
                if (line
                        .indexOf("<title>DeletedDomains.com: The ultimate source for deleted and onhold domains</title>") != -1) {
                    throw new RuntimeException("Internal Error: Search Failed");
                }
                int index = line.indexOf(LIST_ID_TAG);
                if (index != -1) {
                    int start = index + LIST_ID_TAG.length();
                    // The count runs up to the next space; a line with no space after the marker
                    // raises IllegalArgumentException.
                    int end = line.indexOf(" ", start);
                    if (end == -1) {
                        throw new IllegalArgumentException(
                                "Internal error finding count at " + start
                                        + ": " + line);
                    }
                    String cnt = line.substring(start, end);
                    // Example: "1,250" gives 1250 because parseInt keeps only the digits.
                    int foundNumLines = parseInt(cnt);
                    // Lowering numRequested here ends the first-page loop at the true list size
                    // and also limits how many later pages are asked for.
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
                // Entry rows begin with this exact prefix at the start of the line; every other
                // line is skipped.
                if (!line.startsWith("<tr><td bgcolor=#")) {
                    continue;
                }
                // the domain name is two lines below the row start
                line = in.readLine();
                line = in.readLine();
                // The name lies between the last `">` on the line and the next '<'. For example
                // `<a href="x">abc.com</a>` gives "abc.com".
                int mark = line.lastIndexOf("\">");
                if (mark == -1) {
                    throw new RuntimeException(
                            "Internal Error: Failed to find domain " + line);
                }
                domain = line.substring(mark + 2, line.indexOf("<", mark + 2));
                if (domains.indexOf(domain) == -1) {
                    domains.add(domain);
                }
                // Reading stops as soon as the list holds exactly numRequested distinct names;
                // duplicate rows do not count toward that number.
                if (domains.size() == numRequested) {
                    break;
                }
            }
            in.close();
            // The first page is counted as 50 entries. Each pass of the loop below fetches one
            // more page and adds 50. For example numRequested 120 gives pages pn=1 and pn=2, with
            // numRetrieved going 50, 100, 150.
            int numRetrieved = 50;
            int pageNum = 1;
            // each further page holds 50 more entries
            while (numRetrieved < numRequested) {
                if (aborter != null && aborter.isAbort()) {
                    throw new AbortException("Search for deleted-list aborted");
                }
                // The same UrlSubmission is reused, switched to POST on the list script. Each
                // field is removed before it is added, so that repeated pages do not pile up
                // duplicate values.
                urlSub.setUrl(new URL("http://www.deleteddomains.com/cgi-bin/dellist.pl"));
                urlSub.setMethod("POST");
                // exh is sent only for lists whose link carried the flag.
                if (dl.excludeHN) {
                    urlSub.removeParam("exh", "");
                    urlSub.addParam("exh", "1");
                }
                urlSub.removeParam("dz", "");
                // dz is chosen by a substring match on the extension: com gives 0, net gives 1 and
                // org gives 2. Any other extension sends no dz at all.
                String tld = dl.tld.toLowerCase();
                if (tld.indexOf("com") != -1) {
                    urlSub.addParam("dz", "0");
                } else if (tld.indexOf("net") != -1) {
                    urlSub.addParam("dz", "1");
                } else if (tld.indexOf("org") != -1) {
                    urlSub.addParam("dz", "2");
                }
                urlSub.removeParam("cid", "");
                urlSub.addParam("cid", cid);
                urlSub.removeParam("sid", "");
                urlSub.addParam("sid", sid);
                urlSub.removeParam("nextpage", "");
                urlSub.addParam("nextpage", "Next Page >>");
                urlSub.removeParam("pn", "");
                // pn is sent and then incremented, so the pages after the first are numbered 1, 2,
                // 3 and so on.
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
                    // This break leaves only the reading of the current page; the outer loop still
                    // tests numRetrieved against numRequested.
                    if (domains.size() == numRequested) {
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
     * Reads the statistics page and returns four Stats objects for all, com, net and org, in that
     * order. Numbers are collected from the second table of the given shape up to its closing tag.
     * Each nonblank line that parses as a number is added in page order, and the list is then read
     * by position in twelve groups of four. Fewer than 48 numbers make vals.get throw
     * IndexOutOfBoundsException.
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
        // Counts the table-start lines seen; collecting begins once the second one has been
        // reached.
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
            if (line
                    .indexOf("  <table width=\"640\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">") != -1) {
                parsing++;
            } else if (parsing >= 2 && line.indexOf("</table>") != -1) {
                break;
            }
            // Once the second table is reached, each line is turned into text without whitespace.
            // Because the default passed is -1, any letter makes parseInt reject the line. For
            // example "12,345" gives 12345, while "Total" gives -1 and is skipped.
            if (parsing >= 2) {
                String content = html2text(line);
                if (content.length() == 0) {
                    continue;
                }
                int index = parseInt(content, -1);
                // Zero is a valid count and is kept; only the -1 rejection is dropped.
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
        // Group k occupies indices 4k to 4k+3 and fills one field of all four objects in the order
        // all, com, net, org. A change in the page's table order therefore shifts values between
        // fields without any error.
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

	/**
	 * Unboxes one element of vals. An element that is not an Integer throws ClassCastException,
	 * and a null throws NullPointerException.
	 */
	protected static int getInt(Object o) {
		return (Integer) o;
	}

	/**
	 * Searches the deleted and on-hold lists and returns one DomainEntry per row: the name, status
	 * 1 for on hold or 0 for deleted, and the listed date in milliseconds. Pages of 100 are
	 * requested from offset start until requestedCount is covered. The request at offset 0 carries
	 * the search filters; requests at later offsets carry paging fields with the filter fields
	 * removed. A start above 0 therefore sends no filters even on the first request.
	 */
	public static DomainEntry[] deletedDomains(String keyword, String secondKeyword,
			int start, int requestedCount, boolean bdz0, boolean bdz1,
			boolean bdz2, boolean bdt1, boolean bdt2,
			boolean bdt3, int db, boolean xd, boolean xh, int lctNum,
			int nameOperator, IntegerHolder count, TaskAborter aborter)
			throws IOException {
		// total reported by the site, -1 until known
		int foundCount = -1;
		// count is set to -1 before any request, so a failure before the "Found:" line leaves -1
		// there for the caller.
		if (count != null)
			count.setValue(foundCount);
		try {
			// One UrlSubmission is reused for all pages, so fields added for one page stay in
			// place unless they are removed.
			UrlSubmission connection = newPost("http://www.deleteddomains.com/cgi-bin/browse.pl");
			// these refresh the cid and sid fields
			deletedDomainsCid();
			deletedDomainsSid();
			connection.addProperty("host", "www.deleteddomains.com:80");
			if (cid != null)
				connection.addProperty("referer",
						"http://www.deleteddomains.com/search.shtml?cid=" + cid);
			ArrayList entries = new ArrayList();
			connection.addParam("cid", cid);
			connection.addParam("sid", sid);
			// Only 1, 7, 30 and 60 are passed through. Zero, negative values and anything else,
			// for example 14, send "0".
			if (db <= 0) {
				connection.addParam("db", "0");
			} else if (db == 1) {
				connection.addParam("db", "1");
			} else if (db == 7) {
				connection.addParam("db", "7");
			} else if (db == 30) {
				connection.addParam("db", "30");
			} else if (db == 60) {
				connection.addParam("db", "60");
			} else {
				connection.addParam("db", "0");
			}
			// i counts the results requested so far, s the result offset and pg the page index.
			// For example start 0 and requestedCount 250 give three requests, at s = 0, 100 and
			// 200.
			for (int i = 0, s = start, pg = 0; i < requestedCount; i += 100, s += 100, pg++) {
				if (aborter != null && aborter.isAbort()) {
					throw new AbortException("Search for deleted/onhold aborted");
				}
				if (s > 0) {
					int page = (s / 20) - 1;
					connection.addParam("nextpage", "Next Page >>");
					connection.removeParam("s", "");
					// The offset is sent one-based, so s = 100 sends "101".
					connection.addParam("s", String.valueOf(s + 1));
					// pg 1 sends sp -99. Later pages send 100 * (pg - 2) + 1, so pg 2 sends 1 and
					// pg 3 sends 101. The -99 is added without a removal, and the removal on pg 2
					// clears it.
					if (pg == 1) { // first sub page
						connection.addParam("sp", "-99");
					} else {
						int ns = (100 * (pg - 2)) + 1;
						connection.removeParam("sp", "");
						connection.addParam("sp", String.valueOf(ns));
					}
					connection.removeParam("rf", "");
					// rf echoes the total read from the offset-0 page, or -1 if that page had no
					// "Found:" line.
					connection.addParam("rf", String.valueOf(foundCount));
					// delete unwanted params
					connection.removeParam("dz", "");
					connection.removeParam("dt", "");
					connection.removeParam("stt1", "");
					// str2 and str1 stay in place for later pages when a second keyword was given,
					// so the search still narrows on both words while the match-type fields are
					// dropped.
					if (secondKeyword == null || secondKeyword.length() == 0) {
						connection.removeParam("str2", "");
					}
					connection.removeParam("stt2", "");
					connection.removeParam("lct", "");
					connection.removeParam("lc", "");
					connection.removeParam("xd", "");
					connection.removeParam("xh", "");

				} else { // First page
					// A single extension code is sent only when exactly one of the three flags is
					// set. Any other combination, none or all three included, sends -1.
					if (bdz0 && !bdz1 && !bdz2) {
						connection.addParam("dz", "0");
					} else if (bdz1 && !bdz0 && !bdz2) {
						connection.addParam("dz", "1");
					} else if (bdz2 && !bdz0 && !bdz1) {
						connection.addParam("dz", "2");
					} else {
						connection.addParam("dz", "-1");
					}
					// bdt2 alone sends "1", bdt1 alone sends "2", and both or neither send "0".
					if (bdt2 && !bdt1) {
						connection.addParam("dt", "1");
					} else if (bdt1 && !bdt2) {
						connection.addParam("dt", "2");
					} else {
						connection.addParam("dt", "0");
					}
					connection.addParam("str1", keyword);
					// The name operator selects the site's match type for str1: STARTS_WITH sends
					// 0 and ENDS_WITH sends 2. Any other operator, EQ included, sends 1, the
					// contains match.
					if (nameOperator == OperatorDefs.OPERATOR_STARTS_WITH) {
						connection.addParam("stt1", "0");
					} else if (nameOperator == OperatorDefs.OPERATOR_ENDS_WITH) {
						connection.addParam("stt1", "2");
					} else {
						connection.addParam("stt1", "1");
					}
					if (secondKeyword != null && secondKeyword.length() != 0) {
						connection.addParam("str2", secondKeyword);
					} else {
						connection.addParam("str2", "");
					}
					// The second keyword is always sent with match type 1, the same code the first
					// keyword gets by default.
					connection.addParam("stt2", "1");
					// A count of 0 or less sends lct 0 with an empty lc. A positive count sends
					// lct 1 and the number, for example 5 sends lc "5".
					if (lctNum <= 0) {
						connection.addParam("lct", "0");
						connection.addParam("lc", "");
					} else {
						connection.addParam("lct", "1");
						connection.addParam("lc", String.valueOf(lctNum));
					}
					// xd and xh are sent only when set; there is no "0" value for the off case.
					if (xd) {
						connection.addParam("xd", "1");
					}
					if (xh) {
						connection.addParam("xh", "1");
					}
					connection.addParam("Submit", "Show Domains");
				}
				DomainMain.getInstance().debug(
						"*******DomainHelper.deletedDomains() URL "
								+ connection);
				BufferedReader friendlyIn = new BufferedReader(
						new InputStreamReader(connection.submit()));
				String line = null;
				int hPos = 0;
				while ((line = friendlyIn.readLine()) != null) {
					if (aborter != null && aborter.isAbort()) {
						throw new AbortException(
								"Search for deleted/onhold aborted");
					}
					if (line
							.indexOf("<title>DeletedDomains.com: The ultimate source for deleted and onhold domains</title>") != -1) {
						// error
						throw new RuntimeException("Internal Error: Search Failed");
					}
					// A row start is followed by three lines read here. The first is skipped, the
					// second holds the name after its last `">`, and the third holds the status
					// and the date.
					if (line.startsWith("<tr><td bgcolor=#")) {
						String line1 = friendlyIn.readLine();
						String line2 = friendlyIn.readLine();
						int domainIdx = line2.lastIndexOf("\">");
						if (domainIdx == -1) {
							throw new RuntimeException(
									"Internal Error: Failed to find domain "
											+ line2);
						}
						domainIdx = domainIdx + 2;
						String domain = line2.substring(domainIdx,
								line2.indexOf("<", domainIdx));
						String line3 = friendlyIn.readLine();
						String dateStr = StringHelper.html2text(line3);
						String domainDate = null;
						boolean isHold = false;
						// The status text is split on spaces, parentheses and commas. The date is
						// token 3 for ON HOLD and token 2 for DELETED, because "ON HOLD" itself
						// splits into two tokens.
						if (dateStr.indexOf("ON HOLD") != -1) {
							isHold = true;
							String tokens[] = StringHelper.split(dateStr,
									" (),");
							domainDate = tokens[3];
							// A date the format cannot read throws ParseException, which the final
							// catch wraps into an IOException.
							Date d = dateF.parse(domainDate);
							DomainEntry de = new DomainEntry(domain, 1, d
									.getTime());
							entries.add(de);
							DomainMain.getInstance().debug("*******DomainHelper.deletedDomains() H " + entries.size() + ": " + de.toShortString());
						} else if (dateStr.indexOf("DELETED") != -1) {
							String tokens[] = StringHelper.split(dateStr,
									" (),");
							domainDate = tokens[2];
							Date d = dateF.parse(domainDate);
							DomainEntry de = new DomainEntry(domain, 0, d
									.getTime());
							entries.add(de);
							DomainMain.getInstance().debug("*******DomainHelper.deletedDomains() D " + entries.size() + ": " + de.toShortString());
						} else {
							// A row with neither status ends the whole search. domainDate is still
							// null at this point, so the message shows "[null]" followed by the
							// status text.
							throw new RuntimeException(
									"Internal Error: Failed to parse date ["
											+ domainDate + "] " + dateStr);
						}
					} else if (s == 0) {
						hPos = line.indexOf("<b>Found: ");
						if (hPos != -1) {
							int beginFoundPos = hPos + "<b>Found: ".length();
							// The number runs up to the next space, for example "<b>Found: 1,300
							// domains" gives 1300.
							int foundEndPos = line.indexOf(" ", beginFoundPos);
							foundCount = parseInt(line.substring(
									beginFoundPos, foundEndPos));
							// Lowering requestedCount shortens the loop. For example "Found: 130"
							// with a request of 400 leaves only the pages at s = 0 and 100.
							if (foundCount < requestedCount)
								requestedCount = foundCount;
							if (count != null)
								count.setValue(foundCount);
						}
					}
				}
				friendlyIn.close();
			}
			DomainEntry fetchedEntries[] = new DomainEntry[entries.size()];
			for (int i = 0; i < fetchedEntries.length; i++) {
				fetchedEntries[i] = (DomainEntry) entries.get(i);
			}
			return fetchedEntries;
		} catch (RuntimeException t) {
			throw t;
		} catch (IOException t) {
			throw t;
		} catch (Exception t) {
			t.printStackTrace(System.out);
			throw new IOException(t.toString());
		}
	}

	/**
	 * Same paging and filters as deletedDomains, run against the real-time list. It also sends an
	 * rtd field equal to sid and sends no db or dt fields. Every entry is stamped with the current
	 * time instead of a listed date, and the name is cut from the text of the last font tag.
	 * Paging stops after any page if no entry has been collected yet.
	 */
	public static DomainEntry[] rtdeletedDomains(String keyword, String secondKeyword,
			int start, int requestedCount, boolean bdz0, boolean bdz1,
			boolean bdz2, boolean xd, boolean xh, int lctNum,
			int nameOperator, IntegerHolder count, TaskAborter aborter)
			throws IOException {
		// total reported by the site, -1 until known
		int foundCount = -1;
		if (count != null)
			count.setValue(foundCount);
		try {
			UrlSubmission connection = newPost("http://www.deleteddomains.com/cgi-bin/browse.pl");
			// these refresh the cid and sid fields
			deletedDomainsCid();
			deletedDomainsSid();
			connection.addProperty("host", "www.deleteddomains.com:80");
			if (cid != null)
				connection.addProperty("referer",
						"http://www.deleteddomains.com/search2.shtml?cid="
								+ cid);
			ArrayList entries = new ArrayList();
			connection.addParam("cid", cid);
			connection.addParam("sid", sid);
			// rtd carries the same value as sid.
			connection.addParam("rtd", sid);
			for (int i = 0, s = start, pg = 0; i < requestedCount; i += 100, s += 100, pg++) {
				if (aborter != null && aborter.isAbort()) {
					throw new AbortException(
							"Search for real-time deleted aborted");
				}
				if (s > 0) {
					int page = (s / 20) - 1;
					connection.addParam("nextpage", "Next Page >>");
					connection.removeParam("s", "");
					connection.addParam("s", String.valueOf(s + 1));
					if (pg == 1) { // first sub page
						connection.addParam("sp", "-99");
					} else {
						int ns = (100 * (pg - 2)) + 1;
						connection.removeParam("sp", "");
						connection.addParam("sp", String.valueOf(ns));
					}
					connection.removeParam("rf", "");
					connection.addParam("rf", String.valueOf(foundCount));
					// delete unwanted params
					connection.removeParam("dz", "");
					connection.removeParam("stt1", "");
					if (secondKeyword == null || secondKeyword.length() == 0) {
						connection.removeParam("str2", "");
					}
					connection.removeParam("stt2", "");
					connection.removeParam("lct", "");
					connection.removeParam("lc", "");
				} else { // First page
					if (bdz0 && !bdz1 && !bdz2) {
						connection.addParam("dz", "0");
					} else if (bdz1 && !bdz0 && !bdz2) {
						connection.addParam("dz", "1");
					} else if (bdz2 && !bdz0 && !bdz1) {
						connection.addParam("dz", "2");
					} else {
						connection.addParam("dz", "-1");
					}
					connection.addParam("str1", keyword);
					// The name operator selects the site's match type for str1: STARTS_WITH sends
					// 0 and ENDS_WITH sends 2. Any other operator, EQ included, sends 1, the
					// contains match.
					if (nameOperator == OperatorDefs.OPERATOR_STARTS_WITH) {
						connection.addParam("stt1", "0");
					} else if (nameOperator == OperatorDefs.OPERATOR_ENDS_WITH) {
						connection.addParam("stt1", "2");
					} else {
						connection.addParam("stt1", "1");
					}
					if (secondKeyword != null && secondKeyword.length() != 0) {
						connection.addParam("str2", secondKeyword);
					} else {
						connection.addParam("str2", "");
					}
					connection.addParam("stt2", "1");
					if (lctNum <= 0) {
						connection.addParam("lct", "0");
						connection.addParam("lc", "");
					} else {
						connection.addParam("lct", "1");
						connection.addParam("lc", String.valueOf(lctNum));
					}
					if (xd) {
						connection.addParam("xd", "1");
					}
					if (xh) {
						connection.addParam("xh", "1");
					}
					connection.addParam("Submit", "Show Domains");
				}
				DomainMain.getInstance().debug(
						"*******DomainHelper.deletedDomains() URL "
								+ connection);
				BufferedReader friendlyIn = new BufferedReader(
						new InputStreamReader(connection.submit()));
				String line = null;
				String line1 = null;
				String line2 = null;
				int hPos = 0;
				// The page text is kept only when config debugging is on, for the empty-result log
				// further down.
				StringBuffer debugLog = new StringBuffer("\r\n");
				while ((line = friendlyIn.readLine()) != null) {
					if (ConfigManager.getInstance().isDebug()) {
						debugLog.append(line + "\r\n");
					}
					if (aborter != null && aborter.isAbort()) {
						throw new AbortException(
								"Search for deleted/onhold aborted");
					}
					if (line
							.indexOf("<title>DeletedDomains.com: The ultimate source for deleted and onhold domains</title>") != -1) {
						// error
						throw new RuntimeException("Internal Error: Search Failed");
					}
					if (line.startsWith("<tr><td bgcolor=#")) {
						line1 = friendlyIn.readLine();
						line2 = friendlyIn.readLine();
						// The name follows the last "<font" on the line. It starts after the first
						// '>' past that tag and runs to the next '<'. For example `<font
						// size=2>abc.com</font>` gives "abc.com". Failure at any step raises
						// IllegalArgumentException.
						int domainIdx = line2.lastIndexOf("<font");
						if (domainIdx == -1) {
							throw new IllegalArgumentException(
							"Internal Error parsing newly deleted list");
						} else {
							domainIdx = line2.indexOf(">", (domainIdx+4));
							if (domainIdx == -1) {
								throw new IllegalArgumentException(
								"Internal Error parsing newly deleted list");
							} 
							domainIdx+=1; //Increase over the >
							int endIdx = line2.indexOf("<", domainIdx+1);
							if (endIdx == -1) {
								throw new IllegalArgumentException(
								"Internal Error parsing newly deleted list");
							} 
							String domain = line2.substring(domainIdx,endIdx);
							line = friendlyIn.readLine();
							// Only the presence of ON HOLD or DELETED in this line is used; any
							// date text on it is ignored.
							String dateStr = StringHelper.html2text(line);
							String domainDate = null;
							boolean isHold = false;
							//Date isnt listed on realtime, we use current date.
							if (dateStr.indexOf("ON HOLD") != -1) {
								isHold = true;
								Date d = new Date();
								DomainEntry de = new DomainEntry(domain, 1, d
										.getTime());
								entries.add(de);
								DomainMain.getInstance().debug("*******DomainHelper.deletedDomains() H " + entries.size() + ": " + de.toShortString());
							} else if (dateStr.indexOf("DELETED") != -1) {
								Date d = new Date();
								DomainEntry de = new DomainEntry(domain, 0, d
										.getTime());
								entries.add(de);
								DomainMain.getInstance().debug("*******DomainHelper.deletedDomains() D " + entries.size() + ": " + de.toShortString());
						} else {
							throw new RuntimeException(
									"Internal Error: Failed to parse date ["
											+ domainDate + "] " + dateStr);
						}
							
						}   
					} else if (s == 0) {
						hPos = line.indexOf("<b>Found: ");
						if (hPos != -1) {
							int beginFoundPos = hPos + "<b>Found: ".length();
							int foundEndPos = line.indexOf(" ", beginFoundPos);
							foundCount = parseInt(line.substring(
									beginFoundPos, foundEndPos));
							if (foundCount < requestedCount)
								requestedCount = foundCount;
							if (count != null)
								count.setValue(foundCount);
						}
					}
					line1 = line;
				}
				friendlyIn.close();
				// With nothing found, the page is written to the debug log when config debugging
				// is on, otherwise to standard output when the system property is set.
				if ((entries.size() == 0) && ConfigManager.getInstance().isDebug()) {
					DomainMain.getInstance().debug("DomainHelper.rtdeletedDomains: No newly deleted domains found in "+debugLog);
				} else if ((entries.size() == 0) && isDebug) {
					System.out.println("DomainHelper.rtdeletedDomains: No newly deleted domains found in "+debugLog);
				}
				// An empty result after a page ends paging even if requestedCount is not yet
				// covered. Once some entries exist, the remaining pages are still requested.
				if (entries.size() == 0) {
					break;
				}

			}
			DomainEntry fetchedEntries[] = new DomainEntry[entries.size()];
			for (int i = 0; i < fetchedEntries.length; i++) {
				fetchedEntries[i] = (DomainEntry) entries.get(i);
			}
			return fetchedEntries;
		} catch (RuntimeException t) {
			throw t;
		} catch (IOException t) {
			throw t;
		} catch (Exception t) {
			t.printStackTrace(System.out);
			throw new IOException(t.toString());
		}
	}
	
	
	/**
	 * Builds a hosting-order link. The name is upper-cased and split at its last dot, so "Foo.Com"
	 * gives domain=FOO and tld=COM. A name without a dot makes lastIndexOf return -1 and substring
	 * throw StringIndexOutOfBoundsException.
	 */
	public static String verio(String domainName) {
		String s = domainName.toUpperCase();
		int dotIdx = s.lastIndexOf(".");
		return "http://hosting.verio.com/index.php?SCREEN=order_lookup_results&ACTION=BASKET_ADD&p=17&domain="
				+ s.substring(0, dotIdx) + "&tld=" + s.substring(dotIdx + 1);
	}

	/**
	 * Puts the lower-cased full name into the query as it is, without URL encoding.
	 */
	public static String snapnames(String domainName) {
		String s = domainName.toLowerCase();
		return "http://www.snapnames.com/orderForm.jsp?dom=" + s;
	}

	/**
	 * Lower-cases and splits at the last dot, so "My.Site.Net" gives sld "my.site" and tld "net".
	 * The ec value is sent exactly as written.
	 */
	public static String registryrocket(String domainName) {
		String s = domainName.toLowerCase();
		int dotIdx = s.lastIndexOf(".");
		return "https://www.registryrocket.com/check.asp?action=check&ec=YOUR_REGISTRYROCKET_EC&sld="
				+ s.substring(0, dotIdx) + "&tld=" + s.substring(dotIdx + 1);
	}

	public static String godaddy(String domainName) {
		// For example "my.shop.com" gives name "my.shop" and extension ".COM". The name keeps its
		// original case; only the extension is upper-cased.
		int dotIdx = domainName.lastIndexOf(".");
		String name = domainName.substring(0, dotIdx);
		// Unlike the other link builders, this keeps the dot in the extension.
		String ext = domainName.substring(dotIdx);
		return "https://registrar.godaddy.com/register.asp?isc=&se=%2B&from_app=&mscssid=&pl_id=1&prog_id=GoDaddy&domainToCheck="
				+ name
				+ "&submitAPI=1&prevSelCount=&tld="
				+ ext.toUpperCase()
				+ "&domainIdx=0&currStep=1&checkAvail=0&Validate=0&isc=&isc=+from_app=&display=&cancelOingo=0&queryOingo=0&pl_id=1&mscssid=";
	}

	/**
	 * Queries the whois site's deleted-domain search, 20 results per page, and returns
	 * "name.extension" strings, each once and in order. On lines containing "SCREEN=", each
	 * single-quoted link supplies its domain and tld query values, each cut at '&' or at the end
	 * of the link. The method pauses after every page.
	 */
	public static String[] whoisSearchDeletedDomains(String txt,
			int start, int requestedCount, TaskAborter aborter)
			throws IOException {
		try {
			ArrayList stuff = new ArrayList();
			// For example start 0 and requestedCount 50 give requests at s = 0, 20 and 40.
			for (int i = 0, s = start; i < requestedCount; i += 20, s += 20) {
				StringBuffer getQueryString = new StringBuffer("?str="
						+ URLEncoder.encode(txt, "UTF-8") + "&");
				if (s > 0) {
					// For example s = 20 gives page 0 and s = 40 gives page 1. No paging fields
					// are sent when s is 0.
					int page = (s / 20) - 1; // The site has 20 per page
					getQueryString.append("last_str="
							+ URLEncoder.encode(txt, "UTF-8") + "&pinc="
							+ URLEncoder.encode(" next &gt;&gt;", "UTF-8")
							+ "&page=" + page);
				}
				DomainMain.getInstance().debug(
						"DomainHelper.whoisSearchDeletedDomainsURL (" + txt
								+ ") URL " + getQueryString);
				// A plain URL stream is used here, so none of the headers set by newGet or
				// newRTGet are sent.
				BufferedReader friendlyIn = new BufferedReader(
						new InputStreamReader(new URL(
								"http://www.whois.net/searchD.cgi2"
										+ getQueryString).openStream()));
				if (aborter != null && aborter.isAbort()) {
					throw new AbortException(
							"Search for old-expired domains aborted");
				}
				String line = null;
				while ((line = friendlyIn.readLine()) != null) {
					if (aborter != null && aborter.isAbort()) {
						throw new AbortException(
								"Search for old-expired domains aborted");
					}
					if (line.indexOf("SCREEN=") != -1) {
						int hPos = line.indexOf("<a href='");
						while (hPos != -1) {
							hPos = hPos + "<a href='".length();
							int ePos = line.indexOf("'", hPos);
							String url = line.substring(hPos, ePos);
							// Example: link "...?domain=abc&tld=com&x=1" gives tld "com" and word
							// "abc.com". The check below rejects links too short to hold the tld
							// value.
							int tldPos = url.indexOf("tld=");
							int tldEndPos = url
									.indexOf("&", tldPos);
							if (tldEndPos == -1) {
								tldEndPos = url.length();
							}
							if (url.length() < tldPos + 4
									|| url.length() < tldEndPos) {
								throw new IllegalArgumentException("URL " + url
										+ ", begin " + tldPos + ", xend "
										+ tldEndPos + ", length " + url.length());
							}
							String tld = url.substring(tldPos + 4, tldEndPos);
							int domainPos = url.indexOf("domain=");
							int domainEndPos = url.indexOf("&", domainPos);
							if (domainEndPos == -1) {
								domainEndPos = url.length();
							}
					
							String word = url.substring(domainPos + 7,
									domainEndPos)
									+ "." + tld;
							if (stuff.indexOf(word) == -1) {
								stuff.add(word);
							}
						
							// The line is cut at the closing quote, so the next search finds the
							// following link instead of the same one.
							line = line.substring(ePos);
							hPos = line.indexOf("<a href='");
						}						
					}
				
				}
				friendlyIn.close();
				{
					// Pauses after each page, including the last one.
					ConfigManager.getInstance().waitBetweenSearches();
				}
			}
			String[] wordList = new String[stuff.size()];
			for (int i = 0; i < wordList.length; i++) {
				wordList[i] = (String) stuff.get(i);
			}
			return wordList;
		} catch (RuntimeException t) {
			throw t;
		} catch (IOException t) {
			throw t;
		} catch (Exception t) {
			t.printStackTrace(System.out);
			throw new IOException(t.toString());
		}
	}

	/**
	 * Returns all newly expired domains.
	 * 
	 * @param aborter
	 * @return the domain name with extension
	 * @exception IOException
	 *                Thrown when any Network or Misc error occurs
	 */

	public static String[] etDeletedDomains(String keyword,
			boolean isDotCom, boolean isDotNet, boolean isDotOrg,
			boolean isExpiredAll, boolean isHoldAll, boolean isSoonAll,
			int expirationwindow, boolean noNumbers, boolean noDashes,
			int maxsize, TaskAborter aborter) throws IOException {

		try {

			ArrayList domains = new ArrayList();

			// Sends the keyword, the extension flags and the size limits as a search form post.
			UrlSubmission usub = newPost("http://www.expiredtraffic.com/search.php");
			usub.addProperty("referer",
					"http://www.expiredtraffic.com/search.php");
			usub.addProperty("host", "www.expiredtraffic.com:80");
			usub.addParam("search", keyword);
			usub.addParam("mode", "search");
			usub.addParam("exclude", "");
			if (isDotCom) {
				usub.addParam("dotcom", "ON");
			}

			if (isDotOrg) {
				usub.addParam("dotorg", "ON");
			}

			if (isDotNet) {
				usub.addParam("dotnet", "ON");
			}

			// Only one status filter is sent; the first flag that is true wins, in the order
			// expired, on hold, soon.
			if (isExpiredAll) {
				usub.addParam("expall", "on");
			} else if (isHoldAll) {
				usub.addParam("holdall", "on");
			} else if (isSoonAll) {
				usub.addParam("soonall", "on");
			}
			// 1 maps to daily, 7 to weekly and 30 to monthly. Any other value, -1 included, also
			// sends monthly.
			if (expirationwindow == 1) {
				usub.addParam("expwindow", "daily");
			} else if (expirationwindow == 7) {
				usub.addParam("expwindow", "weekly");
			} else if (expirationwindow == 30) {
				usub.addParam("expwindow", "monthly");
			} else {
				usub.addParam("expwindow", "monthly");
			}
			if (noNumbers) {
				usub.addParam("nonum", "ON");
			}
			if (noDashes) {
				usub.addParam("nodash", "ON");
			}
			usub.addParam("minsize", "0");
			// A maxsize of 0 or less sends 30.
			if (maxsize > 0) {
				usub.addParam("maxsize", String.valueOf(maxsize));
			} else {
				usub.addParam("maxsize", "30");
			}
			usub.addParam("Submit", "Search");

			DomainMain.getInstance().debug(
					"DomainHelper.etDeletedDomains(" + keyword + ") URL "
							+ usub);
			// The reply is read through GZIPInputStream, which throws ZipException, an
			// IOException, when the body is not gzip-compressed.
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(new GZIPInputStream(usub
							.submit())));

			String line = null;
			// check to make sure we're not aborted
			if (aborter != null && aborter.isAbort()) {
				throw new AbortException(
						"Search for old-expired domains aborted");
			}

			// The page text is collected only when debugging is on, for the empty-result report
			// below.
			StringBuffer fullPage = new StringBuffer("\r\n");
			while ((line = reader.readLine()) != null) {
				if (isDebug || ConfigManager.getInstance().isDebug()) {
					fullPage.append(line + "\r\n");
				}

				// check to make sure we're not aborted
				if (aborter != null && aborter.isAbort()) {
					throw new AbortException(
							"Search for old-expired domains aborted");
				}
				// Rows start with exactly two spaces and "<tr>"; all other lines are skipped.
				if (line.startsWith("  <tr>") == false) {
					continue;
				}

				// the domain is on the line following the row start
				line = reader.readLine();
				// A row start on the last line ends the reading instead of failing on a null line.
				if (line == null) {
					break;
				}

				line = html2text(line);

				// Text without a dot is not a domain and is skipped, and repeats are dropped, so
				// the order of first appearance is kept.
				if (line.indexOf(".") == -1) {
					continue;
				} else if (domains.indexOf(line) != -1) {
					continue;
				}

				domains.add(line);
			}
			reader.close();

			if (domains.size() == 0
					&& ConfigManager.getInstance().isDebug()) {
				DomainMain.getInstance().debug(
						"DomainHelper.deletedDomains: " + usub
								+ " ---- No expiring domains found in "
								+ fullPage);
			} else if (domains.size() == 0 && isDebug) {
				System.out.println("DomainHelper.deletedDomains: " + usub
						+ " ---- No expiring domains found in " + fullPage);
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
	 * Description : Returns all newly expired domains.
	 * 
	 * @param aborter
	 * @return the domain name with extension
	 * @exception IOException
	 *                Thrown when any Network or Misc error occurs
	 */
	public static String[] domainpondDeletedDomains(String keyword,
			int startPos, boolean isDotCom, boolean isDotNet,
			boolean isDotOrg, boolean isExpiredAll, boolean isHoldAll,
			boolean isSoonAll, int expirationwindow, boolean noNumbers,
			boolean noDashes, int maxsize, TaskAborter aborter)
			throws IOException {

		try {

			ArrayList domains = new ArrayList();

			UrlSubmission usub = newPost("http://www.domainpond.com/scripts/search.pl");
			usub.addParam("search", keyword);
			usub.addParam("exclude", "");
			// Caps the reply at 150 results.
			usub.addParam("max_results", "150");
			usub.addParam("minsize", "0");
			usub.addProperty("host", "www.domainpond.com:80");
			usub.addProperty("referer",
					"http://www.domainpond.com/search.htm");
			usub.addParam("textonly", "ON");
			// With accept-encoding removed, the reply is read as plain text without a gzip
			// wrapper.
			usub.removeProperty("accept-encoding");
			if (isDotCom) {
				usub.addParam("dotcom", "ON");
			}
			if (isDotOrg) {
				usub.addParam("dotorg", "ON");
			}
			if (isDotNet) {
				usub.addParam("dotnet", "ON");
			}

			// A negative start position is sent as 0.
			if (startPos < 0) {
				startPos = 0;

			}
			usub.addParam("startpos", String.valueOf(startPos));
			usub.addParam("total", "0");
			if (isExpiredAll) {
				usub.addParam("expall", "ON");
			} else if (isHoldAll) {
				usub.addParam("holdall", "ON");
			} else if (isSoonAll) {
				usub.addParam("soonall", "ON");
			}
			if (expirationwindow == 1) {
				usub.addParam("expwindow", "daily");
			} else if (expirationwindow == 7) {
				usub.addParam("expwindow", "weekly");
			} else if (expirationwindow == 30) {
				usub.addParam("expwindow", "monthly");
			} else {
				usub.addParam("expwindow", "monthly");
			}
			if (noNumbers) {
				usub.addParam("nonum", "on");
			}
			if (noDashes) {
				usub.addParam("nodash", "on");
			}
			usub.addParam("minsize", "0");
			if (maxsize > 0) {
				usub.addParam("maxsize", String.valueOf(maxsize));
			} else {
				usub.addParam("maxsize", "30");
			}
			usub.addParam("Submit", "Search");
			DomainMain.getInstance().debug(
					"DomainHelper.domainpondDeletedDomains(" + keyword
							+ ") URL " + usub);
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(usub.submit()));
			String line = null;

			// check to make sure we're not aborted
			if (aborter != null && aborter.isAbort()) {
				throw new AbortException(
						"Search for old-expired domains aborted");
			}

			while ((line = reader.readLine()) != null) {
				// check to make sure we're not aborted
				if (aborter != null && aborter.isAbort()) {
					throw new AbortException(
							"Search for old-expired domains aborted");
				}

				// No filtering is done beyond removing repeats: each reply line, an empty one
				// included, becomes one entry after html2text.
				line = html2text(line);

				if (domains.indexOf(line) == -1) {
					domains.add(line);
				}
			}
			reader.close();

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
	 * Description : Searching Registered domains of existing domains.
	 * 
	 * @param aborter
	 * @return the domain name with extension
	 * @exception IOException
	 *                Thrown when any Network or Misc error occurs
	 * 
	 */

	public static String[] searchRegisteredDomains(String expiredDomainOrKw,
			int offset, int max, TaskAborter aborter) throws IOException {
		try {
			ArrayList list = new ArrayList();
			for (int i = 0; i < max; i += 20) {
				// check to make sure we're not aborted
				if (aborter != null && aborter.isAbort()) {
					throw new AbortException(
							"Search for registered domains aborted");
				}
				StringBuffer qstr = new StringBuffer("?str="
						+ URLEncoder.encode(expiredDomainOrKw, "UTF-8") + "&");
				// Paging fields are sent for a nonzero offset only. For example offset 20 gives
				// page 0 and offset 40 gives page 1.
				if (offset != 0) {
					int page = (offset / 20) - 1;
					qstr.append("last_str="
							+ URLEncoder.encode(expiredDomainOrKw, "UTF-8")
							+ "&" + "pinc="
							+ URLEncoder.encode(" next &gt;&gt;", "UTF-8")
							+ "&" + "page=" + page);
				}

				DomainMain.getInstance().debug(
						"DomainHelper.searchRegisteredDomains("
								+ expiredDomainOrKw + ") URL " + qstr);

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(new URL(
								"http://www.whois.net/search.cgi2" + qstr)
								.openStream()));

				String line = null;
				while ((line = reader.readLine()) != null) {
					// check to make sure we're not aborted
					if (aborter != null && aborter.isAbort()) {
						throw new AbortException(
								"Search for registered domains aborted");
					}

					int domainIndex = line.indexOf("<i>whois</i>");
					if (domainIndex != -1) {
						int linkPos = line.lastIndexOf("href=\"");
						if (linkPos != -1) {
							linkPos += 6;
							String domainWithLink = line.substring(linkPos,
									line.indexOf("\"", linkPos));
							int slashPos = domainWithLink.indexOf("//");
							if (slashPos != -1) {
								domainWithLink = domainWithLink
										.substring(slashPos + 2);
							}

							if (list.indexOf(domainWithLink) == -1) {
								list.add(domainWithLink);
							}
						}
					}
				}
				reader.close();

				// Pauses after each page and moves the offset one page forward.
				ConfigManager.getInstance().waitBetweenSearches();
				offset += 20;
			}

			String[] names = new String[list.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = (String) list.get(i);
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
	 * Description : This searches for availability of domains with
	 * www.whois.net/checkDomain.cgi2 and adds similar available domains.
	 * 
	 * @param domain
	 * @param aborter
	 * 
	 * @return the domain name with extension
	 * @exception IOException
	 *                Thrown when any Network or Misc error occurs
	 * 
	 */
	public static String[] searchAvailableDomains(String domain,
			String extension, TaskAborter aborter) throws IOException {
		try {
			// The extension is mapped by substring: text containing "net" gives NET, "org" gives
			// ORG, and anything else gives COM, for example ".info" gives COM.
			String tld = "COM";
			String smallCaseExtension = extension.toLowerCase();
			if (smallCaseExtension.indexOf("net") != -1) {
				tld = "NET";
			} else if (smallCaseExtension.indexOf("org") != -1) {
				tld = "ORG";
			}
			String url = "http://www.whois.net/checkDomain.cgi2?domain="
					+ URLEncoder.encode(domain, "UTF-8") + "&tld="
					+ URLEncoder.encode(tld, "UTF-8");
			DomainMain.getInstance().debug(
					"DomainHelper.searchAvailableDomains(" + domain
							+ ") URL " + url);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					(new URL(url)).openStream()));
			String line = null;

			ArrayList domains = new ArrayList();
			// check to make sure we have not aborted.
			if (aborter != null && aborter.isAbort()) {
				throw new AbortException(
						"Search for available domains aborted");
			}
			while ((line = reader.readLine()) != null) {
				// check to make sure we're not aborted
				if (aborter != null && aborter.isAbort()) {
					throw new AbortException(
							"Search for available domains aborted");
				}
				if (line.indexOf("SCREEN=") != -1) {
					// A line saying the name is already registered is skipped unless it goes on to
					// offer other names; otherwise its links are read.
					if (line.indexOf("is already registered") != -1) {
						if (line.indexOf("However, the following domain") != -1) {
						} else {
							continue;
						}
					}
					int pos = line.indexOf("<a href=\"");
					while (pos != -1) {
						pos += 9;
						String url2 = line
								.substring(pos, line.indexOf("\"", pos));
						// The line is cut at the closing quote so the loop moves on to the next
						// link.
						line = line.substring(line.indexOf("\"", pos));
						int i = url2.indexOf("tld=");
						int j = url2.indexOf("&", i);
						if (j == -1) {
							j = url2.length();
						}
						// Example: a link with "tld=biz&x=1" and domain "foo" gives "foo.biz".
						String ext2 = url2.substring(i + 4, j);
						String domainWithExt = domain + "." + ext2;
						domainWithExt = domainWithExt.toLowerCase();
						if (domains.indexOf(domainWithExt) == -1) {
							domains.add(domainWithExt);
						}
						pos = line.indexOf("<a href=\"");
					}
				}
			}

			reader.close();
			// Names from the generator use the default extension set. Any failure there is logged
			// and swallowed, so the whois names are still returned. These names are not
			// lower-cased.
			try {
				String[] tempDomains = similarAvailableDomains(domain, null,
						null, null, aborter);

				for (int i = 0; i < tempDomains.length; i++) {
					if (domains.indexOf(tempDomains[i]) == -1) {
						domains.add(tempDomains[i]);
					}
				}
			} catch (Exception e) {
				DomainMain
						.getInstance()
						.log(
								"DomainHelper.searchAvailableDomains("
										+ domain
										+ ") failed to get more domains from netsol",
								e);
			}

			String[] retval = new String[domains.size()];
			for (int i = 0; i < retval.length; i++) {
				retval[i] = (String) domains.get(i);
			}
			return retval;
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
	 * <pre>
	 *            Count the number of pages for the given term
	 *           http://www.altavista.com/web/results?pg=q&stype=stext&Translate=on&sc=off&kl=XX&noum=1&q=
	 * </pre>
	 * 
	 * @param keyword
	 * @param aborter
	 * 
	 * @throws IOException
	 */
	public static int countAltaVista(String keyword, TaskAborter aborter)
			throws IOException {
		if (keyword == null || keyword.length() == 0) {
			throw new IllegalArgumentException("Keyword not specified");
		}

		// Quotes are added only when neither end already has one, so a keyword like "abc with one
		// leading quote is left as it is.
		if (!keyword.startsWith("\"") && !keyword.endsWith("\"")) {
			keyword = '"' + keyword + '"';
		}

		try {
			String url = "http://www.altavista.com/web/results?pg=q&stype=stext&Translate=on&sc=off&kl=XX&noum=1&q="
					+ URLEncoder.encode(keyword, "UTF-8");
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					(new URL(url)).openStream()));

			int score = 0;
			int numAllSites = 0;
			String line = null;
			// check to make sure we're not aborted
			if (aborter != null && aborter.isAbort()) {
				throw new AbortException("AltaVista search aborted");
			}
			while ((line = reader.readLine()) != null) {
				// check to make sure we're not aborted
				if (aborter != null && aborter.isAbort()) {
					throw new AbortException("AltaVista search aborted");
				}
				// The first line with the marker is used. The count runs to the next space, so
				// ">AltaVista found 1,234 results" gives 1234.
				int pos = line.indexOf(">AltaVista found ");
				if (pos == -1) {
					continue;
				}

				pos += ">AltaVista found ".length();
				score = parseInt(line.substring(pos, line.indexOf(" ", pos)));
				break;
			}
			reader.close();

			return score;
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
	 * Returns the AltaVista result count for the keyword and the rank of the
	 * given site in the results, or -1 when the site was not found.
	 */
	public static int[] rankAltaVista(String keyword, String site,
			int max, TaskAborter aborter) throws IOException {
		if (keyword == null || keyword.length() == 0) {
			throw new IllegalArgumentException("Keyword not specified");
		}

		if (!keyword.startsWith("\"") && !keyword.endsWith("\"")) {
			keyword = '"' + keyword + '"';
		}

		try {
			String url = "http://www.altavista.com/web/results?avkw=rftc&q="
					+ URLEncoder.encode(keyword, "UTF-8");

			String line = null;
			BufferedReader reader;
			int score = -1;
			int numAllSites = 0;
			int retval = 0;
			String coMarker = "<a  onclick=\"Co('";
			String blopMarker = "onclick=\"BlOp('";

			// Pages of 10 are read by offset. The offset is sent as stq from the second page
			// onward.
			for (int i = 0; i < max; i += 10) {
				// without a site only the first page is needed for the count
				if (site == null || site.length() == 0) {
					// Without a site to find, only the first page is read, because it carries the
					// count.
					if (i > 0 || score >= 0) {
						break;
					}
				}

				// check to make sure we're not aborted
				if (aborter != null && aborter.isAbort()) {
					throw new AbortException("AltaVista search aborted");
				}

				UrlSubmission usub = null;
				if (i == 0) {
					usub = newGet(url);
				} else {
					usub = newGet(url + "&stq=" + i);
				}
				usub.addProperty("host", "www.altavista.com:80");
				usub.addProperty("referer", "http://www.altavista.com");

				DomainMain.getInstance().debug(
						"DomainHelper.rankAltaVista(" + keyword + ") URL "
								+ usub);
				reader = new BufferedReader(new InputStreamReader(usub.submit()));
				while ((line = reader.readLine()) != null) {
					// check to make sure we're not aborted
					if (aborter != null && aborter.isAbort()) {
						throw new AbortException("AltaVista search aborted");
					}
					if (score == -1) {
						int scoreIndex = line.indexOf(">AltaVista found ");
						if (scoreIndex != -1) {
							scoreIndex += ">AltaVista found ".length();
							score = parseInt(line.substring(scoreIndex, line
									.indexOf(" ", scoreIndex)));
							// The count caps max, so no page beyond the reported results is
							// requested.
							if (max > score) {
								max = score;
							}
							if (site == null || site.length() == 0) {
								break;
							}
						}

					}
					// The first link style gives the rank directly: the quoted number after the
					// marker, on a line that also names the site.
					int coIndex = line.indexOf(coMarker);
					boolean isSpecial = false;
					if (coIndex != -1
							&& line.indexOf(site, coIndex) != -1) {
						int start = coIndex + coMarker.length();
						String numStr;
						numStr = line.substring(start, line.indexOf("'",
								start));

						retval = parseInt(numStr);
						isSpecial = true;
					} else {
						// The second link style gives the rank from the rpos and rpge query values
						// as (rpge - 1) * 10 + rpos. For example rpge=3 and rpos=4 give 24.
						int blopIndex = line.indexOf(blopMarker);
						if (blopIndex != -1
								&& line.indexOf(site, blopIndex) != -1) {
							int start = line.indexOf("rpos=") + 5;
							String numStr = line.substring(start, line
									.indexOf("&", start));
							retval = parseInt(numStr);

							start = line.indexOf("rpge=") + 5;
							numStr = line.substring(start, line.indexOf("&",
									start));
							retval = (parseInt(numStr) - 1) * 10 + retval;
							isSpecial = true;
						}
					}
					if (isSpecial) {
						return new int[] { score, retval };
					}
				}
				reader.close();

				ConfigManager.getInstance().waitBetweenSearches();
			}

			if (score < 0) {
				score = 0;
			}

			// A zero count with a null site is retried once with "+host:" in front of the quoted
			// keyword. The prefix check stops a second retry. An empty, non-null site is not
			// retried.
			if (score == 0 && site == null && keyword.indexOf("+host:") == -1) {
				return rankAltaVista("+host:" + keyword, site, max, aborter);
			} else {
				return new int[] { score, -1 };
			}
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
	 * 
	 * @param keyword
	 * @param aborter
	 * @return the number of Lycos results for the keyword
	 * @throws IOException
	 */
	public static int countLycos(String keyword, TaskAborter aborter)
			throws IOException {
		if (keyword == null || keyword.length() == 0) {
			throw new IllegalArgumentException("Keyword not specified");
		}

		if (!keyword.startsWith("\"") && !keyword.endsWith("\"")) {
			keyword = '"' + keyword + '"';
		}

		try {
			UrlSubmission usub = newGet("http://search.lycos.com/default.asp?first=1&pmore=more&ca=w&gi=0&query="
					+ URLEncoder.encode(keyword, "UTF-8"));

			usub.addProperty("referer", "http://www.lycos.com");
			usub.addProperty("host", "www.lycos.com:80");
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					usub.submit()));

			int score = 0;
			int numAllSites = 0;
			String line = null;
			// check to make sure we're not aborted
			if (aborter != null && aborter.isAbort()) {
				throw new AbortException("Lycos search aborted");
			}
			while ((line = reader.readLine()) != null) {
				// check to make sure we're not aborted
				if (aborter != null && aborter.isAbort()) {
					throw new AbortException("Lycos search aborted");
				}
				int pos = line.indexOf("1 thru 10 of ");
				if (pos == -1) {
					continue;
				}

				// The count runs to the next '<', so "1 thru 10 of 5,600<" gives 5600.
				pos += "1 thru 10 of ".length();
				score = parseInt(line.substring(pos, line.indexOf("<", pos)));
				break;
			}
			reader.close();

			if (score < 0) {
				score = 0;
			}

			return score;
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
     * Returns the result count and the rank of the first result line containing match, or rank -1.
     * Pages of 10 are read by their first-result number (1, 11, 21, ...) until maxRank, which the
     * reported count can lower. Without match, the method returns as soon as the count is read.
     */
    public static int[] rankLycos(
        final String keyword,
        final String match,
        int maxRank,
        final TaskAborter aborter) throws IOException {
        if (keyword == null || keyword.length() == 0) {
            throw new IllegalArgumentException("Keyword not specified");
        }
        String key = keyword;
        if (!(key.startsWith("\"") || key.endsWith("\""))) {
            key = '"' + key + '"';
        }
        try {
            BufferedReader reader;
            String line;
            String recentLine = "";
            int count = -1;
            int pos;
            
            String host = "www.lycos.com";
            String startMatch = "class=\"lr\">";
            String LYCOS_URL = "http://search.lycos.com/default.asp?pmore=more&ca=w&gi=0&query=";
            String browseUrl = LYCOS_URL + URLEncoder.encode(key, "UTF-8");
            // start numbers results from 1, so the page offsets sent are 1, 11, 21 and so on.
            for (int start = 1; start <= maxRank; start += 10) {
                if ((match == null || match.length() == 0) &&
                        ((start > 1 || (count >= 0)))) {
                    break;
                }
                if (aborter != null && aborter.isAbort()) {
                    throw new AbortException("Lycos search aborted");
                }
                UrlSubmission submission = null;
                if (start == 0) {
                    submission = DomainHelper.newGet(browseUrl);
                } else {
                    submission = DomainHelper.newGet(browseUrl + "&first=" + start);
                }
                submission.addProperty("referer", "http://" + host);
                submission.addProperty("host", host + ":80");
                
                DomainMain.getInstance().debug("DomainHelper.rankLycos(" + key + ") URL " + submission);
                
                reader = new BufferedReader(new InputStreamReader(submission.submit()));
                // recentLine is reset for each page, so a match on a page's first line cannot take
                // its rank from the previous page.
                recentLine = "";
                while ((line = reader.readLine()) != null) {
                    if (aborter != null && aborter.isAbort()) {
                        throw new AbortException("Lycos search aborted");
                    }
                    if (count == -1 && 
                        ((pos = line.indexOf("1 thru 10 of ")) != -1)) {
                        pos += "1 thru 10 of ".length();
                        count = DomainHelper.parseInt(line.substring(pos, line.indexOf("<", pos)));
                        if (maxRank > count) {
                            maxRank = count;
                        }
                        if (match == null || match.length() == 0) {
                            reader.close();
                            return new int[]{count, -1};
                        }
                        // The count line is never treated as a result line.
                        continue;
                    }
                    // The rank number sits on the line before the matching result link
                    if (((pos = line.indexOf("return SS('")) != -1) &&
                        (line.indexOf(match, pos) != -1)) {
                        // The rank is the number after the list-item class in the previous line,
                        // up to the '.'. For example `class="lr">14. ` gives 14.
                        pos = recentLine.indexOf(startMatch) + startMatch.length();
                        int rank = DomainHelper.parseInt(recentLine.substring(pos, recentLine.indexOf(".", pos)));
                        return new int[]{count, rank};
                    }
                    recentLine = line;
                }
                reader.close();
                ConfigManager.getInstance().waitBetweenSearches();
            }
            if (count < 0) {
                count = 0;
            }
            return new int[]{count, -1};
        } catch (RuntimeException ex) {
            throw ex;
        } catch (IOException ex) {
            throw ex;
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
            throw new IOException(ex.toString());
        }
    }

    /**
     * Returns the result count for the quoted keyword from the first results page. The number
     * follows the "Showing Results 1 - 10 of " text and runs to the next ')', so "of 2,345)" gives
     * 2345. Without that line the result is 0.
     */
    public static int countHotbot(final String keyword,
        final TaskAborter aborter) throws IOException {

        if (keyword == null || keyword.length() == 0) {
            throw new IllegalArgumentException("Keyword not specified");
        }
        String key = keyword;
        if (!(key.startsWith("\"") || key.endsWith("\""))) {
            key = '"' + key + '"';
        }
        try {
            String host = "www.hotbot.com";
            String url =
                "http://" + host + 
                "/default.asp?first=1&page=more&ca=w&prov=Inktomi&date=&pc=&pcx=&pcu=&query=" + 
                URLEncoder.encode(key, "UTF-8");

            UrlSubmission submission = DomainHelper.newGet(url);
            submission.addProperty("referer", "http://www.hotbot.com");
            submission.addProperty("host", "www.hotbot.com:80");
            BufferedReader reader = new BufferedReader(new InputStreamReader(submission.submit()));
            String line;
            String startMatch = "Showing Results 1 - 10 of ";
            int pos;
            int count = 0;
            if (aborter != null && aborter.isAbort()) {
                throw new AbortException("Hotbot search aborted");
            }
            while ((line = reader.readLine()) != null) {
                if (aborter != null && aborter.isAbort()) {
                    throw new AbortException("Hotbot search aborted");
                }
                if ((pos = line.indexOf(startMatch)) != -1) {
                    pos += startMatch.length();
                    count = DomainHelper.parseInt(line.substring(pos, line.indexOf(")", pos)));
                    break;
                }
            }
            reader.close();
            if (count < 0) {
                count = 0;
            }
            return count;
        } catch (RuntimeException ex) {
            throw ex;
        } catch (IOException ex) {
            throw ex;
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
            throw new IOException(ex.toString());
        }
    }


    /**
     * Returns the result count and the rank of the first result anchor containing match, or rank
     * -1, reading pages of 10 by first-result number until maxRank.
     */
    public static int[] rankHotbot(final String keyword,
        final String match, 
        int maxRank,
        final TaskAborter aborter) throws IOException {

        if (keyword == null || keyword.length() == 0) {
            throw new IllegalArgumentException("Keyword not specified");
        }
        String key = keyword;
        if (!(key.startsWith("\"") || key.endsWith("\""))) {
            key = '"' + key + '"';
        }

        try {
            String host = "www.hotbot.com";
            String HOTBOT_URL = 
                "http://www.hotbot.com/default.asp?page=more&ca=w&prov=Inktomi&date=&pc=&pcx=&pcu=&query=";
            String browseUrl = HOTBOT_URL + URLEncoder.encode(key, "UTF-8");
            int pos;
            int count = -1;
            String match1 = "Showing Results 1 - ";
            String matchStart = "<a onmouseover=\"window.status='";
            String matchEnd = "\"res\"><b>";
            for (int start = 1; start <= maxRank; start += 10) {
                if ((match == null || match.length() == 0) &&
                        ((start > 1 || (count >= 0)))) {
                    break;
                }
                if (aborter != null && aborter.isAbort()) {
                    throw new AbortException("Hotbot search aborted");
                }
                UrlSubmission submission = null;
                if (start == 0) {
                    submission = DomainHelper.newGet(browseUrl);
                } else {
                    submission = DomainHelper.newGet(browseUrl + "&first=" + start);
                }
                submission.addProperty("host", host + ":80");
                DomainMain.getInstance().debug("DomainHelper.rankHotbot(" + key + ") URL " + submission);

                BufferedReader reader = new BufferedReader(new InputStreamReader(submission.submit()));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (aborter != null && aborter.isAbort()) {
                        throw new AbortException("Hotbot search aborted");
                    }
                    if (count == -1 && ((pos = line.indexOf(match1)) != -1)) {
                        // The count follows the " of " after "Showing Results 1 - ", up to ')', so
                        // any page size is accepted.
                        pos = line.indexOf(" of ", pos) + 4;
                        int posEnd = line.indexOf(")", pos);
                        count = DomainHelper.parseInt(line.substring(pos, posEnd));
                        if (maxRank > count) {
                            maxRank = count;
                        }
                        if (match == null || match.length() == 0) {
                            reader.close();
                            return new int[]{count, -1};
                        }
                        continue;
                    }
                    // A result anchor line containing match gives the number after `"res"><b>` up
                    // to the '.'. For example `"res"><b>7. ` gives 7.
                    if (((pos = line.indexOf(matchStart)) != -1) &&
                        (line.indexOf(match, pos) != -1)) {
                        pos = line.indexOf(matchEnd) + matchEnd.length();
                        int posEnd = line.indexOf(".", pos); 
                        int rank = DomainHelper.parseInt(line.substring(pos, posEnd));
                        return new int[]{count, rank};
                    }
                }
                reader.close();
                ConfigManager.getInstance().waitBetweenSearches();
            }
            if (count < 0) {
                count = 0;
            }
            return new int[]{count, -1};

        } catch (RuntimeException ex) {
            throw ex;
        } catch (IOException ex) {
            throw ex;
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
            throw new IOException(ex.toString());
        }
    }


    /**
     * Returns the result count and the rank of the first listed result containing match, or rank
     * -1. fromYahooDir picks the directory or the web search, pages are 20 results apart, and the
     * rank adds the page offset to the result's bullet number.
     */
    public static int[] rankYahoo(boolean fromYahooDir, final String keyword, final String match, 
        int maxRank, final TaskAborter aborter) throws IOException {
        if (keyword == null || keyword.length() == 0) {
            throw new IllegalArgumentException("Keyword not specified");
        }
        String key = keyword;
        if (!(key.startsWith("\"") || key.endsWith("\""))) {
            key = '"' + key + '"';
        }
        try {
            BufferedReader reader;
            String line;
            int pos;
            int count = -1;
            int matchSiteCount = 0;
            UrlSubmission submission = null;
            String host = "search.yahoo.com";
            String YAHOO_DIR_URL = 
                "http://" + host+ "/search/dir?ei=UTF-8&h=s&p=";
            String YAHOO_URL = 
                "http://" + host + "/bin/search?ei=UTF-8&p=";
            String browseUrl = null;
            if (fromYahooDir) {
                browseUrl = YAHOO_DIR_URL + URLEncoder.encode(key, "UTF-8");
            } else {
                browseUrl = YAHOO_URL + URLEncoder.encode(key, "UTF-8"); 
            }
            
            String matchSiteCountStart = "<ol start=";
            String matchSiteCountStartAlt = "<ul>";
            
            String match1 = "<title>Yahoo! Search Results for ";
            String keywordModified = null;
            boolean yahooChangedKeyword = false;
            String matchStart = "out of ";
            boolean inRange = false;
            
            int resultCount = 0;
            // Pages are requested with b = 1, 21, 41 and so on.
            for (int start = 1; start <= maxRank; start += 20) {
                if ((match == null || match.length() == 0) &&
                        ((start > 1 || (count >= 0)))) {
                    break;
                }
                if (aborter != null && aborter.isAbort()) {
                    throw new AbortException("Yahoo search aborted");
                }
                submission = DomainHelper.newGet(browseUrl + "&b=" + start);
                submission.addProperty("referer", "http://" + host);
                submission.addProperty("host", host + ":80");
                
                DomainMain.getInstance().debug("DomainHelper.rankYahoo(" + key + ") URL " + submission);
                
                reader = null;
                try {
                    reader = new BufferedReader(new InputStreamReader(submission.submit()));
                    matchSiteCount = 0;
                } catch (IOException ex) {
                    if (ex.toString().indexOf("999") != -1) {
                        break;
                    }
                    throw ex;
                }
                while ((line = reader.readLine()) != null) {
                    if (aborter != null && aborter.isAbort()) {
                        throw new AbortException("Yahoo search aborted");
                    }
                    // A list-start line turns inRange on. The flag is not reset between pages, so
                    // on later pages bullets are counted from the first line.
                    if (line.indexOf(matchSiteCountStart) != -1 ||
                        line.indexOf(matchSiteCountStartAlt) != -1) {
                        inRange = true;
                        continue;
                    }
                    
                    // The title echoes the term the engine actually searched, and &quot; is turned
                    // back into a quote before comparing. If the term differs from key, ignoring
                    // case, the results are not for this phrase, and both the line loop and the
                    // page loop stop with rank -1.
                    if (keywordModified == null &&
                            (pos = line.indexOf(match1)) != -1) {
                        pos += match1.length();
                        keywordModified = line.substring(pos, line.indexOf("<", pos));
                        if (keywordModified.startsWith("&quot;")) {
                            keywordModified    = '"' + keywordModified.substring(6);
                        }
                        if (keywordModified.endsWith("&quot;")) {
                            keywordModified = 
                                keywordModified.substring(0, keywordModified.length()-6) + '"';
                        } 
                        if (!key.equalsIgnoreCase(keywordModified)) {
                            yahooChangedKeyword = true;
                        }
                    }
                    if (yahooChangedKeyword) {
                        DomainMain.getInstance().debug
                            ("Yahoo magically changd search term from [" + key + "] to [" + keywordModified + 
                             "], damn.");
                        break;
                    }
                    // The count is read from a line starting with "out of ", for example "out of
                    // 1,200" gives 1200. It caps maxRank.
                    if (count == -1 && line.startsWith(matchStart)) {
                        count = DomainHelper.parseInt(line.substring(matchStart.length()));
                        if (maxRank > count) {
                            maxRank = count;
                        }
                        if (match == null || match.length() == 0) {
                            reader.close();
                            return new int[]{count, -1};
                        }
                    }                    
                    // Bullet lines start with "<li>" but do not end with it. For example the third
                    // bullet on the second page gives 20 + 3 = 23.
                    if (inRange && line.startsWith("<li>") &&
                        !line.endsWith("<li>")) {
                        matchSiteCount++;
                        if (line.indexOf(match) != -1) {
                            return new int[]{count, resultCount + matchSiteCount};
                        }
                    }
                }
                reader.close();
                if (yahooChangedKeyword) {
                    break;
                }
                
                // resultCount moves forward by one page of 20 so that ranks on later pages are
                // absolute.
                resultCount += 20;
                ConfigManager.getInstance().waitBetweenSearches();
            }
            
            if (count < 0) {
                count = 0;
            }
            return new int[]{count, -1};

        } catch (RuntimeException ex) {
            throw ex;
        } catch (IOException ex) {
            throw ex;
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
            throw new IOException(ex.toString());
        }
    }

    /**
     * Same rank search as rankYahoo, using the advanced directory search with 100 results per
     * page. Each later page is fetched from the "next 100" link of the page before it rather than
     * by offset.
     */
    public static int[] rankAdvancedYahooDir(final String keyword, final String match, 
        int maxRank, final TaskAborter aborter) throws IOException {
        if (keyword == null || keyword.length() == 0) {
            throw new IllegalArgumentException("Keyword not specified");
        }
        String key = keyword;
        if (!(key.startsWith("\"") || key.endsWith("\""))) {
            key = '"' + key + '"';
        }
        try {
            BufferedReader reader;
            String line;
            int pos;
            int count = -1;
            int matchSiteCount = 0;
            String host = "search.yahoo.com";
            
            // The quoted key goes into the va field, and n=100 asks for 100 results per page.
            String YAHOO_ADV_DIR_URL = "http://" + host + "/search/validate?accept_uri="
                + URLEncoder.encode("http://" + host + "/search/dir", "UTF-8")
                + "&cancel_uri="
                + URLEncoder.encode("http://search.yahoo.com/dir/advanced", "UTF-8")
                + "&vp=&vo=&vm=p&ve=&vd=all&va="
                + URLEncoder.encode(key, "UTF-8")
                + "&fl=0&ei="
                + URLEncoder.encode("ISO-8859-1", "UTF-8")
                + "&x=op&r=all&n=100&prev_vm=p";
            String browseUrl = YAHOO_ADV_DIR_URL;
             
            String matchSiteCountStart = "<ol start=";
            String matchSiteCountStartAlt = "<ul>";
            
            String match1 = "<title>Yahoo! Search Results for ";
            String keywordModified = null;
            boolean yahooChangedKeyword = false;
            String matchStart = "out of ";
            boolean inRange = false;
            String nextUrl = browseUrl;
            String nextMatchStart = "\">next 100"; 
            
            int resultCount = 0;
            // start advances by 100 only to bound the loop by maxRank; the page actually fetched
            // is whatever nextUrl holds.
            for (int start = 0; start < maxRank; start += 100) {
                if ((match == null || match.length() == 0) &&
                        ((start > 0) || (count >= 0))) {
                    break;
                }
                if (aborter != null && aborter.isAbort()) {
                    throw new AbortException("Advanced Yahoo search aborted");
                }
                
                UrlSubmission submission = null;
                submission = DomainHelper.newGet(nextUrl);
                submission.addProperty("referer", "http://" + host);
                submission.addProperty("host", host + ":80");
                
                DomainMain.getInstance().debug("DomainHelper.rankAdvancedYahooDir(" + key + ") URL " + submission);
                
                reader = null;
                try {
                    reader = new BufferedReader(new InputStreamReader(submission.submit()));
                    matchSiteCount = 0;
                } catch (IOException ex) {
                    if (ex.toString().indexOf("999") != -1) {
                        break;
                    }
                    throw ex;
                } 
                // Cleared before each page is read. If the page has no "next 100" link, nextUrl
                // stays null and paging stops after this page.
                nextUrl = null;
                while ((line = reader.readLine()) != null) {
                    if (aborter != null && aborter.isAbort()) {
                        throw new AbortException("Yahoo search aborted");
                    }
                    if (line.indexOf(matchSiteCountStart) != -1 ||
                        line.indexOf(matchSiteCountStartAlt) != -1) {
                        inRange = true;
                        continue;
                    }
                    if (keywordModified == null &&
                            (pos = line.indexOf(match1)) != -1) {
                        pos += match1.length();
                        keywordModified = line.substring(pos, line.indexOf("<", pos));
                        // Unlike rankYahoo, the &quot; markers here are removed rather than turned
                        // into quote characters before the comparison with key.
                        if (keywordModified.startsWith("&quot;")) {
                            keywordModified    = keywordModified.substring(6);
                        }
                        if (keywordModified.endsWith("&quot;")) {
                            keywordModified = 
                                keywordModified.substring(0, keywordModified.length()-6);
                        } 
                        if (!key.equalsIgnoreCase(keywordModified)) {
                            yahooChangedKeyword = true;
                        }
                    }
                    if (yahooChangedKeyword) {
                        DomainMain.getInstance().debug
                            ("Yahoo magically changd search term from [" + key + "] to [" + keywordModified + 
                             "], damn.");
                        break;
                    }
                    if (count == -1 && line.startsWith(matchStart)) {
                        count = DomainHelper.parseInt(line.substring(matchStart.length()));
                        if (maxRank > count) {
                            maxRank = count;
                        }
                        if (match == null || match.length() == 0) {
                            reader.close();
                            return new int[]{count, -1};
                        }
                        continue;
                    }                    
                    // Remember the link to the next page of results
                    if (nextUrl == null && ((pos = line.indexOf(nextMatchStart)) != -1)) {
                        int posStart = pos - 1;
                        while (line.charAt(posStart) != '"')  {
                            posStart--;
                        }
                        nextUrl = line.substring(posStart+1, pos); 
                        continue;
                    }
                    
                    if (inRange && line.startsWith("<li>") &&
                        !line.endsWith("<li>")) {
                        matchSiteCount++;
                        if (line.indexOf(match) != -1) {
                            return new int[]{count, resultCount + matchSiteCount};
                        }
                    }
                }
                reader.close();
                if (yahooChangedKeyword) {
                    break;
                }
                
                if (nextUrl == null) {
                    break;
                }
                // resultCount moves forward by 100 per page, so ranks stay absolute.
                resultCount += 100;
                ConfigManager.getInstance().waitBetweenSearches();
            }
            
            if (count < 0) {
                count = 0;
            }
            return new int[]{count, -1};

        } catch (RuntimeException ex) {
            throw ex;
        } catch (IOException ex) {
            throw ex;
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
            throw new IOException(ex.toString());
        }
    }

	/**
	 * This method gets a count of results from dmoz search
	 * 
	 * @param useCategory
	 * @param keyword
	 * @param domain
	 * @param max
	 * @param aborter
	 * @return result as array of integers. 1st element is the number of
	 *         matches, 2nd element is the rank of the domain or -1
	 * @throws IOException
	 */
	public static int[] rankDmoz(boolean useCategory, String keyword,
			String domain, int max, TaskAborter aborter) throws IOException {
		if (keyword == null || keyword.length() == 0) {
			throw new IllegalArgumentException("Keyword not specified");
		}
		if (!keyword.startsWith("\"") && !keyword.endsWith("\"")) {
			keyword = '"' + keyword + '"';
		}
		try {
			BufferedReader reader = null;
			int noMatches = -1;
			int delta = 20;
			String url;
			if (useCategory) {
				url = "http://search.dmoz.org/cgi-bin/search?utf8=1&locale=en_us&co=1&search="
						+ URLEncoder.encode(keyword, "UTF-8");
				delta = 25;
			} else {
				url = "http://search.dmoz.org/cgi-bin/search?utf8=1&locale=en_us&search="
						+ URLEncoder.encode(keyword, "UTF-8");
			}
			// number of retries while the directory is under heavy load
			int contentLengthMarker = 0;
			int matchesMarker = 0;
			// The count marker carries the page size, so it is "(1-20 of " or "(1-25 of " and must
			// match delta.
			String matchesString = "(1-" + delta + " of ";
			int searchMarker = 0;
			int sum = 0;
			String searchStart = "\"res\"><b>";

			// With no domain, the loop runs only for the first page while the count is still
			// unknown. sum counts the pages done, for the rank.
			for (int start = 1; start <= max
					&& ((domain != null && domain.length() != 0) || (start <= 1 && noMatches < 0)); start += delta, sum++) {
				if (aborter != null && aborter.isAbort()) {
					throw new AbortException("DMOZ search aborted");
				}
				UrlSubmission u = newGet(url + "&start=" + start);
				u.addProperty("referer", url);
				u.addProperty("host", "search.dmoz.com:80");
				DomainMain.getInstance().debug(
						"DomainHelper.rankDmoz(" + keyword + ") URL " + u);
				reader = new BufferedReader(new InputStreamReader(u.submit()));
				String line = "";
				int lineCount = 0;
				while ((line = reader.readLine()) != null) {
					if (aborter != null && aborter.isAbort()) {
						throw new AbortException("DMOZ search aborted");
					}
					if (line
							.indexOf("<CENTER><I>The Open Directory search is currently under a heavy load. Please try back later.</I></CENTER>") != -1) {
						// Each heavy-load reply waits 1.5 seconds. Once six retries have been
						// used, the seventh such reply throws IOException.
						if (contentLengthMarker > 5) {
							throw new IOException(
									"The Open Directory search is currently under a heavy load. Please try back later.");
						}
						try {
							Thread.currentThread();
							Thread.sleep(1500);
						} catch (Exception ex) {
						}
						contentLengthMarker++;
						// retry the same page
						start = start - delta;
						sum--;
						break;
					}
					// List-start lines are counted. Results are read after the first such line for
					// a category search and after the second for a plain search.
					if (line.indexOf("<ol start=") != -1
							|| line.indexOf("<ul>") != -1) {
						searchMarker++;
						continue;
					}

					if (noMatches == -1) {
						int index = line.indexOf(matchesString);
						if (index != -1) {
							int begin = index + matchesString.length();
							noMatches = parseInt(line.substring(begin, line
									.indexOf(")", begin)));
							// also set the max to be not over no of matches
							if (max > noMatches) {
								max = noMatches;
							}
							if (domain == null || domain.length() == 0) {
								reader.close();
								return new int[] { noMatches, -1 };
							}
						}
					}
					if ((useCategory && searchMarker > 0)
							|| (!useCategory && searchMarker > 1)) {
						if (line.startsWith("<li>") && !line.endsWith("<li>")) {
							lineCount++;
							// The result URL is the first double-quoted value on the bullet line.
							int marker1 = line.indexOf("\"");
							if (marker1 == -1) {
								throw new RuntimeException(
										"Internal Error failed to find url in "
												+ line);
							}
							int marker2 = line.indexOf("\"", marker1 + 1);
							if (marker2 == -1) {
								throw new RuntimeException(
										"Internal Error failed to find url in ["
												+ (marker1 + 1) + "] " + line);
							}
							String matchedUrl = line.substring(marker1 + 1,
									marker2);
							// The rank is sum * delta + lineCount. For example the fourth bullet
							// on the second page with delta 20 gives 24.
							if (matchedUrl.indexOf(domain) != -1) {
								return new int[] { noMatches,
										sum * delta + lineCount };
							}
						}

					}
				}

				reader.close();
				ConfigManager.getInstance().waitBetweenSearches();
			}
			if (noMatches < 0) {
				noMatches = 0;
			}
			return new int[] { noMatches, -1 };
		} catch (RuntimeException ex) {
			throw ex;
		} catch (IOException ex) {
			throw ex;
		} catch (Exception ex) {
			ex.printStackTrace(System.out);
			throw new IOException(ex.toString());
		}
	}

	/**
	 * This method gets a count of results from aol search
	 * 
	 * @param keyword
	 * @param domain
	 * @param max
	 * @param aborter
	 * @return result as array of integers. 1st element is the number of
	 *         matches, 2nd element is the rank of the domain or -1
	 * @throws IOException
	 */
	public static int[] rankAol(String keyword, String domain, int max,
			TaskAborter aborter) throws IOException {
		if (keyword == null || keyword.length() == 0) {
			throw new IllegalArgumentException("Keyword not specified");
		}
		if (!keyword.startsWith("\"") && !keyword.endsWith("\"")) {
			keyword = '"' + keyword + '"';
		}
		try {
			String url = "http://search.aol.com/aolcom/search?query="
					+ URLEncoder.encode(keyword, "UTF-8");
			final String PAGE_MARKER = "  &nbsp;(Page 1&nbsp;of&nbsp;";
			final String NO_MATCHES_START = "<li class=\"resultItem\">";
			String referer = "http://search.aol.com";

			int noMatches = -1;
			int sum = 0;
			int rank = -1;
			// Page i holds results (i - 1) * 10 + 1 to i * 10, so pages are read up to max
			// results; the loop stops as soon as a rank is found rather than returning at once.
			for (int i = 1; (i - 1) * 10 < max && rank < 0
					&& ((domain != null && domain.length() != 0) || (i <= 1 && noMatches < 0)); sum++, i++) {
				if (aborter != null && aborter.isAbort()) {
					throw new AbortException("Aol search aborted");
				}
				UrlSubmission u = newGet(url + "&page=" + i);
				u.addProperty("referer", referer);
				u.addProperty("host", "search.dmoz.com:80");
				DomainMain.getInstance().debug(
						"DomainHelper.rankAol(" + keyword + ") URL " + u);
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(u.submit()));
				String line = null;
				boolean inMatchingSites = false;
				int pageCount = 0;
				while ((line = reader.readLine()) != null) {
					if (aborter != null && aborter.isAbort()) {
						throw new AbortException("Aol search aborted");
					}
					// The count is on the line after the page marker, for example "1,234" gives
					// 1234. It caps max so that no extra pages are read.
					if (noMatches == -1 && line.indexOf(PAGE_MARKER) != -1) {
						line = reader.readLine();
						noMatches = parseInt(line);
						// also set the max to be not over no of matches
						if (max > noMatches) {
							max = noMatches;
						}
						if (domain == null || domain.length() == 0) {
							reader.close();
							return new int[] { noMatches, -1 };
						}
					}
					// Result items are taken only after the "Matching Sites:" heading on that
					// page.
					if (!inMatchingSites
							&& line.indexOf("Matching Sites:<br>") != -1) {
						inMatchingSites = true;
						continue;
					}
					if (domain != null && rank < 0 && inMatchingSites
							&& line.indexOf(NO_MATCHES_START) != -1) {
						pageCount++;
						int marker = line.indexOf("'");
						if (marker == -1) {
							throw new IllegalArgumentException(
									"Internal Error: Unable to find domain");
						}
						// The site is the text between the first pair of single quotes on the item
						// line.
						String site = line.substring(marker + 1, line.indexOf(
								"'", marker + 1));
						if (site.indexOf(domain) != -1) {
							// Example: the third item on the second page (sum 1) gives rank 13.
							rank = (sum * 10) + pageCount;
						}
					}
				}
				reader.close();
				// The text form of the previous request becomes the referer for the next page.
				referer = u.toString();
				ConfigManager.getInstance().waitBetweenSearches();
			}
			if (noMatches < 0) {
				noMatches = 0;
			}
			return new int[] { noMatches, rank };
		} catch (RuntimeException ex) {
			throw ex;
		} catch (IOException ex) {
			throw ex;
		} catch (Exception ex) {
			ex.printStackTrace(System.out);
			throw new IOException(ex.toString());
		}
	}

	/**
	 * This method gets a count of results from google search
	 * 
	 * @param useCategory
	 * @param keyword
	 * @param domain
	 * @param max
	 * @param aborter
	 * @return result as array of integers. 1st element is the number of
	 *         matches, 2nd element is the rank of the domain or -1
	 * @throws IOException
	 */
	public static int[] rankGoogle(boolean useCategory, String keyword,
			String domain, int max, TaskAborter aborter) throws IOException {
		// Delegates with gzip accepted.
		return rankGoogle(useCategory, keyword, domain, max, aborter, true);
	}

	/**
	 * This method gets a count of results from google search
	 * 
	 * @param useCategory
	 * @param keyword
	 * @param domain
	 * @param max
	 * @param aborter
	 * @param acceptGzip
	 * @return result as array of integers. 1st element is the number of
	 *         matches, 2nd element is the rank of the domain or -1
	 * @throws IOException
	 */
	public static int[] rankGoogle(boolean useCategory, String keyword,
			String domain, int max, TaskAborter aborter, boolean acceptGzip)
			throws IOException {
		if (keyword == null || keyword.length() == 0) {
			throw new IllegalArgumentException("Keyword not specified");
		}
		if (!keyword.startsWith("\"") && !keyword.endsWith("\"")) {
			keyword = '"' + keyword + '"';
		}
		try {
			String url;
			if (useCategory) {
				url = "http://www.google.com/search?hl=en&lr=&ie=UTF-8&oe=UTF-8&cat=gwd/Top&sa=N&q="
						+ URLEncoder.encode(keyword, "UTF-8");
			} else {
				url = "http://www.google.com/search?hl=en&lr=&ie=UTF-8&oe=UTF-8&sa=N&q="
						+ URLEncoder.encode(keyword, "UTF-8");
			}
			final String MATCHES_START = "</b> of about <b>";
			final String SEARCH_START = "<p class=g><a href=";
			String referer = "http://www.google.com";

			int noMatches = -1;
			// With no domain, only the first page is read, while the count is unknown.
			for (int start = 0; start < max
					&& ((domain != null && domain.length() != 0) || (start <= 0 && noMatches < 0)); start += 10) {
				if (aborter != null && aborter.isAbort()) {
					throw new AbortException("Google search aborted");
				}
				UrlSubmission u = newRTGet(url + "&start=" + start);
				if (!acceptGzip) {
					u.removeProperty("accept-encoding");
				}
				u.addProperty("referer", referer);
				u.addProperty("host", "www.google.com:80");
				DomainMain.getInstance().debug(
						"DomainHelper.rankGoogle(" + keyword + ") URL " + u);
				BufferedReader reader = null;
				// With acceptGzip the reply is read through GZIPInputStream; otherwise the
				// accept-encoding header was removed above and the reply is read as it comes.
				if (acceptGzip) {
					reader = new BufferedReader(new InputStreamReader(
							new GZIPInputStream(u.submit())));
				} else {
					reader = new BufferedReader(new InputStreamReader(u
							.submit()));
				}
				String line = null;
				int count = 0;
				while ((line = reader.readLine()) != null) {
					if (aborter != null && aborter.isAbort()) {
						throw new AbortException("Google search aborted");
					}
					if (noMatches == -1) {
						int marker = line.indexOf(MATCHES_START);
						if (marker != -1) {
							// The count runs to the next '<', so "</b> of about <b>12,300</b>"
							// gives 12300.
							int begin = marker + MATCHES_START.length();
							noMatches = parseInt(line.substring(begin, line
									.indexOf("<", begin)));
							// also set the max to be not over no of matches
							if (max > noMatches) {
								max = noMatches;
							}
							if (domain == null || domain.length() == 0) {
								reader.close();
								return new int[] { noMatches, -1 };
							}
						}
					}

					if (domain != null && domain.length() > 0) {
						int marker = line.indexOf(SEARCH_START, 0);
						// Every result anchor on a line is counted in order; its URL runs to the
						// next '>'. The rank is start + count, so the third anchor on the page at
						// start 10 gives 13.
						while (marker != -1) {
							count++;
							int begin = marker + SEARCH_START.length();
							int end = line.indexOf(">", begin);
							String matchedUrl = line.substring(begin, end);
							if (matchedUrl.indexOf(domain) != -1) {
								return new int[] { noMatches, (start + count) };
							}
							marker = line.indexOf(SEARCH_START, end + 1);
						}
					}
				}

				reader.close();
				referer = u.toString();
				ConfigManager.getInstance().waitBetweenSearches();
			}
			if (noMatches < 0) {
				noMatches = 0;
			}

			// A zero count, a null domain and a dotted keyword lead to one retry with "+host:" in
			// front. The prefix check stops further retries.
			if (noMatches == 0 && domain == null && keyword.indexOf(".") != -1
					&& keyword.indexOf("+host:") == -1) {
				keyword = "+host:" + keyword;
				return rankGoogle(useCategory, keyword, domain, max, aborter,
						acceptGzip);
			} else {
				return new int[] { noMatches, -1 };
			}
		} catch (RuntimeException ex) {
			throw ex;
		} catch (IOException ex) {
			throw ex;
		} catch (Exception ex) {
			ex.printStackTrace(System.out);
			throw new IOException(ex.toString());
		}
	}

	/**
	 * This method returns the hosts linking to the specified domain
	 * 
	 * @param url
	 *            - url of the main domain
	 * @param max
	 *            - max no of links
	 * @return list of domains
	 * @throws IOException
	 */
	public static String[] linkAlltheweb(String url, int max,
			TaskAborter aborter) throws IOException {
		try {
			String domain = NetFacade.getDomain(url);
			String baseUrl = "http://www.alltheweb.com/search?c=web&cs=utf-8&q="
					+ URLEncoder.encode("link.all:" + domain, "UTF-8");
			ArrayList matchedSites = new ArrayList();
			String linkAnchorStart = "<span class=\"resURL\">";

			int count = 0;
			for (int i = 0; i < max; i += 10, count++) {
				if (aborter != null && aborter.isAbort()) {
					throw new AbortException("Alltheweb search aborted");
				}
				UrlSubmission u = newGet(baseUrl + "&o=" + i);
				u.addProperty("referer", "http://www.alltheweb.com");
				u.addProperty("host", "www.alltheweb.com:80");
				DomainMain.getInstance().debug(
						"DomainHelper.linkAlltheweb(" + domain + ") URL " + u);
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(u.submit()));
				String line = null;
				int pageLinks = 0;
				while ((line = reader.readLine()) != null) {
					if (aborter != null && aborter.isAbort()) {
						throw new AbortException("Alltheweb search aborted");
					}
					int index = line.indexOf(linkAnchorStart);
					if (index != -1) {
						int begin = index + linkAnchorStart.length();
						int end = line.indexOf("<", begin);
						String site = line.substring(begin, end);
						String linkedDomain = new URL(site).getHost();
						if (matchedSites.indexOf(linkedDomain) == -1) {
							matchedSites.add(linkedDomain);
						}
						pageLinks++;
					}
				}

				reader.close();
				// pageLinks counts repeated hosts too, so only a page with no result lines at all
				// stops the paging.
				if (pageLinks == 0) {
					break;
				}
				ConfigManager.getInstance().waitBetweenSearches();
			}
			String[] links = new String[matchedSites.size()];
			for (int i = 0; i < matchedSites.size(); i++) {
				links[i] = (String) matchedSites.get(i);
			}
			return links;
		} catch (RuntimeException ex) {
			throw ex;
		} catch (IOException ex) {
			throw ex;
		} catch (Exception ex) {
			ex.printStackTrace(System.out);
			throw new IOException(ex.toString());
		}
	}

	/**
	 * This method returns subdomains of specified domain
	 * 
	 * @param url
	 *            - url of the main domain
	 * @param max
	 *            - max no of subdomains
	 * @return list of domains
	 * @throws IOException
	 */
	public static String[] subdomainsAlltheweb(String url, int max,
			TaskAborter aborter) throws IOException {
		try {
			String domain = NetFacade.getDomain(url);
			String baseUrl = "http://www.alltheweb.com/search?c=web&cs=utf-8&q="
					+ URLEncoder.encode("+site:" + domain
							+ " +urldepth.all:0 -site:^" + domain, "UTF-8");
			ArrayList matchedSites = new ArrayList();
			String linkAnchorStart = "<span class=\"resURL\">";

			int count = 0;
			for (int i = 0; i < max; i += 10, count++) {
				if (aborter != null && aborter.isAbort()) {
					throw new AbortException("Alltheweb search aborted");
				}
				UrlSubmission u = newGet(baseUrl + "&o=" + i);
				u.addProperty("referer", "http://www.alltheweb.com");
				u.addProperty("host", "www.alltheweb.com:80");
				DomainMain.getInstance().debug(
						"DomainHelper.subdomainsAlltheweb(" + domain
								+ ") URL " + u);
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(u.submit()));
				String line = null;
				int pageLinks = 0;
				while ((line = reader.readLine()) != null) {
					if (aborter != null && aborter.isAbort()) {
						throw new AbortException("Alltheweb search aborted");
					}
					int index = line.indexOf(linkAnchorStart);
					if (index != -1) {
						int begin = index + linkAnchorStart.length();
						int end = line.indexOf("<", begin);
						String site = line.substring(begin, end);
						String subdomain = new URL(site).getHost();
						if (matchedSites.indexOf(subdomain) == -1) {
							matchedSites.add(subdomain);
						}
						pageLinks++;
					}
				}

				reader.close();
				if (pageLinks == 0) {
					break;
				}
				ConfigManager.getInstance().waitBetweenSearches();
			}
			String[] subdomains = new String[matchedSites.size()];
			for (int i = 0; i < matchedSites.size(); i++) {
				subdomains[i] = (String) matchedSites.get(i);
			}
			return subdomains;
		} catch (RuntimeException ex) {
			throw ex;
		} catch (IOException ex) {
			throw ex;
		} catch (Exception ex) {
			ex.printStackTrace(System.out);
			throw new IOException(ex.toString());
		}
	}

	/**
	 * This method gets a count of results from alltheweb search
	 * 
	 * @param keyword
	 * @param domain
	 * @param max
	 * @param aborter
	 * @return result as array of integers. 1st element is the number of
	 *         matches, 2nd element is the rank of the domain or -1
	 * @throws IOException
	 */
	public static int[] rankAlltheweb(String keyword, String domain, int max,
			TaskAborter aborter) throws IOException {
		if (keyword == null || keyword.length() == 0) {
			throw new IllegalArgumentException("Keyword not specified");
		}
		if (!keyword.startsWith("\"") && !keyword.endsWith("\"")) {
			keyword = '"' + keyword + '"';
		}
		try {
			String url = "http://www.alltheweb.com/search?c=web&cs=utf-8&q="
					+ URLEncoder.encode(keyword, "UTF-8");
			final String MATCHES_START = "class=\"ofSoMany\">";
			final String SEARCH_START = "<span class=\"resTitle\">";

			int noMatches = -1;
			for (int start = 0; start < max
					&& ((domain != null && domain.length() != 0) || (start <= 0 && noMatches < 0)); start += 10) {
				if (aborter != null && aborter.isAbort()) {
					throw new AbortException("Alltheweb search aborted");
				}
				UrlSubmission u = newGet(url + "&o=" + start);
				u.addProperty("referer", "http://www.alltheweb.com");
				u.addProperty("host", "www.alltheweb.com:80");
				DomainMain.getInstance().debug(
						"DomainHelper.rankAlltheweb(" + keyword + ") URL " + u);
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(u.submit()));
				String line = null;
				int count = 0;
				while ((line = reader.readLine()) != null) {
					if (aborter != null && aborter.isAbort()) {
						throw new AbortException("Alltheweb search aborted");
					}
					if (noMatches == -1) {
						int index = line.indexOf(MATCHES_START);
						if (index != -1) {
							int begin = index + MATCHES_START.length();
							noMatches = parseInt(line.substring(begin, line
									.indexOf("<", begin)));
							// also set the max to be not over no of matches
							if (max > noMatches) {
								max = noMatches;
							}
							if (domain == null || domain.length() == 0) {
								reader.close();
								return new int[] { noMatches, -1 };
							}
							// The count line is not also tested as a result line.
							continue;
						}
					}

					if (domain != null) {
						int index = line.indexOf(SEARCH_START);
						if (index != -1) {
							count++;
							// The domain must appear after the title span on the same line. The
							// rank is start + count, so the second title on the page at offset 20
							// gives 22.
							if (line.indexOf(domain, index) != -1) {
								return new int[] { noMatches, (start + count) };
							}
						}
					}
				}

				reader.close();
				ConfigManager.getInstance().waitBetweenSearches();
			}
			if (noMatches < 0) {
				noMatches = 0;
			}

			if (noMatches == 0 && domain == null && keyword.indexOf(".") != -1
					&& keyword.indexOf("+host:") == -1) {
				keyword = "+host:" + keyword;
				return rankAlltheweb(keyword, domain, max, aborter);
			} else {
				return new int[] { noMatches, -1 };
			}
		} catch (RuntimeException ex) {
			throw ex;
		} catch (IOException ex) {
			throw ex;
		} catch (Exception ex) {
			ex.printStackTrace(System.out);
			throw new IOException(ex.toString());
		}
	}

	/**
	 * Finds the sites that Google lists as related to the given site.
	 * 
	 * @return related hosts, excluding those of the site's own domain
	 */
	public static String[] similarGoogle(final String site,
			final int maxResults, final TaskAborter aborter) throws IOException {
		try {
			String url = site.toLowerCase();
			String domain = NetFacade.getDomain(url);
			if (url.startsWith("www.") == false) {
				url = "www." + url;
			}
			if (url.endsWith("/") == false) {
				url += "/";
			}
			String baseURL = "http://www.google.com/search?hl=en&lr=&ie=UTF-8&"
					+ "oe=UTF-8&sa=N&q=";
			String query = URLEncoder.encode("related:" + url, "UTF-8");
			String url2 = baseURL + query;

			String referer = "http://www.google.com";

			String token = "q=related:";
			UrlSubmission u;
			BufferedReader r;
			String line;
			int started;
			int attempts = 0;
			ArrayList<String> urls = new ArrayList<String>();
			for (int start = 0; start < maxResults; start += 10) {
				if (aborter != null && aborter.isAbort()) {
					throw new AbortException("Google search aborted");
				}
				u = newRTGet(url2 + "&start=" + start);
				u.addProperty("referer", referer);
				u.addProperty("host", "www.google.com:80");
				DomainMain
						.getInstance()
						.debug(
								"DomainHelper.rankGoogle(" + url + ") URL " + u);
				r = new BufferedReader(new InputStreamReader(
						new GZIPInputStream(u.submit())));
				started = 0;
				while ((line = r.readLine()) != null) {
					if (aborter != null && aborter.isAbort()) {
						throw new AbortException("Google search aborted");
					}
					int start_tok = line.indexOf(token);
					if (start_tok != -1) {
						int urlStart = start_tok + token.length();
						String rurl = line.substring(urlStart, line.indexOf(">",
								urlStart));
						int tmp = rurl.indexOf('/');
						if (tmp != -1) {
							rurl = rurl.substring(0, tmp);
						}
						if (rurl.indexOf(domain) == -1) {
							if (urls.indexOf(rurl) == -1) {
								urls.add(rurl);
							}
						}
						// Every related link counts toward started, including those skipped for
						// the own domain, so only a page without any related link ends the paging.
						started++;
					}
				}
				r.close();
				referer = u.toString();
				if (started == 0) {
					break;
				}
				ConfigManager.getInstance().waitBetweenSearches();
				attempts++;
			}
			String[] links = new String[urls.size()];
			for (int i = 0; i < urls.size(); i++) {
				links[i] = urls.get(i);
			}
			return links;
		} catch (RuntimeException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace(System.out);
			throw new IOException(e.toString());
		}
	}

	public static String[] subdomainsGoogle(final String site,
			final TaskAborter aborter) throws IOException {
		try {
			final ArrayList<String> urls = new ArrayList<String>();
			String domain = NetFacade.getDomain(site);
			String baseURL = "http://www.google.com/search?hl=en&lr=&ie=UTF-8&"
					+ "oe=UTF-8&sa=N&q=";
			// Builds the same site query as subdomainsAlltheweb, depth-0 pages under the domain
			// without its root host.
			String query = URLEncoder.encode("+site:" + domain
					+ " +urldepth.all:0 -site:^" + domain, "UTF-8");
			String url2 = baseURL + query;

			String referer = "http://www.google.com";
			String token1 = "</b> of about <b>", token = "<p class=g><a href=";
			int numResults = -1;
			String token2 = "\"res\"><b>";

			UrlSubmission u;
			BufferedReader r;
			String line;
			u = newRTGet(url2);
			u.addProperty("referer", referer);
			u.addProperty("host", "www.google.com:80");
			DomainMain.getInstance().debug(
					"DomainHelper.rankGoogle(" + site + ") URL " + u);
			r = new BufferedReader(new InputStreamReader(new GZIPInputStream(
					u.submit())));
			// The reply is read to the end; the loop only polls the aborter.
			while ((line = r.readLine()) != null) {
				if (aborter != null && aborter.isAbort()) {
					throw new AbortException("Google search aborted");
				}
			}
			r.close();
			referer = u.toString();
			String[] links1 = new String[urls.size()];
			for (int i = 0; i < urls.size(); i++) {
				links1[i] = urls.get(i);
			}
			return links1;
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
	 * Returns the pages Google lists as linking to the site's domain (a "link:" query), in result
	 * order, reading pages of 10 up to max results. found receives the total Google reports; it
	 * is -1 until that total has been read.
	 */
	public static String[] googleLinks(final String site, int max,
			final IntegerHolder found, final TaskAborter aborter)
			throws IOException {
		String url = "http://www.google.com/search?hl=en&lr=&ie=UTF-8&oe=UTF-8&sa=N&q="
				+ URLEncoder.encode("link:" + NetFacade.getDomain(site), "UTF-8");
		final String MATCHES_START = "</b> of about <b>";
		final String SEARCH_START = "<p class=g><a href=";
		String referer = "http://www.google.com";
		int noMatches = -1;
		if (found != null)
			found.setValue(noMatches);
		ArrayList links = new ArrayList();
		// Pages are 10 results apart; max falls to the reported total once that total has been
		// read.
		for (int start = 0; start < max; start += 10) {
			if (aborter != null && aborter.isAbort()) {
				throw new AbortException("Google search aborted");
			}
			// The pause comes before each later page, so none follows the last page.
			if (start > 0) {
				ConfigManager.getInstance().waitBetweenSearches();
			}
			UrlSubmission u = newRTGet(url + "&start=" + start);
			u.addProperty("referer", referer);
			u.addProperty("host", "www.google.com:80");
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new GZIPInputStream(u.submit())));
			String line = null;
			int pageLinks = 0;
			while ((line = reader.readLine()) != null) {
				if (aborter != null && aborter.isAbort()) {
					throw new AbortException("Google search aborted");
				}
				// The total is read from the first line that has the marker, to the next '<'.
				if (noMatches == -1) {
					int marker = line.indexOf(MATCHES_START);
					if (marker != -1) {
						int begin = marker + MATCHES_START.length();
						noMatches = parseInt(line.substring(begin, line
								.indexOf("<", begin)));
						if (found != null)
							found.setValue(noMatches);
						// no paging past the reported total
						if (max > noMatches) {
							max = noMatches;
						}
					}
				}
				// Every result anchor on a line is read; the link text runs to the next '>'.
				int marker = line.indexOf(SEARCH_START);
				while (marker != -1) {
					int begin = marker + SEARCH_START.length();
					int end = line.indexOf(">", begin);
					String link = line.substring(begin, end);
					if (links.indexOf(link) == -1) {
						links.add(link);
					}
					// pageLinks also counts repeated links, so only a page without anchors ends
					// the paging.
					pageLinks++;
					marker = line.indexOf(SEARCH_START, end + 1);
				}
			}
			reader.close();
			referer = u.toString();
			// A page without results ends the paging.
			if (pageLinks == 0) {
				break;
			}
		}
		return (String[]) links.toArray(new String[links.size()]);
	}

	/**
	 * Returns the hosts of the pages googleLinks finds, each host once, in result order.
	 */
	public static String[] linktoGoogle(final String site, final int max,
			final IntegerHolder found, final TaskAborter aborter)
			throws IOException {
		String[] links = googleLinks(site, max, found, aborter);
		ArrayList hosts = new ArrayList();
		for (int i = 0; i < links.length; i++) {
			// A link that is not a valid URL throws MalformedURLException, which is an
			// IOException.
			String host = new URL(links[i]).getHost();
			if (hosts.indexOf(host) == -1) {
				hosts.add(host);
			}
		}
		return (String[]) hosts.toArray(new String[hosts.size()]);
	}

	/**
	 * Returns the estimated result count for the quoted keyword and the rank of the first result
	 * line naming domain, or -1. Pages of 10 are requested by page number, and the loop counts
	 * results until maxResults, which the count can lower.
	 */
	public static int[] rankTeoma(final String keyword, final String domain,
			int maxResults, final TaskAborter aborter) throws IOException {
		if (keyword == null || keyword.length() == 0) {
			throw new IllegalArgumentException("Keyword not specified");
		}
		String key = keyword;
		if (key.startsWith("\"") == false && key.endsWith("\"") == false) {
			key = '"' + key + '"';
		}
		try {
			String baseURL = "http://s.teoma.com/search?p=0&i=0&y=0&qcat=1&"
					+ "l=&b=2&u=10&qsrc=0&q=";
			String query = URLEncoder.encode(key, "UTF-8");
			String url = baseURL + query;

			int attempts = 0;
			int start = 0;

			String token1 = "<span id=\"ResultsControl_estimatedResults\">", token = "                                            <span class=\"baseURI\">";
			int numResults = -1;
			String token2 = "\"res\"><b>";

			for (; start < maxResults
					&& (domain != null && domain.length() != 0 || start <= 0
							&& numResults < 0); start += 10) {
				if (aborter != null && aborter.isAbort()) {
					throw new AbortException("Teoma search aborted");
				}
				// The page number is attempts, so the pages sent are 0, 1, 2 and so on, while
				// start only bounds the loop.
				UrlSubmission u = newGet(url + "&page=" + attempts);
				u.addProperty("referer", "http://s.teoma.com/search");
				u.addProperty("host", "s.teoma.com:80");
				DomainMain.getInstance().debug(
						"DomainHelper.rankTeoma(" + key + ") URL " + u);
				String line1;
				String line;
				int pos = 0;
				BufferedReader r = new BufferedReader(new InputStreamReader(u
						.submit()));
				while ((line = r.readLine()) != null) {
					if (aborter != null && aborter.isAbort()) {
						throw new AbortException("Teoma search aborted");
					}
					if (numResults == -1) {
						int tokenIdx = line.indexOf(token1);
						if (tokenIdx != -1) {
							tokenIdx += token1.length();
							// The estimate is the text of the results span up to the next '<'.
							line1 = line.substring(tokenIdx, line.indexOf("<",
									tokenIdx));
							numResults = parseInt(line1);
							if (maxResults > numResults) {
								maxResults = numResults;
							}
							if (domain == null || domain.length() == 0) {
								r.close();
								return new int[] { numResults, -1 };
							}
							continue;
						}
					}
					// Result lines are found by the deeply indented span; the domain has to appear
					// after it. For example the fourth result on the second page gives 10 + 4 =
					// 14.
					int tokenIdx = line.indexOf(token);
					if (tokenIdx != -1) {
						pos++;
						if (line.indexOf(domain, tokenIdx) != -1) {
							return new int[] { numResults,
									(attempts * 10) + pos };
						}
					}
				}
				r.close();
				ConfigManager.getInstance().waitBetweenSearches();
				attempts++;
			}
			if (numResults < 0) {
				numResults = 0;
			}
			return new int[] { numResults, -1 };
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
	 * Returns the result count for the quoted keyword and the rank of the first result link
	 * containing domain, or -1. After the first page, each page is the one the previous page's
	 * NEXT link points to, with the previous URL as the referer. Pages are counted as 15 results.
	 */
	public static int[] rankMsn(final String keyword, final String domain,
			int maxResults, final TaskAborter aborter) throws IOException {
		if (keyword == null || keyword.length() == 0) {
			throw new IllegalArgumentException("Keyword not specified");
		}
		String key = keyword;
		if (key.startsWith("\"") == false && key.endsWith("\"") == false) {
			key = '"' + key + '"';
		}
		try {
			String baseURL = "http://search.msn.com/results.aspx?FORM=SMCRT&q=";
			String query = URLEncoder.encode(key, "UTF-8");
			String url = baseURL + query;

			String referer = "http://search.msn.com";

			int start = 0, attempts = 0;
			UrlSubmission u;
			BufferedReader r;

			String token1 = "Results 1-", token2 = " of about ";
			int numResults = -1;
			String token3 = "<li><a href=\"", token4 = "<li><a class=\"t\"  href =\"";
			for (; start < maxResults
					&& (domain != null && domain.length() != 0 || start <= 0
							&& numResults < 0); start += 15) {
				if (aborter != null && aborter.isAbort()) {
					throw new AbortException("MSN search aborted");
				}
				u = newGet(url);
				u.addProperty("referer", referer);
				u.addProperty("host", "search.msn.com:80");
				DomainMain.getInstance().debug(
						"DomainHelper.rankMsn(" + key + ") URL " + u);
				String line1;
				String line;
				boolean nextFound = false;
				int pos = 0;

				int start_tok;
				r = new BufferedReader(new InputStreamReader(u.submit()));
				while ((line = r.readLine()) != null) {
					if (aborter != null && aborter.isAbort()) {
						throw new AbortException("MSN search aborted");
					}
					if (numResults == -1) {
						// The count lies between " of about " after "Results 1-" and the next
						// space, for example "Results 1-15 of about 4,000 " gives 4000.
						int tokenIdx = line.indexOf(token1);
						if (tokenIdx != -1) {
							tokenIdx = line.indexOf(token2, tokenIdx);
							tokenIdx += token2.length();
							line1 = line.substring(tokenIdx, line.indexOf(" ",
									tokenIdx));
							numResults = parseInt(line1);
							if (maxResults > numResults) {
								maxResults = numResults;
							}
							if (domain == null || domain.length() == 0) {
								r.close();
								return new int[] { numResults, -1 };
							}
						}
					}

					int tokenIdx = line.indexOf("\">NEXT&nbsp;&gt;&gt;");
					if (tokenIdx != -1) {
						// walk back to the quote that opens the next-page link
						int linkStart = tokenIdx - 1;
						while (line.charAt(linkStart) != '"') {
							linkStart--;
						}
						linkStart++;
						referer = url;
						// The link found is relative and is joined to the site root to form the
						// next request.
						url = "http://search.msn.com/"
								+ line.substring(linkStart, tokenIdx);
						nextFound = true;
					}

					// Both result link styles are counted into the same pos, the class-marked
					// style first and then the plain style. The rank is attempts * 15 + pos.
					start_tok = line.indexOf(token4, 0);
					while (start_tok != -1) {
						pos++;
						int urlStart = start_tok + token4.length();
						int end_tok = line.indexOf("\"", urlStart);
						String rurl = line.substring(urlStart, end_tok);
						if (rurl.indexOf(domain) != -1) {
							return new int[] { numResults, attempts * 15 + pos };
						}
						start_tok = line.indexOf(token4, end_tok + 1);
					}
					start_tok = line.indexOf(token3);
					while (start_tok != -1) {
						pos++;
						int urlStart = start_tok + token3.length();
						int next_start_tok = line.indexOf("\"", urlStart);
						if (line.substring(urlStart, next_start_tok).indexOf(
								domain) != -1) {
							return new int[] { numResults, attempts * 15 + pos };
						}
						// The line is cut after each plain link, so the next search finds the
						// following one.
						line = line.substring(next_start_tok + 1);
						start_tok = line.indexOf(token3);
					}
				}
				r.close();
				// A page without a NEXT link is the last page.
				if (nextFound == false) {
					break;
				}
				ConfigManager.getInstance().waitBetweenSearches();
				attempts++;
			}
			if (numResults < 0) {
				numResults = 0;
			}
			return new int[] { numResults, -1 };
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
	 * Returns the result count and the rank of the first listed result containing domain, or -1.
	 * Pages of 20 are requested by a skip value. A case-insensitive marker line for another result
	 * section ends both the page and the paging.
	 */
	public static int[] rankLooksmart(final String keyword,
			final String domain, int maxResults, final TaskAborter aborter)
			throws IOException {
		if (keyword == null || keyword.length() == 0) {
			throw new IllegalArgumentException("Keyword not specified");
		}
		String key = keyword;
		if (key.startsWith("\"") == false && key.endsWith("\"") == false) {
			key = '"' + key + '"';
		}
		try {
			String baseURL = "http://www.looksmart.com/r_search?l&se=4,5,2000,0&"
					+ "search=us302562;local_US&key=";
			String query = URLEncoder.encode(key, "UTF-8");
			String url = baseURL + query;

			String referer = "http://www.looksmart.com";

			int numResults = -1;
			String token1 = "<ol ", token2 = "(Showing 1 - ";
			boolean inList = false;
			boolean done = false;

			int start = 0, attempts = 0;
			int pos;
			int start_tok;
			UrlSubmission u;
			BufferedReader r;

			String line;
			for (; start < maxResults
					&& done == false
					&& (domain != null && domain.length() != 0 || start <= 0
							&& numResults < 0); start += 20) {
				if (aborter != null && aborter.isAbort()) {
					throw new AbortException("Looksmart search aborted");
				}

				// skip is attempts * 20, so the pages sent are 0, 20, 40 and so on.
				u = newGet(url + "&skip=" + attempts * 20);
				u.addProperty("referer", referer);
				u.addProperty("host", "www.looksmart.com:80");
				DomainMain.getInstance().debug(
						"DomainHelper.rankLooksmart(" + key + ") URL " + u);
				pos = 0;
				r = new BufferedReader(new InputStreamReader(u.submit()));
				while ((line = r.readLine()) != null) {
					if (aborter != null && aborter.isAbort()) {
						throw new AbortException("Looksmart search aborted");
					}
					if (line.toUpperCase().indexOf("WEB SITES FROM INKTOMI") != -1) {
						done = true;
						break;
					}
					if (numResults == -1) {
						int tokenIdx = line.indexOf(token2);
						if (tokenIdx != -1) {
							// The count follows " of " after "(Showing 1 - " and runs to the next
							// space, for example "(Showing 1 - 20 of 345 results" gives 345.
							int endToken = line.indexOf(" of ", tokenIdx);
							if (endToken == -1) {
								throw new IllegalArgumentException(
										"Internal Error parsing looksmart");
							}
							endToken += 4;
							String num = line.substring(endToken, line.indexOf(" ",
									endToken));
							numResults = parseInt(num);
							if (maxResults > numResults) {
								maxResults = numResults;
							}
							if (domain == null || domain.length() == 0) {
								r.close();
								return new int[] { numResults, -1 };
							}
						}
					}
					// Results are read only after the first ordered-list start line.
					if (inList == false && line.indexOf(token1) != -1) {
						inList = true;
						continue;
					}
					if (domain != null && inList && line.startsWith("<li")) {
						// A list line without the "ts=|http" marker is logged and skipped without
						// counting toward the rank. Otherwise the URL runs from "http" to the next
						// '>', and the rank is attempts * 20 + pos.
						int next_start_tok = line.indexOf("ts=|http");
						if (next_start_tok == -1) {
							DomainMain
									.getInstance()
									.debug(
											"looksmart did not ts=|http at last pos "
													+ pos + ", line " + line);
							continue;
						}
						pos++;
						start_tok = next_start_tok + 4;
						String rurl = line.substring(start_tok, line.indexOf(
								">", start_tok));
						if (rurl.indexOf(domain) != -1) {
							return new int[] { numResults, attempts * 20 + pos };
						}
					}
				}
				r.close();
				referer = u.toString();
				ConfigManager.getInstance().waitBetweenSearches();
				attempts++;
			}
			if (numResults < 0) {
				numResults = 0;
			}
			return new int[] { numResults, -1 };
		} catch (RuntimeException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace(System.out);
			throw new IOException(e.toString());
		}
	}

	public static String webarchive(String site)
			throws UnsupportedEncodingException {
		site = site.toLowerCase();
		if (site.startsWith("http") == false) {
			site = "http://" + site;
		}
		return "http://web.archive.org/web/*/" + site;
	}

	/**
	 * Unlike webarchive, the site is URL-encoded into the query.
	 */
	public static String alexa(String site) throws UnsupportedEncodingException {
		return "http://www.alexa.com/data/details?url="
				+ URLEncoder.encode(site, "UTF-8");
	}

	/**
	 * Returns the AltaVista results page for the quoted site, the query rankAltaVista counts for
	 * the AltaVista popularity.
	 */
	public static String altavista(String site)
			throws UnsupportedEncodingException {
		return "http://www.altavista.com/web/results?avkw=rftc&q="
				+ URLEncoder.encode('"' + site + '"', "UTF-8");
	}

	/**
	 * @return [trafficRank, numOtherSitesLinking]
	 */
	public static int[] rankAlexa(final String site, final TaskAborter aborter)
			throws IOException {
		try {
			String url = "http://www.alexa.com/data/details?url="
					+ URLEncoder.encode(site, "UTF-8");
			int trafficRank = -1;
			int numOtherSitesLinking = -1;
			String token1 = "Traffic Rank for ";
			UrlSubmission u = newGet(url);
			u.addProperty("referer", "http://www.alexa.com");
			u.addProperty("host", "www.alexa.com:80");
			DomainMain.getInstance().debug(
					"DomainHelper.rankAlexa(" + site + ") URL " + u);
			BufferedReader r = new BufferedReader(new InputStreamReader(u
					.submit()));
			String line;
			while ((line = r.readLine()) != null) {
				if (aborter != null && aborter.isAbort()) {
					throw new AbortException("Alexa search aborted");
				}
				// After the traffic-rank heading, the next two lines are joined and turned into
				// text. The number after the last ';' is parsed with default -1, so any letter
				// there gives -1. For example text ending in ";12,345" gives 12345.
				if (trafficRank < 0 && line.indexOf(token1) != -1) {
					String x = StringHelper.html2text(r.readLine()
							+ r.readLine());
					trafficRank = parseInt(x.substring(x.lastIndexOf(";") + 1),
							-1);
				} else if (trafficRank < 0 && line.indexOf("</b>No Data</span>") != -1) {
					trafficRank = -1;
				}

				else if (numOtherSitesLinking < 0
						&& line.indexOf("<b>Other sites that link to this site:</b>&nbsp;") != -1) {
					// The link count is two lines below its heading; the line in between is
					// skipped.
					r.readLine();
					String x = StringHelper.html2text(r.readLine());
					numOtherSitesLinking = parseInt(x, -1);
				}
			}
			r.close();
			// Values never found are returned as 0.
			if (trafficRank < 0) {
				trafficRank = 0;
			}
			if (numOtherSitesLinking < 0) {
				numOtherSitesLinking = 0;
			}
			return new int[] { trafficRank, numOtherSitesLinking };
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
	 * Returns the Google PageRank of url, asked without a checksum.
	 */
	public static int pageRank(final String url, final TaskAborter aborter)
			throws IOException {
		return pageRank(url, null, aborter);
	}

	/**
	 * Asks the Google toolbar service for the PageRank of url, sending checksum as the ch
	 * parameter when it is not null. The rank is the last field of the reply line starting with
	 * "Rank_", e.g. 5 for "Rank_1:1:5"; a reply without that line gives 0.
	 */
	public static int pageRank(final String url, final String checksum,
			final TaskAborter aborter) throws IOException {
		String query = "http://toolbarqueries.google.com/search?client=navclient-auto&features=Rank&q="
				+ URLEncoder.encode("info:" + url, "UTF-8");
		if (checksum != null) {
			query += "&ch=" + URLEncoder.encode(checksum, "UTF-8");
		}
		if (aborter != null && aborter.isAbort()) {
			throw new AbortException("PageRank search aborted");
		}
		UrlSubmission u = newRTGet(query);
		// Dropping accept-encoding lets the reply be read as plain text.
		u.removeProperty("accept-encoding");
		u.addProperty("host", "toolbarqueries.google.com:80");
		BufferedReader reader = new BufferedReader(new InputStreamReader(u
				.submit()));
		int rank = 0;
		String line;
		// When several "Rank_" lines appear, the last one wins. The aborter is checked only once,
		// before the request.
		while ((line = reader.readLine()) != null) {
			if (line.startsWith("Rank_")) {
				rank = parseInt(line.substring(line.lastIndexOf(':') + 1));
			}
		}
		reader.close();
		return rank;
	}

	/**
	 * Returns the distinct query texts from the popular-search page. Lines are skipped up to and
	 * including the first one containing "<B>". After that, each root-relative link's text between
	 * '>' and '<' is taken, except empty text and "more..." links.
	 */
	public static String[] realAltavista(final TaskAborter aborter)
			throws IOException {
		try {
			String url = "http://www.altavista.com/web/real_searches";
			String token1 = "<A href=\"/";

			UrlSubmission u = newRTGet(url);
			u.addProperty("referer", "http://www.altavista.com/web/real_searches");
			u.addProperty("host", "www.altavista.com:80");
			DomainMain.getInstance().debug(
					"DomainHelper.realAltavista() URL " + u);
			BufferedReader r = new BufferedReader(new InputStreamReader(u
					.submit()));
			String line;
			int start_tok;
			int end_tok;
			String query;
			boolean startParse = false;
			ArrayList<String> results = new ArrayList<String>();
			while ((line = r.readLine()) != null) {
				if (aborter != null && aborter.isAbort()) {
					throw new AbortException("Altavista search aborted");
				}
				if (startParse == false && line.indexOf("<B>") != -1) {
					startParse = true;
					continue;
				} else if (startParse == false) {
					continue;
				}
				start_tok = line.indexOf(token1);
				while (start_tok != -1) {
					start_tok = line.indexOf(">", start_tok) + 1;
					end_tok = line.indexOf("<", start_tok);
					query = line.substring(start_tok, end_tok);
					if (query.indexOf("more...") == -1 && query.length() > 0) {
						if (results.indexOf(query) == -1) {
							results.add(query);
						}
					}
					start_tok = line.indexOf(token1, end_tok);
				}
			}
			r.close();
			String[] res = new String[results.size()];
			for (int i = 0; i < results.size(); i++) {
				res[i] = results.get(i);
			}
			return res;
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
     * A suggested search term with its search count, as read by keywordSuggest; toString gives
     * "term count".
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

    public static String[] realAsk(TaskAborter aborter) throws IOException {
        try {
            String referer = "http://sp.ask.com/docs/about/jeevesiq.html";
            String target = "?q=";
            String url = "http://sp.ask.com/docs/about/jeevesiq.html";

            UrlSubmission requester = newGet(url);
            requester.addProperty("referer", referer);
            requester.addProperty("host", "sp.ask.com:80");
            DomainMain.getInstance().debug(
                    "DomainHelper.realAsk()" + " URL " + requester);
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    requester.submit()));
            String line;
            ArrayList list = new ArrayList();
            while ((line = reader.readLine()) != null) {
                if (aborter != null && aborter.isAbort()) {
                    throw new AbortException("Ask search aborted");
                }

                int offset = 0;
                int x;
                int y;
                // Each "?q=" link on a line is read in turn. The text runs from the next '>' to
                // the next '<', and the search continues from that '<'.
                while ((x = line.indexOf(target, offset)) != -1) {
                    x = line.indexOf(">", x) + 1;
                    y = line.indexOf("<", x);
                    String query = line.substring(x, y);

                    if (query.length() > 0 && list.indexOf(query) == -1) {
                        list.add(query);
                    }
                    offset = y;
                }
            }
            reader.close();

            String[] keywords = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                keywords[i] = (String) list.get(i);
            }
            return keywords;
        } catch (RuntimeException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace(System.out);
            throw new IOException(e.toString());
        }
    }

    public static String[] realKanoodle(TaskAborter aborter) throws IOException {
        try {
            String referer = "http://www.kanoodle.com/spy/spy.cool";
            String target = "http://www.kanoodle.com/return.cool?query=";
            String url = "http://www.kanoodle.com/spy/spy.cool";

            UrlSubmission requester = newRTGet(url);
            requester.addProperty("referer", referer);
            requester.addProperty("host", "www.kanoodle.com:80");
            DomainMain.getInstance().debug(
                    "DomainHelper.realKanoodle()" + " URL " + requester);
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    requester.submit()));
            String line;
            ArrayList list = new ArrayList();
            while ((line = reader.readLine()) != null) {
                if (aborter != null && aborter.isAbort()) {
                    throw new AbortException("Kanoodle search aborted");
                }

                int offset = 0;
                int x;
                int y;
                // Same scan as realAsk, keyed on this site's return link, so several links per
                // line are read.
                while ((x = line.indexOf(target, offset)) != -1) {
                    x = line.indexOf(">", x) + 1;
                    y = line.indexOf("<", x);
                    String query = line.substring(x, y);

                    if (query.length() > 0 && list.indexOf(query) == -1) {
                        list.add(query);
                    }
                    offset = y;
                }
            }
            reader.close();

            String[] keywords = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                keywords[i] = (String) list.get(i);
            }
            return keywords;
        } catch (RuntimeException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace(System.out);
            throw new IOException(e.toString());
        }
    }

    public static String[] realGalaxy(TaskAborter aborter) throws IOException {
        try {
            String referer = "http://watch.galaxy.com";
            String target = "- <a href=\"http://w.galaxy.com/b/q?k=";
            String url = "http://watch.galaxy.com";

            UrlSubmission requester = newRTGet(url);
            requester.addProperty("referer", referer);
            requester.addProperty("host", "watch.galaxy.com:80");
            DomainMain.getInstance().debug(
                    "DomainHelper.realGalaxy()" + " URL " + requester);
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    requester.submit()));
            String line;
            int x;
            int y;
            ArrayList list = new ArrayList();
            while ((line = reader.readLine()) != null) {
                if (aborter != null && aborter.isAbort()) {
                    throw new AbortException("Galaxy search aborted");
                }

                // Only the first matching link on each line is read.
                if ((x = line.indexOf(target)) != -1) {
                    x = line.indexOf(">", x) + 1;
                    y = line.indexOf("<", x);
                    String query = line.substring(x, y);
                    if (query.length() > 0 && list.indexOf(query) == -1) {
                        list.add(query);
                    }
                }
            }
            reader.close();

            String[] keywords = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                keywords[i] = (String) list.get(i);
            }
            return keywords;
        } catch (RuntimeException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace(System.out);
            throw new IOException(e.toString());
        }
    }

    public static String[] realLycos(TaskAborter aborter) throws IOException {
        try {
            String url = "http://50.lycos.com/";
            String target = "<a href=\"http://r.";

            UrlSubmission requester = newGet(url);
            requester.addProperty("referer", url);
            requester.addProperty("host", "50.lycos.com:80");
            DomainMain.getInstance().debug(
                    "DomainHelper.realLycos()" + " URL " + requester);
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    requester.submit()));
            String line;
            int x;
            int y;
            ArrayList list = new ArrayList();
            while ((line = reader.readLine()) != null) {
                if (aborter != null && aborter.isAbort()) {
                    throw new AbortException("Alexa search aborted");
                }

                // Each matching link's text runs from its '>' to the next '<'. When the line has
                // no '<', the next line is read and the text before its first '<' is used. The
                // search then continues in that new line from just after that '<'.
                for (x = line.indexOf(target); x != -1; x = line.indexOf(target,
                        y + 1)) {
                    x = line.indexOf(">", x);
                    if (x == -1) {
                        throw new RuntimeException(
                                "Internal Error: failed to find > after "
                                        + target + " in " + line);
                    }
                    x++; // x is the position just after the > sign
                    y = line.indexOf("<", x);

                    String query = null;
                    if (y != -1) {
                        // now x,y contain what we want
                        query = line.substring(x, y);
                    } else {
                        // now we must read the next line and search there
                        // for the "<"
                        line = reader.readLine();
                        y = line.indexOf("<");
                        if (y == -1) {
                            throw new RuntimeException(
                                    "Internal Error: failed to find < after > and "
                                            + target + " in " + line);
                        }
                        query = line.substring(0, y);
                    }
                    if (query.length() > 0 && list.indexOf(query) == -1) {
                        list.add(query);
                    }
                }
            }
            reader.close();

            String[] keywords = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                keywords[i] = (String) list.get(i);
            }
            return keywords;
        } catch (RuntimeException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace(System.out);
            throw new IOException(e.toString());
        }
    }

    public static String[] realYahoo(TaskAborter aborter) throws IOException {
        try {
            String url = "http://buzz.yahoo.com/";
            String target = "<a href=\"http://search.yahoo.com/search?";

            UrlSubmission requester = newGet(url);
            requester.addProperty("referer", url);
            requester.addProperty("host", "buzz.yahoo.com:80");
            DomainMain.getInstance().debug(
                    "DomainHelper.realYahoo()" + " URL " + requester);
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    requester.submit()));
            String line;
            int x;
            int y;
            ArrayList list = new ArrayList();
            while ((line = reader.readLine()) != null) {
                if (aborter != null && aborter.isAbort()) {
                    throw new AbortException("Alexa search aborted");
                }

                // The text runs to "</a>" and is stripped of markup, so styled query text still
                // comes out plain; the next search starts at that "</a>".
                for (x = line.indexOf(target); x != -1; x = line.indexOf(
                        target, y)) {
                    x = line.indexOf(">", x) + 1;
                    y = line.indexOf("</a>", x);

                    String query = StringHelper.html2text(line.substring(x, y));

                    if (query.length() > 0 && list.indexOf(query) == -1) {
                        list.add(query);
                    }
                }
            }
            reader.close();

            String[] keywords = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                keywords[i] = (String) list.get(i);
            }
            return keywords;
        } catch (RuntimeException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace(System.out);
            throw new IOException(e.toString());
        }
    }

    public static String[] realGoogle(TaskAborter aborter) throws IOException {
        try {
            String url = "http://www.google.com/press/zeitgeist.html";
            String target = "<a href=\"http://www.google.com/search?";

            URL requester = new URL(url);
            DomainMain.getInstance().debug(
                    "DomainHelper.realGoogle()" + " URL " + requester);
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    requester.openStream()));
            String line;
            int x;
            int y;
            ArrayList list = new ArrayList();
            while ((line = reader.readLine()) != null) {
                if (aborter != null && aborter.isAbort()) {
                    throw new AbortException("Alexa search aborted");
                }

                if (line.indexOf("<b>Japan</b>") != -1) {
                    // stop at the Japan section, only the sections before it
                    // are collected
                    break;
                }
                int start = line.indexOf(target);
                if (start != -1) {
                    // When the closing tag is not on the same line, the next line is trimmed and
                    // joined on once; a missing end after that raises IllegalArgumentException.
                    if (line.indexOf("</a>") == -1) {
                        line = line
                                + StringHelper.trimWhitespace(reader
                                        .readLine());
                    }
                    x = line.indexOf(">", start);
                    if (x == -1) {
                        throw new IllegalArgumentException(
                                "Internal Error link not found " + line);
                    }
                    x++;
                    y = line.indexOf("</a>", x);
                    if (y == -1) {
                        throw new IllegalArgumentException(
                                "Internal Error end of link not found start "
                                        + x + ", line " + line.substring(start));
                    }

                    String query = StringHelper.html2text(line.substring(x, y));

                    if (query.length() > 0 && list.indexOf(query) == -1) {
                        list.add(query);
                    }
                }
            }
            reader.close();

            String[] keywords = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                keywords[i] = (String) list.get(i);
            }
            return keywords;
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
     * Posts the term to the suggestion service and returns its Keyword rows in reply order. A line
     * starting with "<td>" gives the count, and the line after it gives the term.
     */
    public static Keyword[] keywordSuggest(String keyword, TaskAborter aborter)
            throws IOException {
        try {
            String target1 = "<td>";
            String target2 = "&nbsp;";

            ArrayList list = new ArrayList();
            String url = "http://inventory.overture.com/d/searchinventory/suggestion/";
            UrlSubmission requester = newPost(url);
            requester.addParam("term", keyword);
            requester.addParam("mkt", "us");
            requester.addParam("lang", "en_US");
            DomainMain.getInstance().debug(
                    "DomainHelper.keywordSuggest(" + keyword + ")" + " URL "
                            + requester);
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    requester.submit()));
            if (aborter != null && aborter.isAbort()) {
                throw new AbortException("Keyword-Suggestion aborted");
            }
            String line1;
            while ((line1 = reader.readLine()) != null) {
                if (aborter != null && aborter.isAbort()) {
                    throw new AbortException("Keyword-Suggestion aborted");
                }
                if (line1.startsWith(target1)) {
                    // The count is the digits of the cell, for example "<td>1,234</td>" gives
                    // 1234; a cell without digits gives 0.
                    int count = parseInt(html2text(line1));
                    String line2 = reader.readLine();
                    line2 = StringHelper.html2text(line2);
                    // Everything up to and including the first "&nbsp;" is dropped. When there is
                    // none, the whole text is kept as the term.
                    int index = line2.indexOf(target2);
                    if (index != -1) {
                        line2 = line2.substring(index + target2.length());
                    }
                    list.add(new Keyword(line2, count));
                }
            }
            reader.close();

            Keyword[] keywords = new Keyword[list.size()];
            for (int i = 0; i < keywords.length; i++) {
                keywords[i] = (Keyword) list.get(i);
            }
            return keywords;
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
     * Reads one directory page and returns the outside URLs of its listed sites, in page order and
     * with repeats kept. The reply is read through GZIPInputStream. Fetches that take longer than
     * a minute are logged in the finally block.
     */
    public static String[] getLinksFromYahoo(String url, TaskAborter aborter)
            throws IOException {
        long startedAt = System.currentTimeMillis();

        try {
            String line;
            ArrayList<String> list = new ArrayList<String>();
            String target = "out of ";

            UrlSubmission requester = newGet(url);
            requester.addProperty("referer", "http://dir.yahoo.com");
            requester.addProperty("host", "dir.yahoo.com:80");
            DomainMain.getInstance().debug(
                    "DomainHelper.getLinksFromYahooDir()" + " URL "
                            + requester);
            InputStream is = requester.submit();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    new GZIPInputStream(is)));
            int limit = 0;
            boolean dataStart = false;

            String linkPrefix = "/*http://";
            int linkNum = 0;
            /*
             * Links are listed as bullets after a line holding <ol start=NNN>
             * or <ul>; each bullet line starts with <li>. The link URLs carry
             * a redirect prefix that ends in "/*http://", so the target URL is
             * taken from just after the "/*" up to the closing quote or ">".
             */
            while ((line = reader.readLine()) != null) {
                if (aborter != null && aborter.isAbort()) {
                    throw new AbortException(
                            "getLinksFromYahooDir search aborted");
                }
                // A list-start line turns dataStart on and is itself skipped; lines before the
                // first one are ignored.
                if (line.indexOf("<ol start=") == -1
                        && line.indexOf("<ul>") == -1) {
                    // we ignore lines until we see this line
                    if (!dataStart)
                        continue;
                } else {
                    dataStart = true;
                    continue;
                }

                if (dataStart) {
                    // check for <li> at start and not at end
                    if (line.startsWith("<li>") && !line.endsWith("<li>")) {
                        linkNum++;
                        int pos = line.indexOf(linkPrefix);
                        String l2 = null;
                        if (pos != -1) {
                            String oline = line;
                            line = line.substring(pos + 2);
                            pos = line.indexOf("\"");
                            if (pos == -1)
                                pos = line.indexOf(">");
                            if (pos != -1) {
                                l2 = line.substring(0, pos);
                            } else {
                                throw new IllegalArgumentException(
                                        "Internal error: failed to parse url "
                                                + line + ", old " + oline);
                            }

                            // Links that point back into the directory's own domain are dropped.
                            if (l2.indexOf("yahoo.com") == -1) {
                                // A port after the host is cut off, with the rest of the URL.
                                pos = l2.indexOf(':', l2.indexOf("://") + 3);
                                if (pos != -1) {
                                    l2 = l2.substring(0, pos);
                                }

                                list.add(l2);
                            }
                        }
                    }
                }
            }
            reader.close();

            String[] keywords = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                keywords[i] = list.get(i);
            }
            DomainMain.getInstance().debug(
                    "DomainHelper.getLinksFromYahoo(" + url + ") returning "
                            + keywords.length);
            return keywords;
        } catch (RuntimeException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace(System.out);
            throw new IOException(e.toString());
        } finally {
            long took = System.currentTimeMillis() - startedAt;
            if (took > 60 * 1000) {
                DomainMain.getInstance().debug(
                        "getLinksFromYahoo(" + url + ") took " + took
                                + " MILLIS");
            }
        }

    }

	/**
	 * A category line from a crawl and the hosts collected under it. equals compares only the hash
	 * codes of the categories, and hashCode uses the category alone.
	 */
	public static class CrawlEntry implements Serializable {
		public final String category;
		public final ArrayList links;

		public CrawlEntry(String category, ArrayList links) {
			this.category = category;
			this.links = links;
		}

		public int hashCode() {
			return category.hashCode();
		}

		public boolean equals(Object o) {
			return hashCode() == o.hashCode();
		}

		/**
		 * Keeps each host once, in the order first added.
		 */
		public void add(String link) {
			if (links.indexOf(link) == -1)
				links.add(link);
		}

		/**
		 * Prints the category and a line break, then each link prefixed by two spaces, with no
		 * separator between links.
		 */
		public String toString() {
			StringBuffer sb = new StringBuffer((category + ":\r\n"));
			for (Iterator it = links.iterator(); it.hasNext();) {
				String link = (String) it.next();
				sb.append("  " + link);
			}
			return sb.toString();
		}
	}

	/**
	 * Reads one directory category page and returns its listed URLs, each cut before any port. The
	 * retries count starts at 0 from the crawlers. Repeats are kept.
	 */
	public static String[] getLinksFromDmoz(String url, TaskAborter aborter,
			int retries) throws IOException {
		long start = System.currentTimeMillis();
		try {
			ArrayList links = new ArrayList();
			int secCount = 0;
			int linkCount = 0;
			String line, linkStartLast = "\"res\"><b>";
			UrlSubmission subm = newGet(url);
			subm.addProperty("referer", "http://www.dmoz.org");
			subm.addProperty("host", "www.dmoz.com:80");
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					subm.submit()));
			while ((line = reader.readLine()) != null) {

				if (aborter != null && aborter.isAbort()) {
					throw new AbortException("DMOZ search aborted");
				}
				String heavyLoad = "<CENTER><I>The Open Directory search is currently under a heavy load. Please try back later.</I></CENTER>";
				if (line.indexOf(heavyLoad) != -1) {
					// Each busy reply waits 1.5 seconds and restarts the whole call with retries +
					// 1. Starting from 0, the seventh busy reply throws IOException.
					if (retries > 5) {
						reader.close();
						throw new IOException(
								"The Open Directory search is currently under a heavy load. Please try back later.");
					}
					try {
						Thread.currentThread().sleep(1500);
					} catch (Exception e) {
					}
					// server busy: wait and retry the whole search
					return getLinksFromDmoz(url, aborter, ++retries);
				}
				// Links are read after the first list-start line.
				if (line.indexOf("<ol start=") != -1 || line.indexOf("<ul>") != -1) {
					secCount++;
					continue;
				}
				if (secCount > 0) {
					if (line.startsWith("<li>") && line.endsWith("<li>") == false) {
						linkCount++;
						int start1 = line.indexOf("\"");
						if (start1 == -1) {
							throw new RuntimeException(
									"Internal Error failed to find url in "
											+ line);
						}
						int end = line.indexOf("\"", start1 + 1);
						if (end == -1) {
							throw new RuntimeException(
									"Internal Error failed to find url in ["
											+ (start1 + 1) + "] "
											+ line);
						}
						String link = line.substring(start1 + 1, end);
						int ind = link.indexOf(':', link.indexOf("://") + 3);
						if (ind != -1) {
							link = link.substring(0, ind);

						}
						links.add(link);
					}
				}
			}
			reader.close();
			String[] retval = new String[links.size()];
			for (int i = 0; i < links.size(); i++) {
				retval[i] = (String) links.get(i);
			}
			DomainMain.getInstance().debug("DomainHelper.getLinksFromDmoz("
					+ url + ") returning " + retval.length);
			return retval;
		} catch (RuntimeException re) {
			throw re;
		} catch (IOException io) {
			throw io;
		} catch (Exception ex) {
			ex.printStackTrace(System.out);
			throw new IOException(ex.toString());
		} finally {
			// Calls that take longer than a minute are logged, whichever way they end.
			long cost = System.currentTimeMillis() - start;
			if (cost > 60000) {
				DomainMain.getInstance().debug("getLinksFromDmoz(" + url
						+ ") took " + cost + " MILLIS");
			}
		}
	}

	/**
	 * Reads category URLs from the bundled text resource, one per line, and fetches each
	 * category's links. Each link is reduced to a host, and hosts whose domain shows neither MX
	 * records nor an SOA admin are grouped under their category line. processLines is the first
	 * line number used, so 5 starts at the fifth line and 0 or 1 start at the first.
	 */
	public static CrawlEntry[] crawlYahooDir(int processLines,
			int maxDomains, TaskAborter aborter) throws IOException {
		HashMap category2links = new HashMap();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					DomainHelper.class.getResourceAsStream("/resources/PlexDomain/yahoo.txt")));
			String line;
			int lineNo = 0;
			int totalProcessed = 0;
			while ((line = reader.readLine()) != null) {
				if (aborter != null && aborter.isAbort())
					throw new AbortException("crawlYahooDir"
							+ "search aborted");
				++lineNo;
				if (lineNo < processLines) {
					continue;
				}
				line = StringHelper.trimWhitespace(line);
				if (line.length() == 0) {
					continue;
				}
				try {
					// An IOException mentioning "999" skips the line without counting it. Any
					// other IOException is swallowed and the line still counts as processed.
					String[] links = getLinksFromYahoo(line, aborter);
					if (totalProcessed % 10 == 0) {
						DomainMain.getInstance().debug(
								"DomainHelper.crawlYahooDir(" + processLines
										+ "," + maxDomains
										+ ") processing line " + lineNo
										+ ", links " + links.length);
					}
					for (int i = 0; i < links.length; i++) {

						int protoLoc = links[i].indexOf("://");
						if (protoLoc != -1) {
							links[i] = links[i].substring(protoLoc + 3);
						}
						int loc = links[i].indexOf("/");
						if (loc != -1) {
							links[i] = links[i].substring(0, loc);
						}
						// every host is treated as unresolved and checked for MX or SOA records
						try {
							throw new UnknownHostException(links[i]);
						} catch (UnknownHostException uhe) {
							String domain = NetFacade.getDomain(links[i]);
							String[] mailExchanger = null;
							try {
								mailExchanger = NetFacade.getMailExchanger(domain);
							} catch (Exception ex) {
							}
							// Having MX records counts as alive. Only when there are none is the
							// SOA admin checked; a failed lookup of either counts as absent.
							boolean hasSoaAdmin = mailExchanger != null && mailExchanger.length > 0;
							if (hasSoaAdmin == false) {
								DnsUtil.SOA soa = null;
								try {
									soa = NetFacade.getSoa(domain);
								} catch (Exception ex) {
								}
								hasSoaAdmin = soa != null && soa.admin != null && soa.admin.length() > 0;
							}
							if (hasSoaAdmin == false) {
								DomainMain
										.getInstance()
										.debug(
												i + ": DomainHelper.crawlYahooDir() lookup failed for "
														+ links[i]
														+ ", domain "
														+ domain);
								// Hosts are grouped by the trimmed category line, and
								// CrawlEntry.add drops repeats.
								CrawlEntry ce = (CrawlEntry) category2links.get(line);
								if (ce == null) {
									ce = new CrawlEntry(line, new ArrayList());
									category2links.put(line, ce);
								}
								ce.add(links[i]);
							}
						}
					}
				} catch (IOException ue) {
					if (ue.toString().indexOf("999") != -1) {
						continue;
					}
				}
				totalProcessed++;
				// Counting happens after the line is handled, so maxDomains 3 processes four
				// lines, and -1 stops after the first.
				if (totalProcessed > maxDomains) {
					DomainMain.getInstance().log(
							"DomainHelper.crawlYahooDir() processed max ["
									+ maxDomains + "] domains "
									+ totalProcessed);
					break;
				}
			}
			reader.close();
			CrawlEntry[] retval = new CrawlEntry[category2links
					.size()];

			int ind = 0;
			// The result follows HashMap iteration order, which is not the order of the file.
			for (Iterator it = category2links.values().iterator(); it.hasNext();) {
				CrawlEntry ce = (CrawlEntry) it.next();
				retval[ind++] = ce;
			}
			DomainMain
					.getInstance()
					.debug(
							"DomainHelper.crawlYahooDir(" + processLines
									+ "," + maxDomains
									+ ") returning " + retval.length
									+ " domains");
			return retval;
		} catch (RuntimeException re) {
			throw re;
		} catch (IOException ie) {
			throw ie;
		} catch (Exception ex) {
			ex.printStackTrace(System.out);
			throw new IOException(ex.toString());
		}
	}

	/**
	 * Same crawl as crawlYahooDir, driven by the dmoz resource and getLinksFromDmoz.
	 */
	public static CrawlEntry[] crawlDmozDir(int processLines,
			int maxDomains, TaskAborter aborter) throws IOException {
		HashMap category2links = new HashMap();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					DomainHelper.class.getResourceAsStream("/resources/PlexDomain/dmoz.txt")));
			String line;
			int lineNo = 0;
			int totalProcessed = 0;
			while ((line = reader.readLine()) != null) {
				if (aborter != null && aborter.isAbort())
					throw new AbortException("crawlDmozDir"
							+ "search aborted");
				++lineNo;
				if (lineNo < processLines) {
					continue;
				}
				line = StringHelper.trimWhitespace(line);
				if (line.length() == 0) {
					continue;
				}
				try {
					String[] links = getLinksFromDmoz(line, aborter, 0);
					if (totalProcessed % 10 == 0) {
						DomainMain.getInstance().debug(
								"DomainHelper.crawlDmozDir(" + processLines
										+ "," + maxDomains
										+ ") processing line " + lineNo
										+ ", links " + links.length);
					}
					for (int i = 0; i < links.length; i++) {

						int protoLoc = links[i].indexOf("://");
						if (protoLoc != -1) {
							links[i] = links[i].substring(protoLoc + 3);
						}
						// Unlike crawlYahooDir, the host is cut at the last '/', so "foo.com/a/b"
						// gives "foo.com/a".
						int loc = links[i].lastIndexOf("/");
						if (loc != -1) {
							links[i] = links[i].substring(0, loc);
						}
						// every host is treated as unresolved and checked for MX or SOA records
						try {
							throw new UnknownHostException(links[i]);
						} catch (UnknownHostException uhe) {
							String domain = NetFacade.getDomain(links[i]);
							String[] mailExchanger = null;
							try {
								mailExchanger = NetFacade.getMailExchanger(domain);
							} catch (Exception ex) {
							}
							boolean hasSoaAdmin = mailExchanger != null && mailExchanger.length > 0;
							if (hasSoaAdmin == false) {
								DnsUtil.SOA soa = null;
								try {
									soa = NetFacade.getSoa(domain);
								} catch (Exception ex) {
								}
								hasSoaAdmin = soa != null && soa.admin != null && soa.admin.length() > 0;
							}
							if (hasSoaAdmin == false) {
								DomainMain
										.getInstance()
										.debug(
												i + ": DomainHelper.crawlDmozDir() lookup failed for "
														+ links[i]
														+ ", domain "
														+ domain);
								CrawlEntry ce = (CrawlEntry) category2links.get(line);
								if (ce == null) {
									ce = new CrawlEntry(line, new ArrayList());
									category2links.put(line, ce);
								}
								ce.add(links[i]);
							}
						}
					}
				} catch (IOException ue) {
					if (ue.toString().indexOf("999") != -1) {
						continue;
					}
				}
				totalProcessed++;
				if (totalProcessed > maxDomains) {
					DomainMain.getInstance().log(
							"DomainHelper.crawlDmozDir() processed max ["
									+ maxDomains + "] domains "
									+ totalProcessed);
					break;
				}
			}
			reader.close();
			CrawlEntry[] retval = new CrawlEntry[category2links
					.size()];

			int ind = 0;
			for (Iterator it = category2links.values().iterator(); it.hasNext();) {
				CrawlEntry ce = (CrawlEntry) it.next();
				retval[ind++] = ce;
			}
			DomainMain
					.getInstance()
					.debug(
							"DomainHelper.crawlDmozDir(" + processLines
									+ "," + maxDomains
									+ ") returning " + retval.length
									+ " domains");
			return retval;
		} catch (RuntimeException re) {
			throw re;
		} catch (IOException ie) {
			throw ie;
		} catch (Exception ex) {
			ex.printStackTrace(System.out);
			throw new IOException(ex.toString());
		}
	}

	/**
	 * Builds a POST with browser-like headers. Outside debug mode it uses an HttpCache tied to the
	 * application's cookie manager; with isDebug it uses a plain UrlSubmission.
	 */
	protected static UrlSubmission newPost(String url) throws IOException {
		UrlSubmission subm = null;
		if (isDebug) {
			subm = new UrlSubmission();
		} else {
			subm = new HttpCache(DomainMain.getInstance()
					.getCookieManager());
		}
		subm.addProperty("accept-language", "en-us");
		subm.addProperty("connection", "Keep-Alive");
		subm.addProperty("cache-control", "no-cache");
		subm
				.addProperty(
						"accept",
						"image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
		// Methods that read the reply through GZIPInputStream depend on this header being sent;
		// some of them remove it to read plain text.
		subm.addProperty("accept-encoding", "gzip, deflate");
		subm.addProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		subm.setMethod("POST");
		subm.setUrl(new URL(url));
		return subm;
	}

	/**
	 * Builds a GET with the same headers as newGet, but as a plain UrlSubmission whatever isDebug
	 * is set to.
	 */
	protected static UrlSubmission newRTGet(String url) throws IOException {
		UrlSubmission rt = new UrlSubmission();
		rt.setUrl(new URL(url));
		rt.addProperty("accept-language", "en-us");
		rt.addProperty("connection", "Keep-Alive");
		rt.addProperty("cache-control", "no-cache");
		rt
				.addProperty(
						"accept",
						"image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
		rt.addProperty("accept-encoding", "gzip, deflate");
		rt.addProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		rt.setMethod("GET");

		return rt;
	}

	/**
	 * Builds a GET with browser-like headers on the same HttpCache or UrlSubmission choice as
	 * newPost.
	 */
	protected static UrlSubmission newGet(String url) throws IOException {
		UrlSubmission subm = null;
		if (isDebug) {
			subm = new UrlSubmission();
		} else {
			subm = new HttpCache(DomainMain.getInstance()
					.getCookieManager());
		}
		subm.setUrl(new URL(url));
		subm.addProperty("accept-language", "en-us");
		subm.addProperty("connection", "Keep-Alive");
		subm.addProperty("cache-control", "no-cache");
		subm
				.addProperty(
						"accept",
						"image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
		subm.addProperty("accept-encoding", "gzip, deflate");
		subm.addProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		subm.setMethod("GET");
		return subm;
	}

	/**
	 * Returns the cached sid, or fetches the search page with cid in its URL to find it. The first
	 * line whose lower-case form contains "sid" in quotes is joined with the next line, and every
	 * digit from both lines is kept. For example `<input name="sid" value="` followed by `48213">`
	 * gives "48213". No such line raises IllegalArgumentException, with the page text attached
	 * when config debugging is on.
	 */
	protected static String deletedDomainsSid() throws IOException {
		if (sid != null) {
			return sid;
		}
		String url = "http://www.deleteddomains.com/search.shtml?cid=" + cid;
		UrlSubmission subm = newRTGet(url);
		subm.addProperty("referer", "http://www.deleteddomains.com/search"
				+ ".shtml?cid=" + cid);
		subm.addProperty("host", "www.deleteddomains.com:80");
		BufferedReader reader = new BufferedReader(new InputStreamReader(subm
				.submit()));
		String line = null;
		StringBuffer extra = new StringBuffer("\r\n");
		int sidLine = 0;
		while ((line = reader.readLine()) != null) {
			if (ConfigManager.getInstance().isDebug()) {
				extra.append(line + "\r\n");
			}
			line = line.toLowerCase();
			sidLine = line.indexOf("\"sid\"");
			if (sidLine != -1) {
				// the sid value may continue on the next line; keep only its digits
				line = line + reader.readLine();
				StringBuffer buf = new StringBuffer();
				for (int i = 0; i < line.length(); i++) {
					char c = line.charAt(i);
					if (Character.isDigit(c)) {
						buf.append(c);
					}
				}
				sid = buf.toString();
				break;
			}
		}
		reader.close();
		if (sid == null) {
			throw new IllegalArgumentException("Unable to find sid, cid " + cid
					+ ";" + extra);
		}
		return sid;
	}

	/**
	 * Returns the cached cid, or fetches the search page and takes the value of the first "/?cid="
	 * link up to its closing quote. No such link raises IllegalArgumentException.
	 */
	protected static String deletedDomainsCid() throws IOException {
		if (cid != null) {
			return cid;
		}
		StringBuffer extra = new StringBuffer("\r\n");
		UrlSubmission subm = newRTGet("http://www.deleteddomains.com/"
				+ "search.shtml");
		subm.addProperty("referer", "http://www.deleteddomains.com");
		subm.addProperty("host", "www.deleteddomains.com:80");
		BufferedReader reader = new BufferedReader(new InputStreamReader(subm
				.submit()));
		String line = null;
		String cidPrefix = "<a href=\"/?cid=";
		int cidLine = 0;
		while ((line = reader.readLine()) != null) {
			if (ConfigManager.getInstance().isDebug()) {
				extra.append(line + "\r\n");
			}
			cidLine = line.indexOf(cidPrefix);
			if (cidLine != -1) {
				cid = line.substring(cidLine + cidPrefix.length(), line
						.indexOf("\"", cidLine + cidPrefix.length()));
				break;
			}
		}
		reader.close();
		if (cid == null) {
			throw new IllegalArgumentException("Unable to find cid " + extra);
		}
		return cid;
	}

	/**
	 * With default 0, letters do not stop parsing and all digits are joined, so "abc12x3" gives
	 * 123 and text without digits gives 0.
	 */
	protected static int parseInt(String val) {
		return parseInt(val, 0);
	}

    /**
     * Command-line driver that prints the results of some of the methods above to standard output;
     * args supply the keyword, site and numbers for the calls.
     */
    public static void main(String[] args) {
        try {
            String[] urls = realLycos(null);
            for (int i = 0; i < urls.length; i++) {
                System.out.println(urls[i]);
            }
            System.exit(0);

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

            DomainMain.getInstance().getCache().clear();
            urls = etDeletedDomains(args[0], true, true, true, false,
                    false, true, -1, false, false, 20, null);
            for (int i = 0; i < urls.length; i++) {
                System.out.println(urls[i]);
            }

            System.exit(0);
            DomainEntry[] entries = rtdeletedDomains(args[0], null, 0,
                    200, true, true, true, false, false, -1,
                    OperatorDefs.OPERATOR_CONTAINS, null, null);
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
            urls = domainpondDeletedDomains(args[0], 0, true, false,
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
                offset = parseInt(args[2]);
            }
            int maxLength = 400;
            if (args.length > 3) {
                maxLength = parseInt(args[3]);
            }
            deletedDomains(domain, keyword, offset, maxLength,
                    true, false, false, true, true, true, 60, true,
                    true, -1, OperatorDefs.OPERATOR_CONTAINS, null, null);

            System.exit(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counters for one extension, filled by getDeletedStats; fields not set stay 0.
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

        /**
         * Sets every field through its setter, in declaration order.
         */
        public Stats(String tld, int domainsRegistered,
                int domainsRegistered24, int domainsOnHold,
                int domainsOnHold60Days, int domainsOnHold30Days,
                int domainsOnHold7Days, int domainsOnHold24,
                int domainsDeleted, int domainsDeleted60Days,
                int domainsDeleted30Days, int domainsDeleted7Days,
                int domainsDeleted24) {
            super();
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

        /**
         * Starts with Object's default text, the class name and hash code, and then lists each
         * field.
         */
        public String toString() {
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
     * Keeps only the digits of text. With a nonzero def, any letter returns def, so
     * parseInt("1,234", -1) gives 1234, but parseInt("12 sites", -1) gives -1 while parseInt("12
     * sites") gives 12. Signs are dropped, so results are never negative, and more digits than an
     * int holds make Integer.parseInt throw NumberFormatException.
     */
    protected static int parseInt(String text, int def) {
        if (text == null || text.length() == 0) {
            return def;
        }
        StringBuffer bufferInt = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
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
        return Integer.parseInt(bufferInt.toString());
    }

    /**
     * Removes markup through StringHelper, then every whitespace character, so "12 345" with its
     * markup gives "12345".
     */
    protected static String html2text(String html) {
        String str = StringHelper.html2text(html);
        StringBuffer buf = new StringBuffer();
        // removes all whitespace.
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (Character.isWhitespace(c)) {
            } else {
                buf.append(c);
            }

        }
        return buf.toString();
    }
}

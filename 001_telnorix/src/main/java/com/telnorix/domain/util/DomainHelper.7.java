package com.telnorix.domain.util;
import com.telnorix.domain.DomainMain;
import com.telnorix.util.StringHelper;
import com.telnorix.web.UrlSubmission;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

public class DomainHelper {

    /**
     * Immutable pair of a suggested term and its count. It is Serializable so results can be
     * stored or sent as they are, and toString gives the term, a space, then the count, e.g.
     * "shoes 1200".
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
     * Scrapes one fixed page and returns every distinct non-empty link text that follows the "?q="
     * marker, in first-seen order. Returns an empty array when nothing matches. The aborter may be
     * null, and it is checked once per line read.
     */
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
                // A line may hold several links. Each search resumes at the '<' that closed the
                // previous text, so the same link is not matched twice.
                while ((x = line.indexOf(target, offset)) != -1) {
                    x = line.indexOf(">", x) + 1;
                    y = line.indexOf("<", x);
                    String query = line.substring(x, y);

                    // The list lookup is linear, which keeps results in first-seen order while
                    // dropping repeats.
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

    /**
     * Same scrape as realAsk, against a different page and marker, and built with newRTGet instead
     * of newGet.
     */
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

    /**
     * Unlike the two methods above, this takes at most the first match on each line. Further links
     * on the same line are ignored.
     */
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

    /**
     * Link text here may be split across lines. When no '<' follows the '>' on the current line,
     * the text is read from the start of the next line up to its first '<'.
     */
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

                // The next search starts at y + 1 in whatever line is current. After the
                // continuation branch, that is the newly read line, so the remainder of the
                // original line is never scanned.
                for (x = line.indexOf(target); x != -1; x = line.indexOf(target,
                        y + 1)) {
                    x = line.indexOf(">", x);
                    // A marker with no following '>' is reported as a RuntimeException, which the
                    // catch below rethrows rather than wraps.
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

    /**
     * Link text runs up to "</a>" rather than the first '<', so inner tags are kept and then
     * stripped by html2text. Entities are decoded the same way before the duplicate check.
     */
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

                // The search resumes at the "</a>" that ended the previous text.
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

    /**
     * Reads through a plain URL stream, with no custom headers. Link text may span two lines, and
     * collection stops entirely at the first line containing "<b>Japan</b>".
     */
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

                // The break ends reading before any link on that same line is taken.
                if (line.indexOf("<b>Japan</b>") != -1) {
                    // stop at the Japan section, only the sections before it
                    // are collected
                    break;
                }
                int start = line.indexOf(target);
                if (start != -1) {
                    // When the closing tag is not on this line, exactly one more line is appended,
                    // trimmed. A link spread over three or more lines therefore still fails the
                    // "</a>" check below.
                    if (line.indexOf("</a>") == -1) {
                        line = line
                                + StringHelper.trimWhitespace(reader
                                        .readLine());
                    }
                    x = line.indexOf(">", start);
                    if (x == -1) {
                        // Malformed links raise IllegalArgumentException, which the
                        // RuntimeException catch passes through unchanged.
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
     * Posts the term with fixed market and language parameters and parses a two-line pattern. A
     * line starting with "<td>" holds the count, and the next line holds the suggested term.
     * Duplicates are kept and order follows the response.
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
            // Checked once after the request returns, before any parsing, so an abort raised
            // during the network call takes effect without reading the body.
            if (aborter != null && aborter.isAbort()) {
                throw new AbortException("Keyword-Suggestion aborted");
            }
            String line1;
            while ((line1 = reader.readLine()) != null) {
                if (aborter != null && aborter.isAbort()) {
                    throw new AbortException("Keyword-Suggestion aborted");
                }
                if (line1.startsWith(target1)) {
                    // The count line is reduced to text before parsing, so "<td>1200</td>" yields
                    // 1200.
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
     * Fetches a directory page and returns the link targets found in list items. Targets
     * containing "yahoo.com" are excluded. The body is always read through GZIPInputStream, so the
     * response must be gzip-encoded or reading fails with an IOException.
     */
    public static String[] getLinksFromYahoo(String url, TaskAborter aborter)
            throws IOException {
        // Taken before the try, so the finally block measures the whole call, including failures.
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
                // A line holding "<ol start=" or "<ul>" is itself skipped and switches collection
                // on. Once set, dataStart is never cleared, so every later list item is
                // considered, even after the list closes.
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
                            // The target ends at the first double quote. When there is none, it
                            // ends at the first '>'.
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

                            if (l2.indexOf("yahoo.com") == -1) {
                                // Everything from the first ':' onward is cut off.
                                pos = l2.indexOf(':');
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
                keywords[i] = (String) list.get(i);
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
}

package com.telnorix.web;

import com.telnorix.util.StringHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

/**
 * This class provides support for parsing URLs from HTML of a HTML page url
 * 
 */
public class URLParser {
    private String baseURL, dirURL;
    ElementIterator iterator;
    ByteArrayInputStream input;
    /* use position to parse manually the html page */
    int offset;
    String buffer;
    String[] urls;

    /*
     * parse url manually. inputStream is url input stream, baseURL is the
     * scheme and host part (e.g. http://www.site.example), dirURL is the
     * directory of the page (e.g. http://www.site.example/b/), used to
     * resolve relative urls
     */
    public URLParser(InputStream inputStream, String baseURL) throws IOException {
        int slashNdx = baseURL.indexOf("/", 8);
        if (slashNdx == -1) {
            this.baseURL = baseURL;
        } else {
            this.baseURL = baseURL.substring(0, slashNdx);
        }

        // A page name ending in .htm or .shtm is dropped to get the directory; so is any other
        // page name after the last slash of the path (a script page). A url ending in a slash, or
        // with no path, is the directory.
        int ndx = baseURL.lastIndexOf(".htm");
        if (ndx == -1) {
            ndx = baseURL.lastIndexOf(".shtm");
        }
        if (ndx == -1) { // no html page in url
            slashNdx = baseURL.lastIndexOf("/");
            dirURL = slashNdx < 8 ? baseURL : baseURL.substring(0, slashNdx + 1);
        } else {
            if (baseURL.endsWith("/")) {
                baseURL = baseURL.substring(0, baseURL.length() - 2);
            }
            slashNdx = baseURL.lastIndexOf("/");
            if (slashNdx == -1) {
                dirURL = baseURL;
            } else {
                dirURL = baseURL.substring(0, slashNdx) + "/";
            }
        }

        ndx = dirURL.indexOf("/../");
        while (ndx > -1) {
            slashNdx = dirURL.substring(0, ndx).lastIndexOf("/");
            dirURL = dirURL.substring(0, slashNdx) + "/"
                    + dirURL.substring(ndx + 4);
            ndx = dirURL.indexOf("/../");
        }

        // dirURL always ends in a slash so a relative url can be appended directly.
        if (!dirURL.endsWith("/")) {
            dirURL += "/";
        }

        // The whole stream is read into memory first; a read error is only printed, and parsing
        // goes on with whatever was read.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            int b;
            while ((b = inputStream.read()) != -1) {
                baos.write(b);
            }
        } catch (IOException ioe) {
            System.out.println("URLParser IOError " + ioe);
        }
        this.buffer = new String(baos.toByteArray());

        this.input = new ByteArrayInputStream(baos.toByteArray());
        offset = 0;

        // Urls are kept in first-seen order with duplicates dropped, using a linear search per
        // url.
        Vector unique = new Vector();
        String url;

        while ((url = nextURLUsingSearch()) != null) {
            if (unique.indexOf(url) == -1) {
                unique.addElement(url);
            }
        }
        urls = new String[unique.size()];
        unique.copyInto(urls);
    }

    // return http page buffer read from inputStream
    public String getBuffer() {
        return buffer;
    }

    // return all urls found in the http page
    public String[] getURLs() {
        return urls;
    }

    // walk the element iterator for the next url
    private String nextURLUsingHtmlkit() {
        // Unused by the constructor; iterator is never assigned in this class.
        Element el = iterator.next();
        if (el == null) {
            return null;
        }
        String url = getURL(el);
        if (url == null || url.length() == 0) {
            return nextURLUsingHtmlkit();
        }
        if (url.indexOf("mailto") >= 0 || url.indexOf("news:") >= 0
                || url.indexOf("ftp:") >= 0) {
            return nextURLUsingHtmlkit();
        }

        if (!(url.startsWith("http") || url.startsWith("HTTP"))) {
            if (url.charAt(0) == '/') {
                url = this.baseURL + url;
            } else {
                url = this.dirURL + url;
            }
        }

        // remove double quotes from the URL string
        String url2 = StringHelper.replace(url, "&quot;", "");

        int ndx = url2.indexOf("#");
        if (ndx > 0) {
            url2 = url2.substring(0, ndx);
        }
        return url2;
    }

    private String getURL(Element ee) {
        String url = null;
        // Anchor href is preferred, then image src, then a bare src attribute on the element
        // itself.
        SimpleAttributeSet ss = (SimpleAttributeSet) ee.getAttributes()
                .getAttribute(HTML.Tag.A);
        if (ss != null) {
            url = (String) (ss.getAttribute(HTML.Attribute.HREF));
            if (url != null) {
                return url;
            }
        }

        ss = (SimpleAttributeSet) ee.getAttributes().getAttribute(HTML.Tag.IMG);
        if (ss != null) {
            url = (String) (ss.getAttribute(HTML.Attribute.SRC));
            if (url != null) {
                return url;
            }
        } else {
            url = (String) (ee.getAttributes().getAttribute(HTML.Attribute.SRC));
            if (url != null) {
                return url;
            }
        }

        if (ee.getName().equals("img")) {
            url = (String) (ee.getAttributes().getAttribute(HTML.Attribute.SRC));
            if (url != null) {
                return url;
            }
        }

        return url;
    }

    // parse manually; parse next url from html page
    private String nextURLUsingSearch() {
        if (buffer == null) {
            return null;
        }

        if (offset >= buffer.length()) {
            return null;
        }

        int ndx[] = new int[8];
        // Eight spellings are searched separately because indexOf is case sensitive and some pages
        // put a space before the equals sign.
        ndx[0] = buffer.indexOf("href=", offset);
        ndx[1] = buffer.indexOf("HREF=", offset);
        ndx[2] = buffer.indexOf(" src=", offset);
        ndx[3] = buffer.indexOf(" SRC=", offset);

        ndx[4] = buffer.indexOf("ref =", offset);
        ndx[5] = buffer.indexOf("REF =", offset);
        ndx[6] = buffer.indexOf("src =", offset);
        ndx[7] = buffer.indexOf("SRC =", offset);

        // Sorts the eight positions ascending so that the -1 values for missing patterns come
        // first.
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                if (ndx[i] < ndx[j]) {
                    int t = ndx[i];
                    ndx[i] = ndx[j];
                    ndx[j] = t;
                }
            }
        }

        /* find first url tag in html buffer */
        int ndxFirst = -1;
        // Takes the first real match; the test is greater than zero, so a match at position 0 is
        // also skipped.
        for (int i = 0; i < 8; i++) {
            if (ndx[i] > 0) {
                ndxFirst = ndx[i];
                break;
            }
        }

        if (ndxFirst == -1) {
            return null;
        }

        int i = 0;

        // skip to > end
        String tmp = getUntil(" >");
        // skip all white spaces
        for (i = ndxFirst + 5; (i < buffer.length())
                && (Character.isWhitespace(buffer.charAt(i))); i++) {
            System.err.println("Increment ndx");
            ndxFirst++;
        }

        // From here on, offset points at the matched pattern, so the following reads start from
        // the value after the equals sign.
        offset = ndxFirst;

        // A quoted value is read up to the closing quote, space or '>'; an unquoted one stops at a
        // space or '>'.
        if ((buffer.length() > (ndxFirst + 5) && (buffer
                .charAt(ndxFirst + 5) == '"' || buffer.charAt(ndxFirst + 5) == '\''))) {
            offset += 6;
            tmp = getUntil(" " + buffer.charAt(ndxFirst + 5) + ">");
        } else {
            offset += 5;
            tmp = getUntil(" >");
        }

        // eliminate leading and trailing white spaces from url
        int left = 0, right = 0;
        i = 0;
        for (i = 0; i < tmp.length(); i++) {
            if (!Character.isWhitespace(tmp.charAt(i))) {
                break;
            }
        }
        left = i;

        for (i = tmp.length() - 1; i >= 0; i--) {
            if (!Character.isWhitespace(tmp.charAt(i))) {
                break;
            }
        }
        right = i;

        if (left > 0 || right < tmp.length() - 1) {
            tmp = tmp.substring(left, right + 1);
        }

        // An empty value is skipped, and the search goes on recursively from the advanced offset.
        if (tmp.length() <= 0) {
            return nextURLUsingSearch();
        }

        if (tmp.indexOf("mailto") >= 0 || tmp.indexOf("news:") >= 0
                || tmp.indexOf("ftp:") >= 0) { // bad url
            return nextURLUsingSearch();
        }

        // Relative urls are resolved against the host for a leading slash, and against the page
        // directory otherwise.
        if (!(tmp.startsWith("http") || tmp.startsWith("HTTP"))) {
            if (tmp.charAt(0) == '/') { // absolute url
                tmp = this.baseURL + tmp;
            } else {
                tmp = this.dirURL + tmp;
            }
        }

        // remove double quotes from the URL string
        String tmp2 = StringHelper.replace(tmp, "&quot;", "");

        // A fragment is cut, but only when '#' is not the first character.
        int ndxx = tmp2.indexOf("#");
        if (ndxx > 0) {
            tmp2 = tmp2.substring(0, ndxx);
        }

        // Any whitespace left inside the url is removed character by character.
        StringBuffer url = new StringBuffer(tmp2.length());
        for (int k = 0; k < tmp2.length(); k++) {
            if (!Character.isWhitespace(tmp2.charAt(k))) {
                url.append(tmp2.charAt(k));
            }
        }

        return url.toString();
    }

    // skip until and also skip the stop char its self
    private boolean skipUntil(String stopChars) {
        try {
            int c;
            for (;;) {
                // charAt never returns -1; the end of the buffer ends the loop by throwing
                // StringIndexOutOfBoundsException, which is caught below.
                c = buffer.charAt(offset++);
                if (c == -1) {
                    return false;
                }

                for (int i = 0; i < stopChars.length(); i++) {
                    if ((char) c == stopChars.charAt(i)) {
                        return true;
                    }
                }
            }
        } catch (Exception ioe) {
            return false;
        }
    }

    // get chars until stop char and stop char itself is skipped
    private String getUntil(String stopChars) {
        String str = "";
        try {
            int c;
            for (;;) {
                // As in skipUntil, running past the end throws and returns the text gathered so
                // far.
                c = buffer.charAt(offset++);
                if (c == -1) {
                    return str;
                }

                for (int i = 0; i < stopChars.length(); i++) {
                    if ((char) c == stopChars.charAt(i)) {
                        return str;
                    }
                }
                str += (char) c;
            }
        } catch (Exception ioe) {
            return str;
        }
    }

    /**
     * test harness
     * 
     * @param argv
     *            optional page url; without it the page is read from
     *            standard input
     */
    public static void main(String[] argv) {
        try {
            InputStream is = null;
            String base = "";
            // With no argument the base is empty; the constructor then sees an empty url, so
            // relative links resolve to just "/" plus the link.
            if (argv.length == 1) {
                URL frontPageUrl = new URL(argv[0]);
                URLConnection c = frontPageUrl.openConnection();
                is = c.getInputStream();
                base = argv[0];
            } else {
                is = System.in;
            }
            URLParser p = new URLParser(is, base);
            String urls[] = p.getURLs();
            for (int u = 0; u < urls.length; u++) {
                System.out.println(urls[u]);
            }
        } catch (Exception eeee) {
            eeee.printStackTrace();
        }
    }
}

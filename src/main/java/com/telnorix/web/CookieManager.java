package com.telnorix.web;

import com.telnorix.util.PersistLayerI;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpCookie;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The cookies web sites set, sent back to them on later requests. Cookies
 * with an expiry date are kept in a file (one a line: domain, path, expiry
 * time, secure flag, name, value, separated by tabs) so they outlive the
 * program; cookies for the session only are not written.
 */
public class CookieManager {

    protected static class Cookie {
        String name;
        String value;
        /**
         * the host that set it, or "." and the domain it is shared with
         */
        String domain;
        String path;
        /**
         * expiry time in milliseconds, -1 for the session only
         */
        long expires;
        boolean secure;

        boolean matches(URL url) {
            String host = url.getHost().toLowerCase();
            // A leading '.' marks a shared domain: ".x.com" matches "x.com" and "a.x.com" but not
            // "ax.com".
            boolean hostOk = domain.startsWith(".") ? (host.endsWith(domain) || host
                    .equals(domain.substring(1))) : host.equals(domain);
            String p = url.getPath().length() == 0 ? "/" : url.getPath();
            // The path is a plain prefix test, so "/a" also matches "/ab".
            return hostOk && p.startsWith(path)
                    && (!secure || "https".equalsIgnoreCase(url.getProtocol()));
        }

        boolean isExpired() {
            // -1 never expires; an expiry equal to the current time counts as expired.
            return expires >= 0 && expires <= System.currentTimeMillis();
        }
    }

    protected String fileName;
    protected PersistLayerI persist;
    /**
     * Changed only under this object's lock, except while the constructor loads the file.
     */
    protected List cookies = new ArrayList();

    /**
     * @param fileName the cookie file, or the name given to the persistence
     *            layer
     * @param persist the persistence layer the file goes through, or null to
     *            use fileName as a path
     */
    public CookieManager(String fileName, PersistLayerI persist) {
        this.fileName = fileName;
        this.persist = persist;
        try {
            BufferedReader in = new BufferedReader((persist != null) ? persist
                    .getReader(fileName) : new FileReader(fileName));
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    // Limit 6 keeps tabs in the value inside the last field. A line with fewer
                    // fields throws and ends loading, keeping the cookies read before it.
                    String[] f = line.split("\t", 6);
                    Cookie c = new Cookie();
                    c.domain = f[0];
                    c.path = f[1];
                    c.expires = Long.parseLong(f[2]);
                    // Anything but "true", in any case, gives false.
                    c.secure = Boolean.valueOf(f[3]).booleanValue();
                    c.name = f[4];
                    c.value = f[5];
                    // Cookies that expired while the program was not running are dropped on load.
                    if (!c.isExpired()) {
                        cookies.add(c);
                    }
                }
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            // no cookies kept yet
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }
    }

    /**
     * @return the Cookie request header for url: name=value pairs separated
     *         by "; ", empty if no cookie applies
     */
    public synchronized String getCookieHeaderForURL(URL url) {
        StringBuffer buf = new StringBuffer();
        for (Iterator it = cookies.iterator(); it.hasNext();) {
            Cookie c = (Cookie) it.next();
            if (c.isExpired()) {
                // Expired cookies are removed here as the list is walked; the file keeps them
                // until the next save.
                it.remove();
            } else if (c.matches(url)) {
                if (buf.length() > 0) {
                    buf.append("; ");
                }
                buf.append(c.name).append('=').append(c.value);
            }
        }
        return buf.toString();
    }

    /**
     * Records the cookie of a Set-Cookie header url answered with. It replaces
     * the cookie of the same name, domain and path; an expiry in the past
     * deletes that cookie. A cookie for a domain url is not in is ignored, and
     * so is a header that is no cookie.
     */
    public synchronized void addCookieFromHeader(String header, URL url) {
        List parsed;
        try {
            // parse returns a list; each cookie in it is handled the same way.
            parsed = HttpCookie.parse(header);
        } catch (IllegalArgumentException e) {
            return;
        }
        String host = url.getHost().toLowerCase();
        for (int i = 0; i < parsed.size(); i++) {
            HttpCookie hc = (HttpCookie) parsed.get(i);
            Cookie c = new Cookie();
            c.name = hc.getName();
            c.value = hc.getValue();
            c.secure = hc.getSecure();
            if (hc.getDomain() == null) {
                // No Domain attribute makes a host-only cookie, matched only by this exact host.
                c.domain = host;
            } else {
                String d = hc.getDomain().toLowerCase();
                // A leading '.' is added so "x.com" and ".x.com" are stored alike.
                c.domain = d.startsWith(".") ? d : "." + d;
                // Rejected when the host is outside the domain, or when the domain has no inner
                // dot (such as ".com") and is not the host itself.
                if ((!host.endsWith(c.domain) && !host.equals(c.domain.substring(1)))
                        || (c.domain.indexOf('.', 1) < 0 && !host.equals(c.domain.substring(1)))) {
                    continue;
                }
            }
            if (hc.getPath() != null) {
                c.path = hc.getPath();
            } else {
                String p = url.getPath();
                // The default path is the request path's directory: "/a/b/c" gives "/a/b"; "/c" or
                // an empty path gives "/".
                c.path = (p.lastIndexOf('/') > 0) ? p.substring(0, p.lastIndexOf('/')) : "/";
            }
            // Max-Age is in seconds: 3600 gives now + 3,600,000 ms, computed in long. Max-Age 0
            // gives now, which isExpired treats as expired.
            c.expires = (hc.getMaxAge() < 0) ? -1 : System.currentTimeMillis()
                    + hc.getMaxAge() * 1000;

            // Every cookie with the same name, domain and path is removed first, so each such key
            // has at most one entry.
            for (Iterator it = cookies.iterator(); it.hasNext();) {
                Cookie old = (Cookie) it.next();
                if (old.name.equals(c.name) && old.domain.equals(c.domain)
                        && old.path.equals(c.path)) {
                    it.remove();
                }
            }
            // An expired cookie is not added, so for a deleting header the removal above is all
            // that happens.
            if (!c.isExpired()) {
                cookies.add(c);
            }
        }
        // Saved after every header, even one that changed nothing.
        save();
    }

    /**
     * Writes the cookies that have an expiry date.
     */
    protected void save() {
        try {
            // The whole list is written out again each time.
            PrintWriter out = new PrintWriter((persist != null) ? persist
                    .getWriter(fileName) : new FileWriter(fileName));
            for (int i = 0; i < cookies.size(); i++) {
                Cookie c = (Cookie) cookies.get(i);
                // Session cookies (expires -1) stay in memory only.
                if (c.expires >= 0) {
                    out.println(c.domain + "\t" + c.path + "\t" + c.expires + "\t"
                            + c.secure + "\t" + c.name + "\t" + c.value);
                }
            }
            // PrintWriter keeps write errors to itself (checkError), so only opening the writer
            // can reach the catch.
            out.close();
        } catch (IOException e) {
            e.printStackTrace(System.out);
        }
    }
}

/*
 * Sends one HTTP or HTTPS request to url and follows redirects itself, with an optional cookie
 * manager, form parameters, extra request headers and a request method. Callers set these fields
 * first, then call submit(); submit reads them, stores the response headers, content type, code
 * and final url in fields, and calls itself again for each redirect with a new url. The fields are
 * shared per instance, and most mutators and submit are synchronized on it. submit returns the
 * response stream open, so the caller must read and close it.
 */
package com.telnorix.web;

import com.sun.net.ssl.internal.ssl.Provider;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.Security;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * This is a generic URL submission class that submits to the given URL and
 * follows the location URL redirects up to MAX_REDIRECTS with parameter
 * capability.
 * 
 */
public class UrlSubmission {
    /**
     * The redirect budget that submit(false) restores; see the check in submit for what it allows.
     */
    public static final int MAX_REDIRECTS = 20;
    /**
     * url is the target of the next request, and submit replaces it on each redirect; redirectUrl
     * is where the last finished submit ended up.
     */
    protected URL redirectUrl, url;
    protected CookieManager cookieManager;
    protected Properties properties, headers;
    protected ArrayList params;
    protected boolean hasSsl;
    protected String method, contentType;
    /**
     * maxRedirects counts down during one redirect chain; code holds the last response code read
     * by submit.
     */
    protected int maxRedirects, code;
    /**
     * When true, the query string is cut from each Location value before it is followed.
     */
    protected boolean stripParamsUponRedirect;

    /**
     * An immutable name and value pair, sent in list order as one form field; neither part may be
     * null.
     */
    public static class ParamValue {
        public final String name, value;

        public ParamValue(final String name, final String value) {
            if (name == null) {
                throw new IllegalArgumentException("No name specified!");
            }
            if (value == null) {
                throw new IllegalArgumentException("No value specified!");
            }
            this.name = name;
            this.value = value;
        }

        /**
         * Hashes on name alone, so two pairs with the same name and different values get the same
         * hash.
         */
        public int hashCode() {
            return name.hashCode();
        }

        public boolean equals(final Object obj) {
            final ParamValue pv = (ParamValue) obj;
            return name.equals(pv);
        }

        public String toString() {
            return name + "=" + value;
        }
    }

    public UrlSubmission() {
        this(null, null);
    }

    /**
     * UrlSubmission could be used independently without CookieManager
     */
    public UrlSubmission(final URL url) {
        this(null, url);
    }

    /**
     * UrlSubmission could be used independently with CookieManager
     */
    public UrlSubmission(final CookieManager cookieManager) {
        this(cookieManager, null);
    }

    /**
     * UrlSubmission could be used independently with CookieManager
     */
    public UrlSubmission(final CookieManager cookieManager, final URL url) {
        // The url may be null here, but submit throws IllegalArgumentException until setUrl gives
        // one.
        this.cookieManager = cookieManager;
        this.url = url;
        maxRedirects = UrlSubmission.MAX_REDIRECTS;
        params = new ArrayList(5);
        properties = new Properties();
        // Sets a JVM-wide system property and registers a security provider for each new instance;
        // hasSsl ends up true only if neither step throws, and any Throwable, such as a missing
        // provider class, is swallowed and leaves it false.
        try {
            /* let Java handle the https protocol */
            System.getProperties()
                    .setProperty("java.protocol.handler.pkgs",
                            "com.sun.net.ssl.internal.www.protocol");
            Provider securityProvider = null;

            /* install https security provider */
            securityProvider = new Provider();
            Security.addProvider(securityProvider);
            hasSsl = true;
        } catch (Throwable t) {
            // Ignore
        }
    }

    public boolean supportSsl() {
        return hasSsl;
    }

    public void setUrl(final URL url) {
        this.url = url;
    }

    public URL getUrl() {
        return this.url;
    }

    public URL getRedirectUrl() {
        return redirectUrl;
    }

    public void addParam(final String name, final String value) {
        addParam(new ParamValue(name, value));
    }

    public boolean removeParam(final String name, final String value) {
        final int index = params.indexOf(new ParamValue(name, value));
        if (index != -1) {
            params.remove(index);
            return true;
        } else {
            // Removes only the first pair whose name matches, whatever its value, and then returns
            // true.
            for (int i = 0; i < params.size(); i++) {
                if (((ParamValue) params.get(i)).name.equals(name)) {
                    params.remove(i);
                    return true;
                }
            }
        }
        return false;
    }

    public synchronized void addParam(final ParamValue pv) {
        params.add(pv);
    }

    public synchronized void addProperty(final String name, final String value) {
        properties.put(name, value);
    }

    public synchronized void removeProperty(final String name) {
        properties.remove(name);
    }

    /**
     * Builds the Cookie header the manager would send to the current url; it returns null when no
     * manager was given.
     */
    public synchronized String getCookies() {
        if (cookieManager == null) {
            return null;
        }
        return cookieManager.getCookieHeaderForURL(url);
    }

    /**
     * headers keeps one value per key, so each distinctly cased set-cookie key gives only its last
     * value here. submit, by contrast, passes every Set-Cookie value to the cookie manager as it
     * reads them.
     */
    public synchronized String[] getCookiesReturned() {
        if (headers == null) {
            return new String[] {};
        }
        final Vector v = new Vector();
        for (final Enumeration e = headers.keys(); e.hasMoreElements();) {
            final String name = (String) e.nextElement();
            final String value = headers.getProperty(name);
            if (name.equalsIgnoreCase("set-cookie")) {
                v.add(value);
            }
        }
        final String[] cookies = new String[v.size()];
        v.copyInto(cookies);
        return cookies;
    }

    /**
     * These are system properties, so they affect every HTTPS connection in the JVM, not just this
     * instance.
     */
    public synchronized void setProxy(final String host, final int port) {
        System.getProperties().setProperty("https.proxyHost", host);
        System.getProperties().setProperty("https.proxyPort",
                String.valueOf(port));
    }

    /**
     * Installs a JVM-wide default authenticator that answers every password request with this user
     * and password.
     */
    public void setAuthenticator(final String user, final String password) {
        setAuthenticator(new java.net.Authenticator() {
            protected java.net.PasswordAuthentication getPasswordAuthentication() {
                return new java.net.PasswordAuthentication(user, password
                        .toCharArray());
            }
        });
    }

    public synchronized void setAuthenticator(final Authenticator auth) {
        Authenticator.setDefault(auth);
    }

    public synchronized void clearParameters() throws java.io.IOException {
        params.clear();
    }

    /**
     * Keeps the cookie manager, method, last response headers and strip setting; only url, params
     * and extra headers are cleared.
     */
    public synchronized void reset() throws java.io.IOException {
        maxRedirects = UrlSubmission.MAX_REDIRECTS;
        url = null;
        params.clear();
        properties.clear();
    }

    public synchronized InputStream submit() throws java.io.IOException {
        return submit(false);
    }

    public synchronized InputStream submit(final boolean redirected)
            throws java.io.IOException {
        try {
            if (url == null) {
                throw new IllegalArgumentException(
                        "UrlSubmmission.submit() no url specified");
            }
            // Set before any request so that redirectUrl names the target even if the request then
            // fails.
            redirectUrl = url;
            // Each redirect takes one from maxRedirects, and each new submit restores it.
            if (!redirected) {
                maxRedirects = UrlSubmission.MAX_REDIRECTS;
            }
            // With a budget of 20, the first request runs at 20 and each redirect takes one, so
            // redirected requests run at 19 down to 1. The original plus 19 redirected requests
            // are sent, and the 20th Location ends in this IOException.
            if (maxRedirects <= 0) {
                throw new java.io.IOException("Too many redirects " + url);
            }

            final HttpURLConnection connection = (HttpURLConnection) this.url
                    .openConnection();

            /* no user interaction on this connection */
            connection.setAllowUserInteraction(false);

            /*
             * connection should stop following redirects when required, this
             * class does redirection
             */
            HttpURLConnection.setFollowRedirects(false);

            /* set request method */
            if (method != null && method.length() > 0) {
                // Without an explicit method, writing the parameter body later makes the JDK send
                // the request as a POST.
                connection.setRequestMethod(method);
            }
            if (params.size() > 0) {
                connection.setDoInput(true); /* read the response */
                connection.setDoOutput(true); /* write the parameters */
                connection.setUseCaches(false);
                // This is set before the extra headers, so a property named Content-Type replaces
                // it.
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
            }

            /* set request headers */
            for (final Enumeration e = properties.propertyNames(); e
                    .hasMoreElements();) {
                // Each extra header is copied onto every request in the chain, including
                // redirected ones.
                final String name = (String) e.nextElement();
                connection.setRequestProperty(name, properties
                        .getProperty(name));
            }

            /* add cookies to request header */
            if (cookieManager != null) {
                final String cookies = cookieManager
                        .getCookieHeaderForURL(this.url);
                if (cookies != null && cookies.length() > 0) {

                    // This is set after the extra headers, so the manager's cookies replace any
                    // Cookie property.
                    connection.setRequestProperty("Cookie", cookies);
                }
            }

            /* submit the URL connection */
            if (params.size() > 0) {
                final BufferedOutputStream out = new BufferedOutputStream(
                        connection.getOutputStream());

                // Names are written as given and only values are URL-encoded as UTF-8. For
                // example, pairs q="a b" and n="" give the body q=a+b&n=; the body is then turned
                // into bytes with the platform default charset.
                final StringBuffer content = new StringBuffer();
                for (int i = 0; i < params.size(); i++) {
                    if (i > 0) {
                        content.append('&');
                    }
                    final ParamValue pv = (ParamValue) params.get(i);
                    content.append(pv.name);
                    content.append('=');
                    if (pv.value != null && pv.value.length() > 0) {
                        content.append(URLEncoder.encode(pv.value, "UTF-8"));
                    }
                }
                out.write(content.toString().getBytes());
                out.flush();
                out.close();
            }

            headers = new Properties();
            // Starts at 1 because index 0 holds the status line, whose key is null; the first null
            // key after that ends the loop.
            for (int i = 1;; i++) {
                final String name = connection.getHeaderFieldKey(i);
                if (name == null) {
                    break;
                }
                final String value = connection.getHeaderField(i);
                headers.setProperty(name, value);

                /* store returned cookies in the cookie manager */
                if (name.equalsIgnoreCase("set-cookie")
                        && cookieManager != null && value != null
                        && value.length() > 0) {

                    // Cookies are recorded against the url that answered, before any redirect
                    // changes url.
                    cookieManager.addCookieFromHeader(value, this.url);
                }
            }

            contentType = connection.getContentType();

            /* get the returned data stream */
            final InputStream stream = connection.getInputStream();
            // The input stream was opened before the code is read, so every non-success path below
            // closes it.
            code = 0;

            this.code = code = connection.getResponseCode();
            // Any code outside 200 to 299 is either a redirect with a Location header or an
            // IOException.
            if (code < (int) HttpURLConnection.HTTP_OK || code >= 300) {
                if (code >= 300 && code <= 399
                        && connection.getHeaderField("location") != null) {
                    String redirect = connection.getHeaderField("location");
                    if (stripParamsUponRedirect) {
                        final int query = redirect.indexOf("?");
                        if (query != -1) {
                            redirect = redirect.substring(0, query);
                        }
                    }
                    // A Location starting with http:// or https:// is treated as absolute;
                    // otherwise it is appended to the scheme and host of the current url.
                    if (redirect.startsWith("http://") || redirect.startsWith("https://")) {
                        this.url = new URL(redirect);
                    } else {
                        final String u = this.url.toString();
                        int index = u.indexOf("/", 8);
                        if (index == -1) {
                            index = u.length();
                        }
                        redirect = u.substring(0, index) + redirect;
                        if (UrlSubmission.debug) {
                            System.out
                                    .println("-----------------------Redirecting from\n\t\t"
                                            + this.url + "\n\t\t" + redirect);
                        }
                        this.url = new URL(redirect);
                    }
                    try {
                        stream.close();
                    } catch (final Exception ignore) {
                    }
                    try {
                        connection.disconnect();
                    } catch (final Exception ignore) {
                    }
                    // The old connection is closed before the recursion, so only the final stream
                    // is left open.
                    maxRedirects--;
                    // The recursion re-sends the same params and headers to the new url, except
                    // that a POST answered with 302 or 303 is followed by a GET without the
                    // params; the method and params are kept for the next submit.
                    if ((code == HttpURLConnection.HTTP_MOVED_TEMP
                            || code == HttpURLConnection.HTTP_SEE_OTHER)
                            && "POST".equals(connection.getRequestMethod())) {
                        final String postMethod = method;
                        final ArrayList postParams = params;
                        method = "GET";
                        params = new ArrayList();
                        // The finally block restores the POST method and params even when the
                        // redirected submit throws.
                        try {
                            return submit(true);
                        } finally {
                            method = postMethod;
                            params = postParams;
                        }
                    }
                    return submit(true);
                } else {
                    stream.close();
                    throw new java.io.IOException(
                            "Unexpected response code " + code);
                }
            }
            // After the redirects, this is the url that finally answered with a success code.
            redirectUrl = connection.getURL();
            return stream;
        } catch (final java.net.ConnectException cx) {
            if (UrlSubmission.debug) {
                System.out.println("Failed to connect to " + url);
            }
            cx.printStackTrace();
            // The new exception names the url being tried at that moment, which may be a redirect
            // target; the original is only printed.
            throw new java.net.ConnectException("Failed to connect to " + url);
        }
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * Writes the stream line by line using the default charset and then closes it; errors are
     * printed, not thrown.
     */
    public void print(final InputStream stream) {
        try {
            final BufferedReader reader = new BufferedReader(
                    new InputStreamReader(stream));
            String line = null;
            while ((line = reader.readLine()) != null) {
                System.out.println(line);
            }
            reader.close();
        } catch (final Throwable t) {
            t.printStackTrace();
        }
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(final String method) {
        this.method = method;
    }

    public Properties getHeaders() {
        return headers;
    }

    /**
     * Returns the next double-quoted text after name="paramName". For example, with paramName id
     * and the text <input name="id" value="42">, it gives 42. It returns null if the name or
     * either quote is missing.
     */
    public static String parseParam(final String paramName,
            final String params) {
        final String start = "name=\"" + paramName + "\"";
        final int i = params.indexOf(start);
        if (i == -1) {
            return null;
        }
        // Finds the quote that opens the next attribute value, whichever attribute that is.
        final int from = params.indexOf("\"", i + start.length());
        if (from == -1) {
            return null;
        }
        final int to = params.indexOf("\"", from + 1);
        if (to == -1) {
            return null;
        }
        return params.substring(from + 1, to);
    }

    /**
     * Params are joined unencoded, as name=value pairs, and url must be set or this throws.
     */
    public String toString() {
        final String params = getParamsAsString();
        if (params.length() > 0) {
            return url.toString() + "?" + params;
        } else {
            return url.toString();
        }
    }

    protected String getParamsAsString() {
        final StringBuffer content = new StringBuffer();
        for (int i = 0; params != null && i < params.size(); i++) {
            content.append(params.get(i));
            if (i != params.size() - 1) {
                content.append('&');
            }
        }
        return content.toString();
    }

    public int getErrorCode() {
        return code;
    }

    public boolean isStripParamsUponRedirect() {
        return stripParamsUponRedirect;
    }

    public void setStripParamsUponRedirect(
            final boolean stripParamsUponRedirect) {
        this.stripParamsUponRedirect = stripParamsUponRedirect;
    }

    /**
     * Arguments after the URL are taken in name and value pairs; with an even count, the last lone
     * name is ignored.
     */
    public static void main(final String[] argv) {
        if (argv.length < 1) {
            System.err.println("Usage: " + UrlSubmission.class.getName()
                    + " URL parmN valueN ...");
            System.exit(1);
        }
        try {
            final UrlSubmission us = new UrlSubmission(new URL(argv[0]));
            for (int i = 1; i < argv.length - 1; i += 2) {
                us.addParam(argv[i], argv[i + 1]);
            }
            us.print(us.submit());
        } catch (final Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Debug printing is on only when the named system property equals exactly true at class load.
     */
    protected static boolean debug = System.getProperty("plexlotto.debug",
            "false").equals("true");
}

package com.telnorix.web;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLEncoder;
import java.security.Security;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import java.util.Base64;

/**
 * This class submits POST/GET request to the given target URL and returns its
 * InputStream with the following features:
 * 1- redirect follow, 2- cookie handling, 3- HTTP basic authentication, 4- SSL,
 * 5- ability to add properties and parameters 6 - ability to set proxy host/port
 * 
 */
public class UrlSubmission {

	/**
	 * Two values are equal when their names match, whatever their values, so indexOf and remove
	 * match on name alone.
	 */
	public static class ParamValue {
		public final String name;
		public final String value;

		public ParamValue(String name, String value) {
			if (name == null) {
				throw new IllegalArgumentException("No name specified!");
			}
			if (value == null) {
				throw new IllegalArgumentException("No value specified!");
			}
			this.name = name;
			this.value = value;
		}

		public int hashCode() {
			return name.hashCode();
		}

		public boolean equals(Object object) {
			// Passing an object that is not a ParamValue throws ClassCastException here instead of
			// returning false.
			ParamValue p = (ParamValue) object;
			return p != null && this.name.equals(p.name);
		}

		public String toString() {
			return name + "=" + value;
		}
	}

	public UrlSubmission() {
		this((CookieManager) null, (URL) null);
	}

	public UrlSubmission(URL url) {
		this((CookieManager) null, url);
	}

	public UrlSubmission(CookieManager manager) {
		this(manager, (URL) null);
	}

	public UrlSubmission(CookieManager manager, URL url) {
		/**
		 * Set-Cookie: name1=value1; expires=wed, 25-Jun-2002 17:00:00 gmt;
		 * domain=.some.dom; path=/; secure 1 2 3 4 5 6 7 8 1- cookie name 2-
		 * cookie name value 3- expires date 4- domain where the cookie is valid 5-
		 * path 6- domain attribute 7- flag for cgi url. . . . . . Several headers
		 * can be included in server response with key of Set-Cookie. The only
		 * mandatory field is name.
		 */
		this.cookieManager = manager;
		this.url = url;
		this.maxRedirects = MAX_REDIRECTS;
		// Params stay in insertion order and duplicates are allowed; the body sends them in that
		// order.
		this.params = new ArrayList<ParamValue>(5);
		this.properties = new Properties();
		// The SSL handler setup changes JVM-wide settings each time an instance is built (the JDK's
		// own TLS provider is always installed); if it fails, hasSsl stays false and construction
		// still goes on.
		try {
			System.getProperties().setProperty("java.protocol.handler.pkgs",
					"com.sun.net.ssl.internal.www.protocol");
			hasSsl = true;
		} catch (Throwable ex) {
			// may not get to set ssl - it's ok
		}
	}

	public boolean supportSsl() {
		return hasSsl;
	}
	
	public void setUrl(URL url) {
		this.url = url;
	}
	
	public URL getUrl() {
		return url;
	}

	public URL getRedirectUrl() {
		return redirectUrl;
	}

	public void addParam(String name, String value) {
		addParam(new ParamValue(name, value));
	}
	
	public boolean removeParam(String name, String value) {
		// Because equals compares names only, this removes the first param with that name whatever
		// value was passed, and the loop below finds nothing more.
		int index = this.params.indexOf(new ParamValue(name, value));
		if (index != -1) {
			this.params.remove(index);
			return true;
		}
		for (int i = 0; i < this.params.size(); i++) {
			ParamValue v = (ParamValue) this.params.get(i);
			if (v.name.equals(name)) {
				this.params.remove(i);
				return true;
			}
		}
		return false;
	}	

	public synchronized void addParam(ParamValue v) {
		this.params.add(v);
	}

	public synchronized void addProperty(String key, String value) {
		this.properties.put(key, value);
	}
	
	public synchronized void removeProperty(String key) {
		this.properties.remove(key);
	}

	/**
	 * @return cookies of the form name1=value1 separated by ;
	 */
	public synchronized String getCookies() {
		if (this.cookieManager != null) {
			return cookieManager.getCookieHeaderForURL(this.url);
		}
		return null;
	}

	/**
	 * @return "set-cookie" (s) headers returned by the server
	 */
	public synchronized String[] getCookiesReturned() {
		// Headers are null until the first submit, so this returns an empty array before then.
		if (this.headers == null) return new String[0];
		Vector cookies = new Vector();
		for (Enumeration e = headers.keys(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			String value = headers.getProperty(name);
			// Headers are stored in Properties keyed by name, so when several Set-Cookie headers
			// arrive only the last survives and at most one is returned.
			if (name.equalsIgnoreCase("set-cookie")) {
				cookies.add(value);
			}
		}
		String[] astCookies = new String[cookies.size()];
		cookies.copyInto(astCookies);
		return astCookies;
	}

	public synchronized void setProxy(String host, int port) {
		// Only the https proxy system properties are set, and they apply to the whole JVM, not
		// just to this instance.
		System.getProperties().setProperty("https.proxyHost", host);
		System.getProperties().setProperty("https.proxyPort", String.valueOf(port));
	}
	
	public void setAuthenticator(final String user, final String passwd) {
		setAuthenticator(new Authenticator() {
			public PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(user, passwd
						.toCharArray());
			}
		});
	}

	public synchronized void setAuthenticator(Authenticator auth) {
		// This replaces the JVM-wide default Authenticator, so every connection in the process is
		// affected.
		Authenticator.setDefault(auth);
	}

	public synchronized void clearParameters() throws IOException {
		this.params.clear();
	}

	public synchronized void reset() throws IOException {
		this.maxRedirects = MAX_REDIRECTS;
		this.url = null;
		this.params.clear();
		this.properties.clear();
	}

	public synchronized InputStream submit() throws IOException {
		return submit(false);
	}

	public synchronized InputStream submit(boolean redirect) throws IOException {
		try {

			if (this.url == null) {
				throw new IllegalArgumentException(
						"UrlSubmmission.submit() no url specified");
			}
			// redirectUrl keeps the URL being tried and is replaced by the final connection URL
			// once the answer is 2xx.
			this.redirectUrl = this.url;

			// Each redirect uses up one of MAX_REDIRECTS (20) and the count is restored at the
			// start of each submit, so one submit allows 20 redirects.
			if (!redirect) {
				this.maxRedirects = MAX_REDIRECTS;
			}
			if (this.maxRedirects <= 0) {
				throw new IOException("Too many redirects " + this.url);
			}

			HttpURLConnection http = (HttpURLConnection) this.url
					.openConnection();

			String proxyUser = System
					.getProperties().getProperty("http.proxyUser");
			String proxyPassword = System.getProperties()
					.getProperty("http.proxyPassword");
			if (proxyUser != null && proxyUser.length() > 0 && proxyPassword != null && proxyPassword.length() > 0) {
				Base64.Encoder base64encoder = Base64.getMimeEncoder(76, new byte[]{'\n'});
				String authStr = base64encoder.encodeToString((proxyUser + ":" + proxyPassword)
						.getBytes());
				http.setRequestProperty("Proxy-Authorization","Basic " + authStr);
			}
			http.setAllowUserInteraction(false);
			// Redirects are followed by hand below so cookies can be recorded at each hop; this
			// call is static and sets the flag for every HttpURLConnection in the JVM.
			http.setFollowRedirects(false); // we'll do it ...
			
			// The method is set whenever one is given; the form content type is only set when
			// there are params.
			if (this.method != null && this.method.length() > 0) {
				http.setRequestMethod(this.method);
			}
			if (this.params.size() > 0) {
				http.setDoInput(true);
				http.setDoOutput(true);

				// we don't use caches
				http.setUseCaches(false);
				// cgi forms need this
				http.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
			}
			// set all properties on http
			for (Enumeration e = this.properties.propertyNames(); e
					.hasMoreElements();) {
				String key = (String) e.nextElement();
				http.setRequestProperty(key, this.properties.getProperty(key));
			}

			if (this.cookieManager != null) {
				String cookie = this.cookieManager.getCookieHeaderForURL(this.url);
				if (cookie != null && cookie.length() > 0) {
					http.setRequestProperty("Cookie", cookie);
				}
			}

			// Opening the output stream sends the request, so every header has to be set above
			// this point.
			if (this.params.size() > 0) {
				BufferedOutputStream out = new BufferedOutputStream(http.getOutputStream());
				StringBuffer buff = new StringBuffer();
				for (int i = 0; i < this.params.size(); i++) {
					if (i > 0) {
						buff.append('&');
					}

					ParamValue v = (ParamValue) this.params.get(i);
					buff.append(v.name);
					buff.append('=');

					// let's allow expressions where value is not provided but
					// name is still used, e.g. ?prompt, etc.
					if (v.value != null && v.value.length() > 0) {
						buff.append(URLEncoder.encode(v.value, "UTF-8"));
					}
				}
				String str = buff.toString();
				// The bytes use the platform default charset, which is fine because the values are
				// already URL-encoded ASCII; names are sent as given without encoding.
				out.write(str.getBytes());
				out.flush();
				out.close();
			}
			this.headers = new Properties();
			// Header index 0 is the status line with no key, so counting starts at 1 and stops at
			// the first missing key.
			for (int x = 1;; ++x) {
				String headerKey = http.getHeaderFieldKey(x);
				if (headerKey == null) {
					break;
				}
				String headerValue = http.getHeaderField(x);
				this.headers.setProperty(headerKey, headerValue);
				if (headerKey.equalsIgnoreCase("set-cookie")
						&& this.cookieManager != null && headerValue != null) {
					if (headerValue != null && headerValue.length() > 0) {
						// Cookies are recorded against the URL of this hop, before url is moved to
						// the redirect target.
						this.cookieManager.addCookieFromHeader(headerValue, this.url);
					}
				}
			}
			if (this.params.size() > 0) {
			}
			this.contentType = http.getContentType();
			// getInputStream throws IOException for 4xx and 5xx codes, so only 2xx and 3xx codes
			// get to the check below.
			InputStream in = http.getInputStream();

			this.code = 0;
			if ((this.code = http.getResponseCode()) < HttpURLConnection.HTTP_OK
					|| this.code >= HttpURLConnection.HTTP_MULT_CHOICE) {
				// Any 300 to 399 code with a Location header is treated as a redirect; others
				// fall through to the error below.
				if (this.code >= HttpURLConnection.HTTP_MULT_CHOICE
						&& this.code <= 399 && http.getHeaderField("location") != null) {
					// redirect
					String location = http.getHeaderField("location");
					if (stripParamsUponRedirect) {
						int query = location.indexOf("?");
						if (query != -1) {
							location = location.substring(0, query);
						}
					}
					// A Location that starts with http:// or https:// is taken as absolute;
					// otherwise it is added to the scheme and host of the current URL.
					if (location.startsWith("http://") || location.startsWith("https://")) {
						this.url = new URL(location);
					} else {
						String urlStr = this.url.toString();
						int from = urlStr.indexOf('/', "https://".length());
						if (from == -1) {
							from = urlStr.length();
						}
						String baseUrl = urlStr.substring(0, from);
						String location2 = baseUrl + location;
						if (debug)
							System.out.println("-----------------------Redirecting from\n\t\t"
									+ this.url + "\nto\n\t\t" + location2);
						this.url = new URL(location2);
					}
					try {
						in.close();
					} catch (Exception ex) {
						// ignore
					}
					try {
						http.disconnect();
					} catch (Exception ex) {
						// ignore
					}
					this.maxRedirects--;
					// The redirected request resends the same params and method to the new URL,
					// except that a POST answered with 302 or 303 is followed by a GET without
					// them; the method and params are kept for the next submit.
					if ((this.code == HttpURLConnection.HTTP_MOVED_TEMP
							|| this.code == HttpURLConnection.HTTP_SEE_OTHER)
							&& "POST".equals(http.getRequestMethod())) {
						String postMethod = this.method;
						ArrayList postParams = this.params;
						this.method = "GET";
						this.params = new ArrayList();
						try {
							return submit(true);
						} finally {
							this.method = postMethod;
							this.params = postParams;
						}
					}
					return submit(true);
				} else {
					in.close();
					throw new IOException("Unexpected response code "
							+ this.code);
				}
			} else {
				this.redirectUrl = http.getURL();
			}

			return in;
		} catch (ConnectException ce) {
			if (debug) {
				System.out.println("Failed to connect to " + this.url);
			}
			ce.printStackTrace();
			throw new ConnectException("Failed to connect to " + this.url);
		}
	}

	public String getContentType() {
		return this.contentType;
	}

	public void print(InputStream in) {
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(in));
			for (String line = null; (line = r.readLine()) != null;) {
				System.out.println(line);
			}
			r.close();
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

	public String getMethod() {
		return this.method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public Properties getHeaders() {
		return this.headers;
	}

	/**
	 * parses parameter from http source
	 * 
	 * @param param
	 * @param source
	 * @return - parameter value
	 */
	public static String parseParam(String param, String source) {
		// This finds the first quoted value after name="param", for example param q in name="q"
		// value="hi" gives hi; null when no match.
		String ndx = "name=\"" + param + "\"";
		int start = source.indexOf(ndx);
		if (start == -1) {
			return null;
		}
		start = source.indexOf("\"", start + ndx.length());
		if (start == -1) {
			return null;
		}
		start = start + 1;
		int end = source.indexOf("\"", start);
		if (end == -1) {
			return null;
		}
		return source.substring(start, end);
	}

	public String toString() {
		String paramString = getParamsAsString();

		if (paramString.length() > 0) {
			// Params are shown in name=value form without encoding, so this string is for reading
			// only and is not a request URL.
			return this.url.toString() + "?" + paramString;
		} else {
			return this.url.toString();
		}
	}

	protected String getParamsAsString() {
		StringBuffer b = new StringBuffer();

		for (int i = 0; this.params != null && i < this.params.size(); i++) {
			b.append(this.params.get(i));
			if (i != this.params.size() - 1) {
				b.append('&');
			}
		}
		return b.toString();
	}

	public int getErrorCode() {
		return this.code;
	}

	public boolean isStripParamsUponRedirect() {
		return stripParamsUponRedirect;
	}

	public void setStripParamsUponRedirect(boolean stripParamsUponRedirect) {
		this.stripParamsUponRedirect = stripParamsUponRedirect;
	}

	public static void main(String[] args) {
		if (args.length < 1) {
			System.err
					.println("Usage: " + UrlSubmission.class.getName() + " URL parmN valueN ...");
			System.exit(1);
		}

		try {
			UrlSubmission u = new UrlSubmission(new java.net.URL(args[0]));
			// Arguments after the URL are taken in name-value pairs, and an unpaired last one is
			// ignored.
			for (int i = 1; i < args.length - 1; i += 2) {
				u.addParam(args[i], args[i + 1]);
			}
			InputStream in = u.submit();
			u.print(in);
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

	public static final int MAX_REDIRECTS = 20;

	protected URL redirectUrl;

	protected URL url;

	protected CookieManager cookieManager;

	protected Properties properties;

	protected Properties headers;

	protected ArrayList params;

	protected boolean hasSsl;

	protected String method;

	protected String contentType;

	protected int maxRedirects;

	protected int code;

	protected boolean stripParamsUponRedirect;
	
	protected static boolean debug = (System.getProperty("plexlotto.debug",
			"false").equals("true"));
}

package com.telnorix.domain.util;
import com.telnorix.domain.DomainMain;
import com.telnorix.util.DnsUtil;
import com.telnorix.util.StringHelper;
import com.telnorix.web.UrlSubmission;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DomainHelper {
	protected static String sid;
	protected static String cid;
	protected static boolean isDebug = System.getProperty("plexlotto.debug",
			"false").equals("true");
	static Class class$com$telnorix$domain$util$DomainHelper;

	public static class CrawlEntry implements Serializable {
		public final String category;
		public final ArrayList links;

		public CrawlEntry(String category, ArrayList links) {
			this.category = category;
			this.links = links;
		}

		/**
		 * Equality compares only the category hash codes. Two entries with different categories
		 * that share a hash count as equal, and o must not be null.
		 */
		public int hashCode() {
			return category.hashCode();
		}

		public boolean equals(Object o) {
			return hashCode() == o.hashCode();
		}

		/**
		 * This keeps links free of duplicates by using equals, at linear cost per add.
		 */
		public void add(String link) {
			if (links.indexOf(link) == -1)
				links.add(link);
		}

		public String toString() {
			StringBuffer sb = new StringBuffer((category + ":\r\n"));
			for (Iterator it = links.iterator(); it.hasNext();) {
				String link = (String) it.next();
				sb.append("  " + link);
			}
			return sb.toString();
		}
	}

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
					// The check runs before any wait, so the first call with retries 0 may sleep
					// and retry through retries 6 before throwing.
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
				// A line with an "<ol start=" or "<ul>" marker opens a result section. Link lines
				// are only collected after at least one marker has been seen, so a page with no
				// marker yields an empty array.
				if (line.indexOf("<ol start=") != -1 || line.indexOf("<ul>") != -1) {
					secCount++;
					continue;
				}
				if (secCount > 0) {
					// Only a line that starts with "<li>" and does not also end with it is a link
					// line. The first double-quoted value on that line is taken as the link.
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
						int ind = link.indexOf(':');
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
			long cost = System.currentTimeMillis() - start;
			// Only calls slower than 60000 ms (one minute) are logged, and this runs on the
			// success path as well as on a throw.
			if (cost > 60000) {
				DomainMain.getInstance().debug("getLinksFromDmoz(" + url
						+ ") took " + cost + " MILLIS");
			}
		}
	}

	/**
	 * Reads category lines from the bundled yahoo.txt. It skips lines numbered below processLines,
	 * so processing starts at line processLines, numbered from 1. Hosts with no MX and no SOA
	 * admin are collected, grouped by category line.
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
				// lineNo has already been incremented, so the first line is 1 and passing 0 or 1
				// skips nothing.
				if (lineNo < processLines) {
					continue;
				}
				line = StringHelper.trimWhitespace(line);
				if (line.length() == 0) {
					continue;
				}
				try {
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
							// An MX record counts the same as an SOA admin. The SOA is only looked
							// up when no MX is found, and lookup failures count as not found.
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
					// An IOException whose text contains "999" skips the line without counting it
					// toward maxDomains. Any other IOException is counted, and the loop goes on.
					if (ue.toString().indexOf("999") != -1) {
						continue;
					}
				}
				totalProcessed++;
				// The break happens only once totalProcessed passes maxDomains, so maxDomains + 1
				// lines are processed. A maxDomains of 0 still processes one line.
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
	 * This is the same as crawlYahooDir but uses the bundled dmoz.txt and getLinksFromDmoz,
	 * starting each page at retry count 0.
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
						// This uses lastIndexOf, unlike the Yahoo crawl, so only the last path
						// segment is cut: "a.b/c/d" becomes "a.b/c".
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
	 * When debug is set, a plain UrlSubmission is used. Otherwise an HttpCache sharing
	 * DomainMain's cookie manager is used. Both get the same browser-like headers.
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
		subm.addProperty("accept-encoding", "gzip, deflate");
		subm.addProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		subm.setMethod("POST");
		subm.setUrl(new URL(url));
		return subm;
	}

	/**
	 * This always builds a plain UrlSubmission, whatever the debug flag, so these requests never
	 * go through HttpCache.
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
	 * The sid is fetched once and then cached in a static field for the life of the class. It uses
	 * the current cid, which may still be null if deletedDomainsCid has not run.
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
			// Lowercasing lets the "sid" match ignore case. The value is taken from the digits
			// only, so any digits elsewhere on the two lines join it.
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
		// The sid stays null only when no line holds "sid". A match with no digits leaves an empty
		// sid, which is then cached.
		if (sid == null) {
			throw new IllegalArgumentException("Unable to find sid, cid " + cid
					+ ";" + extra);
		}
		return sid;
	}

	/**
	 * The cid is cached statically after the first successful parse.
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
				// The cid is the text between the "/?cid=" link prefix and the next double quote.
				// If that quote is missing, substring throws an exception.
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
	 * A missing or unparseable value means 0, as decided by the two-argument overload.
	 */
	protected static int parseInt(String val) {
		return parseInt(val, 0);
	}

}

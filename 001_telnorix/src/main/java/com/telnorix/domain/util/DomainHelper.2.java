package com.telnorix.domain.util;

import com.telnorix.domain.DomainEntry;
import com.telnorix.domain.DomainMain;
import com.telnorix.util.StringHelper;
import com.telnorix.util.holder.IntegerHolder;
import com.telnorix.web.UrlSubmission;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DomainHelper {
	protected static String sid;
	protected static String cid;
	/**
	 * Read once when the class loads, so changing the system property later has no effect.
	 */
	protected static boolean isDebug = System.getProperty("plexlotto.debug", "false").equals("true");
	public static final SimpleDateFormat dateF = new SimpleDateFormat("MM-dd-yy");

	protected static int getInt(Object o) {
		return (Integer) o;
	}

	public static DomainEntry[] deletedDomains(String sdz, String str1,
			int start, int requestedCount, boolean bdz0, boolean bdz1,
			boolean bdz2, boolean bdt1, boolean bdt2,
			boolean bdt3, int db, boolean xd, boolean xh, int lctNum,
			IntegerHolder count, TaskAborter aborter) throws IOException {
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
						"http://www.deleteddomains.com/search.shtml?cid=" + cid);
			ArrayList stuff = new ArrayList();
			connection.addParam("cid", cid);
			connection.addParam("sid", sid);
			// Only 0, 1, 7, 30 and 60 are passed through. Any other value, including a negative
			// one, is sent as 0.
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
			// Fetches in blocks of 100 while start and the returned-row offset advance together;
			// requestedCount may shrink inside the loop once the site reports its total, which
			// ends the loop early. With start 0 and requestedCount 250, three requests go out,
			// with s at 0, 100 and 200.
			for (int i = 0, s = start, pg = 0; i < requestedCount; i += 100, s += 100, pg++) {
				if (aborter != null && aborter.isAbort()) {
					throw new AbortException("Search for deleted/onhold aborted");
				}
				if (s > 0) {
					int page = (s / 20) - 1;
					connection.addParam("nextpage", "Next Page >>");
					connection.removeParam("s", "");
					connection.addParam("s", String.valueOf(s + 1));
					// A loop that begins at start 0 reaches this branch first with pg 1, so the
					// first follow-up request sends -99 instead of a computed offset.
					if (pg == 1) { // first sub page
						connection.addParam("sp", "-99");
					} else {
						// From the second sub page on, sp is one more than 100 per earlier sub
						// page after the first. For example, pg 3 gives 101 and pg 4 gives 201.
						int ns = (100 * (pg - 2)) + 1;
						connection.removeParam("sp", "");
						connection.addParam("sp", String.valueOf(ns));
					}
					connection.removeParam("rf", "");
					// Sends back the total parsed from the first page. When start is above zero,
					// no first page is read, so -1 is sent.
					connection.addParam("rf", String.valueOf(foundCount));
					// delete unwanted params
					connection.removeParam("dz", "");
					connection.removeParam("dt", "");
					connection.removeParam("stt1", "");
					if (str1 == null || str1.length() == 0) {
						connection.removeParam("str2", "");
					}
					connection.removeParam("stt2", "");
					connection.removeParam("lct", "");
					connection.removeParam("lc", "");
					connection.removeParam("xd", "");
					connection.removeParam("xh", "");

				} else { // First page
					// dz is only 0, 1 or 2 when exactly one of the three flags is set. No flags,
					// or more than one, sends -1.
					if (bdz0 && !bdz1 && !bdz2) {
						connection.addParam("dz", "0");
					} else if (bdz1 && !bdz0 && !bdz2) {
						connection.addParam("dz", "1");
					} else if (bdz2 && !bdz0 && !bdz1) {
						connection.addParam("dz", "2");
					} else {
						connection.addParam("dz", "-1");
					}
					// bdt2 alone maps to 1 and bdt1 alone maps to 2. Both set, or neither, sends
					// 0.
					if (bdt2 && !bdt1) {
						connection.addParam("dt", "1");
					} else if (bdt1 && !bdt2) {
						connection.addParam("dt", "2");
					} else {
						connection.addParam("dt", "0");
					}
					connection.addParam("str1", sdz);
					connection.addParam("stt1", "1");
					if (str1 != null && str1.length() != 0) {
						connection.addParam("str2", str1);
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
				int hPos = 0;
				while ((line = friendlyIn.readLine()) != null) {
					if (aborter != null && aborter.isAbort()) {
						throw new AbortException(
								"Search for deleted/onhold aborted");
					}
					// A page carrying the site's home title means the search was not accepted, so
					// the call fails instead of returning an empty list.
					if (line
							.indexOf("<title>DeletedDomains.com: The ultimate source for deleted and onhold domains</title>") != -1) {
						// error
						throw new RuntimeException("Internal Error: Search Failed");
					}
					// A matching row is followed by two more lines: the second holds the domain as
					// the text after the last quote and bracket, and the third holds the status
					// and date. These reads assume the lines exist, so a truncated row throws
					// NullPointerException.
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
						// The date is the fourth token for ON HOLD rows and the third for DELETED
						// rows, after splitting on spaces, parentheses and commas. It is parsed as
						// MM-dd-yy.
						if (dateStr.indexOf("ON HOLD") != -1) {
							isHold = true;
							String tokens[] = StringHelper.split(dateStr,
									" (),");
							domainDate = tokens[3];
							// dateF is a shared static SimpleDateFormat, so parsing from several
							// threads at once can produce wrong dates. A ParseException is wrapped
							// into an IOException by the last catch.
							Date d = dateF.parse(domainDate);
							// The second constructor argument is 1 for on-hold entries and 0 for
							// deleted ones.
							DomainEntry de = new DomainEntry(domain, 1, d
									.getTime());
							stuff.add(de);
							DomainMain.getInstance().debug("*******DomainHelper.deletedDomains() H " + stuff.size() + ": " + de.toShortString());
						} else if (dateStr.indexOf("DELETED") != -1) {
							String tokens[] = StringHelper.split(dateStr,
									" (),");
							domainDate = tokens[2];
							Date d = dateF.parse(domainDate);
							DomainEntry de = new DomainEntry(domain, 0, d
									.getTime());
							stuff.add(de);
							DomainMain.getInstance().debug("*******DomainHelper.deletedDomains() D " + stuff.size() + ": " + de.toShortString());
						} else {
							throw new RuntimeException(
									"Internal Error: Failed to parse date ["
											+ domainDate + "] " + dateStr);
						}
					} else if (s == 0) {
						hPos = line.indexOf("<b>Found: ");
						if (hPos != -1) {
							int beginFoundPos = hPos + "<b>Found: ".length();
							int foundEndPos = line.indexOf(" ", beginFoundPos);
							// The total runs from the text after the marker up to the next space.
							// requestedCount is capped to it so no pages are fetched beyond what
							// exists, and a total of 0 ends the loop after this page.
							foundCount = parseInt(line.substring(
									beginFoundPos, foundEndPos));
							if (foundCount < requestedCount)
								requestedCount = foundCount;
							if (count != null)
								count.setValue(foundCount);
						}
					}
				}
				friendlyIn.close();
			}
			DomainEntry fetchedEntries[] = new DomainEntry[stuff.size()];
			for (int i = 0; i < fetchedEntries.length; i++) {
				fetchedEntries[i] = (DomainEntry) stuff.get(i);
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

	public static DomainEntry[] rtdeletedDomains(String sdz, String str1,
			int start, int requestedCount, boolean bdz0, boolean bdz1,
			boolean bdz2, boolean xd, boolean xh, int lctNum,
			IntegerHolder count, TaskAborter aborter) throws IOException {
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
			ArrayList stuff = new ArrayList();
			connection.addParam("cid", cid);
			connection.addParam("sid", sid);
			// The real-time search sends sid a second time under rtd.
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
					if (str1 == null || str1.length() == 0) {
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
					connection.addParam("str1", sdz);
					connection.addParam("stt1", "1");
					if (str1 != null && str1.length() != 0) {
						connection.addParam("str2", str1);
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
				// The raw page is collected only when ConfigManager debug is on, but it is printed
				// on an empty result under either debug flag.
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
						// The domain is the text between the close of the last font tag and the
						// next tag in the second line after the row start. Each missing marker
						// throws, so a layout change fails loudly.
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
							// The search starts one past domainIdx, so the domain name is always
							// at least one character long.
							int endIdx = line2.indexOf("<", domainIdx+1);
							if (endIdx == -1) {
								throw new IllegalArgumentException(
								"Internal Error parsing newly deleted list");
							} 
							String domain = line2.substring(domainIdx,endIdx);
							line = friendlyIn.readLine();
							String dateStr = StringHelper.html2text(line);
							String domainDate = null;
							boolean isHold = false;
							//Date isnt listed on realtime, we use current date.
							if (dateStr.indexOf("ON HOLD") != -1) {
								isHold = true;
								Date d = new Date();
								DomainEntry de = new DomainEntry(domain, 1, d
										.getTime());
								stuff.add(de);
								DomainMain.getInstance().debug("*******DomainHelper.deletedDomains() H " + stuff.size() + ": " + de.toShortString());
							} else if (dateStr.indexOf("DELETED") != -1) {
								Date d = new Date();
								DomainEntry de = new DomainEntry(domain, 0, d
										.getTime());
								stuff.add(de);
								DomainMain.getInstance().debug("*******DomainHelper.deletedDomains() D " + stuff.size() + ": " + de.toShortString());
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
					// This assignment is overwritten by the next row match before it is read.
					line1 = line;
				}
				friendlyIn.close();
				if ((stuff.size() == 0) && ConfigManager.getInstance().isDebug()) {
					DomainMain.getInstance().debug("DomainHelper.rtdeletedDomains: No newly deleted domains found in "+debugLog);
				} else if ((stuff.size() == 0) && isDebug) {
					System.out.println("DomainHelper.rtdeletedDomains: No newly deleted domains found in "+debugLog);
				}
				// An empty page stops further paging. The list is cumulative, so this only
				// triggers when no row has been found on any page so far.
				if (stuff.size() == 0) {
					break;
				}

			}
			DomainEntry fetchedEntries[] = new DomainEntry[stuff.size()];
			for (int i = 0; i < fetchedEntries.length; i++) {
				fetchedEntries[i] = (DomainEntry) stuff.get(i);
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
	
	
	public static String verio(String domainName) {
		String s = domainName.toUpperCase();
		// The split happens at the last dot, so a name without a dot throws
		// StringIndexOutOfBoundsException. For example, a.b.com gives A.B and COM.
		int dotIdx = s.lastIndexOf(".");
		return "http://hosting.verio.com/index.php?SCREEN=order_lookup_results&ACTION=BASKET_ADD&p=17&domain="
				+ s.substring(0, dotIdx) + "&tld=" + s.substring(dotIdx + 1);
	}

	public static String snapnames(String domainName) {
		String s = domainName.toLowerCase();
		return "http://www.snapnames.com/orderForm.jsp?dom=" + s;
	}

	public static String registryrocket(String domainName) {
		String s = domainName.toLowerCase();
		int dotIdx = s.lastIndexOf(".");
		return "https://www.registryrocket.com/check.asp?action=check&ec=YOUR_REGISTRYROCKET_EC&sld="
				+ s.substring(0, dotIdx) + "&tld=" + s.substring(dotIdx + 1);
	}

	public static String godaddy(String domainName) {
		int dotIdx = domainName.lastIndexOf(".");
		String name = domainName.substring(0, dotIdx);
		// Unlike the other link builders, this keeps the dot in the extension, and the name is
		// joined without an equals sign.
		String ext = domainName.substring(dotIdx);
		return "https://registrar.godaddy.com/register.asp?isc=&se=%2B&from_app=&mscssid=&pl_id=1&prog_id=GoDaddy&domainToCheck "
				+ name
				+ "&submitAPI=1&prevSelCount=&tld="
				+ ext.toUpperCase()
				+ "&domainIdx=0&currStep=1&checkAvail=0&Validate=0&isc=&isc=+from_app=&display=&cancelOingo=0&queryOingo=0&pl_id=1&mscssid=";
	}

	public static String[] whoisSearchDeletedDomains(String txt,
			int start, int requestedCount, TaskAborter aborter)
			throws IOException {
		try {
			ArrayList stuff = new ArrayList();
			// whois.net pages hold 20 results, so the offset steps by 20. Page numbering is
			// zero-based from the second page: s 20 gives page 0, and s 40 gives page 1.
			for (int i = 0, s = start; i < requestedCount; i += 20, s += 20) {
				StringBuffer getQueryString = new StringBuffer("?str="
						+ URLEncoder.encode(txt, "UTF-8") + "&");
				if (s > 0) {
					int page = (s / 20) - 1; // The site has 20 per page
					getQueryString.append("last_str="
							+ URLEncoder.encode(txt, "UTF-8") + "&pinc="
							+ URLEncoder.encode(" next &gt;&gt;", "UTF-8")
							+ "&page=" + page);
				}
				DomainMain.getInstance().debug(
						"DomainHelper.whoisSearchDeletedDomainsURL (" + txt
								+ ") URL " + getQueryString);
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
					// Only lines containing SCREEN= hold result links. Each link's domain and tld
					// parameters are joined as domain.tld, and duplicates across pages are
					// dropped.
					if (line.indexOf("SCREEN=") != -1) {
						int hPos = line.indexOf("<a href='");
						while (hPos != -1) {
							hPos = hPos + "<a href='".length();
							int ePos = line.indexOf("'", hPos);
							String url = line.substring(hPos, ePos);
							// If tld= is missing, tldPos is -1, so the substring starts at index 3
							// of the URL instead of throwing. A missing domain= behaves the same
							// way, starting at index 6.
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
						
							// The line is cut at the closing quote of the current link, so the
							// next search finds the following link on the same line.
							line = line.substring(ePos);
							hPos = line.indexOf("<a href='");
						}						
					}
				
				}
				friendlyIn.close();
				{
					// Pauses after every page, including the last, to space requests to the site.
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
}

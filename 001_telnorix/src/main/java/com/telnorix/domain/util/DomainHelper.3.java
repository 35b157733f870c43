package com.telnorix.domain.util;
import com.telnorix.domain.DomainMain;
import com.telnorix.web.UrlSubmission;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

/**
 * This class provides functionality needed to search and count domains.
 */
public class DomainHelper {
	/**
	 * Debug output is on only when the system property plexlotto.debug is exactly "true". Any
	 * other value, or no value, leaves it off.
	 */
	protected static boolean isDebug = System
			.getProperty("plexlotto.debug", "false").equals("true");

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

			// The three filters are exclusive. If several flags are set, expired wins over hold,
			// and hold wins over soon.
			if (isExpiredAll) {
				usub.addParam("expall", "on");
			} else if (isHoldAll) {
				usub.addParam("holdall", "on");
			} else if (isSoonAll) {
				usub.addParam("soonall", "on");
			}
			// Only 1, 7 and 30 are mapped. Any other window, including 0 or a negative value,
			// falls back to "monthly".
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
			// A maxsize of zero or less is sent as the default of 30.
			if (maxsize > 0) {
				usub.addParam("maxsize", String.valueOf(maxsize));
			} else {
				usub.addParam("maxsize", "30");
			}
			usub.addParam("Submit", "Search");

			DomainMain.getInstance().debug(
					"DomainHelper.etDeletedDomains(" + keyword + ") URL "
							+ usub);
			// The body is always read through GZIPInputStream, so this reader only works if the
			// response arrives gzip-compressed. An uncompressed response fails here with an
			// IOException.
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(new GZIPInputStream(usub
							.submit())));

			String line = null;
			// check to make sure we're not aborted
			if (aborter != null && aborter.isAbort()) {
				throw new AbortException(
						"Search for old-expired domains aborted");
			}

			// The page text is collected only while debugging, and only for the no-results
			// message. The buffer starts with a line break so the dump begins on its own line.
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
				// A result row is recognised only when the line starts with exactly two spaces and
				// "<tr>". Any change in indentation yields no results.
				if (line.startsWith("  <tr>") == false) {
					continue;
				}

				// the domain is on the line following the row start
				line = reader.readLine();
				if (line == null) {
					break;
				}

				// The line after a row start holds the domain. A missing line ends the scan
				// without an error.
				line = html2text(line);

				// Text without a dot is not a domain name and is skipped. Duplicates are also
				// dropped, so each name appears once.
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
			// The array keeps the order in which domains were first seen.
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
	public static String[] domainpodDeletedDomains(String keyword,
			int startPos, boolean isDotCom, boolean isDotNet,
			boolean isDotOrg, boolean isExpiredAll, boolean isHoldAll,
			boolean isSoonAll, int expirationwindow, boolean noNumbers,
			boolean noDashes, int maxsize, TaskAborter aborter)
			throws IOException {

		try {

			ArrayList domains = new ArrayList();

			// Same filters as etDeletedDomains, but it asks for plain text from this site.
			UrlSubmission usub = newPost("http://www.domainpond.com/scripts/search.pl");
			usub.addParam("search", keyword);
			usub.addParam("exclude", "");
			usub.addParam("max_results", "150");
			usub.addParam("minsize", "0");
			usub.addProperty("host", "www.domainpond.com:80");
			usub.addProperty("referer",
					"http://www.domainpond.com/search.htm");
			usub.addParam("textonly", "ON");
			// Accept-encoding is removed and the stream is read without GZIP. Keep these two steps
			// together.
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
					"DomainHelper.domainpodDeletedDomains(" + keyword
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

				// Every line of the text-only reply is kept after html2text, even blank ones, with
				// duplicates removed.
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
				// The first request with offset 0 asks for the first page. Page numbers are
				// zero-based from the second page on: offset 20 gives page 0, and offset 40 gives
				// page 1.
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
							// Six is the length of href=", so linkPos now points at the first
							// character of the URL.
							linkPos += 6;
							String domainWithLink = line.substring(linkPos,
									line.indexOf("\"", linkPos));
							// Drops any scheme so only the host part after "//" is stored.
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

				// Waits between page requests, not only between separate searches.
				ConfigManager.getInstance().waitBetweenSearches();
				// The offset moves with the loop, so later requests ask for the following pages.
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
			String tld = "COM";
			// The extension is matched by substring. Anything without "net" or "org" is checked as
			// COM.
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
					// Lines saying the name is taken are skipped, unless the same line offers
					// alternatives. In that case its links are still read.
					if (line.indexOf("is already registered") != -1) {
						if (line.indexOf("However, the following domain") != -1) {
						} else {
							continue;
						}
					}
					int pos = line.indexOf("<a href=\"");
					while (pos != -1) {
						// Nine is the length of <a href=".
						pos += 9;
						String url2 = line
								.substring(pos, line.indexOf("\"", pos));
						// The line is cut at the link's closing quote so the next search finds the
						// following link.
						line = line.substring(line.indexOf("\"", pos));
						int i = url2.indexOf("tld=");
						int j = url2.indexOf("&", i);
						if (j == -1) {
							j = url2.length();
						}
						// The four characters after the start of "tld=" are skipped. For example,
						// "...&tld=net&x" gives "net", so the domain becomes domain + ".net",
						// lower-cased.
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
			// A failure to fetch similar names is only logged. The names already found are still
			// returned.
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

		// Quotes are added only when the keyword neither starts nor ends with a quote, so a
		// half-quoted keyword is sent as given.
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
				// Reads the count from the first "AltaVista found" line and stops reading there.
				// If that marker is missing, the count is 0.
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

			// Result pages hold 10 entries. Page i is requested with stq=i, and the first page has
			// no stq.
			for (int i = 0; i < max; i += 10) {
				// without a site only the first page is needed for the count
				if (site == null || site.length() == 0) {
					// Without a site only the count matters, so the loop stops after the first
					// page.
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
					// The count is parsed only once, from the first page that shows it.
					if (score == -1) {
						int scoreIndex = line.indexOf(">AltaVista found ");
						if (scoreIndex != -1) {
							scoreIndex += ">AltaVista found ".length();
							score = parseInt(line.substring(scoreIndex, line
									.indexOf(" ", scoreIndex)));
							// Paging never goes past the number of results: max is lowered to the
							// count.
							if (max > score) {
								max = score;
							}
							if (site == null || site.length() == 0) {
								break;
							}
						}

					}
					// The site is looked for only after a marker on the same line. The first match
					// returns the count and the rank immediately.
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
							// Rank = (page - 1) * 10 + position. For example, rpge=3 and rpos=4
							// gives 24.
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

			// If no count was found at all, the count is reported as 0.
			if (score < 0) {
				score = 0;
			}

			// A zero count without a site triggers one retry with "+host:" prefixed. The keyword
			// then contains "+host:", which stops any further retry. It already starts with "+",
			// so it is not quoted again.
			if (score == 0 && site == null && keyword.indexOf("+host:") == -1) {
				return rankAltaVista("+host:" + keyword, site, max, aborter);
			} else {
				// A rank of -1 means the site was not found within the pages read.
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
				// The count follows "1 thru 10 of " and runs up to the next '<'. If the marker
				// never appears, the count is 0.
				int pos = line.indexOf("1 thru 10 of ");
				if (pos == -1) {
					continue;
				}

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

}

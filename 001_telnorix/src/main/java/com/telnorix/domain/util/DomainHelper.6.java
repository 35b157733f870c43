package com.telnorix.domain.util;
import com.telnorix.domain.DomainMain;
import com.telnorix.util.StringHelper;
import com.telnorix.web.UrlSubmission;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

/**
 * This class provides several helper functions to retrieve url ranking
 * 
 */
public class DomainHelper {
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
			// Fetches one page of 10 results per pass; stops early once a page yields no related
			// links, so maxResults is an upper bound, not a target. Example: maxResults 25
			// requests start=0, 10 and 20 at most.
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
				// Google's response is read as gzip, so the request made by newRTGet must yield a
				// gzip-compressed body or GZIPInputStream fails on the header.
				r = new BufferedReader(new InputStreamReader(
						new GZIPInputStream(u.submit())));
				started = 0;
				while ((line = r.readLine()) != null) {
					if (aborter != null && aborter.isAbort()) {
						throw new AbortException("Google search aborted");
					}
					int start_tok = line.indexOf(token);
					if (start_tok != -1) {
						// The host sits between "q=related:" and the next ">"; a line holding the
						// token but no later ">" makes substring throw.
						int urlStart = start_tok + token.length();
						String rurl = line.substring(urlStart, line.indexOf(">",
								urlStart));
						// Keeps only the host part, so several pages of one site collapse into one
						// entry.
						int tmp = rurl.indexOf('/');
						if (tmp != -1) {
							rurl = rurl.substring(0, tmp);
						}
						// Drops hosts containing the queried site's own domain as a substring, and
						// skips duplicates, keeping first-seen order.
						if (rurl.indexOf(domain) == -1) {
							if (urls.indexOf(rurl) == -1) {
								urls.add(rurl);
							}
						}
						// Counts every related link on the page, including skipped and duplicate
						// ones, so a page of only own-domain links still continues paging.
						started++;
					}
				}
				r.close();
				// Each later page is requested with the previous page's address as referer.
				referer = u.toString();
				if (started == 0) {
					break;
				}
				ConfigManager.getInstance().waitBetweenSearches();
				attempts++;
			}
			String[] links = new String[urls.size()];
			for (int i = 0; i < urls.size(); i++) {
				links[i] = (String) urls.get(i);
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

	/**
	 * Sends one query for pages of the site's domain and reads the whole response, checking the
	 * aborter per line. Nothing is added to the list, so the result is always an empty array.
	 */
	public static String[] subdomainsGoogle(final String site,
			final TaskAborter aborter) throws IOException {
		try {
			final ArrayList<String> urls = new ArrayList<String>();
			String domain = NetFacade.getDomain(site);
			String baseURL = "http://www.google.com/search?hl=en&lr=&ie=UTF-8&"
					+ "oe=UTF-8&sa=N&q=";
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
			while ((line = r.readLine()) != null) {
				if (aborter != null && aborter.isAbort()) {
					throw new AbortException("Google search aborted");
				}
			}
			r.close();
			referer = u.toString();
			String[] links1 = new String[urls.size()];
			for (int i = 0; i < urls.size(); i++) {
				links1[i] = (String) urls.get(i);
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
	 * Returns [estimatedResults, position], where position is 1-based and -1 when the domain is
	 * not found. With a null or empty domain, only the first page is fetched and the estimate is
	 * returned.
	 */
	public static int[] rankTeoma(final String keyword, final String domain,
			int maxResults, final TaskAborter aborter) throws IOException {
		if (keyword == null || keyword.length() == 0) {
			throw new IllegalArgumentException("Keyword not specified");
		}
		String key = keyword;
		// Wraps the keyword in quotes for a phrase search unless it already starts or ends with
		// one.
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

			// With no domain, the loop runs only while start is 0 and the estimate is still
			// unknown, so at most one page is fetched.
			for (; start < maxResults
					&& (domain != null && domain.length() != 0 || start <= 0
							&& numResults < 0); start += 10) {
				if (aborter != null && aborter.isAbort()) {
					throw new AbortException("Teoma search aborted");
				}
				// Pages are selected by the attempt count, not by start; each page is assumed to
				// hold 10 results.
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
							line1 = line.substring(tokenIdx, line.indexOf("<",
									tokenIdx));
							numResults = parseInt(line1);
							// Caps paging at the estimated total. An estimate of 0 ends the loop
							// after this page.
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
					int tokenIdx = line.indexOf(token);
					if (tokenIdx != -1) {
						pos++;
						if (line.indexOf(domain, tokenIdx) != -1) {
							// Example: the third match on the second page (attempts 1) gives
							// 1*10+3 = 13.
							return new int[] { numResults,
									(attempts * 10) + pos };
						}
					}
				}
				r.close();
				ConfigManager.getInstance().waitBetweenSearches();
				attempts++;
			}
			// Reports 0 instead of -1 when no estimate line was ever seen.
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
	 * Same contract as rankTeoma, but paging follows the NEXT link found in each page, and each
	 * page is assumed to hold 15 results.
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
			// The loop steps start by 15 to match the assumed page size.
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
						int tokenIdx = line.indexOf(token1);
						if (tokenIdx != -1) {
							// The total follows " of about " after "Results 1-" and ends at the
							// next space.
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
						// The current page becomes the referer, and the next request goes to the
						// parsed relative link.
						referer = url;
						url = "http://search.msn.com/"
								+ line.substring(linkStart, tokenIdx);
						nextFound = true;
					}

					// Both link markups are scanned on each line, and every link found advances
					// pos, so position counts links in page order across both forms.
					start_tok = line.indexOf(token4, 0);
					while (start_tok != -1) {
						pos++;
						int urlStart = start_tok + token4.length();
						int end_tok = line.indexOf("\"", urlStart);
						String rurl = line.substring(urlStart, end_tok);
						// An empty domain matches every link here, since indexOf("") is 0; the
						// earlier return for an empty domain happens only if the result count line
						// was already seen.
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
						// Cuts the scanned part off the line so the next search starts after this
						// link's closing quote.
						line = line.substring(next_start_tok + 1);
						start_tok = line.indexOf(token3);
					}
				}
				r.close();
				// A page without a NEXT link aborts the whole ranking with an exception, even when
				// the loop would have ended anyway.
				if (nextFound == false) {
					throw new RuntimeException(
							"Internal Error failed to find next url");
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
	 * Same contract as rankTeoma, with 20 results per page chosen by the skip parameter. Parsing
	 * stops for good when the page reaches the "WEB SITES FROM INKTOMI" section.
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
					// Only results above this marker count; setting done also ends the outer loop.
					if (line.toUpperCase().indexOf("WEB SITES FROM INKTOMI") != -1) {
						done = true;
						break;
					}
					if (numResults == -1) {
						int tokenIdx = line.indexOf(token2);
						if (tokenIdx != -1) {
							// The text after "(Showing 1 - " must contain " of ", or parsing fails
							// with an exception.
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
					// Result items are counted only after the first "<ol " line has been seen.
					// inList is never reset, so it stays true on later pages.
					if (inList == false && line.indexOf(token1) != -1) {
						inList = true;
						continue;
					}
					if (domain != null && inList && line.startsWith("<li")) {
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
						// Skips "ts=|" so rurl starts at "http"; the link runs to the next ">".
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

	public static String alexa(String site) throws UnsupportedEncodingException {
		return "http://www.alexa.com/data/details?url="
				+ URLEncoder.encode(site, "UTF-8");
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
				if (trafficRank < 0 && line.indexOf(token1) != -1) {
					// The rank value is on the two lines after the label; those lines are consumed
					// here, so they are never tested against the other markers.
					String x = StringHelper.html2text(r.readLine()
							+ r.readLine());
					// Takes the text after the last ';' of the joined lines.
					trafficRank = parseInt(x.substring(x.lastIndexOf(";") + 1),
							-1);
				} else if (trafficRank < 0 && line.indexOf("</b>No Data</span>") != -1) {
					trafficRank = -1;
				}

				else if (numOtherSitesLinking < 0
						&& line.indexOf("<b>Other sites that link to this site:</b>&nbsp;") != -1) {
					// Skips one line; the link count is on the line after that.
					r.readLine();
					String x = StringHelper.html2text(r.readLine());
					numOtherSitesLinking = parseInt(x, -1);
				}
			}
			r.close();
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
	 * Gathers the distinct link texts that follow the first "<B>" line, in page order. Texts
	 * containing "more..." and empty texts are skipped.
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
					// The query is the anchor text between the tag's closing ">" and the next "<".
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
				res[i] = (String) results.get(i);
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

}

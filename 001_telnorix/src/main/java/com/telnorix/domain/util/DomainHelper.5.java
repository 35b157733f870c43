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

public class DomainHelper {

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
		// A null or empty keyword is rejected before any request is made.
		if (keyword == null || keyword.length() == 0) {
			throw new IllegalArgumentException("Keyword not specified");
		}
		// A keyword already starting or ending with a quote is left as is; otherwise it is wrapped
		// so the search is a phrase.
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
				// Category results come 25 per page and plain results 20; delta is both the start
				// step and the page size used in matchesString and in the rank.
				delta = 25;
			} else {
				url = "http://search.dmoz.org/cgi-bin/search?utf8=1&locale=en_us&search="
						+ URLEncoder.encode(keyword, "UTF-8");
			}
			// number of retries while the directory is under heavy load
			int contentLengthMarker = 0;
			int matchesMarker = 0;
			// With delta 20 this is "(1-20 of "; the total follows it up to the closing
			// parenthesis.
			String matchesString = "(1-" + delta + " of ";
			int searchMarker = 0;
			int sum = 0;
			String searchStart = "\"res\"><b>";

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
						// contentLengthMarker counts heavy-load retries across the whole search;
						// after six retries the search gives up with an IOException instead of
						// looping forever.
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
					// Results start after the first list marker in category mode and after the
					// second in plain mode; earlier lines are never taken as hits.
					if ((useCategory && searchMarker > 0)
							|| (!useCategory && searchMarker > 1)) {
						// Only lines that hold an entry after the <li> count; a bare trailing <li>
						// is not a result.
						if (line.startsWith("<li>") && !line.endsWith("<li>")) {
							lineCount++;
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
							if (matchedUrl.indexOf(domain) != -1) {
								// Rank is pages already passed times the page size plus the
								// position on this page, e.g. sum 2, delta 20, lineCount 3 gives
								// 43. This holds only while sum counts fetched pages, which is why
								// the retry path decrements it.
								return new int[] { noMatches,
										sum * delta + lineCount };
							}
						}

					}
				}

				reader.close();
				// The pause between page requests keeps the search rate down; it is skipped when
				// returning early.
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
			// Uses i < max, so with max 1 no page is fetched, and the loop stops as soon as a rank
			// is found rather than returning at once.
			for (int i = 1; i < max && rank < 0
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
					// The total sits on the line after the page marker, so the next line is read
					// and parsed; the marker line itself is then replaced and not checked further.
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
					if (!inMatchingSites
							&& line.indexOf("Matching Sites:<br>") != -1) {
						inMatchingSites = true;
						continue;
					}
					// Hits are counted only after the "Matching Sites" heading, so earlier
					// result-like lines do not shift the rank.
					if (domain != null && rank < 0 && inMatchingSites
							&& line.indexOf(NO_MATCHES_START) != -1) {
						pageCount++;
						int marker = line.indexOf("'");
						if (marker == -1) {
							throw new IllegalArgumentException(
									"Internal Error: Unable to find domain");
						}
						// The site is taken between the first pair of single quotes on the entry
						// line.
						String site = line.substring(marker + 1, line.indexOf(
								"'", marker + 1));
						if (site.indexOf(domain) != -1) {
							// AOL rank assumes ten results per page, e.g. sum 1 and pageCount 4
							// give 14.
							rank = (sum * 10) + pageCount;
						}
					}
				}
				reader.close();
				// Each following page is requested with the previous page's URL as referer.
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
				// When gzip is accepted the response body is always unwrapped as gzip; with
				// acceptGzip false the accept-encoding header is dropped and the body is read as
				// plain text.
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
						// A single line can hold several results, so every occurrence is scanned
						// and counted in order.
						while (marker != -1) {
							count++;
							int begin = marker + SEARCH_START.length();
							int end = line.indexOf(">", begin);
							String matchedUrl = line.substring(begin, end);
							if (matchedUrl.indexOf(domain) != -1) {
								// start is zero based here, so the first hit on the first page has
								// rank 1; start 10 with count 2 gives 12.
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

			// A domain-like keyword with no matches is retried once as a host query; the "+host:"
			// check stops a second retry, so the recursion ends.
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
						// The link text is parsed as a URL to keep only its host, so a malformed
						// entry fails the whole call with an IOException.
						String linkedDomain = new URL(site).getHost();
						// Hosts are kept once each in first-seen order, though pageLinks counts
						// every link so duplicates still keep paging going.
						if (matchedSites.indexOf(linkedDomain) == -1) {
							matchedSites.add(linkedDomain);
						}
						pageLinks++;
					}
				}

				reader.close();
				// A page with no result links ends the paging early instead of requesting further
				// empty pages.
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
			// The query asks for pages on the domain at depth zero while excluding the bare domain
			// itself, so results are its subdomains.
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
						// Each subdomain is listed once, in the order first seen.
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
							// The count line is skipped so it is not also checked as a result.
							continue;
						}
					}

					// Unlike the Google scan, only the first title per line is counted, and the
					// domain is searched for anywhere after that title in the line.
					if (domain != null) {
						int index = line.indexOf(SEARCH_START);
						if (index != -1) {
							count++;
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

			// Same single host retry as the Google search, bounded by the "+host:" check.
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
}

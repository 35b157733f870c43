/*
 * Wraps whois, rwhois, ARIN, RADB and DNS lookups behind static helpers. Whois-style answers are
 * cached in the DomainMain singleton's whois cache as newline-joined text, keyed by a service
 * prefix plus the query. Name helpers such as getDomain, isIpAddress and getSubnet reduce hosts,
 * email addresses and IP addresses to strings that can be compared, and most lookups pass their
 * results through them. isHostOwnedBy runs a long, fixed sequence of domain, MX, SOA, ISP, suffix,
 * subnet and whois checks against a route of addresses; it stops at the first match and appends
 * the reason to a caller buffer. getAdminAddresses gathers abuse contacts for each domain from
 * abuse.net, whois and probed mailboxes. Many failures are swallowed and become null or false.
 */
package com.telnorix.domain.util;

import com.telnorix.domain.DomainMain;
import com.telnorix.tools.net.ArinClient;
import com.telnorix.tools.net.NSWhoisClient;
import com.telnorix.tools.net.RwhoisClient;
import com.telnorix.tools.net.WhoisClient;
import com.telnorix.util.DnsUtil;
import com.telnorix.util.SmtpUtil;
import com.telnorix.util.StringHelper;
import com.telnorix.util.TimeoutException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * Network lookups (whois, DNS, abuse contacts) used by the domain tools.
 */
public class NetFacade {

	/**
	 * Returns the measured elapsed milliseconds, not the requested duration, so an interrupted
	 * sleep shows up as a smaller number; any failure is logged and never thrown.
	 */
	public long sleep(long duration) {
		long b = System.currentTimeMillis();
		try {
			Thread.currentThread();
			Thread.sleep(duration);
		} catch (Throwable tx) {
			DomainMain.getInstance().log(
					"NetFacade.sleep(" + duration + ") failed ("
							+ (System.currentTimeMillis() - b) + "):", tx);
		}
		return System.currentTimeMillis() - b;
	}

	/**
	 * Marker line in registry whois output after which the name servers are listed. getSoa,
	 * getDomainsUsingWhois and getDNSUsingWhois search for it, the last two in its lower-case form
	 * because they lowercase the lines first.
	 */
	public final static String TAG_DNS = "Domain System inverse mapping provided by:";

	public final static String TAG_DNS1 = "domain servers in listed order:";

	/**
	 * getDNSUsingWhois looks for this prefix in lowercased whois lines and takes the rest of the
	 * line as a name server; the prefix length is the same in either case, so the substring offset
	 * still holds.
	 */
	public final static String TAG_DNS2 = "Name Server: ";

	/**
	 * Queried by radb with a resolved address; getEmailUsingWhois falls back to it when the arin
	 * or whois answer yields no email.
	 */
	public final static String RADB_SERVER = "whois.radb.net";

	public final static String ANS_SERVER = "whois.ra.net";

	static final String TAG_HOST_OWNER = "HOST_OWNER";

	/**
	 * A miss returns null, so callers can tell a miss from a stored answer; a hit is split back on
	 * newline, which undoes the join in putCache.
	 */
	protected static String[] getCache(String expression) {
		String s = DomainMain.getInstance().getWhoisCache().get(expression);
		if (s == null)
			return null;
		return StringHelper.split(s, "\n");
	}

	/**
	 * Null keys and null answers are not stored, so a lookup that produced nothing is asked again
	 * on the next call instead of being cached as empty.
	 */
	protected static void putCache(String expression, String[] values) {
		if (expression == null || values == null)
			return;

		String about = StringHelper.join(values, "\n");
		DomainMain.getInstance().getWhoisCache().put(expression, about);
	}

	/**
	 * Scans the internic whois answer for the exact text "Status: ACTIVE" in any line; a null
	 * answer gives false. The call goes through whois(), so the answer is cached under the
	 * "whois." key.
	 */
	public static boolean isWhoisActive(String domain) throws IOException {
		String host = "rs.internic.net";
		String[] answer = whois(host, domain);
		for (int i = 0; answer != null && i < answer.length; i++) {
			if (answer[i].indexOf("Status: ACTIVE") != -1) {
				return true;
			}
		}
		return false;
	}

	public static String[] rwhois(String host, String domain) throws IOException {
		// The key joins the prefix, the server and the queried name, so the same name asked of
		// different servers keeps separate entries.
		String[] answer = getCache("rwhois." + host + "." + domain);
		if (answer != null) {
			return answer;
		}

		answer = RwhoisClient.rwhois(host, domain);
		try {
			// An answer shorter than five lines counts as too thin, and the query is repeated once
			// for the registrable domain from getDomain; for example "mail.example.com" becomes
			// "example.com". If the retry throws, the first answer is kept, because the assignment
			// happens only after the call succeeds.
			if (answer == null || answer.length < 5) {
				// retry with the domain of given name
				String parent = getDomain(domain);
				if (parent != null && !parent.equals(domain)) {
					answer = RwhoisClient.rwhois(host, parent);
				}
			}
		} catch (Exception ignore) {
		}
		// The answer is cached under the original name even when it came from the parent domain,
		// so later calls for the subdomain get the parent's answer straight from the cache.
		putCache("rwhois." + host + "." + domain, answer);
		return answer;
	}

	/**
	 * Same cache, retry and parent fallback as rwhois, but through WhoisClient; the "whois." key
	 * prefix keeps its entries apart from the rwhois ones.
	 */
	public static String[] whois(String host, String domain) throws IOException {
		String[] answer = getCache("whois." + host + "." + domain);
		if (answer != null) {
			return answer;
		}

		answer = WhoisClient.whois(host, domain);
		try {
			if (answer == null || answer.length < 5) {
				// retry with the domain of given name
				String parent = getDomain(domain);
				if (parent != null && !parent.equals(domain)) {
					answer = WhoisClient.whois(host, parent);
				}
			}
		} catch (Exception ignore) {
		}
		putCache("whois." + host + "." + domain, answer);
		return answer;
	}

	/**
	 * No server is given here, so the key is just "nswhois." plus the name; the under-five-lines
	 * retry for the parent domain works as in whois.
	 */
	public static String[] nswhois(String domain) throws IOException {
		String[] answer = getCache("nswhois." + domain);
		if (answer != null) {
			return answer;
		}

		answer = NSWhoisClient.whois(domain);
		try {
			if (answer == null || answer.length < 5) {
				// retry with the domain of given name
				String parent = getDomain(domain);
				if (parent != null && !parent.equals(domain)) {
					answer = NSWhoisClient.whois(parent);
				}
			}
		} catch (Exception ignore) {
		}
		putCache("nswhois." + domain, answer);
		return answer;
	}

	public static String[] arin(String host) throws IOException {
		// A name is turned into an address before querying ARIN: first by direct resolution, then
		// by resolving its registrable domain, then by resolving the first mail exchanger of that
		// domain. If all of these fail, host stays a name.
		if (!canbeIpAddress(host)) {
			try {
				host = getByName(host).getHostAddress();
			} catch (Throwable e) {
				String domain = null;
				try {
					domain = getDomain(host);
					host = getByName(domain).getHostAddress();
				} catch (Throwable tx) {
					try {
						// domain is still null here when getDomain threw; getMailExchanger returns
						// null for null, so host stays unchanged.
						String[] mx = getMailExchanger(domain);
						if (mx != null) {
							host = getByName(mx[0]).getHostAddress();
						}
					} catch (Exception ignore) {
					}
				}
			}
		}

		// The key uses the resolved address, so different names that resolve to one address share
		// a single "arin." entry.
		String[] answer = getCache("arin." + host);
		if (answer != null) {
			return answer;
		}

		// canbeIpAddress only checks that the last character is a digit. A name that could not be
		// resolved goes to internic whois instead; that answer is cached under its "whois." key,
		// not under "arin.".
		if (canbeIpAddress(host)) {
			answer = ArinClient.arin(host);
			putCache("arin." + host, answer);
		} else {
			answer = whois("rs.internic.net", host);
		}

		return answer;
	}

	/**
	 * Looks up the resolved address rather than the name and does not use the cache; a resolution
	 * failure comes out as UnknownHostException, which is an IOException.
	 */
	public static String[] radb(String host) throws IOException {
		String[] answer = WhoisClient.whois(RADB_SERVER,
				getByName(host).getHostAddress());
		return answer;
	}

	/**
	 * Same as radb but against the ANS_SERVER whois host.
	 */
	public static String[] ans(String host) throws IOException {
		String[] answer = WhoisClient.whois(ANS_SERVER,
				getByName(host).getHostAddress());
		return answer;
	}

	/**
	 * Resolves given host name using DnsUtil, falling back to
	 * <code>InetAddress</code>.
	 * 
	 * @return <code>InetAddress</code> of the ip address.
	 */
	public static InetAddress getByName(String host) throws UnknownHostException {

		// A null host is rejected with the same exception type as a failed lookup, so callers need
		// only one catch.
		if (host == null) {
			throw new UnknownHostException("null host");
		}

		// "localhost.localdomain" is refused outright and never sent to DNS.
		if (host.equalsIgnoreCase("localhost.localdomain")) {
			throw new UnknownHostException("Illegal host " + host);
		}

		InetAddress inetAddress = null;

		try {
			// DnsUtil is tried first. A null result falls back to the native resolver only when
			// the last character is a digit, so a name that DnsUtil cannot resolve gives null
			// rather than an exception.
			inetAddress = DnsUtil.getByName(host);
			if (inetAddress == null) {
				if (canbeIpAddress(host)) { // Note it can also contain an
												// ip-address as in "na.115.88"
					// host is an ip address
					inetAddress = InetAddress.getByName(host);
				}
			}
		} catch (UnknownHostException e2) {
			// try native calls
			inetAddress = InetAddress.getByName(host);
		}

		return inetAddress;
	}

	/**
	 * Returns SOA of the host, falling back to the arin answer when DNS has
	 * none. Registry servers are not returned.
	 * 
	 * @return <code>DnsUtil.SOA</code> of the resolved name.
	 */
	public static DnsUtil.SOA getSoa(String host) throws Exception {
		// A null host and "localhost.localdomain" give null before any DNS query is made.
		if (host == null) {
			return null;
		} else if (host.equalsIgnoreCase("localhost.localdomain")) {
			return null;
		}

		DnsUtil.SOA soa = DnsUtil.soa(host);
		if (soa == null) {
			try {
				String[] entries = NetFacade.arin(host);
				if (entries == null || entries.length == 0) {
					return null;
				}
				String admin = null;
				boolean next = false;
				for (int j = 0; j < entries.length; j++) {
					// The arin lines are trimmed in place in the array that arin returned.
					entries[j] = entries[j].trim();
					if (entries[j].length() == 0) {
						continue;
					} else if (next) {
						String[] tokens = StringHelper.split(entries[j]);
						if (tokens.length == 2) {
							admin = tokens[0];
							return new DnsUtil.SOA(admin, admin, -1, -1, -1, -1,
									-1);
						}
						// Any other token count on that first line ends the search, and the method
						// returns null.
						break;
					} else if (entries[j].indexOf(TAG_DNS) != -1) {
						next = true; // the next non-empty line contains soa
					}
				}
				return null;
			} catch (Throwable t) {
				// Any failure of the arin fallback, including a resolution error, becomes a plain
				// null.
				return null;
			}
		} else if (soa.admin.endsWith(".apnic.net")
				|| soa.admin.endsWith(".arin.net")
				|| soa.admin.endsWith(".krnic.net")
				|| soa.admin.endsWith(".aunic.net") || soa.admin.endsWith(".nic.cc")
				|| soa.admin.endsWith(".nic.tv") || soa.admin.endsWith(".nic.biz")
				|| soa.admin.endsWith(".nic.info") || soa.admin.endsWith(".nic.ws")
				|| soa.admin.endsWith(".nic.us")
				|| soa.admin.endsWith(".root-servers.net")
				|| soa.admin.endsWith(".nsiregistry.net")
				|| soa.admin.endsWith(".netsol.com") || soa.admin.endsWith(".iana.org")
				|| soa.admin.endsWith(".ripe.net")) {
			// Reached when the DNS SOA admin ends with one of the listed registry suffixes; such
			// an SOA is dropped as if absent and is not replaced by the arin fallback. The leading
			// dots mean that an admin of exactly "arin.net" would not match.
			return null;
		}
		return soa;
	}

	/**
	 * Returns mail exchangers of the host.
	 * 
	 * @return names of the mail exchangers.
	 */
	public static String[] getMailExchanger(String host) throws Exception {
		// A null host returns null without a DNS query; several callers pass a domain that may be
		// null.
		if (host == null) {
			return null;
		}
		return DnsUtil.getMailExchanger(host);
	}

	// Checks whether given host (or domain of an email) belongs to the same
	// domain, subnet or ISP as one of the route hosts. The reason of a match is
	// appended to why. false means we don't know.
	public static boolean isHostOwnedBy(String host, InetAddress[] route,
			StringBuffer why) {
		// The body runs inside a catch of Throwable, so this wrapper never throws; false covers
		// both "no match" and "lookup failed".
		return _isHostOwnedBy(host, route, why);
	}

	public static boolean _isHostOwnedBy(String host, InetAddress[] route,
			StringBuffer why) {
		try {

			// A null host and an empty or null route give false at once, before any lookup.
			if (host == null || route == null || route.length == 0) {
				return false;
			}
			int index = host.indexOf("@");
			if (index != -1) {
				host = host.substring(index + 1); // keep only the domain part
			}

			// If host address is given, first get name for it
			if (isIpAddress(host)) {
				try {
					InetAddress hostAddress = getByName(host);
					String inetHostName = hostAddress.getHostName();
					host = inetHostName;
				} catch (Throwable e) {
				}
			}

			// check for super domains
			String superDomain = null;

			try {
				// The first label is dropped only when there are more than two labels:
				// "a.b.example.com" gives "b.example.com", while "example.com" gives no super
				// domain and the next two blocks are skipped.
				String[] tokens = StringHelper.split(host, ".");
				if (tokens.length > 2) {
					StringBuffer buf = new StringBuffer();
					for (int i = 1; i < tokens.length; i++) {
						if (i > 1) {
							buf.append(".");
						}
						buf.append(tokens[i]);
					}
					superDomain = buf.toString();
				}
			} catch (Throwable e) {
			}
			// compare route hosts against name and subnet of the super domain
			InetAddress addr = null;

			if (superDomain != null) {
				try {
					addr = getByName(superDomain);
					String superHost = null;
					try {
						superHost = getDomain(addr.getHostName());
					} catch (Throwable e) {
					}

					String superSubnet = null;
					try {
						// Cutting at the last dot drops the final IPv4 octet. An address without a
						// dot makes substring throw; the catch then leaves superSubnet null, and
						// only the name test runs.
						int loc = addr.getHostAddress().lastIndexOf('.');
						superSubnet = addr.getHostAddress().substring(0, loc);
					} catch (Throwable e) {
					}

					for (int i = 0; i < route.length; i++) {
						if (superHost != null) {
							String tmpHost = route[i].getHostName().toLowerCase();
							if (tmpHost.endsWith(superHost)) {
								if (why != null) {
									why.append(tmpHost + " ends with super domain "
											+ superHost);
								}
								return true;
							}
						}

						if (superSubnet != null) {
							if (route[i].getHostAddress().startsWith(superSubnet)) {
								if (why != null) {
									why.append(route[i].getHostAddress()
											+ " starts with super domain " + superSubnet);
								}
								return true;
							}
						}
					}
				} catch (Throwable e) {
				}
			}

			// MX servers of the super domain
			String[] superMx = null;
			try {
				if (superDomain != null) {
					superMx = getMailExchanger(superDomain);
				}
			} catch (Exception ignore) {
			}

			// For each super-domain MX against each route host: a dotted MX is compared by its
			// first three octets, a resolvable MX by the first three octets of its address, and an
			// unresolvable MX by whether its registrable domain appears anywhere in the route host
			// name.
			try {
				if (superMx != null && superMx.length > 0) {
					for (int i = 0; i < superMx.length; i++) {
						for (int j = 0; j < route.length; j++) {
							try {
								String hostAddress2 = null;
								try {
									// A resolution failure leaves hostAddress2 null, and that
									// sends the MX to the name-based branch below.
									hostAddress2 = getByName(superMx[i]).getHostAddress();
								} catch (Exception ignore2) {
								}
								if (isIpAddress(superMx[i])) {
									// host name is ip address
									if (route[j].getHostAddress().startsWith(
											getSubnet(superMx[i]))) {
										if (why != null) {
											why
													.append("Super Domain MX " + superMx[i]
															+ " found in route " + route[j]);
										}
										return true;
									}
								} else if (hostAddress2 != null) {
									if (route[j].getHostAddress().startsWith(
											getSubnet(hostAddress2))) {
										if (why != null) {
											why
													.append("Super Domain MX " + superMx[i]
															+ " found in route " + route[j]);
										}
										return true;
									}
								} else {
									// check near address like "na.xxx.com"
									String targetDomain = getDomain(superMx[i]);
									if (route[j].getHostName().toLowerCase().indexOf(
											targetDomain) != -1) {
										if (why != null) {
											why
													.append("Super Domain MX " + superMx[i]
															+ " found in route " + route[j]);
										}
										return true;
									}
								}
							} catch (Exception ignore) {
							}
						}
					}
				}
			} catch (Throwable ignore) {
			}

			// The host's registrable domain is computed once here and reused by the suffix, SOA
			// and route-MX checks further down.
			String domain = null; // domain is needed later too
			try {
				domain = getDomain(host);
			} catch (Throwable ignore) {
			}
			InetAddress addr2 = null;

			// The same name-suffix and subnet tests as the super-domain block, applied to the
			// host's own registrable domain.
			if (domain != null) {
				try {
					addr2 = getByName(domain);
					String superHost = null;
					try {
						superHost = getDomain(addr2.getHostName());
					} catch (Throwable e) {
					}

					String superSubnet = null;
					try {
						int loc = addr2.getHostAddress().lastIndexOf('.');
						superSubnet = addr2.getHostAddress().substring(0, loc);
					} catch (Throwable e) {
					}

					for (int i = 0; i < route.length; i++) {
						if (superHost != null) {
							String tmpHost = route[i].getHostName().toLowerCase();
							if (tmpHost.endsWith(superHost)) {
								if (why != null) {
									why.append(tmpHost + " ends with " + superHost);
								}
								return true;
							}
						}

						if (superSubnet != null) {
							if (route[i].getHostAddress().startsWith(superSubnet)) {
								if (why != null) {
									why.append(route[i].getHostAddress()
											+ " starts with " + superSubnet);
								}
								return true;
							}
						}
					}
				} catch (Throwable e) {
				}
			}

			String[] hostMx = null;
			try {
				// MX servers of the host, or of its domain if the host has none
				hostMx = getMailExchanger(host);
				if (hostMx == null || hostMx.length == 0) {
					hostMx = getMailExchanger(domain);
				}
			} catch (Exception ignore) {
				// The MX lookup failed with an exception, so only the domain's MX is tried.
				try {
					if (domain != null) {
						hostMx = getMailExchanger(domain);
					}
				} catch (Exception ignore1) {
				}
			}

			try {
				// The same three-way subnet, address or name test as for the super-domain MX, now
				// using the host's own MX list.
				if (hostMx != null && hostMx.length > 0) {
					for (int i = 0; i < hostMx.length; i++) {
						for (int j = 0; j < route.length; j++) {
							try {
								String hostAddress2 = null;
								try {
									hostAddress2 = getByName(hostMx[i]).getHostAddress();
								} catch (Exception ignore2) {
								}
								if (isIpAddress(hostMx[i])) {
									// host name is ip address
									if (route[j].getHostAddress().startsWith(
											getSubnet(hostMx[i]))) {
										if (why != null) {
											why.append("Domain MX " + hostMx[i]
													+ " found in route " + route[j]);
										}
										return true;
									}
								} else if (hostAddress2 != null) {
									// second check route against domain MX
									// servers
									if (route[j].getHostAddress().startsWith(
											getSubnet(hostAddress2))) {
										if (why != null) {
											why.append("Domain MX " + hostMx[i]
													+ " found in route " + route[j]);
										}
										return true;
									}
								} else {
									// third check near address like "na.xxx.com"
									String targetDomain = getDomain(hostMx[i]);
									if (route[j].getHostName().toLowerCase().indexOf(
											targetDomain) != -1) {
										if (why != null) {
											why.append("Domain MX " + hostMx[i]
													+ " found in route " + route[j]);
										}
										return true;
									}
								}
							} catch (Exception ignore) {
							}
						}
					}
				}
			} catch (Throwable ignore) {
			}

			DnsUtil.SOA soa = null;
			try {
				// The SOA of the domain is preferred; the host itself is asked only when no domain
				// could be derived.
				if (domain == null) {
					soa = getSoa(host);
				} else {
					soa = getSoa(domain);
				}
			} catch (Exception ignore) {
			}

			try {
				if (soa != null && soa.admin != null) {
					// The SOA admin is reduced to its registrable domain, which is then searched
					// for as a substring of each lowercased route host name.
					String soaNs = getDomain(soa.admin);
					// second check route against soa servers
					for (int j = 0; j < route.length; j++) {
						if (route[j].getHostName().toLowerCase().indexOf(soaNs) != -1) {
							if (why != null) {
								why.append("Domain SOA " + soa.admin + " found in route "
										+ route[j]);
							}
							return true;
						}
					}
				}
			} catch (Throwable ignore) {
			}

			// compare the ISP (arin netname) of the first MX of the host with
			// the ISP of each route host
			try {
				// The ISP is identified by the netname of the first host MX. If there is no
				// netname, the whole arin answer, joined as text, is compared case-insensitively
				// with each route host's arin answer. Every route host costs one arin call, and
				// those calls are cached by address.
				if (hostMx != null && hostMx.length > 0) {
					// first get o/p from arin
					String[] hostDetails = arin(hostMx[0]);
					// then extract netname from that
					String hostNetname = getNetname(hostDetails);
					// if no netname found then take whole o/p
					String tmp = null;
					if (hostNetname == null) {
						tmp = StringHelper.join(hostDetails, "\n");
					}

					for (int s = 0; s < route.length; s++) {
						String[] routeDetails = arin(route[s].getHostAddress());
						if (tmp != null) {
							if (tmp.equalsIgnoreCase(StringHelper.join(routeDetails,
									"\n"))) {
								if (why != null) {
									why.append("MX " + hostMx[0]
											+ " of host is owned by same ISP as the ISP of route-host "
											+ route[s]);
								}
								return true;
							}
						} else {
							String routeNetname = getNetname(routeDetails);
							if (hostNetname != null && routeNetname != null
									&& hostNetname.equalsIgnoreCase(routeNetname)) {
								if (why != null) {
									why.append("MX " + hostMx[0]
											+ " of host is owned by same ISP as the ISP of route-host "
											+ route[s]);
								}
								return true;
							}
						}
					}
				}
			} catch (Throwable ignore) {
			}

			try {
				// The same ISP comparison as for the first MX, but using the arin answer for the
				// SOA admin.
				if (soa != null && soa.admin != null) {
					// first get output from arin
					String[] soaDetails = arin(soa.admin);
					// then extract netname from that
					String soaNetname = getNetname(soaDetails);
					// if no netname found then take whole output
					String tmp = null;
					if (soaNetname == null) {
						tmp = StringHelper.join(soaDetails, "\n");
					}

					for (int s = 0; s < route.length; s++) {
						String[] routeDetails = arin(route[s].getHostAddress());
						if (tmp != null) {
							if (tmp.equalsIgnoreCase(StringHelper.join(routeDetails,
									"\n"))) {
								if (why != null) {
									why.append("SOA " + soa.admin
											+ " of host is owned by same ISP as the ISP of route-host "
											+ route[s]);
								}
								return true;
							}
						} else {
							String routeNetname = getNetname(routeDetails);
							if (soaNetname != null && routeNetname != null
									&& soaNetname.equalsIgnoreCase(routeNetname)) {
								if (why != null) {
									why.append("SOA " + soa.admin
											+ " of host is owned by same ISP as the ISP of route-host "
											+ route[s]);
								}
								return true;
							}
						}
					}
				}
			} catch (Throwable ignore) {
			}

			// domain of the route must match domain of the host
			// first get domain without its extension
			String targetDomain = null;
			// targetDomain is the domain without its last label: "example.com" gives "example".
			if (domain != null) {
				domain = domain.toLowerCase().trim();
				int loc = domain.lastIndexOf('.');
				if (loc != -1) {
					targetDomain = domain.substring(0, loc);
				}
			}
			// now check route
			if (domain != null) {
				// A route host name ending with the domain matches. Otherwise its name minus the
				// last label is compared with targetDomain, which catches the same name under
				// another top-level label: "mx.example.org" becomes "mx.example", which ends with
				// "example".
				for (int i = 0; i < route.length; i++) {
					String tmpHost = route[i].getHostName().toLowerCase();
					if (tmpHost.endsWith(domain)) {
						if (why != null) {
							why.append(tmpHost + " ends with " + domain);
						}
						return true;
					} else {
						int loc = tmpHost.lastIndexOf('.');
						if (loc != -1 && loc > 0 && targetDomain != null) {
							String superHost = tmpHost.substring(0, loc);
							if (superHost.endsWith(targetDomain)) {
								if (why != null) {
									why.append(superHost + " ends with " + targetDomain);
								}
								return true;
							}
						}
					}
				}
			}

			// resolve address of the host
			String hostAddress = null;
			try {
				InetAddress hostAddr = getByName(host);
				hostAddress = hostAddr.getHostAddress();
			} catch (Throwable x) {
				hostAddress = null; // host was not resolved against IP address
			}

			// Without an address for the host, the address of the SOA admin is tried, then that of
			// the first host MX. A null soa throws here and lands in that same MX fallback. If
			// none resolves, the method gives up with false, because several of the remaining
			// checks compare against hostAddress.
			if (hostAddress == null) {
				try {
					hostAddress = getByName(soa.admin).getHostAddress();
				} catch (Exception e) {
					// fall back to the first MX of the host
					try {
						if (hostMx.length > 0) {
							hostAddress = getByName(hostMx[0]).getHostAddress();
						}
					} catch (Exception ignore) {
					}
				}

				if (hostAddress == null) { // no host address found
					return false;
				}
			}

			// now check against route's SOA
			for (int i = 0; i < route.length; i++) {
				// For each route host whose SOA is known: a match if that SOA admin ends with the
				// host's domain, or if the admin's first three octets prefix hostAddress. An
				// exception from getSoa is not caught inside this loop; it reaches the outer catch
				// and ends the method with false.
				DnsUtil.SOA routeSoa = getSoa(route[i].getHostName());
				if (routeSoa != null) {
					if (domain != null && routeSoa.admin.endsWith(domain)) {
						if (why != null) {
							why.append("SOA " + routeSoa.admin
									+ " ends with " + domain);
						}
						return true;
					}
					try {
						InetAddress tmp = getByName(routeSoa.admin);
						String routeSoaSubnet = tmp.getHostAddress().substring(0,
								tmp.getHostAddress().lastIndexOf('.'));
						if (hostAddress.startsWith(routeSoaSubnet)) {
							if (why != null) {
								why.append(hostAddress + " starts with SOA "
										+ routeSoaSubnet);
							}
							return true;
						}
					} catch (Throwable ignore) {
					}
				}
			} // end for routes

			// The subnet of the host's own SOA admin is compared against every route address.
			if (soa != null) { // this is already found above
				try {
					InetAddress adminAddr = getByName(soa.admin);
					String adminSubnet = adminAddr.getHostAddress().substring(0,
							adminAddr.getHostAddress().lastIndexOf('.'));
					for (int i = 0; i < route.length; i++) {
						if (route[i].getHostAddress().startsWith(adminSubnet)) {
							if (why != null) {
								why.append(route[i].getHostAddress() + " starts with SOA "
										+ adminSubnet);
							}
							return true;
						}
					}
				} catch (Throwable ignore) {
				}
			} // soa != null

			// now check against route's MX
			for (int i = 0; i < route.length; i++) {
				String[] mxs = null;
				try {
					mxs = getMailExchanger(route[i].getHostName());
				} catch (Exception ignore) {
				}

				for (int j = 0; mxs != null && j < mxs.length; j++) {
					if (domain != null && mxs[j].endsWith(domain)) {
						if (why != null) {
							why.append("MX " + mxs[j] + " ends with " + domain);
						}
						return true;
					}

					try {
						InetAddress t = getByName(mxs[j]);
						String mxSubnet = t.getHostAddress().substring(0,
								t.getHostAddress().lastIndexOf('.'));
						if (hostAddress.startsWith(mxSubnet)) {
							if (why != null) {
								why.append(hostAddress + " starts with MX "
										+ mxSubnet);
							}
							return true;
						}
					} catch (Throwable ignore) {
					}
				} // end for
			} // end for

			// now check against hostMX (mx of host)
			try {
				// Each host MX is resolved, and its first three octets are compared with every
				// route address; an MX that does not resolve is skipped.
				for (int i = 0; hostMx != null && i < hostMx.length; i++) {

					try {
						InetAddress addr1 = getByName(hostMx[i]);
						String mxSubnet = addr1.getHostAddress().substring(0,
								addr1.getHostAddress().lastIndexOf('.'));

						for (int j = 0; j < route.length; j++) {
							if (route[j].getHostAddress().startsWith(mxSubnet)) {
								if (why != null) {
									why.append(route[j].getHostAddress() + " starts with MX "
											+ mxSubnet);
								}
								return true;
							}
						}
					} catch (Throwable ignore) {
					}
				}
			} catch (Throwable ignore) {
			}

			// now extract subnet of this host and check like 10.20.30 the
			// host for direct sub IP
			String hostSubnet = hostAddress.substring(0, hostAddress
					.lastIndexOf('.'));
			for (int i = 0; i < route.length; i++) {
				int loc = route[i].getHostAddress().lastIndexOf('.');
				String routeSubnet = route[i].getHostAddress().substring(0, loc);

				if (hostSubnet.equals(routeSubnet)) {
					if (why != null) {
						why.append(hostSubnet + " matched " + routeSubnet);
					}
					return true;
				}
			}

			// finally try to find out domains by looking up host
			// find domain(s) of this host
			String[] myDomains = null;
			// The last resort compares domains derived from whois. There is a match if the host's
			// registrable domain appears inside a route host name, or if any domain in the host's
			// list equals any domain in the route host's list.
			try {
				myDomains = getDomainsUsingWhois(hostAddress);
			} catch (Throwable ignore) {
			}
			if (myDomains != null && myDomains.length != 0) {
				for (int i = 0; i < route.length; i++) {
					try {
						// find domain(s) of this host, from the route
						String[] otherDomains = getDomainsUsingWhois(route[i]
								.getHostAddress());
						if (otherDomains == null || otherDomains.length == 0) {
							continue;
						}
						String otherHost = route[i].getHostName().toLowerCase();
						for (int k = 0; k < myDomains.length; k++) {
							// getDomainsUsingWhois can return arrays with null elements, so those
							// are skipped here and in the inner loop.
							if (myDomains[k] == null) {
								continue;
							}
							// check 1: domain name
							String myDomain = null;
							try {
								myDomain = getDomain(myDomains[k]);
							} catch (Throwable e) {
							}
							if (myDomain != null) {
								if (otherHost.indexOf(myDomain) != -1) {
									if (why != null) {
										why.append(myDomain + " matched in "
												+ otherHost);
									}
									return true;
								}
							}

							for (int j = 0; j < otherDomains.length; j++) {
								// check 2: compare each of 'my domains'
								// against each 'other domains'
								if (otherDomains[j] == null) {
									continue;
								}
								if (myDomains[k].equals(otherDomains[j])) {
									if (why != null) {
										why.append(myDomains[k] + " matched "
												+ otherDomains[j]);
									}
									return true;
								}
							}
						}
					} catch (Throwable e) {
						// A failure for one route host is logged, and the loop continues with the
						// next one.
						DomainMain.getInstance().log(
								"isHostOwnedBy(" + host + ") failed", e);
					}
				}

			}
			return false;
		} catch (Throwable tx) {
			// Any escaping Throwable, including one from getSoa in the route SOA loop, is logged
			// and turns into false.
			DomainMain.getInstance().log("isHostOwnedBy failed #####", tx);
		}
		return false;
	}

	// Extracts the value of the "netname:" field from whois output
	public static String getNetname(String[] details) {
		// Lowercases every line it passes in place in the caller's array, so the tag matches in
		// any case. The first line holding "netname:" wins; whitespace after the tag is skipped
		// and the rest is trimmed. For example, "NetName:   EXAMPLE-NET" gives "example-net". No
		// such line gives null.
		String tag = "netname:";
		for (int i = 0; details != null && i < details.length; i++) {
			details[i] = details[i].toLowerCase();
			int loc = details[i].indexOf(tag);
			if (loc != -1) {
				loc += tag.length();
				for (; Character.isWhitespace(details[i].charAt(loc)); loc++)
					;
				return details[i].substring(loc).trim();
			}
		}
		return null;
	}

	// Reduces a host name, email address or ip address to its domain name.
	// Returns null for an empty name or an unresolvable ip address.
	public static String getDomain(String host) {

		try {
			if (host == null || host.length() == 0) {
				return null;
			}

			// Everything up to and including '@' is dropped, so email addresses reduce to their
			// domain part.
			int atSignLocation = host.indexOf('@');
			if (atSignLocation != -1) {
				host = host.substring(atSignLocation + 1); // keep only the
															// domain part
			}

			// remove port if any
			int portLocation = host.indexOf(':');
			// A port suffix is cut off: "mail.example.com:25" becomes "mail.example.com".
			if (portLocation != -1) {
				host = host.substring(0, portLocation);
			}

			// A dotted address is replaced by its reverse name. When the lookup only echoes the
			// address back, an IllegalArgumentException is thrown; the catch below maps only
			// UnknownHostException to null, so callers can see either outcome.
			if (isIpAddress(host)) {
				InetAddress ia;
				ia = getByName(host);
				String hostName = ia.getHostName();

				if (hostName == null || hostName.length() == 0 || hostName.equals(host)) {
					throw new IllegalArgumentException(
							"Cannot determine domain for ip address " + host);
				}
				host = hostName;
			}
			host = host.toLowerCase().trim();

			// all cases are reduced to domain name

			String[] labels = StringHelper.split(host, ".");

			// "x.y.z"
			// 0 1 2
			// second last 'y' is domain

			// check for dot com issue
			int skip = 2; // last two names are domain name
			if (labels.length > 2) {
				if (labels[labels.length - 1].length() == 2) { // country
																// extension
																// like 'au'
					if (labels[labels.length - 2].length() <= 3) {
						String ext = "." + labels[labels.length - 2] + "."
								+ labels[labels.length - 1];
						for (int i = 0; i < DOMAIN_EXTENSIONS.length; i++) {
							if (DOMAIN_EXTENSIONS[i].equals(ext)) {
								// two-part extension like '.co.uk'
								skip++;
								break;
							}
						}
					}
				}
			}

			StringBuffer d = new StringBuffer(128);
			// The start index is clamped at zero, so a name with fewer labels than skip comes back
			// whole, for example "localhost".
			for (int k = (labels.length - skip >= 0 ? labels.length - skip : 0); k < labels.length; k++) {
				d.append(labels[k]);
				if (k != labels.length - 1) {
					d.append('.');
				}
			}
			return d.toString();
		} catch (UnknownHostException ignore) {
			return null;
		}
	}

	// quick and simple check whether given string looks like an
	// ip-address like 197.3.44.55: only digits and exactly three inner periods
	public static boolean isIpAddress(String ip) {

		if (ip == null || ip.length() == 0) {
			return false;
		}
		if (ip.charAt(0) == '.' || ip.charAt(ip.length() - 1) == '.') {
			return false;
		}
		int periods = 0;
		for (int i = 0; i < ip.length(); i++) {
			if (!Character.isDigit(ip.charAt(i)) && ip.charAt(i) != '.') {
				return false;
			}
			if (ip.charAt(i) == '.') {
				periods++;
			}
		}
		return (periods == 3);
	}

	// Translates ip address like 10.20.30.40 to 10.20.30
	public static String getSubnet(String ip) {
		if (ip == null || ip.length() == 0) {
			return ip;
		}
		String[] tokens = StringHelper.split(ip, ".");
		return tokens[0] + "." + tokens[1] + "." + tokens[2];
	}

	// Just looking at the last character of given string to guess
	// whether it is an IP or a Host address, without asking a DNS server.
	public static boolean canbeIpAddress(String target) {
		if (target == null || target.length() == 0) {
			return false;
		}
		return Character.isDigit(target.charAt(target.length() - 1));
	}

	// characters allowed in host names: letters, digits, '.', '-' and '_'
	public static boolean isHostLetter(char ip) {
		return ((ip >= 'a' && ip <= 'z') || (ip >= 'A' && ip <= 'Z')
				|| Character.isDigit(ip) || ip == '.' || ip == '-' || ip == '_');
	}

	/**
	 * Only ASCII letters pass; isValidHost uses this for the last label.
	 */
	public static boolean isDomainExtLetter(char ip) {
		return ((ip >= 'a' && ip <= 'z') || (ip >= 'A' && ip <= 'Z'));
	}

	/**
	 * A valid host is non-empty, has no leading or trailing dot, uses only isHostLetter
	 * characters, has at least two labels and ends in a label of two or more ASCII letters.
	 * "localhost" and "example.c0m" fail, and "mail.example.com" passes.
	 */
	public static boolean isValidHost(String host) {

		if (host == null || host.length() == 0) {
			return false;
		}
		if (host.charAt(0) == '.' || host.charAt(host.length() - 1) == '.') {
			return false;
		}
		for (int i = 0; i < host.length(); i++) {
			if (!isHostLetter(host.charAt(i))) {
				return false;
			}
		}

		String[] tokens = StringHelper.split(host, ".");
		if (tokens.length <= 1) {
			return false;
		}
		String extension = tokens[tokens.length - 1];

		// extension must have at least two characters
		if (extension.length() <= 1) {
			return false;
		}

		// let extensions do not have other than alphabets
		for (int i = 0; i < extension.length(); i++) {
			if (!isDomainExtLetter(extension.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static Address[] getAdminAddresses(String[] domains)
			throws AddressException {
		// A null array becomes an empty vector, which yields an empty result array rather than
		// null.
		Vector domainsVector = new Vector();
		for (int i = 0; domains != null && i < domains.length; i++) {
			domainsVector.addElement(domains[i]);
		}
		return getAdminAddresses(domainsVector);
	}

	// collects abuse/admin email addresses of given domains from abuse.net,
	// whois and existing abuse@/postmaster@ mailboxes
	public static Address[] getAdminAddresses(Vector domainsVector)
			throws AddressException {

		// For each domain, addresses come from the first source that yields any: abuse.net for the
		// domain, abuse.net for each MX's domain, abuse.net for the SOA admin's domain, whois on
		// each MX, whois on the domain, whois on the SOA admin. If all of them come up empty,
		// abuse@ and postmaster@ are probed at the domain, the SOA admin and the first MX. hash is
		// shared by all domains, so an address is returned once, at its first position.
		try {
			Hashtable hash = new Hashtable();
			Vector v = new Vector();
			for (Enumeration e = domainsVector.elements(); e.hasMoreElements();) {
				String domain = (String) e.nextElement();

				String[] temp = null;
				String admin = null;

				// first ask abuse.net directly
				String[] emails = getAdminAddressFromAbuseNet(domain);
				if (emails == null || emails.length == 0) {
					// now the priority is MX
					try {
						temp = getMailExchanger(domain);
						for (int i = 0; temp != null && i < temp.length; i++) {
							emails = getAdminAddressFromAbuseNet(getDomain(temp[i]));
							// The MX loop stops at the first non-null answer, even an empty one;
							// the emptiness check that follows still lets the SOA step run.
							if (emails != null) {
								break;
							}
						}
					} catch (Throwable ignore) {
					}
				}

				if (emails == null || emails.length == 0) {
					// then priority is SOA
					try {
						DnsUtil.SOA dnsSoa = getSoa(domain);
						if (dnsSoa != null) {
							admin = dnsSoa.admin;
							emails = getAdminAddressFromAbuseNet(getDomain(admin));
						}
					} catch (Throwable ignore) {
					}
				}

				// third ... well USE WHOIS
				if ((emails == null || emails.length == 0) && temp != null) {
					for (int i = 0; i < temp.length; i++) {
						emails = getEmailUsingWhois(temp[i]);
						if (emails != null && emails.length > 0) {
							break;
						}
					}
				}

				// or whois using domain name
				if (emails == null || emails.length == 0) {
					emails = getEmailUsingWhois(domain);
				}
				if ((emails == null || emails.length == 0) && admin != null) {
					emails = getEmailUsingWhois(admin);
				}
				if (emails != null && emails.length > 0) {
					for (int i = 0; i < emails.length; i++) {
						// Each string is parsed non-strictly, and only its first address is kept;
						// an AddressException here is not caught locally and leaves the method.
						InternetAddress emailObject = InternetAddress.parse(
								emails[i], false)[0];
						String email = SmtpUtil.getEmail(emailObject);
						// Duplicates are detected by the string that SmtpUtil.getEmail returns,
						// and addresses under registry suffixes are dropped.
						if (hash.get(email) == null && !isIcannEmail(email)) {
							hash.put(email, emailObject);
							v.addElement(emailObject);
						}
					}
					// Once any source has yielded addresses, mailbox probing for this domain is
					// skipped.
					continue;
				}

				try {
					// A non-null result from emailExists is taken to mean that the mailbox exists.
					if (SmtpUtil.emailExists("abuse@" + domain) != null) {
						InternetAddress emailObject = new InternetAddress("abuse@"
								+ domain);
						String email = SmtpUtil.getEmail(emailObject);
						if (hash.get(email) == null && !isIcannEmail(email)) {
							hash.put(email, emailObject);
							v.addElement(emailObject);
						}
					}
					if (SmtpUtil.emailExists("postmaster@" + domain) != null) {
						InternetAddress emailObject = new InternetAddress(
								"postmaster@" + domain);
						String email = SmtpUtil.getEmail(emailObject);
						if (hash.get(email) == null && !isIcannEmail(email)) {
							hash.put(email, emailObject);
							v.addElement(emailObject);
						}
					}
				} catch (Throwable ignore) {
				}

				try {
					if (admin != null
							&& SmtpUtil.emailExists("abuse@" + admin) != null) {
						InternetAddress emailObject = new InternetAddress("abuse@"
								+ admin);
						String email = SmtpUtil.getEmail(emailObject);
						if (hash.get(email) == null && !isIcannEmail(email)) {
							hash.put(email, emailObject);
							v.addElement(emailObject);
						}
					}
					if (admin != null
							&& SmtpUtil.emailExists("postmaster@" + admin) != null) {
						InternetAddress emailObject = new InternetAddress("postmaster@"
								+ admin);
						String email = SmtpUtil.getEmail(emailObject);
						if (hash.get(email) == null && !isIcannEmail(email)) {
							hash.put(email, emailObject);
							v.addElement(emailObject);
						}
					}
				} catch (Throwable ignore) {
				}

				try {
					// temp is the MX array here, so its first host name is used.
					if (temp != null
							&& SmtpUtil.emailExists("abuse@" + temp[0]) != null) {
						InternetAddress emailObject = new InternetAddress("abuse@"
								+ temp[0]);
						String email = SmtpUtil.getEmail(emailObject);
						if (hash.get(email) == null && !isIcannEmail(email)) {
							hash.put(email, emailObject);
							v.addElement(emailObject);
						}
					}
					if (temp != null
							&& SmtpUtil.emailExists("postmaster@" + temp[0]) != null) {
						InternetAddress emailObject = new InternetAddress(
								"postmaster@" + temp[0]);
						String email = SmtpUtil.getEmail(emailObject);
						if (hash.get(email) == null && !isIcannEmail(email)) {
							hash.put(email, emailObject);
							v.addElement(emailObject);
						}
					}
				} catch (Throwable ignore) {
				}
			}

			// The Vector keeps discovery order, so the result lists addresses by domain and then
			// by source.
			Address[] emails = new Address[v.size()];
			v.copyInto(emails);
			return emails;
		} catch (Throwable tx) {
			throw tx;
		}
	}

	/**
	 * Finds domains using SOA, MX or whois and returns list of possible domains
	 * for given host address
	 */
	public static String[] getDomainsUsingWhois(String ip) {
		// Sources are tried in order: the domain of the SOA admin, then the domain of the first MX
		// (asked only when no SOA was found), then a parse of the arin or nswhois answer. The
		// first two return a one-element array, which can hold null when the name has no derivable
		// domain.
		try {

			String ns = null;
			String[] answer = null;
			DnsUtil.SOA dnsSoa = null;

			try {
				dnsSoa = getSoa(ip);
				if (dnsSoa != null) {
					ns = getDomain(dnsSoa.admin);
					return new String[] { ns };
				}
			} catch (Throwable ignore) {
			}

			try {
				String[] temp = (dnsSoa == null) ? getMailExchanger(ip) : null;
				// get the first entry in temp.
				if (temp != null && temp.length > 0) {
					ns = getDomain(temp[0]);
				}
				if (ns != null) {
					return new String[] { ns };
				}
			} catch (Throwable ignore) {
			}

			try {
				if (isIpAddress(ip)) {
					// A dotted address goes straight to arin; a name goes through its registrable
					// domain when one can be derived.
					answer = arin(ip);
				} else {
					ns = getDomain(ip);
					if (ns == null) {
						answer = arin(ip);
					} else {
						answer = arin(ns);
					}
				}
			} catch (Throwable t) {
				// there is a chance the domain does not have any ip
				// address, So use whois
				if (ns != null) {
					// nswhois needs a domain name, so an address whose arin lookup failed leaves
					// answer null, and the parse below returns null.
					answer = nswhois(ns);
				}
			}
			return getDomainsUsingWhois(answer);
		} catch (Throwable tx) {
			DomainMain.getInstance().log(
					"NetFacade.WhoisDomainCommand(" + ip + ") failed :", tx);
		}
		return null;
	}

	public static String[] getDomainsUsingWhois(String[] lines) {
		try {
			if (lines == null || lines.length == 0) {
				return null;
			}

			Vector v = new Vector();

			String tentative = null;
			for (int i = 0; lines != null && i < lines.length; i++) {
				// DNS
				lines[i] = lines[i].toLowerCase().trim();

				// an email address may come with a name server or an
				// organisation description; its domain is used as fallback
				int index = -1;
				if ((index = lines[i].indexOf("@")) != -1) {
					// An '@' with whitespace on either side is a separate symbol, not part of an
					// address, and the line is skipped.
					if ((index > 0 && Character
							.isWhitespace(lines[i].charAt(index - 1)))
							|| (index < (lines[i].length() - 1) && Character
									.isWhitespace(lines[i].charAt(index + 1)))) {
						// '@' standing alone is not an email address
						continue;
					}
					// get first word including this @
					while ((index > 0)
							&& !Character.isWhitespace(lines[i].charAt(index))) {
						--index;
					}
					// remove white space
					++index;
					int start = index;

					// find a word including this @
					while ((index < lines[i].length())
							&& !Character.isWhitespace(lines[i].charAt(index))) {
						++index;
					}
					int end = index;

					if (start == end) {
						continue;
					}
					tentative = lines[i].substring(start, end);
					// A word that starts or ends with '@' is rejected; because tentative is
					// overwritten on every line with '@', a later invalid word clears an earlier
					// valid one.
					if (tentative.length() == 0
							|| tentative.indexOf("@") == -1
							|| tentative.charAt(0) == '@'
							|| tentative.endsWith("@")) {
						tentative = null;
					}
				}

				if (lines[i].indexOf(TAG_DNS.toLowerCase()) != -1) {
					// following lines have the name servers
					i++;
					for (; i < lines.length; i++) {
						lines[i] = lines[i].toLowerCase().trim();
						if (lines[i].length() == 0) {
							// Blank lines before the first collected entry are skipped, and the
							// first blank line after one ends the section.
							if (v.size() == 0) {
								// skip empty lines before the first entry
								continue;
							}
							break; // otherwise end of dns section
						}
						int start = 0;
						for (; start < lines[i].length()
								&& Character.isWhitespace(lines[i].charAt(start)); start++)
							;
						int end = start + 1;
						for (; end < lines[i].length()
								&& !Character.isWhitespace(lines[i].charAt(end)); end++)
							;
						String target = null;
						try {
							target = getDomain(lines[i].substring(start, end));
						} catch (Throwable ignore) {
						}
						if (target != null && v.indexOf(target) == -1) {
							v.addElement(target);
						}
					}
					// Only the first name-server section is read; any lines after it are ignored.
					break;
				}
			}
			if (v.size() == 0 && tentative != null) {
				int x = tentative.indexOf("@");
				String target = null;
				if (x != -1 && x != tentative.length() - 1) {
					try {
						target = getDomain(tentative.substring(x + 1));
					} catch (Throwable ignore) {
					}
					if (target != null && v.indexOf(target) == -1) {
						v.addElement(target);
					}
				}
			}
			String[] result = new String[v.size()];
			v.copyInto(result);
			return result;
		} catch (Throwable t) {
			DomainMain.getInstance().log("NetFacade.getDomainsUsingWhois() failed :",
					t);
		}
		return null;
	}

	public static String[] getDNSUsingWhois(String host) {
		// Null and names starting with "0." return null without a lookup.
		if (host == null || host.startsWith("0.")) {
			return null;
		}
		try {
			String ns = null;
			String[] answer = null;

			try {
				if (isIpAddress(host)) {
					answer = arin(host);
				} else {
					ns = getDomain(host);
					if (ns == null) {
						answer = arin(host);
					} else {
						answer = NetFacade.arin(ns);
					}
				}
			} catch (Throwable t) {
				// there is a chance the domain does not have any ip
				// address, So use whois
				if (ns != null) {
					answer = nswhois(ns);
				}
			}

			Vector v = new Vector();
			for (int i = 0; answer != null && i < answer.length; i++) {
				// DNS
				answer[i] = answer[i].toLowerCase().trim();
				// Lines of the TAG_DNS section are returned whole and trimmed, so an address after
				// a server name stays in the entry. Unlike getDomainsUsingWhois, entries are
				// neither reduced to domains nor de-duplicated.
				if (answer[i].indexOf(TAG_DNS.toLowerCase()) != -1) {
					// following lines have the name servers
					i++;
					for (; i < answer.length; i++) {
						answer[i] = answer[i].toLowerCase().trim();
						if (answer[i].length() == 0) {
							if (v.size() != 0) {
								break; // end of section
							}
						} else {
							v.addElement(answer[i].trim());
						}
					}
					// After the marker section the loop stops, so later "Name Server:" lines are
					// not collected.
					break;
				}
				int loc = -1;
				// "name server: ns1.example.net" gives "ns1.example.net".
				if ((loc = answer[i].indexOf(TAG_DNS2.toLowerCase())) != -1) {
					v.addElement(answer[i].substring(loc + TAG_DNS2.length()).trim());
				}
			}
			answer = new String[v.size()];
			v.copyInto(answer);

			return answer;
		} catch (Throwable tx) {
			DomainMain.getInstance().log(
					"NetFacade.WhoisDnsCommand(" + host + ") failed :", tx);
		}
		return null;
	}

	/**
	 * The arin answer, or the nswhois answer when arin fails for a name, is scanned with
	 * parseEmails. When that finds nothing, a RADB query for the host's address is parsed instead.
	 * Errors from RADB are logged at debug level, and whatever was found so far is returned.
	 */
	public static String[] getEmailUsingWhois(String host) {
		if (host == null || host.startsWith("0.")) {
			return null;
		}
		try {
			String ns = null;
			String[] answer = null;

			try {
				if (isIpAddress(host)) {
					answer = arin(host);
				} else {
					ns = getDomain(host);
					if (ns == null) {
						answer = arin(host);
					} else {
						answer = arin(ns);
					}
				}
			} catch (Throwable t) {
				DomainMain.getInstance().debug(
						"getEmailUsingWhois(" + host + ") failed to call arin", t);
				// there is a chance the domain does not have any ip
				// address, So use whois
				if (ns != null) {
					answer = nswhois(ns);
				}
			}

			// ns is passed as the host hint; it stays null for dotted addresses.
			String items[] = parseEmails(answer, ns);
			try {
				if (items != null && items.length != 0) {
					return items;
				}

				answer = radb(host);
				if (answer != null && answer.length > 0) {
					items = parseEmails(answer, ns);
				}
				return items;
			} catch (Throwable t) {
				DomainMain.getInstance().debug(
						"getEmailUsingWhois(" + host + ") failed to call arin", t);
				return items;
			}
		} catch (Throwable tx) {
			DomainMain.getInstance().log(
					"NetFacade.WhoisEmailCommand(" + host + ") failed :", tx);
		}
		return null;
	}

	public static String[] parseEmails(String[] emails, String host)
			throws Exception {
		Vector addresses = new Vector();
		Vector changedAddresses = new Vector(); // 'changed:'
		int section = 0;
		for (int i = 0; emails != null && i < emails.length; i++) {
			// Each line is lowercased in place, and on each line only the first token holding '@'
			// is considered.
			emails[i] = emails[i].toLowerCase();

			boolean changed = (emails[i].indexOf("changed:") != -1);

			String[] tokens = StringHelper.split(emails[i], " \t\n\r;,:()[]{}");

			String found = null;
			for (int j = 0; tokens != null && j < tokens.length; j++) {
				if (tokens[j].indexOf("@") != -1) {
					found = tokens[j];
					break;
				}
			}
			if (found != null) {
				// A candidate must pass SmtpUtil.validateEmail, must not begin or end with '@',
				// and must not be a registry address; otherwise the line adds nothing.
				boolean validate = SmtpUtil.validateEmail(found);
				if (found.length() == 0 || found.indexOf("@") == -1
						|| found.charAt(0) == '@' || found.endsWith("@")) {
					validate = false; // example):@
				}
				if (validate && isIcannEmail(found)) {
					validate = false;
				}
				if (!validate) {
					continue;
				}
				// An explicit email field replaces earlier addresses; addresses on "changed:"
				// lines go to changedAddresses and are used only when no other address was found.
				if (emails[i].indexOf("email:") != -1
						|| emails[i].indexOf("e-mail:") != -1) {
					// an explicit email field replaces the addresses found
					// so far
					addresses.clear();
				}

				// An address on a "changed:" line is recorded separately, so it cannot outrank
				// contact addresses.
				if (changed == true) {
					changedAddresses.addElement(found);
				} else {
					addresses.addElement(found);
				}
			}
			if (section == 0) {
				if (emails[i].indexOf(TAG_DNS) != -1) {
					section = 1;
				}
			} else if (host == null && emails[i].trim().length() > 0) {
				StringBuffer buf = new StringBuffer(emails[i].trim());
				int start = 0;
				for (; Character.isWhitespace(buf.charAt(start)); start++)
					;
				int end = start + 1;
				for (; end < emails[i].length()
						&& !Character.isWhitespace(buf.charAt(end)); end++)
					;

				try {
					host = getDomain(buf.substring(start, end));
				} catch (Throwable ignore) {
				}
			}
		}// for

		// Regular addresses are returned before "changed:" addresses; null means neither list
		// holds anything.
		if (host != null) {
			if (addresses.size() > 0) {
				String[] result = new String[addresses.size()];
				addresses.copyInto(result);
				return result;
			} else if (changedAddresses.size() > 0) {
				String[] result = new String[changedAddresses.size()];
				changedAddresses.copyInto(result);
				return result;
			}
		} else {
			if (addresses.size() > 0) {
				String[] result = new String[addresses.size()];
				addresses.copyInto(result);
				return result;
			} else if (changedAddresses.size() > 0) {
				String[] result = new String[changedAddresses.size()];
				changedAddresses.copyInto(result);
				return result;
			}
		}
		return null;
	}

	// given IP Address or domain-id, it returns admin email address from
	// abuse.net, falling back to whois
	public static String[] getAdminAddressFromAbuseNet(String host) {
		try {

			String original = host;
			// A dotted address is first replaced by its first MX name, when there is one.
			if (isIpAddress(host)) {
				try {
					String[] email = getMailExchanger(host);
					if (email != null && email.length > 0 && email[0].length() > 0) {
						host = email[0];
					}
				} catch (Throwable ignore) {
				}
			}

			// A dotted address that remains is reverse-resolved; if that fails, the name of its
			// SOA admin is used.
			if (isIpAddress(host)) {
				// first host name should be resolved
				try {
					host = getByName(host).getHostName();
				} catch (Throwable t) {
					try {
						DnsUtil.SOA dnsSoa = getSoa(host);
						if (dnsSoa != null) {
							host = dnsSoa.admin;
						}
					} catch (Throwable tx) {
					}
				}
			}

			// An address that still could not be named skips abuse.net when whois on the address
			// itself finds emails.
			if (isIpAddress(host)) {
				try {
					String[] whoisEmails = getEmailUsingWhois(host);
					if (whoisEmails != null && whoisEmails.length > 0) {
						return process(whoisEmails);
					}
				} catch (Throwable ignore) {
				}
			}

			String[] emails = whois("whois.abuse.net", host);
			if (emails == null || emails.length == 0) {
				if (isIpAddress(host)) { // if ip-address then
												// reduce to super net
					emails = whois("whois.abuse.net",
							host.substring(0, host.lastIndexOf('.')));
				} else if (!canbeIpAddress(host)) { // not domain like
														// my.dom.com
					String temp = getDomain(host);
					if (temp != null && temp.length() < host.length()) {
						if (!temp.equalsIgnoreCase(host)) {
							// This early return skips de-duplication and the registry filter.
							return process(whois("whois.abuse.net", temp));
						}
					}
				}
			}

			ArrayList uniqEmails = new ArrayList();
			for (int i = 0; emails != null && i < emails.length; i++) {
				// Exact duplicates and registry addresses are removed from the abuse.net lines
				// before process.
				if (uniqEmails.indexOf(emails[i]) == -1 && !isIcannEmail(emails[i])) {
					uniqEmails.add(emails[i]);
				}
			}

			String arr[] = new String[uniqEmails.size()];
			for (int i = 0; i < arr.length; i++) {
				arr[i] = (String) uniqEmails.get(i);
			}

			emails = arr;

			if (emails == null || emails.length == 0) {
				// try whois on the ip address of the original host
				try {
					// As a last step, the original input is resolved to an address and whois on
					// that address is tried.
					host = getByName(original).getHostAddress();
					emails = getEmailUsingWhois(host);
				} catch (Throwable ignore) {
				}
			}
			return process(emails);
		} catch (TimeoutException tx) { // need to call whois one more time
			try {
				if (isIpAddress(host)) { // if ip-address then reduce to super
											// net
					return process(whois("whois.abuse.net", host.substring(0, host
							.lastIndexOf('.'))));
				} else if (!canbeIpAddress(host)) {
					String temp = getDomain(host);
					if (temp != null && temp.length() < host.length()) {
						if (host.equalsIgnoreCase(temp) == false) {
							return process(whois("whois.abuse.net", temp));
						}
					}
				}
			} catch (Exception e) {
			}
			throw tx;
		} catch (Throwable tx) {
			// Any other failure is logged and gives null.
			DomainMain.getInstance().log(
					"NetFacade.getAdminAddressFromAbuseNet(" + host + ") failed :",
					tx);
		}
		return null;
	}

	/**
	 * Keeps the first token of each line if it holds '@', trimmed and lowercased, so trailing text
	 * on an abuse.net line is dropped. No such line gives null rather than an empty array.
	 */
	private static String[] process(String[] emails) {
		Vector v = new Vector();
		for (int i = 0; emails != null && i < emails.length; i++) {
			String[] tokens = StringHelper.split(emails[i]);
			if (tokens != null) {
				if (tokens.length > 0 && tokens[0].indexOf('@') != -1) {
					v.addElement(tokens[0].trim().toLowerCase());
				}
			}
		}
		if (v.size() > 0) {
			String[] ips = new String[v.size()];
			v.copyInto(ips);
			return ips;
		}
		return null;
	}

	public static boolean isIcannEmail(String email) {
		if (email == null || email.length() == 0) {
			return false;
		}
		// Matches by plain suffix. Most of the names have no leading dot, so any address whose
		// text merely ends with them, such as one at "notarin.net", also counts. The test is
		// case-sensitive, so callers pass lowercased text.
		return email.endsWith("apnic.net") || email.endsWith("arin.net")
				|| email.endsWith("lacnic.net") || email.endsWith("aunic.net")
				|| email.endsWith("root-servers.net")
				|| email.endsWith("nsiregistry.net") || email.endsWith("iana.org")
				|| email.endsWith("netsol.com") || email.endsWith("ripe.net")
				|| email.endsWith("@uu.net") || email.endsWith("krnic.net")
				|| email.endsWith(".nic.cc") || email.endsWith(".nic.us")
				|| email.endsWith(".nic.biz") || email.endsWith(".nic.info")
				|| email.endsWith(".nic.tv") || email.endsWith(".nic.ws")
				|| email.endsWith(".nic.bz");
	}

	/**
	 * getDomain consults this list only for a two-label suffix ending in a two-letter label, and
	 * compares it by exact string equality including the leading dot.
	 */
	static final String[] DOMAIN_EXTENSIONS = new String[] { ".a", ".ab.ca",
			".ac", ".ac.at", ".ac.cn", ".ac.cr", ".ac.cy", ".ac.fj", ".ac.gg",
			".ac.id", ".ac.il", ".ac.im", ".ac.in", ".ac.je", ".ac.jp", ".ac.kr",
			".ac.nz", ".ac.pa", ".ac.th", ".ac.ug", ".ac.uk", ".ac.yu", ".ac.za",
			".ad", ".ad.jp", ".ae", ".aero", ".af", ".ag", ".ah.cn", ".ai", ".al",
			".alderney.gg", ".alt.za", ".am", ".an", ".ao", ".aq", ".ar", ".arpa",
			".art.br", ".art.do", ".arts.co", ".arts.ve", ".as", ".asn.au",
			".asn.lv", ".at", ".au", ".aw", ".az", ".ba", ".bb", ".bbs.tr", ".bc.ca",
			".bd", ".be", ".bf", ".bg", ".bh", ".bi", ".bib.ve", ".bitnet", ".biz",
			".bj", ".bj.cn", ".bm", ".bn", ".bo", ".br", ".bs", ".bt", ".bv", ".bw",
			".by", ".bz", ".ca", ".cc", ".cf", ".cg", ".ch", ".ci", ".ck", ".cl",
			".cm", ".cn", ".co", ".co.at", ".co.ck", ".co.cr", ".co.gg", ".co.hu",
			".co.id", ".co.il", ".co.im", ".co.in", ".co.je", ".co.jp", ".co.kr",
			".co.nz", ".co.sv", ".co.th", ".co.ug", ".co.uk", ".co.ve", ".co.vi",
			".co.yu", ".co.za", ".com", ".com.ac", ".com.ae", ".com.ar", ".com.au",
			".com.az", ".com.bb", ".com.bm", ".com.br", ".com.bs", ".com.cn",
			".com.co", ".com.cu", ".com.cy", ".com.do", ".com.ec", ".com.eg",
			".com.fj", ".com.ge", ".com.gu", ".com.hk", ".com.jo", ".com.kh",
			".com.la", ".com.lb", ".com.lc", ".com.lv", ".com.ly", ".com.mm",
			".com.mo", ".com.mt", ".com.mx", ".com.my", ".com.na", ".com.nc",
			".com.ni", ".com.np", ".com.pa", ".com.pe", ".com.ph", ".com.pl",
			".com.py", ".com.ru", ".com.sg", ".com.sh", ".com.sy", ".com.tn",
			".com.tr", ".com.tw", ".com.ua", ".com.uy", ".com.ve", ".conf.au",
			".conf.lv", ".coop", ".cq.cn", ".cr", ".cs", ".csiro.au", ".cu", ".cv",
			".cx", ".cy", ".cz", ".de", ".dj", ".dk", ".dm", ".do", ".dz", ".ec",
			".ed.cr", ".edu", ".edu.ac", ".edu.bm", ".edu.cn", ".edu.co", ".edu.do",
			".edu.ec", ".edu.eg", ".edu.ge", ".edu.gu", ".edu.jo", ".edu.lc",
			".edu.lv", ".edu.mm", ".edu.mo", ".edu.my", ".edu.pa", ".edu.py",
			".edu.sg", ".edu.sh", ".edu.tr", ".edu.tw", ".edu.uy", ".edu.ve",
			".edu.yu", ".edu.za", ".edunet.tn", ".ee", ".eg", ".eh", ".ens.tn",
			".er", ".ernet.in", ".es", ".esp.br", ".et", ".etc.br", ".eu", ".eun.eg",
			".fi", ".fi.cr", ".fin.ec", ".fin.tn", ".firm.co", ".firm.ve", ".fj",
			".fk", ".fm", ".fo", ".fr", ".fx", ".g12.br", ".ga", ".gb", ".gd",
			".gd.cn", ".ge", ".gen.nz", ".gf", ".gg", ".gh", ".gi", ".gl", ".gm",
			".gn", ".go.cr", ".go.id", ".go.kr", ".go.th", ".go.ug", ".gob.pa",
			".gov", ".gov.ac", ".gov.au", ".gov.bm", ".gov.br", ".gov.cn", ".gov.co",
			".gov.cy", ".gov.do", ".gov.ec", ".gov.eg", ".gov.fj", ".gov.ge",
			".gov.gg", ".gov.gu", ".gov.il", ".gov.im", ".gov.in", ".gov.je",
			".gov.jo", ".gov.jp", ".gov.lb", ".gov.lc", ".gov.lv", ".gov.mm",
			".gov.mo", ".gov.my", ".gov.sg", ".gov.sh", ".gov.tn", ".gov.tr",
			".gov.ua", ".gov.uk", ".gov.ve", ".gov.za", ".gove.tw", ".govt.nz",
			".gp", ".gq", ".gr", ".gs", ".gs.cn", ".gt", ".gu", ".guernsey.gg",
			".gw", ".gx.cn", ".gy", ".gz.cn", ".hb.cn", ".he.cn", ".hi.cn", ".hk",
			".hk.cn", ".hl.cn", ".hm", ".hn", ".hn.cn", ".hr", ".ht", ".hu", ".id",
			".id.au", ".id.fj", ".id.lv", ".ie", ".il", ".im", ".in", ".ind.br",
			".ind.gg", ".ind.je", ".ind.tn", ".inf.br", ".info", ".info.au",
			".info.co", ".info.hu", ".info.tn", ".info.ve", ".int", ".int.co",
			".int.ve", ".intl.tn", ".io", ".iq", ".ir", ".is", ".it", ".je",
			".jersey.je", ".jl.cn", ".jm", ".jo", ".jp", ".js.cn", ".k12.ec",
			".k12.il", ".k12.tr", ".ke", ".kg", ".kh", ".ki", ".km", ".kn", ".kp",
			".kr", ".kw", ".ky", ".kz", ".la", ".lb", ".lc", ".li", ".lk",
			".lkd.co.im", ".ln.cn", ".lr", ".ls", ".lt", ".ltd.gg", ".ltd.je",
			".ltd.uk", ".lu", ".lv", ".ly", ".ma", ".mb.ca", ".mc", ".md", ".med.ec",
			".mg", ".mh", ".mil", ".mil.ac", ".mil.br", ".mil.co", ".mil.do",
			".mil.ec", ".mil.ge", ".mil.gu", ".mil.id", ".mil.lb", ".mil.lv",
			".mil.ph", ".mil.sh", ".mil.tr", ".mil.ve", ".mil.za", ".mk", ".ml",
			".mm", ".mn", ".mo", ".mo.cn", ".mod.uk", ".mp", ".mq", ".mr", ".ms",
			".mt", ".mu", ".muni.il", ".museum", ".mv", ".mw", ".mx", ".my", ".mz",
			".na", ".name", ".nat.tn", ".nato", ".nb.ca", ".nc", ".ne", ".net",
			".net.ac", ".net.ae", ".net.ar", ".net.au", ".net.az", ".net.bb",
			".net.bm", ".net.br", ".net.bs", ".net.cn", ".net.cu", ".net.cy",
			".net.do", ".net.ec", ".net.eg", ".net.ge", ".net.gg", ".net.gu",
			".net.hk", ".net.id", ".net.il", ".net.im", ".net.in", ".net.je",
			".net.jo", ".net.jp", ".net.kh", ".net.la", ".net.lb", ".net.lc",
			".net.lv", ".net.ly", ".net.mm", ".net.mo", ".net.mt", ".net.mx",
			".net.my", ".net.na", ".net.nc", ".net.np", ".net.nz", ".net.pa",
			".net.pe", ".net.ph", ".net.pl", ".net.py", ".net.ru", ".net.sg",
			".net.sh", ".net.sy", ".net.th", ".net.tn", ".net.tr", ".net.tw",
			".net.ua", ".net.uk", ".net.uy", ".net.ve", ".net.vi", ".net.za", ".nf",
			".nf.ca", ".ng", ".ngo.ph", ".ngo.za", ".nhs.uk", ".ni", ".nic.im",
			".nic.in", ".nl", ".nm.cn", ".nm.kr", ".no", ".nom.co", ".nom.ve",
			".nom.za", ".np", ".nr", ".ns.ca", ".nt", ".nt.ca", ".nu", ".nui.hu",
			".nx.cn", ".nz", ".om", ".on.ca", ".or.cr", ".or.id", ".or.kr", ".or.th",
			".or.ug", ".org", ".org.ac", ".org.ae", ".org.ar", ".org.au", ".org.az",
			".org.bb", ".org.bm", ".org.br", ".org.bs", ".org.cn", ".org.co",
			".org.cu", ".org.cy", ".org.do", ".org.ec", ".org.eg", ".org.fj",
			".org.ge", ".org.gg", ".org.gu", ".org.hk", ".org.hu", ".org.il",
			".org.im", ".org.je", ".org.jp", ".org.kh", ".org.la", ".org.lb",
			".org.lc", ".org.lv", ".org.ly", ".org.mm", ".org.mo", ".org.mt",
			".org.mx", ".org.my", ".org.na", ".org.nc", ".org.nz", ".org.pa",
			".org.pe", ".org.ph", ".org.pl", ".org.py", ".org.ru", ".org.sg",
			".org.sh", ".org.sy", ".org.tn", ".org.tr", ".org.tw", ".org.uk",
			".org.uy", ".org.ve", ".org.vi", ".org.yu", ".org.za", ".ort.np",
			".oz.au", ".pa", ".pe", ".pe.ca", ".pf", ".pg", ".ph", ".pk", ".pl",
			".plc.co.im", ".plc.uk", ".pm", ".pn", ".police.uk", ".pr", ".priv.hu",
			".pro", ".psi.br", ".pt", ".pvt.ge", ".pw", ".py", ".qa", ".qc.ca",
			".qh.cn", ".re", ".re.kr", ".rec.br", ".rec.co", ".rec.ve", ".res.in",
			".rnrt.tn", ".rns.tn", ".rnu.tn", ".ro", ".ru", ".rw", ".sa", ".sa.cr",
			".sark.gg", ".sb", ".sc", ".sc.cn", ".sch.gg", ".sch.je", ".sch.uk",
			".school.fj", ".school.za", ".sci.eg", ".sd", ".se", ".sg", ".sh",
			".sh.cn", ".si", ".sj", ".sk", ".sk.ca", ".sl", ".sld.pa", ".sm", ".sn",
			".sn.cn", ".so", ".sr", ".st", ".store.co", ".store.ve", ".su", ".sv",
			".sx.cn", ".sy", ".sz", ".tc", ".td", ".tec.ve", ".telememo.au", ".tf",
			".tg", ".th", ".tj", ".tj.cn", ".tk", ".tm", ".tm.hu", ".tm.za", ".tmp.br",
			".tn", ".to", ".tourism.tn", ".tp", ".tr", ".tt", ".tv", ".tw", ".tw.cn",
			".tz", ".ua", ".ug", ".uk", ".um", ".us", ".uy", ".uz", ".va", ".vc",
			".ve", ".vg", ".vi", ".vn", ".vu", ".web.co", ".web.do", ".web.ve",
			".web.za", ".wf", ".ws", ".xj.cn", ".xz.cn", ".ye", ".yk.ca", ".yn.cn",
			".yt", ".yu", ".za", ".zj.cn", ".zm", ".zr", ".zw" };

	final static String ABUSE_WHOIS_HOST = "whois.abuse.net";

	final static String ABUSE_WHOIS_IP = "208.31.42.77";

}

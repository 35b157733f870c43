/*
 * Wraps the program's slow network lookups (whois, rwhois, ARIN and route-registry queries, and
 * DNS address, MX and SOA resolution) so that each failure is logged through ApplicationModel and
 * returned as null instead of thrown. On top of these, _isHostOwnedBy decides whether a remote
 * host seems to share an operator with any address on a supplied route. It runs a fixed sequence
 * of domain-suffix, address-prefix, MX, SOA and whois-owner comparisons, returns true at the first
 * match and writes the reason into an optional StringBuffer. Most lookups inside that check go
 * through NetFacade rather than this instance, and getNetname pulls the network name out of whois
 * text for the owner comparisons.
 */
package com.telnorix.mail.icep.net;

import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.mail.icep.filters.AbstractFilter;
import com.telnorix.tools.net.ArinClient;
import com.telnorix.tools.net.NSWhoisClient;
import com.telnorix.tools.net.RwhoisClient;
import com.telnorix.tools.net.WhoisClient;
import com.telnorix.util.DebugTimer;
import com.telnorix.util.DnsUtil;
import com.telnorix.util.StringHelper;
import com.telnorix.util.TimeoutException;

import java.io.InterruptedIOException;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Every lookup method has one shape: record a start time, call the client, and turn each failure
 * into a log entry and a null result. The catch blocks run from most specific to Throwable. The
 * start time is used only to report how long a call ran before an InterruptedIOException.
 */
public class LongNetOperationsImpl implements LongNetOperations {
	/**
	 * Route-registry whois server that radb() queries with the resolved address of its host rather
	 * than the name.
	 */
	public static final String RADB_SERVER = "whois.radb.net";
	/**
	 * Whois server that ans() queries, likewise with a resolved address rather than a name.
	 */
	public static final String ANS_SERVER = "whois.ra.net";
	static final String TAG_HOST_OWNER = "HOST_OWNER";

	@Override
	public long sleep(long timeout) {
		// Returns the measured elapsed milliseconds, not the requested timeout, so an interrupted
		// sleep reports a shorter time. A negative timeout makes Thread.sleep throw
		// IllegalArgumentException, which is logged here, and the result is then close to zero.
		long start = System.currentTimeMillis();
		try {
			@SuppressWarnings("unused")
			Thread t = Thread.currentThread();
			Thread.sleep(timeout);
		} catch (Throwable t) {
			ApplicationModel.getInstance().log(
					"LongNetOperationsImpl.sleep(" + timeout + ") failed ("
							+ (System.currentTimeMillis() - start) + "):", t);
		}
		return System.currentTimeMillis() - start;
	}

	@Override
	public String[] rwhois(String server, String request) {
		long start = System.currentTimeMillis();
		try {
			// Whatever the client returns, null included, is passed through unchanged; only thrown
			// failures become log lines.
			return RwhoisClient.rwhois(server, request);
		} catch (UndeclaredThrowableException e) {
			// An UndeclaredThrowableException wraps a checked exception, so the wrapped cause is
			// logged instead of the wrapper.
			ApplicationModel
					.getInstance()
					.log("LongNetOperationsImpl.rwhois(" + server + ","
							+ request + ") unexpected exception:",
							e.getUndeclaredThrowable());
		} catch (TimeoutException e) {
			ApplicationModel.getInstance().log(
					"LongNetOperationsImpl.rwhois(" + server + "," + request
							+ ") timedout");
		} catch (InterruptedIOException e) {
			// Elapsed time since start shows how long the call waited before the I/O timeout
			// fired.
			long timeout = System.currentTimeMillis() - start;
			ApplicationModel.getInstance().log(
					"LongNetOperationsImpl.rwhois(" + server + "," + request
							+ ") timedout (" + timeout + "): ", e);
		} catch (Throwable t) {
			ApplicationModel.getInstance().log(
					"LongNetOperationsImpl.rwhois(" + server + "," + request
							+ ") failed:", t);
		}
		// Reached only after a logged failure, so callers see the same null for a timeout and for
		// any other error.
		return null;
	}

	@Override
	public String[] whois(String server, String request) {
		long start = System.currentTimeMillis();
		try {
			// Same pattern as rwhois, with the server chosen by the caller; arin() uses this
			// method for names it could not resolve.
			return WhoisClient.whois(server, request);
		} catch (UndeclaredThrowableException e) {
			ApplicationModel
					.getInstance()
					.log("LongNetOperationsImpl.whois(" + server + ","
							+ request + ") unexpected exception:",
							e.getUndeclaredThrowable());
		} catch (TimeoutException e) {
			ApplicationModel.getInstance().log(
					"LongNetOperationsImpl.whois(" + server + "," + request
							+ ") timedout");
		} catch (InterruptedIOException e) {
			long timeout = System.currentTimeMillis() - start;
			ApplicationModel.getInstance().log(
					"LongNetOperationsImpl.whois(" + server + "," + request
							+ ") timedout (" + timeout + "): ", e);
		} catch (Throwable t) {
			ApplicationModel.getInstance().log(
					"LongNetOperationsImpl.whois(" + server + "," + request
							+ ") failed:", t);
		}
		return null;
	}

	@Override
	public String[] nswhois(String request) {
		long start = System.currentTimeMillis();
		try {
			// Unlike whois, no server is passed; only the request goes to NSWhoisClient.
			return NSWhoisClient.whois(request);
		} catch (UndeclaredThrowableException e) {
			ApplicationModel.getInstance().log(
					"LongNetOperationsImpl.nswhois(" + request
							+ ") unexpected exception:",
					e.getUndeclaredThrowable());
		} catch (TimeoutException e) {
			ApplicationModel.getInstance().log(
					"LongNetOperationsImpl.nswhois(" + request + ") timedout");
		} catch (InterruptedIOException e) {
			long timeout = System.currentTimeMillis() - start;
			ApplicationModel.getInstance().log(
					"LongNetOperationsImpl.nswhois(" + request + ") timedout ("
							+ timeout + "): ", e);
		} catch (Throwable t) {
			ApplicationModel.getInstance().log(
					"LongNetOperationsImpl.nswhois(" + request + ") failed:", t);
		}
		return null;
	}

	@Override
	public String[] arin(String host) {
		// Turns a name into an address in up to three tries: the host itself, then the domain
		// AbstractFilter.getDomain derives from it, then that domain's first mail exchanger. Each
		// try reassigns ip only when it yields an address. If all three fail, ip keeps the
		// original host string; a host that does not resolve but whose domain does gets the
		// domain's address.
		String ip = host;
		if (!AbstractFilter.canbeIpAddress(ip)) {
			try {
				ip = NetFacade.getByName(ip).getHostAddress();
			} catch (Throwable ignore) {
				String domain = null;
				try {
					domain = AbstractFilter.getDomain(ip);
					ip = NetFacade.getByName(domain).getHostAddress();

				} catch (Throwable ignore2) {
					try {
						// A null or empty MX result throws on the [0] access and is absorbed here.
						// domain is still null at this point if getDomain itself threw.
						ip = NetFacade
								.getByName(NetFacade.getMailExchanger(domain)[0])
								.getHostAddress();
					} catch (Exception ignore3) {

					}
				}
			}
		}
		// Timing starts after resolution, so a reported timeout covers only the registry query.
		long start = System.currentTimeMillis();
		try {
			// An address goes to ArinClient. A name that could not be resolved is looked up on
			// rs.internic.net through whois(), which handles its own failures and may return null.
			if (AbstractFilter.canbeIpAddress(ip)) {
				return ArinClient.arin(ip);
			} else {
				return whois("rs.internic.net", ip);
			}
		} catch (UnknownHostException e) {

		} catch (UndeclaredThrowableException e) {
			ApplicationModel.getInstance().log(
					"LongNetOperationsImpl.arin(" + ip
							+ ") unexpected exception:",
					e.getUndeclaredThrowable());
		} catch (TimeoutException e) {
			ApplicationModel.getInstance().log(
					"LongNetOperationsImpl.arin(" + ip + ") timedout");
		} catch (InterruptedIOException e) {
			long timeout = System.currentTimeMillis() - start;
			ApplicationModel.getInstance().log(
					"LongNetOperationsImpl.arin(" + ip + ") timedout ("
							+ timeout + "): ", e);
		} catch (Throwable t) {
			ApplicationModel.getInstance().log(
					"LongNetOperationsImpl.arin(" + ip + ") failed:", t);
		}
		// An UnknownHostException from ArinClient also ends here, but without any log entry.
		return null;
	}

	@Override
	public String[] radb(String host) {
		long start = System.currentTimeMillis();
		try {
			// Because host is overwritten, a later failure is logged with the address, not the
			// original name. A name that does not resolve raises UnknownHostException, which
			// returns null silently.
			host = NetFacade.getByName(host).getHostAddress();
			return WhoisClient.whois(RADB_SERVER, host);
		} catch (UnknownHostException e) {

		} catch (UndeclaredThrowableException e) {
			ApplicationModel.getInstance().log(
					"LongNetOperationsImpl.radb(" + host
							+ ") unexpected exception:",
					e.getUndeclaredThrowable());
		} catch (TimeoutException e) {
			ApplicationModel.getInstance().log(
					"LongNetOperationsImpl.radb(" + host + ") timedout");
		} catch (InterruptedIOException e) {
			long timeout = System.currentTimeMillis() - start;
			ApplicationModel.getInstance().log(
					"LongNetOperationsImpl.radb(" + host + ") timedout ("
							+ timeout + "): ", e);
		} catch (Throwable t) {
			ApplicationModel.getInstance().log(
					"LongNetOperationsImpl.radb(" + host + ") failed:", t);
		}
		return null;
	}

	@Override
	public String[] ans(String host) {
		long start = System.currentTimeMillis();
		try {
			// Same as radb but against ANS_SERVER; an unresolvable host also returns null without
			// logging.
			host = NetFacade.getByName(host).getHostAddress();
			return WhoisClient.whois(ANS_SERVER, host);
		} catch (UnknownHostException e) {

		} catch (UndeclaredThrowableException e) {
			ApplicationModel.getInstance().log(
					"LongNetOperationsImpl.ans(" + host
							+ ") unexpected exception:",
					e.getUndeclaredThrowable());
		} catch (TimeoutException e) {
			ApplicationModel.getInstance().log(
					"LongNetOperationsImpl.ans(" + host + ") timedout");
		} catch (InterruptedIOException e) {
			long timeout = System.currentTimeMillis() - start;
			ApplicationModel.getInstance().log(
					"LongNetOperationsImpl.ans(" + host + ") timedout ("
							+ timeout + "): ", e);
		} catch (Throwable t) {
			ApplicationModel.getInstance().log(
					"LongNetOperationsImpl.ans(" + host + ") failed:", t);
		}
		return null;
	}

	@Override
	public InetAddress getByName(String ip) throws UnknownHostException {
		// Null and localhost.localdomain (in any case) are rejected with UnknownHostException
		// before any lookup, so callers must handle the checked exception as well as a possible
		// null.
		if (ip == null) {
			throw new UnknownHostException("null host");
		}
		long start = System.currentTimeMillis();
		if (ip.equalsIgnoreCase("localhost.localdomain")) {
			throw new UnknownHostException("Illegal host " + ip);
		}
		try {
			// DnsUtil is tried first. If it gives null and the text is accepted as an IP address,
			// InetAddress.getByName parses the literal; a null for a name that is not address-like
			// is returned as is.
			InetAddress ia = DnsUtil.getByName(ip);
			if (ia == null && AbstractFilter.canbeIpAddress(ip)) {
				ia = InetAddress.getByName(ip);
			}
			return ia;
		} catch (UnknownHostException e) {
			// An UnknownHostException from DnsUtil gives the JDK resolver a second try. If that
			// also fails, its exception propagates to the caller, because an exception thrown
			// inside a catch block is not caught by the sibling catch clauses.
			return InetAddress.getByName(ip);
		} catch (UndeclaredThrowableException e) {
			ApplicationModel.getInstance().log(
					"LongNetOperationsImpl.getByName(" + ip
							+ ") unexpected exception:",
					e.getUndeclaredThrowable());
		} catch (TimeoutException e) {
			ApplicationModel.getInstance().log(
					"LongNetOperationsImpl.getByName(" + ip + ") timedout");
		} catch (Throwable t) {
			// Every remaining kind of failure is logged here with the elapsed time, and null is
			// returned.
			long timeout = System.currentTimeMillis() - start;
			ApplicationModel.getInstance().log(
					"LongNetOperationsImpl.getByName(" + ip + ") timedout ("
							+ timeout + ") failed: ", t);
		}
		return null;
	}

	public DnsUtil.SOA getSoa(String host) {
		// A null host and localhost.localdomain yield null without any lookup.
		if (host == null
				|| host.equalsIgnoreCase("localhost.localdomain"))
			return null;
		final long start = System.currentTimeMillis();
		try {
			final DnsUtil.SOA soa = DnsUtil.soa(host);
			if (soa != null) {
				// An SOA whose admin name ends with any of these registry or root-zone suffixes is
				// discarded and null is returned. Every other SOA found is returned directly. A
				// null admin would throw here and end in the logged Throwable branch.
				if (soa.admin.endsWith(".apnic.net")
						|| soa.admin.endsWith(".arin.net")
						|| soa.admin.endsWith(".krnic.net")
						|| soa.admin.endsWith(".aunic.net")
						|| soa.admin.endsWith(".nic.cc")
						|| soa.admin.endsWith(".nic.tv")
						|| soa.admin.endsWith(".nic.biz")
						|| soa.admin.endsWith(".nic.info")
						|| soa.admin.endsWith(".nic.ws")
						|| soa.admin.endsWith(".nic.us")
						|| soa.admin.endsWith(".root-servers.net")
						|| soa.admin.endsWith(".nsiregistry.net")
						|| soa.admin.endsWith(".netsol.com")
						|| soa.admin.endsWith(".iana.org")
						|| soa.admin.endsWith(".ripe.net")) {
					return null;
				}
				return soa;
			}
			// With no SOA from DNS, the ARIN output for the host is scanned instead. Entries are
			// trimmed in place and blank ones are skipped. Once an entry contains the
			// inverse-mapping marker, the next non-blank entry alone decides the result.
			try {
				String[] res = arin(host);
				if (res == null || res.length == 0) {
					return null;
				}
				boolean startTrack = false;
				for (int i = 0; i < res.length; i++) {
					res[i] = res[i].trim();
					if (res[i].length() == 0)
						continue;
					if (startTrack) {
						String[] parts = StringHelper.split(res[i]);
						// Exactly two parts from StringHelper.split give a synthetic SOA, with the
						// first part in both of its first two constructor arguments and -1 in each
						// numeric one; any other count gives null. A marker with no non-blank
						// entry after it also gives null.
						if (parts.length == 2) {
							return new DnsUtil.SOA(parts[0], parts[0], -1, -1,
									-1, -1, -1);
						} else {
							return null;
						}
					} else if (res[i]
							.indexOf("Domain System inverse mapping provided by:") != -1) {
						startTrack = true;
					}
				}
				return null;
			} catch (Throwable e) {
				return null;
			}
		} catch (UndeclaredThrowableException e) {
			ApplicationModel.getInstance().log(
					"LongNetOperationsImpl.getSoa(" + host
							+ ") unexpected exception:",
					e.getUndeclaredThrowable());
		} catch (TimeoutException e) {
			ApplicationModel.getInstance().log(
					"LongNetOperationsImpl.getSoa(" + host + ") timedout");
		} catch (InterruptedIOException e) {
			long timeout = System.currentTimeMillis() - start;
			ApplicationModel.getInstance().log(
					"LongNetOperationsImpl.getSoa(" + host + ") timedout ("
							+ timeout + "): ", e);
		} catch (Throwable t) {
			ApplicationModel.getInstance().log(
					"LongNetOperationsImpl.getSoa(" + host + ") failed ("
							+ (System.currentTimeMillis() - start) + "):", t);
		}
		return null;
	}

	@Override
	public String[] getMailExchanger(final String host) {
		// A null host returns null at once with no log. Other failures are logged and also give
		// null, so null alone does not tell the two cases apart.
		if (host == null)
			return null;
		long start = System.currentTimeMillis();
		try {
			return DnsUtil.getMailExchanger(host);
		} catch (UndeclaredThrowableException e) {
			ApplicationModel.getInstance().log(
					"LongNetOperationsImpl.getMailExchanger(" + host
							+ ") unexpected exception:",
					e.getUndeclaredThrowable());
		} catch (TimeoutException e) {
			ApplicationModel.getInstance().log(
					"LongNetOperationsImpl.getMailExchanger(" + host
							+ ") timedout");
		} catch (InterruptedIOException e) {
			long timeout = System.currentTimeMillis() - start;
			ApplicationModel.getInstance().log(
					"LongNetOperationsImpl.getMailExchanger(" + host
							+ ") timedout (" + timeout + "): ", e);
		} catch (Throwable t) {
			ApplicationModel.getInstance().log(
					"LongNetOperationsImpl.getMailExchanger(" + host
							+ ") failed:", t);
		}
		return null;
	}

	@Override
	public boolean isHostOwnedBy(String remoteHost,
			InetAddress[] pathFromThisHost, StringBuffer sb) {
		// Delegates to the static form, which can also be called without an instance.
		return _isHostOwnedBy(remoteHost, pathFromThisHost, sb);
	}

	// Static implementation behind isHostOwnedBy
	public static boolean _isHostOwnedBy(String host,
			InetAddress[] pathFromThisHost, StringBuffer sb) {
		// The outer try/finally pops the DebugTimer frame pushed just below, and the inner catch
		// turns any escaping failure into a logged false. Each test wraps its own lookups and
		// swallows their exceptions, so a failed lookup just moves on to the next test. The first
		// match appends its reason to sb, when sb is not null, and returns true. The order is:
		// super-domain address, super-domain MX, host-domain address, host MX, host SOA, whois
		// owner of MX and SOA, plain name comparison, address-based tests, then whois domain
		// lists.
		try {
			try {
				DebugTimer.getInstance().push(
						"LongNetOperationImpl.isHostOwnedBy(" + host + ")");
				// A null host or an empty path cannot match anything, so both return false before
				// any lookup.
				if (host == null) {
					DebugTimer.getInstance().print(
							"LongNetOperationImpl.isHostOwnedBy(" + host
									+ ") no host.######");
					return false;
				}
				if (pathFromThisHost == null || pathFromThisHost.length == 0) {
					DebugTimer.getInstance().print(
							"LongNetOperationImpl.isHostOwnedBy(" + host
									+ ") no path.######");
					return false;
				}
				int ix = host.indexOf("@");
				if (ix != -1) {
					host = host.substring(ix + 1);
				}
				// A literal address is replaced by its reverse-lookup name, which gives the domain
				// tests below labels to work with. If the lookup fails, host keeps the address
				// text.
				if (AbstractFilter.isIpAddress(host)) {
					try {
						DebugTimer
								.getInstance()
								.push("LongNetOperationImpl.isHostOwnedBy("
										+ host
										+ ") looking up host");
						host = NetFacade.getByName(host).getHostName();
					} catch (Throwable ignore) {
					} finally {
						DebugTimer.getInstance().pop();
					}
				}
				String superDomain = null;
				try {
					// The super domain drops the first label and exists only when the host has
					// more than two labels. a.b.example.org gives b.example.org, while example.org
					// leaves superDomain null and skips the super-domain tests.
					String tokens[] = StringHelper.split(host, ".");
					if (tokens.length > 2) {
						StringBuffer sd = new StringBuffer();
						for (int i = 1; i < tokens.length; i++) {
							if (i > 1) {
								sd.append(".");
							}
							sd.append(tokens[i]);
						}
						superDomain = sd.toString();
						ApplicationModel.getInstance().debug3(
								"LongNetOperationImpl.isHostOwnedBy(" + host
										+ ") super domain " + superDomain);
					}
				} catch (Throwable e) {
					;
				}

				if (superDomain != null) {
					try {
						InetAddress sdia = NetFacade.getByName(superDomain);
						String hdiDomain = null;
						try {
							hdiDomain = AbstractFilter.getDomain(sdia.getHostName());
						} catch (Throwable e) {
							;
						}
						String hdiIp = null;
						try {
							// With no '.' in the address, lastIndexOf gives -1 and substring
							// throws. The catch leaves hdiIp null, so only the name key is tested.
							int ix2 = sdia.getHostAddress().lastIndexOf('.');
							hdiIp = sdia.getHostAddress().substring(0, ix2);
						} catch (Throwable e) {
							;
						}
						// InetAddress.getHostName can perform a reverse DNS lookup for each path
						// entry, so this loop can take long on a long route.
						for (int i = 0; i < pathFromThisHost.length; i++) {
							String pfh = pathFromThisHost[i].getHostName()
									.toLowerCase();
							if (hdiDomain != null && pfh.endsWith(hdiDomain)) {
								DebugTimer
										.getInstance()
										.print("LongNetOperationImpl.isHostOwnedBy() x: Host "
												+ host
												+ " matched with address "
												+ pathFromThisHost[i]
												+ " (hdiDomain).##### true");
								if (sb != null)
									sb.append(pfh + " ends with super domain "
											+ hdiDomain);
								ApplicationModel.getInstance()
										.debug3(
												"LongNetOperationImpl.isHostOwnedBy("
														+ host
														+ ") "
														+ pfh
														+ " ends with super domain "
														+ hdiDomain);
								return true;
							}
							if (hdiIp != null
									&& pathFromThisHost[i].getHostAddress()
											.startsWith(hdiIp)) {
								DebugTimer
										.getInstance()
										.print("LongNetOperationImpl.isHostOwnedBy() y: Host "
												+ host
												+ " matched with address "
												+ pathFromThisHost[i]
												+ " (hdiIp).##### true");
								if (sb != null)
									sb.append(pathFromThisHost[i].getHostAddress()
											+ " starts with super domain " + hdiIp);
								ApplicationModel.getInstance()
										.debug3(
												"LongNetOperationImpl.isHostOwnedBy("
														+ host
														+ ") "
														+ pathFromThisHost[i]
																.getHostAddress()
														+ " starts with super domain "
														+ hdiIp);
								return true;
							}
						}
					} catch (Throwable t) {
						;
					}
				}
				String superMx[] = null;
				try {
					DebugTimer
							.getInstance()
							.push("LongNetOperationImpl.isHostOwnedBy(" + host
									+ ") invoking getMailExchanger");
					// MX records are fetched only when a super domain was derived; otherwise
					// superMx stays null and the next block does nothing.
					if (superDomain != null) {
						superMx = NetFacade.getMailExchanger(superDomain);
					}
					DebugTimer
							.getInstance()
							.push("LongNetOperationImpl.isHostOwnedBy(" + host
									+ ") host mx " + superMx);
				} catch (Exception e) {
				} finally {
					DebugTimer.getInstance().pop();
				}
				// Each super-domain MX is compared with each path entry in one of three ways. An
				// MX given as an address is compared through AbstractFilter.getSubnet of that
				// address. A name that resolves is compared through getSubnet of its resolved
				// address. A name that does not resolve matches when its domain appears anywhere
				// in the path host name.
				try {
					if (superMx != null && superMx.length > 0) {
						for (int i = 0; i < superMx.length; i++) {
							for (int j = 0; j < pathFromThisHost.length; j++) {
								try {
									String hdiIp = null;
									try {
										// The MX is resolved again for every path entry because
										// this lookup sits inside the inner loop.
										hdiIp = NetFacade.getByName(superMx[i])
												.getHostAddress();
									} catch (Exception e) {
									}
									if (AbstractFilter.isIpAddress(superMx[i])) {
										if (pathFromThisHost[j].getHostAddress()
												.startsWith(
														AbstractFilter
																.getSubnet(superMx[i]))) {
											if (sb != null)
												sb.append("Super Domain MX "
														+ superMx[i]
														+ " found in route "
														+ pathFromThisHost[j]);
											return true;
										}
									} else if (hdiIp != null) {
										if (pathFromThisHost[j].getHostAddress()
												.startsWith(
														AbstractFilter.getSubnet(hdiIp))) {
											if (sb != null)
												sb.append("Super Domain MX "
														+ superMx[i]
														+ " found in route "
														+ pathFromThisHost[j]);
											return true;
										}
									} else if (pathFromThisHost[j].getHostName()
											.toLowerCase()
											.indexOf(
													AbstractFilter
															.getDomain(superMx[i])) != -1) {
										if (sb != null)
											sb.append("Super Domain MX " + superMx[i]
													+ " found in route "
													+ pathFromThisHost[j]);
										return true;
									}
								} catch (Exception e) {

								}
							}
						}
					}
				} catch (Throwable t) {
					;
				}
				// The domain AbstractFilter.getDomain derives from the host drives most remaining
				// tests. It stays null if derivation fails, which turns off every test that needs
				// it.
				String hostDomain = null;
				try {
					hostDomain = AbstractFilter.getDomain(host);
				} catch (Throwable ignore) {

				}
				if (hostDomain != null) {
					try {
						// Same two keys as the super-domain test, taken this time from the address
						// of the host's domain.
						InetAddress hdia = NetFacade.getByName(hostDomain);
						String hdiDomain = null;
						try {
							hdiDomain = AbstractFilter.getDomain(hdia.getHostName());
						} catch (Throwable e) {
							;
						}
						String hdiIp = null;
						try {
							int ix2 = hdia.getHostAddress().lastIndexOf('.');
							hdiIp = hdia.getHostAddress().substring(0, ix2);
						} catch (Throwable e) {
							;
						}
						for (int i = 0; i < pathFromThisHost.length; i++) {
							String pfh = pathFromThisHost[i].getHostName()
									.toLowerCase();
							if (hdiDomain != null && pfh.endsWith(hdiDomain)) {
								DebugTimer
										.getInstance()
										.print("LongNetOperationImpl.isHostOwnedBy() x: Host "
												+ host
												+ " matched with address "
												+ pathFromThisHost[i]
												+ " (hdiDomain).##### true");
								if (sb != null)
									sb.append(pfh + " ends with " + hdiDomain);
								ApplicationModel.getInstance()
										.debug3(
												"LongNetOperationImpl.isHostOwnedBy("
														+ host
														+ ") "
														+ pfh
														+ " ends with "
														+ hdiDomain);
								return true;
							}
							if (hdiIp != null
									&& pathFromThisHost[i].getHostAddress()
											.startsWith(hdiIp)) {
								DebugTimer
										.getInstance()
										.print("LongNetOperationImpl.isHostOwnedBy() y: Host "
												+ host
												+ " matched with address "
												+ pathFromThisHost[i]
												+ " (hdiIp).##### true");
								if (sb != null)
									sb.append(pathFromThisHost[i].getHostAddress()
											+ " starts with " + hdiIp);
								ApplicationModel.getInstance()
										.debug3(
												"LongNetOperationImpl.isHostOwnedBy("
														+ host
														+ ") "
														+ pathFromThisHost[i]
																.getHostAddress()
														+ " starts with "
														+ hdiIp);
								return true;
							}
						}
					} catch (Throwable t) {
						;
					}
				}
				String hostMx[] = null;
				try {
					DebugTimer
							.getInstance()
							.push("LongNetOperationImpl.isHostOwnedBy(" + host
									+ ") invoking getMailExchanger");
					// Falls back to the domain's MX when the host itself has none. hostMx is
					// reused later by the ARIN owner test, the address fallback and the host-MX
					// prefix test.
					hostMx = NetFacade.getMailExchanger(host);
					if (hostMx == null || hostMx.length == 0) {
						hostMx = NetFacade.getMailExchanger(hostDomain);
					}
					DebugTimer
							.getInstance()
							.push("LongNetOperationImpl.isHostOwnedBy(" + host
									+ ") host mx " + hostMx);
				} catch (Exception e) {
					// If the first lookup throws, the domain's MX is tried once more, provided
					// hostDomain is known.
					try {
						if (hostDomain != null) {
							ApplicationModel.getInstance().debug3(
									"LongNetOperationImpl.isHostOwnedBy("
											+ host
											+ ") invoking getMailExchanger "
											+ hostDomain + " after " + e);
							hostMx = NetFacade.getMailExchanger(hostDomain);
						}
					} catch (Exception ignore) {
					}
				} finally {
					DebugTimer.getInstance().pop();
				}
				// Same three-way MX comparison as for the super domain, here also logged through
				// debug3 on a match.
				try {
					if (hostMx != null && hostMx.length > 0) {
						for (int i = 0; i < hostMx.length; i++) {
							for (int j = 0; j < pathFromThisHost.length; j++) {
								try {
									String mxIp = null;
									try {
										mxIp = NetFacade.getByName(hostMx[i])
												.getHostAddress();
									} catch (Exception e) {
									}
									if (AbstractFilter.isIpAddress(hostMx[i])) {
										if (pathFromThisHost[j].getHostAddress()
												.startsWith(
														AbstractFilter
																.getSubnet(hostMx[i]))) {
											if (sb != null)
												sb.append("Domain MX "
														+ hostMx[i]
														+ " found in route "
														+ pathFromThisHost[j]);
											ApplicationModel.getInstance().debug3(
													"LongNetOperationImpl.isHostOwnedBy("
															+ host + ") "
															+ "Domain MX "
															+ hostMx[i]
															+ " found in route "
															+ pathFromThisHost[j]);
											return true;
										}
									} else if (mxIp != null) {
										if (pathFromThisHost[j].getHostAddress()
												.startsWith(
														AbstractFilter.getSubnet(mxIp))) {
											if (sb != null)
												sb.append("Domain MX "
														+ hostMx[i]
														+ " found in route "
														+ pathFromThisHost[j]);
											ApplicationModel.getInstance().debug3(
													"LongNetOperationImpl.isHostOwnedBy("
															+ host + ") "
															+ "Domain MX "
															+ hostMx[i]
															+ " found in route "
															+ pathFromThisHost[j]);
											return true;
										}
									} else if (pathFromThisHost[j].getHostName()
											.toLowerCase()
											.indexOf(
													AbstractFilter
															.getDomain(hostMx[i])) != -1) {
										if (sb != null)
											sb.append("Domain MX " + hostMx[i]
													+ " found in route "
													+ pathFromThisHost[j]);
										ApplicationModel.getInstance().debug3(
												"LongNetOperationImpl.isHostOwnedBy("
														+ host + ") "
														+ "Domain MX "
														+ hostMx[i]
														+ " found in route "
														+ pathFromThisHost[j]);
										return true;
									}
								} catch (Exception e) {

								}
							}
						}
					}
				} catch (Throwable t) {
					;
				}
				DnsUtil.SOA soa = null;
				try {
					DebugTimer
							.getInstance()
							.push("LongNetOperationImpl.isHostOwnedBy(" + host
									+ ") invoking getSoa");
					// The SOA is looked up for the host's domain when one was derived, otherwise
					// for the host name itself.
					if (hostDomain == null) {
						soa = NetFacade.getSoa(host);
					} else {
						soa = NetFacade.getSoa(hostDomain);
					}
					DebugTimer.getInstance().push(
							"LongNetOperationImpl.isHostOwnedBy(" + host
									+ ") host soa " + soa);
				} catch (Exception e) {
				} finally {
					DebugTimer.getInstance().pop();
				}
				try {
					if (soa != null && soa.admin != null) {
						// Matches when the domain of the SOA admin name appears anywhere in a
						// lowercased path host name, not only as a suffix.
						String soaDomain = AbstractFilter.getDomain(soa.admin);
						for (int i = 0; i < pathFromThisHost.length; i++) {
							if (pathFromThisHost[i].getHostName().toLowerCase()
									.indexOf(soaDomain) != -1) {
								if (sb != null)
									sb.append("Domain SOA " + soa.admin
											+ " found in route "
											+ pathFromThisHost[i]);
								ApplicationModel.getInstance().debug3(
										"LongNetOperationImpl.isHostOwnedBy("
												+ host + ") " + "Domain SOA "
												+ soa.admin
												+ " found in route "
												+ pathFromThisHost[i]);
								return true;
							}
						}
					}
				} catch (Throwable t) {
					;
				}
				// Check to see if it by chance is owned by the same
				// ISP that owns the path…
				try {
					// Uses ARIN data for the first MX only. If a netname can be parsed from it, a
					// path entry matches when its own netname is equal ignoring case. Otherwise
					// the whole ARIN reply, joined by newlines, must equal the entry's joined
					// reply. One ARIN query is made per path entry.
					if (hostMx != null && hostMx.length > 0) {
						String[] mxOwnerInfo = NetFacade.arin(hostMx[0]);
						String pathNetName = getNetname(mxOwnerInfo);

						String pathOwner = null;
						if (pathNetName == null)
							pathOwner = StringHelper.join(mxOwnerInfo, "\n");
						for (int i = 0; i < pathFromThisHost.length; i++) {
							String[] routeOwnerInfo = NetFacade
									.arin(pathFromThisHost[i].getHostAddress());
							if (pathOwner != null) {
								if (pathOwner.equalsIgnoreCase(StringHelper.join(
										routeOwnerInfo, "\n"))) {
									if (sb != null)
										sb.append("MX "
												+ hostMx[0]
												+ " of host is owned by same ISP as the ISP of route-host "
												+ pathFromThisHost[i]);
									ApplicationModel
											.getInstance()
											.debug3(
													"LongNetOperationImpl.isHostOwnedBy("
															+ host
															+ ") "
															+ "MX "
															+ hostMx[0]
															+ " of host is owned by same ISP as the ISP of route-host "
															+ pathFromThisHost[i]);
									return true;
								}
							} else {
								String superMxNetName = getNetname(routeOwnerInfo);
								if (pathNetName != null
										&& superMxNetName != null
										&& pathNetName
												.equalsIgnoreCase(superMxNetName)) {
									if (sb != null)
										sb.append("MX "
												+ hostMx[0]
												+ " of host is owned by same ISP as the ISP of route-host "
												+ pathFromThisHost[i]);
									ApplicationModel
											.getInstance()
											.debug3(
													"LongNetOperationImpl.isHostOwnedBy("
															+ host
															+ ") "
															+ "MX "
															+ hostMx[0]
															+ " of host is owned by same ISP as the ISP of route-host "
															+ pathFromThisHost[i]);
									return true;
								}
							}
						}
					}
				} catch (Throwable t) {
					;
				}
				try {
					if (soa != null && soa.admin != null) {
						// Same owner comparison as for the MX, keyed here on the SOA admin name.
						String[] soaOwnerInfo = NetFacade.arin(soa.admin);
						String soaNetName = getNetname(soaOwnerInfo);
						String soaOwner = null;
						if (soaNetName == null)
							soaOwner = StringHelper.join(soaOwnerInfo, "\n");
						for (int i = 0; i < pathFromThisHost.length; i++) {
							String[] routeOwnerInfo = NetFacade
									.arin(pathFromThisHost[i].getHostAddress());
							if (soaOwner != null) {

								if (soaOwner.equalsIgnoreCase(StringHelper.join(
										routeOwnerInfo, "\n"))) {
									if (sb != null)
										sb.append("SOA "
												+ soa.admin
												+ " of host is owned by same ISP as the ISP of route-host "
												+ pathFromThisHost[i]);
									ApplicationModel
											.getInstance()
											.debug3(
													"LongNetOperationImpl.isHostOwnedBy("
															+ host
															+ ") "
															+ "SOA "
															+ soa.admin
															+ " of host is owned by same ISP as the ISP of route-host "
															+ pathFromThisHost[i]);
									return true;
								}
							} else {

								String superSoaNetName = getNetname(routeOwnerInfo);
								if (soaNetName != null
										&& superSoaNetName != null
										&& soaNetName
												.equalsIgnoreCase(superSoaNetName)) {
									if (sb != null)
										sb.append("SOA "
												+ soa.admin
												+ " of host is owned by same ISP as the ISP of route-host "
												+ pathFromThisHost[i]);
									ApplicationModel
											.getInstance()
											.debug3(
													"LongNetOperationImpl.isHostOwnedBy("
															+ host
															+ ") "
															+ "SOA "
															+ soa.admin
															+ " of host is owned by same ISP as the ISP of route-host "
															+ pathFromThisHost[i]);
									return true;
								}
							}
						}
					}
				} catch (Throwable t) {
					;
				}
				// hdi is the lowercased host domain without its last label, so example.org gives
				// example; it stays null for a domain without a dot.
				String hdi = null;
				if (hostDomain != null) {
					hostDomain = hostDomain.toLowerCase().trim();
					int ix2 = hostDomain.lastIndexOf('.');
					if (ix2 != -1) {
						hdi = hostDomain.substring(0, ix2);
					}
				}
				try {
					DebugTimer
							.getInstance()
							.push("LongNetOperationImpl.isHostOwnedBy("
									+ host
									+ ") straight comparing");
					// A path name matches if it ends with the host domain, or if, after its own
					// last label is dropped, it ends with hdi. Example: host domain example.org
					// and path gw.example.net; gw.example ends with example, so it matches
					// although the top-level labels differ.
					if (hostDomain != null) {
						for (int i = 0; i < pathFromThisHost.length; i++) {
							String pfh = pathFromThisHost[i].getHostName()
									.toLowerCase();
							if (pfh.endsWith(hostDomain)) {
								DebugTimer
										.getInstance()
										.print("LongNetOperationImpl.isHostOwnedBy() a: Host "
												+ host
												+ " matched with address "
												+ pathFromThisHost[i]
												+ ".##### true");
								if (sb != null)
									sb.append(pfh + " ends with "
											+ hostDomain);
								ApplicationModel.getInstance().debug3(
										"LongNetOperationImpl.isHostOwnedBy("
												+ host
												+ ") "
												+ pfh
												+ " ends with " + hostDomain);
								return true;
							}
							String pfhIp = null;
							int ix2 = pfh.lastIndexOf('.');
							if (ix2 != -1 && ix2 > 0 && hdi != null) {
								pfhIp = pfh.substring(0, ix2);
								if (pfhIp.endsWith(hdi)) {
									if (sb != null)
										sb.append(pfhIp + " ends with " + hdi);
									ApplicationModel
											.getInstance()
											.debug3(
													"LongNetOperationImpl.isHostOwnedBy("
															+ host
															+ ") "
															+ pfhIp
															+ " ends with "
															+ hdi);
									return true;
								}
							}
						}
					}
				} finally {
					DebugTimer.getInstance().pop();
				}

				// The remaining tests need the host's address. It is taken from the host, else
				// from the SOA admin name, else from the first MX. A missing SOA or MX list throws
				// inside its try and just leaves hostIp null.
				String hostIp = null;
				try {
					hostIp = NetFacade.getByName(host).getHostAddress();
				} catch (Throwable e) {
				}
				if (hostIp == null) {
					try {
						hostIp = NetFacade.getByName(soa.admin).getHostAddress();
					} catch (Exception e) {

					}
				}
				if (hostIp == null) {
					try {
						// The loop breaks after its first pass, so only hostMx[0] is ever
						// resolved; if that fails, the other entries are not tried.
						for (int i = 0; i < hostMx.length; i++) {
							hostIp = NetFacade.getByName(hostMx[i])
									.getHostAddress();
							break;
						}
					} catch (Exception e) {

					}
				}
				// Without an address none of the later tests can run, so the check ends with false
				// here.
				if (hostIp == null) {
					DebugTimer.getInstance().print(
							"LongNetOperationImpl.isHostOwnedBy(" + host
									+ ") b: No ip #####.");
					return false;
				}
				try {
					DebugTimer
							.getInstance()
							.push("LongNetOperationImpl.isHostOwnedBy("
									+ host
									+ ") comparing path soa with host domain");

					// The SOA of each path entry's host name is fetched; entries without one are
					// skipped.
					for (int i = 0; i < pathFromThisHost.length; i++) {
						DnsUtil.SOA pathSoa = NetFacade.getSoa(
								pathFromThisHost[i].getHostName()
										);
						if (pathSoa == null) {
							continue;
						}
						// A path SOA matches when its admin name ends with the host domain.
						// Otherwise the admin name is resolved, and its address minus the last
						// part must be a prefix of hostIp.
						if (hostDomain != null
								&& pathSoa.admin.endsWith(hostDomain)) {
							if (sb != null)
								sb.append("SOA " + pathSoa.admin
										+ " ends with " + hostDomain);
							ApplicationModel.getInstance()
									.debug3(
											"LongNetOperationImpl.isHostOwnedBy("
													+ host + ") " + "SOA "
													+ pathSoa.admin + " ends with "
													+ hostDomain);
							return true;
						}

						try {
							InetAddress pathIaddr = NetFacade.getByName(pathSoa.admin);
							int ix2 = pathIaddr.getHostAddress().lastIndexOf(
									'.');
							String pathPrefix = pathIaddr.getHostAddress()
									.substring(0, ix2);
							DebugTimer.getInstance().print(
									"LongNetOperationImpl.isHostOwnedBy("
											+ host + " ip " + hostIp
											+ " and soapre " + pathPrefix);
							if (hostIp.startsWith(pathPrefix)) {
								if (sb != null)
									sb.append(hostIp
											+ " starts with SOA " + pathPrefix);
								ApplicationModel.getInstance().debug3(
										"LongNetOperationImpl.isHostOwnedBy("
												+ host
												+ ") "
												+ hostIp
												+ " starts with SOA " + pathPrefix);
								return true;
							}
						} catch (Throwable e) {

						}
					}
				} finally {
					DebugTimer.getInstance().pop();
				}
				try {
					DebugTimer
							.getInstance()
							.push("LongNetOperationImpl.isHostOwnedBy("
									+ host
									+ ") comparing host soa with path");
					if (soa != null) {
						try {
							// Reverse direction: the address prefix of the host SOA's admin name
							// is compared with every path address. Any failure, including an
							// address without a '.', skips this whole test.
							InetAddress soaIaddr = NetFacade.getByName(soa.admin);
							int ix2 = soaIaddr.getHostAddress().lastIndexOf('.');
							String soaPrefix = soaIaddr.getHostAddress()
									.substring(0, ix2);
							for (int i = 0; i < pathFromThisHost.length; i++) {
								DebugTimer.getInstance().print(
										"LongNetOperationImpl.isHostOwnedBy("
												+ host + ") soa " + soaPrefix
												+ " path ip "
												+ pathFromThisHost[i]
														.getHostAddress());
								if (pathFromThisHost[i].getHostAddress()
										.startsWith(soaPrefix)) {
									if (sb != null)
										sb.append(pathFromThisHost[i]
												.getHostAddress()
												+ " starts with SOA " + soaPrefix);
									ApplicationModel.getInstance().debug3(
											"LongNetOperationImpl.isHostOwnedBy("
													+ host
													+ ") "
													+ pathFromThisHost[i]
															.getHostAddress()
													+ " starts with SOA " + soaPrefix);
									return true;
								}
							}
						} catch (Throwable e) {

						}
					}
				} finally {
					DebugTimer.getInstance().pop();
				}
				try {
					DebugTimer.getInstance().push(
							"LongNetOperationImpl.isHostOwnedBy(" + host
									+ ") " + "comparing path mx with host");

					for (int j = 0; j < pathFromThisHost.length; j++) {
						String mx[] = null;
						try {
							// For each path entry, every MX of its host name matches when it ends
							// with the host domain. Otherwise its address prefix is compared with
							// hostIp; a failure skips just that MX.
							mx = NetFacade.getMailExchanger(
									pathFromThisHost[j].getHostName()
											);
						} catch (Exception e) {
						}
						for (int i = 0; mx != null && i < mx.length; i++) {
							if (hostDomain != null && mx[i].endsWith(hostDomain)) {
								if (sb != null)
									sb.append("MX " + mx[i] + " ends with "
											+ hostDomain);
								ApplicationModel.getInstance().debug3(
										"LongNetOperationImpl.isHostOwnedBy("
												+ host + ") " + "MX " + mx[i]
												+ " ends with " + hostDomain);
								return true;
							}
							try {
								InetAddress mxIaddr = NetFacade.getByName(mx[i]);
								int ix2 = mxIaddr.getHostAddress().lastIndexOf('.');
								String mxPrefix = mxIaddr.getHostAddress()
										.substring(0, ix2);
								DebugTimer.getInstance().print(
										"LongNetOperationImpl.isHostOwnedBy("
												+ host + ") Comparing path mx "
												+ mxPrefix + " host ip " + hostIp);
								if (hostIp.startsWith(mxPrefix)) {
									if (sb != null)
										sb.append(hostIp + " starts with MX "
												+ mxPrefix);
									ApplicationModel.getInstance().debug3(
											"LongNetOperationImpl.isHostOwnedBy("
													+ host
													+ ") "
													+ hostIp
													+ " starts with MX " + mxPrefix);
									return true;
								}
							} catch (Throwable e) {

							}
						}
					}
				} finally {
					DebugTimer.getInstance().pop();
				}
				try {
					DebugTimer.getInstance().push(
							"LongNetOperationImpl.isHostOwnedBy(" + host
									+ ") "
									+ "comparing host mx with route path");

					for (int i = 0; hostMx != null && i < hostMx.length; i++) {
						try {
							// The address prefix of each host MX is compared with every path
							// address. An MX that fails to resolve is skipped and the next one is
							// tried.
							InetAddress mxAddr = NetFacade.getByName(hostMx[i]);
							int ix2 = mxAddr.getHostAddress().lastIndexOf(
									'.');
							String mxAddrPrefix = mxAddr.getHostAddress()
									.substring(0, ix2);
							for (int j = 0; j < pathFromThisHost.length; j++) {
								DebugTimer.getInstance().print(
										"LongNetOperationImpl.isHostOwnedBy("
												+ host + ") Comparing path ip "
												+ pathFromThisHost[j]
												+ " with host mx " + mxAddrPrefix);
								if (pathFromThisHost[j].getHostAddress()
										.startsWith(mxAddrPrefix)) {
									if (sb != null)
										sb.append(pathFromThisHost[j].getHostAddress()
												+ " starts with MX " + mxAddrPrefix);
									ApplicationModel.getInstance()
									.debug3(
									"LongNetOperationImpl.isHostOwnedBy("
											+ host
											+ ") "
											+ pathFromThisHost[j].getHostAddress()
											+ " starts with MX " + mxAddrPrefix);
									return true;
								}
							}
						} catch (Throwable e) {

						}
					}
				} catch (Throwable t) {
					;
				} finally {
					DebugTimer.getInstance().pop();
				}
				try {
					DebugTimer
							.getInstance()
							.push("LongNetOperationImpl.isHostOwnedBy("
									+ host
									+ ") comparing host prefix with route prefix");

					String htip = hostIp.substring(0, hostIp.lastIndexOf('.'));
					for (int j = 0; j < pathFromThisHost.length; j++) {
						int ix2 = pathFromThisHost[j].getHostAddress()
								.lastIndexOf('.');
						String rtip = pathFromThisHost[j].getHostAddress()
								.substring(0, ix2);
						DebugTimer.getInstance().print(
								"LongNetOperationImpl.isHostOwnedBy(" + host
										+ ") Comparing host ip prefix " + hostIp
										+ " address ip " + pathFromThisHost[j]);
						if (htip.equals(rtip)) {
							if (sb != null)
								sb.append(htip + " matched " + rtip);
							ApplicationModel.getInstance().debug3(
									"LongNetOperationImpl.isHostOwnedBy(" + host
											+ ") " + htip + " matched " + rtip);
							return true;
						}
					}
				} finally {
					DebugTimer.getInstance().pop();
				}
				try {
					DebugTimer
							.getInstance()
							.push("LongNetOperationImpl.isHostOwnedBy(" + host
									+ ") comparing more routes");

					String hostDomains[] = null;
					try {
						// The whois domain list for the host address is needed by the last test;
						// if there is none, the check ends with false.
						hostDomains = NetFacade.getDomainsUsingWhois(hostIp);
					} catch (Throwable ignore) {

					}
					if (hostDomains == null || hostDomains.length == 0) {
						DebugTimer.getInstance().print(
								"LongNetOperationImpl.isHostOwnedBy(" + host
										+ ") j: no host domains. #####");
						return false;
					}
					for (int i = 0; i < pathFromThisHost.length; i++) {
						try {
							// Each path address gets its own whois domain list, and entries
							// without one are skipped. A failure for one entry is logged and the
							// loop moves to the next.
							String pathDomains[] = NetFacade
									.getDomainsUsingWhois(pathFromThisHost[i].getHostAddress());
							if (pathDomains == null || pathDomains.length == 0) {
								continue;
							}
							String routename = pathFromThisHost[i]
									.getHostName().toLowerCase();
							for (int j = 0; j < hostDomains.length; j++) {
								if (hostDomains[j] != null) {
									String domain = null;
									try {
										// Two ways to match. First, the domain derived from a host
										// whois domain appears in the lowercased route name.
										// Second, a host whois domain equals one of the path's
										// domains exactly, with case counting.
										domain = AbstractFilter.getDomain(hostDomains[j]);
									} catch (Throwable ignore) {

									}
									if (domain != null) {
										if (routename.indexOf(domain) != -1) {
											if (sb != null)
												sb.append(domain + " matched in "
														+ routename);
											ApplicationModel
													.getInstance()
													.debug3(
															"LongNetOperationImpl.isHostOwnedBy("
																	+ host
																	+ ") "
																	+ domain
																	+ " matched in "
																	+ routename);
											return true;
										}
									}
									for (int k = 0; k < pathDomains.length; k++) {
										if (pathDomains[k] == null)
											continue;
										if (hostDomains[j].equals(pathDomains[k])) {
											DebugTimer
													.getInstance()
													.print("LongNetOperationImpl.isHostOwnedBy("
															+ host
															+ ") l: host domain "
															+ hostDomains[j]
															+ " matched with route "
															+ pathDomains[k]
															+ ".##### true");
											if (sb != null)
												sb.append(hostDomains[j]
														+ " matched "
														+ pathDomains[k]);
											ApplicationModel
													.getInstance()
													.debug3(
															"LongNetOperationImpl.isHostOwnedBy("
																	+ host
																	+ ") "
																	+ hostDomains[j]
																	+ " matched "
																	+ pathDomains[k]);
											return true;
										}
									}
								}
							}
						} catch (Throwable t) {
							ApplicationModel.getInstance().log(
									"LongNetOperationImpl.isHostOwnedBy(" + host
											+ ") failed", t);
						}
					}
				} finally {
					DebugTimer.getInstance().pop();
				}
				// Every test ran without a match.
				DebugTimer.getInstance().print(
						"LongNetOperationImpl.isHostOwnedBy(" + host
								+ ") p: failed #####");

				return false;
			} catch (Throwable t) {
				// Any failure escaping a test lands here, and the method then returns false after
				// the final pop.
				ApplicationModel.getInstance().log(
						"LongNetOperationImpl.isHostOwnedBy failed #####", t);
			}
		} finally {
			DebugTimer.getInstance().pop();
		}
		DebugTimer.getInstance().print(
				"LongNetOperationImpl.isHostOwnedBy(" + host
						+ ") q: failed #####");
		return false;
	}

	/**
	 * Scans whois lines for netname: and returns the trimmed text after it, in lower case. Entries
	 * are lowercased in place up to and including the matching one, so the caller's array is
	 * changed. Example: NetName:   EXAMPLE-NET gives example-net. Null output or no match returns
	 * null.
	 */
	public static String getNetname(String[] output) {
		String line = null;
		for (int i = 0; output != null && i < output.length; i++) {
			output[i] = output[i].toLowerCase();
			int index = output[i].indexOf("netname:");
			if (index != -1) {
				// 8 is the length of netname:, so index now points just past the colon. If nothing
				// or only whitespace follows the colon, charAt throws
				// StringIndexOutOfBoundsException to the caller.
				index += 8;
				while (Character.isWhitespace(output[i].charAt(index))) {
					index++;
				}
				line = output[i].substring(index);
				return line.trim();
			}
		}
		return line;
	}

}

/*
 * Answers DNS questions through the dnsjava library: mail exchangers, PTR names, A addresses, SOA
 * and LOC records. Every lookup goes through getResponse, which turns the text into a query name,
 * sends one query and returns the records of every section except the question, and the caller
 * keeps the first record of the wanted class. Results, including misses stored as null, go into
 * one static cache keyed by a type prefix and the name as given, so a repeat call skips the
 * network. Exceptions are thrown before anything is cached, so a later call retries.
 */
package com.telnorix.util;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Vector;

import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.ExtendedResolver;
import org.xbill.DNS.LOCRecord;
import org.xbill.DNS.MXRecord;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.PTRRecord;
import org.xbill.DNS.Record;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.SOARecord;
import org.xbill.DNS.Section;
import org.xbill.DNS.Type;
import org.xbill.DNS.dns;

/**
 * A simple Dns utility
 */
public class DnsUtil {
	static final boolean ANY_RECORD = System.getProperty(
			"dnsutil.anyrecord", "true").equals("true");
	/**
	 * Read once at class load; when the system property debug is true, getResponse prints the
	 * query name and each record received.
	 */
	static final boolean DEBUG = System.getProperty("debug", "false").equals(
			"true");

	/**
	 * Shared by every lookup method; keys look like "MX:domain" or "LU:host", so different record
	 * types for one name don't collide.
	 */
	protected static LruMap cache = new LruMap(512);

	private DnsUtil() {
	}

	/**
	 * Immutable holder of the values of a LOC record, copied as the record's getters return them.
	 */
	public static class LOC implements Serializable {
		public final double altitude;
		public final double latitude;
		public final double longitude;
		public final double size;
		public final double hprecision;
		public final double vprecision;

		public LOC(double latitude, double longitude, double altitude,
				double size, double hprecision, double vprecision) {
			this.latitude = latitude;
			this.longitude = longitude;
			this.altitude = altitude;
			this.size = size;
			this.hprecision = hprecision;
			this.vprecision = vprecision;
		}
	}

	/**
	 * Immutable holder of an SOA record; admin and host are stored lowercased.
	 */
	public static class SOA implements Serializable {
		public final int expire;
		public final int minimum;
		public final int refresh;
		public final int retry;
		public final int serial;
		public final String admin;
		public final String host;

		public SOA(String admin, String host, int exire, int minimum,
				int refresh, int retry, int serial) {
			this.admin = admin.toLowerCase();
			this.host = host.toLowerCase();
			this.expire = exire;
			this.minimum = minimum;
			this.refresh = refresh;
			this.retry = retry;
			this.serial = serial;
		}

		/**
		 * Shows admin, host, expire, minimum and refresh only.
		 */
		public String toString() {
			return "SOA(" + admin + "," + host + "," + expire + "," + minimum
					+ "," + refresh + ")";
		}

	}

	/**
	 * Returns mail-exchanger hosts for given domain
	 * 
	 * @exception Exception
	 */
	public static String[] getMailExchanger(String domain) throws Exception {
		// Testing containsKey rather than the value lets a stored empty array or null count as a
		// cached answer.
		if (cache.containsKey("MX:" + domain)) {
			return (String[]) cache.get("MX:" + domain);
		}
		Vector v = new Vector();
		for (Enumeration e = getResponse(domain, Type.MX); e.hasMoreElements();) {
			Record r = (Record) e.nextElement();
			if (r instanceof MXRecord) {
				MXRecord m = (MXRecord) r;
				// Targets are lowercased and lose their trailing dot through toString(Name); an
				// answer with no MX records yields, and caches, an empty array.
				v.addElement(toString(m.getTarget()));
			}
		}
		String[] s = new String[v.size()];
		v.copyInto(s);
		cache.put("MX:" + domain, s);
		return s;
	}

	/**
	 * PTR Lookup
	 * 
	 * @exception Exception
	 */
	public static String ptrLookup(String inaddr) throws Exception {
		if (cache.containsKey("PTR:" + inaddr)) {
			return (String) cache.get("PTR:" + inaddr);
		}
		// Only the first PTR record is used; if none arrives, null is cached so the same address
		// isn't queried again.
		for (Enumeration e = getResponse(inaddr, Type.PTR); e.hasMoreElements();) {
			Record r = (Record) e.nextElement();
			if (r instanceof PTRRecord) {
				PTRRecord p = (PTRRecord) r;
				String str = toString(p.getTarget());
				cache.put("PTR:" + inaddr, str);
				return str;
			}
		}
		cache.put("PTR:" + inaddr, null);
		return null;
	}

	public static String toString(Name n) {
		// For example "Mail.Example.COM." becomes "mail.example.com"; only one trailing dot is
		// removed.
		String str = n.toString().toLowerCase();
		if (str.endsWith(".")) {
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}

	/**
	 * A domain name lookup
	 * 
	 * @exception Exception
	 */
	public static InetAddress lookup(String host) throws Exception {
		if (cache.containsKey("LU:" + host)) {
			return (InetAddress) cache.get("LU:" + host);
		}
		// Returns the address of the first A record found in any non-question section, or null,
		// also cached, when there is none.
		for (Enumeration e = getResponse(host, Type.A); e.hasMoreElements();) {
			Record r = (Record) e.nextElement();
			if (r instanceof ARecord) {
				ARecord a = (ARecord) r;
				InetAddress ip = a.getAddress();
				cache.put("LU:" + host, ip);
				return ip;
			}
		}
		cache.put("LU:" + host, null);
		return null;
	}
	public static boolean isIpAddress(String host) {
		if (host == null || host.length() == 0) {
			return false;
		}
		if (host.charAt(0) == '.' || host.charAt(host.length() - 1) == '.') {
			return false;
		}
		int dotCount = 0;
		char cArr[] = host.toCharArray();
		for (int i = 0; i < cArr.length; i++) {
			if (!Character.isDigit(cArr[i]) && cArr[i] != '.')
				return false;
			if (cArr[i] == '.')
				dotCount++;
		}
		return dotCount == 3;
	}
	/**
	 * Returns true if the given name ends with a digit otherwise false
	 */
	public static boolean canbeIpAddress(String host) {
		if (host == null || host.length() == 0) {
			return false;
		}
		// A name such as "10.1" passes here but not isIpAddress, and getResponse then builds a
		// padded reverse name for it.
		return Character.isDigit(host.charAt(host.length() - 1));
	}

	/**
	 * Returns InetAddres for give host name
	 * 
	 * @exception UnknownHostException
	 */
	public static InetAddress getByName(String host)
			throws UnknownHostException {
		try {
			// A dotted quad is mapped to a name by PTR and that name is then resolved by A, so the
			// result is the address of the PTR name, not a parse of the literal; with no PTR
			// record it throws.
			if (isIpAddress(host)) {
				String hostStr = ptrLookup(host); // name
													// look-up
				if (hostStr == null) {
					throw new UnknownHostException(host + " not found");
				}
				return lookup(hostStr);
			} else {
				// lookup returns null rather than throwing when no A record exists, so an unknown
				// name gives null here.
				return lookup(host);
			}
		} catch (UnknownHostException e) {
			throw e;
		} catch (Throwable e) {
			// Any other exception from the lookups is reported as UnknownHostException carrying
			// the cause's text.
			throw new UnknownHostException(host + " not found: " + e);
		}
	}

	/**
	 * Returns SOA For given host
	 * 
	 * @exception Exception
	 */
	public static SOA soa(String host) throws Exception {
		// Null is rejected before the cache is touched, so it never becomes part of a key.
		if (host == null) {
			throw new IllegalArgumentException("Null address");
		}
		if (cache.containsKey("SOA:" + host)) {
			return (SOA) cache.get("SOA:" + host);
		}
		try {
			for (Enumeration e = getResponse(host, Type.SOA); e
					.hasMoreElements();) {
				Record r = (Record) e.nextElement();
				if (r instanceof SOARecord) {
					SOARecord soa = (SOARecord) r;
					SOA rsoa = new SOA(toString(soa.getAdmin()),
							toString(soa.getHost()), soa.getExpire(), soa
									.getMinimum(), soa.getRefresh(), soa
									.getRetry(), soa.getSerial());
					cache.put("SOA:" + host, rsoa);
					return rsoa;
				}
			}
		} catch (Exception ex) {
			// Printed and rethrown without caching, so the next call queries again.
			System.out
					.println("DnsUtil.soa(" + host + ") failed " + ex);
			throw ex;
		}
		// No SOA record in any section; null is cached as the answer.
		cache.put("SOA:" + host, null);
		return null;
	}

	/**
	 * Returns LOC For give domain name
	 * 
	 * @exception Exception
	 */
	public static LOC loc(String host) throws Exception {
		if (host == null) {
			throw new IllegalArgumentException("Null address");
		}
		if (cache.containsKey("LOC:" + host)) {
			return (LOC) cache.get("LOC:" + host);
		}
		try {
			// Same flow as soa: the first LOCRecord wins, a miss caches null, exceptions are
			// printed and rethrown.
			for (Enumeration e = getResponse(host, Type.LOC); e
					.hasMoreElements();) {
				Record r = (Record) e.nextElement();
				if (r instanceof LOCRecord) {
					LOCRecord rr = (LOCRecord) r;
					LOC loc = new LOC(rr.getLatitude(), rr.getLongitude(), rr
							.getAltitude(), rr.getSize(), rr.getHPrecision(),
							rr.getVPrecision());
					cache.put("LOC:" + host, loc);
					return loc;
				}
			}

		} catch (Exception ex) {
			System.out
					.println("DnsUtil.loc(" + host + ") failed " + ex);
			throw ex;
		}
		cache.put("LOC:" + host, null);
		return null;
	}

	/**
	 * Returns all resource records for domain for given type
	 * 
	 * @exception Exception
	 */
	public static Enumeration getResponse(String address, short type)
			throws Exception {
		if (address == null) {
			throw new IllegalArgumentException("Null address");
		}
		address = address.trim();
		Name name = null;
		if (isIpAddress(address)) {
			// dns.inaddrString reverses the four octets of a full dotted quad into its
			// in-addr.arpa name.
			String inaddr = dns.inaddrString(address);
			name = new Name(inaddr);
		} else if (canbeIpAddress(address)) {
                        // Partial numeric names become reverse names padded with zero octets:
                        // "10.1" splits into 10 and 1 and gives 1.0.0.10.IN-ADDR.ARPA., while four
                        // parts reverse to the usual form.
                        String[] s = StringHelper.split(address, ".");
			if (s.length == 0) {
				throw new IllegalArgumentException("Illegal host " + address);
			} else if (s.length == 1) {
				name = new Name(s[0] + ".0.0.0.IN-ADDR.ARPA.");
			} else if (s.length == 2) {
				name = new Name(s[1] + ".0.0." + s[0] + ".IN-ADDR.ARPA.");
			} else if (s.length == 3) {
				name = new Name(s[2] + ".0." + s[1] + "." + s[0]
						+ ".IN-ADDR.ARPA.");
			} else if (s.length == 4) {
				name = new Name(s[3] + "." + s[2] + "." + s[1] + "." + s[0]
						+ ".IN-ADDR.ARPA.");
			}
		} else {
			name = new Name(address);
		}
		if (DEBUG) {
			System.out.println("getResponse(" + address
					+ ") calling Record.newRecord(" + name
					+ "," + type + "," + DClass.IN + ")");
		}
		// The question carries the requested type in class IN.
		Record rec = Record.newRecord(name, type, DClass.IN);
		Message query = Message.newQuery(rec);
		// A new ExtendedResolver is built on each call, using dnsjava's default server
		// configuration.
		Resolver res = new ExtendedResolver();
		Message response = res.send(query);
		Vector v = new Vector();
		// Walks every section up to ADDITIONAL except QUESTION, so answer, authority and
		// additional records are mixed in that order, and a matching record from the authority or
		// additional section can satisfy a caller.
		for (int i = 0; i <= Section.ADDITIONAL; i++) {
			if (i != Section.QUESTION) {
				for (Enumeration e = response.getSection(i); e
						.hasMoreElements();) {
					Object next = e.nextElement();
					if (DEBUG) {
						System.out.println("Next " + next.getClass().getName()
								+ ":" + next);
					}
					v.addElement(next);
				}
			}
		}
		// The Vector is local, so the returned Enumeration isn't shared between calls.
		return v.elements();
	}

	public static void main(String argv[]) {
		try {
			// System properties pick the lookups; soa is on unless set otherwise, the rest are
			// off.
			boolean mx = System.getProperty("mx", "false").equals("true");
			boolean soa = System.getProperty("soa", "true").equals("true");
			boolean lookup = System.getProperty("lookup", "false").equals(
					"true");
			boolean ptr = System.getProperty("ptr", "false").equals("true");
			for (int i = 0; i < argv.length; i++) {
				if (mx) {
					System.out.println("MX(" + argv[i] + "): "
							+ StringHelper.join(getMailExchanger(argv[i]), ","));
				}
				if (soa) {
					System.out.println("SOA(" + argv[i] + "): "
							+ soa(argv[i]));
				}
				// Prints the JDK resolver's answer next to getByName for comparison; the ptr flag
				// prints the same pair.
				if (lookup) {
					System.out.println("InetAddress(" + argv[i] + "): "
							+ InetAddress.getByName(argv[i]));
					System.out.println("A lookup (" + argv[i] + "): "
							+ getByName(argv[i]));
				}
				if (ptr) {
					System.out.println("InetAddress(" + argv[i] + "): "
							+ InetAddress.getByName(argv[i]));
					System.out.println("A lookup (" + argv[i] + "): "
							+ getByName(argv[i]));
				}
			}

		} catch (Exception e) {
			// The try wraps the whole loop, so one failure skips every remaining argument.
			e.printStackTrace();
		}
	}
}

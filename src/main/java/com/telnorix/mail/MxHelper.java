package com.telnorix.mail;

import com.telnorix.util.DnsUtil;

import java.net.InetAddress;

/**
 * Finds the mail exchangers that take mail for a domain.
 */
public class MxHelper {
	/**
	 * The mail exchangers of the domain, from its MX records. A domain with no MX record takes
	 * mail on its own host, so the domain itself is returned then.
	 */
	public static String[] lookup(String domain) {
		String[] mx;
		try {
			mx = DnsUtil.getMailExchanger(domain);
		} catch (Exception e) {
			// Rethrown unchecked, so BulkMailer can catch it per domain as a RuntimeException.
			throw new IllegalStateException("MX lookup of " + domain + " failed: " + e);
		}
		return mx.length > 0 ? mx : new String[] { domain };
	}

	/**
	 * The domain of this host: its full name less the first label.
	 */
	public static String getLocalDomain() {
		String host;
		try {
			host = InetAddress.getLocalHost().getCanonicalHostName();
		} catch (Exception e) {
			throw new IllegalStateException("Local host name unknown: " + e);
		}
		int dot = host.indexOf('.');
		// "mail.example.org" gives "example.org". A name without a dot is returned whole.
		return dot == -1 ? host : host.substring(dot + 1);
	}

	/**
	 * The mail exchangers of this host's domain.
	 */
	public static String[] lookupLocal() {
		return lookup(getLocalDomain());
	}
}

/*
 * Base for filters that ask DNS blocklist zones whether a host is listed; every such filter
 * reports priority 6. dnsLookup splits a server string into zones and tries each with _dnsLookup.
 * _dnsLookup turns the host into an IPv4 address, queries it reversed under the zone and caches
 * the verdict.
 */
package com.telnorix.mail.icep.filters;

import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.mail.icep.net.NetFacade;
import com.telnorix.util.StringHelper;

import java.net.UnknownHostException;

public abstract class DnsFilter extends AbstractFilter {
	public static final String TAG_DNS_FILTER = "DNS.FILTER.";

	public DnsFilter(String prefix) {
		super(prefix);
	}
	
	public int getPriority() {
	  return 6;
	}

	/**
	 * Splits servers on commas, semicolons, colons and whitespace and tries the zones in order,
	 * returning true at the first zone that lists hostname.
	 */
	public static boolean dnsLookup(String hostname, String servers) {
		String[] hosts = StringHelper.split(servers, ",;: \t\r\n");
		for (int i = 0; i < hosts.length; i++) {
			if (_dnsLookup(hostname, hosts[i])) {
				return true;
			}
		}
		return false;

	}

	/**
	 * Results are cached per host and zone under DNS.FILTER.<host>:<zone>. Only a found listing,
	 * or an UnknownHostException from the list query, is cached; a failure to resolve hostname
	 * itself is retried on the next call.
	 */
	protected static boolean _dnsLookup(String hostname, String server) {
		try {
			String addr = null;
			Boolean matchedCache = getCache().getBoolean(
					TAG_DNS_FILTER + hostname + ":" + server);
			if (matchedCache != null) {
				return matchedCache.booleanValue();
			}

			boolean isIp = false;
			if (isIpAddress(hostname)) {
				isIp = true;
				addr = hostname;
			} else {
				try {
					addr = NetFacade.getByName(hostname).getHostAddress();
					isIp = true;
				} catch (UnknownHostException e) {
					return false;
				}
			}

			if (isIp) {
				// query the list with the reversed octets of the address
				String[] ips = StringHelper.split(addr, ".");
				if (NetFacade.getByName(ips[3] + '.' + ips[2] + '.'
						+ ips[1] + '.' + ips[0] + '.' + server) == null) {
					return false;
				}
			} else {
				try {
					if (NetFacade.getByName(hostname + "." + server) == null) {
						return false;
					}
				} catch (UnknownHostException e) {
					return false;
				}
			}
			getCache().putBoolean(TAG_DNS_FILTER + hostname + ":" + server,
					Boolean.TRUE);
			return true;
		} catch (UnknownHostException e) {

			getCache().putBoolean(TAG_DNS_FILTER + hostname + ":" + server,
					Boolean.FALSE);
		} catch (Throwable e2) {
			ApplicationModel.getInstance().log(
					"dnsLookup failed " + e2);
		}
		return false;
	}
}

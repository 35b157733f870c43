/*
 * Looks up the SOA record for an address and falls back to a parent name when the exact name has
 * none. The address is first replaced by its resolved host name when that name passes isValidHost.
 * A dotted IP then falls back to its text before the last dot, and a host name falls back to the
 * result of getDomain. The same fallback is tried once when the first query times out.
 * result2string and string2result turn an SOA into "admin,host" text and back.
 */
package com.telnorix.mail.icep.net;

import com.telnorix.mail.icep.filters.AbstractFilter;
import com.telnorix.util.DnsUtil;
import com.telnorix.util.StringHelper;
import com.telnorix.util.TimeoutException;

/**
 * This class represents network operation("soa" flavor).
 * 
 */
public class SoaCommand extends AbstractNetCommand {
	private String address;

	/**
	 * @see NetCommand
	 */
	public void initialize(Object[] params) throws Exception {
		super.initialize(params);
		this.address = (String) params[0];
		this.result = null;
		this.exception = null;

		this.key = AbstractNetCommand.getKey(SoaCommand.class.getName(), params);
	}

	/**
	 * @see NetCommand
	 */
	public void run() {
		// The outer try/finally fires the listeners on every exit, including the early returns
		// that leave result null.
		try {
			try {
				try {
					// Lookup failures here are ignored, so the SOA query then runs on the address
					// as given.
					String host = NetFacade.getByName(address).getHostName();
					if (AbstractFilter.isValidHost(host))
						address = host;
				} catch (Exception ignoreIt) {
				}
				result = shortNetOper.getSoa(address);
				if (result != null)
					return;

				if (AbstractFilter.isIpAddress(address)) {
					int where = address.lastIndexOf('.');
					String sub = address.substring(0, where);
					result = shortNetOper.getSoa(sub);
				} else if (AbstractFilter.canbeIpAddress(address)) {
					// Values that canbeIpAddress accepts but isIpAddress rejects get no fallback,
					// and result stays null.
					return;
				} else {
					String domain = AbstractFilter.getDomain(address);
					// The parent is queried only if it is strictly shorter and differs from the
					// address; otherwise result stays null.
					if (domain == null || domain.length() >= address.length()
							|| domain.equalsIgnoreCase(address)) {
						return;
					}

					result = shortNetOper.getSoa(domain);
				}
			} catch (TimeoutException exception) {
				try {
					if (AbstractFilter.isIpAddress(address)) {
						int where = address.lastIndexOf('.');
						String sub = address.substring(0, where);
						result = shortNetOper.getSoa(sub);
						return;
					} else if (!AbstractFilter.canbeIpAddress(address)) {
						String domain = AbstractFilter.getDomain(address);
						if (domain != null && domain.length() < address.length()
								&& !domain.equalsIgnoreCase(address)) {
							result = shortNetOper.getSoa(domain);
							return;
						}
					}
				} catch (Exception e) {
					this.exception = e;
				}
				// This line runs only if no fallback ran or a fallback threw, and the recorded
				// exception is then the original timeout.
				this.exception = exception; // never mind, we tried
			} catch (Exception exception) {
				this.exception = exception;
			}
		} finally {
			/*
			 * fire completion event
			 */
			fireNetCommandListeners();
		}
	}

	public String result2string(Object object) {
		if (object == null)
			return null;
		DnsUtil.SOA soa = (DnsUtil.SOA) object;
		// Only admin and host are kept; the numeric SOA fields are dropped.
		return soa.admin + "," + soa.host;
	}

	public Object string2result(String string) {
		if (string == null)
			return null;
		String[] soa = StringHelper.split(string, " \t\n\r,;");
		// The split also breaks on whitespace and semicolons. The two tokens go back in the order
		// result2string wrote them, and every numeric field becomes -1.
		return new DnsUtil.SOA(soa[0], soa[1], -1, -1, -1, -1, -1);
	}
}

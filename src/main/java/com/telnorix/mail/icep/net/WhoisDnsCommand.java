/*
 * Collects name servers for an address from whois text. The arin query uses the IP, or else the
 * getDomain result, or else the raw address. nswhois on the domain replaces it if arin throws.
 * Lines are lowercased and trimmed in place. The code either takes the block after the
 * inverse-mapping marker or picks up "Name Server: " tagged lines. The result is always an array,
 * which may be empty.
 */
package com.telnorix.mail.icep.net;

import com.telnorix.mail.icep.filters.AbstractFilter;
import com.telnorix.util.StringHelper;

import java.util.Vector;

/**
 * This class represents network operation("whois-dns" flavor).
 * 
 */
public class WhoisDnsCommand extends AbstractNetCommand {
	public static final String TAG_DNS2 = "Name Server: ";

	private String address;

	/**
	 * @see NetCommand
	 */
	public void initialize(Object[] params) throws Exception {
		super.initialize(params);
		this.address = (String) params[0];
		this.result = null;
		this.exception = null;

		this.key = AbstractNetCommand.getKey(WhoisDnsCommand.class.getName(), params);
	}

	/**
	 * @see NetCommand
	 */
	public void run() {
		try {
			String domain = null;
			String[] results = null;
			try {
				if (AbstractFilter.isIpAddress(address))
					results = longNetOper.arin(address);
				else {
					domain = AbstractFilter.getDomain(address);
					if (domain == null) {
						results = longNetOper.arin(address);
					} else
						results = longNetOper.arin(domain);
				}
			} catch (Throwable exception) {
				// When domain is null, results stay null and the result is an empty array. An
				// nswhois failure reaches the outer catch.
				if (domain != null)
					results = longNetOper.nswhois(domain);
			}
			int where = 0;
			Vector list = new Vector();
			/*
			 * We are looking for start marker or use special tags
			 */
			for (int i = 0; results != null && i < results.length; i++) {
				results[i] = results[i].toLowerCase().trim();
				// After the marker, leading blank lines are skipped and non-blank lines are
				// collected up to the next blank line. Scanning then stops, and tagged servers
				// found earlier stay in the list.
				if ((where = results[i].indexOf(
						"domain system inverse mapping provided by")) != -1) {
					++i;
					for (; i < results.length; i++) {
						results[i] = results[i].toLowerCase().trim();
						if (results[i].length() == 0) {
							if (list.size() == 0)
								/*
								 * May need to continue
								 */
								continue;
							else
								break;
						} else
							list.addElement(results[i].trim());
					}
					break;
				} else if ((where = results[i].indexOf(TAG_DNS2.toLowerCase())) != -1) {
					list.addElement(results[i]
							.substring(where + TAG_DNS2.length()).trim());
				}
			}
			String out[] = new String[list.size()];
			list.copyInto(out);
			result = out;
		} catch (Exception exception) {
			this.exception = exception;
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
		String[] results = (String[]) object;
		if (results.length == 0)
			return null;
		// The joined text is split back by string2result on commas, so a round trip returns the
		// same entries as long as none contains a separator character.
		return StringHelper.join(results, ",");
	}

	public Object string2result(String string) {
		if (string == null)
			return null;
		return StringHelper.split(string, " \t\n\r,;");
	}
}

/*
 * Finds the domain responsible for an address, trying progressively broader sources. The first
 * source is the domain of the SOA admin field. The second is the domain of the first mail
 * exchanger. The last is parsed whois text. Failures in the first two stages are swallowed and
 * lead to the next stage. While parsing, a usable email token is tracked per line, and domains are
 * taken from the block after the inverse-mapping marker. The email's domain is used only when that
 * block yields nothing. The result is a String array that may be empty.
 */
package com.telnorix.mail.icep.net;

import com.telnorix.mail.icep.filters.AbstractFilter;
import com.telnorix.util.DnsUtil;
import com.telnorix.util.StringHelper;

import java.util.Vector;

/**
 * This class represents network operation("whois-domain" flavor).
 * 
 */
public class WhoisDomainCommand extends AbstractNetCommand {
	private String address;

	/**
	 * @see NetCommand
	 */
	public void initialize(Object[] params) throws Exception {
		super.initialize(params);
		this.address = (String) params[0];
		this.result = null;
		this.exception = null;

		this.key = AbstractNetCommand.getKey(WhoisDomainCommand.class.getName(), params);
	}

	/**
	 * @see NetCommand
	 */
	public void run() {
		try {
			String domain = null;
			String[] results = null;
			DnsUtil.SOA soa = null;
			try {
				// If an SOA comes back, its admin field alone decides the result, even when
				// getDomain returns null for it.
				soa = NetFacade.getSoa(address);
				if (soa != null) {
					domain = AbstractFilter.getDomain(soa.admin);
					result = new String[] { domain };
					return;
				}
			} catch (Throwable ignoreIt) {
			}

			try {
				// Mail exchangers are queried only when no SOA was obtained. If an SOA arrived but
				// getDomain on it threw, this stage is skipped.
				String[] mailers = soa != null ? null : NetFacade
						.getMailExchanger(address);
				if (mailers != null && mailers.length > 0) {
					domain = AbstractFilter.getDomain(mailers[0]);
				}

				if (domain != null) {
					result = new String[] { domain };
					return;
				}
			} catch (Throwable ignoreIt) {
			}

			try {
				if (AbstractFilter.isIpAddress(address))
					results = longNetOper.arin(address);
				else {
					// This stage is the same arin-then-nswhois sequence as in the name-server
					// lookup. Because of that, domain here is either null or the address's own
					// getDomain value.
					domain = AbstractFilter.getDomain(address);
					if (domain == null) {
						results = longNetOper.arin(address);
					} else
						results = longNetOper.arin(domain);
				}
			} catch (Throwable exception) {
				if (domain != null)
					results = longNetOper.nswhois(domain);
			}
			/*
			 * Now let's try to parse the result
			 */
			String email = null;
			int where = 0;
			Vector list = new Vector();
			/*
			 * We are looking for start marker or use special tags
			 */
			for (int i = 0; results != null && i < results.length; i++) {
				results[i] = results[i].toLowerCase().trim();
				if ((where = results[i].indexOf('@')) != -1) {
					if (where > 0
							&& Character.isWhitespace(results[i]
									.charAt(where - 1)))
						continue;
					if (where < results[i].length() - 1
							&& Character.isWhitespace(results[i]
									.charAt(where + 1)))
						continue;
					while (where > 0
							&& !Character.isWhitespace(results[i]
									.charAt(where)))
						where--;
					where++;
					int end = where;
					while (end < results[i].length()
							&& !Character.isWhitespace(results[i]
									.charAt(end)))
						end++;
					if (where == end)
						continue;
					email = results[i].substring(where, end);
					// Each line containing an @ can replace email or clear it to null, so only the
					// latest such line counts.
					if (email.length() == 0 || email.indexOf('@') == -1
							|| email.charAt(0) == '@'
							|| email.endsWith("@"))
						email = null;
				}
				if ((where = results[i]
						.indexOf("domain system inverse mapping provided by")) != -1) {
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
						} else {
							// Takes the first whitespace-delimited token of each block line. For
							// example, "ns1.example.net foo" gives "ns1.example.net", which then
							// goes through getDomain, and duplicates are skipped.
							int from = 0;
							while (from < results[i].length()
									&& Character.isWhitespace(results[i]
											.charAt(from)))
								from++;
							int to = from + 1;
							while (to < results[i].length()
									&& !Character.isWhitespace(results[i]
											.charAt(to)))
								to++;
							domain = null;
							try {
								domain = AbstractFilter.getDomain(results[i]
										.substring(from, to));
							} catch (Throwable ignoreIt) {
							}
							/*
							 * see if we have not added it yet
							 */
							if (domain != null && list.indexOf(domain) == -1)
								list.addElement(domain);
						}
					}
					// Only the first marker block is read; later lines are ignored, including any
					// emails in them.
					break;
				}
			}
			/*
			 * Now see if we don't have domain in the list
			 */
			if (list.size() == 0 && email != null) {
				where = email.indexOf('@');
				domain = null;
				if (where != -1 && where != email.length() - 1) {
					domain = null;
					try {
						domain = AbstractFilter.getDomain(email
								.substring(where + 1));
					} catch (Throwable ignoreIt) {
					}
					/*
					 * see if we have not added it yet
					 */
					if (domain != null && list.indexOf(domain) == -1)
						list.addElement(domain);
				}
			}
			// An empty list yields an empty array, not null.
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
		return StringHelper.join(results, ",");
	}

	public Object string2result(String string) {
		if (string == null)
			return null;
		return StringHelper.split(string, " \t\n\r,;");
	}
}

/*
 * Finds contact email addresses for an address from whois text. The text comes from arin, or from
 * nswhois on the domain when arin throws. If parsing gives no email, a radb query on the raw
 * address is parsed instead. parseEmails lowercases the input lines in place and takes the first @
 * token on each line. It keeps tokens that pass SmtpUtil validation and the extra checks and are
 * not ICANN addresses. Addresses from "changed:" lines go into a separate list that is used only
 * when no other address is found.
 */
package com.telnorix.mail.icep.net;

import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.mail.icep.filters.AbstractFilter;
import com.telnorix.util.SmtpUtil;
import com.telnorix.util.StringHelper;

import java.util.Vector;

/**
 * 
 * This class represents network operation("whois-email" flavor).
 * 
 */
public class WhoisEmailCommand extends AbstractNetCommand {
	private String address;

	/**
	 * @see NetCommand
	 */
	public void initialize(Object[] params) throws Exception {
		super.initialize(params);
		this.address = (String) params[0];
		this.result = null;
		this.exception = null;

		this.key = AbstractNetCommand.getKey(WhoisEmailCommand.class.getName(), params);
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
				ApplicationModel.getInstance().debug(
						"AbstractFilter.getEmailUsingWhois(" + address
								+ ") failed to call arin", exception);
				if (domain != null)
					results = longNetOper.nswhois(domain);
			}
			// parseEmails gets domain by value, so any domain it finds inside does not change this
			// variable.
			String[] emails = parseEmails(results, domain);
			result = emails;
			try {
				if (emails == null || emails.length == 0) {
					// radb is queried with the raw address, not the domain. When it returns lines,
					// their parse replaces result even if that parse is null.
					results = longNetOper.radb(address);
					if (results != null && results.length > 0) {
						result = parseEmails(results, domain);
					}
				}
			} catch (Throwable exception) {
				ApplicationModel.getInstance().debug(
						"AbstractFilter.getEmailUsingWhois(" + address
								+ ") failed to call arin", exception);
			}
		} catch (Exception exception) {
			this.exception = exception;
		} finally {
			/*
			 * fire completion event
			 */
			fireNetCommandListeners();
		}
	}

	public static String[] parseEmails(String[] results, String domain)
			throws Exception {
		String email;
		int where;
		Vector list = new Vector();
		Vector changed = new Vector();
		boolean searchDns = false;
		/*
		 * We are looking for start marker or use special tags
		 */
		for (int i = 0; results != null && i < results.length; i++) {
			results[i] = results[i].toLowerCase();
			boolean isChanged = false;
			where = -1;
			if ((where = results[i].indexOf("changed:")) != -1)
				isChanged = true;
			String tokens[] = StringHelper.split(results[i],
					" \t\n\r;,:()[]{}");
			email = null;
			for (int j = 0; tokens != null && j < tokens.length; j++) {
				if ((where = tokens[j].indexOf("@")) != -1) {
					email = tokens[j];
					break;
				}
			}
			boolean valid = email == null ? false : true;
			if (valid) {
				valid = SmtpUtil.validateEmail(email);
				if (email.length() == 0 || email.indexOf('@') == -1
						|| email.charAt(0) == '@' || email.endsWith("@")) {
					valid = false;
				}
				if (valid && AbstractFilter.isIcannEmail(email))
					valid = false;
				if (!valid)
					continue;
				// A line labelled "email:" or "e-mail:" discards the addresses gathered from
				// earlier lines. Addresses on later lines are still appended after it.
				if (results[i].indexOf("email:") != -1
						|| results[i].indexOf("e-mail:") != -1)
					list.clear();
				// Addresses from "changed:" lines are kept apart and deduplicated, so they serve
				// only as a fallback.
				if (isChanged) {
					if (changed.indexOf(email) == -1)
						changed.addElement(email);
				} else if (list.indexOf(email) == -1)
					list.addElement(email);
			}
			// The marker line only switches on this mode. If domain is still null, the first token
			// of the next non-blank line is passed to getDomain.
			if (!searchDns) {
				if ((where = results[i]
						.indexOf("domain system inverse mapping provided by")) != -1) {
					searchDns = true;
				}
			} else {
				if (domain == null && results[i].trim().length() > 0) {
					StringBuffer buf = new StringBuffer(results[i].trim());
					int from = 0;
					while (Character.isWhitespace(buf.charAt(from)))
						from++;
					int to = from + 1;
					while (to < buf.length()
							&& !Character.isWhitespace(buf.charAt(to)))
						to++;
					try {
						domain = AbstractFilter
								.getDomain(buf.substring(from, to));
					} catch (Throwable ignoreIt) {
					}
				}
			}
		}
		if (domain != null) {
			if (list.size() > 0) {
				String out[] = new String[list.size()];
				list.copyInto(out);
				return out;
			} else if (changed.size() > 0) {
				String out[] = new String[changed.size()];
				changed.copyInto(out);
				return out;
			} else
				return null;
		} else if (list.size() > 0) {
			String out[] = new String[list.size()];
			list.copyInto(out);
			return out;
		} else if (changed.size() > 0) {
			String out[] = new String[changed.size()];
			changed.copyInto(out);
			return out;
		} else
			return null;
	}

	public String result2string(Object object) {
		if (object == null)
			return null;
		String[] results = (String[]) object;
		// An empty array is returned as null rather than as an empty string.
		if (results.length == 0)
			return null;
		return StringHelper.join(results, ",");
	}

	public Object string2result(String string) {
		if (string == null)
			return null;
		// Splitting also breaks on whitespace and semicolons, so a value stored by result2string
		// comes back as the same list.
		return StringHelper.split(string, " \t\n\r,;");
	}
}

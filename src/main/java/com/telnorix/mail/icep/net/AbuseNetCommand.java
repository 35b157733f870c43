/*
 * Looks up abuse contact email addresses for a host or IP address. run first tries to turn an IP
 * into a name through MX records, reverse lookup or the SOA admin field. It then queries the abuse
 * whois host through the long timed operations, retries with a shorter address when nothing comes
 * back, and finally falls back to a plain whois of the resolved IP. Answers are deduplicated and
 * ICANN addresses dropped, and process reduces each line to a lowercase email. Listeners are fired
 * in finally whatever happens.
 */
package com.telnorix.mail.icep.net;

import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.mail.icep.filters.AbstractFilter;
import com.telnorix.util.DnsUtil;
import com.telnorix.util.StringHelper;
import com.telnorix.util.TimeoutException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Vector;

public class AbuseNetCommand extends AbstractNetCommand {
	/**
	 * @see NetCommand
	 */
	public void initialize(Object[] args) throws Exception {
		super.initialize(args);
		this.address = (String) args[0];
		this.result = null;
		this.exception = null;
		this.key = getKey(AbuseNetCommand.class.getName(), args);
		// Resolves the whois host once per instance, under a lock on the shared constant; if the
		// name cannot be resolved, the hard-coded address is used instead.
		synchronized (ABUSE_WHOIS_HOST) {
			try {
				if (cachedWhoisIpAddress == null) {
					cachedWhoisIpAddress = InetAddress.getByName(
							ABUSE_WHOIS_HOST).getHostAddress();
				}
			} catch (UnknownHostException e) {
				/*
				 * If Domain Name Server system doesn't work then use hard coded
				 * IP Address for whois.abuse.net
				 */
				cachedWhoisIpAddress = ABUSE_WHOIS_IP;
			}
		}
	}

	/**
	 * @see NetCommand
	 */
	/**
	 * @see Runnable
	 */
	public void run() {
		try {
			// Returning here still reaches finally, so listeners fire with a null result.
			if (ApplicationModel.getConfig().useAbuseNet() == false) {
				this.result = null;
				return;
			}
			// Keeps the caller's address, because the steps below overwrite this.address.
			String addressInfo = this.address;
			if (AbstractFilter.isIpAddress(this.address)) { // try to get mail
															// exchanger first
				try {
					String[] emails = NetFacade
							.getMailExchanger(this.address);
					if (emails != null && emails.length > 0
							&& (emails[0].length() > 0)) {
						// Only the first mail exchanger is used, and only if it is non-empty;
						// errors leave the address unchanged.
						this.address = emails[0];
					}
				} catch (Throwable ee) {
					// ignoring errors
				}
			}
			if (AbstractFilter.isIpAddress(this.address)) { // try to get dns
															// first
				try {
					InetAddress hostAddr = NetFacade.getByName(this.address);
					// If the reverse lookup throws, the SOA admin field is tried instead.
					this.address = hostAddr.getHostName();
				} catch (Throwable ee) {
					try {
						DnsUtil.SOA soa = NetFacade.getSoa(this.address);
						if (soa != null) {
							this.address = soa.admin;
						}
					} catch (Throwable ex) {
						// ignoring errors
					}
				}
			}

			// Still an IP after both steps: a direct whois email lookup ends the command early
			// when it finds any entries.
			if (AbstractFilter.isIpAddress(this.address)) {
				try {
					String[] email = NetFacade.getEmailUsingWhois(this.address);
					if (email != null && email.length > 0) {
						this.result = process(email);
						return;
					}
				} catch (Throwable e) {
				}
			}
			// try whois with timeout
			String[] whois = AbstractNetCommand.longNetOper.whois(
					this.cachedWhoisIpAddress, this.address);
			// try one more to match IP address
			if (whois == null || whois.length == 0) {
				if (AbstractFilter.isIpAddress(this.address)) {
					int dotPos = this.address.lastIndexOf('.');
					String adr = this.address.substring(0, dotPos);
					whois = AbstractNetCommand.longNetOper.whois(
							this.cachedWhoisIpAddress, adr);
				} else if (!AbstractFilter.canbeIpAddress(this.address)) { // domain
					// The domain is used only when getDomain returns a shorter string that differs
					// from the address.
					String domain = AbstractFilter.getDomain(this.address);
					if (domain != null
							&& domain.length() < this.address.length()
							&& !domain.equalsIgnoreCase(this.address)) {
						whois = AbstractNetCommand.longNetOper.whois(
								this.cachedWhoisIpAddress, domain);
					}
				}

			}
			// filter out ICANN emails
			ArrayList al = new ArrayList();
			for (int i = 0; whois != null && i < whois.length; i++) {
				// indexOf keeps only first occurrences, preserving their order.
				if (al.indexOf(whois[i]) == -1
						&& !AbstractFilter.isIcannEmail(whois[i])) { // no dups
					al.add(whois[i]);
				}
			}
			whois = new String[al.size()];
			for (int i = 0; i < whois.length; i++) {
				whois[i] = (String) al.get(i);
			}
			// whois is never null here, so only an empty list triggers this last attempt, which
			// uses the original address resolved to an IP.
			if (whois == null || whois.length == 0) {
				try {
					InetAddress hostAddr = NetFacade.getByName(addressInfo);
					this.address = hostAddr.getHostAddress();
					whois = NetFacade.getEmailUsingWhois(this.address);
				} catch (Throwable ee) {
				}
			}
			this.result = process(whois);
		} catch (TimeoutException te) {
			// On timeout one shortened query is tried; if it fails or does not apply, the timeout
			// is stored rather than the retry's error.
			try {
				if (AbstractFilter.isIpAddress(this.address)) {
					int dotPos = this.address.lastIndexOf('.');
					String adr = this.address.substring(0, dotPos);
					this.result = process(AbstractNetCommand.longNetOper.whois(
							this.cachedWhoisIpAddress, adr));
					return;
				} else if (!AbstractFilter.canbeIpAddress(this.address)) { // domain
					String domain = AbstractFilter.getDomain(this.address);
					if (domain != null && domain.length() < this.address.length()
							&& !domain.equalsIgnoreCase(this.address)) {
						this.result = process(AbstractNetCommand.longNetOper.whois(
								this.cachedWhoisIpAddress, domain));
						return;
					}
				}
			} catch (Exception ex) {
				// the timeout is reported instead
			}
			this.exception = te;// saving it in case we want to re-throw
		} catch (Exception ex) {
			this.exception = ex;
		} finally {
			fireNetCommandListeners();
		}
	}

	/**
	 * Keeps the first token of each line only if it contains '@', trimmed and lowercased, and
	 * returns null rather than an empty array when nothing matches.
	 */
	private String[] process(String[] emails) {
		Vector v = new Vector();
		for (int i = 0; emails != null && i < emails.length; i++) {
			String[] tokens = StringHelper.split(emails[i]);
			if (tokens != null && tokens.length > 0
					&& tokens[0].indexOf('@') != -1) {
				v.addElement(tokens[0].trim().toLowerCase());
			}
		}
		String[] result = null;
		if (v.size() > 0) {
			result = new String[v.size()];
			v.copyInto(result);
		}
		return result;
	}

	/**
	 * Null or empty arrays become null; otherwise entries are comma-joined, which string2result
	 * splits back on whitespace, commas or semicolons.
	 */
	public String result2string(Object res) {
		if (res == null) {
			return null;
		}
		String[] emails = (String[]) res;
		if (emails.length == 0) {
			return null;
		}
		return StringHelper.join(emails, ",");
	}

	public Object string2result(String emailList) {
		if (emailList == null) {
			return null;
		}
		return StringHelper.split(emailList, " \t\n\r,;");
	}

	private String cachedWhoisIpAddress;
	private String address;
	final static String ABUSE_WHOIS_HOST = "whois.abuse.net";
	final static String ABUSE_WHOIS_IP = "208.31.42.77";
}

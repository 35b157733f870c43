/*
 * Resolves a host name or IP address to an InetAddress. Literal IPs are parsed directly, names go
 * through the short timed operations, and a timeout falls back to an untimed
 * InetAddress.getByName. The result is stored as its address text and parsed back, giving null on
 * any failure.
 */
package com.telnorix.mail.icep.net;

import com.telnorix.mail.icep.filters.AbstractFilter;
import com.telnorix.util.TimeoutException;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class LookupCommand extends AbstractNetCommand {
	/**
	 * @see NetCommand
	 */
	public void initialize(Object[] args) throws Exception {
		super.initialize(args);
		this.address = (String) args[0];
		this.result = null;
		this.exception = null;
		this.key = getKey(LookupCommand.class.getName(), args);
	}

	/**
	 * @see NetCommand
	 */

	/**
	 * @see Runnable
	 */
	public void run() {
		try {
			// For a literal IP, getByName only parses the text, so no timer is needed.
			if (AbstractFilter.isIpAddress(this.address)) {
				this.result = InetAddress.getByName(this.address);
			} else {
				this.result = AbstractNetCommand.shortNetOper
						.getByName(this.address);
				// A null answer from the proxy becomes an UnknownHostException, so getResult
				// throws instead of returning null.
				if (this.result == null) {
					this.exception = new UnknownHostException(this.address
							+ " is not found!");
				}
			}
		} catch (TimeoutException te) {
			try {
				// Retries without a time limit after the timed lookup gave up.
				this.result = InetAddress.getByName(this.address);
			} catch (Exception ex) {
				this.exception = ex;// saving it in case we want to
				// re-throw
			}
			if (this.result == null && this.exception == null) {
				this.exception = new UnknownHostException(this.address
						+ " is not found!");
			}
		} catch (Exception ex) {
			this.exception = ex;
		} finally {
			fireNetCommandListeners();
		}
	}

	public String result2string(Object result) {
		if (result == null) {
			return null;
		}
		return ((InetAddress) result).getHostAddress();
	}

	public Object string2result(String inetAddress) {
		if (inetAddress == null) {
			return null;
		}
		try {
			// Text that cannot be parsed or resolved yields null rather than an exception.
			return InetAddress.getByName(inetAddress);
		} catch (Exception ex) {
			return null;
		}
	}

	private String address;
}

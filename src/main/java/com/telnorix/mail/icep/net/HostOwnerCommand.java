package com.telnorix.mail.icep.net;

import java.net.InetAddress;

/**
 * This class represents network operation("host owner" flavor): params are the host, the route
 * from this host and a buffer that collects the hosts looked at; the result tells whether the
 * host is owned by the route's owner.
 */
public class HostOwnerCommand extends AbstractNetCommand {
	private String host;

	private InetAddress[] route;

	private StringBuffer traversedHosts;

	/**
	 * @see NetCommand
	 */
	public void initialize(Object[] params) throws Exception {
		super.initialize(params);
		// Params must be host, route array and buffer in that order; a wrong type or a shorter
		// array throws here.
		this.host = (String) params[0];
		this.route = (InetAddress[]) params[1];
		this.traversedHosts = (StringBuffer) params[2];
		this.result = null;
		this.exception = null;
		this.key = AbstractNetCommand.getKey(HostOwnerCommand.class.getName(), params);
	}

	/**
	 * @see NetCommand
	 */
	public void run() {
		try {
			result = Boolean.valueOf(longNetOper.isHostOwnedBy(host, route, traversedHosts));
		} catch (Exception exception) {
			this.exception = exception;
		} finally {
			// Fired in finally so waiters are told on success and failure alike.
			fireNetCommandListeners();
		}
	}

	public String result2string(Object object) {
		if (object == null)
			return null;
		return object.toString();
	}

	public Object string2result(String string) {
		if (string == null)
			return null;
		// Any text but "true", ignoring case, gives false; "yes" becomes false.
		return Boolean.valueOf(string);
	}
}

/*
 * Runs an ARIN query for one address through the long timed operations on a worker thread. run
 * stores the response or the exception and always fires listeners, and the result is cached as
 * newline-separated text.
 */
package com.telnorix.mail.icep.net;

import com.telnorix.util.StringHelper;

public class ArinCommand extends AbstractNetCommand {

	/**
	 * @see NetCommand
	 */
	public void initialize(Object[] args) throws Exception {
		super.initialize(args);

		this.address = (String) args[0];
		this.result = null;
		this.exception = null;
		this.key = getKey(ArinCommand.class.getName(), args);
	}

	/**
	 * @see NetCommand
	 */
	/**
	 * @see Runnable
	 */
	public void run() {

		try {
			this.result = AbstractNetCommand.longNetOper.arin(address);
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
		String[] rateServers = (String[]) result;
		if (rateServers.length == 0) {
			return null;
		}
		// Each entry gets a trailing newline, so {"a","b"} becomes "a\nb\n", which string2result
		// splits back on newline; an empty array maps to null.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < rateServers.length; i++) {
			sb.append(rateServers[i] + "\n");
		}
		return sb.toString();
	}

	public Object string2result(String rateServerList) {
		if (rateServerList == null) {
			return null;
		}
		return StringHelper.split(rateServerList, "\n");
	}

	private String address;
}

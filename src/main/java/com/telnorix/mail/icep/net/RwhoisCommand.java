/*
 * Runs an rwhois lookup as a network command: initialize takes the address and the server, run
 * asks longNetOper and tells listeners, and the String[] result is turned to and from
 * newline-joined text.
 */
package com.telnorix.mail.icep.net;

import com.telnorix.util.StringHelper;

/**
 * This class represents network operation("rwhois" flavor): params are the address to look up
 * and the rwhois server to ask.
 */
public class RwhoisCommand extends AbstractNetCommand {
	private String address;

	private String server;

	/**
	 * @see NetCommand
	 */
	public void initialize(Object[] params) throws Exception {
		super.initialize(params);
		this.address = (String) params[0];
		this.server = (String) params[1];
		// Clears the outcome of any earlier run before this one.
		this.result = null;
		this.exception = null;
		this.key = AbstractNetCommand.getKey(RwhoisCommand.class.getName(), params);
	}

	/**
	 * @see NetCommand
	 */
	public void run() {
		try {
			// The server goes first here, the reverse of the params order.
			result = longNetOper.rwhois(server, address);
		} catch (Exception exception) {
			this.exception = exception;
		} finally {
			// Listeners are told on failure too, with exception set instead of result.
			fireNetCommandListeners();
		}
	}

	public String result2string(Object object) {
		if (object == null)
			return null;
		String[] results = (String[]) object;
		// An empty array gives null, the same as no result.
		if (results.length == 0)
			return null;
		StringBuffer buffer = new StringBuffer();
		// Each line ends in a newline: {"a", "b"} gives "a\nb\n".
		for (int i = 0; i < results.length; i++)
			buffer.append(results[i] + "\n");
		return buffer.toString();
	}

	public Object string2result(String string) {
		if (string == null)
			return null;
		return StringHelper.split(string, "\n");
	}
}

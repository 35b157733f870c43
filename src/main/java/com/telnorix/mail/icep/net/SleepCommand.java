package com.telnorix.mail.icep.net;

/**
 * This class represents network operation("sleep" flavor): it waits for the interval given in
 * milliseconds and gives back the time it took.
 */
public class SleepCommand extends AbstractNetCommand {
	private long interval;

	/**
	 * @see NetCommand
	 */
	public void initialize(Object[] params) throws Exception {
		super.initialize(params);
		// params[0] must be a Long. An Integer throws ClassCastException.
		this.interval = ((Long) params[0]).longValue();
		this.result = null;
		this.exception = null;
		this.key = AbstractNetCommand.getKey(SleepCommand.class.getName(), params);
	}

	/**
	 * @see NetCommand
	 */
	public void run() {
		try {
			// The result is the time longNetOper.sleep reports, boxed so that it round-trips
			// through result2string and string2result as a decimal string.
			result = new Long(longNetOper.sleep(interval));
		} catch (Exception exception) {
			this.exception = exception;
		} finally {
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
		// Text that is not a decimal long throws NumberFormatException.
		return Long.valueOf(string);
	}
}

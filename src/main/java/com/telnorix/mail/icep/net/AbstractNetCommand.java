/*
 * Base for network commands that run on a worker thread and report back. A subclass's run stores
 * either result or exception and then calls fireNetCommandListeners, which marks the command done,
 * wakes threads blocked in getResult and calls each registered listener. getResult blocks until
 * that happens, while checkResult returns whatever is stored at once. Keys and argument text are
 * built from the args passed to initialize.
 */
package com.telnorix.mail.icep.net;

import com.telnorix.mail.icep.ApplicationModel;
import com.telnorix.util.TimedExec;

import java.util.Enumeration;
import java.util.Vector;

public abstract class AbstractNetCommand implements NetCommand {
	protected boolean done;
	protected Vector listeners;
	protected Exception exception;
	protected String key;
	protected Object result;
	protected Object[] args;

	public abstract String result2string(Object result);

	public abstract Object string2result(String value);

	/**
	 * @see NetCommand
	 */
	public void initialize(Object[] args) throws Exception {
		this.args = args;
	}

	/**
	 * @see NetCommand
	 */
	synchronized public Object getResult() throws Exception {
		// Waits in one-second slices and swallows interrupts, so a caller leaves only once done is
		// set, even if a notify is missed.
		while (!done) {
			try {
				wait(1000);
			} catch (InterruptedException ex) {
			}
		}
		if (exception != null) {
			throw exception;
		}
		return result;
	}

	/**
	 * @see NetCommand
	 */
	public Object checkResult() throws Exception {
		if (exception != null) {
			throw exception;
		}
		return result;
	}

	/**
	 * @see NetCommand
	 */
	public String getKey() {
		return this.key;
	}

	/**
	 * @see NetCommand
	 */
	synchronized public boolean done() {
		return this.done;
	}

	/**
	 * @see NetCommand
	 */
	public String getArgs() {
		StringBuffer sb = new StringBuffer();
		// Null args gives an empty string, and two args give "args[0]=a;args[1]=b".
		for (int i = 0; this.args != null && i < this.args.length; i++) {
			if (i > 0) {
				sb.append(';');
			}
			sb.append("args[" + i + "]=" + this.args[i].toString());
		}
		return sb.toString();
	}

	// NetCommandListener methods
	/**
	 * @see NetCommand
	 */
	synchronized public void addNetCommandListener(NetCommandListener listener) {
		if (this.listeners == null) {
			this.listeners = new Vector(3);
		}
		// Duplicates, by equals, are ignored, so a listener is called once per fire.
		if (this.listeners.indexOf(listener) == -1) {
			this.listeners.addElement(listener);
		}
	}

	synchronized protected void fireNetCommandListeners() {
		// done is set and waiters are woken before listeners run, and listeners are called while
		// this object's lock is held.
		this.done = true;
		this.notifyAll();
		if (this.listeners == null) {
			return;
		}
		for (Enumeration en = listeners.elements(); en.hasMoreElements();) {
			NetCommandListener listener = (NetCommandListener) en
					.nextElement();
			listener.netCommandDone();
			synchronized (listener) {
				listener.notifyAll();
			}
		}
	}

	/**
	 * Joins prefix and args with no separator, e.g. prefix "P" and args {"a","b"} give "P.ab".
	 */
	protected static String getKey(String prefix, Object[] args) {
		StringBuffer s = new StringBuffer();
		s.append(prefix + ".");
		for (int i = 0; args != null && i < args.length; i++) {
			s.append(args[i]);
		}
		return s.toString();
	}

	/**
	 * Both shared proxies are built at class load from config: shortNetOper uses the short task
	 * timeout and longNetOper the network request timeout, and subclasses catch TimeoutException
	 * around their calls.
	 */
	static protected LongNetOperations shortNetOper = (LongNetOperations) new TimedExec(
			new LongNetOperationsImpl(), ApplicationModel.getConfig()
					.getShortTaskTimeout()).newInstance(new Class[] { LongNetOperations.class});
	static protected LongNetOperations longNetOper = (LongNetOperations) new TimedExec(
			new LongNetOperationsImpl(), ApplicationModel.getConfig()
					.getNetRequestTimeout()).newInstance(new Class[] { LongNetOperations.class});

}

package com.telnorix.mail.icep.util;

/**
 * The stop flag of a long task: the user's side sets it (e.g. a Stop button) and the task polls it
 * between steps and gives up when it is set.
 */
public class TaskAborter {
	/**
	 * Volatile, so a flag set on the user's thread is seen by the task thread that polls it.
	 */
	private volatile boolean abort;

	public boolean isAbort() {
		return abort;
	}

	public void setAbort(boolean abort) {
		this.abort = abort;
	}

	/** Clears the flag, so the aborter can serve the next task. */
	public void reset() {
		abort = false;
	}
}

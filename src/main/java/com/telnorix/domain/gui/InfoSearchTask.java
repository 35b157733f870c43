/*
 * Runs on a pooled thread and builds the wizard's search progress with the flag true, unlike
 * SearchTask, then stores it on the whois panel.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.event.DispatcherSupport;

class InfoSearchTask implements Runnable {
	private final InfoSearchListener listener;

	InfoSearchTask(InfoSearchListener listener) {
		this.listener = listener;
	}

	public void run() {
		try {
			listener.panel.infoProgress = listener.panel.outer.new SearchProgress(
					true);
		} catch (Exception t) {
			DispatcherSupport.getInstance().fireErrorEvent("Failed to search",
					t);
		}
	}
}

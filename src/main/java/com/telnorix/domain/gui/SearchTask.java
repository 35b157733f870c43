/*
 * On a pooled thread, builds the wizard's search progress with the flag false and stores it in the
 * panel's infoProgress field. Any error is reported to the dispatcher.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.event.DispatcherSupport;

class SearchTask implements Runnable {
	private final SearchListener listener;

	SearchTask(SearchListener listener) {
		this.listener = listener;
	}

	public void run() {
		try {
			listener.panel.infoProgress = listener.panel.outer.new SearchProgress(
					false);
		} catch (Exception t) {
			DispatcherSupport.getInstance().fireErrorEvent("Failed to search",
					t);
		}
	}
}

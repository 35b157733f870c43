/*
 * Starts a search from the whois panel by handing a SearchTask to the default thread pool. Any
 * failure to schedule it is reported through the shared error dispatcher.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.tools.tpool.ThreadPool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SearchListener implements ActionListener {
	final AvailableDomainWizard.WhoisPanel panel;

	SearchListener(AvailableDomainWizard.WhoisPanel whoispanel) {
		panel = whoispanel;
	}

	public void actionPerformed(final ActionEvent evt) {
		try {
			ThreadPool.getDefaultThreadPool().allocateThread(
					new SearchTask(this));
		} catch (Exception t) {
			DispatcherSupport.getInstance().fireErrorEvent("Failed to search",
					t);
		}
	}
}

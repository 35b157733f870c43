/*
 * Starts an info search from the whois panel by handing an InfoSearchTask to the default thread
 * pool, so the work runs off the Swing event thread.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.tools.tpool.ThreadPool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InfoSearchListener implements ActionListener {
	final AvailableDomainWizard.WhoisPanel panel;

	InfoSearchListener(AvailableDomainWizard.WhoisPanel whoispanel) {
		panel = whoispanel;
	}

	public void actionPerformed(final ActionEvent evt) {
		try {
			ThreadPool.getDefaultThreadPool().allocateThread(
					new InfoSearchTask(this));
		} catch (Exception t) {
			DispatcherSupport.getInstance().fireErrorEvent("Failed to search",
					t);
		}
	}
}

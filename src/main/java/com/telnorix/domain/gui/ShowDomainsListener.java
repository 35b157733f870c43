/*
 * Opens a new available-domains wizard over the results page's domain manager, with both boolean
 * options false. Any failure to build or show it is reported through the error dispatcher.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.event.DispatcherSupport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShowDomainsListener implements ActionListener {
	private final AvailableDomainWizard.ResultsPage page;

	ShowDomainsListener(AvailableDomainWizard.ResultsPage page) {
		this.page = page;
	}

	public void actionPerformed(ActionEvent evt) {
		try {
			new AvailableDomainWizard(page.outer.dMgr, false, false)
					.showDialog();
		} catch (Exception t) {
			DispatcherSupport.getInstance().fireErrorEvent(
					"Failed to show available domains", t);
		}
	}
}

/*
 * Stores the hyphen-exclusion checkbox state in the shared configuration each time the checkbox
 * fires an action.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.util.ConfigManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExcludeHyphensListener implements ActionListener {
	private final AvailableDomainWizard.IntroPage page;

	ExcludeHyphensListener(AvailableDomainWizard.IntroPage page) {
		this.page = page;
	}

	/**
	 * Reads the checkbox when the event fires, so the stored setting always matches the latest
	 * toggle.
	 */
	public void actionPerformed(ActionEvent evt) {
		ConfigManager.getInstance().setExcludeHyphens(
				page.outer.excludeHyphensCB.isSelected());
	}
}

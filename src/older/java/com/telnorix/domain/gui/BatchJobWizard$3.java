/*
 * Availability-panel listener that writes whether excludeHyphensCB is selected into the
 * ConfigManager singleton; nothing catches here, so any exception propagates out of
 * actionPerformed.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.util.ConfigManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BatchJobWizard$3 implements ActionListener {
	private final BatchJobWizard.AvailPanel panel;

	BatchJobWizard$3(BatchJobWizard.AvailPanel availPanel) {
		this.panel = availPanel;
	}

	public void actionPerformed(ActionEvent event) {
		ConfigManager.getInstance().setExcludeHyphens(
				this.panel.batchJobWizard.excludeHyphensCB.isSelected());
	}
}

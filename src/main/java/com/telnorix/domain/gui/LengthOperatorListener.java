/*
 * Keeps the length field in step with the length operator combo: the first choice disables the
 * field and sets it to -1, and any other choice enables it with a non-negative value.
 */
package com.telnorix.domain.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LengthOperatorListener implements ActionListener {
	private final AvailableDomainWizard.IntroPage page;

	LengthOperatorListener(AvailableDomainWizard.IntroPage page) {
		this.page = page;
	}

	public void actionPerformed(ActionEvent evt) {
		// Does nothing while either component is still null.
		if (page.outer.lengthOperatorCB == null)
			return;

		if (page.outer.lengthF == null)
			return;

		if (page.outer.lengthOperatorCB.getSelectedIndex() == 0) {
			page.outer.lengthF.setText("-1");
			page.outer.lengthF.setEnabled(false);
		} else {
			page.outer.lengthF.setEnabled(true);
			// A negative value, such as the -1 set by choice 0, is replaced by the configured
			// length if one is set, otherwise by 20.
			if (Integer.parseInt(page.outer.lengthF.getText()) < 0) {
				if (page.outer.dMgr.getConfig().hasLength()) {
					page.outer.lengthF.setText(""
							+ page.outer.dMgr.getConfig().getLength());
				} else {
					page.outer.lengthF.setText("20");
				}
			}
		}
	}
}

/*
 * Opens an ArinDialog for the host of the first selected domain entry and reports any failure as
 * an error event.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.gui.ArinDialog;
import com.telnorix.domain.util.ConfigManager;

import java.awt.event.ActionEvent;

@SuppressWarnings("serial")
public class IPWhoisAction extends DomainSelectionAction {
	public IPWhoisAction() {
		// Stays enabled without a selection; getSelectedHost then returns null, and that null is
		// passed to the dialog.
		super(false);
		setName(ConfigManager.getInstance()
				.getString("plexdomain.gui.ipwhois"));
		setCommand("ipwhois");
		setToolTipText(ConfigManager.getInstance().getString(
				"plexdomain.gui.ipwhoisDesc"));
		setMnemonic(ConfigManager.getInstance().getChar(
				"plexdomain.gui.ipwhoisMnemonic"));
	}

	public void actionPerformed(ActionEvent e) {
		try {
			new ArinDialog(getSelectedHost()).showDialog();
		} catch (Throwable t) {
			DispatcherSupport.getInstance().fireErrorEvent("IPWhois failed", t);
		}
	}
}

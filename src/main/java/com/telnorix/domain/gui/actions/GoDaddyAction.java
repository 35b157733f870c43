/*
 * Opens a browser at a bulk registration address built by DomainHelper for one domain. The domain
 * is the host of the first selected entry or, when nothing is selected, one the user types in.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.domain.util.DomainHelper;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

@SuppressWarnings("serial")
public class GoDaddyAction extends DomainSelectionAction {
	public GoDaddyAction() {
		// Passing false keeps the action enabled without a selection, since it can prompt for a
		// domain instead.
		super(false);
		setName("GoDaddy");
		setCommand("Go Daddy");
		setToolTipText("Go Daddy Bulk Registration");
	}

	public void actionPerformed(ActionEvent e) {
		try {
			String host = getSelectedHost();
			if (host == null || host.length() == 0) {
				host = (String) JOptionPane
						.showInputDialog(
								(Component) null,
								ConfigManager.getInstance().getString(
										"plexdomain.gui.enterdomain"),
								ConfigManager.getInstance().getString(
										"plexdomain.gui.enterdomain"),
								JOptionPane.QUESTION_MESSAGE, null, null, "");
				// A cancelled prompt yields null and an empty answer yields ""; both show an error
				// message and stop.
				if (host == null || host.length() == 0) {
					JOptionPane.showMessageDialog((Component) null,
							ConfigManager.getInstance().getString(
									"plexdomain.gui.nodomain"),
							ConfigManager.getInstance().getString(
									"plexdomain.gui.nodomain"),
							JOptionPane.ERROR_MESSAGE);
					return;
				}
				// Trimming can leave an empty string, for example "   " becomes "", and the check
				// below then skips opening the browser without any message.
				host = host.trim();
			}
			if (host != null && host.length() > 0) {
				ConfigManager.getInstance().showDocument(
						DomainHelper.godaddy(host));
			}
		} catch (Throwable t) {
			// Failures in the dialogs, in building the address or in opening the browser are
			// reported as an error event.
			DispatcherSupport.getInstance().fireErrorEvent(
					"Failed to open browser for https://registrar.godaddy.com/register.asp", t);
		}
	}
}

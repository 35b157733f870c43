/*
 * Action that removes the selected domains from the analysis frame given at construction by
 * calling its removeSelectedDomains. Failures become an error event.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.gui.DomainAnalysisFrame;
import com.telnorix.domain.util.ConfigManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * This class provides action to remove domain from given table
 * 
 * 
 */

public class RemoveDomainAction extends DomainSelectionAction {
	/**
	 * Package-private and assigned only in the constructor; when it is null, actionPerformed does
	 * nothing.
	 */
	DomainAnalysisFrame frame;

	/**
	 * Initializes action
	 * 
	 */
	public RemoveDomainAction(DomainAnalysisFrame frame) {
		// Passes true to the base constructor, unlike the remove-all action, which passes false.
		super(true);
		this.frame = frame;
		setName(ConfigManager.getInstance().getString("plexdomain.gui.removedomain"));
		setCommand("removedomain");
		setToolTipText(ConfigManager.getInstance().getString("plexdomain.gui.removedomainDesc"));
		setMnemonic(ConfigManager.getInstance().getChar("plexdomain.gui.removedomainMnemonic"));
		setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/table/ColumnDelete24.gif")));
	}

	/**
	 * 
	 * @param e
	 *            ActionEvent
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			// ask frame to remove selected domains
			if (frame != null) {
				// Which rows count as selected is decided by the frame, not by this action.
				frame.removeSelectedDomains();
			}
		} catch (Throwable error) {
			DispatcherSupport.getInstance().fireErrorEvent("Failed to remove domains", error);
		}
	}
}

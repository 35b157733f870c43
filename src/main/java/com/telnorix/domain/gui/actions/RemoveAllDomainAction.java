/*
 * Action that removes every domain from the analysis frame given at construction by calling its
 * removeAllDomains. Any throwable from the frame becomes an error event.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.gui.DomainAnalysisFrame;
import com.telnorix.domain.util.ConfigManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * This class provides action to remove all domains from given table
 * 
 * 
 */

public class RemoveAllDomainAction extends DomainSelectionAction {
	/**
	 * Package-private and assigned only in the constructor; when it is null, actionPerformed does
	 * nothing.
	 */
	DomainAnalysisFrame frame;

	/**
	 * Initializes action
	 * 
	 */
	public RemoveAllDomainAction(DomainAnalysisFrame frame) {
		// Passes false to the base constructor, where the remove-selected action passes true.
		super(false);
		this.frame = frame;
		setName(ConfigManager.getInstance().getString("plexdomain.gui.removeall"));
		setCommand("removeall");
		setToolTipText(ConfigManager.getInstance().getString("plexdomain.gui.removeallDesc"));
		setMnemonic(ConfigManager.getInstance().getChar("plexdomain.gui.removeallMnemonic"));
		setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/table/RowDelete24.gif")));
	}

	/**
	 * 
	 * @param e
	 *            ActionEvent
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			// ask frame to remove all domains
			if (frame != null) {
				// The removal is done entirely by the frame; this action adds no confirmation
				// step.
				frame.removeAllDomains();
			}
		} catch (Throwable error) {
			DispatcherSupport.getInstance().fireErrorEvent("Failed to remove domains", error);
		}
	}
}

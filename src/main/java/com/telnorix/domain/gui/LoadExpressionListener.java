/*
 * Lets the user pick a txt or csv file, loads its whole text as the domain expression in the
 * wizard's config, and refreshes the intro page. The chooser opens in the last load directory when
 * JNLP is enabled and in the config directory otherwise. The chosen directory is saved for the
 * next load. Any failure, including a file read error, goes to the error dispatcher.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.license.LicenseManager;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.ExtFileFilter;
import com.telnorix.util.IOHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

class LoadExpressionListener implements ActionListener {
	private final AvailableDomainWizard.IntroPage page;

	LoadExpressionListener(AvailableDomainWizard.IntroPage page) {
		this.page = page;
	}

	public void actionPerformed(ActionEvent evt) {
		try {
			JFileChooser fc = new JFileChooser();
			File loadDir = null;
			if (LicenseManager.isJnlpEnabled()) {
				loadDir = ConfigManager.getInstance().getLastLoadDir();
			} else {
				loadDir = ConfigManager.getInstance().getConfigDir();
			}
			// When the chosen directory is null, the chooser keeps its default start directory.
			if (loadDir != null) {
				fc.setCurrentDirectory(loadDir);
			}
			fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
			ExtFileFilter filter = new ExtFileFilter();
			filter.addExtension("txt");
			filter.addExtension("csv");
			fc.setFileFilter(filter);
			fc.setDialogTitle(ConfigManager.getInstance()
					.getString("plexdomain.gui.infile"));
			int returnVal = fc.showDialog(null, ConfigManager.getInstance()
					.getString("plexdomain.gui.infile"));
			// Cancelling or closing the dialog leaves both the config and the saved directory
			// unchanged.
			if (returnVal != JFileChooser.APPROVE_OPTION) {
				return;
			}

			// Saved before the file is read, so the directory is remembered even if loading then
			// fails.
			ConfigManager.getInstance().setLastLoadDir(
					fc.getCurrentDirectory());
			final String domains = IOHelper.loadString(fc.getSelectedFile());
			page.outer.dMgr.getConfig().setExpression(domains);
			// Refreshes so the page shows the newly set expression.
			page.refresh();
		} catch (Throwable t) {
			DispatcherSupport.getInstance().fireErrorEvent("Failed to load", t);
		}
	}

}

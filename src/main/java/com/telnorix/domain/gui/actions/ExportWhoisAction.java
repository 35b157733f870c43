/*
 * Action with no icon that asks for a file to save to and passes it to the DomainAnalysisFrame's
 * whois export. License events enable or disable it. The chooser opens in a directory chosen by
 * deployment mode, the picked directory is remembered, and failures are reported as error events.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.event.LicenseEvent;
import com.telnorix.domain.event.LicenseListener;
import com.telnorix.domain.gui.DomainAnalysisFrame;
import com.telnorix.domain.license.LicenseManager;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.ExtFileFilter;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;

@SuppressWarnings( { "serial", "unchecked" })
public class ExportWhoisAction extends GenericAction implements LicenseListener {
	DomainAnalysisFrame frame;

	public ExportWhoisAction(final DomainAnalysisFrame frame) {
		this.frame = frame;
		setName(ConfigManager.getInstance().getString(
				"plexdomain.gui.exportwhois"));
		setCommand("exportwhois");
		setToolTipText(ConfigManager.getInstance().getString(
				"plexdomain.gui.exportwhoisDesc"));
		setMnemonic(ConfigManager.getInstance().getChar(
				"plexdomain.gui.exportwhoisMnemonic"));
		DispatcherSupport.getInstance().addLicenseListener(this);
	}

	public void licenseChecked(final LicenseEvent event) {
		// Enabled only while the latest license check is valid.
		setEnabled(event.valid);
	}

	public void actionPerformed(ActionEvent e) {
		try {
			final JFileChooser fc = new JFileChooser();
			File currentDir = null;
			// JNLP deployments open in the last used directory, others in the configuration
			// directory. Null keeps the chooser default.
			if (LicenseManager.isJnlpEnabled()) {
				currentDir = ConfigManager.getInstance().getLastLoadDir();
			} else {
				currentDir = ConfigManager.getInstance().getConfigDir();
			}
			if (currentDir != null) {
				fc.setCurrentDirectory(currentDir);
			}
			fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
			ExtFileFilter fileFilter = new ExtFileFilter();
			fileFilter.addExtension("csv");
			fileFilter.addExtension("txt");
			fc.setFileFilter(fileFilter);
			int returnVal = fc.showSaveDialog(DomainMain.getInstance()
					.getFrame());
			// Cancel or close returns before anything is stored or exported.
			if (returnVal != JFileChooser.APPROVE_OPTION) {
				return;
			}
			File file = fc.getSelectedFile();
			if (file == null) {
				return;
			}
			// Save our path
			ConfigManager.getInstance().setLastLoadDir(fc.getCurrentDirectory());
			frame.exportWhois(file);
		} catch (Throwable t) {
			// Any Throwable from the chooser, the configuration or the frame's export is reported
			// as an error event instead of propagating.
			DispatcherSupport.getInstance().fireErrorEvent(
					"Failed to export whois-records", t);
		}
	}
}

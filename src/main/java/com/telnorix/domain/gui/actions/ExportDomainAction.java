/*
 * Action that asks the user for a file to save to and hands it to the DomainManager's domain
 * export. License check events enable or disable it. The file chooser opens in a directory that
 * depends on the deployment mode, the chosen directory is remembered, and any failure is reported
 * as an error event instead of being thrown.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.DomainManager;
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

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;

@SuppressWarnings( { "serial", "unchecked" })
public class ExportDomainAction extends GenericAction implements
		LicenseListener {
	DomainManager mgr;
	DomainAnalysisFrame frame;

	public ExportDomainAction(final DomainAnalysisFrame frame,
			final DomainManager mgr) {
		this.frame = frame;
		this.mgr = mgr;
		setName(ConfigManager.getInstance().getString(
				"plexdomain.gui.exportdomains"));
		setCommand("exportdomains");
		setToolTipText(ConfigManager.getInstance().getString(
				"plexdomain.gui.exportdomainsDesc"));
		setMnemonic(ConfigManager.getInstance().getChar(
				"plexdomain.gui.exportdomainsMnemonic"));
		setIcon(new ImageIcon(this.getClass().getResource(
				"/toolbarButtonGraphics/general/Export24.gif")));
		DispatcherSupport.getInstance().addLicenseListener(this);
	}

	@Override
	public void licenseChecked(final LicenseEvent event) {
		// The enabled state follows only the most recent license event.
		setEnabled(event.valid);
	}

	public void actionPerformed(ActionEvent e) {
		try {
			final JFileChooser fc = new JFileChooser();
			File currentDir = null;
			// When isJnlpEnabled is true, the last used directory is offered; otherwise the
			// configuration directory is. A null result keeps the chooser's default start
			// directory.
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
			// Cancelling, closing the dialog or an error result ends the action without exporting
			// or storing a directory.
			if (returnVal != JFileChooser.APPROVE_OPTION) {
				return;
			}
			File file = fc.getSelectedFile();
			if (file == null) {
				return;
			}
			// Save our path
			ConfigManager.getInstance().setLastLoadDir(fc.getCurrentDirectory());
			mgr.exportDomains(file);
		} catch (Throwable t) {
			// Any Throwable from the chooser, the configuration or the export becomes an error
			// event, so nothing propagates to the Swing caller.
			DispatcherSupport.getInstance().fireErrorEvent(
					"Failed to export domains", t);
		}
	}
}

/*
 * Action that lets the user pick a file to save to and passes it to the KeywordSuggestionDialog's
 * export. The latest license check enables or disables it. The chooser starts in a directory that
 * depends on the deployment mode, the chosen directory is stored for next time, and any failure
 * becomes an error event.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.event.LicenseEvent;
import com.telnorix.domain.event.LicenseListener;
import com.telnorix.domain.gui.KeywordSuggestionDialog;
import com.telnorix.domain.license.LicenseManager;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.ExtFileFilter;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;

@SuppressWarnings( { "serial" })
public class ExportKeywordsAction extends GenericAction implements LicenseListener {
	KeywordSuggestionDialog dialog;

	public ExportKeywordsAction(final KeywordSuggestionDialog dialog) {
		this.dialog = dialog;
		setName(ConfigManager.getInstance().getString("plexdomain.gui.export"));
		setCommand("export");
		setToolTipText(ConfigManager.getInstance().getString(
				"plexdomain.gui.exportDesc"));
		setMnemonic(ConfigManager.getInstance().getChar(
				"plexdomain.gui.exportMnemonic"));
		setIcon(new ImageIcon(this.getClass().getResource(
				"/toolbarButtonGraphics/general/Export24.gif")));
		DispatcherSupport.getInstance().addLicenseListener(this);
	}

	@Override
	public void licenseChecked(final LicenseEvent event) {
		// Enabled only while the latest license event reports a valid license.
		setEnabled(event.valid);
	}

	public void actionPerformed(ActionEvent e) {
		try {
			final JFileChooser fc = new JFileChooser();
			File currentDir = null;
			// A JNLP deployment starts in the last used directory, any other deployment in the
			// configuration directory. A null directory leaves the chooser's own default.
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
			// Anything other than approval, such as cancel or closing the window, returns without
			// touching the dialog or the stored directory.
			if (returnVal != JFileChooser.APPROVE_OPTION) {
				return;
			}
			File file = fc.getSelectedFile();
			if (file == null) {
				return;
			}
			// Save our path
			ConfigManager.getInstance().setLastLoadDir(fc.getCurrentDirectory());
			dialog.export(file);
		} catch (Throwable t) {
			// Throwables from any step are sent through the dispatcher as an error event with this
			// fixed message instead of reaching the caller.
			DispatcherSupport.getInstance().fireErrorEvent(
					"Failed to export domains", t);
		}
	}
}

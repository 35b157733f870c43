/*
 * Opens a domain file, either one fixed at construction or one the user picks in a file chooser,
 * and shows it. The action is enabled only while the last license check was valid. When invoked,
 * it records the file in ConfigManager and fetches the file's manager from DomainManagerFactory by
 * absolute path. The manager's config then decides which analysis frame mode or wizard is shown.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.DomainManager;
import com.telnorix.domain.DomainManagerFactory;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.event.LicenseEvent;
import com.telnorix.domain.event.LicenseListener;
import com.telnorix.domain.gui.AvailableDomainWizard;
import com.telnorix.domain.license.LicenseManager;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.ExtFileFilter;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;

public class OpenSearchDomainAction extends GenericAction implements LicenseListener {
	/**
	 * File opened without asking. When it is null, the action always prompts and also skips the
	 * config-based choice of view in actionPerformed.
	 */
	private File initialFile;

	/**
	 * With a null file, the label, tooltip, mnemonic and icon come from ConfigManager keys. With a
	 * file, the label and command are its name and the tooltip is its absolute path.
	 */
	public OpenSearchDomainAction(final File f) {
		initialFile = f;
		if (f == null) {
			setName(ConfigManager.getInstance().getString("plexdomain.gui.opendomain"));
			setCommand("opendomain");
			setToolTipText(ConfigManager.getInstance().getString("plexdomain.gui.opendomainDesc"));
			setMnemonic(ConfigManager.getInstance().getChar("plexdomain.gui.opendomainMnemonic"));
			setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Open24.gif")));
		} else {
			setName(f.getName());
			setCommand(f.getName());
			setToolTipText(f.getAbsolutePath());
		}
		// From here on, licenseChecked drives the enabled state by copying the event's valid flag.
		DispatcherSupport.getInstance().addLicenseListener(this);
	}

	public void licenseChecked(final LicenseEvent ev) {
		setEnabled(ev.valid);
	}

	/** This returns the file for this open action */
	public File getFile() {
		return initialFile;
	}

	public void setFile(final File f) {
		initialFile = f;
	}

	/**
	 * Any Throwable, including one from the factory or the frame, is reported as an error event
	 * instead of reaching the Swing event thread.
	 */
	public void actionPerformed(final ActionEvent ae) {
		try {
			DomainManager newDomain = null;
			File f = null;
			// A fixed file that no longer exists falls back to the chooser, but initialFile stays
			// non-null, so the picked file still goes through the config checks below.
			if (initialFile != null && initialFile.exists()) {
				f = initialFile;
			} else {
				final JFileChooser fc = new JFileChooser();
				File dir = null;
				// The chooser starts in the last load directory when JNLP is enabled, otherwise in
				// the config directory. A null directory keeps the chooser's default.
				if (LicenseManager.isJnlpEnabled()) {
					dir = ConfigManager.getInstance().getLastLoadDir();
				} else {
					dir = ConfigManager.getInstance().getConfigDir();
				}
				if (dir != null) {
					fc.setCurrentDirectory(dir);
				}
				fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
				final ExtFileFilter ff = new ExtFileFilter();
				ff.addExtension("xml");
				ff.addExtension("csv");
				ff.addExtension("*");
				fc.setFileFilter(ff);
				fc.setDialogTitle(ConfigManager.getInstance().getString("plexdomain.gui.infile"));
				final int rc = fc.showDialog(null, ConfigManager.getInstance().getString("plexdomain.gui.infile"));
				if (rc != JFileChooser.APPROVE_OPTION) {
					return;
				}
				ConfigManager.getInstance().setLastLoadDir(fc.getCurrentDirectory());
				f = fc.getSelectedFile();
			}
			// A typed name that does not exist is dropped silently.
			if (f == null || !f.exists()) {
				return;
			}
			ConfigManager.getInstance().setLastDomainFileName(f);
			newDomain = DomainManagerFactory.getDomainManager(f.getAbsolutePath());
			// With no fixed file, mode 0 is used without reading the config. Otherwise the checks
			// run in order: a deleted list gives mode 1, domain type -1 opens the wizard, types 7
			// and 8 give mode 2, and anything else gives mode 0. For example, a deleted list of
			// type 7 gets mode 1.
			if (initialFile == null) {
				DomainMain.getInstance().getDesktop().createAnalysisFrame(
						0, newDomain, true, 0);
			} else if (newDomain.getConfig().isDeletedList()) {
				DomainMain.getInstance().getDesktop().createAnalysisFrame(
						1, newDomain, true, 0);
			} else if (newDomain.getConfig().getDomainType() == -1) {
				final AvailableDomainWizard aw = new AvailableDomainWizard(newDomain, false, true);
				aw.showDialog();
			} else if (newDomain.getConfig().getDomainType() == 7
					|| newDomain.getConfig().getDomainType() == 8) {
				DomainMain.getInstance().getDesktop().createAnalysisFrame(
						2, newDomain, true, 0);
			} else {
				DomainMain.getInstance().getDesktop().createAnalysisFrame(
						0, newDomain, true, 0);
			}

		} catch (final Throwable e) {
			DispatcherSupport.getInstance().fireErrorEvent("Failed to initialize domain-analysis panel", e);
		}
	}
}

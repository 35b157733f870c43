package com.telnorix.domain.gui.actions;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.DomainManager;
import com.telnorix.domain.DomainManagerFactory;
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

public class SaveAsDomainAction extends GenericAction implements LicenseListener {
	DomainManager mgr;
	DomainAnalysisFrame frame;

	/**
	 * Either argument may be null; the frame is refreshed only when present, and the manager is
	 * renamed, or obtained when there is none, on every approved save.
	 */
	public SaveAsDomainAction(final DomainAnalysisFrame f, final DomainManager newMgr) {
		frame = f;
		mgr = newMgr;
		setName(ConfigManager.getInstance().getString("plexdomain.gui.saveasdomain"));
		setCommand("saveasdomain");
		setToolTipText(ConfigManager.getInstance().getString("plexdomain.gui.saveasdomainDesc"));
		setMnemonic(ConfigManager.getInstance().getChar("plexdomain.gui.saveasdomainMnemonic"));
		setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/SaveAs24.gif")));
		// Registers for license checks so that the action is enabled only while the license is
		// valid.
		DispatcherSupport.getInstance().addLicenseListener(this);
	}

	public void licenseChecked(final LicenseEvent ev) {
		setEnabled(ev.valid);
	}

	public DomainManager getDomainManager() {
		return mgr;
	}

	public void setDomainManager(final DomainManager domainManager) {
		mgr = domainManager;
	}

	public void actionPerformed(final ActionEvent ae) {
		try {
			final JFileChooser fc = new JFileChooser();
			File dir = null;
			// The chooser starts in the last load directory in JNLP mode and in the config
			// directory otherwise.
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
			final int rc = fc.showSaveDialog(DomainMain.getInstance().getFrame());
			if (rc != JFileChooser.APPROVE_OPTION) {
				return;
			}
			final File f = fc.getSelectedFile();
			if (f == null) {
				return;
			}
			// These preferences are written only after the dialog is approved and a file is
			// selected.
			ConfigManager.getInstance().setLastDomainFileName(f);
			ConfigManager.getInstance().setLastLoadDir(fc.getCurrentDirectory());
			// An existing manager is renamed, so its entries are saved under the new file and the
			// factory keeps one entry per file; only without one is a manager obtained for the
			// new path.
			if (mgr != null) {
				mgr.rename(f);
			} else {
				mgr = DomainManagerFactory.getDomainManager(f.getAbsolutePath());
			}
			if (frame != null) {
				frame.updateDomainManager(mgr);
			}
			mgr.forceSave();
		} catch (final Throwable e) {
			DispatcherSupport.getInstance().fireErrorEvent("Failed to save domains", e);
		}
	}
}

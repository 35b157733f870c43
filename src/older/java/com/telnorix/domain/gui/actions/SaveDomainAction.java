/*
 * Saves the domains of a DomainManager and asks for a target file only while no manager is held. A
 * manager obtained after the dialog is kept in mgr, so later invocations skip the dialog. With a
 * frame, the manager is handed to frame.updateDomainManager and save() is not called here; without
 * one, save() is called directly. The action is enabled only while the last license check was
 * valid.
 */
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

public class SaveDomainAction extends GenericAction implements LicenseListener {
	/**
	 * Held manager. When it is null, the next invocation asks for a file. It is replaced through
	 * setDomainManager or by the first approved dialog.
	 */
	DomainManager mgr;
	DomainAnalysisFrame frame;

	public SaveDomainAction(final DomainAnalysisFrame f, final DomainManager newMgr) {
		frame = f;
		mgr = newMgr;
		setName(ConfigManager.getInstance().getString("plexdomain.gui.savedomain"));
		setCommand("savedomain");
		setToolTipText(ConfigManager.getInstance().getString("plexdomain.gui.savedomainDesc"));
		setMnemonic(ConfigManager.getInstance().getChar("plexdomain.gui.savedomainMnemonic"));
		setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Save24.gif")));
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
			// An existing manager never reopens the chooser.
			if (mgr != null) {
				if (frame != null) {
					frame.updateDomainManager(mgr);
				} else {
					mgr.save();
				}
				return;
			}
			final JFileChooser fc = new JFileChooser();
			File dir = null;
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
			// The dialog is parented on the main window. Cancel, close or a null selection returns
			// with mgr still null.
			final int rc = fc.showSaveDialog(DomainMain.getInstance().getFrame());
			if (rc != JFileChooser.APPROVE_OPTION) {
				return;
			}
			final File f = fc.getSelectedFile();
			if (f == null) {
				return;
			}
			ConfigManager.getInstance().setLastDomainFileName(f);
			ConfigManager.getInstance().setLastLoadDir(fc.getCurrentDirectory());
			// Keeping the manager sends the next save through the early return above.
			mgr = DomainManagerFactory.getDomainManager(f.getAbsolutePath());
			if (frame != null) {
				frame.updateDomainManager(mgr);
			} else {
				mgr.save();
			}
		} catch (final Throwable e) {
			// Any failure, including one inside save or the frame update, becomes an error event.
			DispatcherSupport.getInstance().fireErrorEvent("Failed to save domains", e);
		}
	}
}

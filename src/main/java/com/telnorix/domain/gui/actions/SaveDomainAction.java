/*
 * Saves the current domain list to its own file, asking for one only when the manager is absent,
 * has no file, or has a file whose name starts with "temp". Like the save-as action, it reads its
 * labels from configuration and is enabled or disabled by each license event from the shared
 * dispatcher. With a usable file, the frame, if any, takes the manager and writes it; otherwise
 * the manager saves itself. Without one, a save dialog picks the file, ".xml" may be added, and
 * the file is recorded in configuration, given to the manager, shown in the frame and saved.
 * Errors become dispatcher error events.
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

/**
 * This class implements the action for saving current domain.
 * 
 * 
 */
public class SaveDomainAction extends GenericAction implements LicenseListener {
    /**
     * Manager to save; null sends the action to the dialog, and the factory's manager then
     * replaces it for later runs.
     */
    DomainManager mgr;

    /**
     * Optional frame; when set, it is refreshed from the manager and, for an already named file,
     * does the writing itself.
     */
    DomainAnalysisFrame frame;

    public SaveDomainAction(DomainAnalysisFrame frame, DomainManager mgr) {
        super();
        this.frame = frame;
        this.mgr = mgr;

        setName(ConfigManager.getInstance().getString("plexdomain.gui.savedomain"));
        setCommand("savedomain");
        setToolTipText(ConfigManager.getInstance().getString("plexdomain.gui.savedomainDesc"));
        setMnemonic(ConfigManager.getInstance().getChar("plexdomain.gui.savedomainMnemonic"));
        setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Save24.gif")));
        DispatcherSupport.getInstance().addLicenseListener(this);
    }

    public void licenseChecked(LicenseEvent event) {
        setEnabled(event.valid);
    }

    public DomainManager getDomainManager() {
        return mgr;
    }

    public void setDomainManager(DomainManager mgr) {
        this.mgr = mgr;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            File file = null;
            if (mgr != null) {
                file = mgr.getFile();
                // A file named like "temp1.xml" counts as unnamed, so the user is asked for a real
                // name instead of saving over it.
                if (file != null && file.getName().startsWith("temp")) {
                    file = null;
                }
            }
            if (file != null) {
                // With a frame, the panels' settings are handed to the named domain and the
                // frame writes it. Without a frame it is saved straight away.
                if (frame != null) {
                    frame.updateDomainManager(mgr);
                    frame.saveDomainManager();
                } else {
                    mgr.save();
                }
            } else {
                JFileChooser fc = new JFileChooser();
                // Under JNLP the last load directory is used, otherwise the configuration
                // directory; null keeps the chooser's default.
                File dir = LicenseManager.isJnlpEnabled() ? ConfigManager.getInstance().getLastLoadDir()
                        : ConfigManager.getConfigDir();
                if (dir != null) {
                    fc.setCurrentDirectory(dir);
                }
                int returnVal;
                fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                ExtFileFilter filter = new ExtFileFilter();
                filter.addExtension("xml");
                filter.addExtension("csv");
                filter.addExtension("txt");
                filter.addExtension("*");
                fc.setFileFilter(filter);
                returnVal = fc.showSaveDialog(DomainMain.getInstance().getFrame());
                // Any answer but approve ends the action without saving or changing configuration.
                if (returnVal != JFileChooser.APPROVE_OPTION) {
                    return;
                }
                file = fc.getSelectedFile();
                if (file == null) {
                    return;
                }
                String path = file.getAbsolutePath();
                // With no dot anywhere in the absolute path, ".xml" is appended: "/home/u/list"
                // becomes "/home/u/list.xml", while "/home/u/list.csv" is kept.
                if (path.indexOf(".") == -1) {
                    file = new File(path + ".xml");
                }
                // The possibly extended file, not the one typed, is stored as the last domain file
                // name.
                ConfigManager.getInstance().setLastDomainFileName(file);
                ConfigManager.getInstance().setLastLoadDir(fc.getCurrentDirectory());
                if (mgr != null) {
                    mgr.rename(file);
                } else {
                    mgr = DomainManagerFactory.getDomainManager(file.getAbsolutePath());
                }
                if (frame != null) {
                    frame.updateDomainManager(mgr);
                }
                DomainMain.getInstance().debug(
                        "SaveDomainAction.saving " + mgr.getFile());
                // Flagged dirty before saving, as in the save-as path, since the manager was just
                // renamed or newly fetched.
                mgr.setDirty();
                mgr.save();
            }
        } catch (Throwable ex) {
            // Catching Throwable keeps any failure, from the dialog or the write, off the Swing
            // event thread and reports it instead.
            DispatcherSupport.getInstance().fireErrorEvent("Failed to save domains", ex);
        }
    }
}

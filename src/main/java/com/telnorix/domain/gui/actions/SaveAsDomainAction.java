/*
 * Saves the current domain list under a file the user picks, whatever file it had before. The
 * constructor takes its labels from configuration keys and registers the action as a license
 * listener, so each license check turns it on or off. On use, a save dialog opens in the last load
 * directory when JNLP is enabled, else in the configuration directory. The chosen file and
 * directory are stored in configuration, the manager is pointed at the file or fetched by path,
 * the frame is refreshed, and the manager is flagged dirty and saved. Any failure becomes a
 * dispatcher error event.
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
 * This class implements the action for saving current domain with a new name.
 * 
 * 
 */
public class SaveAsDomainAction extends GenericAction implements LicenseListener {
    /**
     * Manager whose domains are saved; it may start as null, and then the first approved save
     * stores the factory's manager here, so later runs reuse it.
     */
    DomainManager mgr;

    /**
     * Frame that is handed the manager before saving; null is allowed and the step is then
     * skipped.
     */
    DomainAnalysisFrame frame;

    public SaveAsDomainAction(DomainAnalysisFrame frame, DomainManager mgr) {
        super();
        this.frame = frame;
        this.mgr = mgr;

        setName(ConfigManager.getInstance().getString("plexdomain.gui.saveasdomain"));
        setCommand("saveasdomain");
        setToolTipText(ConfigManager.getInstance().getString("plexdomain.gui.saveasdomainDesc"));
        setMnemonic(ConfigManager.getInstance().getChar("plexdomain.gui.saveasdomainMnemonic"));
        setIcon(new ImageIcon(getClass().getResource(
                "/toolbarButtonGraphics/general/SaveAs24.gif")));
        // From here on, each license event from the shared dispatcher reaches licenseChecked and
        // decides whether the action can be used.
        DispatcherSupport.getInstance().addLicenseListener(this);
    }

    public void licenseChecked(LicenseEvent event) {
        // A valid license enables the action and an invalid one disables it.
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
            JFileChooser fc = new JFileChooser();
            // A null directory leaves the chooser at its own default start location.
            File dir = LicenseManager.isJnlpEnabled() ? ConfigManager.getInstance().getLastLoadDir()
                    : ConfigManager.getConfigDir();
            if (dir != null) {
                fc.setCurrentDirectory(dir);
            }
            int returnVal;
            File file = null;
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            ExtFileFilter filter = new ExtFileFilter();
            filter.addExtension("xml");
            filter.addExtension("csv");
            filter.addExtension("txt");
            filter.addExtension("*");
            fc.setFileFilter(filter);
            returnVal = fc.showSaveDialog(DomainMain.getInstance().getFrame());
            // Cancel, closing the dialog or a chooser error all return before configuration or the
            // manager is touched.
            if (returnVal != JFileChooser.APPROVE_OPTION) {
                return;
            }
            file = fc.getSelectedFile();
            if (file == null) {
                return;
            }
            ConfigManager.getInstance().setLastDomainFileName(file);
            // The chooser's current directory, not the file's parent, is what becomes the last
            // load directory.
            ConfigManager.getInstance().setLastLoadDir(fc.getCurrentDirectory());
            // As in Save, an existing manager is renamed, so its entries are saved under the new
            // file; only without one is a manager fetched from the factory by path. Unlike Save,
            // no ".xml" is appended.
            if (mgr != null) {
                mgr.rename(file);
            } else {
                mgr = DomainManagerFactory.getDomainManager(file.getAbsolutePath());
            }
            if (frame != null) {
                frame.updateDomainManager(mgr);
            }
            DomainMain.getInstance().debug(
                    "SaveAsDomainAction.saving " + mgr.getFile());
            // The manager is flagged dirty even when only its file, not its content, changed just
            // above.
            mgr.setDirty();
            mgr.save();
        } catch (Throwable ex) {
            DispatcherSupport.getInstance().fireErrorEvent("Failed to save domains", ex);
        }
    }
}

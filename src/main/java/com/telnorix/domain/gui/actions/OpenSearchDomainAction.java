/*
 * Swing action that loads a domain file into an analysis view. The file is either one fixed at
 * construction or one the user picks in a chooser. The constructor labels the action and registers
 * it for license events, so licenseChecked can switch it on and off. actionPerformed resolves the
 * file, stores it as the last domain file and builds a DomainManager from its absolute path. It
 * then opens one of three frame modes or a wizard, chosen by initialFile and the manager's config.
 * Any throwable on that path becomes an error event through the dispatcher.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.DomainEntry;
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

/**
 * This class provides action to open an existing domain file
 * 
 * 
 */

public class OpenSearchDomainAction extends GenericAction implements
        LicenseListener {
    /**
     * Fixed file to open; null means actionPerformed shows a chooser. It also steers the mode
     * choice after loading, so setFile changes that choice but not the labels set in the
     * constructor.
     */
    private File initialFile;

    /**
     * Initializes action
     * 
     */
    public OpenSearchDomainAction(File file) {
        this.initialFile = file;
        // Null gives the generic open command with configured texts and an icon. A file gives
        // per-file labels: for /data/a.xml the name and command are a.xml and the tooltip is
        // /data/a.xml.
        if (file == null) {
            setName(ConfigManager.getInstance().getString(
                    "plexdomain.gui.opendomain"));
            setCommand("opendomain");
            setToolTipText(ConfigManager.getInstance().getString(
                    "plexdomain.gui.opendomainDesc"));
            setMnemonic(ConfigManager.getInstance().getChar(
                    "plexdomain.gui.opendomainMnemonic"));

            setIcon(new ImageIcon(
                    getClass()
                            .getResource(
                                    "/toolbarButtonGraphics/general/Open24.gif")));
        } else {
            setName(file.getName());
            setCommand(file.getName());
            setToolTipText(file.getAbsolutePath());
        }
        // Registered after labelling; from here on licenseChecked sets the enabled state from each
        // event it receives.
        DispatcherSupport.getInstance().addLicenseListener(this);
    }

    /**
     * This method is called when license is valid or invalid
     * 
     * @param event
     *            LicenseEvent
     */
    public void licenseChecked(LicenseEvent event) {
        // Only the latest event counts; a valid flag of false disables the action until a later
        // valid event arrives.
        setEnabled(event.valid);
    }

    /**
     * @return the initialFile
     */
    public File getFile() {
        return initialFile;
    }

    /**
     * @param initialFile
     *            the initialFile to set
     */
    public void setFile(File initialFile) {
        this.initialFile = initialFile;
    }

    /**
     * 
     * @param e
     *            ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
        try {
            // ask user to open a domain file
            JFileChooser jfc = null;
            File dir = null;
            File f = null;
            // A fixed file that still exists skips the dialog. If it has been deleted since
            // construction, the chooser is shown instead.
            if (initialFile != null && initialFile.exists()) {
                f = initialFile;
            } else {
                jfc = new JFileChooser();
                dir = null;
                // The start directory is the last load directory when JNLP is enabled, else the
                // config directory. A null result leaves the chooser at its default location.
                if (LicenseManager.isJnlpEnabled()) {
                    dir = ConfigManager.getInstance().getLastLoadDir();
                } else {
                    dir = ConfigManager.getConfigDir();
                }
                if (dir != null) {
                    jfc.setCurrentDirectory(dir);
                }
                jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                ExtFileFilter filter1 = new ExtFileFilter();
                filter1.addExtension("xml");
                filter1.addExtension("csv");
                filter1.addExtension("txt");
                filter1.addExtension("*");
                jfc.setFileFilter(filter1);
                jfc.setDialogTitle(ConfigManager.getInstance().getString(
                        "plexdomain.gui.infile"));
                // Cancelling or closing the dialog returns before the last load directory or
                // domain file is updated.
                if (JFileChooser.APPROVE_OPTION != jfc.showDialog(null,
                        ConfigManager.getInstance().getString(
                                "plexdomain.gui.infile")))
                    return;
                // Stored before the existence check below, so the directory is remembered even
                // when the chosen file does not exist.
                ConfigManager.getInstance().setLastLoadDir(
                        jfc.getCurrentDirectory());
                f = jfc.getSelectedFile();
            }
            // Covers a chooser with no selection and a typed name of a missing file. In both cases
            // nothing is recorded and no manager is built.
            if (f == null || !f.exists())
                return;

            // specify file as default domain file
            ConfigManager.getInstance().setLastDomainFileName(f);

            DomainManager manager = DomainManagerFactory.getDomainManager(f
                    .getAbsolutePath());

            // pick the analysis-frame mode from the file's domain type
            if (this.initialFile == null) {
                // This tests initialFile, not f, so any file picked when no file was fixed opens
                // in mode 0 whatever its config. A pick made because the fixed file vanished still
                // goes through the config checks below.
                DomainMain.getInstance().getDesktop()
                        .createAnalysisFrame(
                                0, manager, true,
                                0);
            } else if (manager.getConfig().isDeletedList()) {
                // The deleted-list flag is checked before the domain type and opens mode 1.
                DomainMain.getInstance().getDesktop()
                        .createAnalysisFrame(
                                1, manager, true,
                                0);
            } else if (manager.getConfig().getDomainType() == -1) {
                // Domain type -1 opens the wizard instead of an analysis frame.
                new AvailableDomainWizard(manager, false, true).showDialog();
            } else if (manager.getConfig().getDomainType() == DomainEntry.DIR_CRAWL
                    || manager.getConfig().getDomainType() == DomainEntry.MONITOR) {
                // Directory-crawl and monitor types share mode 2; any other type falls through to
                // mode 0.
                DomainMain.getInstance().getDesktop().createAnalysisFrame(
                        2, manager, true, 0);
            } else {
                DomainMain.getInstance().getDesktop().createAnalysisFrame(
                        0, manager, true, 0);
            }
        } catch (Throwable error) {
            // Throwable is caught, so failures in manager creation or frame setup are reported as
            // an error event rather than thrown to the caller.
            DispatcherSupport.getInstance().fireErrorEvent(
                    "Failed to initialize domain-analysis panel", error);
        }
    }
}

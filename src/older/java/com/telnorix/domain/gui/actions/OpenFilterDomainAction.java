/*
 * Opens an existing domain file and picks the view from the configuration loaded with it. Like
 * OpenDeletedListAction, it is either a generic chooser entry or an entry bound to one file, and
 * it falls back to the chooser when the bound file is missing. The file is recorded in
 * ConfigManager and a DomainManager is built. That manager's config then decides between a
 * deleted-list frame, AvailableDomainWizard, or one of two other analysis-frame kinds. Errors
 * anywhere on this path become an error event.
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

public class OpenFilterDomainAction extends GenericAction implements
        LicenseListener {
    /**
     * Null means the user is asked each time; the field is set by the constructor or setFile and
     * read by getFile and actionPerformed.
     */
    private File file;

    /**
     * Constructor for OpenFilterDomainAction
     * 
     * @param f
     */
    public OpenFilterDomainAction(final File f) {
        this.file = f;
        // A null file gives the generic labelled entry with an icon. A file gives an entry named
        // after that file, with its full path as tooltip and no icon or mnemonic.
        if (file == null) {

            setName(ConfigManager.getInstance().getString(
                    "plexdomain.gui.filterdomain"));
            setCommand("filterdomain");
            setToolTipText(ConfigManager.getInstance().getString(
                    "plexdomain.gui.filterdomainDesc"));
            setMnemonic(ConfigManager.getInstance().getChar(
                    "plexdomain.gui.filterdomainMnemonic"));
            setIcon(new ImageIcon(getClass().getResource(
                    "/resources/images/FlowGraph.gif")));
        } else {
            setName(file.getName());
            setCommand(file.getName());
            setToolTipText(file.getAbsolutePath());
        }
        // Each license event enables or disables the action through licenseChecked.
        DispatcherSupport.getInstance().addLicenseListener(this);
    }

    public void licenseChecked(LicenseEvent e) {
        setEnabled(e.valid);
    }

    /**
     * @return Returns the file.
     */
    public File getFile() {
        return file;
    }

    /**
     * @param file
     *            The file to set.
     */
    public void setFile(File file) {
        // The label, command and tooltip chosen in the constructor are not updated here.
        this.file = file;
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
     */
    public void actionPerformed(ActionEvent ev) {
        try {
            File file;
            // A bound file that has since been deleted sends the user to the chooser, while the
            // field keeps the old file.
            if (this.file != null && this.file.exists())
                file = this.file;
            else {
                File configDir;
                JFileChooser fc = new JFileChooser();
                if (LicenseManager.isJnlpEnabled())
                    configDir = ConfigManager.getInstance().getLastLoadDir();
                else
                    configDir = ConfigManager.getConfigDir();

                if (configDir != null)
                    fc.setCurrentDirectory(configDir);
                fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                ExtFileFilter f = new ExtFileFilter();
                f.addExtension("xml");
                f.addExtension("csv");
                f.addExtension("*");
                fc.setFileFilter(f);
                fc.setDialogTitle(ConfigManager.getInstance().getString(
                        "plexdomain.gui.infile"));
                if (fc.showDialog(null, ConfigManager.getInstance().getString(
                        "plexdomain.gui.infile")) != JFileChooser.APPROVE_OPTION)
                    return;

                // The folder is remembered before the selected file is checked.
                ConfigManager.getInstance().setLastLoadDir(fc.getCurrentDirectory());
                file = fc.getSelectedFile();
            }

            // The file is checked again because the chooser can return a typed name that does not
            // exist.
            if (file == null || !file.exists())
                return;
            // The file is recorded as the last domain file before any view is chosen, so it is
            // stored even if opening the view fails.
            ConfigManager.getInstance().setLastDomainFileName(file);
            DomainManager dmgr = DomainManagerFactory
                    .getDomainManager(file.getAbsolutePath());

            // pick the view from the kind of domain file that was opened
            if (dmgr.getConfig().isDeletedList()) {
                // The deleted-list check wins over the domain type. The frame is kind 1, as in
                // OpenDeletedListAction, but with last argument 1 rather than 0.
                DomainMain.getInstance().getDesktop()
                        .createAnalysisFrame(1, dmgr,
                                true, 1);
            } else {
                // The domain type decides the remaining cases: -1 opens the wizard instead of a
                // frame, 7 or 8 opens kind 2, and any other value opens kind 0. For example, a
                // type of 3 fails the first two tests and reaches kind 0 with true and 1.
                if (dmgr.getConfig().getDomainType() == -1) {
                    // This is the same wizard, with the same flags, that NewAvailableDomainAction
                    // opens for a new file.
                    AvailableDomainWizard wiz = new AvailableDomainWizard(dmgr,
                            false, true);
                    wiz.showDialog();
                } else if (dmgr.getConfig().getDomainType() != 7 &&
                        dmgr.getConfig().getDomainType() != 8) {
                    DomainMain.getInstance().getDesktop()
                            .createAnalysisFrame(0,
                                    dmgr, true, 1);
                } else {
                    // Types 7 and 8 get kind 2 and are the only case in this method that passes 0
                    // as the last argument.
                    DomainMain.getInstance().getDesktop().createAnalysisFrame(
                            2, dmgr, true, 0);
                }
            }

        } catch (Throwable t) {
            // Failures while reading the config or opening the wizard or frame all end here as an
            // error event.
            DispatcherSupport.getInstance().fireErrorEvent(
                    "Failed to initialize domain-analysis panel", t);
        }
    }
}

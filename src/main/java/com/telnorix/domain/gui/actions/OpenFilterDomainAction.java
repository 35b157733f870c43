/*
 * Opens a domain file and routes it to a view chosen from its configuration. Construction,
 * license-driven enabling and file selection follow the same pattern as the other open actions:
 * the stored file is used if it exists, otherwise a chooser filtered to xml, csv, txt and "*" is
 * shown. After ConfigManager records the file, DomainManagerFactory builds a DomainManager. Its
 * config then selects either AvailableDomainWizard or one of three createAnalysisFrame calls.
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

/**
 * This class allows user to open filter domain panel
 */
public class OpenFilterDomainAction extends GenericAction implements
        LicenseListener {
    /**
     * Preset file for this action; actionPerformed reads it fresh on each click, so setFile
     * changes what the next click opens.
     */
    private File initialFile;

    /**
     * A file-bound instance is labelled by the file name and path only; the generic instance is
     * labelled from ConfigManager keys and shows the FlowGraph icon.
     */
    public OpenFilterDomainAction(final File initialFile) {
        this.initialFile = initialFile;
        if (initialFile == null) {
            this.setName(ConfigManager.getInstance().getString(
                    "plexdomain.gui.filterdomain"));
            this.setCommand("filterdomain");
            this.setToolTipText(ConfigManager.getInstance().getString(
                    "plexdomain.gui.filterdomainDesc"));
            this.setMnemonic(ConfigManager.getInstance().getChar(
                    "plexdomain.gui.filterdomainMnemonic"));
            this.setIcon(new ImageIcon(this.getClass().getResource(
                    "/resources/images/FlowGraph.gif")));
        } else {
            this.setName(initialFile.getName());
            this.setCommand(initialFile.getName());
            this.setToolTipText(initialFile.getAbsolutePath());
        }
        DispatcherSupport.getInstance().addLicenseListener(this);
    }

    @Override
    public void licenseChecked(final LicenseEvent event) {
        // Each license event overwrites the enabled state with event.valid.
        this.setEnabled(event.valid);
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

    public void actionPerformed(final ActionEvent e) {
        try {
            File aFile = null;
            // A preset file that still exists skips the chooser entirely, including the update to
            // the last load directory.
            if (initialFile != null && initialFile.exists()) {
                aFile = initialFile;
            } else {
                final JFileChooser fc = new JFileChooser();
                File xmlDir = null;
                // Uses the last load directory when isJnlpEnabled() is true, else the config
                // directory.
                if (LicenseManager.isJnlpEnabled()) {
                    xmlDir = ConfigManager.getInstance().getLastLoadDir();
                } else {
                    xmlDir = ConfigManager.getInstance().getConfigDir();
                }
                if (xmlDir != null) {
                    fc.setCurrentDirectory(xmlDir);
                }

                fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                // The filter accepts the extensions xml, csv and txt, and also registers "*".
                final ExtFileFilter filter = new ExtFileFilter();
                filter.addExtension("xml");
                filter.addExtension("csv");
                filter.addExtension("txt");
                filter.addExtension("*");
                fc.setFileFilter(filter);

                fc.setDialogTitle(ConfigManager.getInstance().getString(
                        "plexdomain.gui.infile"));
                if (fc.showDialog(null, ConfigManager.getInstance().getString(
                        "plexdomain.gui.infile")) != JFileChooser.APPROVE_OPTION) {
                    return;
                }
                // Saves the chooser's current directory so a later chooser can start from it.
                ConfigManager.getInstance().setLastLoadDir(
                        fc.getCurrentDirectory());
                aFile = fc.getSelectedFile();
            }
            if (aFile == null || !aFile.exists()) {
                return;
            }
            ConfigManager.getInstance().setLastDomainFileName(aFile);

            // The factory takes the absolute path, so relative paths from the chooser are resolved
            // before loading.
            final DomainManager domainManager = DomainManagerFactory
                    .getDomainManager(aFile.getAbsolutePath());
            // The deleted-list check runs first, so a deleted-list config opens frame (1, ..., 1)
            // even when its domain type would match a later branch.
            if (domainManager.getConfig().isDeletedList()) {
                DomainMain.getInstance().getDesktop().createAnalysisFrame(
                        1, domainManager, true, 1);
            } else if (domainManager.getConfig().getDomainType() == -1) {
                new AvailableDomainWizard(domainManager, false, true)
                        .showDialog();
            } else if (domainManager.getConfig().getDomainType() != 7
                    && domainManager.getConfig().getDomainType() != 8) {
                // Any other type except 7 and 8 opens frame (0, ..., 1); for example, type 3 fails
                // both earlier tests and lands here.
                DomainMain.getInstance().getDesktop().createAnalysisFrame(
                        0, domainManager, true, 1);
            } else {
                // Reached only for domain types 7 or 8, which open frame (2, ..., 0); for example,
                // type 8 fails the "not 7 and not 8" test and comes here.
                DomainMain.getInstance().getDesktop().createAnalysisFrame(
                        2, domainManager, true, 0);
            }
        } catch (final Throwable ex) {
            // Any Throwable from loading or routing becomes an error event instead of escaping
            // actionPerformed.
            DispatcherSupport.getInstance()
                    .fireErrorEvent(
                            "Failed to initialize domain-analysis panel",
                            ex);
        }
    }
}

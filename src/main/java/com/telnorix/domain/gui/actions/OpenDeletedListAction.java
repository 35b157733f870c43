/*
 * Opens a domain file in an analysis frame on the main desktop. The constructor builds either a
 * generic labelled action or one tied to a specific file, and subscribes to license events that
 * toggle its enabled state. On activation, the stored file is used if it still exists; otherwise a
 * chooser lists xml, csv and txt files as well as the "*" extension. The chosen file is remembered
 * in ConfigManager, turned into a DomainManager by DomainManagerFactory and handed to
 * createAnalysisFrame.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.DomainManager;
import com.telnorix.domain.DomainManagerFactory;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.event.LicenseEvent;
import com.telnorix.domain.event.LicenseListener;
import com.telnorix.domain.license.LicenseManager;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.ExtFileFilter;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;

/**
 * This class allows user to open deleted domain list.
 */
public class OpenDeletedListAction extends GenericAction implements
        LicenseListener {
    /**
     * File to open without prompting; null, or a path that no longer exists, makes actionPerformed
     * show the chooser.
     */
    private File initialFile;

    /**
     * The null branch takes text, mnemonic and icon from ConfigManager keys; the file branch uses
     * the file name as both name and command, and its absolute path as tooltip.
     */
    public OpenDeletedListAction(final File initialFile) {
        this.initialFile = initialFile;
        if (initialFile == null) {
            this
                    .setName(ConfigManager.getInstance().getString(
                            "plexdomain.gui.opendll"));
            this.setCommand("opendll");
            this.setToolTipText(ConfigManager.getInstance().getString(
                    "plexdomain.gui.opendllDesc"));
            this.setMnemonic(ConfigManager.getInstance().getChar(
                    "plexdomain.gui.opendllMnemonic"));
            this.setIcon(new ImageIcon(this.getClass().getResource(
                    "/resources/images/Row.gif")));
        } else {
            this.setName(initialFile.getName());
            this.setCommand(initialFile.getName());
            this.setToolTipText(initialFile.getAbsolutePath());
        }
        DispatcherSupport.getInstance().addLicenseListener(this);
    }

    @Override
    public void licenseChecked(final LicenseEvent event) {
        // A valid license enables the action and an invalid one disables it, with no other check.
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

    /**
     * Order matters: the directory is saved only after approval, and the last domain file is saved
     * only after the existence check passes.
     */
    public void actionPerformed(final ActionEvent e) {
        try {
            File aFile = null;
            if (initialFile != null && initialFile.exists()) {
                aFile = initialFile;
            } else {
                final JFileChooser fc = new JFileChooser();
                File xmlDir = null;
                // The start directory depends on isJnlpEnabled(): the last load directory when
                // true, else the config directory; null keeps the chooser default.
                if (LicenseManager.isJnlpEnabled()) {
                    xmlDir = ConfigManager.getInstance().getLastLoadDir();
                } else {
                    xmlDir = ConfigManager.getInstance().getConfigDir();
                }
                if (xmlDir != null) {
                    fc.setCurrentDirectory(xmlDir);
                }

                // Only plain files can be picked; the filter registers several extensions, unlike
                // the available-domain actions, which register only xml.
                fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                final ExtFileFilter filter = new ExtFileFilter();
                filter.addExtension("xml");
                filter.addExtension("csv");
                filter.addExtension("txt");
                filter.addExtension("*");
                fc.setFileFilter(filter);

                fc.setDialogTitle(ConfigManager.getInstance().getString(
                        "plexdomain.gui.infile"));
                // Returning here on anything but approval leaves the last load directory and the
                // last domain file untouched.
                if (fc.showDialog(null, ConfigManager.getInstance().getString(
                        "plexdomain.gui.infile")) != JFileChooser.APPROVE_OPTION) {
                    return;
                }
                ConfigManager.getInstance().setLastLoadDir(
                        fc.getCurrentDirectory());
                aFile = fc.getSelectedFile();
            }
            // A typed name that does not exist ends the action silently, without an error event.
            if (aFile == null || !aFile.exists()) {
                return;
            }
            ConfigManager.getInstance().setLastDomainFileName(aFile);

            final DomainManager domainManager = DomainManagerFactory
                    .getDomainManager(aFile.getAbsolutePath());
            // The frame is always created with arguments (1, manager, true, 0), whatever the
            // file's configuration; OpenFilterDomainAction uses the same first argument but passes
            // 1 last when the config is a deleted list.
            DomainMain.getInstance().getDesktop().createAnalysisFrame(
                    1, domainManager, true, 0);
        } catch (final Throwable ex) {
            // Catching Throwable turns every failure, including errors, into a dispatcher error
            // event with this fixed message.
            DispatcherSupport.getInstance()
                    .fireErrorEvent(
                            "Failed to initialize domain-analysis panel",
                            ex);
        }
    }

}

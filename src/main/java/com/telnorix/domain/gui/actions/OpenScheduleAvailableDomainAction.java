/*
 * Opens AvailableDomainWizard in its scheduling form for a domain file. It mirrors
 * OpenAvailableDomainAction: construction labels the action from ConfigManager keys or a preset
 * file, and license events toggle its enabled state. On activation, it picks the preset file or an
 * XML file from a chooser, records the choice in ConfigManager and builds a DomainManager. The
 * difference is in the wizard flags, (true, false) rather than (false, true), along with its own
 * resource keys and icon.
 */
package com.telnorix.domain.gui.actions;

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
 * This class represents action to create available domain names from keywords
 */
public class OpenScheduleAvailableDomainAction extends GenericAction implements
        LicenseListener {
    /**
     * File used directly when present; setFile replaces it for the next activation.
     */
    private File initialFile;

    /**
     * The generic instance reads its openscheduleavailabledomain keys and DocumentDiagram icon; a
     * file-bound instance uses the file name and absolute path instead.
     */
    public OpenScheduleAvailableDomainAction(final File initialFile) {
        this.initialFile = initialFile;
        if (initialFile == null) {
            this
                    .setName(ConfigManager.getInstance().getString(
                            "plexdomain.gui.openscheduleavailabledomain"));
            this.setCommand("openscheduleavailabledomain");
            this.setToolTipText(ConfigManager.getInstance().getString(
                    "plexdomain.gui.openscheduleavailabledomainDesc"));
            this.setMnemonic(ConfigManager.getInstance().getChar(
                    "plexdomain.gui.openscheduleavailabledomainMnemonic"));
            this.setIcon(new ImageIcon(this.getClass().getResource(
                    "/resources/images/DocumentDiagram.gif")));
        } else {
            this.setName(initialFile.getName());
            this.setCommand(initialFile.getName());
            this.setToolTipText(initialFile.getAbsolutePath());
        }
        DispatcherSupport.getInstance().addLicenseListener(this);
    }

    @Override
    public void licenseChecked(final LicenseEvent event) {
        // Each license event enables or disables the action according to event.valid.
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
            // An existing preset file bypasses the chooser and leaves the last load directory
            // unchanged.
            if (initialFile != null && initialFile.exists()) {
                aFile = initialFile;
            } else {

                final JFileChooser fc = new JFileChooser();
                File xmlDir = null;
                // The start directory is the last load directory when isJnlpEnabled() is true,
                // else the config directory; a null result keeps the chooser default.
                if (LicenseManager.isJnlpEnabled()) {
                    xmlDir = ConfigManager.getInstance().getLastLoadDir();
                } else {
                    xmlDir = ConfigManager.getInstance().getConfigDir();
                }
                if (xmlDir != null) {
                    fc.setCurrentDirectory(xmlDir);
                }

                fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                final ExtFileFilter filter = new ExtFileFilter();
                // Only xml is registered, as in the non-scheduled variant, so csv and txt lists
                // are not offered here.
                filter.addExtension("xml");
                fc.setFileFilter(filter);

                fc.setDialogTitle(ConfigManager.getInstance().getString(
                        "plexdomain.gui.infile"));
                // A cancelled or closed dialog ends the action before any ConfigManager update.
                if (fc.showDialog(null, ConfigManager.getInstance().getString(
                        "plexdomain.gui.infile")) != JFileChooser.APPROVE_OPTION) {
                    return;
                }
                ConfigManager.getInstance().setLastLoadDir(
                        fc.getCurrentDirectory());
                aFile = fc.getSelectedFile();
            }
            // A typed name that does not exist stops the action quietly.
            if (aFile == null || !aFile.exists()) {
                return;
            }
            // The file is recorded as the last domain file only after it is confirmed to exist.
            ConfigManager.getInstance().setLastDomainFileName(aFile);

            final DomainManager domainManager = DomainManagerFactory
                    .getDomainManager(aFile.getAbsolutePath());
            // Flags (true, false) distinguish this action from OpenAvailableDomainAction, which
            // opens the same wizard with (false, true).
            new AvailableDomainWizard(domainManager, true, false).showDialog();
        } catch (final Throwable ex) {
            // Any Throwable from loading or the wizard becomes a dispatcher error event with the
            // same message as the non-scheduled action.
            DispatcherSupport.getInstance().fireErrorEvent(
                    "Failed to create domain names", ex);
        }
    }

}

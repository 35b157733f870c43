/*
 * Wires an action that loads a domain file and opens AvailableDomainWizard on it. The constructor
 * labels the action in one of two ways. With no file, it uses ConfigManager resource keys. With a
 * file, it uses that file's name and path. It then registers the action as a license listener, so
 * each license check enables or disables it. On activation, actionPerformed uses the stored file
 * if it still exists, otherwise asks for an XML file, records the choice in ConfigManager, builds
 * a DomainManager through DomainManagerFactory and shows the wizard.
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
public class OpenAvailableDomainAction extends GenericAction implements
        LicenseListener {
    /**
     * File opened directly on activation; when it is null or no longer exists, actionPerformed
     * falls back to the file chooser.
     */
    private File initialFile;

    /**
     * A null file gives the generic action with label, tooltip, mnemonic and icon; a non-null file
     * gives an entry named after the file, with its absolute path as tooltip and no icon or
     * mnemonic set here.
     */
    public OpenAvailableDomainAction(final File initialFile) {
        this.initialFile = initialFile;
        if (initialFile == null) {
            this.setName(ConfigManager.getInstance().getString(
                    "plexdomain.gui.openavailabledomain"));
            this.setCommand("openavailabledomain");
            this.setToolTipText(ConfigManager.getInstance().getString(
                    "plexdomain.gui.openavailabledomainDesc"));
            this.setMnemonic(ConfigManager.getInstance().getChar(
                    "plexdomain.gui.openavailabledomainMnemonic"));
            this.setIcon(new ImageIcon(this.getClass().getResource(
                    "/resources/images/DocumentOut.gif")));
        } else {
            this.setName(initialFile.getName());
            this.setCommand(initialFile.getName());
            this.setToolTipText(initialFile.getAbsolutePath());
        }
        DispatcherSupport.getInstance().addLicenseListener(this);
    }

    /**
     * The enabled state follows only the latest license result: a valid event enables the action,
     * an invalid one disables it.
     */
    @Override
    public void licenseChecked(final LicenseEvent event) {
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
            // exists() is checked at click time, so a file deleted after construction sends the
            // user to the chooser instead.
            if (initialFile != null && initialFile.exists()) {
                aFile = initialFile;
            } else {

                final JFileChooser fc = new JFileChooser();
                File xmlDir = null;
                // The chooser starts in the last load directory when isJnlpEnabled() is true, else
                // in the config directory; a null result leaves JFileChooser at its default.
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
                filter.addExtension("xml");
                fc.setFileFilter(filter);

                fc.setDialogTitle(ConfigManager.getInstance().getString(
                        "plexdomain.gui.infile"));
                // Any result other than APPROVE_OPTION, such as cancel, ends the action with
                // nothing recorded.
                if (fc.showDialog(null, ConfigManager.getInstance().getString(
                        "plexdomain.gui.infile")) != JFileChooser.APPROVE_OPTION) {
                    return;
                }
                ConfigManager.getInstance().setLastLoadDir(
                        fc.getCurrentDirectory());
                aFile = fc.getSelectedFile();
            }
            // Checked again because a name typed into the chooser may not exist on disk.
            if (aFile == null || !aFile.exists()) {
                return;
            }
            ConfigManager.getInstance().setLastDomainFileName(aFile);

            final DomainManager domainManager = DomainManagerFactory
                    .getDomainManager(aFile.getAbsolutePath());
            // Flags are (false, true) here; OpenScheduleAvailableDomainAction passes (true, false)
            // to the same wizard.
            new AvailableDomainWizard(domainManager, false, true).showDialog();
        } catch (final Throwable ex) {
            // Throwable is caught, so any failure in loading, manager creation or the wizard is
            // reported through the dispatcher instead of propagating out of actionPerformed.
            DispatcherSupport.getInstance().fireErrorEvent(
                    "Failed to create domain names", ex);
        }
    }

}

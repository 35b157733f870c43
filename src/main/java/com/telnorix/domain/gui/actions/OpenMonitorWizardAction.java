/*
 * Lets the user pick a domain file and opens MonitorWizard on that file's batch job. Unlike the
 * other open actions, it stores no preset file, so every activation shows the chooser. The
 * chooser's start directory depends on LicenseManager, and the chosen directory and file are
 * recorded in ConfigManager. DomainManagerFactory then loads the manager, whose BatchJob is passed
 * to the wizard. License events toggle the action's enabled state.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.BatchJob;
import com.telnorix.domain.DomainManager;
import com.telnorix.domain.DomainManagerFactory;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.event.LicenseEvent;
import com.telnorix.domain.event.LicenseListener;
import com.telnorix.domain.gui.MonitorWizard;
import com.telnorix.domain.license.LicenseManager;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.ExtFileFilter;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;

/**
 * Has no file field or getFile/setFile, so it cannot be bound to a specific file.
 */
public class OpenMonitorWizardAction extends GenericAction implements
        LicenseListener {
    /**
     * Always built with ConfigManager label, tooltip and mnemonic plus the Therm icon, then
     * registered for license events.
     */
    public OpenMonitorWizardAction() {
        this.setName(ConfigManager.getInstance().getString(
                "plexdomain.gui.openmonitordomain"));
        this.setCommand("openmonitordomain");
        this.setToolTipText(ConfigManager.getInstance().getString(
                "plexdomain.gui.openmonitordomainDesc"));
        this.setMnemonic(ConfigManager.getInstance().getChar(
                "plexdomain.gui.openmonitordomainMnemonic"));
        this.setIcon(new ImageIcon(this.getClass().getResource(
                "/resources/images/Therm.gif")));
        DispatcherSupport.getInstance().addLicenseListener(this);
    }

    /**
     * event.valid alone sets whether the action can be triggered.
     */
    public void licenseChecked(final LicenseEvent event) {
        this.setEnabled(event.valid);
    }

    /**
     * The chooser runs on every activation; cancelling or choosing a missing file returns before
     * anything is loaded.
     */
    public void actionPerformed(final ActionEvent e) {
        try {
            File aFile = null;
            final JFileChooser fc = new JFileChooser();
            File xmlDir = null;
            // The start directory is the last load directory when isJnlpEnabled() is true, else
            // the config directory; null leaves the chooser default.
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
            filter.addExtension("csv");
            filter.addExtension("txt");
            filter.addExtension("*");
            fc.setFileFilter(filter);

            fc.setDialogTitle(ConfigManager.getInstance().getString(
                    "plexdomain.gui.infile"));
            // Any outcome other than APPROVE_OPTION stops here, before the last load directory is
            // changed.
            if (fc.showDialog(null, ConfigManager.getInstance().getString(
                    "plexdomain.gui.infile")) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            // The directory is saved before the existence check, so it is kept even if the
            // selected name then turns out missing.
            ConfigManager.getInstance().setLastLoadDir(fc.getCurrentDirectory());
            aFile = fc.getSelectedFile();
            // A selection that does not exist returns silently, with no error event.
            if (aFile == null || !aFile.exists()) {
                return;
            }
            ConfigManager.getInstance().setLastDomainFileName(aFile);

            final DomainManager domainManager = DomainManagerFactory
                    .getDomainManager(aFile.getAbsolutePath());
            // The wizard receives only the batch job taken from the freshly loaded manager, not
            // the manager itself.
            final BatchJob job = domainManager.getBatchJob();
            new MonitorWizard(job).showDialog();
        } catch (final Throwable ex) {
            // Failures from loading, getBatchJob or the wizard are all reported through the
            // dispatcher under one message.
            DispatcherSupport.getInstance().fireErrorEvent(
                    "Failed to open domain monitor", ex);
        }
    }
}

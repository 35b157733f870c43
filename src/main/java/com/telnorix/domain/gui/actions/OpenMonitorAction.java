/*
 * Lets the user choose an existing domain file and opens a monitor dialog on the batch job loaded
 * from it. The constructor reads its label, tooltip and mnemonic from ConfigManager resource keys.
 * It also registers with the DispatcherSupport singleton, so each license check turns the action
 * on or off. actionPerformed runs a file chooser and records the chosen folder and file name in
 * ConfigManager. It then builds a DomainManager through DomainManagerFactory and hands that
 * manager's BatchJob to MonitorPanel.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.BatchJob;
import com.telnorix.domain.DomainManager;
import com.telnorix.domain.DomainManagerFactory;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.event.LicenseEvent;
import com.telnorix.domain.event.LicenseListener;
import com.telnorix.domain.gui.MonitorPanel;
import com.telnorix.domain.license.LicenseManager;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.ExtFileFilter;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;

public class OpenMonitorAction extends GenericAction implements LicenseListener {
    /**
     * Constructor for OpenMonitorAction
     */
    public OpenMonitorAction() {
        setName(ConfigManager.getInstance().getString(
                "plexdomain.gui.openmonitordomain"));
        setCommand("openmonitordomain");
        setToolTipText(ConfigManager.getInstance().getString(
                "plexdomain.gui.openmonitordomainDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "plexdomain.gui.openmonitordomainMnemonic"));
        setIcon(new ImageIcon(getClass().getResource(
                "/resources/images/Therm.gif")));
        // From here on, licenseChecked drives the enabled state each time a LicenseEvent is
        // dispatched.
        DispatcherSupport.getInstance().addLicenseListener(this);
    }

    public void licenseChecked(LicenseEvent e) {
        setEnabled(e.valid);
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
     */
    public void actionPerformed(ActionEvent ev) {
        try {
            File file;
            File configDir;
            JFileChooser fc = new JFileChooser();
            // Under JNLP the chooser starts in the last folder the user loaded from; otherwise it
            // starts in the configuration folder. A null from either source leaves the chooser at
            // its own default folder.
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
            // The "*" entry is added alongside xml and csv; what it matches is decided by
            // ExtFileFilter.
            f.addExtension("*");
            fc.setFileFilter(f);
            fc.setDialogTitle(ConfigManager.getInstance().getString(
                    "plexdomain.gui.infile"));
            if (fc.showDialog(null, ConfigManager.getInstance().getString(
                    "plexdomain.gui.infile")) != JFileChooser.APPROVE_OPTION)
                return;
            // The folder is saved as soon as the user approves, even if the file later turns out
            // not to exist, so the next chooser opens there.
            ConfigManager.getInstance().setLastLoadDir(fc.getCurrentDirectory());
            file = fc.getSelectedFile();

            // A typed name for a file that is not on disk ends the action quietly, with no error
            // event.
            if (file == null || !file.exists())
                return;
            ConfigManager.getInstance().setLastDomainFileName(file);
            DomainManager dmgr = DomainManagerFactory
                    .getDomainManager(file.getAbsolutePath());
            BatchJob batchJob = dmgr.getBatchJob();
            MonitorPanel monitorPnl = new MonitorPanel(batchJob);
            monitorPnl.showDialog();
        } catch (Throwable t) {
            // Catching Throwable sends both exceptions and errors from loading or showing the
            // monitor to the error event, so none of them propagates out of actionPerformed.
            DispatcherSupport.getInstance().fireErrorEvent(
                    "Failed to open domain monitor", t);
        }
    }
}

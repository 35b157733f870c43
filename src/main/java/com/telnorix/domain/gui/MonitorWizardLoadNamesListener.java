/*
 * Fills the monitor table from a text file. The chooser starts in the last load directory when
 * JNLP is enabled, otherwise in the config directory, and filters to txt and csv. On approval it
 * remembers the folder, stores the file's whole text as the job's expression and rebuilds the
 * table from it.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.license.LicenseManager;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.ExtFileFilter;
import com.telnorix.util.IOHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * Open file input
 */
class MonitorWizardLoadNamesListener
        implements ActionListener {
    private final MonitorWizard.AvailPanel panel;

    MonitorWizardLoadNamesListener(MonitorWizard.AvailPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            final JFileChooser chooser = new JFileChooser();
            File dir = null;
            if (LicenseManager.isJnlpEnabled()) {
                dir = ConfigManager.getInstance().getLastLoadDir();
            } else {
                dir = ConfigManager.getInstance().getConfigDir();
            }
            if (dir != null) {
                chooser.setCurrentDirectory(dir);
            }
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            ExtFileFilter filter = new ExtFileFilter();
            filter.addExtension("txt");
            filter.addExtension("csv");
            chooser.setFileFilter(filter);
            chooser.setDialogTitle(
                    ConfigManager.getInstance().getString("plexdomain.gui.infile"));
            int returnVal =
              chooser.showDialog(null,
                      ConfigManager.getInstance().getString("plexdomain.gui.infile"));

            // Any result other than approve, such as cancel or an error, leaves the expression and
            // the table untouched.
            if (returnVal != JFileChooser.APPROVE_OPTION) {
                return;
            }
            dir = chooser.getCurrentDirectory();
            ConfigManager.getInstance().setLastLoadDir(dir);
            String s = IOHelper.loadString(chooser.getSelectedFile());
            // The loaded text only becomes permanent through finish; cancelling the wizard
            // restores the expression held when it opened.
            panel.wizard.job.getConfig().setExpression(s);
            try {
                // A table refresh failure is reported separately, after the expression has already
                // been replaced.
                panel.wizard.keywordTable.refresh(
                        panel.wizard.job.getConfig().getExpression());
            } catch (Throwable ee) {
                DispatcherSupport.getInstance().fireErrorEvent(
                        "Failed to load keyword table", ee);
            }
        } catch (Throwable e1) {
            // Failures in the chooser or while reading the file are reported here as "Failed to
            // load".
            DispatcherSupport.getInstance().fireErrorEvent("Failed to load",
                    e1);
        }
    }

}

/*
 * Writes the names of the wizard job's expression to a file the user picks, one name per line. The
 * dialog starts in the last-used folder under Java Web Start, otherwise in the settings folder,
 * and lists txt and csv files. On approval the chosen folder is remembered for later dialogs, and
 * the expression is split on commas, semicolons, spaces and line breaks. Any failure, including
 * one while writing, is reported as an error event.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.license.LicenseManager;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.ExtFileFilter;
import com.telnorix.util.StringHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import javax.swing.JFileChooser;

/**
 * Save to file
 */
class MonitorWizardSaveNamesListener
        implements ActionListener {
    private final MonitorWizard.AvailPanel panel;

    MonitorWizardSaveNamesListener(MonitorWizard.AvailPanel panel) {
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
            int returnVal =
              chooser.showSaveDialog(DomainMain.getInstance().getFrame());
            // Cancel or a dialog error leaves without writing or remembering a folder.
            if (returnVal != JFileChooser.APPROVE_OPTION) {
                return;
            }
            File outputFile = chooser.getSelectedFile();
            if (outputFile == null) {
                return;
            }
            // The folder is remembered before writing, so it is kept even if the write then fails.
            dir = chooser.getCurrentDirectory();
            ConfigManager.getInstance().setLastLoadDir(dir);
            PrintWriter writer = new PrintWriter(new FileWriter(outputFile));

            String[] names = StringHelper.split(
                    panel.wizard.job.getConfig().getExpression(), ",; \r\n");
            for (int i = 0; i < names.length; i++) {
                writer.println(names[i]);
            }
            // Closing also flushes, so without it the file could stay empty.
            writer.close();
        } catch (Throwable e1) {
            DispatcherSupport.getInstance().fireErrorEvent("Failed to save",
                    e1);
        }
    }
}

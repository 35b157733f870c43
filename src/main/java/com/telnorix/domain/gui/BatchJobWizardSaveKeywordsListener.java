/*
 * Writes the wizard entry's keyword expression to a txt or csv file chosen in a save dialog, one
 * token per line. The expression is split at the characters in ",; \r\n". Cancelling does nothing,
 * and any failure, including an I/O error, goes to the error dispatcher.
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

class BatchJobWizardSaveKeywordsListener implements ActionListener {
    private final BatchJobWizard.AvailPanel panel;

    BatchJobWizardSaveKeywordsListener(BatchJobWizard.AvailPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            JFileChooser fc = new JFileChooser();
            File cwd = null;
            // The starting directory follows the same rule as loading keywords: the last load
            // directory under JNLP, otherwise the configuration directory.
            if (LicenseManager.isJnlpEnabled()) {
                cwd = ConfigManager.getInstance().getLastLoadDir();
            } else {
                cwd = ConfigManager.getInstance().getConfigDir();
            }

            if (cwd != null) {
                fc.setCurrentDirectory(cwd);
            }
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            ExtFileFilter filter = new ExtFileFilter();
            filter.addExtension("txt");
            filter.addExtension("csv");
            fc.setFileFilter(filter);
            // The dialog is parented to the main frame so it appears over it.
            int returnVal = fc.showSaveDialog(
                    DomainMain.getInstance().getFrame());
            if (returnVal != JFileChooser.APPROVE_OPTION) {
                return;
            }
            File f = fc.getSelectedFile();
            if (f == null) {
                return;
            }
            // Saving updates the same remembered directory that loading uses, so the next load or
            // save opens where this save happened.
            ConfigManager.getInstance().setLastLoadDir(fc.getCurrentDirectory());
            PrintWriter out =
                    new PrintWriter(new FileWriter(f));
            // Example: the expression "alpha, beta;gamma" is split at the comma, semicolon and
            // space separators, and each resulting token is written on its own line.
            String[] tokens =
                    StringHelper.split(
                    panel.wizard.entry.getConfig().getExpression(),
                    ",; \r\n");
            for (int i = 0; i < tokens.length; i++) {
                out.println(tokens[i]);
            }
            // Closing flushes the PrintWriter; nothing reaches the file until this point.
            out.close();
        } catch (Throwable ex) {
            DispatcherSupport.getInstance().fireErrorEvent("Failed to save", ex);
        }
    }
}

/*
 * Lets the user pick a txt or csv file of keywords in the wizard's availability panel and stores
 * its whole text as the entry's expression. It then rebuilds the keyword table from that
 * expression. Any failure is reported through the error dispatcher rather than thrown to the Swing
 * caller.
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

class BatchJobWizardLoadKeywordsListener implements ActionListener {
    private final BatchJobWizard.AvailPanel panel;

    BatchJobWizardLoadKeywordsListener(BatchJobWizard.AvailPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            JFileChooser fc = new JFileChooser();
            File cwd = null;
            // When JNLP is enabled the chooser starts in the last directory used for loading;
            // otherwise it starts in the configuration directory. If that directory is null, the
            // chooser keeps its default.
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
            fc.setDialogTitle(
                    ConfigManager.getInstance().getString("plexdomain.gui.infile"));
            int returnVal = fc.showDialog(null,
                    ConfigManager.getInstance().getString("plexdomain.gui.infile"));
            // Cancel, close or error leaves the expression, the table and the remembered directory
            // unchanged.
            if (returnVal != JFileChooser.APPROVE_OPTION) {
                return;
            }
            // The directory is remembered before the file is read, so it is kept even if the read
            // fails.
            ConfigManager.getInstance().setLastLoadDir(fc.getCurrentDirectory());
            String expr =
                    IOHelper.loadString(fc.getSelectedFile());
            // The table is refreshed from the getter rather than from expr, so it shows whatever
            // the config holds after setExpression.
            panel.wizard.entry.getConfig().setExpression(expr);
            // A separate try keeps a table refresh failure apart from a load failure: the
            // expression stays stored and the error reports the table.
            try {
                panel.wizard.keywordTable.refresh(
                        panel.wizard.entry.getConfig().getExpression());
            } catch (Throwable ex) {
                DispatcherSupport.getInstance().fireErrorEvent(
                        "Failed to load keyword table", ex);
            }
        } catch (Throwable ex) {
            DispatcherSupport.getInstance().fireErrorEvent("Failed to load", ex);
        }
    }
}

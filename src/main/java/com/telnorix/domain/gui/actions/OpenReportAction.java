/*
 * Shows an HTML report inside the application's desktop. The action is labelled either generically
 * or after a preset file, and follows license events for its enabled state. On activation, it
 * opens the preset file if it exists, otherwise an HTML-filtered chooser. The selected file is
 * loaded into an 800 by 600 HtmlViewer and added as an internal frame.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.event.LicenseEvent;
import com.telnorix.domain.event.LicenseListener;
import com.telnorix.domain.gui.HtmlViewer;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.ExtFileFilter;
import com.telnorix.gui.GenericAction;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;

public class OpenReportAction extends GenericAction implements LicenseListener {
    /**
     * Report opened without prompting when set and still present; there is no setter, so only the
     * constructor sets it.
     */
    private File initFile;

    /**
     * A null file gives the generic "open report" entry with its document icon; a file gives an
     * entry named after it, with the full path as tooltip.
     */
    public OpenReportAction(final File initFile) {
        this.initFile = initFile;
        if (initFile == null) {
            this.setName(ConfigManager.getInstance().getString(
                    "plexdomain.gui.openreport"));
            this.setCommand("openreport");
            this.setToolTipText(ConfigManager.getInstance().getString(
                    "plexdomain.gui.openreportDesc"));
            this.setMnemonic(ConfigManager.getInstance().getChar(
                    "plexdomain.gui.openreportMnemonic"));
            this.setIcon(new ImageIcon(this.getClass().getResource(
                    "/resources/images/document.gif")));
        } else {
            this.setName(initFile.getName());
            this.setCommand(initFile.getName());
            this.setToolTipText(initFile.getAbsolutePath());
        }
        DispatcherSupport.getInstance().addLicenseListener(this);
    }

    @Override
    public void licenseChecked(final LicenseEvent event) {
        // Enables the action for a valid license event and disables it otherwise.
        this.setEnabled(event.valid);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        try {
            File aFile = null;
            // exists() is checked at each activation, so a removed report falls back to the
            // chooser.
            if (initFile != null && initFile.exists()) {
                aFile = initFile;
            } else {
                final JFileChooser fc = new JFileChooser();
                // Always starts in the config directory; unlike the domain actions, there is no
                // isJnlpEnabled() check here.
                File xmlDir = ConfigManager.getInstance().getConfigDir();
                if (xmlDir != null)
                    fc.setCurrentDirectory(xmlDir);

                fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                final ExtFileFilter fileFilter = new ExtFileFilter();
                // Only the html extension is registered, matching the viewer that follows.
                fileFilter.addExtension("html");
                fc.setFileFilter(fileFilter);

                fc.setDialogTitle(ConfigManager.getInstance().getString(
                        "plexdomain.gui.infile"));
                if (fc.showDialog(null, ConfigManager.getInstance().getString(
                        "plexdomain.gui.infile")) != JFileChooser.APPROVE_OPTION) {
                    return;
                }
                // The chooser directory is saved as the last load directory, but no last domain
                // file is recorded for reports.
                ConfigManager.getInstance().setLastLoadDir(
                        fc.getCurrentDirectory());
                aFile = fc.getSelectedFile();
            }
            // A missing file ends the action without an error event.
            if (aFile == null || !aFile.exists())
                return;
            // The file name becomes the viewer's title argument and the page is loaded from the
            // file's URL before the frame is sized.
            final HtmlViewer htmlViewer = new HtmlViewer(aFile.getName());
            htmlViewer.setPage(aFile.toURL());
            // Both size and preferred size are set to 800 by 600 before the viewer is added to the
            // desktop.
            htmlViewer.setSize(new Dimension(800, 600));
            htmlViewer.setPreferredSize(new Dimension(800, 600));
            DomainMain.getInstance().getDesktop().addInternalFrame(htmlViewer);
        } catch (final Throwable ex) {
            // A failure in page loading or frame creation is reported as a failed HTML report.
            DispatcherSupport.getInstance().fireErrorEvent(
                    "Failed to show html-report", ex);
        }
    }
}

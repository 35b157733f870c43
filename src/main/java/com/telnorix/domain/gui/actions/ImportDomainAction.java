/*
 * Menu and toolbar action that lets the user pick a file and imports domain entries from it into
 * the given DomainManager. The user chooses an xml, csv, txt or "*" file in a JFileChooser, and
 * the import then runs on a thread-pool thread, wrapped in an ImportProgress object. A single
 * TaskAborter field links that progress object's cancel hook to the running importDomains call.
 * The action registers for license events in its constructor, and each license check enables or
 * disables it.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.DomainManager;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.event.LicenseEvent;
import com.telnorix.domain.event.LicenseListener;
import com.telnorix.domain.gui.DomainAnalysisFrame;
import com.telnorix.domain.gui.DownloadProgress;
import com.telnorix.domain.license.LicenseManager;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.domain.util.TaskAborter;
import com.telnorix.gui.ExtFileFilter;
import com.telnorix.gui.GenericAction;
import com.telnorix.tools.tpool.ThreadPool;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;

public class ImportDomainAction extends GenericAction implements
        LicenseListener {
    /**
     * Receives every import started by this action. It is captured by the inner ImportProgress,
     * which calls importDomains on it from a pool thread.
     */
    private DomainManager mgr;
    private DomainAnalysisFrame frame;
    /**
     * One abort flag per action instance, shared by every ImportProgress it creates: cancelled()
     * sets it, and work() clears it before handing it to importDomains along with the file.
     */
    private TaskAborter aborter = new TaskAborter();

    /**
     * Binds one selected file to an import run, overriding the cancelled() and work() hooks
     * inherited from DownloadProgress.
     */
    public class ImportProgress extends DownloadProgress {

        private File file;

        public ImportProgress(final File file) throws Exception {
            this.file = file;
            // The constructor itself calls the inherited download with a label made of the
            // configured import text followed by the file path, and with false; that is why
            // construction happens off the event thread in actionPerformed.
            download(ConfigManager.getInstance().getString(
                    "plexdomain.gui.importdomains")
                    + file, false);
        }

        public void cancelled() {
            try {
                // Sets the shared flag for the running importDomains to see. Even if setting it
                // throws, the failure is only reported and super.cancelled() still runs.
                aborter.setAbort(true);
            } catch (Exception e) {
                DispatcherSupport.getInstance().fireErrorEvent(
                        "Failed to cancel", e);
            }
            super.cancelled();
        }

        public void work() {
            try {
                // Clears any abort left over from an earlier cancelled import, so this run does
                // not start with the flag already set.
                aborter.reset();
                // Passes the shared flag, this progress object and the chosen file; any exception
                // is reported with the file path in the message.
                mgr.importDomains(aborter, this, file);
            } catch (Exception e) {
                DispatcherSupport.getInstance().fireErrorEvent(
                        "Failed to import from " + file, e);
            }
        }

    }

    public ImportDomainAction(DomainAnalysisFrame frame, DomainManager mgr) {
        this.frame = frame;
        this.mgr = mgr;
        setName(ConfigManager.getInstance().getString(
                "plexdomain.gui.importdomains"));
        setCommand("importdomains");
        setToolTipText(ConfigManager.getInstance().getString(
                "plexdomain.gui.importdomainsDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "plexdomain.gui.importdomainsMnemonic"));
        setIcon(new ImageIcon(getClass().getResource(
                "/toolbarButtonGraphics/general/Import24.gif")));
        // From here on, licenseChecked receives each license event and copies its valid flag into
        // the enabled state.
        DispatcherSupport.getInstance().addLicenseListener(this);
    }

    public void licenseChecked(LicenseEvent event) {
        this.setEnabled(event.valid);
    }

    public void actionPerformed(ActionEvent event) {
        try {
            JFileChooser chooser = new JFileChooser();
            // Under JNLP the chooser opens where the last load left off, otherwise in the
            // configuration directory; a null result leaves JFileChooser's own default directory.
            File curDir = (LicenseManager.isJnlpEnabled() ? ConfigManager
                    .getInstance().getLastLoadDir() : ConfigManager
                    .getInstance().getConfigDir());
            if (curDir != null) {
                chooser.setCurrentDirectory(curDir);
            }
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            {
                final ExtFileFilter filter = new ExtFileFilter();
                filter.addExtension("xml");
                filter.addExtension("csv");
                filter.addExtension("txt");
                // The "*" entry is added alongside the three extensions, so how ExtFileFilter
                // treats it decides whether other file types are listed.
                filter.addExtension("*");
                chooser.setFileFilter(filter);
            }
            chooser.setDialogTitle(ConfigManager.getInstance().getString(
                    "plexdomain.gui.infile"));
            int rc = chooser.showDialog(null, ConfigManager.getInstance()
                    .getString("plexdomain.gui.infile"));
            // Cancel, closing the dialog or a chooser error all return here, without saving the
            // directory or starting an import.
            if (rc != JFileChooser.APPROVE_OPTION) {
                return;
            }
            // The directory is remembered as soon as the dialog is approved, before the selected
            // file is checked for null.
            ConfigManager.getInstance().setLastLoadDir(
                    chooser.getCurrentDirectory());

            final File file = chooser.getSelectedFile();
            if (file == null) {
                return;
            }
            // Constructing ImportProgress starts the download call, so it is done on a pool thread
            // to keep it off the event thread; failures there are reported by the inner catch, not
            // the outer one.
            ThreadPool.getDefaultThreadPool().allocateThread(new Runnable() {
                public void run() {
                    try {
                        new ImportProgress(file);
                    } catch (Exception e) {
                        DispatcherSupport.getInstance().fireErrorEvent(
                                "Failed to import", e);
                    }
                }
            });
        } catch (Throwable e) {
            // Catching Throwable turns any failure while building or showing the chooser into an
            // error event instead of letting it reach Swing.
            DispatcherSupport.getInstance().fireErrorEvent(
                    "Failed to import domains", e);
        }
    }
}

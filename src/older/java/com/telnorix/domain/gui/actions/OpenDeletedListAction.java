/*
 * Opens an existing domain file in an analysis frame of kind 1. It works in two modes chosen by
 * the constructor. With a null file it is a generic menu entry that asks through a chooser; with a
 * file it is an entry labelled by that file's name that opens the file directly. The file can be
 * swapped later through setFile, and actionPerformed falls back to the chooser when the stored
 * file is null or no longer exists. The chosen file is recorded as the last domain file before the
 * manager is built, and failures become an error event.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.DomainManager;
import com.telnorix.domain.DomainManagerFactory;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.event.LicenseEvent;
import com.telnorix.domain.event.LicenseListener;
import com.telnorix.domain.license.LicenseManager;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.ExtFileFilter;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;

public class OpenDeletedListAction extends GenericAction implements
        LicenseListener {
    /**
     * Null means the user is asked each time; the field is set by the constructor or setFile and
     * read by getFile and actionPerformed.
     */
    private File file;

    /**
     * Constructor for OpenDeletedListAction
     * 
     * @param f
     */
    public OpenDeletedListAction(final File f) {
        this.file = f;
        // A file-bound entry gets no icon or mnemonic and uses the file's name as both label and
        // command, with the full path as tooltip. Two files with the same name in different
        // folders therefore get the same command string.
        if (file == null) {

            setName(ConfigManager.getInstance().getString(
                    "plexdomain.gui.opendll"));
            setCommand("opendll");
            setToolTipText(ConfigManager.getInstance().getString(
                    "plexdomain.gui.opendllDesc"));
            setMnemonic(ConfigManager.getInstance().getChar(
                    "plexdomain.gui.opendllMnemonic"));
            setIcon(new ImageIcon(getClass().getResource(
                    "/resources/images/Row.gif")));
        } else {
            setName(file.getName());
            setCommand(file.getName());
            setToolTipText(file.getAbsolutePath());
        }
        DispatcherSupport.getInstance().addLicenseListener(this);
    }

    public void licenseChecked(LicenseEvent e) {
        setEnabled(e.valid);
    }

    /**
     * @return Returns the file.
     */
    public File getFile() {
        return file;
    }

    /**
     * @param file
     *            The file to set.
     */
    public void setFile(File file) {
        // Changing the file does not update the name, command or tooltip set by the constructor.
        this.file = file;
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
     */
    public void actionPerformed(ActionEvent ev) {
        try {
            File file;
            // If the stored file has been deleted since, the user is asked through the chooser
            // instead; the field itself keeps the old file.
            if (this.file != null && this.file.exists())
                file = this.file;
            else {
                File configDir;
                JFileChooser fc = new JFileChooser();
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
                f.addExtension("*");
                fc.setFileFilter(f);
                fc.setDialogTitle(ConfigManager.getInstance().getString(
                        "plexdomain.gui.infile"));
                if (fc.showDialog(null, ConfigManager.getInstance().getString(
                        "plexdomain.gui.infile")) != JFileChooser.APPROVE_OPTION)
                    return;
                // The folder is saved as soon as the dialog is approved, before the file is
                // checked.
                ConfigManager.getInstance().setLastLoadDir(fc.getCurrentDirectory());
                file = fc.getSelectedFile();
            }

            // The file is checked again because the chooser may return a typed name that does not
            // exist.
            if (file == null || !file.exists())
                return;
            // Recording the file comes before the manager is built, so it is stored even if
            // building the manager then fails.
            ConfigManager.getInstance().setLastDomainFileName(file);
            DomainManager dmgr = DomainManagerFactory
                    .getDomainManager(file.getAbsolutePath());

            // NewDeletedListAction passes false as the third argument here, for a file that need
            // not exist yet.
            DomainMain.getInstance().getDesktop()
                    .createAnalysisFrame(1,
                            dmgr, true, 0);

        } catch (Throwable t) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    "Failed to initialize domain-analysis panel", t);
        }
    }
}

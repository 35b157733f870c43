/*
 * Asks for a new file name and opens an analysis frame of kind 1 on a DomainManager for that path.
 * It shares the free-name suggestion and save dialog with NewSearchDomainAction and differs only
 * in labels, icon and the first argument to createAnalysisFrame. The file need not exist. No
 * license listener is registered, and failures become an error event.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.DomainManager;
import com.telnorix.domain.DomainManagerFactory;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.license.LicenseManager;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.ExtFileFilter;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;

public class NewDeletedListAction extends GenericAction {
    /**
     * Constructor for NewDeletedListAction
     */
    public NewDeletedListAction() {
        setName(ConfigManager.getInstance().getString("plexdomain.gui.newdll"));
        setCommand("newdll");
        setToolTipText(ConfigManager.getInstance().getString(
                "plexdomain.gui.newdllDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "plexdomain.gui.newdllMnemonic"));
        setIcon(new ImageIcon(getClass().getResource(
                "/resources/images/NewRow.gif")));
        setAccelerator(ConfigManager.getInstance().getChar(
                "plexdomain.gui.newdllMnemonic"));
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
     */
    public void actionPerformed(ActionEvent ev) {
        try {
            File configDir;
            JFileChooser fc = new JFileChooser();
            if (LicenseManager.isJnlpEnabled())
                configDir = ConfigManager.getInstance().getLastLoadDir();
            else
                configDir = ConfigManager.getConfigDir();

            if (configDir != null) {
                fc.setCurrentDirectory(configDir);
                // suggest the first file name that is not taken yet
                File file = new File(configDir, "mydomains.xml");
                int i = 1;
                while (file.exists()) {
                    file = new File(configDir, "mydomains" + i
                            + ".xml");
                    i++;
                }

                fc.setSelectedFile(file);
            }

            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            ExtFileFilter f = new ExtFileFilter();
            f.addExtension("xml");
            f.addExtension("csv");
            // xml, csv and "*" are all added here, whereas NewAvailableDomainAction filters on xml
            // alone.
            f.addExtension("*");
            fc.setFileFilter(f);
            if (fc.showSaveDialog(DomainMain.getInstance().getFrame()) != JFileChooser.APPROVE_OPTION)
                return;
            File file = fc.getSelectedFile();
            if (file == null)
                return;
            // The folder is saved only once a non-null file has come back from the save dialog.
            ConfigManager.getInstance().setLastLoadDir(fc.getCurrentDirectory());
            DomainManager dmgr = DomainManagerFactory
                    .getDomainManager(file.getAbsolutePath());
            // OpenDeletedListAction passes the same kind 1 but true as the third argument, for a
            // file that already exists.
            DomainMain.getInstance().getDesktop()
                    .createAnalysisFrame(1,
                            dmgr, false, 0);

        } catch (Throwable t) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    "Failed to initialize domain-analysis panel", t);
        }
    }
}

/*
 * Asks for a name for a new domain file and opens AvailableDomainWizard on a DomainManager for
 * that path. It uses a save dialog pre-filled with a free name in the start folder, so the file
 * need not exist yet. It registers for no license events and does not record the file as the last
 * domain file. Errors anywhere on the path are reported as an error event.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.DomainManager;
import com.telnorix.domain.DomainManagerFactory;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.gui.AvailableDomainWizard;
import com.telnorix.domain.license.LicenseManager;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.ExtFileFilter;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;

public class NewAvailableDomainAction extends GenericAction {
    /**
     * Constructor for NewAvailableDomainAction
     */
    public NewAvailableDomainAction() {
        setName(ConfigManager.getInstance().getString(
                "plexdomain.gui.newavailabledomain"));
        setCommand("newavailabledomain");
        setToolTipText(ConfigManager.getInstance().getString(
                "plexdomain.gui.newavailabledomainDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "plexdomain.gui.newavailabledomainMnemonic"));
        setIcon(new ImageIcon(getClass().getResource(
                "/resources/images/DocumentIn.gif")));
        // The accelerator is read from the same configuration key as the mnemonic.
        setAccelerator(ConfigManager.getInstance().getChar(
                "plexdomain.gui.newavailabledomainMnemonic"));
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
            fc.setFileFilter(f);
            // The save dialog is parented on the main frame; the user may still pick an existing
            // file, and nothing here checks for that.
            if (fc.showSaveDialog(DomainMain.getInstance().getFrame()) != JFileChooser.APPROVE_OPTION)
                return;
            File file = fc.getSelectedFile();
            if (file == null)
                return;
            // The folder is saved only after a non-null file is returned, which is the reverse of
            // the order used by the open actions.
            ConfigManager.getInstance().setLastLoadDir(fc.getCurrentDirectory());
            DomainManager dmgr = DomainManagerFactory
                    .getDomainManager(file.getAbsolutePath());

            // OpenFilterDomainAction opens this same wizard, with the same two flags, when an
            // opened file has domain type -1.
            AvailableDomainWizard wiz = new AvailableDomainWizard(dmgr, false,
                    true);
            wiz.showDialog();

        } catch (Throwable t) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    "Failed to create domain names", t);
        }
    }
}

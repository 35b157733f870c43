/*
 * Lets the user choose an XML file, then opens AvailableDomainWizard on a domain manager for that
 * file. The dialog starts in the last load directory under JNLP or the configuration directory
 * otherwise, and suggests a file name not yet taken there. After approval only the directory is
 * stored in configuration; the manager comes from the factory by absolute path. Errors go to the
 * dispatcher as error events.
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

/**
 * This class implements the action for generating list of additional domain
 * names.
 * 
 * 
 */
public class ScheduleAvailableDomainAction extends GenericAction {

    public ScheduleAvailableDomainAction() {
        super();
        setName(ConfigManager.getInstance().getString("plexdomain.gui.scheduleavailabledomain"));
        setCommand("scheduleavailabledomain");
        setToolTipText(ConfigManager.getInstance().getString(
                "plexdomain.gui.scheduleavailabledomainDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "plexdomain.gui.scheduleavailabledomainMnemonic"));
        setIcon(new ImageIcon(getClass().getResource("/resources/images/DocumentMag.gif")));
        // The accelerator reads the same configuration key as the mnemonic above, so both use one
        // character.
        setAccelerator(ConfigManager.getInstance().getChar(
                "plexdomain.gui.scheduleavailabledomainMnemonic"));
    }

    public void actionPerformed(ActionEvent e) {
        try {

            JFileChooser fc = new JFileChooser();
            File dir = LicenseManager.isJnlpEnabled() ? ConfigManager.getInstance().getLastLoadDir()
                    : ConfigManager.getConfigDir();
            if (dir != null) {
                fc.setCurrentDirectory(dir);
                // Picks the first free name: with mydomains.xml and mydomains1.xml present, the
                // loop moves to mydomains1.xml, then mydomains2.xml, and suggests mydomains2.xml.
                // The check is made once, when the dialog opens, so a file created later is not
                // seen.
                File suggested = new File(dir, "mydomains.xml");
                int index = 1;
                while (suggested.exists()) {
                    suggested = new File(dir, "mydomains" + index + ".xml");
                    index++;
                }
                // Without a start directory no file name is suggested.
                fc.setSelectedFile(suggested);

            }
            int returnVal;
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            ExtFileFilter filter = new ExtFileFilter();
            filter.addExtension("xml");
            fc.setFileFilter(filter);
            returnVal = fc.showSaveDialog(DomainMain.getInstance().getFrame());
            if (returnVal != JFileChooser.APPROVE_OPTION) {
                return;
            }
            File file = fc.getSelectedFile();
            if (file == null) {
                return;
            }

            // Unlike the save actions, the chosen file is not recorded as the last domain file
            // name.
            ConfigManager.getInstance().setLastLoadDir(fc.getCurrentDirectory());

            // A new manager is fetched for the chosen path; the manager of any open frame is not
            // used or changed here.
            DomainManager dMgr = DomainManagerFactory.getDomainManager(file.getAbsolutePath());
            AvailableDomainWizard dlg = new AvailableDomainWizard(dMgr, true, true);
            dlg.showDialog();
        } catch (Throwable t) {
            DispatcherSupport.getInstance().fireErrorEvent("Failed to create domain names", t);
        }
    }

}

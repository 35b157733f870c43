/*
 * Lets the user pick a file and merges its domains into a DomainManager supplied by the caller.
 * The frame and the manager are handed in at construction and kept in package-visible fields;
 * actionPerformed uses only the manager. As with the other actions here, labels come from
 * ConfigManager keys and the enabled state follows license events through DispatcherSupport.
 * Failures from the chooser or the import are reported as an error event with the cause attached.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.DomainManager;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.event.LicenseEvent;
import com.telnorix.domain.event.LicenseListener;
import com.telnorix.domain.gui.DomainAnalysisFrame;
import com.telnorix.domain.license.LicenseManager;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.ExtFileFilter;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;

public class ImportDomainAction extends GenericAction implements
        LicenseListener {
    /**
     * Target of every import, called directly in actionPerformed; if it is null, the resulting
     * exception is caught and reported as an error event.
     */
    DomainManager mgr;
    DomainAnalysisFrame frame;

    /**
     * Constructor for ImportDomainAction.
     * 
     * @param frame
     */
    public ImportDomainAction(final DomainAnalysisFrame frame,
            final DomainManager mgr) {
        this.frame = frame;
        this.mgr = mgr;
        setName(ConfigManager.getInstance().getString(
                "plexdomain.gui.importdomains"));
        setCommand("importdomains");
        setToolTipText(ConfigManager.getInstance().getString(
                "plexdomain.gui.importdomainsDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "plexdomain.gui.importdomainsMnemonic"));
        setIcon(new ImageIcon(
                getClass()
                        .getResource(
                                "/toolbarButtonGraphics/general/Import24.gif")));
        DispatcherSupport.getInstance().addLicenseListener(this);
    }

    public void licenseChecked(LicenseEvent e) {
        setEnabled(e.valid);
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
     */
    public void actionPerformed(ActionEvent ev) {
        try {
            File configDir;
            JFileChooser fc = new JFileChooser();
            // The start-folder rule matches the other chooser actions: the last load folder under
            // JNLP, the configuration folder otherwise.
            if (LicenseManager.isJnlpEnabled())
                configDir = ConfigManager.getInstance().getLastLoadDir();
            else
                configDir = ConfigManager.getConfigDir();

            if (configDir != null)
                fc.setCurrentDirectory(configDir);
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            final ExtFileFilter filter = new ExtFileFilter();
            filter.addExtension("xml");
            filter.addExtension("csv");
            filter.addExtension("*");
            fc
                    .setDialogTitle(ConfigManager.getInstance().getString(
                            "plexdomain.gui.infile"));
            fc.setFileFilter(filter);
            if (fc.showDialog(null, ConfigManager.getInstance().getString(
                    "plexdomain.gui.infile")) != JFileChooser.APPROVE_OPTION)
                return;
            // The folder is saved before the null check, so the chooser's location is kept even
            // when no file comes back.
            ConfigManager.getInstance().setLastLoadDir(fc.getCurrentDirectory());
            File file = fc.getSelectedFile();
            // There is no exists() check here, so a typed name for a missing file goes straight to
            // importDomains, and any failure there surfaces as an error event.
            if (file == null)
                return;

            mgr.importDomains(file);
        } catch (Throwable t) {
            // The message is fixed, and the underlying cause travels as the second argument.
            DispatcherSupport.getInstance().fireErrorEvent(
                    "Failed to import domains", t);
        }
    }

}

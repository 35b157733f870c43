/*
 * Action that backs a new DomainManager with a fresh temporary file and opens an
 * AvailableDomainWizard on it, passing false and true as the wizard's two flags. The file is
 * marked for deletion at JVM exit.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.DomainManager;
import com.telnorix.domain.DomainManagerFactory;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.gui.AvailableDomainWizard;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ImageIcon;

public class NewAvailableDomainAction extends GenericAction {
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
        // The accelerator is set from the same configured character as the mnemonic.
        setAccelerator(ConfigManager.getInstance().getChar(
                "plexdomain.gui.newavailabledomainMnemonic"));
    }

    public void actionPerformed(ActionEvent event) {
        try {
            // createTempFile gives a unique name such as temp12345availabledomains in the default
            // temp directory; the suffix has no leading dot, so it is appended directly.
            File file = File.createTempFile("temp", "availabledomains");
            // The file is removed when the JVM exits normally, so the store made by each
            // invocation lasts only for this session.
            file.deleteOnExit();
            // The factory gets the absolute path, so the store does not depend on the working
            // directory.
            DomainManager domainManager = DomainManagerFactory
                    .getDomainManager(file.getAbsolutePath());
            (new AvailableDomainWizard(domainManager, false, true))
                    .showDialog();
        } catch (final Throwable e) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    "Failed to create domain names", e);
        }
    }
}

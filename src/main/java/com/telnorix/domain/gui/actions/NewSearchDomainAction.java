/*
 * Action that opens a new domain-analysis frame on the desktop, passing 0, false and 0 with a
 * DomainManager backed by a fresh temporary file. Any failure becomes an error event.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.DomainManager;
import com.telnorix.domain.DomainManagerFactory;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ImageIcon;

public class NewSearchDomainAction extends GenericAction {
    public NewSearchDomainAction() {
        setName(ConfigManager.getInstance()
                .getString("plexdomain.gui.newdomain"));
        setCommand("newdomain");
        setToolTipText(ConfigManager.getInstance().getString(
                "plexdomain.gui.newdomainDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "plexdomain.gui.newdomainMnemonic"));
        setIcon(new ImageIcon(getClass().getResource(
                "/resources/images/SearchRow.gif")));
        // The accelerator reuses the configured mnemonic character.
        setAccelerator(ConfigManager.getInstance().getChar(
                "plexdomain.gui.newdomainMnemonic"));
    }

    public void actionPerformed(ActionEvent event) {
        try {
            // Creates a unique empty file such as temp4321searchdomain in the default temp
            // directory; the suffix has no dot.
            File file = File.createTempFile("temp", "searchdomain");
            // Deletion waits for normal JVM exit, so the store stays available to the frame for
            // the whole session.
            file.deleteOnExit();
            DomainManager domainManager = DomainManagerFactory
                    .getDomainManager(file.getAbsolutePath());
            // Passing 0 as the first argument is what separates this from NewDeletedListAction,
            // which passes 1.
            DomainMain.getInstance().getDesktop().createAnalysisFrame(
                    0, domainManager, false, 0);
        } catch (Throwable e) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    "Failed to initialize domain-analysis panel", e);
        }
    }
}

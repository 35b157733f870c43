/*
 * Action that opens a new domain-analysis frame on the desktop, passing 1, false and 0 with a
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

public class NewDeletedListAction extends GenericAction {
    public NewDeletedListAction() {
        setName(ConfigManager.getInstance().getString("plexdomain.gui.newdll"));
        setCommand("newdll");
        setToolTipText(ConfigManager.getInstance().getString(
                "plexdomain.gui.newdllDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "plexdomain.gui.newdllMnemonic"));
        setIcon(new ImageIcon(getClass().getResource(
                "/resources/images/NewRow.gif")));
        // The accelerator uses the same configured character as the mnemonic.
        setAccelerator(ConfigManager.getInstance().getChar(
                "plexdomain.gui.newdllMnemonic"));
    }

    public void actionPerformed(ActionEvent event) {
        try {
            // Yields a unique file such as temp6789deletedlist in the default temp directory; the
            // undotted suffix is appended directly after the random part.
            File file = File.createTempFile("temp", "deletedlist");
            // Deletion is deferred to normal JVM exit, so the frame can keep using the file for
            // the rest of the session.
            file.deleteOnExit();
            DomainManager domainManager = DomainManagerFactory
                    .getDomainManager(file.getAbsolutePath());
            // Differs from NewSearchDomainAction only in passing 1 instead of 0 as the first
            // argument.
            DomainMain.getInstance().getDesktop().createAnalysisFrame(
                    1, domainManager,
                    false, 0);
        } catch (Throwable e) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    "Failed to initialize domain-analysis panel", e);
        }
    }
}

/*
 * Copies the selected domain entries to the system clipboard as text, one exported line per entry.
 * It also listens for license checks and enables itself only when the latest check was valid.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.DomainEntry;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.event.LicenseEvent;
import com.telnorix.domain.event.LicenseListener;
import com.telnorix.domain.util.ConfigManager;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.ImageIcon;

public class CopyDomainsAction extends DomainSelectionAction implements
        LicenseListener {
    public CopyDomainsAction() {
        super(true);
        setName(ConfigManager.getInstance().getString(
                "plexdomain.gui.copydomains")); //$NON-NLS-1$
        setCommand("copydomains"); //$NON-NLS-1$
        setIcon(new ImageIcon(
                getClass()
                        .getResource(
                                "/toolbarButtonGraphics/general/Copy24.gif"))); //$NON-NLS-1$ 
        setToolTipText(ConfigManager.getInstance().getString(
                "plexdomain.gui.copydomainsDesc")); //$NON-NLS-1$
        setMnemonic(ConfigManager.getInstance().getChar(
                "plexdomain.gui.copydomainsMnemonic")); //$NON-NLS-1$
        DispatcherSupport.getInstance().addLicenseListener(this);
    }

    public void actionPerformed(final ActionEvent actionEvent) {
        try {
            final ArrayList domains = getSelectedDomains();
            // A null or empty selection returns without touching the clipboard.
            if (domains == null || domains.size() == 0) {
                return;
            }
            DomainEntry entry;
            final Iterator iter = domains.iterator();
            // convert each domain entry to string
            final StringBuffer buf = new StringBuffer();
            while (iter.hasNext()) {
                entry = (DomainEntry) iter.next();
                // Each export string gets CRLF appended, the last one too: entries exporting "a"
                // and "b" give "a\r\nb\r\n".
                buf.append(entry.exportString() + "\r\n"); //$NON-NLS-1$
            }
            final StringSelection stringSelection = new StringSelection(buf
                    .toString());
            // Replaces the whole clipboard content; the StringSelection acts as its own owner.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
                    stringSelection, stringSelection);
        } catch (Throwable e) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    "Failed to copy domains", e);
        }
    }

    public void licenseChecked(final LicenseEvent licenseEvent) {
        // The enabled state follows each license event, so it changes whenever a new check is
        // fired.
        setEnabled(licenseEvent.valid);
    }
}

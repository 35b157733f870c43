/*
 * Opens the browser on the AltaVista page for a host, with the address coming from
 * DomainHelper.altavista. The host is taken from the selection; if that is null or empty the user
 * is prompted for a domain, and a cancelled or empty answer gets an error dialog and stops the
 * action.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.domain.util.DomainHelper;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class AltavistaAction extends DomainSelectionAction {
    public AltavistaAction() {
        super(false);
        setName(ConfigManager.getInstance().getString("plexdomain.gui.altavista")); //$NON-NLS-1$
        setCommand("altavista"); //$NON-NLS-1$
        setIcon(new ImageIcon(getClass().getResource("/resources/images/altavista.jpg"))); //$NON-NLS-1$
        setToolTipText(ConfigManager.getInstance().getString("plexdomain.gui.altavistaDesc")); //$NON-NLS-1$
        setMnemonic(ConfigManager.getInstance().getChar("plexdomain.gui.altavistaMnemonic")); //$NON-NLS-1$
    }

    public void actionPerformed(ActionEvent actionEvent) {
        try {
            String host = getSelectedHost();
            // The prompt appears only when no host could be taken from the selection.
            if (host == null || host.length() == 0) {
                // prompt for hostname
                String domain = (String) JOptionPane.showInputDialog(null,
                        ConfigManager.getInstance().getString("plexdomain.gui.enterdomain"), //$NON-NLS-1$
                        ConfigManager.getInstance().getString("plexdomain.gui.enterdomain"), JOptionPane.QUESTION_MESSAGE, null, null, ""); //$NON-NLS-1$ //$NON-NLS-2$
                // A null answer from Cancel and an empty answer are handled alike: error dialog,
                // then return.
                if (domain == null || domain.length() == 0) {
                    JOptionPane.showMessageDialog(null,
                            ConfigManager.getInstance().getString("plexdomain.gui.nodomain"), //$NON-NLS-1$
                            ConfigManager.getInstance().getString("plexdomain.gui.nodomain"), // $NON-NLS-1$
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // An answer of only spaces trims to "", which the check below turns into a silent
                // no-op.
                host = domain.trim();
            }

            if (host != null && host.length() > 0) {
                ConfigManager.getInstance().showDocument(DomainHelper.altavista(host));
            }
        } catch (Throwable e) {
            // Errors from the prompt, the address helper or the browser launch become an error
            // event rather than escaping to Swing.
            DispatcherSupport.getInstance().fireErrorEvent("Failed to visit altavista website", e); //$NON-NLS-1$
        }
    }
}

/*
 * Opens the browser on the Alexa page for a host, the address built by DomainHelper.alexa. The
 * host comes from the current selection; when there is none the user is asked to type a domain,
 * and an empty or cancelled answer shows an error and ends the action.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.domain.util.DomainHelper;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class AlexaAction extends DomainSelectionAction {
    public AlexaAction() {
        super(false);
        setName(ConfigManager.getInstance().getString("plexdomain.gui.alexa")); //$NON-NLS-1$
        setCommand("alexa"); //$NON-NLS-1$
        setIcon(new ImageIcon(getClass().getResource("/resources/images/alexa.gif"))); //$NON-NLS-1$
        setToolTipText(ConfigManager.getInstance().getString("plexdomain.gui.alexaDesc")); //$NON-NLS-1$
        setMnemonic(ConfigManager.getInstance().getChar("plexdomain.gui.alexaMnemonic")); //$NON-NLS-1$
    }

    public void actionPerformed(ActionEvent actionEvent) {
        try {
            String host = getSelectedHost();
            // Prompting happens only when the selection yields no host.
            if (host == null || host.length() == 0) {
                // prompt for hostname
                String domain = (String) JOptionPane.showInputDialog(null,
                        ConfigManager.getInstance().getString("plexdomain.gui.enterdomain"), //$NON-NLS-1$
                        ConfigManager.getInstance().getString("plexdomain.gui.enterdomain"), JOptionPane.QUESTION_MESSAGE, null, null, ""); //$NON-NLS-1$ //$NON-NLS-2$
                // Cancel returns null and an empty answer is ""; both end the action after the
                // error message.
                if (domain == null || domain.length() == 0) {
                    JOptionPane.showMessageDialog(null,
                            ConfigManager.getInstance().getString("plexdomain.gui.nodomain"), //$NON-NLS-1$
                            ConfigManager.getInstance().getString("plexdomain.gui.nodomain"), // $NON-NLS-1$
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // Trimming can leave an empty string, e.g. for an answer of three spaces; the
                // check below then skips opening the page without any message.
                host = domain.trim();
            }

            if (host != null && host.length() > 0) {
                ConfigManager.getInstance().showDocument(DomainHelper.alexa(host));
            }
        } catch (Throwable e) {
            // Failures while prompting, building the address or launching the browser are reported
            // through the dispatcher.
            DispatcherSupport.getInstance().fireErrorEvent("Failed to visit alexa website", e); //$NON-NLS-1$
        }
    }
}

/*
 * Action that opens a browser on a registration check URL for a domain. It uses the selected host,
 * or asks the user for a domain when none is selected. The URL comes from
 * DomainHelper.registryrocket and is passed to ConfigManager.showDocument. Any throwable becomes
 * an error event.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.domain.util.DomainHelper;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * This class provides action to send user to RegistryRocket.com
 * 
 * 
 */

public class RegistryRocketAction extends DomainSelectionAction {
    /**
     * Initializes action
     * 
     */
    public RegistryRocketAction() {
        super(false);
        // Name, command and tooltip are literal strings rather than configuration lookups, and no
        // mnemonic or icon is set.
        setName("RegistryRocket");
        setCommand("RegistryRocket");
        setToolTipText("RegistryRocket Registration");
    }
    
    /**
     * 
     * @param e
     *            ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
        try {
            String domain = getSelectedHost();
            if (domain == null || domain.length() == 0) {
                // Prompt with no parent, no icon, no fixed choices and an empty default;
                // cancelling returns null.
                String value = (String)
                	JOptionPane.showInputDialog(
                            null,
                            ConfigManager.getInstance().getString("plexdomain.gui.enterdomain")
                            , ConfigManager.getInstance().getString("plexdomain.gui.enterdomain")
                            , JOptionPane.QUESTION_MESSAGE
                            ,null,null, "");
                // Cancel or an empty entry shows an error and stops. Only length 0 is tested
                // before trimming, so an all-space entry passes this check.
                if (value == null || value.length() == 0) {
                    JOptionPane.showMessageDialog(null,
                        ConfigManager.getInstance().getString("plexdomain.gui.nodomain"),
                        ConfigManager.getInstance().getString("plexdomain.gui.nodomain"), 
                        JOptionPane.ERROR_MESSAGE);
                    return;
                }
                domain = value.trim();
            }
            // Catches input that trimming emptied: "  " trims to "" and returns here silently,
            // with no error dialog.
            if (domain == null || domain.length() <= 0)
                return;
                
            String url = DomainHelper.registryrocket(domain);
            // The browser opening is delegated to ConfigManager; a failure there is caught below
            // like any other.
            ConfigManager.getInstance().showDocument(url);
        } catch (Throwable error) {
            DispatcherSupport.getInstance()
                .fireErrorEvent(
                    "Failed to open browser for www.registryrocket.com/check.asp",
                    error);
        }
    }
}

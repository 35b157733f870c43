/*
 * Opens a SnapNames order page for a domain through ConfigManager.showDocument, with the address
 * built by DomainHelper.snapnames. The domain is the selected host or, when none is selected, one
 * the user types; an empty or cancelled entry shows an error message and stops. Failures become a
 * dispatcher error event.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.domain.util.DomainHelper;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * This class implements the action for registering a domain
 * 
 * 
 */
public class SnapnamesAction extends DomainSelectionAction {

    /**
     * Constructor.
     */
    public SnapnamesAction() {
        super(false);
        // Name, command and tooltip are fixed strings here rather than configuration lookups, and
        // no mnemonic is set.
        setName("SnapNames");
        setCommand("SnapNames");
        setToolTipText("SnapNames Registration");
    }

    /**
     * Implements the <code>actionPerformed</code> method.
     * 
     * @param e
     *            the event.
     */
    public void actionPerformed(ActionEvent e) {
        try {
            String domain = getSelectedHost();
            if (domain == null || domain.length() == 0) {
                // The same configured text serves as prompt and title; Cancel makes the dialog
                // return null, which the check below handles like an empty entry.
                domain = (String) JOptionPane.showInputDialog(null, ConfigManager.getInstance()
                        .getString("plexdomain.gui.enterdomain"),
                        ConfigManager.getInstance().getString("plexdomain.gui.enterdomain"),
                        JOptionPane.QUESTION_MESSAGE, null, null, "");
                if (domain == null || domain.length() == 0) {
                    JOptionPane.showMessageDialog(null, ConfigManager.getInstance().getString(
                            "plexdomain.gui.nodomain"), ConfigManager.getInstance().getString(
                            "plexdomain.gui.nodomain"), JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // Only a typed domain is trimmed; a selected host is used unchanged. An entry of
                // only spaces passes the check above, becomes empty here and then opens no page.
                domain = domain.trim();
            }
            if (domain != null && domain.length() > 0) {
                ConfigManager.getInstance().showDocument(DomainHelper.snapnames(domain));
            }
        } catch (Throwable t) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    "Failed to open browser for www.snapnames.com/orderForm.jsp", t);
        }
    }
}

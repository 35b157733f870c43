/*
 * Action that opens a registration dialog. Its name, tooltip, mnemonic and icon are set from
 * configuration in the constructor.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.gui.Registration;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * This class provides action to register tool
 * 
 * 
 */

public class RegistrationAction extends GenericAction {
    /**
     * Initializes action
     * 
     */
    public RegistrationAction() {
        setName(ConfigManager.getInstance().getString(
                "plexdomain.gui.registration"));
        setCommand("registration");
        setIcon(new ImageIcon(
                getClass()
                        .getResource(
                                "/toolbarButtonGraphics/general/History24.gif")));
        setToolTipText(ConfigManager.getInstance().getString(
                "plexdomain.gui.registrationDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "plexdomain.gui.registrationMnemonic"));
    }

  
    /**
     * 
     * @param e
     *            ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
       // There is no try/catch here, so any exception from building or showing the dialog
       // propagates to whoever invoked the action.
       new Registration().showDialog();
    }
}

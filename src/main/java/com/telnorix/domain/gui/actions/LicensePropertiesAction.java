/*
 * Action that builds a new LicenseFrame on each invocation and adds it to the application desktop
 * as an internal frame, reporting any failure through the error dispatcher.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.gui.LicenseFrame;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;

public class LicensePropertiesAction extends GenericAction {

    public LicensePropertiesAction() {
        setName(ConfigManager.getInstance().getString(
                "plexdomain.gui.license_properties"));
        setCommand("license_properties");
        // Name, tooltip and mnemonic are all read from the one license_properties key.
        setToolTipText(ConfigManager.getInstance().getString(
                "plexdomain.gui.license_properties"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "plexdomain.gui.license_properties"));
    }

    public void actionPerformed(ActionEvent event) {
        try {
            // A new frame is constructed per click and handed to addInternalFrame, and the action
            // keeps no reference to it.
            LicenseFrame frame = new LicenseFrame();
            DomainMain.getInstance().getDesktop().addInternalFrame(frame);
        } catch (Throwable e) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    getClass().getName() + ".actionPerformed failed", e);
        }
    }
}

/*
 * Action that asks the application's desktop to create the license frame. It has no try/catch, so
 * any exception from getInstance, getDesktop or createLicenseFrame reaches the caller of
 * actionPerformed.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;

public class LicenseAction extends GenericAction {

    public LicenseAction() {
        setName(ConfigManager.getInstance().getString(
                "plexdomain.gui.license"));
        setCommand("license");
        setToolTipText(ConfigManager.getInstance().getString(
                "plexdomain.gui.licenseDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "plexdomain.gui.licenseMnemonic"));
    }

    public void actionPerformed(ActionEvent event) {
        DomainMain.getInstance().getDesktop().createLicenseFrame();
    }
}

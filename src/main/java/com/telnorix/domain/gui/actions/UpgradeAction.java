/*
 * Starts an upgrade check through the application's desktop object when triggered, writing a debug
 * line first. The action is disabled at construction when JNLP is enabled and enabled otherwise,
 * and nothing here changes that later, since it listens for no events.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.license.LicenseManager;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;

public class UpgradeAction extends GenericAction {

    public UpgradeAction() {
        super();
        setName(ConfigManager.getInstance().getString("plexdomain.gui.upgrade"));
        setCommand("upgrade");
        setToolTipText(ConfigManager.getInstance().getString("plexdomain.gui.upgradeDesc"));
        setMnemonic(ConfigManager.getInstance().getChar("plexdomain.gui.upgradeMnemonic"));
        // Decided once, when the action is built; a later change in JNLP state is not picked up.
        setEnabled(!LicenseManager.isJnlpEnabled());
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // Written before the call, so the line appears even when the upgrade check throws.
            DomainMain.getInstance().debug("UpgradeAction checking upgrade...");
            DomainMain.getInstance().getDesktop().upgrade(true);
        } catch (Throwable ex) {
            DispatcherSupport.getInstance().fireErrorEvent("Failed to upgrade", ex);
        }
    }

}

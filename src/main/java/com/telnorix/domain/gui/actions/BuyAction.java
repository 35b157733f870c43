/*
 * Opens the product's purchase page in the browser through ConfigManager.showDocument.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class BuyAction extends GenericAction {
    public BuyAction() {
        super();
        setName(ConfigManager.getInstance().getString("plexdomain.gui.buy")); //$NON-NLS-1$
        setCommand("buy"); //$NON-NLS-1$
        setToolTipText(ConfigManager.getInstance().getString("plexdomain.gui.buyDesc")); //$NON-NLS-1$
        setMnemonic(ConfigManager.getInstance().getChar("plexdomain.gui.buyMnemonic")); //$NON-NLS-1$
        setIcon(new ImageIcon(getClass().getResource("/resources/images/shoppingcart.gif"))); //$NON-NLS-1$ 
    }

    public void actionPerformed(ActionEvent actionEvent) {
        try {
            // The address is fixed in code rather than read from configuration, and the false flag
            // is interpreted by showDocument; a launch failure becomes an error event.
            ConfigManager.getInstance().showDocument("http://www.vendor.example/software/product", false);
        } catch (Throwable e) {
            DispatcherSupport.getInstance().fireErrorEvent("Failed to launch browser", e);
        }
    }
}

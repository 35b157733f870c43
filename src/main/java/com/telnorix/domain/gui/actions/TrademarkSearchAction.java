/*
 * Follows the network connection state: the action registers with the dispatcher as a connection
 * listener, is enabled when an online event arrives and disabled on an offline one. Labels and
 * mnemonic come from configuration.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.event.NetConnectionEvent;
import com.telnorix.domain.event.NetConnectionListener;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;

public class TrademarkSearchAction extends GenericAction implements NetConnectionListener {

    public TrademarkSearchAction() {
        super();
        setName(ConfigManager.getInstance().getString("plexdomain.gui.trademarksearch"));
        setCommand("trademarksearch");
        setToolTipText(ConfigManager.getInstance().getString(
                "plexdomain.gui.trademarksearchDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "plexdomain.gui.trademarksearchMnemonic"));

        // Until the first connection event, the enabled state is not set anywhere in this class.
        DispatcherSupport.getInstance().addNetConnectionListener(this);
    }

    public void connectionChanged(NetConnectionEvent event) {
        switch (event.getType()) {
        case NetConnectionEvent.CONNECTION_ONLINE:
            setEnabled(true);
            break;
        case NetConnectionEvent.CONNECTION_OFFLINE:
            setEnabled(false);
            break;
        // Any other event type leaves the enabled state as it was.
        default:
            break;
        }
    }
    public synchronized void actionPerformed(ActionEvent e) {
        // does nothing
    }
}

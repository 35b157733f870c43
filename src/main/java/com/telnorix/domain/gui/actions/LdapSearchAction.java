/*
 * Action bound to F7 that shows an LDAP search panel, creating the panel on first use and reusing
 * it afterward. It listens for network connection changes: it enables itself when online and
 * disables itself when offline.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.event.NetConnectionEvent;
import com.telnorix.domain.event.NetConnectionListener;
import com.telnorix.domain.gui.LdapSearchPanel;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class LdapSearchAction extends GenericAction implements
        NetConnectionListener {
    /**
     * Created lazily by actionPerformed and then kept, so later invocations show the same panel
     * instance.
     */
    LdapSearchPanel panel;

    public LdapSearchAction() {
        setName(ConfigManager.getInstance().getString(
                "plexdomain.gui.ldapsearch"));
        setCommand("ldapsearch");
        setToolTipText(ConfigManager.getInstance().getString(
                "plexdomain.gui.ldapsearchDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "plexdomain.gui.ldapsearchMnemonic"));
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0));
        setIcon(new ImageIcon(getClass().getResource(
                "/resources/images/UserMagnify.gif")));
        // From this registration on, connection events drive the enabled state through
        // connectionChanged.
        DispatcherSupport.getInstance().addNetConnectionListener(this);

    }

    public void connectionChanged(NetConnectionEvent event) {
        // Online enables the action and offline disables it; any other type leaves the state
        // unchanged.
        switch (event.getType()) {
        case NetConnectionEvent.CONNECTION_ONLINE:
            setEnabled(true);
            break;
        case NetConnectionEvent.CONNECTION_OFFLINE:
            setEnabled(false);
            break;
        }
    }

    /**
     * Synchronized, so two concurrent invocations cannot both see panel as null and each build a
     * panel.
     */
    public synchronized void actionPerformed(ActionEvent event) {
        try {
            if (panel == null)
                panel = new LdapSearchPanel();
            panel.showDialog();
        } catch (Throwable e) {
            // The error message is prefixed with the runtime class name, so a subclass would
            // report under its own name.
            DispatcherSupport.getInstance().fireErrorEvent(
                    getClass().getName() + ".actionPerformed failed", e);
        }
    }
}

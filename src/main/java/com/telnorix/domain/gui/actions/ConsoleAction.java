/*
 * Asks the desktop of the DomainMain singleton to create a console frame.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class ConsoleAction extends GenericAction {
    public ConsoleAction() {
        super();
        setName(ConfigManager.getInstance().getString("plexdomain.gui.console")); //$NON-NLS-1$
        setCommand("console"); //$NON-NLS-1$
        setIcon(new ImageIcon(getClass().getResource(
                "/resources/images/Frame.gif"))); //$NON-NLS-1$ 
        setToolTipText(ConfigManager.getInstance().getString(
                "plexdomain.gui.consoleDesc")); //$NON-NLS-1$
        setMnemonic(ConfigManager.getInstance().getChar(
                "plexdomain.gui.consoleMnemonic")); //$NON-NLS-1$
    }

    public void actionPerformed(final ActionEvent actionEvent) {
        // No handler surrounds this call, so anything it throws goes back to whoever invoked the
        // action instead of becoming an error event.
        DomainMain.getInstance().getDesktop().createConsoleFrame();

    }
}

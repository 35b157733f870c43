/*
 * Defines the action that opens the About dialog, with its label, tooltip and mnemonic read from
 * ConfigManager and a bundled toolbar icon.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.gui.AboutDialog;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class AboutAction extends GenericAction {
    public AboutAction() {
        super();
        setName(ConfigManager.getInstance().getString("plexdomain.gui.about")); //$NON-NLS-1$
        setCommand("about"); //$NON-NLS-1$
        setIcon(new ImageIcon(
                getClass()
                        .getResource(
                                "/toolbarButtonGraphics/general/About24.gif"))); //$NON-NLS-1$
        // The tooltip is a message pattern filled with the product name and a version string, in
        // that argument order.
        setToolTipText(ConfigManager.getInstance().messageFormatWithKey(
                "plexdomain.gui.aboutDesc", new Object[] { //$NON-NLS-1$
                        "PlexDomain", "3.2.7" })); //$NON-NLS-1$
        setMnemonic(ConfigManager.getInstance().getChar(
                "plexdomain.gui.aboutMnemonic")); //$NON-NLS-1$
    }

    public void actionPerformed(final ActionEvent actionEvent) {
        // Constructing AboutDialog is the whole action; the instance is not kept.
        new AboutDialog();
    }
}

/*
 * Opens the tips dialog when triggered, with labels from configuration, an icon from the classpath
 * and an accelerator built from a fixed letter. Only the dialog's constructor is called on use; no
 * showDialog call follows, unlike the other dialog actions in this package.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.gui.TipsDialog;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * This class implements action to tips dialog.
 * 
 * 
 */
public class TipsAction extends GenericAction {

    public TipsAction() {
        super();
        setName(ConfigManager.getInstance().getString("plexdomain.gui.tips"));
        setCommand("tips");
        setIcon(new ImageIcon(getClass().getResource(
                "/toolbarButtonGraphics/general/TipOfTheDay24.gif")));
        setToolTipText(ConfigManager.getInstance().getString("plexdomain.gui.tipsDesc"));
        setMnemonic(ConfigManager.getInstance().getChar("plexdomain.gui.tipsMnemonic"));
        // The accelerator is the fixed letter 'T', not a configuration value like the mnemonic
        // above.
        setAccelerator('T');
    }

    public void actionPerformed(ActionEvent e) {
        try {
            new TipsDialog();
        } catch (Throwable ex) {
            // The error text is built from the runtime class name, so a subclass would report
            // under its own name.
            DispatcherSupport.getInstance().fireErrorEvent(
                    this.getClass().getName() + ".actionPerformed failed", ex);
        }
    }
}

/*
 * Action that opens a preferences dialog. The constructor labels it from configuration keys and
 * gives it an icon, and actionPerformed shows a new dialog on each invocation.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.gui.PreferencesDialog;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * This class provides action to run preferences dialog
 * 
 * 
 */

public class PreferencesAction extends GenericAction {
    /**
     * Initializes action
     * 
     */
    public PreferencesAction() {
        setName(ConfigManager.getInstance().getString(
                "plexdomain.gui.preferences"));
        setCommand("preferences");
        setIcon(new ImageIcon(
                getClass()
                        .getResource(
                                "/toolbarButtonGraphics/general/Preferences24.gif")));
        setToolTipText(ConfigManager.getInstance().getString(
                "plexdomain.gui.preferencesDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "plexdomain.gui.preferencesMnemonic"));
    }

    /**
     * This method is called to show preferences dialog
     * 
     * @param e
     *            ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
        try {
            // A new dialog per invocation means this action carries no dialog state from one
            // opening to the next.
            new PreferencesDialog().showDialog();
        } catch (Throwable error) {
            // The message is built from the runtime class name, so a subclass reports failures
            // under its own name.
            DispatcherSupport.getInstance().fireErrorEvent(
                    getClass().getName() + ".actionPerformed failed", error);
        }
    }
}

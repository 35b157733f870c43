/*
 * Action that opens a property editor by constructing a PropertyEditer. Its name, tooltip and
 * mnemonic are read from configuration, with an icon.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.gui.PropertyEditer;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * This class provides action to run property editor
 * 
 * 
 */

public class PropertiesAction extends GenericAction {
    /**
     * Initializes action
     * 
     */
    public PropertiesAction() {
        setName(ConfigManager.getInstance().getString(
                "plexdomain.gui.properties"));
        setCommand("properties");
        setIcon(new ImageIcon(
                getClass()
                        .getResource(
                                "/toolbarButtonGraphics/table/ColumnInsertAfter24.gif")));
        // The tooltip and the mnemonic read the same key as the name, not separate Desc and
        // Mnemonic keys.
        setToolTipText(ConfigManager.getInstance().getString(
                "plexdomain.gui.properties"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "plexdomain.gui.properties"));
    }

    /**
     * This method is called to show property editor
     * 
     * @param e
     *            ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
        try {
            // Only the constructor is called; this action neither keeps the instance nor calls a
            // show method on it.
            new PropertyEditer();
        } catch (Throwable error) {
            // Any throwable raised while the editor is built is reported under the runtime class
            // name instead of reaching the caller.
            DispatcherSupport.getInstance().fireErrorEvent(
                    getClass().getName() + ".actionPerformed failed", error);
        }
    }
}

/*
 * Opens a fresh TopSearchesDialog each time the action fires, with name, tooltip and mnemonic from
 * configuration and the icon from the classpath. Failures are reported through the dispatcher.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.gui.TopSearchesDialog;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * This class implements action for launching dialog for realtime top searches.
 * 
 * 
 */
public class TopSearchAction extends GenericAction  {

    public TopSearchAction() {
        super();
        setName(ConfigManager.getInstance().getString("plexdomain.gui.rtsearch"));
        setCommand("rtsearch");
        setIcon(new ImageIcon(getClass().getResource("/resources/images/GoalFlag.gif")));
        setToolTipText(ConfigManager.getInstance().getString("plexdomain.gui.rtsearchDesc"));
        setMnemonic(ConfigManager.getInstance().getChar("plexdomain.gui.rtsearchMnemonic"));
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // Any throwable, including one from the dialog's constructor, becomes a "TopSearch
            // failed" error event instead of reaching the Swing event thread.
            new TopSearchesDialog().showDialog();
        } catch (Throwable ex) {
            DispatcherSupport.getInstance().fireErrorEvent("TopSearch failed", ex);
        }
    }
}

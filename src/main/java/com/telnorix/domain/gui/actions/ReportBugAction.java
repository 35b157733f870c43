/*
 * Action that starts bug reporting through DomainMain. Its name, tooltip and mnemonic come from
 * configuration, and no icon is set.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;

/**
 * This class provides action to report a bug
 * 
 * 
 */

public class ReportBugAction extends GenericAction {
    /**
     * Initializes action
     * 
     */
    public ReportBugAction() {
        setName(ConfigManager.getInstance().getString(
                "plexdomain.gui.reportBug"));
        setCommand("reportBug");
        setToolTipText(ConfigManager.getInstance().getString(
                "plexdomain.gui.reportBugDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "plexdomain.gui.reportBugMnemonic"));
    }

    /**
     * This method is called to report a bug
     * 
     * @param e
     *            ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
        try {
            // The result of getInstance is discarded; the call is made before the static reportBug
            // runs.
            DomainMain.getInstance();
            DomainMain.reportBug();
        } catch (Throwable error) {
            // Any throwable is reported as an error event named after the runtime class instead of
            // reaching the caller.
            DispatcherSupport.getInstance().fireErrorEvent(
                    getClass().getName() + ".actionPerformed failed", error);
        }
    }
}

/*
 * Opens the batch scheduling panel for the domain manager given at construction, after first
 * calling the frame's updateDomainManager with null. Nothing here enables or disables the action,
 * since it registers for no events. Errors go to the dispatcher as error events.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.DomainManager;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.gui.DomainAnalysisFrame;
import com.telnorix.domain.gui.ScheduleBatchPanel;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * This class implements the action for scheduling batch jobs.
 * 
 * 
 */
public class ScheduleJobAction extends GenericAction {
    DomainAnalysisFrame frame;

    /**
     * Set only in the constructor and never replaced in this class, so every panel opened gets
     * this same manager.
     */
    DomainManager dMgr;

    public ScheduleJobAction(DomainAnalysisFrame frame, DomainManager dMgr) {
        super();
        this.frame = frame;
        this.dMgr = dMgr;
        setName(ConfigManager.getInstance().getString("plexdomain.gui.schedulebatch"));
        setCommand("schedulebatch");
        setToolTipText(ConfigManager.getInstance().getString("plexdomain.gui.schedulebatchDesc"));
        setMnemonic(ConfigManager.getInstance().getChar("plexdomain.gui.schedulebatchMnemonic"));
        setIcon(new ImageIcon(getClass().getResource("/resources/images/ClockGo.gif")));
    }

    public void actionPerformed(ActionEvent e) {
        try {
            if (frame != null) {
                // Called with null, before the panel is created; skipped when no frame was given.
                frame.updateDomainManager(null);
            }
            new ScheduleBatchPanel(dMgr).showDialog();
        } catch (Throwable ex) {
            DispatcherSupport.getInstance().fireErrorEvent("Failed to schedule", ex);
        }
    }

}

/*
 * Shows DomainStatsPanel as a dialog when triggered, building a fresh panel each time and passing
 * it no domain or selection. Labels come from configuration and the icon from the classpath, and
 * failures reach the dispatcher.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.gui.DomainStatsPanel;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * This class implements action to show stats.
 * 
 * 
 */
public class StatsAction extends GenericAction  {

    public StatsAction() {
        super();
        setName(ConfigManager.getInstance().getString("plexdomain.gui.stats"));
        setCommand("stats");
        // getResource returns null when the image is absent from the classpath, and ImageIcon then
        // throws, so the constructor itself fails.
        setIcon(new ImageIcon(getClass().getResource("/resources/images/BarGraph.gif")));
        setToolTipText(ConfigManager.getInstance().getString("plexdomain.gui.statsDesc"));
        setMnemonic(ConfigManager.getInstance().getChar("plexdomain.gui.statsMnemonic"));
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // Any throwable from building or showing the panel becomes a "Stats failed" error
            // event instead of reaching the event thread.
            new DomainStatsPanel().showDialog();
        } catch (Throwable ex) {
            DispatcherSupport.getInstance().fireErrorEvent("Stats failed", ex);
        }
    }
}

package com.telnorix.domain.gui;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.event.DispatcherSupport;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * This class updates look & feel of java application for supporting theme.
 */
public class LnFUpdater {
	protected JMenu themesMenu;
    protected String lnf;

    LnFUpdater(JMenu themesMenu) {
        this.themesMenu = themesMenu;
        this.lnf = "javax.swing.plaf.metal.MetalLookAndFeel";
    }

    /**
     * Does nothing for null or the current class name, so repeating a selection does not reset the
     * UI.
     */
    void update(String lnfClassName) {
        if (lnfClassName != null && !lnfClassName.equals(lnf)) {
            this.lnf = lnfClassName;
            // Disable menu item(s) not allowed.
            // NOTE: Java(TM) Look and Feel (aka Metal) is happy with all
            // of them!
            boolean allThemesAvailable = "javax.swing.plaf.metal.MetalLookAndFeel"
                    .equals(lnf);

            // Check each menu item of menu component.
            for (int i = 0; i < themesMenu.getItemCount(); i++) {
                if (themesMenu.getItem(i) instanceof JMenuItem)
                    themesMenu.getItem(i).setEnabled(allThemesAvailable);
                // Set the look and feel.
                try {
                    UIManager.setLookAndFeel(lnf);
                    SwingUtilities.updateComponentTreeUI(DomainMain.getInstance().getFrame());
                } catch (Throwable e) {
                    DispatcherSupport.getInstance().fireErrorEvent(getClass().getName() + ".update failed",
                           e);
                }
            }
        }
    }
}

/*
 * Opens CrawlDirPanel as a dialog, with the crawl job label, tooltip, mnemonic and web icon.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.gui.CrawlDirPanel;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class CrawlDirAction extends GenericAction {
    public CrawlDirAction() {
        super();
        setName(ConfigManager.getInstance().getString("plexdomain.gui.crawljob")); //$NON-NLS-1$
        setCommand("crawljob"); //$NON-NLS-1$
        setIcon(new ImageIcon(getClass().getResource(
                "/resources/images/web.gif"))); //$NON-NLS-1$ 
        setToolTipText(ConfigManager.getInstance().getString("plexdomain.gui.crawljobDesc")); //$NON-NLS-1$
        setMnemonic(ConfigManager.getInstance().getChar("plexdomain.gui.crawljobMnemonic")); //$NON-NLS-1$
    }

    public void actionPerformed(final ActionEvent actionEvent) {
        try {
            // The panel is built with null and shown at once; anything thrown is reported as a
            // scheduling failure through the dispatcher.
            new CrawlDirPanel(null).showDialog();
        } catch (Throwable e) {
            DispatcherSupport.getInstance().fireErrorEvent("Failed to schedule job", e); //$NON-NLS-1$
        }
    }
}

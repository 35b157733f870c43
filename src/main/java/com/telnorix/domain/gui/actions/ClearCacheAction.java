/*
 * Empties both caches held by DomainMain, the general cache and the whois cache, and binds the
 * action to the T accelerator.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class ClearCacheAction extends GenericAction {
    public ClearCacheAction() {
        super();
        setName(ConfigManager.getInstance().getString("plexdomain.gui.clearcache")); //$NON-NLS-1$
        setCommand("clearcache"); //$NON-NLS-1$
        setIcon(new ImageIcon(
                getClass()
                        .getResource(
                                "/toolbarButtonGraphics/general/Delete24.gif"))); //$NON-NLS-1$
        setToolTipText(ConfigManager.getInstance().getString("plexdomain.gui.clearcacheDesc")); //$NON-NLS-1$
        setMnemonic(ConfigManager.getInstance().getChar("plexdomain.gui.clearcacheMnemonic")); //$NON-NLS-1$
        setAccelerator('T');
    }

    public void actionPerformed(final ActionEvent actionEvent) {
        try {
            // The caches are cleared in this order; if clearing the first throws, the whois cache
            // is left untouched and the error is reported.
            DomainMain.getInstance().getCache().clear();
            DomainMain.getInstance().getWhoisCache().clear();
        } catch (Throwable e) {
            // getClass().getName() gives the runtime class, so a subclass would appear in the
            // message under its own name.
            DispatcherSupport.getInstance().fireErrorEvent(
                    getClass().getName() + ".actionPerformed failed", e); //$NON-NLS-1$
        }
    }
}

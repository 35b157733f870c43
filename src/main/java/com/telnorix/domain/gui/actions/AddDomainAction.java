/*
 * Opens EditDomainPanel, prefilled from the currently selected domain when there is one, and adds
 * the edited entry to the DomainManager. After adding, it asks the analysis frame to refresh from
 * the manager so the new entry is shown.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.DomainEntry;
import com.telnorix.domain.DomainManager;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.gui.DomainAnalysisFrame;
import com.telnorix.domain.gui.EditDomainPanel;
import com.telnorix.domain.util.ConfigManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class AddDomainAction extends DomainSelectionAction {
    /**
     * Either field may be null; actionPerformed then skips adding or refreshing.
     */
    DomainManager mgr;
    DomainAnalysisFrame frame;

    public AddDomainAction(final DomainAnalysisFrame frame,
            final DomainManager mgr) {
        super(false);
        this.frame = frame;
        this.mgr = mgr;
        setName(ConfigManager.getInstance().getString(
                "plexdomain.gui.adddomain")); //$NON-NLS-1$
        setCommand("adddomain"); //$NON-NLS-1$
        setToolTipText(ConfigManager.getInstance().getString(
                "plexdomain.gui.adddomainDesc")); //$NON-NLS-1$
        setMnemonic(ConfigManager.getInstance().getChar(
                "plexdomain.gui.adddomainMnemonic")); //$NON-NLS-1$
        setIcon(new ImageIcon(
                getClass()
                        .getResource(
                                "/toolbarButtonGraphics/table/RowInsertAfter24.gif"))); //$NON-NLS-1$ 
    }

    public void actionPerformed(final ActionEvent actionEvent) {
        try {
            // With no selection the panel starts from a null domain, status -1 and date -1, so the
            // dialog opens blank rather than failing.
            final DomainEntry de = getSelectedDomain();
            final String domain = de != null ? de.getDomain() : null;
            final int status = de != null ? de.getStatus() : -1;
            final long date = de != null ? de.getDate() : -1L;
            final DomainEntry entry = new EditDomainPanel(domain, status, date)
                    .showDialog();

            // A null result from showDialog adds nothing; the frame refresh runs only after an
            // add.
            if (entry != null && this.mgr != null) {
                this.mgr.add(entry, false);
                if (this.frame != null) {
                    this.frame.updateDomainManager(this.mgr);
                }
            }
        } catch (Throwable e) {
            // Any failure from the dialog, the add or the refresh is reported through the
            // dispatcher instead of reaching Swing.
            DispatcherSupport.getInstance().fireErrorEvent(
                    "Failed to add domains", e);
        }
    }
}

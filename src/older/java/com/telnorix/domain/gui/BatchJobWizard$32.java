/*
 * Opens the list whose name is selected in dlist: the name is resolved through
 * DomainManagerFactory, and the manager's config picks the view, either a desktop analysis frame
 * of kind 1, 2 or 0 or an AvailableDomainWizard dialog. Any failure is reported together with the
 * name.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.DomainManager;
import com.telnorix.domain.DomainManagerFactory;
import com.telnorix.domain.event.DispatcherSupport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JList;

class BatchJobWizard$32 implements ActionListener {
    private final JList dlist;
    private final BatchJobWizard.ResultsPage page;

    BatchJobWizard$32(BatchJobWizard.ResultsPage resultsPage, JList dlist) {
        this.page = resultsPage;
        this.dlist = dlist;
    }

    public void actionPerformed(ActionEvent event) {
        String name = (String) this.dlist.getSelectedValue();
        // With nothing selected, the listener returns without firing an error event.
        if (name == null)
            return;
        try {
            DomainManager manager = DomainManagerFactory
                    .getDomainManager(name);

            // The deleted-list flag is tested first, so it wins over any domain type.
            if (manager.getConfig().isDeletedList()) {
                DomainMain.getInstance().getDesktop().createAnalysisFrame(1,
                        manager, true, 0);
            } else if (manager.getConfig().getDomainType() == -1) {
                new AvailableDomainWizard(manager, true, false)
                                .showDialog();
            } else if ((manager.getConfig().getDomainType() == 7)
                    || (manager.getConfig().getDomainType() == 8)) {
                DomainMain.getInstance().getDesktop().createAnalysisFrame(2,
                        manager, true, 0);

            } else {
                DomainMain.getInstance().getDesktop().createAnalysisFrame(0,
                        manager, true, 0);
            }
        } catch (Throwable t) {
            // Throwable is caught, so errors as well as exceptions from the lookup or from opening
            // a frame become an error event instead of escaping the listener.
            DispatcherSupport.getInstance().fireErrorEvent(
                            new StringBuffer().append("Failed to open ")
                                    .append(name).toString(), t);
        }
    }
}

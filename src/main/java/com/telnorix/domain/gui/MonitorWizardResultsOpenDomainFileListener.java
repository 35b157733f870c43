/*
 * Opens a previously processed domain list chosen on the results page, loading it through the
 * domain manager factory and choosing the view from its config. Deleted lists are checked first,
 * type -1 opens in the available-domain wizard, types 7 and 8 share one analysis frame kind, and
 * all other types use the default kind.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.DomainManager;
import com.telnorix.domain.DomainManagerFactory;
import com.telnorix.domain.event.DispatcherSupport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JList;

/**
 * open existing definition
 */
class MonitorWizardResultsOpenDomainFileListener
        implements ActionListener {
    private final JList dlist;
    private final MonitorWizard.ResultsPage page;

    MonitorWizardResultsOpenDomainFileListener(MonitorWizard.ResultsPage page, JList dlist) {
        this.page = page;
        this.dlist = dlist;
    }

    public void actionPerformed(ActionEvent e) {
        String fileName = (String) dlist.getSelectedValue();
        // Unlike the intro page, having nothing selected simply returns with no error, even when
        // the list holds one entry.
        if (fileName == null) {
            return;
        }
        try {
            DomainManager manager =
              DomainManagerFactory.getDomainManager(fileName);
            if (manager.getConfig().isDeletedList()) {
                DomainMain.getInstance().getDesktop().createAnalysisFrame(
                        1, manager, true, 0);
            } else if (manager.getConfig().getDomainType() == -1) {
                // The available-domain wizard gets its two flags in the opposite order from the
                // intro page's listener.
                AvailableDomainWizard wizard =
                  new AvailableDomainWizard(manager, true, false);
                wizard.showDialog();
            } else if (manager.getConfig().getDomainType() == 7
                    || manager.getConfig().getDomainType() == 8) {

                DomainMain.getInstance().getDesktop().createAnalysisFrame(
                        2, manager, true, 0);
            } else {
                DomainMain.getInstance().getDesktop().createAnalysisFrame(
                        0, manager, true, 0);
            }
        } catch (Throwable err) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    "Failed to open " + fileName, err);
        }
    }
}

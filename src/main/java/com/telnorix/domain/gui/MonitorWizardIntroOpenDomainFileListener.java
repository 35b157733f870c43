/*
 * Opens a previously processed domain list chosen on the intro page, in a view picked from the
 * list's config. It reads the file name from the list, loads the list through the domain manager
 * factory, and then either opens an analysis frame or reopens the list in the available-domain
 * wizard.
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
class MonitorWizardIntroOpenDomainFileListener
        implements ActionListener {
    private final JList dlist;
    private final MonitorWizard.IntroPage page;

    MonitorWizardIntroOpenDomainFileListener(MonitorWizard.IntroPage page, JList dlist) {
        this.page = page;
        this.dlist = dlist;
    }

    public void actionPerformed(ActionEvent e) {
        // With nothing selected, a list with a single entry counts as selected; for example, one
        // stored list opens directly, while two entries or none give "No file selected".
        String fileName = (String) dlist.getSelectedValue();
        if (fileName == null) {
            if (dlist.getModel().getSize() == 1) {
                fileName = (String) dlist.getModel().getElementAt(0);
            } else {
                DispatcherSupport.getInstance().fireErrorEvent(
                        "No file selected", null);
                return;
            }
        }
        try {
            DomainManager manager =
              DomainManagerFactory.getDomainManager(fileName);
            // Deleted lists are checked first, so they get frame kind 1 whatever their domain
            // type.
            if (manager.getConfig().isDeletedList()) {
                DomainMain.getInstance().getDesktop().createAnalysisFrame(
                        1, manager, true, 0);
            } else if (manager.getConfig().getDomainType() == -1) {
                AvailableDomainWizard wizard =
                  new AvailableDomainWizard(manager, false, true);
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
            // Failures while loading or opening are reported with the file name instead of
            // propagating out of the listener.
            DispatcherSupport.getInstance().fireErrorEvent(
                    "Failed to open " + fileName, err);
        }
    }
}

/*
 * Opens the domain file selected in the results page's list. It loads the file through
 * DomainManagerFactory and picks a view from the loaded configuration. Deleted lists open in frame
 * kind 1. Domain type -1 opens AvailableDomainWizard instead of a frame, types 7 and 8 use frame
 * kind 2, and every other type uses frame kind 0. Load or open errors are reported with the file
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

class BatchJobWizardOpenDomainFileListener implements ActionListener {
    private final JList dlist;
    private final BatchJobWizard.ResultsPage page;

    BatchJobWizardOpenDomainFileListener(BatchJobWizard.ResultsPage page, JList dlist) {
        this.page = page;
        this.dlist = dlist;
    }

    public void actionPerformed(ActionEvent e) {
        String filename = (String) dlist.getSelectedValue();
        // With no selection the click does nothing and no error is shown.
        if (filename == null) {
            return;
        }
        try {
            DomainManager analysis = DomainManagerFactory.getDomainManager(filename);
            // The deleted-list check comes first, so a deleted list opens in frame kind 1 whatever
            // its domain type.
            if (analysis.getConfig().isDeletedList()) {
                DomainMain.getInstance().getDesktop().createAnalysisFrame(
                        1, analysis,
                        true, 0);
            } else {
                if (analysis.getConfig().getDomainType() == -1) {
                    // domain type -1 reopens the wizard
                    new AvailableDomainWizard(analysis, true, false).showDialog();
                } else if (analysis.getConfig().getDomainType() == 7 ||
                        analysis.getConfig().getDomainType() == 8) {
                    DomainMain.getInstance().getDesktop().createAnalysisFrame(
                            2, analysis,
                            true, 0);
                } else {
                    DomainMain.getInstance().getDesktop().createAnalysisFrame(
                            0, analysis,
                            true, 0);
                }
            }
        } catch (Throwable ex) {
            // Catching Throwable also keeps runtime errors from the factory or desktop off the
            // event thread.
            DispatcherSupport.getInstance().fireErrorEvent(
                    "Failed to open " + filename, ex);
        }
    }
}

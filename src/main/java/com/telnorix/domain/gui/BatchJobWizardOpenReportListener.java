/*
 * Shows the HTML report chosen in the results page's report list in an 800x600 internal frame on
 * the main desktop. When nothing is selected, the list's only entry is used, if it has exactly
 * one. A missing file or an open failure is reported through the error dispatcher.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.event.DispatcherSupport;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JList;

class BatchJobWizardOpenReportListener implements ActionListener {
    private final JList dlist;
    private final JList rlist;
    private final BatchJobWizard.ResultsPage page;

    BatchJobWizardOpenReportListener(BatchJobWizard.ResultsPage page, JList dlist, JList rlist) {
        this.page = page;
        this.dlist = dlist;
        this.rlist = rlist;
    }

    public void actionPerformed(ActionEvent e) {
        String filename = (String) rlist.getSelectedValue();
        // With nothing selected, proceed only when the report list holds exactly one entry.
        if (filename == null) {
            if (rlist.getModel().getSize() == 1) {
                filename = (String) rlist.getModel().getElementAt(0);
            } else {
                // The error is fired with a null cause because there is no exception to attach.
                DispatcherSupport.getInstance().fireErrorEvent("No file selected", null);
                return;
            }
        }
        File f = new File(filename);
        try {
            // A missing file is reported with its absolute path, so a relative list entry shows
            // where it was looked for.
            if (!f.exists()) {
                DispatcherSupport.getInstance().fireErrorEvent(
                        "No such file " + f.getAbsolutePath(), null);
                return;
            }
            HtmlViewer viewer = new HtmlViewer(filename);
            // The page is loaded from the file's URL rather than from the bare name passed to the
            // constructor.
            viewer.setPage(f.toURL());
            viewer.setSize(new Dimension(800, 600));
            // Both the size and the preferred size are set, so the frame opens at 800x600
            // whichever one the desktop honours.
            viewer.setPreferredSize(new Dimension(800, 600));
            DomainMain.getInstance().getDesktop().addInternalFrame(viewer);

        } catch (Throwable ex) {
            DispatcherSupport.getInstance().fireErrorEvent("Failed to open " + f,
                    ex);
        }
    }
}

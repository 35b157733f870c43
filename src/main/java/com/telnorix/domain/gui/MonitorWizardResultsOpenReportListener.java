/*
 * Opens a report file named on the wizard's results page in an HTML viewer inside the program's
 * desktop. The name comes from the selection in rlist, or from the only entry when nothing is
 * selected and the list holds exactly one. With no usable name, a missing file, or any failure
 * while building the viewer, it sends an error event instead of opening anything.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.event.DispatcherSupport;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JList;

/**
 * open existing report
 */
class MonitorWizardResultsOpenReportListener
        implements ActionListener {
    private final JList dlist;
    private final JList rlist;
    private final MonitorWizard.ResultsPage page;

    MonitorWizardResultsOpenReportListener(MonitorWizard.ResultsPage page, JList dlist, JList rlist) {
        this.page = page;
        this.dlist = dlist;
        this.rlist = rlist;
    }

    /**
     * With no selection, a single-entry report list supplies its only name.
     */
    public void actionPerformed(ActionEvent e) {
        // The list entry is used as a file path as it stands, so a relative name resolves against
        // the working directory.
        String fileName = (String) rlist.getSelectedValue();
        if (fileName == null) {
            if (rlist.getModel().getSize() == 1) {
                fileName = (String) rlist.getModel().getElementAt(0);
            } else {
                DispatcherSupport.getInstance().fireErrorEvent(
                        "No file selected", null);
                return;
            }
        }
        File f = new File(fileName);
        try {
            // Checked first so a missing file gives a clear message instead of a viewer failure.
            if (!f.exists()) {
                DispatcherSupport.getInstance().fireErrorEvent(
                        "No such file " + f.getAbsolutePath(), null);
                return;
            }

            HtmlViewer frame = new HtmlViewer(fileName);
            frame.setPage(f.toURL());
            frame.setSize(new Dimension(800, 600));
            frame.setPreferredSize(new Dimension(800, 600));
            DomainMain.getInstance().getDesktop().addInternalFrame(frame);

        } catch (Throwable err) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    "Failed to open " + f, err);
        }
    }
}

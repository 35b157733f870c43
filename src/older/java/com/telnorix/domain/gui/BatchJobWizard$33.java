/*
 * Opens a results file from rlist as an 800 by 600 HtmlViewer internal frame on the main desktop.
 * The path string comes from the selected entry or, when nothing is selected, from the list's only
 * entry. A missing file or anything thrown while opening is reported through DispatcherSupport and
 * no viewer is added.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.event.DispatcherSupport;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JList;

class BatchJobWizard$33 implements ActionListener {
    private final JList dlist;
    private final JList rlist;
    private final BatchJobWizard.ResultsPage page;

    BatchJobWizard$33(BatchJobWizard.ResultsPage resultsPage, JList dlist,
            JList rlist) {
        this.page = resultsPage;
        this.dlist = dlist;
        this.rlist = rlist;
    }

    public void actionPerformed(ActionEvent event) {
        String path = (String) this.rlist.getSelectedValue();
        // With no selection, opening proceeds only when rlist holds exactly one entry; the
        // fallback path then reads entry 0 from rlist.
        if (path == null)
            if (this.rlist.getModel().getSize() != 1) {
                // The cause is null here because nothing was thrown; the message alone explains
                // the failure.
                DispatcherSupport.getInstance().fireErrorEvent(
                        "No file selected", null);

                return;
            } else {
                path = (String) this.rlist.getModel().getElementAt(0);
            }
        // A relative path resolves against the process working directory, and the not-found
        // message shows the resolved absolute path.
        File file = new File(path);
        try {
            // Existence is checked before the viewer is built, so no frame is created for a
            // missing file.
            if (!file.exists()) {
                DispatcherSupport.getInstance().fireErrorEvent(
                        new StringBuffer().append("No such file ").append(
                                file.getAbsolutePath()).toString(), null);

                return;
            }
            HtmlViewer htmlViewer = new HtmlViewer(path);
            // The viewer gets the raw path string in its constructor but loads its page through
            // the file's URL form.
            htmlViewer.setPage(file.toURL());
            htmlViewer.setSize(new Dimension(800, 600));
            htmlViewer.setPreferredSize(new Dimension(800, 600));
            DomainMain.getInstance().getDesktop().addInternalFrame(
                    htmlViewer);
        } catch (Throwable t) {
            // Throwable is caught, so failures from URL conversion, page loading or desktop
            // insertion all become a single error event naming the file.
            DispatcherSupport.getInstance().fireErrorEvent(
                    new StringBuffer().append("Failed to open ").append(
                            file).toString(), t);
        }
    }
}

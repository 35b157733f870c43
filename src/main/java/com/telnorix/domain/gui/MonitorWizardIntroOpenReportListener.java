/*
 * Opens a stored report from the intro page in an HTML viewer, which is added to the desktop as an
 * internal frame.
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
class MonitorWizardIntroOpenReportListener
        implements ActionListener {
    private final JList rlist;
    private final MonitorWizard.IntroPage page;

    MonitorWizardIntroOpenReportListener(MonitorWizard.IntroPage page, JList rlist) {
        this.page = page;
        this.rlist = rlist;
    }

    public void actionPerformed(ActionEvent e) {
        // As with domain files, a lone entry is used when nothing is selected; otherwise the
        // action stops with an error event.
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
        // The file is checked before the viewer is built, so a missing report gives its absolute
        // path in the error.
        if (!f.exists()) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    "No such file " + f.getAbsolutePath(), null);
            return;
        }
        try {
            HtmlViewer frame = new HtmlViewer(fileName);
            frame.setPage(f.toURL());
            // Both size and preferred size are set to 800 by 600.
            frame.setSize(new Dimension(800, 600));
            frame.setPreferredSize(new Dimension(800, 600));
            DomainMain.getInstance().getDesktop().addInternalFrame(frame);

        } catch (Throwable err) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    "Failed to open " + f, err);
        }
    }
}

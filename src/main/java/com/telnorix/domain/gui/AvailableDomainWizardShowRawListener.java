/*
 * Action listener that shows the raw text held by the wizard's info object in a plain-text
 * HtmlViewer inside an information dialog titled with the domain.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.event.DispatcherSupport;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class AvailableDomainWizardShowRawListener implements ActionListener {
   private final AvailableDomainWizard.WhoisPanel panel;

   AvailableDomainWizardShowRawListener(AvailableDomainWizard.WhoisPanel panel) {
      this.panel = panel;
   }

   public void actionPerformed(ActionEvent event) {
      try {
         // Nothing is shown when info is null or its raw text is null or empty; the checks run
         // left to right, so getRaw() is never called on a null info.
         if (this.panel.wizard.info != null && this.panel.wizard.info.getRaw() != null && this.panel.wizard.info.getRaw().length() > 0) {
            HtmlViewer viewer = new HtmlViewer(this.panel.wizard.info.getDomain());
            viewer.setMimeType("text/plain");
            viewer.setTextContent(this.panel.wizard.info.getRaw());
            // Both size and preferred size are 800x600, because the option pane lays out its
            // message by preferred size.
            viewer.setSize(new Dimension(800, 600));
            viewer.setPreferredSize(new Dimension(800, 600));
            // Message type 1 is INFORMATION_MESSAGE; the dialog blocks until closed.
            JOptionPane.showMessageDialog(null, viewer, this.panel.wizard.info.getDomain(), 1);
         }
      } catch (Exception e) {
         DispatcherSupport.getInstance().fireErrorEvent("Failed to show raw", e);
      }

   }
}

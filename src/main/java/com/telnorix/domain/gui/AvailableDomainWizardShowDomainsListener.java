/*
 * Action listener on the results page that opens a second AvailableDomainWizard over the same
 * domain manager, passing false for both flags where the jobs panel passes true. Failures become
 * error events.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.event.DispatcherSupport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AvailableDomainWizardShowDomainsListener implements ActionListener {
   private final AvailableDomainWizard.ResultsPage page;

   AvailableDomainWizardShowDomainsListener(AvailableDomainWizard.ResultsPage page) {
      this.page = page;
   }

   public void actionPerformed(ActionEvent event) {
      try {
         AvailableDomainWizard wizard = new AvailableDomainWizard(this.page.wizard.dMgr, false, false);
         wizard.showDialog();
      } catch (Exception e) {
         DispatcherSupport.getInstance().fireErrorEvent("Failed to show available domains", e);
      }

   }
}

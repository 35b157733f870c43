/*
 * Action listener that, like the all-domains one, hands a WhoisSelectedTask to the wizard's static
 * thread pool so the search runs off the event thread. Errors from allocating the thread become
 * error events.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.event.DispatcherSupport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AvailableDomainWizardWhoisSelectedListener implements ActionListener {
   final AvailableDomainWizard.WhoisPanel panel;

   AvailableDomainWizardWhoisSelectedListener(AvailableDomainWizard.WhoisPanel panel) {
      this.panel = panel;
   }

   public void actionPerformed(ActionEvent event) {
      try {
         AvailableDomainWizard.tpool.allocateThread(new AvailableDomainWizardWhoisSelectedTask(this));
      } catch (Exception e) {
         DispatcherSupport.getInstance().fireErrorEvent("Failed to search", e);
      }

   }
}

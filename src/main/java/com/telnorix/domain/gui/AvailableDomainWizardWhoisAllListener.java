/*
 * Action listener that starts the search off the event thread by handing a WhoisAllTask to the
 * wizard's static thread pool. The panel field is package-visible so the task can reach it.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.event.DispatcherSupport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AvailableDomainWizardWhoisAllListener implements ActionListener {
   final AvailableDomainWizard.WhoisPanel panel;

   AvailableDomainWizardWhoisAllListener(AvailableDomainWizard.WhoisPanel panel) {
      this.panel = panel;
   }

   public void actionPerformed(ActionEvent event) {
      try {
         AvailableDomainWizard.tpool.allocateThread(new AvailableDomainWizardWhoisAllTask(this));
      } catch (Exception e) {
         DispatcherSupport.getInstance().fireErrorEvent("Failed to search", e);
      }

   }
}

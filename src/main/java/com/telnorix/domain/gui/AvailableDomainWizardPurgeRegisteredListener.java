/*
 * Action listener that asks the wizard's domain manager to purge registered domains. Any exception
 * becomes an error event through the dispatcher instead of reaching the event thread.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.event.DispatcherSupport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AvailableDomainWizardPurgeRegisteredListener implements ActionListener {
   private final AvailableDomainWizard.WhoisPanel panel;

   AvailableDomainWizardPurgeRegisteredListener(AvailableDomainWizard.WhoisPanel panel) {
      this.panel = panel;
   }

   public void actionPerformed(ActionEvent event) {
      try {
         this.panel.wizard.dMgr.purgeRegistered();
      } catch (Exception e) {
         DispatcherSupport.getInstance().fireErrorEvent("Failed to purge registered domains", e);
      }

   }
}

/*
 * Handles the delete-all action on the WHOIS panel by clearing the wizard's domain manager and
 * then rebuilding the panel's table to match the emptied list.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.event.DispatcherSupport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AvailableDomainWizardDeleteAllListener implements ActionListener {
   private final AvailableDomainWizard.WhoisPanel panel;

   AvailableDomainWizardDeleteAllListener(AvailableDomainWizard.WhoisPanel panel) {
      this.panel = panel;
   }

   public void actionPerformed(ActionEvent event) {
      try {
         this.panel.wizard.dMgr.clear();
         this.panel.wizard.whoisPanel.addTable();
      } catch (Exception e) {
         DispatcherSupport.getInstance().fireErrorEvent("Failed to delete", e);
      }

   }
}

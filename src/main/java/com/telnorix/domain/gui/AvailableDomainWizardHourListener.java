/*
 * Action listener for the recurring panel's hour control; every action only asks the wizard to
 * update itself and ignores the event's details.
 */
package com.telnorix.domain.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AvailableDomainWizardHourListener implements ActionListener {
   private final AvailableDomainWizard.RecurringPanel panel;

   AvailableDomainWizardHourListener(AvailableDomainWizard.RecurringPanel panel) {
      this.panel = panel;
   }

   public void actionPerformed(ActionEvent event) {
      this.panel.wizard.update();
   }
}

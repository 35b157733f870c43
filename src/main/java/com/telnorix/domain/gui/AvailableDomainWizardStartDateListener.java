/*
 * Change listener on the time panel's start-date control that reads the time of the wizard's
 * startDueDateM date whenever that control changes.
 */
package com.telnorix.domain.gui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class AvailableDomainWizardStartDateListener implements ChangeListener {
   private final AvailableDomainWizard.TimePanel panel;

   AvailableDomainWizardStartDateListener(AvailableDomainWizard.TimePanel panel) {
      this.panel = panel;
   }

   public void stateChanged(ChangeEvent event) {
      this.panel.wizard.startDueDateM.getDate().getTime();
   }
}

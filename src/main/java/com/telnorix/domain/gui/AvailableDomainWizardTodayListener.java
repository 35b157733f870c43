/*
 * Action listener that sets the wizard's startDueDateS control to the current moment, time of day
 * included, from a Date built at click time.
 */
package com.telnorix.domain.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

class AvailableDomainWizardTodayListener implements ActionListener {
   private final AvailableDomainWizard.TimePanel panel;

   AvailableDomainWizardTodayListener(AvailableDomainWizard.TimePanel panel) {
      this.panel = panel;
   }

   public void actionPerformed(ActionEvent event) {
      this.panel.wizard.startDueDateS.setValue(new Date());
   }
}

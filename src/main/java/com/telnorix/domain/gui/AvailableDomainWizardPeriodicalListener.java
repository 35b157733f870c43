/*
 * Item listener that, like the once listener, calls the wizard's update() on every item event, for
 * selection and deselection alike.
 */
package com.telnorix.domain.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class AvailableDomainWizardPeriodicalListener implements ItemListener {
   private final AvailableDomainWizard.TimePanel panel;

   AvailableDomainWizardPeriodicalListener(AvailableDomainWizard.TimePanel panel) {
      this.panel = panel;
   }

   public void itemStateChanged(ItemEvent event) {
      this.panel.wizard.update();
   }
}

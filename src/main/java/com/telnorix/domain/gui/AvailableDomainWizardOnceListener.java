/*
 * Item listener that calls the owning wizard's update() on every item event, so a select and a
 * deselect of its control each cause one call.
 */
package com.telnorix.domain.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class AvailableDomainWizardOnceListener implements ItemListener {
   private final AvailableDomainWizard.TimePanel panel;

   AvailableDomainWizardOnceListener(AvailableDomainWizard.TimePanel panel) {
      this.panel = panel;
   }

   public void itemStateChanged(ItemEvent event) {
      this.panel.wizard.update();
   }
}

package com.telnorix.domain.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Any item change on this time panel checkbox makes the wizard recompute its state.
 */
class AvailableDomainWizard$9 implements ItemListener {
   private final AvailableDomainWizard.TimePanel panel;

   AvailableDomainWizard$9(AvailableDomainWizard.TimePanel panel) {
      this.panel = panel;
   }

   public void itemStateChanged(ItemEvent event) {
      this.panel.this$0.update();
   }
}

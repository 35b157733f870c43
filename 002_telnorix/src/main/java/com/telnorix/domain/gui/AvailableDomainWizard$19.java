package com.telnorix.domain.gui;

/**
 * Wraps _addTable as a Runnable so the table rebuild can be scheduled as a task.
 */
class AvailableDomainWizard$19 implements Runnable {
   private final AvailableDomainWizard.WhoisPanel panel;

   AvailableDomainWizard$19(AvailableDomainWizard.WhoisPanel panel) {
      this.panel = panel;
   }

   public void run() {
      this.panel._addTable();
   }
}

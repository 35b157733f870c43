/*
 * Runnable that, when run, has the WHOIS panel rebuild its table by calling its _addTable method.
 */
package com.telnorix.domain.gui;

class AvailableDomainWizardAddTableTask implements Runnable {
   private final AvailableDomainWizard.WhoisPanel panel;

   AvailableDomainWizardAddTableTask(AvailableDomainWizard.WhoisPanel panel) {
      this.panel = panel;
   }

   public void run() {
      this.panel._addTable();
   }
}

/*
 * Runnable run on a pool thread that builds the wizard's SearchProgress with true and stores it in
 * the panel's infoProgress. Failures are logged, not sent as error events.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainMain;

class AvailableDomainWizardWhoisAllTask implements Runnable {
   private final AvailableDomainWizardWhoisAllListener listener;

   AvailableDomainWizardWhoisAllTask(AvailableDomainWizardWhoisAllListener listener) {
      this.listener = listener;
   }

   public void run() {
      try {
         this.listener.panel.infoProgress = this.listener.panel.wizard.new SearchProgress(true);
      } catch (Exception e) {
         DomainMain.getInstance().log(this.getClass().getName() + "Failed to search", e);
      }

   }
}

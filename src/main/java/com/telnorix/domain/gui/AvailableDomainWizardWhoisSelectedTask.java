/*
 * Runnable for the pool that builds SearchProgress with false, unlike the all-domains task, and
 * stores it in the panel's infoProgress. Exceptions are only logged under the class name.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainMain;

class AvailableDomainWizardWhoisSelectedTask implements Runnable {
   private final AvailableDomainWizardWhoisSelectedListener listener;

   AvailableDomainWizardWhoisSelectedTask(AvailableDomainWizardWhoisSelectedListener listener) {
      this.listener = listener;
   }

   public void run() {
      try {
         this.listener.panel.infoProgress = this.listener.panel.wizard.new SearchProgress(false);
      } catch (Exception e) {
         DomainMain.getInstance().log(this.getClass().getName() + "Failed to search", e);
      }

   }
}

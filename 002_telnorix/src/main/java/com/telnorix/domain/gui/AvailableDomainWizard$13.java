package com.telnorix.domain.gui;

import com.telnorix.domain.DomainMain;

/**
 * Runs on a pool thread and builds a SearchProgress with true, storing it in the panel's
 * infoProgress.
 */
class AvailableDomainWizard$13 implements Runnable {
   private final AvailableDomainWizard$12 listener;

   AvailableDomainWizard$13(AvailableDomainWizard$12 listener) {
      this.listener = listener;
   }

   public void run() {
      try {
         this.listener.panel.infoProgress = this.listener.panel.this$0.new SearchProgress(true);
      } catch (Exception e) {
         DomainMain.getInstance().log(this.getClass().getName() + "Failed to search", e);
      }

   }
}

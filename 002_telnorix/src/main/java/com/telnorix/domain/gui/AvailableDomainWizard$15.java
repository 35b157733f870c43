package com.telnorix.domain.gui;

import com.telnorix.domain.DomainMain;

/**
 * Runs on a pool thread and builds a SearchProgress with false, storing it in infoProgress.
 */
class AvailableDomainWizard$15 implements Runnable {
   private final AvailableDomainWizard$14 listener;

   AvailableDomainWizard$15(AvailableDomainWizard$14 listener) {
      this.listener = listener;
   }

   public void run() {
      try {
         this.listener.panel.infoProgress = this.listener.panel.this$0.new SearchProgress(false);
      } catch (Exception e) {
         DomainMain.getInstance().log(this.getClass().getName() + "Failed to search", e);
      }

   }
}

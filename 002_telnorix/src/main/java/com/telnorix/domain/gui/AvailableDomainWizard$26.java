package com.telnorix.domain.gui;

import com.telnorix.gui.ReTextField;

/**
 * Text listener for the batch page that ignores every callback.
 */
class AvailableDomainWizard$26 implements ReTextField.TextListener {
   private final AvailableDomainWizard.BatchPage page;

   AvailableDomainWizard$26(AvailableDomainWizard.BatchPage page) {
      this.page = page;
   }

   public void setText(String text) {
   }

   public void becameEmpty() {
   }

   public void becameNonEmpty() {
   }
}

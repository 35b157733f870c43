/*
 * Text listener for the batch page's job name field; all three callbacks are empty, so text
 * changes trigger nothing here.
 */
package com.telnorix.domain.gui;

import com.telnorix.gui.ReTextField;

class AvailableDomainWizardJobNameListener implements ReTextField.TextListener {
   private final AvailableDomainWizard.BatchPage page;

   AvailableDomainWizardJobNameListener(AvailableDomainWizard.BatchPage page) {
      this.page = page;
   }

   public void setText(String text) {
   }

   public void becameEmpty() {
   }

   public void becameNonEmpty() {
   }
}

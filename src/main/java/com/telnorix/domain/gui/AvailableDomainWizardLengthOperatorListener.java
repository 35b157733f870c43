/*
 * Keeps the intro page's length field in step with the selected length operator whenever the
 * operator combo box fires an action.
 */
package com.telnorix.domain.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AvailableDomainWizardLengthOperatorListener implements ActionListener {
   private final AvailableDomainWizard.IntroPage page;

   AvailableDomainWizardLengthOperatorListener(AvailableDomainWizard.IntroPage page) {
      this.page = page;
   }

   public void actionPerformed(ActionEvent event) {
      // Nothing happens while either the operator combo box or the length field is still null.
      if (this.page.wizard.lengthOperatorCB != null) {
         if (this.page.wizard.lengthF != null) {
            // Operator index 0 puts -1 in the field and disables it.
            if (this.page.wizard.lengthOperatorCB.getSelectedIndex() == 0) {
               this.page.wizard.lengthF.setText("-1");
               this.page.wizard.lengthF.setEnabled(false);
            } else {
               // Any other operator enables the field. A negative value, such as the -1 left by
               // index 0, is replaced by the config's length when one is set, otherwise by 20.
               // parseInt throws on non-numeric text, and nothing here catches that.
               this.page.wizard.lengthF.setEnabled(true);
               if (Integer.parseInt(this.page.wizard.lengthF.getText()) < 0) {
                  if (this.page.wizard.dMgr.getConfig().hasLength()) {
                     this.page.wizard.lengthF.setText(String.valueOf(this.page.wizard.dMgr.getConfig().getLength()));
                  } else {
                     this.page.wizard.lengthF.setText("20");
                  }
               }

            }
         }
      }
   }
}

/*
 * Window listener for the wizard dialog: a close request on the window cancels the whole wizard
 * through closeAndCancel on the dialog's wizard.
 */
package com.telnorix.domain.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class AvailableDomainWizardCancelOnClose extends WindowAdapter {
   private final AvailableDomainWizard.WizardDialog dialog;

   AvailableDomainWizardCancelOnClose(AvailableDomainWizard.WizardDialog dialog) {
      this.dialog = dialog;
   }

   public void windowClosing(WindowEvent event) {
      this.dialog.wizard.closeAndCancel();
   }
}

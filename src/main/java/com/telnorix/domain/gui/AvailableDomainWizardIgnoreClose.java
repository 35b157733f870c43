/*
 * Window listener with an empty windowClosing handler, so a close request triggers no wizard
 * action from this listener.
 */
package com.telnorix.domain.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class AvailableDomainWizardIgnoreClose extends WindowAdapter {
   private final AvailableDomainWizard wizard;

   AvailableDomainWizardIgnoreClose(AvailableDomainWizard wizard) {
      this.wizard = wizard;
   }

   public void windowClosing(WindowEvent event) {
   }
}

/*
 * Copies the intro page's exclude-numbers check box into the shared ConfigManager setting on each
 * action, storing the box's current selected state.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.util.ConfigManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AvailableDomainWizardExcludeNumbersListener implements ActionListener {
   private final AvailableDomainWizard.IntroPage page;

   AvailableDomainWizardExcludeNumbersListener(AvailableDomainWizard.IntroPage page) {
      this.page = page;
   }

   public void actionPerformed(ActionEvent event) {
      ConfigManager.getInstance().setExcludeNumbers(this.page.wizard.excludeNumbersCB.isSelected());
   }
}

package com.telnorix.domain.gui;

import com.telnorix.domain.util.ConfigManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Saves the exclude-numbers checkbox state to ConfigManager as soon as it changes.
 */
class AvailableDomainWizard$22 implements ActionListener {
   private final AvailableDomainWizard.IntroPage page;

   AvailableDomainWizard$22(AvailableDomainWizard.IntroPage page) {
      this.page = page;
   }

   public void actionPerformed(ActionEvent event) {
      ConfigManager.getInstance().setExcludeNumbers(this.page.this$0.excludeNumbersCB.isSelected());
   }
}

/*
 * Copies the intro page's exclude-hyphens check box into the shared ConfigManager setting on each
 * action, storing the box's current selected state.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.util.ConfigManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AvailableDomainWizardExcludeHyphensListener implements ActionListener {
   private final AvailableDomainWizard.IntroPage page;

   AvailableDomainWizardExcludeHyphensListener(AvailableDomainWizard.IntroPage page) {
      this.page = page;
   }

   public void actionPerformed(ActionEvent event) {
      ConfigManager.getInstance().setExcludeHyphens(this.page.wizard.excludeHyphensCB.isSelected());
   }
}

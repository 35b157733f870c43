package com.telnorix.domain.gui;

import com.telnorix.domain.event.DispatcherSupport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Same as the true-flag search button, but the pooled task passes false to SearchProgress.
 */
class AvailableDomainWizard$14 implements ActionListener {
   final AvailableDomainWizard.WhoisPanel panel;

   AvailableDomainWizard$14(AvailableDomainWizard.WhoisPanel panel) {
      this.panel = panel;
   }

   public void actionPerformed(ActionEvent event) {
      try {
         AvailableDomainWizard.tpool.allocateThread(new AvailableDomainWizard$15(this));
      } catch (Exception e) {
         DispatcherSupport.getInstance().fireErrorEvent("Failed to search", e);
      }

   }
}

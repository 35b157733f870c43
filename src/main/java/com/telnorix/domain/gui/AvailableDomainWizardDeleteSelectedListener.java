/*
 * Removes the domains selected in the wizard's WHOIS table from the domain manager. It reads the
 * selection list once before the loop, removes each entry with false as the second argument, and
 * rebuilds the panel's table after each removal. Any exception stops the loop and is reported as
 * an error event.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainEntry;
import com.telnorix.domain.event.DispatcherSupport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

class AvailableDomainWizardDeleteSelectedListener implements ActionListener {
   private final AvailableDomainWizard.WhoisPanel panel;

   AvailableDomainWizardDeleteSelectedListener(AvailableDomainWizard.WhoisPanel panel) {
      this.panel = panel;
   }

   public void actionPerformed(ActionEvent event) {
      try {
         ArrayList selected = this.panel.wizard.whoisTable.getSelectedDomains();
         Iterator it = selected.iterator();

         while(it.hasNext()) {
            DomainEntry entry = (DomainEntry)it.next();
            this.panel.wizard.dMgr.remove(entry, false);
            // The table is rebuilt inside the loop, so three selected entries cause three redraws;
            // an empty selection removes nothing and never redraws.
            this.panel.wizard.whoisPanel.addTable();
         }
      } catch (Exception e) {
         DispatcherSupport.getInstance().fireErrorEvent("Failed to delete", e);
      }

   }
}

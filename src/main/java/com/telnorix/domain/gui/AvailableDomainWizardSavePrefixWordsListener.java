/*
 * Action listener that saves the wizard's XKEY word array to a text or CSV file chosen in a save
 * dialog, one entry per line. The start folder depends on the license mode, the folder is
 * remembered after approval, and any failure becomes an error event.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.license.LicenseManager;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.ExtFileFilter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import javax.swing.JFileChooser;

class AvailableDomainWizardSavePrefixWordsListener implements ActionListener {
   private final AvailableDomainWizard.XkeyPrefixPanel panel;

   AvailableDomainWizardSavePrefixWordsListener(AvailableDomainWizard.XkeyPrefixPanel panel) {
      this.panel = panel;
   }

   public void actionPerformed(ActionEvent event) {
      try {
         JFileChooser chooser = new JFileChooser();
         File lastLoadDir = null;
         // When LicenseManager.isJnlpEnabled() the chooser starts in the last folder used,
         // otherwise in the config folder; null keeps the chooser's default.
         if (LicenseManager.isJnlpEnabled()) {
            lastLoadDir = ConfigManager.getInstance().getLastLoadDir();
         } else {
            lastLoadDir = ConfigManager.getInstance().getConfigDir();
         }

         if (lastLoadDir != null) {
            chooser.setCurrentDirectory(lastLoadDir);
         }

         // Mode 0 is FILES_ONLY, so only a file can be picked.
         chooser.setFileSelectionMode(0);
         ExtFileFilter filter = new ExtFileFilter();
         filter.addExtension("txt");
         filter.addExtension("csv");
         chooser.setFileFilter(filter);
         int result = chooser.showSaveDialog(DomainMain.getInstance().getFrame());
         // Cancel, error or any result other than APPROVE_OPTION (0) returns without writing.
         if (result != 0) {
            return;
         }

         File selectedFile = chooser.getSelectedFile();
         if (selectedFile == null) {
            return;
         }

         ConfigManager.getInstance().setLastLoadDir(chooser.getCurrentDirectory());
         // FileWriter truncates an existing file, so saving over a file replaces its contents.
         PrintWriter writer = new PrintWriter(new FileWriter(selectedFile));

         // Each XKEY entry becomes one line, in array order; an empty array leaves an empty file.
         for(int i = 0; i < this.panel.wizard.XKEY.length; ++i) {
            writer.println(this.panel.wizard.XKEY[i]);
         }

         writer.close();
      } catch (Throwable e) {
         DispatcherSupport.getInstance().fireErrorEvent("Failed to save", e);
      }

   }
}

/*
 * Action listener that writes the wizard's XKEY array, one entry per line, to a text or CSV file
 * chosen in a save dialog. The dialog opens in a folder picked by the license mode, that folder is
 * remembered after approval, and any exception is turned into an error event.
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

class AvailableDomainWizardSaveSuffixWordsListener implements ActionListener {
   private final AvailableDomainWizard.XkeySuffixPanel panel;

   AvailableDomainWizardSaveSuffixWordsListener(AvailableDomainWizard.XkeySuffixPanel panel) {
      this.panel = panel;
   }

   public void actionPerformed(ActionEvent event) {
      try {
         JFileChooser chooser = new JFileChooser();
         File lastLoadDir = null;
         // When LicenseManager.isJnlpEnabled() the last-used folder is the start point, otherwise
         // the config folder; a null folder is skipped.
         if (LicenseManager.isJnlpEnabled()) {
            lastLoadDir = ConfigManager.getInstance().getLastLoadDir();
         } else {
            lastLoadDir = ConfigManager.getInstance().getConfigDir();
         }

         if (lastLoadDir != null) {
            chooser.setCurrentDirectory(lastLoadDir);
         }

         // Mode 0 is FILES_ONLY, so folders cannot be selected.
         chooser.setFileSelectionMode(0);
         ExtFileFilter filter = new ExtFileFilter();
         filter.addExtension("txt");
         filter.addExtension("csv");
         chooser.setFileFilter(filter);
         int result = chooser.showSaveDialog(DomainMain.getInstance().getFrame());
         // Anything but APPROVE_OPTION (0) leaves without writing a file or storing the folder.
         if (result != 0) {
            return;
         }

         File selectedFile = chooser.getSelectedFile();
         if (selectedFile == null) {
            return;
         }

         ConfigManager.getInstance().setLastLoadDir(chooser.getCurrentDirectory());
         // FileWriter overwrites an existing file of the chosen name.
         PrintWriter writer = new PrintWriter(new FileWriter(selectedFile));

         // One line per XKEY entry, in array order; with an empty array the file is created empty.
         for(int i = 0; i < this.panel.wizard.XKEY.length; ++i) {
            writer.println(this.panel.wizard.XKEY[i]);
         }

         writer.close();
      } catch (Throwable e) {
         DispatcherSupport.getInstance().fireErrorEvent("Failed to save", e);
      }

   }
}

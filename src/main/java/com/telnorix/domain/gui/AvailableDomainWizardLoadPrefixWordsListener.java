/*
 * Lets the user pick a .txt or .csv file for the prefix panel and loads it as a list of strings
 * into the wizard's XKEY field, then refreshes the panel. The chooser starts in the last load
 * directory when LicenseManager reports JNLP enabled, otherwise in the config directory. The
 * chosen directory is stored in ConfigManager for later loads. Cancelling returns with nothing
 * changed, and any Throwable is reported as an error event.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.license.LicenseManager;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.ExtFileFilter;
import com.telnorix.util.IOHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

class AvailableDomainWizardLoadPrefixWordsListener implements ActionListener {
   private final AvailableDomainWizard.XkeyPrefixPanel panel;

   AvailableDomainWizardLoadPrefixWordsListener(AvailableDomainWizard.XkeyPrefixPanel panel) {
      this.panel = panel;
   }

   public void actionPerformed(ActionEvent event) {
      try {
         JFileChooser chooser = new JFileChooser();
         File lastLoadDir = null;
         if (LicenseManager.isJnlpEnabled()) {
            lastLoadDir = ConfigManager.getInstance().getLastLoadDir();
         } else {
            lastLoadDir = ConfigManager.getInstance().getConfigDir();
         }

         if (lastLoadDir != null) {
            chooser.setCurrentDirectory(lastLoadDir);
         }

         // Mode 0 is JFileChooser.FILES_ONLY, so only files can be picked.
         chooser.setFileSelectionMode(0);
         ExtFileFilter filter = new ExtFileFilter();
         filter.addExtension("txt");
         filter.addExtension("csv");
         chooser.setFileFilter(filter);
         chooser.setDialogTitle(ConfigManager.getInstance().getString("plexdomain.gui.infile"));
         int result = chooser.showDialog(null, ConfigManager.getInstance().getString("plexdomain.gui.infile"));
         // Any result other than 0, APPROVE_OPTION, such as cancel, leaves XKEY as it was.
         if (result != 0) {
            return;
         }

         // The directory is saved before reading, so it is kept even if fileToStrings then fails.
         ConfigManager.getInstance().setLastLoadDir(chooser.getCurrentDirectory());
         File selectedFile = chooser.getSelectedFile();
         this.panel.wizard.XKEY = IOHelper.fileToStrings(selectedFile);
         this.panel.refresh();
      } catch (Throwable e) {
         DispatcherSupport.getInstance().fireErrorEvent("Failed to load", e);
      }

   }
}

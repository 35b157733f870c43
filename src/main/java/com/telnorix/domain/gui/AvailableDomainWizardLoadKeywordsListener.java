/*
 * Lets the user pick a .txt or .csv file and loads its whole text as the expression in the domain
 * manager's config, then refreshes the intro page so it shows the new value. The chooser starts in
 * the last load directory when LicenseManager reports JNLP enabled, otherwise in the config
 * directory. The chosen directory is stored in ConfigManager for the next load. Cancelling returns
 * with nothing changed, and any Throwable is reported as an error event.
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

class AvailableDomainWizardLoadKeywordsListener implements ActionListener {
   private final AvailableDomainWizard.IntroPage page;

   AvailableDomainWizardLoadKeywordsListener(AvailableDomainWizard.IntroPage page) {
      this.page = page;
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

         // Mode 0 is JFileChooser.FILES_ONLY, so a directory cannot be chosen.
         chooser.setFileSelectionMode(0);
         ExtFileFilter filter = new ExtFileFilter();
         filter.addExtension("txt");
         filter.addExtension("csv");
         chooser.setFileFilter(filter);
         chooser.setDialogTitle(ConfigManager.getInstance().getString("plexdomain.gui.infile"));
         int result = chooser.showDialog(null, ConfigManager.getInstance().getString("plexdomain.gui.infile"));
         // showDialog returns 0, APPROVE_OPTION, only when the user confirms; cancel or error
         // leaves the config untouched.
         if (result != 0) {
            return;
         }

         // The directory is saved before the file is read, so it is remembered even if loading
         // then fails.
         ConfigManager.getInstance().setLastLoadDir(chooser.getCurrentDirectory());
         File selectedFile = chooser.getSelectedFile();
         String expression = IOHelper.loadString(selectedFile);
         this.page.wizard.dMgr.getConfig().setExpression(expression);
         this.page.refresh();
      } catch (Throwable e) {
         DispatcherSupport.getInstance().fireErrorEvent("Failed to load", e);
      }

   }
}

/*
 * Action listener that writes the wizard's keyword expression to a text or CSV file the user
 * picks, one token per line. It opens a save dialog in a start folder chosen by the license mode
 * and remembers the folder once the user approves. Any failure, including I/O errors, is reported
 * as an error event.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.license.LicenseManager;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.ExtFileFilter;
import com.telnorix.util.StringHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import javax.swing.JFileChooser;

class AvailableDomainWizardSaveKeywordsListener implements ActionListener {
   private final AvailableDomainWizard.IntroPage page;

   AvailableDomainWizardSaveKeywordsListener(AvailableDomainWizard.IntroPage page) {
      this.page = page;
   }

   public void actionPerformed(ActionEvent event) {
      try {
         JFileChooser chooser = new JFileChooser();
         File lastLoadDir = null;
         // When LicenseManager.isJnlpEnabled() the chooser starts in the last folder used,
         // otherwise in the config folder; a null folder leaves the chooser's default.
         if (LicenseManager.isJnlpEnabled()) {
            lastLoadDir = ConfigManager.getInstance().getLastLoadDir();
         } else {
            lastLoadDir = ConfigManager.getInstance().getConfigDir();
         }

         if (lastLoadDir != null) {
            chooser.setCurrentDirectory(lastLoadDir);
         }

         // Mode 0 is FILES_ONLY, so a folder cannot be chosen as the target.
         chooser.setFileSelectionMode(0);
         ExtFileFilter filter = new ExtFileFilter();
         filter.addExtension("txt");
         filter.addExtension("csv");
         chooser.setFileFilter(filter);
         int result = chooser.showSaveDialog(DomainMain.getInstance().getFrame());
         // Any result other than APPROVE_OPTION (0), such as cancel or an error, ends here without
         // writing and without remembering the folder.
         if (result != 0) {
            return;
         }

         File selectedFile = chooser.getSelectedFile();
         if (selectedFile == null) {
            return;
         }

         // The folder is stored before the file is opened, so it is remembered even if writing
         // then fails.
         ConfigManager.getInstance().setLastLoadDir(chooser.getCurrentDirectory());
         // FileWriter replaces an existing file of that name without asking.
         PrintWriter writer = new PrintWriter(new FileWriter(selectedFile));
         // The expression is cut at the characters in the delimiter string, so the file holds one
         // keyword per line whatever separators the expression used.
         String[] tokens = StringHelper.split(this.page.wizard.dMgr.getConfig().getExpression(), ",; \r\n");

         for(int i = 0; i < tokens.length; ++i) {
            writer.println(tokens[i]);
         }

         writer.close();
      } catch (Throwable e) {
         DispatcherSupport.getInstance().fireErrorEvent("Failed to save", e);
      }

   }
}

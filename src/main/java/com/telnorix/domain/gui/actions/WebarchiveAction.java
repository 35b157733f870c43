/*
 * Opens the web archive page for a domain, taken from the current selection or else from a prompt.
 * DomainHelper.webarchive builds the address from the host, and ConfigManager's showDocument opens
 * it. The name, tooltip and mnemonic come from configuration keys, and the icon is a classpath
 * image.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.domain.util.DomainHelper;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/*
 * Action for opening webarchive etc
 * 
 */
public class WebarchiveAction extends DomainSelectionAction {

  /**
   * Constructor
   */
  public WebarchiveAction() {
    super(false);
    setName(ConfigManager.getInstance().getString("plexdomain.gui.webarchive"));
    setCommand("webarchive");
    // The icon is loaded from the classpath at /resources/images/Folder.gif.
    setIcon(new ImageIcon(getClass().getResource(
        "/resources/images/Folder.gif")));
    setToolTipText(ConfigManager.getInstance().getString(
        "plexdomain.gui.webarchiveDesc"));
    setMnemonic(ConfigManager.getInstance().getChar(
        "plexdomain.gui.webarchiveMnemonic"));
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(final ActionEvent ae) {
    try {
      String selectedHost = getSelectedHost();
      // A prompt appears only when nothing usable is selected. A selected host is used untrimmed.
      if (selectedHost == null || selectedHost.length() == 0) {
        final String input = (String) JOptionPane.showInputDialog(null,
            ConfigManager.getInstance().getString("plexdomain.gui.enterdomain"),
            ConfigManager.getInstance().getString("plexdomain.gui.enterdomain"),
            JOptionPane.QUESTION_MESSAGE, null, null, "");
        // Cancelling returns null and an empty entry has length 0. Either one shows the no-domain
        // error dialog and returns.
        if (input == null || input.length() == 0) {
          JOptionPane.showMessageDialog(null, ConfigManager.getInstance()
              .getString("plexdomain.gui.nodomain"), ConfigManager
              .getInstance().getString("plexdomain.gui.nodomain"),
              JOptionPane.ERROR_MESSAGE);
          return;
        }
        // Input made only of spaces trims to "". The guard below then opens nothing and shows no
        // message.
        selectedHost = input.trim();
      }
      if (selectedHost != null && selectedHost.length() > 0) {
        ConfigManager.getInstance().showDocument(
            DomainHelper.webarchive(selectedHost));
      }
    } catch (final Throwable t) {
      // Any failure, including one from the dialogs, is reported under this one message.
      DispatcherSupport.getInstance().fireErrorEvent(
          "Failed to visit webarchive", t);
    }
  }
}

/*
 * Opens the Verio registration page for a domain, using the selected host or, when none is
 * selected, a host the user types in. DomainHelper.verio turns that host into the document handed
 * to ConfigManager's showDocument. Cancelling or leaving the prompt empty shows an error dialog
 * and stops.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.domain.util.DomainHelper;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/*
 * Action for opening Verio registration for a domain
 * 
 */
public class VerioAction extends DomainSelectionAction {

  /**
   * Constructor
   */
  public VerioAction() {
    super(false);
    setName("Verio");
    setCommand("Verio");
    setToolTipText("Verio Registration");
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(final ActionEvent ae) {
    try {
      String selectedHost = getSelectedHost();
      // The prompt uses the same key for its message and its title, and starts with an empty
      // field.
      if (selectedHost == null || selectedHost.length() == 0) {
        final String input = (String) JOptionPane.showInputDialog(null,
            ConfigManager.getInstance().getString("plexdomain.gui.enterdomain"),
            ConfigManager.getInstance().getString("plexdomain.gui.enterdomain"),
            JOptionPane.QUESTION_MESSAGE, null, null, "");
        // A cancelled dialog returns null, and an empty entry has length 0. Both cases show the
        // no-domain error and end the action.
        if (input == null || input.length() == 0) {
          JOptionPane.showMessageDialog(null, ConfigManager.getInstance()
              .getString("plexdomain.gui.nodomain"), ConfigManager
              .getInstance().getString("plexdomain.gui.nodomain"),
              JOptionPane.ERROR_MESSAGE);
          return;
        }
        // Only typed input is trimmed. Input of three spaces passes the length check above, trims
        // to "", and is then quietly skipped by the check below with no message.
        selectedHost = input.trim();
      }
      if (selectedHost != null && selectedHost.length() > 0) {
        ConfigManager.getInstance().showDocument(
            DomainHelper.verio(selectedHost));
      }
    } catch (final Throwable t) {
      // The message text is the same whatever step threw.
      DispatcherSupport.getInstance().fireErrorEvent(
          "Failed to open browser for hosting.verio.com/index.php", t);
    }
  }
}

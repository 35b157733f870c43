/*
 * Runs a whois lookup by opening a WhoisDialog for the currently selected host. The label,
 * tooltip, mnemonic and Whois.gif icon come from configuration and the classpath. Any failure is
 * turned into a "Whois failed" error event.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.gui.WhoisDialog;
import com.telnorix.domain.util.ConfigManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/*
 * Action for doing whois on selected host domain
 * 
 */
public class WhoisAction extends DomainSelectionAction {

  /**
   * Constructor
   */
  public WhoisAction() {
    super(false);
    setName(ConfigManager.getInstance().getString("plexdomain.gui.whois"));
    setCommand("whois");
    setIcon(new ImageIcon(getClass().getResource(
        "/resources/images/Whois.gif")));
    setToolTipText(ConfigManager.getInstance().getString(
        "plexdomain.gui.whoisDesc"));
    setMnemonic(ConfigManager.getInstance().getChar(
        "plexdomain.gui.whoisMnemonic"));
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(final ActionEvent ae) {
    try {
      // The host is passed even when null or empty. There is no prompt here, unlike the browsing
      // actions.
      new WhoisDialog(getSelectedHost()).showDialog();
    } catch (Throwable t) {
      DispatcherSupport.getInstance().fireErrorEvent("Whois failed", t);
    }
  }
}

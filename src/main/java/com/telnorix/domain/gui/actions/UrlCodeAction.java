/*
 * Opens a UrlDecoderDialog seeded with the currently selected host. Label, tooltip and mnemonic
 * come from ConfigManager keys. Any throwable from building or showing the dialog becomes an
 * "UrlCode failed" error event.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.gui.UrlDecoderDialog;
import com.telnorix.domain.util.ConfigManager;

import java.awt.event.ActionEvent;

/*
 * Action for converting URL etc
 * 
 */
public class UrlCodeAction extends DomainSelectionAction {

  /**
   * Constructor
   */
  public UrlCodeAction() {
    super(false);
    setName(ConfigManager.getInstance().getString("plexdomain.gui.urlcode"));
    setCommand("urlcode");
    setToolTipText(ConfigManager.getInstance().getString(
        "plexdomain.gui.urlcodeDesc"));
    setMnemonic(ConfigManager.getInstance().getChar(
        "plexdomain.gui.urlcodeMnemonic"));
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(final ActionEvent ae) {
    try {
      // The selected host is passed on as it is, even when null or empty. Unlike the browsing
      // actions, no prompt is shown first.
      new UrlDecoderDialog(getSelectedHost()).showDialog();
    } catch (Throwable t) {
      DispatcherSupport.getInstance().fireErrorEvent("UrlCode failed", t);
    }
  }
}

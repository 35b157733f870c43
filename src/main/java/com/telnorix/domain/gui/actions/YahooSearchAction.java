/*
 * Opens a Yahoo keyword search panel, bound to Ctrl+F7 and shown with the Find24 toolbar icon. The
 * constructor subscribes the action to net-connection events, so it is enabled while online and
 * disabled while offline. The panel is created on the first invocation and then reused.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.event.NetConnectionEvent;
import com.telnorix.domain.event.NetConnectionListener;
import com.telnorix.domain.gui.YahooSearchPanel;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/*
 * Action to perform Yahoo keyword search 
 *
 */
public class YahooSearchAction extends GenericAction implements NetConnectionListener {

  /** The panel. */
  YahooSearchPanel panel;

  /**
   * Constructor
   */
  public YahooSearchAction() {
    setName(ConfigManager.getInstance().getString("plexdomain.gui.yahoosearch"));
    setCommand("yahoosearch");
    setToolTipText(ConfigManager.getInstance().getString("plexdomain.gui.yahoosearchDesc"));
    setMnemonic(ConfigManager.getInstance().getChar("plexdomain.gui.yahoosearchMnemonic"));
    // Ctrl+F7 is used here, while the Usenet search takes Shift+F7, so both can share F7.
    setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F7, InputEvent.CTRL_MASK));
    setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Find24.gif")));
    // Subscription is done once per instance, in the constructor. Until an online or offline event
    // arrives, the enabled state is left as it was.
    DispatcherSupport.getInstance().addNetConnectionListener(this);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.telnorix.domain.event.NetConnectionListener#connectionChanged(com.telnorix.domain.event.NetConnectionEvent)
   */
  public void connectionChanged(final NetConnectionEvent event) {
    // Types other than online and offline are ignored and leave the enabled state as it was.
    switch (event.getType()) {
      case NetConnectionEvent.CONNECTION_ONLINE:
        setEnabled(true);
        break;
      case NetConnectionEvent.CONNECTION_OFFLINE:
        setEnabled(false);
        break;
    }
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public synchronized void actionPerformed(ActionEvent ae) {
    try {
      // Synchronization keeps overlapping invocations from each building a panel. Every later call
      // shows the first panel created. A failure in construction or display is reported as an
      // error event.
      if (panel==null) panel = new YahooSearchPanel();
      panel.showDialog();
    } catch (Throwable t) {
      DispatcherSupport.getInstance().fireErrorEvent(getClass().getName()+".actionPerformed failed", t);
    }
  }
}

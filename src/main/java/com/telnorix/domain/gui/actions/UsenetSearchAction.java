/*
 * Opens a Usenet search panel, bound to Shift+F7. The constructor registers the action with the
 * dispatcher as a net-connection listener, so online and offline events enable and disable it from
 * then on. actionPerformed builds the panel on first use and shows that same instance on every
 * later call.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.event.NetConnectionEvent;
import com.telnorix.domain.event.NetConnectionListener;
import com.telnorix.domain.gui.UsenetSearchPanel;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/*
 * Action to perform Usenet search 
 *
 */
public class UsenetSearchAction extends GenericAction implements NetConnectionListener {
  
  /** The panel. */
  UsenetSearchPanel panel;

  /**
   * Constructor
   */
  public UsenetSearchAction() {
    setName(ConfigManager.getInstance().getString("plexdomain.gui.usenetsearch"));
    setCommand("usenetsearch");
    setToolTipText(ConfigManager.getInstance().getString("plexdomain.gui.usenetsearchDesc"));
    setMnemonic(ConfigManager.getInstance().getChar("plexdomain.gui.usenetsearchMnemonic"));
    setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F7, InputEvent.SHIFT_MASK));
    // Registration happens once per instance. Until the first connection event arrives, the
    // enabled state stays as it was before.
    DispatcherSupport.getInstance().addNetConnectionListener(this);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.telnorix.domain.event.NetConnectionListener#connectionChanged(com.telnorix.domain.event.NetConnectionEvent)
   */
  public void connectionChanged(final NetConnectionEvent event) {
    // Online enables the action and offline disables it; any other type leaves the state unchanged.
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
  public synchronized void actionPerformed(final ActionEvent ae) {
    try {
      // The method is synchronized, so two overlapping invocations cannot both see a null panel
      // and build two. Any failure while constructing or showing the panel is reported through the
      // dispatcher rather than thrown to the caller.
      if (panel==null) panel = new UsenetSearchPanel();
      panel.showDialog();
    } catch (final Throwable t) {
      DispatcherSupport.getInstance().fireErrorEvent(getClass().getName()+".actionPerformed failed", t);
    }
  }
}

package com.telnorix.domain.gui.actions;

import com.telnorix.domain.DomainEntry;
import com.telnorix.domain.DomainMain;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/*
 * Action for visiting website. 
 * 
 */
public class WebsiteAction extends DomainSelectionAction {

  /**
   * Constructor
   */
  public WebsiteAction() {
    super(false);
    setName(ConfigManager.getInstance().getString("plexdomain.gui.website"));
    setCommand("website");
    setIcon(new ImageIcon(getClass().getResource(
        "/toolbarButtonGraphics/navigation/Home24.gif")));
    setToolTipText(ConfigManager.getInstance().getString(
        "plexdomain.gui.websiteDesc"));
    setMnemonic(ConfigManager.getInstance().getChar(
        "plexdomain.gui.websiteMnemonic"));
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(final ActionEvent ae) {
    try {
      final DomainEntry domain = getSelectedDomain();
      // A selected entry is visited only when registered; with none selected the host is asked
      // for below, as the Alexa and Web archive actions do.
      if (domain != null && !domain.isRegistered()) return;
      
      // This step is reached with an unselected state or a registered entry. An unregistered entry
      // has already returned quietly.
      String selectedHost = getSelectedHost();
      if (selectedHost == null || selectedHost.length() == 0) {
        final String input = (String) JOptionPane.showInputDialog(null,
            ConfigManager.getInstance().getString("plexdomain.gui.enterdomain"),
            ConfigManager.getInstance().getString("plexdomain.gui.enterdomain"),
            JOptionPane.QUESTION_MESSAGE, null, null, "");
        if (input == null || input.length() == 0) {
          JOptionPane.showMessageDialog(null, ConfigManager.getInstance()
              .getString("plexdomain.gui.nodomain"), ConfigManager
              .getInstance().getString("plexdomain.gui.nodomain"),
              JOptionPane.ERROR_MESSAGE);
          return;
        }
        selectedHost = input.trim();
      }
      // fall back to the www. host of the name or its domain when the site itself doesn't answer
      if (!selectedHost.startsWith("www.") && !DomainMain.isWebsiteAlive(selectedHost)) {
        if (DomainMain.isWebsiteAlive("www." + selectedHost)) {
          selectedHost = "www." + selectedHost;
        } else {
          final String domainName = DomainMain.getDomain(selectedHost);
          if (domainName != null && DomainMain.isWebsiteAlive("www." + domainName)) {
            selectedHost = "www." + domainName;
          }
        }
      }
      // A host trimmed to "" fails the liveness checks and is stopped here without a message.
      if (selectedHost != null && selectedHost.length() > 0) {
        // The scheme is always http, whichever host variant was chosen.
        ConfigManager.getInstance().showDocument(
            "http://" + selectedHost);
      }
    } catch (final Throwable t) {
      DispatcherSupport.getInstance().fireErrorEvent(
          "Failed to visit website", t);
    }
  }
}

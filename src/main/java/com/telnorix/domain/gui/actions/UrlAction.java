/*
 * Opens a fixed URL with ConfigManager's showDocument. If that throws, it logs the failure and
 * shows the same URL in an 800 by 600 internal HtmlViewer frame on the desktop. An error event is
 * fired only when the viewer path fails too.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.gui.HtmlViewer;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.net.URL;

/*
 * Action for showing a URL, in the browser or else in an internal viewer
 * 
 */
public class UrlAction extends GenericAction {

  /**
   * Set once in the constructor and read by both the tooltip and every invocation.
   */
  private String url;

  /**
   * Constructor
   * 
   * @param name
   *            the name
   * @param url
   *            the URL
   */
  public UrlAction(final String name, final String url) {
    this.url = url;
    setName(name);
    setCommand(name);
    // The tooltip joins name and URL with the URL in square brackets and no space between them.
    setToolTipText(name + "[" + url + "]");
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(final ActionEvent ae) {
    try {
      ConfigManager.getInstance().showDocument(url);
    } catch (Throwable t) {
      DomainMain.getInstance().log("Failed to show " + url, t);
      // The viewer frame is titled with the action name and loads the same URL. A malformed URL
      // throws here and lands in the inner catch.
      try {
        final HtmlViewer hviewer = new HtmlViewer(getName());
        hviewer.setPage(new URL(url));
        hviewer.setSize(new Dimension(800, 600));
        hviewer.setPreferredSize(new Dimension(800, 600));
        DomainMain.getInstance().getDesktop().addInternalFrame(hviewer);
      } catch (Throwable ex) {
        DispatcherSupport.getInstance().fireErrorEvent("Failed to show " + url,
            ex);
      }
    }
  }
}

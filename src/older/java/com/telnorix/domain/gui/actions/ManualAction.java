/*
 * Shows the help manual, trying an online copy first and a local HTML file second. It registers no
 * license listener, so its enabled state is not tied to license events. Both attempts go through
 * ConfigManager.showDocument, and an error event is fired only when the local attempt also fails.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ImageIcon;

public class ManualAction extends GenericAction {
    /**
     * Constructor
     */
    public ManualAction() {
        setName(ConfigManager.getInstance().getString(
                "plexdomain.gui.helpIntro"));
        setCommand("helpIntro");
        setToolTipText(ConfigManager.getInstance().getString(
                "plexdomain.gui.helpIntroDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "plexdomain.gui.helpIntroMnemonic"));
        setIcon(new ImageIcon(
                getClass().getResource(
                        "/toolbarButtonGraphics/general/Help24.gif")));
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
     */
    public void actionPerformed(ActionEvent ev) {
        try {
            ConfigManager
                    .getInstance()
                    .showDocument(
                            "http://www.vendor.example/software/manual/manual.htm");
        } catch (Throwable t) {
            // Any Throwable from the first attempt, not only an I/O failure, switches to the local
            // copy.
            try {
                // fall back to the local copy of the manual
                File configDir = ConfigManager.getConfigDir();
                // The local file sits in a docs folder beside the configuration folder; for a
                // configuration folder app/config, the path is app/config/../docs/plexdomain.htm,
                // which resolves to app/docs/plexdomain.htm.
                File file = new File(configDir, ".."
                        + ConfigManager.fileSeparator + "docs"
                        + ConfigManager.fileSeparator + "plexdomain.htm");
                ConfigManager.getInstance().showDocument(
                        file.toURL().toString());
            } catch (Throwable t1) {
                // The error event carries the first failure, while the local-copy failure is only
                // printed to standard error.
                DispatcherSupport.getInstance().fireErrorEvent(
                        "Failed to show help document", t);
                t1.printStackTrace();
            }
        }
    }
}

/*
 * Help action that first asks ConfigManager to show the online manual by its web address. If that
 * attempt throws anything, it instead shows a plexdomain.htm found in a docs directory beside the
 * configuration directory.
 */
package com.telnorix.domain.gui.actions;

import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ImageIcon;

public class ManualAction extends GenericAction {
    public ManualAction() {
        setName(ConfigManager.getInstance().getString(
                "plexdomain.gui.helpIntro"));
        setCommand("helpIntro");
        setToolTipText(ConfigManager.getInstance().getString(
                "plexdomain.gui.helpIntroDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "plexdomain.gui.helpIntroMnemonic"));
        setIcon(new ImageIcon(getClass().getResource(
                "/toolbarButtonGraphics/general/Help24.gif")));
    }

    public void actionPerformed(ActionEvent event) {
        try {
            // Any Throwable from this call, not only an I/O failure, sends control to the local
            // fallback below.
            ConfigManager
                    .getInstance()
                    .showDocument(
                            "http://www.vendor.example/software/plexdomain/docs/plexdomain.htm");
        } catch (Throwable e) {
            // fall back to the locally installed manual
            try {
                File configDir = ConfigManager.getInstance().getConfigDir();
                // Builds configDir/../docs/plexdomain.htm with the platform separator, for example
                // /opt/app/config/../docs/plexdomain.htm, which is then turned into a file URL
                // string.
                File file = new File(configDir, ".." + ConfigManager.fileSeparator
                        + "docs" + ConfigManager.fileSeparator + "plexdomain.htm");
                ConfigManager.getInstance().showDocument(file.toURL().toString());
            } catch (Throwable t) {
                // An error event is fired only when both attempts fail. It carries the first
                // exception, while the second one's stack trace is printed to standard error.
                DispatcherSupport.getInstance().fireErrorEvent("Failed to show help document", e);
                t.printStackTrace();
            }
        }

    }
}

/*
 * Shows the application's log file in the HTML viewer it inherits, loading it once when the window
 * is constructed.
 */
package com.telnorix.domain.gui;

import com.telnorix.domain.DomainMain;
import com.telnorix.domain.event.DispatcherSupport;
import com.telnorix.domain.util.ConfigManager;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;

/**
 * This class displays runtime console log information
 *
 */
public class ConsoleFrame extends HtmlViewer {
    public ConsoleFrame() {
        super(ConfigManager.getInstance().getString("plexdomain.gui.console"));
        // Loads the log straight away, so the content is a snapshot taken when the window opens.
        refresh();
    }

    /**
     * Loads the log file into the viewer.
     */
    private void refresh() {
        try {
            // With no viewer pane there is nothing to display into, so it calls close and returns
            // without reading the log.
            if (htmlPane == null) {
                close();
                return;
            }
            // Gets the log through the application's getInputStream by file name, buffered for
            // reading.
            final BufferedInputStream bin = new BufferedInputStream(DomainMain.getInstance().getInputStream("plexdomain.log"));

            if (htmlPane == null) {
                final StringBuffer content = new StringBuffer(1024);
                byte b;

                while ((b = (byte) bin.read()) != -1) {
                    content.append(b);
                }
                htmlPane.setText(content.toString());
            } else {
                htmlPane.read(bin, ConfigManager.getInstance().getString("plexdomain.gui.logfile"));
            }
            bin.close();
        } catch (final FileNotFoundException fnfe) {
            htmlPane.setText("");
        } catch (final Throwable t) {
            DispatcherSupport.getInstance().fireErrorEvent(this.getClass().getName() + ".refresh failed", t);
        }
    }
}

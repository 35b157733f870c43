package com.telnorix.util;

import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Opens a URL in the user's web browser. The browser command comes from the system property
 * telnorix.browser (words separated by spaces; the URL is added as the last argument). Without
 * it, the platform's opener is used: "rundll32 url.dll,FileProtocolHandler" on Windows, "open"
 * on Mac OS and "xdg-open" elsewhere.
 */
public class BrowserControl {
    public static final String BROWSER_PROPERTY = "telnorix.browser";

    private BrowserControl() {
    }

    /**
     * Starts the browser on the URL and returns without waiting for it.
     */
    public static void displayURL(String url) throws IOException {
        // StringTokenizer splits on whitespace, so no single word of the command can contain a
        // space.
        StringTokenizer st = new StringTokenizer(System.getProperty(
                BROWSER_PROPERTY, defaultBrowser()));
        // One slot beyond the command words holds the URL: the Mac default gives {"open", url}.
        String[] cmd = new String[st.countTokens() + 1];
        for (int i = 0; i < cmd.length - 1; i++) {
            cmd[i] = st.nextToken();
        }
        cmd[cmd.length - 1] = url;
        // The browser's own output goes to this program's console, so it can never block on it.
        new ProcessBuilder(cmd).inheritIO().start();
    }

    protected static String defaultBrowser() {
        // Lower-cased so the prefix tests match "Windows ..." and "Mac OS X" alike.
        String os = System.getProperty("os.name").toLowerCase();
        if (os.startsWith("windows")) {
            return "rundll32 url.dll,FileProtocolHandler";
        } else if (os.startsWith("mac")) {
            return "open";
        }
        return "xdg-open";
    }
}

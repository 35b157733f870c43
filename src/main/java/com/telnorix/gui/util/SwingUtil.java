/*
 * Answers whether a look and feel is registered with UIManager, each public method checking one
 * fixed class name through the same search.
 */
package com.telnorix.gui.util;

import javax.swing.UIManager;

/**
 * Tells which of the looks and feels the program offers are installed in this Java.
 */
public class SwingUtil {
    public static boolean isMetalAvailable() {
        return isInstalled("javax.swing.plaf.metal.MetalLookAndFeel");
    }

    public static boolean isMacAvailable() {
        return isInstalled("com.sun.java.swing.plaf.mac.MacLookAndFeel");
    }

    public static boolean isMotifAvailable() {
        return isInstalled("com.sun.java.swing.plaf.motif.MotifLookAndFeel");
    }

    public static boolean isWindowsAvailable() {
        return isInstalled("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
    }

    /**
     * Compares the exact class name with each installed entry; a look and feel whose classes exist
     * but that UIManager does not list counts as unavailable.
     */
    private static boolean isInstalled(String className) {
        UIManager.LookAndFeelInfo[] installed = UIManager.getInstalledLookAndFeels();
        for (int i = 0; i < installed.length; i++) {
            if (installed[i].getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}

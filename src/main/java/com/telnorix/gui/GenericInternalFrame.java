/*
 * A desktop window that takes its title and its resize, close, maximize and iconify switches at
 * construction.
 */
package com.telnorix.gui;

import javax.swing.JInternalFrame;

/**
 * Window of the program's desktop.
 */
public class GenericInternalFrame extends JInternalFrame {
    public GenericInternalFrame(String title, boolean resizable,
            boolean closable, boolean maximizable, boolean iconifiable) {
        super(title, resizable, closable, maximizable, iconifiable);
    }
}

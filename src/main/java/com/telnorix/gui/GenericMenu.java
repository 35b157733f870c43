package com.telnorix.gui;

import javax.swing.JMenu;

/**
 * Menu of the program's menu bars; subclasses fill it with actions in their constructors.
 */
public class GenericMenu extends JMenu {
    /**
     * Only passes the title on; the menu starts with no items.
     */
    public GenericMenu(String title) {
        super(title);
    }
}

package com.telnorix.gui;

import javax.swing.JToolBar;

/**
 * Tool bar of the program's windows; subclasses fill it with actions in their constructors.
 */
public class GenericToolBar extends JToolBar {
    /**
     * A default tool bar; it starts empty and adds no behaviour.
     */
    public GenericToolBar() {
    }
}

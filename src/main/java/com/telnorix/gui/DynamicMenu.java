package com.telnorix.gui;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Menu whose items are rebuilt each time it is opened, for contents that change while the program
 * runs (recent files, open windows).
 */
public abstract class DynamicMenu extends GenericMenu {
    public DynamicMenu(String title) {
        super(title);
        addMenuListener(new MenuListener() {
            public void menuSelected(MenuEvent e) {
                // Cleared on every opening, so items from an earlier opening never pile up with
                // the new ones.
                removeAll();
                populateMenu();
            }

            public void menuDeselected(MenuEvent e) {
            }

            public void menuCanceled(MenuEvent e) {
            }
        });
    }

    /** Adds the current items; the menu is empty when this is called. */
    protected abstract void populateMenu();
}

package com.telnorix.gui;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * Context menu that attaches itself to the component it is built for, so it opens on that
 * component's popup trigger.
 */
public class GenericPopup extends JPopupMenu {
    public GenericPopup(JComponent invoker) {
        // The invoker opens this popup itself, so no mouse listener is needed.
        invoker.setComponentPopupMenu(this);
    }
}

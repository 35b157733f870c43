package com.telnorix.gui;

import java.awt.event.InputEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Base of the program's actions. The setters store the name, command, tooltip, mnemonic, icon and
 * accelerator as the Action values that menus, toolbars and buttons read.
 */
public abstract class GenericAction extends AbstractAction {

    /** Sets the text shown in menus and on buttons. */
    public void setName(String name) {
        putValue(NAME, name);
    }

    /** @return the text shown in menus and on buttons */
    public String getName() {
        // Null until a name has been set.
        return (String) getValue(NAME);
    }

    /** Sets the action command of the events this action receives. */
    public void setCommand(String command) {
        putValue(ACTION_COMMAND_KEY, command);
    }

    public void setToolTipText(String text) {
        putValue(SHORT_DESCRIPTION, text);
    }

    /** The letter is stored as its key code, so 'x' and 'X' give the same mnemonic. */
    public void setMnemonic(char mnemonic) {
        // The key code of a letter is its upper-case character, so a lower-case letter would name
        // a different key.
        putValue(MNEMONIC_KEY, Integer.valueOf(Character.toUpperCase(mnemonic)));
    }

    public void setIcon(ImageIcon icon) {
        putValue(SMALL_ICON, icon);
    }

    /** The accelerator is Ctrl with the given letter, in either case. */
    public void setAccelerator(char key) {
        // The char widens to the int key code form of getKeyStroke, which is why the letter is
        // upper-cased first.
        setAccelerator(KeyStroke.getKeyStroke(Character.toUpperCase(key),
                InputEvent.CTRL_DOWN_MASK));
    }

    public void setAccelerator(KeyStroke keyStroke) {
        putValue(ACCELERATOR_KEY, keyStroke);
    }
}

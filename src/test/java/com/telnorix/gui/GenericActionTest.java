package com.telnorix.gui;

import static org.junit.Assert.assertEquals;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

import org.junit.Test;

/** A letter given as accelerator or mnemonic becomes the key of that letter. */
public class GenericActionTest {
    @Test
    public void lettersBecomeKeys() {
        GenericAction action = new GenericAction() {
            public void actionPerformed(ActionEvent e) {
            }
        };
        action.setAccelerator('c');
        action.setMnemonic('x');
        assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK),
                action.getValue(Action.ACCELERATOR_KEY));
        assertEquals(Integer.valueOf(KeyEvent.VK_X), action.getValue(Action.MNEMONIC_KEY));
    }
}

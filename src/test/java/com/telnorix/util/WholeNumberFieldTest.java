/*
 * Feeds text to WholeNumberField through setText and checks getText and getValue.
 */
package com.telnorix.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Only digits get into the field; an empty field is worth 0. */
public class WholeNumberFieldTest {
    @Test
    public void keepsDigitsOnly() {
        WholeNumberField field = new WholeNumberField(7, 5);
        // The sign, letter and dot are all dropped, so the field reads 125, not -12 or 12.
        field.setText("-1a2.5");
        assertEquals("125", field.getText());
        assertEquals(125, field.getValue());
    }

    @Test
    public void emptyFieldIsZero() {
        WholeNumberField field = new WholeNumberField(3, 5);
        field.setText("");
        assertEquals(0, field.getValue());
    }
}

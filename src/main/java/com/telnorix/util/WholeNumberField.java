package com.telnorix.util;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Text field for a whole number that is not negative: characters other than digits are dropped
 * as they are typed or pasted.
 */
public class WholeNumberField extends JTextField {
    public WholeNumberField(int value, int columns) {
        super(Integer.toString(value), columns);
    }

    /** @return the number in the field, 0 when it is empty or too large for an int */
    public int getValue() {
        try {
            // A value over Integer.MAX_VALUE, such as 3000000000, fails to parse and gives 0.
            return Integer.parseInt(getText());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    protected Document createDefaultModel() {
        return new PlainDocument() {
            public void insertString(int offset, String str, AttributeSet a)
                    throws BadLocationException {
                StringBuffer digits = new StringBuffer();
                for (int i = 0; i < str.length(); i++) {
                    // isDigit also accepts the digits of other scripts, and parseInt reads those
                    // as numbers too.
                    if (Character.isDigit(str.charAt(i))) {
                        digits.append(str.charAt(i));
                    }
                }
                // The filtered text may be shorter or empty; it is still inserted at the offset
                // asked for.
                super.insertString(offset, digits.toString(), a);
            }
        };
    }
}

/*
 * Edits ReTextField's document directly and records the calls its single TextListener receives.
 * Each edit reports the full text, and a change between empty and non-empty adds one more call
 * after it. The boolean given to addTextListener decides whether setText called from code is
 * reported as well.
 */
package com.telnorix.gui;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.TooManyListenersException;

import org.junit.Test;

/** The field's one listener hears of edits; the program's own setText only if asked for. */
public class ReTextFieldTest {
    /** Writes down what the field reports. */
    static class Recorder implements ReTextField.TextListener {
        /**
         * Calls are stored in order, with markers for the two empty-state callbacks, so the tests
         * compare whole sequences.
         */
        List<String> heard = new ArrayList<String>();

        public void setText(String text) {
            heard.add(text);
        }

        public void becameEmpty() {
            heard.add("<empty>");
        }

        public void becameNonEmpty() {
            heard.add("<non-empty>");
        }
    }

    @Test
    public void editsAreReportedWithEmptyChanges() throws Exception {
        ReTextField field = new ReTextField(null, 10);
        Recorder r = new Recorder();
        field.addTextListener(r, false);
        field.getDocument().insertString(0, "ab", null);
        field.getDocument().insertString(2, "c", null);
        field.getDocument().remove(0, 3);
        // Three edits give three texts. Each empty-state marker follows the text that caused it,
        // and the second insert adds no marker because the field was already non-empty.
        assertEquals(List.of("ab", "<non-empty>", "abc", "", "<empty>"), r.heard);
    }

    @Test
    public void setTextIsReportedOnlyWhenAskedFor() throws Exception {
        ReTextField quiet = new ReTextField(null, "old", 10);
        Recorder q = new Recorder();
        quiet.addTextListener(q, false);
        // With false, this setText("") is not heard, yet it still empties the field, so the later
        // insert of "x" counts as becoming non-empty.
        quiet.setText("");
        quiet.getDocument().insertString(0, "x", null);
        assertEquals(List.of("x", "<non-empty>"), q.heard);

        ReTextField told = new ReTextField(null, "old", 10);
        Recorder t = new Recorder();
        told.addTextListener(t, true);
        // With true, setText reports the new text. Going from "old" to "new" keeps the field
        // non-empty, so no marker follows.
        told.setText("new");
        assertEquals(List.of("new"), t.heard);
    }

    @Test(expected = TooManyListenersException.class)
    public void secondListenerIsRefused() throws Exception {
        ReTextField field = new ReTextField(null, 10);
        field.addTextListener(new Recorder(), false);
        // This second add throws while the first listener is still registered.
        field.addTextListener(new Recorder(), false);
    }
}

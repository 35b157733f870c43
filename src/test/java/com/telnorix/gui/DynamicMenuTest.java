/*
 * Subclasses DynamicMenu with a populateMenu that counts its calls. The test then selects,
 * deselects and reselects the menu, to show that the items are cleared and rebuilt on each
 * selection.
 */
package com.telnorix.gui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The menu's items are built anew each time it opens. */
public class DynamicMenuTest {
    @Test
    public void itemsAreRebuiltOnEachOpening() {
        final int[] openings = { 0 };
        DynamicMenu menu = new DynamicMenu("Windows") {
            protected void populateMenu() {
                openings[0]++;
                add("window " + openings[0]);
            }
        };
        menu.setSelected(true);
        menu.setSelected(false);
        menu.setSelected(true);
        // Two selections give two populateMenu calls. A single item named "window 2" shows that
        // the first opening's item was removed rather than kept beside the new one.
        assertEquals(1, menu.getItemCount());
        assertEquals("window 2", menu.getItem(0).getText());
    }
}

package com.telnorix.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Comparator;

import org.junit.Test;

/**
 * Jobs are listed by start date: add keeps the comparator's order, and entries that compare
 * equal stay in the order they were added.
 */
public class SortedListTest {
    @Test
    public void addKeepsOrderAndEqualsStayInAddedOrder() {
        SortedList list = new SortedList(new Comparator() {
            public int compare(Object a, Object b) {
                // Compares only the first letter, so a1, a2 and a3 compare equal.
                return ((String) a).charAt(0) - ((String) b).charAt(0);
            }
        });
        String[] added = { "c1", "a1", "b1", "a2", "c2", "a3" };
        for (int i = 0; i < added.length; i++) {
            list.add(added[i]);
        }
        // The equal entries must stay in the order they were added.
        assertEquals(Arrays.asList("a1", "a2", "a3", "b1", "c1", "c2"), list);
    }
}

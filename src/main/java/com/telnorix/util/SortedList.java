package com.telnorix.util;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * A list kept in the order of a comparator: add puts each element at its place, after the
 * elements that compare equal to it, so equal elements keep the order they were added in.
 */
public class SortedList extends ArrayList {
    protected Comparator comparator;

    public SortedList(Comparator comparator) {
        this.comparator = comparator;
    }

    /**
     * Inserts the element after the last element that is not greater than it.
     */
    public boolean add(Object o) {
        int low = 0;
        int high = size();
        while (low < high) {
            // The unsigned shift keeps the midpoint right even if low + high overflows an int.
            int mid = (low + high) >>> 1;
            // <= 0 moves past equal elements: adding 5 to [3, 5, 7] inserts at index 2, after the
            // existing 5.
            if (comparator.compare(get(mid), o) <= 0) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        // Only this add keeps the order; add(int, Object) and addAll place elements where they are
        // told.
        add(low, o);
        return true;
    }
}

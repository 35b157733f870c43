package com.telnorix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The splitting rules the domain lists rely on: split (keywords, report rows) drops empty
 * tokens, fsplit (DomainEntry.importString, history columns) keeps fields at their positions.
 */
public class StringHelperTest {
    @Test
    public void splitTreatsRunsOfDelimitersAsOneBreak() {
        // The leading space, the ",;" and CR LF runs and the trailing comma must all give no empty
        // token.
        assertArrayEquals(new String[] { "web", "shop", "net" },
                StringHelper.split(" web,;shop\r\nnet,", ",; \r\n"));
        // DomainManager tests the result of a missing expression for null
        assertNull(StringHelper.split(null, ","));
    }

    @Test
    public void fsplitKeepsEmptyFieldsInPlace() {
        // The ";" and tab together give one empty field, and the trailing comma gives an empty
        // last field.
        assertArrayEquals(new String[] { "a.com", "Deleted", "", "7", "" },
                StringHelper.fsplit("a.com,Deleted;\t7,", ", ;\t"));
    }

    @Test
    public void joinPutsTheSeparatorOnlyBetween() {
        String line = StringHelper.join(new String[] { "a.com", "", "7" }, ",");
        assertEquals("a.com,,7", line);
        // Joining and then splitting gives back the same fields, the empty one included.
        assertArrayEquals(new String[] { "a.com", "", "7" }, StringHelper.fsplit(line, ","));
    }
}

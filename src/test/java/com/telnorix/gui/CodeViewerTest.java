/*
 * Feeds single lines to CodeViewer.syntaxHighlight and compares the exact HTML it returns.
 * Keywords become bold, string literals blue and comments green, and < and > are escaped, inside
 * literals too.
 */
package com.telnorix.gui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Source lines become HTML with keywords, literals and comments marked and markup escaped. */
public class CodeViewerTest {
    @Test
    public void marksKeywordsLiteralsAndComments() {
        CodeViewer viewer = new CodeViewer();
        assertEquals("<b>if</b> (a &lt; b) s = <font color=\"blue\">\"&lt;p&gt;\"</font>; "
                + "<font color=\"green\">// done</font>",
                viewer.syntaxHighlight("if (a < b) s = \"<p>\"; // done"));
    }

    @Test
    public void blockCommentRunsOverLines() {
        CodeViewer viewer = new CodeViewer();
        assertEquals("x<font color=\"green\">/*</font><font color=\"green\"> int</font>",
                viewer.syntaxHighlight("x/* int"));
        assertEquals("<font color=\"green\">new */</font> <b>int</b>",
                viewer.syntaxHighlight("new */ int"));
    }
}

package com.telnorix.gui;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Turns Java source, line by line, into HTML with the keywords in bold, string and character
 * literals in blue and comments in green. A viewer remembers an open block comment from one line
 * to the next, so the lines of one text go through one viewer in order.
 */
public class CodeViewer {
    private static final HashSet KEYWORDS = new HashSet(Arrays.asList(new String[] {
            "abstract", "boolean", "break", "byte", "case", "catch", "char", "class", "const",
            "continue", "default", "do", "double", "else", "extends", "false", "final",
            "finally", "float", "for", "goto", "if", "implements", "import", "instanceof",
            "int", "interface", "long", "native", "new", "null", "package", "private",
            "protected", "public", "return", "short", "static", "strictfp", "super", "switch",
            "synchronized", "this", "throw", "throws", "transient", "true", "try", "void",
            "volatile", "while" }));

    private static final String COMMENT = "<font color=\"green\">";
    private static final String LITERAL = "<font color=\"blue\">";
    private static final String END = "</font>";

    private boolean inBlockComment;

    /**
     * @param line one line of source, without its line end
     * @return the line as HTML
     */
    public String syntaxHighlight(String line) {
        StringBuffer html = new StringBuffer();
        int i = 0;
        int n = line.length();
        while (i < n) {
            if (inBlockComment) {
                int end = line.indexOf("*/", i);
                int stop = (end == -1) ? n : end + 2;
                html.append(COMMENT).append(escape(line.substring(i, stop))).append(END);
                inBlockComment = (end == -1);
                i = stop;
            } else if (line.startsWith("/*", i)) {
                // Only the opening is emitted here; the rest of the comment, on this line or later
                // ones, goes through the branch above.
                inBlockComment = true;
                html.append(COMMENT).append("/*").append(END);
                i += 2;
            } else if (line.startsWith("//", i)) {
                html.append(COMMENT).append(escape(line.substring(i))).append(END);
                i = n;
            } else if (line.charAt(i) == '"' || line.charAt(i) == '\'') {
                int stop = endOfLiteral(line, i);
                html.append(LITERAL).append(escape(line.substring(i, stop))).append(END);
                i = stop;
            } else if (Character.isJavaIdentifierStart(line.charAt(i))) {
                int stop = i + 1;
                while (stop < n && Character.isJavaIdentifierPart(line.charAt(stop))) {
                    stop++;
                }
                String word = line.substring(i, stop);
                // Words need no escaping, since identifier characters never include &, < or >.
                html.append(KEYWORDS.contains(word) ? "<b>" + word + "</b>" : word);
                i = stop;
            } else {
                // Any other character is copied on its own, escaped, so operators and spaces pass
                // through one at a time.
                html.append(escape(line.substring(i, i + 1)));
                i++;
            }
        }
        return html.toString();
    }

    /** @return the index after the literal opening at start, or the line end if it is open */
    private static int endOfLiteral(String line, int start) {
        char quote = line.charAt(start);
        for (int i = start + 1; i < line.length(); i++) {
            if (line.charAt(i) == '\\') {
                // A backslash skips the next character, so an escaped quote does not end the
                // literal; a literal left open runs to the line end.
                i++;
            } else if (line.charAt(i) == quote) {
                return i + 1;
            }
        }
        return line.length();
    }

    private static String escape(String s) {
        // & is replaced first; done later, it would escape again the & of each &lt; and &gt;
        // already produced.
        return s.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
    }
}

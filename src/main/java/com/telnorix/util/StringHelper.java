package com.telnorix.util;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers for splitting, joining and cleaning text.
 */
public class StringHelper {
    private StringHelper() {
    }

    /**
     * Splits the text at whitespace; runs of whitespace count as one break.
     */
    public static String[] split(String s) {
        // These are the characters StringTokenizer uses by default.
        return split(s, " \t\r\n\f");
    }

    /**
     * Splits the text at any of the delimiter characters. Runs of delimiters count as one break,
     * so no token is empty: split("a,,b", ",") gives {"a", "b"}. A null text gives null.
     */
    public static String[] split(String s, String delims) {
        if (s == null) {
            return null;
        }
        StringTokenizer st = new StringTokenizer(s, delims);
        // countTokens is called before any nextToken, so it gives the full count.
        String[] tokens = new String[st.countTokens()];
        for (int i = 0; i < tokens.length; i++) {
            tokens[i] = st.nextToken();
        }
        return tokens;
    }

    /**
     * Splits the text into fields: each delimiter character ends a field, so empty fields are
     * kept and fields stay at their positions: fsplit("a,,b,", ",") gives {"a", "", "b", ""}.
     * A null text gives null.
     */
    public static String[] fsplit(String s, String delims) {
        if (s == null) {
            return null;
        }
        ArrayList fields = new ArrayList();
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            // Each delimiter is one character; a string of several lists alternatives, not a
            // sequence.
            if (delims.indexOf(s.charAt(i)) != -1) {
                fields.add(s.substring(start, i));
                start = i + 1;
            }
        }
        // The text after the last delimiter is always added, so "" gives {""} and "a," gives {"a",
        // ""}.
        fields.add(s.substring(start));
        return (String[]) fields.toArray(new String[fields.size()]);
    }

    /**
     * Joins the strings with the separator between them; a null array gives "".
     */
    public static String join(String[] strings, String separator) {
        StringBuffer buf = new StringBuffer();
        // A null element is appended as "null".
        for (int i = 0; strings != null && i < strings.length; i++) {
            if (i > 0) {
                buf.append(separator);
            }
            buf.append(strings[i]);
        }
        return buf.toString();
    }

    /**
     * Splits the text into lines at '\n'. With newmech the trailing empty lines are dropped, so
     * "a\nb\n" gives {"a", "b"}; without it every line is kept and "a\nb\n" gives {"a", "b", ""}.
     */
    public static String[] lineSplit(String text, boolean newmech) {
        String[] lines = fsplit(text, "\n");
        int count = lines.length;
        if (newmech) {
            // Only empty lines at the end are dropped; empty lines in the middle stay, and "\n\n"
            // gives an empty array.
            while (count > 0 && lines[count - 1].length() == 0) {
                count--;
            }
        }
        String[] result = new String[count];
        System.arraycopy(lines, 0, result, 0, count);
        return result;
    }

    /**
     * Splits a line into words at the delimiter (a regular expression) the way Perl's
     * Text::ParseWords quotewords does: text in double or single quotes stays in one word and a
     * backslash escapes the next character. Unless keep is set, the quotes and backslashes are
     * removed from the words. Empty words are left out.
     */
    public static String[] quotewords(String delim, boolean keep, String line) {
        // The delimiter is a regular expression, so characters such as '|' or '.' must be escaped
        // to be taken literally.
        Matcher delimiter = Pattern.compile(delim).matcher(line);
        ArrayList words = new ArrayList();
        StringBuffer word = new StringBuffer();
        int n = line.length();
        int i = 0;
        while (i < n) {
            char c = line.charAt(i);
            // A quote starts a quoted run anywhere, even inside a word: a"b c"d gives the one word
            // "ab cd".
            if (c == '"' || c == '\'') {
                if (keep) {
                    word.append(c);
                }
                i++;
                while (i < n && line.charAt(i) != c) {
                    // Inside double quotes a backslash escapes the next character; inside single
                    // quotes it is an ordinary character.
                    if (c == '"' && line.charAt(i) == '\\' && i + 1 < n) {
                        if (keep) {
                            word.append('\\');
                        }
                        i++;
                    }
                    word.append(line.charAt(i));
                    i++;
                }
                // An unclosed quote runs to the end of the line and gets no closing quote, even
                // with keep.
                if (i < n && keep) {
                    word.append(c);
                }
                i++;
            } else if (c == '\\' && i + 1 < n) {
                if (keep) {
                    word.append(c);
                }
                // Outside quotes the backslash escapes any character, a quote or the delimiter
                // included.
                word.append(line.charAt(i + 1));
                i += 2;
            } else if (delimiter.region(i, n).lookingAt() && delimiter.end() > i) {
                // Empty words are skipped, so leading or repeated delimiters add nothing, and a
                // quoted "" vanishes without keep.
                if (word.length() > 0) {
                    words.add(word.toString());
                    word.setLength(0);
                }
                // i jumps past the whole match; the end > i test keeps a pattern that can match
                // nothing from stalling the loop.
                i = delimiter.end();
            } else {
                word.append(c);
                i++;
            }
        }
        if (word.length() > 0) {
            words.add(word.toString());
        }
        return (String[]) words.toArray(new String[words.size()]);
    }

    /**
     * Removes leading and trailing whitespace, including non-breaking spaces.
     */
    public static String trimWhitespace(String s) {
        int start = 0;
        int end = s.length();
        while (start < end && isSpace(s.charAt(start))) {
            start++;
        }
        while (end > start && isSpace(s.charAt(end - 1))) {
            end--;
        }
        return s.substring(start, end);
    }

    protected static boolean isSpace(char c) {
        // isSpaceChar adds Unicode space separators such as the non-breaking space U+00A0, which
        // isWhitespace leaves out.
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    /**
     * True if the text is not null and holds a character other than whitespace.
     */
    public static boolean hasText(String s) {
        // trim drops only characters up to U+0020, so a non-breaking space counts as text here.
        return s != null && s.trim().length() > 0;
    }

    /**
     * Replaces every occurrence of from by to.
     */
    public static String replace(String s, String from, String to) {
        // A literal replacement: from is not read as a regular expression.
        return s.replace(from, to);
    }

    /**
     * Returns one byte per character: the low eight bits of each 16-bit char.
     */
    public static byte[] toBytes16(String s) {
        byte[] bytes = new byte[s.length()];
        for (int i = 0; i < bytes.length; i++) {
            // Characters above 255 lose their high byte: U+0141 becomes 0x41.
            bytes[i] = (byte) s.charAt(i);
        }
        return bytes;
    }

    /**
     * Removes the HTML tags (everything from '<' to the next '>'); the text between them, line
     * breaks and entities such as "&amp;nbsp;" are kept as they are.
     */
    public static String stripHTML(String html) {
        StringBuffer buf = new StringBuffer();
        boolean inTag = false;
        for (int i = 0; i < html.length(); i++) {
            char c = html.charAt(i);
            // A lone '<' hides all text up to the next '>' or to the end.
            if (c == '<') {
                inTag = true;
            } else if (c == '>' && inTag) {
                inTag = false;
            } else if (!inTag) {
                buf.append(c);
            }
        }
        return buf.toString();
    }

    /**
     * The text of an HTML fragment: its tags removed and the result trimmed. Entities are kept,
     * so "&lt;td&gt;1,200&amp;nbsp;&lt;/td&gt;" gives "1,200&amp;nbsp;".
     */
    public static String html2text(String html) {
        return stripHTML(html).trim();
    }

    /**
     * Turns the escaped characters of HTML text back into the characters: "&amp;lt;",
     * "&amp;gt;", "&amp;quot;" and "&amp;amp;" become '<', '>', '"' and '&amp;'.
     */
    public static String unfilterHtmlTags(String s) {
        // "&amp;" is replaced last, so "&amp;lt;" becomes "&lt;", not '<'.
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&amp;", "&");
    }
}

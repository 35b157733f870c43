package com.telnorix.util;

import java.util.regex.Pattern;

/**
 * Regular-expression tests on text, ignoring case.
 */
public class RegMatcher {
    private RegMatcher() {
    }

    /**
     * True if the whole text matches the pattern.
     */
    public static boolean matches(String text, String pattern) {
        // The pattern is compiled on each call; a bad pattern throws PatternSyntaxException. "ab"
        // does not match "a".
        return Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(text)
                .matches();
    }

    /**
     * True if some part of the text matches the pattern.
     */
    public static boolean contains(String text, String pattern) {
        // find succeeds on any part: "xaby" contains "ab".
        return Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(text)
                .find();
    }
}

package com.telnorix.util;

/**
 * The ROT13 letter rotation: each ASCII letter is replaced by the letter 13 places on, so
 * applying it twice gives the text back. Other characters are kept.
 */
public class Rot13 {
    private Rot13() {
    }

    public static String rot13(String text) {
        StringBuffer buf = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Letters outside ASCII, such as accented ones, pass unchanged.
            if (c >= 'a' && c <= 'z') {
                // Example: 'x' is 23 places from 'a'; (23 + 13) % 26 = 10 gives 'k'.
                c = (char) ('a' + (c - 'a' + 13) % 26);
            } else if (c >= 'A' && c <= 'Z') {
                c = (char) ('A' + (c - 'A' + 13) % 26);
            }
            buf.append(c);
        }
        return buf.toString();
    }
}

/*
 * Converts text to and from a simple Pig Latin word by word, where a word is a run of
 * non-whitespace and whitespace is copied through unchanged. encode uses encodeVowel to move each
 * word's leading non-vowels to its end, then adds the suffix ay. decode only strips that suffix
 * through decodeVowel. main runs encode as a line filter from standard input to standard output.
 */
package com.telnorix.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class PigLatin {
    public static final String AY = "ay";

    public static final char[] VOWELS = new char[] { 'a', 'e', 'i', 'o', 'u' };

    /**
     * Null or empty input is returned unchanged. A trailing run of whitespace leaves next empty,
     * and the length checks skip it, so nothing is added for it.
     */
    public static String encode(String input) {
        final int len = input != null ? input.length() : 0;
        if (len == 0) {
            return input;
        }

        StringBuffer output = new StringBuffer();
        StringBuffer next = new StringBuffer();

        int p = 0;
        while (p < len) {
            // copy whitespace as is
            while (p < len && Character.isWhitespace(input.charAt(p))) {
                output.append(input.charAt(p));
                p++;
            }
            next.setLength(0);
            // get next token
            while (p < len && !Character.isWhitespace(input.charAt(p))) {
                next.append(input.charAt(p));
                p++;
            }

            // Example: Hello becomes Elloh through encodeVowel, then Ellohay. Punctuation stays
            // inside the word, so Hi, gives I,hay.
            if (next.length() > 1) {
                output.append(new StringBuffer().append(encodeVowel(next
                        .toString())).append(AY).toString());
            } else if (next.length() > 0) {
                // a 1-letter word is kept as is, only the suffix is added
                output.append(new StringBuffer().append(next.toString())
                        .append(AY).toString());
            }
        }
        return output.toString();
    }

    public static String decode(String input) {
        final int len = input != null ? input.length() : 0;
        if (len == 0) {
            return input;
        }

        StringBuffer output = new StringBuffer();
        StringBuffer next = new StringBuffer();

        int p = 0;
        while (p < len) {
            while (p < len && Character.isWhitespace(input.charAt(p))) {
                output.append(input.charAt(p));
                p++;
            }
            next.setLength(0);
            while (p < len && !Character.isWhitespace(input.charAt(p))) {
                next.append(input.charAt(p));
                p++;
            }

            // Each word loses everything from its last ay onward, so Ellohay decodes to Elloh, and
            // a word without ay is kept as it is.
            output.append(decodeVowel(next.toString()));
        }
        return output.toString();
    }

    /*
     * Moves the letters before the first vowel of a word to its end.
     * 
     * string - returns string containing word in Pig Latin form
     */
    protected static String encodeVowel(String input) {
        final int len = input != null ? input.length() : 0;
        if (len == 0) {
            return input;
        }
        StringBuffer start = new StringBuffer();
        StringBuffer end = new StringBuffer();

        // Characters are lower-cased only for the vowel test, so capital vowels count, and y is
        // not in VOWELS. At the first vowel the rest of the word goes to start and the loop ends;
        // every character before it collects in end.
        for (int i = 0; i < len; i++) {
            final char c = Character.toLowerCase(input.charAt(i));

            boolean st = false;
            for (int j = 0; !st && j < VOWELS.length; j++) {
                if (c == VOWELS[j]) {
                    st = true;
                }
            }
            if (st) {
                start.append(input.substring(i, len));
                break;
            }
            end.append(input.charAt(i));
        }
        // A word starting with a vowel, such as apple, leaves end empty, so start is returned. A
        // word with no vowel, such as rhythm, leaves start empty and comes back whole from end.
        if (end.length() > 0) {
            // keep an upper-cased first letter at the front of the word
            if (start.length() > 0) {
                if (Character.isUpperCase(end.charAt(0))) {
                    start.setCharAt(0, Character.toUpperCase(start.charAt(0)));
                    end.setCharAt(0, Character.toLowerCase(end.charAt(0)));
                }
                return new StringBuffer().append(start.toString()).append(
                        end.toString()).toString();
            } else {
                return end.toString();
            }
        }
        return start.toString();
    }

    protected static String decodeVowel(String input) {
        int len = input != null ? input.length() : 0;
        if (len == 0) {
            return input;
        }

        StringBuffer start = new StringBuffer();
        StringBuffer end = new StringBuffer();

        final int suffix = input.lastIndexOf(AY);
        if (suffix < 0) {
            return input;
        }
        return input.substring(0, suffix);
    }
    
    /** run as stdin > stdout filter */
    public static void main(String[] args) throws Exception {
        String line;
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
        while ((line = reader.readLine()) != null) {            
            System.out.println(PigLatin.encode(line));
        }
    }
}

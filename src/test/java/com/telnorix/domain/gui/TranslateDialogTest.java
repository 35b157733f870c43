package com.telnorix.domain.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telnorix.web.Translater;

import java.io.IOException;
import java.util.Locale;

import org.junit.Test;

public class TranslateDialogTest {
    /**
     * Tools > Translate as its button calls it: Babel Fish translates through the stand-in's word
     * list of the pair, rot13 and pig latin are local (after Babel Fish into English), and a pair
     * with no word list is Babel Fish's error.
     */
    @Test
    public void translatesThroughBabelFishAndLocally() throws Exception {
        // Babel Fish's results come from the stub's word list for the language pair, so each word
        // maps one by one and the rest of the sentence keeps its shape.
        assertEquals("Bon matin, le été jardin", Translater.translateBig(Locale.ENGLISH,
                Locale.FRENCH, "Good morning, the summer garden"));
        // "bonjour" first goes through Babel Fish into English as "hello", and rot13 of "hello"
        // gives "uryyb".
        assertEquals("uryyb", Translater.translateBig(Locale.FRENCH, Translater.DST_LOCALES[9],
                "bonjour"));
        // Pig latin moves the leading consonant to the end and adds "ay", so "hello" becomes
        // "ellohay".
        assertEquals("ellohay", Translater.translateBig(Locale.ENGLISH,
                Translater.DST_LOCALES[10], "hello"));
        try {
            Translater.translateBig(Locale.ENGLISH, Locale.JAPANESE, "hello");
            fail("en to ja has no word list");
        } catch (IOException e) {
            // Only the ending is fixed, and the full message is the failure text if it differs.
            assertTrue(e.getMessage(), e.getMessage().endsWith("BabelFish Error 3014"));
        }
    }
}

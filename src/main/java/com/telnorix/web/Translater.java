package com.telnorix.web;

import com.telnorix.util.PigLatin;
import com.telnorix.util.Rot13;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Translates language/text into different language
 * 
 */
public class Translater {
	// Utilities that can translate source-destination-text combination

	/**
	 * joins given string array by space. TODO See if String.Builder can replace
	 * this.
	 * 
	 * @param words
	 * @return
	 */
	public static String join(String[] words) {
		// Words are joined with one space between them and none at either end, so {"a","b"} gives
		// "a b" and an empty array gives "".
		StringBuffer buff = new StringBuffer();
		for (int i = 0; i < words.length; i++) {
			buff.append(words[i]);
			if (i < words.length - 1) {
				buff.append(" ");
			}
		}
		return buff.toString();
	}

	/**
	 * splits given text using BreakIterator
	 * 
	 * @see BreakIterator
	 * @param text
	 * @return
	 */
	public static String[] split(String text) {
		// Line-break boundaries keep any trailing spaces or punctuation attached to each piece, so
		// "Hi there." splits into "Hi " and "there.".
		BreakIterator boundary = BreakIterator.getLineInstance();
		boundary.setText(text);
		int start = boundary.first();
		int end = boundary.next();
		ArrayList boundaries = new ArrayList();
		// The text from the first boundary up to DONE is collected, so an empty string gives an
		// empty array.
		while (end != BreakIterator.DONE) {
			boundaries.add(text.substring(start, end));
			start = end;
			end = boundary.next();
		}

		String[] words = new String[boundaries.size()];
		for (int i = 0; i < boundaries.size(); i++) {
			words[i] = (String) boundaries.get(i);
		}
		return words;
	}

	public static final String TARGET = "http://babelfish.altavista.com/babelfish/tr";

	public static final String TAG_START1 = "name=\"q\" value=";

	public static final String TAG_START2 = "<tr><td bgcolor=white class=s><Div style=padding:10px;>";

	public static final String TAG_END = ">";

	public static final String TAG_ERROR = "BabelFish Error 3014";

	public static final String[] SRC_LOCALE_SHORTCUTS = { "en", "zh", "fr", "de",
			"it", "ja", "ko", "pt", "es", "ru" };

	public static final String[] DST_LOCALE_SHORTCUTS = { "en", "zh", "fr", "de",
			"it", "ja", "ko", "pt", "es", "rot13", "piglatin" };

	public static final Locale[] SRC_LOCALES = { Locale.ENGLISH, Locale.CHINA,
			Locale.FRENCH, Locale.GERMAN, Locale.ITALIAN, Locale.JAPANESE,
			Locale.KOREAN, new Locale("pt", ""), new Locale("es", ""),
			new Locale("ru", "") };

	public static final Locale[] DST_LOCALES = { Locale.ENGLISH, Locale.CHINA,
			Locale.FRENCH, Locale.GERMAN, Locale.ITALIAN, Locale.JAPANESE,
			Locale.KOREAN, new Locale("pt", ""), new Locale("es", ""),
			new Locale("rot13", "ROT13"),
			new Locale("piglatin", "Pig Latin") };

	/**
	 * Get a language code for the specified locale
	 * 
	 * @param loc
	 *            The Locale to find a language code for
	 * @return language code
	 */
	public static String getLanguageShortcut(Locale loc) {
		String lang = loc.getLanguage();

		// Destination codes are checked first because they are a superset of the source codes
		// apart from "ru".
		for (int i = 0; i < DST_LOCALE_SHORTCUTS.length; i++) {
			if (lang.equals(DST_LOCALE_SHORTCUTS[i])) {
				return DST_LOCALE_SHORTCUTS[i];
			}
		}
		for (int i = 0; i < SRC_LOCALE_SHORTCUTS.length; i++) {
			if (lang.equals(SRC_LOCALE_SHORTCUTS[i])) {
				return SRC_LOCALE_SHORTCUTS[i];
			}
		}
		// Only the language part of the locale is compared, so a country or variant never changes
		// the result.
		throw new IllegalArgumentException("Locale " + loc + " is not supported");
	}

	/**
	 * Translate text from/to languages described by the given locales. For large
	 * text use the translateBig method
	 * 
	 * @see translate
	 * @param fromLoc
	 * @param toLoc
	 * @param text
	 * @return
	 * @throws IOException
	 */
	public static String translateBig(Locale fromLoc, Locale toLoc,
			String text) throws IOException {
		String fromCode = getLanguageShortcut(fromLoc);
		String toCode = getLanguageShortcut(toLoc);
		return translateBig(fromCode, toCode, text);
	}

	/**
	 * Translate text from/to languages (as specified by the codes).
	 * * For large
	 * text using this method is preferred rather than translate method. Also,
	 * note that the text is split by {@link BreakIterator} object.
	 * 
	 * @see BreakIterator
	 * @param fromCode
	 * @param toCode
	 * @param text
	 * @return
	 * @throws IOException
	 */
	public static String translateBig(String fromCode, String toCode,
			String text) throws IOException {
		// split text at line-break opportunities
		String[] components = split(text);
		// translate Each section.
		for (int i = 0; i < components.length; i++) {
			// Each piece becomes a separate HTTP request, so a long text costs one round trip per
			// line-break piece.
			components[i] = translate(fromCode, toCode, components[i]);
		}
		// The pieces kept their trailing spaces from split, and join adds another, so the output
		// can hold doubled spaces.
		return join(components);
	}

	/**
	 * Translate text from/to languages described by the given locales
	 * 
	 * @see translate
	 * @param fromLoc
	 * @param toLoc
	 * @param text
	 * @return
	 * @throws IOException
	 */
	public static String translate(Locale fromLoc, Locale toLoc, String text)
			throws IOException {
		String fromCode = getLanguageShortcut(fromLoc);
		String toCode = getLanguageShortcut(toLoc);
		return translate(fromCode, toCode, text);
	}

	/**
	 * Translate text from/to languages described by the given language codes
	 * 
	 * @see translate
	 * @param fromLanguage
	 * @param toLanguage
	 * @param text
	 * @return
	 * @throws IOException
	 */
	public static String translate(String fromLanguage, String toLanguage,
			String text) throws IOException {
		// Same source and target return the text untouched with no network call.
		if (fromLanguage.equals(toLanguage))
			return text;
		boolean rot13 = false;
		boolean pigLatin = false;
		// if translate to rot13 then translate to "en"
		// and then to rot13 using rot13()
		// the same is true with pig latin
		if (toLanguage.equals("rot13")) {
			// English goes straight to rot13 or Pig Latin locally; any other source is first
			// translated to "en" by the service.
			if (fromLanguage.equals("en"))
				return Rot13.rot13(text);
			rot13 = true;
			toLanguage = "en";
		} else if (toLanguage.equals("piglatin")) {
			if (fromLanguage.equals("en"))
				return PigLatin.encode(text);
			pigLatin = true;
			toLanguage = "en";
		}
		// Pairs without English are chained through English with two requests, e.g. fr to de
		// becomes fr_en and then en_de.
		if (!fromLanguage.equals("en") && !toLanguage.equals("en")) {
			text = translate(fromLanguage, "en", text);
			fromLanguage = "en";
		}
		UrlSubmission u = new UrlSubmission(new URL(TARGET));
		// The service expects the pair as "from_to", for example "fr_en".
		u.addParam("lp", fromLanguage + "_" + toLanguage);
		u.addParam("doit", "done");
		u.addParam("intl", "1");
		u.addParam("tt", "urltext");
		u.addParam("urltext", text);
		u.addParam("url", "http://");
		u.addParam("Submit", "Translate");

		u.setMethod("POST");
		InputStream in = u.submit();
		StringBuffer result = new StringBuffer();
		int c;
		// Each byte is cast straight to a char, so this is only right for single-byte encodings;
		// multi-byte characters come out garbled.
		while ((c = in.read()) != -1) {
			result.append((char) c);
		}
		in.close();

		int start = -1;
		int end = -1;
		String str = result.toString();
		// The error marker is checked before any result marker so that an error page is never
		// parsed as a translation.
		if (str.indexOf(TAG_ERROR) != -1) {
			throw new IOException("Unable to translate " + fromLanguage
					+ " into " + toLanguage + ": " + TAG_ERROR);
		}
		// The first marker is tried before the second; in both cases the result runs up to the
		// next ">".
		if ((start = str.indexOf(TAG_START1)) != -1) {
			start = start + TAG_START1.length();
			end = str.indexOf(TAG_END, start);
		} else if ((start = str.indexOf(TAG_START2)) != -1) {
			start = start + TAG_START2.length();
			end = str.indexOf(TAG_END, start);
		} else {
			if (debug) {
				System.out.println(str);
			}
			throw new IOException("Unable to translate " + fromLanguage
					+ " into " + toLanguage + "[" + start + ":" + end + "]");
		}
		if (end == -1) {
			if (debug) {
				System.out.println(str);
			}
			throw new IOException("Unable to translate " + fromLanguage
					+ " into " + toLanguage + "[" + start + ":" + end + "]");
		}

		// The rot13 and Pig Latin results are returned without the trim applied to plain results.
		if (rot13) {
			// Rot13's "fromLanguage" is "en" 
			return Rot13.rot13(str.substring(start, end));
		} else if (pigLatin) {
			// PigLatin's "fromLanguage" is "en" 
			return PigLatin.encode(str.substring(start, end));
		}
		return str.substring(start, end).trim();
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("Usage: java " + Translater.class.getName()
					+ " in-locale out-locale");
			System.exit(0);
		}

		InputStream in = null;
		if (args.length > 2) {
			in = new FileInputStream(args[2]);
		} else {
			System.out.println("Enter text:");
			in = System.in;
		}
		BufferedReader r = new BufferedReader(new InputStreamReader(in));
		// Each input line is translated by itself, one request per line, and an empty input prints
		// nothing.
		for (String line = null; (line = r.readLine()) != null;) {
			System.out.println(translate(args[0], args[1], line));
		}
	}

	/**
	 * Set -Dtrans.debug=true to print the raw response when no result can be found.
	 */
	protected static boolean debug = (System.getProperty("trans.debug", "false")
			.equals("true"));
}

/*
 * Builds an extension-to-content-type table once from the classpath resource /META-INF/mime.types
 * and serves it through a lazily created singleton.
 */
package com.telnorix.mail.icep.util;

import com.telnorix.util.StringHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * This class converts from mime extension types to mime content types
 */
public class MimeHelper {
    private Hashtable types;

    private static MimeHelper instance;

    public static synchronized MimeHelper getInstance() {
        if (instance == null) {
            instance = new MimeHelper();
        }
        return instance;
    }

    public String getContentTypeFor(String extension) {
        // The extension is lowercased before lookup, so "HTML" matches only a key stored as
        // "html". Unknown extensions return null.
        return (String) types.get(extension.toLowerCase());
    }

    private MimeHelper() {
        types = new Hashtable();
        // Without the resource the table stays empty, and every lookup returns null.
        InputStream in = getClass().getResourceAsStream("/META-INF/mime.types");
        if (in != null) {
            // A read error stops loading but keeps the entries already stored.
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
	            String line;
	            while ((line = reader.readLine()) != null) {
	                if (line.length() == 0) {
	                    continue;
	                }
	                String[] tokens = StringHelper.split(line);
	                if (tokens.length < 1) {
	                    continue;
	                }
	                // Token 0 is the content type, and each later token is an extension mapped to
	                // it. Tokens text/html, html, htm give two entries.
	                for (int i = 1; i < tokens.length; i++) {
	                    types.put(tokens[i], tokens[0]);
	                }
	            }
            } catch (Exception e) {
            }
        }

    }
}

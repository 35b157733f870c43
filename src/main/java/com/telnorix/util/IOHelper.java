package com.telnorix.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;

/**
 * Static helpers for reading and writing whole files and streams. Text uses the platform
 * charset.
 */
public class IOHelper {
    private IOHelper() {
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] load(InputStream in) throws IOException {
        // The buffer size only sets how many bytes each read may take; the result is the whole
        // stream either way.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        try {
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            // The stream is closed even when a read throws, so it cannot be read again after this
            // call.
            in.close();
        }
        return out.toByteArray();
    }

    /**
     * Reads the stream to its end as text and closes it.
     */
    public static String loadString(InputStream in) throws IOException {
        // Decoding uses the platform charset, so the same bytes can give different text on
        // machines with other defaults.
        return new String(load(in));
    }

    /**
     * Reads the whole file as text.
     */
    public static String loadString(File file) throws IOException {
        return loadString(new FileInputStream(file));
    }

    public static String fileToString(String fileName) throws IOException {
        return loadString(new File(fileName));
    }

    /**
     * Reads the file as lines, each line without its line break. Empty lines are kept, so writing
     * the lines back one per line gives the file again.
     */
    public static String[] fileToStrings(File file) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        ArrayList lines = new ArrayList();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } finally {
            reader.close();
        }
        // The list is raw, so this cast relies on only Strings having been added above.
        return (String[]) lines.toArray(new String[lines.size()]);
    }

    public static String[] fileToStrings(String fileName) throws IOException {
        return fileToStrings(new File(fileName));
    }

    /**
     * Writes the text to the file, replacing what it held.
     */
    public static void stringToFile(String fileName, String contents)
            throws IOException {
        Writer writer = new FileWriter(fileName);
        try {
            writer.write(contents);
        } finally {
            writer.close();
        }
    }

    /**
     * Reads a message body: the bytes up to the first line that starts with "From " (the mbox
     * separator of the next message), or to the end of the stream. The separator line is not
     * part of the result.
     */
    public static byte[] loadUntilFrom(InputStream in) throws IOException {
        byte[] data = load(in);
        byte[] from = "From ".getBytes();
        // The bound keeps data[i + j] in range, so a "From" cut off by the end of the data is not
        // a match.
        for (int i = 0; i + from.length <= data.length; i++) {
            // Only the start of the data or a byte right after '\n' can begin a separator, so
            // "From " inside a line stays body text. Example: "ab\nFrom x" matches at i = 3 and
            // returns "ab\n", keeping the newline; a separator at i = 0 returns an empty array.
            if (i > 0 && data[i - 1] != '\n') {
                continue;
            }
            int j = 0;
            while (j < from.length && data[i + j] == from[j]) {
                j++;
            }
            if (j == from.length) {
                byte[] body = new byte[i];
                System.arraycopy(data, 0, body, 0, i);
                return body;
            }
        }
        return data;
    }
}

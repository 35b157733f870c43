package com.telnorix.mail.icep;

import com.telnorix.util.StringHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Vcard represents vCard format.
 */
public class Vcard {

    private Properties p;

    /**
     * Public constructor.  Creates an empty instance of this class. 
     **/
    public Vcard() {
        this(new Properties());
    } // Vcard.

    /**
     * Public constructor.  Creates an instance of this class from a vCard Properties. 
     **/
    public Vcard(Properties p) {
        this.p = p;
        // VERSION is always forced to 2.1, overwriting any value present in the supplied
        // properties.
        setAttribute("VERSION", "2.1");
    } // Vcard.

    /**
     * Public constructor.  Creates an instance of this class from a vCard file. 
     **/
    public Vcard(File vcard) throws IOException {
        this(readFile(vcard));
    } // Vcard.

    private static String readFile(File f) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(f));
        try {
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            return sb.toString();
        } finally {
            reader.close();
        }
    }

    /**
     * Public constructor.  Creates an instance of this class 
     * from a BufferedReader. 
     **/
    public Vcard(BufferedReader reader) throws IOException {
        String line = null;
        String[] items;
        p = new Properties();

        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.length() == 0) {
                continue;
            }
            items = StringHelper.split(line, ":");

            // Only lines with at least two items are kept; the value is everything after the
            // first ':'. Any other line is silently dropped.
            if (items.length >= 2) {
                int colon = line.indexOf(':');
                setAttribute(line.substring(0, colon), line.substring(colon + 1));
            }
        } // while
        // Set after parsing, so any VERSION line in the input is replaced by 2.1.
        setAttribute("VERSION", "2.1");
    } // Vcard.

    /**
     * Public constructor.  Creates an instance of this class from a String
     **/
    public Vcard(String strdata) {
        String data = strdata;
        String[] lines = StringHelper.split(data, "\n");

        String[] items;
        p = new Properties();

        for (int i = 0; i < lines.length; i++) {
            lines[i] = lines[i].trim();
            if (lines[i].length() == 0) {
                continue;
            }

            items = StringHelper.split(lines[i], ":");

            // Only lines that split into at least two items on ':' are kept, the same rule the
            // reader constructor uses; the value is everything after the first ':'.
            if (items.length >= 2) {
                int colon = lines[i].indexOf(':');
                setAttribute(lines[i].substring(0, colon), lines[i].substring(colon + 1));
            }
        } // for
        setAttribute("VERSION", "2.1");
    } // Vcard.

    /** 
     * This merges missing or empty attributes from other vcard.
     * @param other Vcard to merge from 
     */
    public synchronized void merge(Vcard other) {
        for (Enumeration keys = other.p.keys(); keys.hasMoreElements();) {
            String k = (String) keys.nextElement();
            String v = (String) p.get(k);
            String v1 = (String) other.p.get(k);

            // Fills keys missing here, and replaces an empty local value with a non-empty one from
            // the other card. Non-empty local values always win.
            if (v == null || (v.length() == 0 && v1.length() > 0)) {
                setAttribute(k, v1);
            }
        }
    } // merge 

    /** 
     * This compares both current and other vcard.
     * @param vcard 
     */
    public synchronized boolean equals(Object vcard) {
        Vcard other = (Vcard) vcard;
        for (Enumeration keys = p.keys(); keys.hasMoreElements();) {
            String k = (String) keys.nextElement();
            String v = (String) p.get(k);

            // Values compare case-insensitively. Both directions are checked, so a key present on
            // only one side makes the cards unequal.
            if (!v.equalsIgnoreCase((String) other.p.get(k))) {
                return false;
            }
        }

        for (Enumeration keys = other.p.keys(); keys.hasMoreElements();) {
            String k = (String) keys.nextElement();
            String v = (String) p.get(k);

            if (v == null || !v.equalsIgnoreCase((String) other.p.get(k))) {
                return false;
            }
        }

        return true;
    } // equals 

    /** This method returns Vcard as String -- 
     * NOTE THAT IT DOES NOT ADD EXTRA SEMICOLONS. 
     * @return Vcard as String
     */
    public synchronized String toString() {
        // Lines end with CRLF. Property order follows Properties enumeration and is not fixed, so
        // two equal cards may render differently.
        StringBuffer sb = new StringBuffer();
        sb.append("BEGIN:VCARD\r\n");
        for (Enumeration keys = p.keys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            String value = (String) p.get(key);
            sb.append(key + ":" + value + "\r\n");
        }

        sb.append("END:VCARD\r\n");
        return sb.toString();
    } // toString

    /** Writes this vCard to the specified file.
     *
     * @param f The file to which this vCard is to be written.
     * @throws IOException if the file is not writable.
     **/

    public synchronized void save(File f) throws IOException {
        Writer vcardfilewriter = new BufferedWriter(new FileWriter(f));
        vcardfilewriter.write(toString().toCharArray());
        vcardfilewriter.flush();
        vcardfilewriter.close();
    }

    /**
     * Get a miscellaneous attribute of this vCard.
     *
     * @param name is the name of the attribute to be gotten.
     * @return A String containing the attribute.
     */
    public synchronized String getAttribute(String name) {
        // Keys are stored upper-cased by setAttribute, so the lookup ignores the case of name. A
        // combined key such as "TEL;WORK" must match the stored key exactly.
        return (String) p.get(name.toUpperCase());
    } // getAttribute

    /* This method is used to get attributes and is used by other public
       accessors.  For example, called from getHomePhone on
       "TEL", "HOME", "VOICE". */
    public synchronized String searchAttribute(String attributename,
                                               String[] subgroups) {
        String attrib;
        int count;
        for (Enumeration keys = p.keys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            String[] keyparts = StringHelper.split(key, ";");

            /* if property ignoring its subgroups (if any) 
             * doesn't equal  attributename, skip it. */
            if (!keyparts[0].equals(attributename)) {
                continue;
            }

            /* If no subgroups are specified, we simply want the first entry. */
            if (subgroups == null || subgroups.length == 0) {
                // Returns the first matching key in enumeration order, which is not fixed.
                return (String) p.get(key);
            }

            /* If any subgroups are specified, every one of them must
             * appear among the parts of the key. */
            {
                // Each subgroup must appear among the key parts. For example, key "TEL;WORK;VOICE"
                // splits into TEL, WORK and VOICE; subgroups {"WORK"} give count 1, which equals
                // 1, so it matches.
                count = 0;
                for (int i = 0; i < keyparts.length; i++) {
                    for (int j = 0; j < subgroups.length; j++) {
                        if (keyparts[i].equals(subgroups[j])) {
                            count++;
                        }
                    }
                }

                if (count == subgroups.length) {
                    return (String) p.get(key);
                }
            }
        } // for keys

        // Returns "" rather than null when nothing matches, so callers can test length alone.
        return "";
    } // searchAttribute

    public synchronized void setAttribute(String name, String value) {

        // Names are upper-cased and trimmed, and values are trimmed; a null name or value throws
        // NullPointerException here.
        name = name.toUpperCase().trim();
        value = value.trim();

        // BEGIN and END are never stored, because toString() writes those wrapper lines itself.
        if (name.equals("BEGIN")) {
            return;
        }

        if (name.equals("END")) {
            return;
        }

        p.put(name, value);
    } // setAttribute

    // Conveniences
    public synchronized String getName() {
        return getAttribute("N");
    }

    public synchronized String getTitle() {
        return getAttribute("TITLE");
    }

    public synchronized String getOrg() {
        return getAttribute("ORG");
    }

    public synchronized String getEmail() {
        // Lookup order is the exact "EMAIL;INTERNET" key, then plain "EMAIL", then any key whose
        // first part is EMAIL.
        String out = getAttribute("EMAIL;INTERNET");
        if ((out == null) || (out.length() == 0)) {
            out = getAttribute("EMAIL");
        }
        if ((out == null) || (out.length() == 0)) {
            out = searchAttribute("EMAIL", null);
        }
        if (out == null) {
            out = "";
        }
        return out;
    }

    public synchronized String getWorkURL() {
        String out = getAttribute("URL;WORK");
        if ((out == null) || (out.length() == 0)) {
            out = searchAttribute("URL", new String[] { "WORK" });
        }
        if (out == null) {
            out = "";
        }
        return out;
    }

    public synchronized String getWorkPhone() {
        // Lookup goes from most to least specific: the exact keys first, then any TEL key that
        // carries WORK and VOICE, then any TEL key that carries WORK.
        String out = getAttribute("TEL;WORK;VOICE");
        if ((out == null) || (out.length() == 0)) {
            out = getAttribute("TEL;WORK");
        }

        if ((out == null) || (out.length() == 0)) {
            out = searchAttribute("TEL", new String[] { "WORK", "VOICE" });
        }

        if ((out == null) || (out.length() == 0)) {
            out = searchAttribute("TEL", new String[] { "WORK" });
        }

        if (out == null) {
            out = "";
        }
        return out;
    }

    public synchronized String getWorkFax() {
        String out = getAttribute("TEL;WORK;FAX");
        if ((out == null) || (out.length() == 0)) {
            out = searchAttribute("TEL", new String[] { "WORK", "FAX" });
        }
        if (out == null) {
            out = "";
        }
        return out;
    }

    public synchronized String getWorkAddress() {
        String out = getAttribute("ADR;WORK");
        if ((out == null) || (out.length() == 0)) {
            out = searchAttribute("ADR", new String[] { "WORK" });
        }
        if (out == null) {
            out = "";
        }
        return out;
    }

    public synchronized String getHomeURL() {
        String out = getAttribute("URL;HOME");
        if ((out == null) || (out.length() == 0)) {
            out = searchAttribute("URL", new String[] { "HOME" });
        }
        if (out == null) {
            out = "";
        }
        return out;
    }

    public synchronized String getHomePhone() {
        // Lookup uses the same order as getWorkPhone, with HOME in place of WORK.
        String out = getAttribute("TEL;HOME;VOICE");
        if ((out == null) || (out.length() == 0)) {
            out = getAttribute("TEL;HOME");
        }

        if ((out == null) || (out.length() == 0)) {
            out = searchAttribute("TEL", new String[] { "HOME", "VOICE" });
        }

        if ((out == null) || (out.length() == 0)) {
            out = searchAttribute("TEL", new String[] { "HOME" });
        }

        if (out == null) {
            out = "";
        }
        return out;
    }

    public synchronized String getHomeFax() {
        String out = getAttribute("TEL;HOME;FAX");
        if ((out == null) || (out.length() == 0)) {
            out = searchAttribute("TEL", new String[] { "HOME", "FAX" });
        }
        if (out == null) {
            out = "";
        }
        return out;
    }

    public synchronized String getHomeAddress() {
        String out = getAttribute("ADR;HOME");
        if ((out == null) || (out.length() == 0)) {
            out = searchAttribute("ADR", new String[] { "HOME" });
        }
        if (out == null) {
            out = "";
        }
        return out;
    }

    public synchronized String getMobile() {
        String out = getAttribute("TEL;CELL;VOICE");
        if ((out == null) || (out.length() == 0)) {
            out = searchAttribute("TEL", new String[] { "CELL", "VOICE" });
        }
        if (out == null) {
            out = "";
        }
        return out;
    }

    public synchronized String getPager() {
        String out = getAttribute("TEL;PAGER;VOICE");
        if ((out == null) || (out.length() == 0)) {
            out = searchAttribute("TEL", new String[] { "PAGER", "VOICE" });
        }
        if (out == null) {
            out = "";
        }
        return out;
    }

    public synchronized String getNote() {
        String out = getAttribute("NOTE");
        if (out == null) {
            out = "";
        }
        return out;
    }

    public synchronized String getURL() {
        String out = getAttribute("URL");
        if ((out == null) || (out.length() == 0)) {
            out = searchAttribute("URL", null);
        }
        if (out == null) {
            out = "";
        }
        return out;
    }

    public synchronized String getPhone() {
        // The exact keys are tried first, then any TEL key carrying VOICE. A key such as
        // "TEL;WORK;VOICE" can therefore be returned.
        String out = getAttribute("TEL;VOICE");
        if ((out == null) || (out.length() == 0)) {
            out = getAttribute("TEL");
        }

        if ((out == null) || (out.length() == 0)) {
            out = searchAttribute("TEL", new String[] { "VOICE" });
        }

        if (out == null) {
            out = "";
        }
        return out;
    }

    public synchronized String getFax() {
        String out = getAttribute("TEL;FAX");
        if ((out == null) || (out.length() == 0)) {
            out = searchAttribute("TEL", new String[] { "FAX" });
        }
        if (out == null) {
            out = "";
        }
        return out;
    }

    public synchronized String getAddress() {
        String out = getAttribute("ADR");
        if ((out == null) || (out.length() == 0)) {
            out = searchAttribute("ADR", null);
        }
        if (out == null) {
            out = "";
        }
        return out;
    }

} // Vcard

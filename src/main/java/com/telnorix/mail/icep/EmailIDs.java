package com.telnorix.mail.icep;

import com.telnorix.util.StringHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class maps UID of Email with a flag and last received time.
 */
public class EmailIDs {
    /**
     * One line of the id file in the form uid;received;deleted, as written by toString().
     */
    public static class Info {
        /**
         * Unique id
         */
        public final String uid;

        /**
         * Message's last successfully received header in unix time
         */
        public final long received;

        /**
         * marked for delete
         */
        public boolean deleted;

        public Info(String uid, long received, boolean deleted) {
            this.uid = uid;
            this.received = received;
            this.deleted = deleted;
        }

        public String toString() {
            return uid + ";" + received + ";" + deleted;
        }

        public static Info parse(String str) {
            // Any of comma, semicolon, colon or whitespace separates fields, so a uid containing
            // one of them does not parse back to the same value.
            String[] values = StringHelper.split(str, ",;: \t\r\n");
            if (values == null || values.length == 0) {
                return null;
            }
            String uid = values[0];
            // A line holding only a uid throws ArrayIndexOutOfBoundsException here; load() catches
            // and logs it.
            long time = new Long(values[1]).longValue();
            boolean deleted = false;
            if (values.length > 2) {
                // Any text other than "true", ignoring case, is read as false.
                deleted = new Boolean(values[2]).booleanValue();
            }
            return new Info(uid, time, deleted);
        }
    }
    
    /**
     * Keyed by uid, so a later entry with the same uid replaces the earlier one.
     */
    private Hashtable list;

    /**
     * Create list of ids.
     */
    public EmailIDs() {
        list = new Hashtable();
    }

    /**
     * Removes all entries.
     */
    public void clear() {
        // Not synchronized, unlike add and get.
        list.clear();
    }

    /**
     * Returns the number of elements.
     * 
     * @return the number of elements.
     */
    public int size() {
        return list.size();
    }

    /**
     * Add uid with received time
     * 
     * @param uid
     *            the unique id
     * @param received
     *            the unix time when last email was received
     * @param deleted
     *            true if marked for delete
     */
    public synchronized void add(String uid, long received, boolean deleted) {
        if (uid == null) {
            throw new IllegalArgumentException(getClass().getName()
                    + "null uid");
        }
        // Times of zero or less are rejected both here and in add(Info).
        if (received <= 0) {
            throw new IllegalArgumentException(getClass().getName()
                    + "Illegal received");
        }
        add(new Info(uid, received, deleted));
    }

    /**
     * Add entry. No two entries are allowed with same id. The late entries will
     * replace with old one if same id.
     * 
     * @param addr
     *            the info to add
     */
    public synchronized void add(Info addr) {
        if (addr == null) {
            throw new IllegalArgumentException(getClass().getName()
                    + "null info");
        }
        if (addr.uid == null) {
            throw new IllegalArgumentException(getClass().getName()
                    + "null info.uid");
        }
        if (addr.received <= 0) {
            throw new IllegalArgumentException(getClass().getName()
                    + "Illegal info.received");
        }
        list.put(addr.uid, addr);
    }

    /**
     * Returns an array containing all of the uids in this list in no particular
     * sequence.
     * 
     * @return an array containing all of the uids in this list in no particular
     *         sequence.
     */
    public synchronized String[] getMessageIds() {
        String[] info = new String[list.size()];
        Enumeration enu = list.keys();
        int index = 0;
        while (enu.hasMoreElements()) {
            info[index] = (String) enu.nextElement();
            index++;
        }
        return info;
    }

    /**
     * Lookup by id
     * 
     * @param id
     *            the id
     * @return the Info
     */
    public synchronized Info get(String id) {
        if (id == null) {
            return null;
        }
        return ((Info) list.get(id));
    }

    /**
     * Finds if uid exists
     * 
     * @param id
     *            the id
     * @return true if id exits
     */
    public synchronized boolean exists(String id) {
        if (id == null) {
            return false;
        }
        return list.get(id) != null;
    }

    /**
     * Check if message is deleted
     * 
     * @param id
     *            the id
     * @return true if the entry for id is marked for delete
     */
    public synchronized boolean isDeleted(String id) {
        if (id == null) {
            return false;
        }
        Info entry = (Info) list.get(id);
        if (entry == null) {
            return false;
        }
        return entry.deleted;
    }

    /**
     * Matches entry which ignores case.
     * 
     * @param id
     *            the id
     * @return Info matching id
     */
    public synchronized Info match(String id) {
        if (id == null) {
            return null;
        }
        Enumeration enu = list.keys();
        while (enu.hasMoreElements()) {
            String addr = (String) enu.nextElement();
            // A linear scan over all keys; get() is the exact-match lookup.
            if (id.equalsIgnoreCase(addr)) {
                return ((Info) list.get(addr));
            }
        }
        return null;
    }

    /**
     * Returns an enumeration of the uids in this.
     * 
     * @return an enumeration of the uids in this.
     */
    public Enumeration keys() {
        return list.keys();
    }

    /**
     * Returns an enumeration of the values in this table. Use the Enumeration
     * methods on the returned object to fetch the elements sequentially.
     * 
     * @return an enumeration of the values in this table.
     * @see java.util.Enumeration
     */
    public Enumeration elements() {
        return list.elements();
    }

    /**
     * Loads a file containing id, time and deleted_flag entries one per line.
     * 
     * @param filepath
     *            the path of file
     * @exception IOException
     */
    public void load(String filepath) throws IOException {
        // A file that does not exist throws; the reader is not closed if an exception escapes the
        // loop.
        BufferedReader reader = new BufferedReader(new FileReader(filepath));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            // Blank lines and lines starting with '#' are skipped.
            if (line.length() == 0 || line.charAt(0) == '#') {
                continue;
            }
            try {
                Info addr = Info.parse(line);
                if (addr == null) {
                    ApplicationModel.getInstance().log("EmailIDs unable to parse "
                            + line);
                } else {
                    // Entries already held are kept and overwritten by uid; load does not clear
                    // first.
                    add(addr);
                }
            } catch (RuntimeException e) {
                ApplicationModel.getInstance().log(
                        "EmailIDs unable to parse " + line + "== " + e);
            }
        }
        reader.close();
    }

    /**
     * Saves the entries into file.
     * 
     * @param filepath
     *            the path of file
     * @exception IOException
     */
    public synchronized void save(String filepath) throws IOException {
        if (filepath == null) {
            throw new IllegalArgumentException("No filename specified");
        }
        // Truncates the file and writes one line per entry in Hashtable order.
        PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(
                filepath)));
        Enumeration enu = list.elements();
        while (enu.hasMoreElements()) {
            Info info = (Info) enu.nextElement();
            writer.println(info);
        }
        writer.close();
        if (writer.checkError()) {
            throw new IOException("Unable to write " + filepath);
        }
    }
}

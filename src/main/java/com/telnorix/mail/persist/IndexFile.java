/*
 * Keeps an ordered index of per-message entries for one mailbox file, loaded from and saved back
 * to an XML document. The constructor parses the XML, builds a MetaMailbox from the Mailbox
 * element and one IndexEntry per MessageIndex element, and keeps the entries in a SortedList using
 * IndexEntry.MessageNumberComparator. Entries can be looked up by 1-based message number or by
 * message/unique ID; add, remove and update fire a "FolderIndex" property change. save rewrites
 * the Mailbox and MessageIndex elements from memory. MetaMailbox stores the mailbox file's length
 * and last-modified time so callers can tell whether the mailbox changed since the last save or
 * update.
 */
package com.telnorix.mail.persist;

import com.telnorix.mail.icep.AbstractManager;
import com.telnorix.util.SortedList;
import com.telnorix.xml.XmlMetaData;
import com.telnorix.xml.XmlMetaData.Attribute;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.Iterator;

public class IndexFile extends AbstractManager {
    private XmlMetaData xmldata;
    private File file;
    private SortedList indexes;
    private MetaMailbox mailboxMeta;
    private boolean disabledSaving;

    /**
     * Snapshot of a mailbox file's length and last-modified time; equality and hash both use only
     * the absolute path, so two snapshots of the same file with different sizes are equal.
     */
    public static class MetaMailbox implements Cloneable {
        public static final String TAG_MBOX = "Mailbox";
        public static final String TAG_MBOX_NAME = "Name";
        public static final String TAG_MBOX_SIZE = "Size";
        public static final String TAG_MBOX_MODIFIED_DATE = "Modified-Date";
        private File mailbox;
        private long size;
        private long modifiedDate;

        public MetaMailbox(File mailbox, long size, long modifiedDate) {
            setMailbox(mailbox);
            this.size = size;
            this.modifiedDate = modifiedDate;
        }

        public int hashCode() {
            return mailbox.getAbsolutePath().hashCode();
        }

        public boolean equals(Object obj) {
            MetaMailbox other = (MetaMailbox)obj;
            return this.mailbox.getAbsolutePath().equals(
                    other.mailbox.getAbsolutePath());
        }

        public boolean isMailboxModified() {
            // File.length and lastModified return 0 for a missing file. A fresh snapshot holding
            // -1/-1 therefore always reports a change for an existing file, since its length is at
            // least 0.
            long newSize = this.mailbox.length();
            long newModifiedDate = this.mailbox.lastModified();
            // Reports a change when either the length or the last-modified time differs from
            // the stored values.
            return size != newSize || modifiedDate != newModifiedDate;
        }

        /**
         * Call after the mailbox has been written so a later isMailboxModified returns false until
         * the file changes again.
         */
        public void update() {
            this.size = this.mailbox.length();
            this.modifiedDate = this.mailbox.lastModified();
        }

        public String toString() {
            return toXml().toString(2);
        }

        public String toSimpleString() {
            StringBuffer sb = new StringBuffer();
            sb.append("MetaMailbox(");
            sb.append("mailbox=").append(this.mailbox);
            sb.append(",size=").append(this.size);
            sb.append(",modified=").append(new Date(this.modifiedDate));
            return sb.toString();
        }

        /**
         * Each value is read on its own; a missing or unparsable Size or Modified-Date becomes -1,
         * which makes isMailboxModified report a change. The Name element is not read back; the
         * caller's file is used.
         */
        public static MetaMailbox newMetaMailbox(File mailbox,
                Attribute mailboxAttribute) {
            if (mailboxAttribute == null) {
                throw new IllegalArgumentException("null attribute");
            }
            try {
                long size = -1;
                long modifiedDate = -1;
                try {
                    size = mailboxAttribute.getLong(TAG_MBOX_SIZE);
                } catch (Exception ignore) {
                }
                try {
                    modifiedDate = mailboxAttribute
                            .getLong(TAG_MBOX_MODIFIED_DATE);
                } catch (Exception ignore) {
                }
                return new MetaMailbox(mailbox, size, modifiedDate);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalArgumentException(e.toString());
            }
        }

        public File getMailbox() {
            return mailbox;
        }

        /**
         * Rejects null and nonexistent files, so an IndexFile cannot be built for a mailbox that
         * is not on disk.
         */
        public void setMailbox(File mailbox) {
            if (mailbox == null) {
                throw new IllegalArgumentException("Illegal mailbox name "
                        + mailbox);
            }
            if (mailbox.exists() == false) {
                throw new IllegalArgumentException("Mailbox name " + mailbox
                        + " does not exist");
            }
            this.mailbox = mailbox;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public long getModifiedDate() {
            return modifiedDate;
        }

        public void setModifiedDate(long modifiedDate) {
            this.modifiedDate = modifiedDate;
        }

        /**
         * Field-by-field copy through Object.clone; the File reference is shared with the
         * original.
         */
        public Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(
                        "Unexpected CloneNotSupportedException: " + e);
            }
        }

        /**
         * Writes only the file name, not the full path, so the stored Name cannot locate the
         * mailbox by itself.
         */
        public Attribute toXml() {
            Attribute root = new Attribute(TAG_MBOX, "");
            Attribute item = null;
            item = new Attribute(TAG_MBOX_NAME, mailbox.getName());
            root.addAttribute(item);
            item = new Attribute(TAG_MBOX_SIZE, String.valueOf(size));
            root.addAttribute(item);
            item = new Attribute(TAG_MBOX_MODIFIED_DATE, String
                    .valueOf(modifiedDate));
            root.addAttribute(item);
            return root;
        }
    }

    /**
     * Constructor for IndexFile where name is the name of file from which the
     * index is retrieved or saved
     */
    public IndexFile(final String mailboxName, final String indexFileName)
            throws Exception {
        if (indexFileName == null) {
            throw new IllegalArgumentException("Filename is not specified");
        }
        // When the name is not a file on disk, it is looked up as a classpath resource and that
        // resource's path is used instead.
        this.file = new File(indexFileName);
        if (file.exists() == false
                && getClass().getClassLoader().getResource(indexFileName) != null) {
            this.file = new File(getClass().getClassLoader().getResource(
                    indexFileName).getPath());
        }
        if (file.exists()) {
            // An existing index file must be both readable and writable, even though the
            // constructor only reads it.
            if (!file.canRead()) {
                throw new IOException(getClass().getName() + " File " + file
                        + " cannot be read");
            }
            if (!file.canWrite()) {
                throw new IOException(getClass().getName() + " File " + file
                        + " cannot be written");
            }
            BufferedReader mailboxReader = new BufferedReader(new FileReader(
                    file));
            try {
                this.xmldata = new XmlMetaData(indexFileName, mailboxReader,
                        null);
            } catch (Exception e) {
                this.xmldata = new XmlMetaData(indexFileName, null, null);
            }
        } else {
            this.xmldata = new XmlMetaData(indexFileName, null);
        }
        this.indexes = new SortedList(
                new IndexEntry.MessageNumberComparator());

        // Without a Mailbox element the snapshot starts at -1/-1, so the mailbox reads as modified
        // until update or save is called.
        Attribute mailboxAttribute = xmldata
                .getAttribute(MetaMailbox.TAG_MBOX);
        if (mailboxAttribute != null) {
            this.mailboxMeta = MetaMailbox.newMetaMailbox(
                    new File(mailboxName), mailboxAttribute);
        } else {
            this.mailboxMeta = new MetaMailbox(new File(mailboxName), -1, -1);
        }
        Attribute[] indexAttributes = xmldata
                .getAttributes("MessageIndex");
        // Entries are inserted through the SortedList, so their final order comes from the
        // comparator, not from the order in the file.
        for (int i = 0; i < indexAttributes.length; i++) {
            IndexEntry entry = IndexEntry.newIndexEntry(indexAttributes[i]);
            this.indexes.add(entry);
        }
    }

    /**
     * @param msgnum
     *            - message number - return the index 1 through size()
     */
    public synchronized IndexEntry get(int msgnum) {
        // Message numbers are 1-based: message 3 is list position 2. Other methods rely on the
        // entry with message number n sitting at position n-1.
        return (IndexEntry)this.indexes.get(msgnum - 1);
    }

    /**
     * Case-sensitive match on the unique ID only; null or empty keys and entries with no unique ID
     * never match.
     */
    public synchronized boolean hasUniqueID(String uid) {
        if (uid == null || uid.length() == 0) {
            return false;
        }
        for (Iterator it = indexes.iterator(); it.hasNext();) {
            IndexEntry ie = (IndexEntry)it.next();
            String uid1 = ie.getUniqueID();
            if (uid1 != null && uid1.length() != 0 && uid1.equals(uid)) {
                return true;
            }
        }
        return false;
    }

    public synchronized IndexEntry get(String idKey) {
        if (idKey == null) {
            return null;
        }
        for (Iterator it = indexes.iterator(); it.hasNext();) {
            IndexEntry ie = (IndexEntry)it.next();
            try {
                // An entry is considered only if it has both a non-empty message ID and a
                // non-empty unique ID; the key then matches either one, ignoring case. For
                // example, an entry with message ID "<a@b>" and no unique ID is never found, even
                // by "<a@b>".
                if (ie.getMessageID() != null
                        && ie.getMessageID().length() != 0
                        && ie.getUniqueID() != null
                        && ie.getUniqueID().length() != 0
                        && (ie.getMessageID().equalsIgnoreCase(idKey) || ie
                                .getUniqueID().equalsIgnoreCase(idKey))) {
                    return ie;
                }
            } catch (RuntimeException ignoreNPE) {
            }
        }
        return null;
    }

    /**
     * all index entries in sorted order
     */
    public synchronized IndexEntry[] getAll() {
        IndexEntry[] list = new IndexEntry[indexes.size()];
        int i = 0;
        for (Iterator it = indexes.iterator(); it.hasNext();) {
            list[i++] = (IndexEntry)it.next();
        }
        return list;
    }

    /**
     * @param msgnum
     *            - message number - return true if index exists otherwise false
     */
    public boolean exists(int msgnum) {
        // Numbers below 1 and positions past the end both give false instead of an exception.
        if (msgnum < 1) {
            return false;
        }
        try {
            return this.indexes.get(msgnum - 1) != null;
        } catch (IndexOutOfBoundsException e) {
            return false;
        }
    }

    /**
     * Same matching rules as get(String), including the need for both IDs to be non-empty.
     */
    public synchronized boolean exists(String idKey) {
        if (idKey == null) {
            return false;
        }
        for (Iterator it = indexes.iterator(); it.hasNext();) {
            IndexEntry ie = (IndexEntry)it.next();
            try {
                if (ie.getMessageID() != null
                        && ie.getMessageID().length() != 0
                        && ie.getUniqueID() != null
                        && ie.getUniqueID().length() != 0
                        && (ie.getMessageID().equalsIgnoreCase(idKey) || ie
                                .getUniqueID().equalsIgnoreCase(idKey))) {
                    return true;
                }
            } catch (RuntimeException ignoreNPE) {
            }
        }
        return false;
    }

    public synchronized void clear() {
        this.indexes.clear();
    }

    public synchronized int size() {
        return this.indexes.size();
    }

    public synchronized void add(final IndexEntry index) {
        // An entry the list already contains is ignored, and no property change is fired for it.
        if (this.indexes.contains(index)) {
            return;
        }
        this.indexes.add(index);
        firePropertyChange("FolderIndex", null, index.toString());
    }

    /**
     * @param msgnum
     *            - message number - return the index
     */
    public synchronized IndexEntry remove(int msgnum) {
        // The change event, with the removed entry's text as the old value, is fired only when an
        // entry was actually removed.
        IndexEntry ie = (IndexEntry)this.indexes.remove(msgnum - 1);
        if (ie != null) {
            firePropertyChange("FolderIndex", ie.toString(), null);
        }
        return ie;
    }

    /**
     * @param oldIndex
     *            the old index
     * @param newIndex
     *            the new index
     */
    public synchronized void update(final IndexEntry oldIndex,
            final IndexEntry newIndex) {
        // The old entry is removed at the position given by its message number, and the new one is
        // inserted in sorted order. Passing the same instance leaves the list unchanged but still
        // fires the change event.
        if (oldIndex != newIndex) {
            this.indexes.remove(oldIndex.getMessageNumber() - 1);
            this.indexes.add(newIndex);
        }
        firePropertyChange("FolderIndex", oldIndex.toString(), newIndex
                .toString());
    }

    public synchronized void save() throws Exception {
        // While saving is disabled this returns without writing anything.
        if (disabledSaving) {
            return;
        }
        // Refreshes the snapshot first, so the stored size and time match the mailbox as it is at
        // the moment of saving.
        mailboxMeta.update();
        Attribute root = xmldata.getRoot();
        Attribute[] indexAttributes = null;
        // Every existing MessageIndex and Mailbox element is removed before the new ones are
        // added, so repeated saves do not duplicate them; other elements in the document are kept.
        indexAttributes = root.getAttributes("MessageIndex");
        for (int i = 0; i < indexAttributes.length; i++) {
            xmldata.removeAttribute(indexAttributes[i]);
        }
        indexAttributes = root.getAttributes(MetaMailbox.TAG_MBOX);
        for (int i = 0; i < indexAttributes.length; i++) {
            xmldata.removeAttribute(indexAttributes[i]);
        }

        // Entries are written in list order, followed by a single Mailbox element.
        for (Iterator it = indexes.iterator(); it.hasNext();) {
            IndexEntry index = (IndexEntry)it.next();
            xmldata.addAttribute(index.toXml());
        }

        xmldata.addAttribute(mailboxMeta.toXml());
        xmldata.save();
    }

    public void enableSaving() {
        this.disabledSaving = false;
    }

    /**
     * Only affects save; entries can still be changed in memory while saving is disabled.
     */
    public void disableSaving() {
        this.disabledSaving = true;
    }

    /**
     * Returns the live snapshot held by this index, so changes made through it show up in the next
     * save.
     */
    public MetaMailbox getMeta() {
        return mailboxMeta;
    }

    public boolean isMailboxModified() {
        return mailboxMeta.isMailboxModified();
    }

    /**
     * Refreshes the in-memory snapshot only; nothing is written until save.
     */
    public void update() {
        mailboxMeta.update();
    }

    public void dump(PrintStream out) {
        out.println("Dumping contents of IndexFile (" + indexes.size() + "): ");
        for (Iterator it = this.indexes.iterator(); it.hasNext();) {
            IndexEntry ie = (IndexEntry)it.next();
            out.println(ie.toSimpleString());
        }
        out.flush();
    }

    public static void main(String args[]) throws Exception {
        // With a wrong argument count it prints usage and exits with status 0.
        if (args.length != 2) {
            System.err
                    .println("Usage: java " + IndexFile.class.getName() + " "
                            + "mailbox-name index-name");
            System.exit(0);
        }

        IndexFile ndxFile = new IndexFile(args[0], args[1]);
        IndexEntry tokens[] = ndxFile.getAll();
        for (int i = 0; i < tokens.length; i++) {
            System.out.println(tokens[i]);
        }
    }
}

package com.telnorix.mail.persist;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;

import javax.mail.Flags;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

/**
 * A message of a PersistFolder. One read from the mbox file is loaded lazily: only its offsets
 * are known until a header or the content is asked for. Its flags live in the folder's index
 * entry once it has one.
 */
public class PersistMessage extends MimeMessage {
    /**
     * The mbox file the message is read from, or null for a copy held in memory.
     */
    protected RandomAccessFile data;
    /**
     * Where its "From " line starts in the mbox file, or -1 while it is not stored there.
     */
    protected long startOffset;
    /**
     * Where its body starts in the mbox file, or -1 while it is not stored there.
     */
    protected long contentOffset = -1;
    /**
     * Its length in the mbox file, "From " line included, or -1 if not known.
     */
    protected int size;
    /**
     * True once headers and content are parsed; retrieveContent returns at once after that.
     */
    protected boolean contentLoaded;
    protected long lastAccessed;
    protected Date receivedDate;

    /**
     * A copy of another message, to be stored in the folder.
     */
    public PersistMessage(PersistFolder folder, MimeMessage source, int msgnum)
            throws MessagingException {
        // The whole source is written to memory and parsed now.
        super(folder, toStream(source), msgnum);
        this.startOffset = -1;
        this.size = -1;
        // The constructor above has already parsed the stream, so retrieveContent never touches
        // data, which stays null.
        this.contentLoaded = true;
        this.lastAccessed = System.currentTimeMillis();
        this.receivedDate = source.getReceivedDate();
    }

    /**
     * The message stored at startOffset of the mbox file; size -1 if not known, in which case it
     * runs up to the next "From " line.
     */
    public PersistMessage(PersistFolder folder, RandomAccessFile data, int msgnum,
            long startOffset, int size) {
        super(folder, msgnum);
        this.data = data;
        this.startOffset = startOffset;
        this.size = size;
    }

    private static InputStream toStream(MimeMessage source) throws MessagingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            source.writeTo(out);
        } catch (IOException e) {
            throw new MessagingException("Unable to copy message", e);
        }
        return new ByteArrayInputStream(out.toByteArray());
    }

    /**
     * Reads the message from the mbox file unless it is loaded already, and returns its length
     * there ("From " line included), or -1 if it is not stored there. The file is left positioned
     * at the end of the message.
     */
    public synchronized int retrieveContent() throws IOException, MessagingException {
        lastAccessed = System.currentTimeMillis();
        if (contentLoaded) {
            return size;
        }
        byte[] bytes;
        long begin;
        long end;
        String fromLine;
        // Messages of one folder share this RandomAccessFile and its file pointer, so the seek and
        // the reads must run under its lock.
        synchronized (data) {
            data.seek(startOffset);
            // The "From " line is read to get past it and for its date; begin is just after it, so
            // it is never parsed as a header.
            fromLine = data.readLine();
            begin = data.getFilePointer();
            // A size of 0 counts as unknown too; a known size includes the "From " line, so the
            // end is startOffset plus size.
            if (size > 0) {
                end = startOffset + size;
            } else {
                end = begin;
                // Scans to the next line starting with "From ", or to end of file, which readLine
                // reports as null.
                for (;;) {
                    long lineStart = data.getFilePointer();
                    String line = data.readLine();
                    if (line == null || line.startsWith("From ")) {
                        end = lineStart;
                        break;
                    }
                }
            }
            bytes = new byte[(int) (end - begin)];
            data.seek(begin);
            data.readFully(bytes);
        }
        // Parsing runs outside the file lock, on the copied bytes.
        parse(new ByteArrayInputStream(bytes));
        // E.g. begin 1041 and a bodyOffset of 200 give a contentOffset of 1241.
        contentOffset = begin + bodyOffset(bytes);
        // Replaces an unknown size with the measured one: startOffset 1000 and end 1500 give 500.
        size = (int) (end - startOffset);
        // A date set by setReceivedDate or copied from a source message wins over the "From "
        // line.
        if (receivedDate == null) {
            receivedDate = parseFromLineDate(fromLine);
        }
        // Set last, so if parse throws the message stays unloaded and the next call reads it
        // again.
        contentLoaded = true;
        return size;
    }

    /**
     * The date of an mbox "From address date" line, or null.
     */
    private static Date parseFromLineDate(String fromLine) {
        if (fromLine == null) {
            return null;
        }
        String s = fromLine.trim();
        // Searching from index 5 skips "From "; everything after the next space is taken as the
        // date, so the second word is treated as the sender.
        int sp = s.indexOf(' ', 5);
        if (sp == -1) {
            return null;
        }
        try {
            // The folder's formatter is shared, so parsing is done under its lock.
            synchronized (PersistFolder.df) {
                return PersistFolder.df.parse(s.substring(sp + 1).trim());
            }
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Where the body starts in the message bytes: after the first empty line, or at the end if
     * there is none.
     */
    private static int bodyOffset(byte[] bytes) {
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] != '\n') {
                continue;
            }
            // A "\n\n" blank line: the body starts after both.
            if (i + 1 < bytes.length && bytes[i + 1] == '\n') {
                return i + 2;
            }
            // A "\r\n\r\n" blank line shows up here as "\n\r\n"; e.g. "A: b\r\n\r\nx" has '\n' at
            // 5 and returns 8, the index of 'x'.
            if (i + 2 < bytes.length && bytes[i + 1] == '\r' && bytes[i + 2] == '\n') {
                return i + 3;
            }
        }
        // With no blank line the body is empty and starts at the end.
        return bytes.length;
    }

    /**
     * Records that the message is written at fileOffset of the mbox file (its "From " line
     * first, then msgData).
     */
    public synchronized void calcContentOffset(long fileOffset, byte[] msgData)
            throws MessagingException {
        // The "From " line's length in chars is taken as its length in bytes, so it must match
        // what the folder writes before msgData.
        int fromLength = ((PersistFolder) folder).makeMboxFromHeader(this).length();
        startOffset = fileOffset;
        // E.g. fileOffset 5000, a 45-char "From " line and a bodyOffset of 120 in msgData give
        // 5165.
        contentOffset = fileOffset + fromLength + bodyOffset(msgData);
        size = fromLength + msgData.length;
    }

    /**
     * Forgets where the message is stored, so it is written anew; it must be loaded first.
     */
    public synchronized void resetOffsets() {
        // With startOffset -1 the index entry is ignored, so flags come from the message itself
        // until calcContentOffset places it again.
        startOffset = -1;
        contentOffset = -1;
        size = -1;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public long getContentOffset() {
        return contentOffset;
    }

    public long getLastAccessed() {
        return lastAccessed;
    }

    public boolean isContentLoaded() {
        return contentLoaded;
    }

    /**
     * Public so the folder can renumber messages; Message declares this method protected.
     */
    public void setMessageNumber(int msgnum) {
        super.setMessageNumber(msgnum);
    }

    /**
     * When the message arrived: as set, else the date of its mbox "From " line.
     */
    public Date getReceivedDate() throws MessagingException {
        if (receivedDate == null) {
            // Once the message is loaded, a null date stays null, since loading does not run
            // twice.
            load();
        }
        return receivedDate;
    }

    public void setReceivedDate(Date receivedDate) {
        this.receivedDate = receivedDate;
    }

    /**
     * The folder's index entry of this message, or null while it has none.
     */
    private IndexEntry getIndexEntry() {
        IndexFile index = ((PersistFolder) folder).getIndexManager();
        if (index == null || startOffset == -1 || !index.exists(msgnum)) {
            return null;
        }
        IndexEntry entry = index.get(msgnum);
        // An entry under this number but at another offset belongs to a different message, so it
        // is not used.
        return entry.getStartOffset() == startOffset ? entry : null;
    }

    public synchronized Flags getFlags() throws MessagingException {
        IndexEntry entry = getIndexEntry();
        // A copy, so changes made by the caller do not reach the index entry.
        return entry != null ? (Flags) entry.getFlags().clone() : super.getFlags();
    }

    public synchronized boolean isSet(Flags.Flag flag) throws MessagingException {
        return getFlags().contains(flag);
    }

    public synchronized void setFlags(Flags flag, boolean set) throws MessagingException {
        // The message's own flags are updated as well, for when there is no index entry.
        super.setFlags(flag, set);
        IndexEntry entry = getIndexEntry();
        if (entry != null) {
            if (set) {
                entry.getFlags().add(flag);
            } else {
                entry.getFlags().remove(flag);
            }
        }
    }

    /**
     * Loads the message, turning read errors into MessagingException.
     */
    protected void load() throws MessagingException {
        try {
            retrieveContent();
        } catch (IOException e) {
            throw new MessagingException("Unable to read message " + msgnum, e);
        }
    }

    // everything below reads headers or content, so the message is loaded first

    public String[] getHeader(String name) throws MessagingException {
        load();
        return super.getHeader(name);
    }

    public String getHeader(String name, String delimiter) throws MessagingException {
        load();
        return super.getHeader(name, delimiter);
    }

    public Enumeration getAllHeaders() throws MessagingException {
        load();
        return super.getAllHeaders();
    }

    public Enumeration getMatchingHeaders(String[] names) throws MessagingException {
        load();
        return super.getMatchingHeaders(names);
    }

    public Enumeration getNonMatchingHeaders(String[] names) throws MessagingException {
        load();
        return super.getNonMatchingHeaders(names);
    }

    public Enumeration getAllHeaderLines() throws MessagingException {
        load();
        return super.getAllHeaderLines();
    }

    public Enumeration getMatchingHeaderLines(String[] names) throws MessagingException {
        load();
        return super.getMatchingHeaderLines(names);
    }

    public Enumeration getNonMatchingHeaderLines(String[] names) throws MessagingException {
        load();
        return super.getNonMatchingHeaderLines(names);
    }

    public void setHeader(String name, String value) throws MessagingException {
        load();
        super.setHeader(name, value);
    }

    public void addHeader(String name, String value) throws MessagingException {
        load();
        super.addHeader(name, value);
    }

    public void removeHeader(String name) throws MessagingException {
        load();
        super.removeHeader(name);
    }

    public void addHeaderLine(String line) throws MessagingException {
        load();
        super.addHeaderLine(line);
    }

    protected InputStream getContentStream() throws MessagingException {
        load();
        return super.getContentStream();
    }

    /**
     * Size of the content only, as MimeMessage counts it, unlike the mbox length that
     * retrieveContent returns.
     */
    public int getSize() throws MessagingException {
        load();
        return super.getSize();
    }

    public void writeTo(OutputStream os, String[] ignoreList) throws IOException,
            MessagingException {
        load();
        super.writeTo(os, ignoreList);
    }
}

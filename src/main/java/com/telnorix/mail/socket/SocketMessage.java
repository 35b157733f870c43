/*
 * Wraps one received byte array as a read-only MIME message: the constructor parses the header
 * block and keeps the remaining bytes as content. Address getters read headers directly, falling
 * back from From to Sender and from Reply-To to From. They accept addresses without a domain by
 * retrying with "localhost" as the domain. The overridden setters for addresses, subject, date,
 * disposition, IDs, description and data handler all throw IllegalWriteException. Only the message
 * number can change, which the owning folder uses to renumber messages on access.
 */
package com.telnorix.mail.socket;

import com.telnorix.util.IOHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.Folder;
import javax.mail.IllegalWriteException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.NewsAddress;

/**
 * Read-only MIME message parsed from raw bytes received on a socket.
 */
public class SocketMessage extends MimeMessage {
    /**
     * Header parsing must come first: InternetHeaders consumes the stream up to the blank line
     * that ends the header block, leaving the stream at the body, which IOHelper.loadUntilFrom
     * then reads into content. An I/O failure while reading the body is wrapped in
     * MessagingException. The folder passes its zero-based list position as msgnum.
     */
    protected SocketMessage(Folder folder, byte[] data, int msgnum)
            throws MessagingException {
        super(folder, msgnum);
        // read and parse the message header
        ByteArrayInputStream rawdata = new ByteArrayInputStream(data);
        headers = new InternetHeaders(rawdata);

        // read the remaining body
        try {
            this.content = IOHelper.loadUntilFrom(rawdata);
        } catch (IOException e) {
            throw new MessagingException("I/O error", e);
        }
    }

    public Address[] getFrom() throws MessagingException {
        // Returns null, not an empty array, when neither From nor Sender is present.
        Address[] a = getAddressHeader("From");
        // fall back to the "Sender" header when From is not set
        if (a == null)
            a = getAddressHeader("Sender");
        return a;
    }

    // Retrieve the recipients of the specified type.
    public Address[] getRecipients(RecipientType type)
            throws MessagingException {
        // Here RecipientType is MimeMessage's subtype, which adds NEWSGROUPS. All Newsgroups
        // header occurrences are joined with commas and parsed as news addresses, e.g. "comp.a"
        // and "comp.b" become two entries. Other types map to a header name through getHeaderKey.
        if (type == RecipientType.NEWSGROUPS) {
            String newsgroups = getHeader("Newsgroups", ",");
            if (newsgroups == null)
                return null;
            else
                return NewsAddress.parse(newsgroups);
        } else
            return getAddressHeader(getHeaderKey(type));
    }

    // Entry point for the standard message API; applies the handling above.
    public Address[] getRecipients(Message.RecipientType type)
            throws MessagingException {
        // The standard TO, CC and BCC constants belong to the base Message.RecipientType, so they
        // fail the instanceof test and reach the explicit header branches. The MIME-only
        // NEWSGROUPS type takes the first branch, and anything else falls to MimeMessage's own
        // handling.
        if (type instanceof RecipientType)
            return getRecipients((RecipientType) type);
        else if (type == RecipientType.TO)
            return getAddressHeader("To");
        else if (type == RecipientType.CC)
            return getAddressHeader("Cc");
        else if (type == RecipientType.BCC)
            return getAddressHeader("Bcc");
        else
            return super.getRecipients(type);
    }

    public Address[] getReplyTo() throws MessagingException {
        // Reply-To falls back to getFrom, which itself falls back to Sender, so the result is null
        // only when all three headers are absent.
        Address[] a = getAddressHeader("Reply-To");
        if (a == null)
            a = getFrom();
        return a;
    }

    protected Address[] getAddressHeader(String headerName)
            throws MessagingException {
        // Multiple occurrences of the header are joined with commas into one list before parsing;
        // a missing header yields null.
        String s = getHeader(headerName, ",");
        if (s == null)
            return null;
        try {
            return InternetAddress.parse(s);
        } catch (AddressException e) {
            String msg = e.getMessage();
            // Only a parse failure whose message mentions "@domain" is retried through
            // parseAddress with "localhost" as the domain. If that retry also fails, the original
            // exception is wrapped; any other AddressException is rethrown unchanged.
            if (msg != null && msg.indexOf("@domain") > -1) {
                try {
                    return parseAddress(s, "localhost");
                } catch (AddressException e2) {
                }
                throw new MessagingException("Invalid address: " + s, e);
            } else
                throw e;
        }
    }

    protected Address[] parseAddress(String string, String domain)
            throws AddressException {
        Vector v = new Vector();
        // Splits on every comma and trims each token; the result keeps input order.
        StringTokenizer st = new StringTokenizer(string, ",");
        StringBuffer sb;
        int i;
        while (st.hasMoreTokens()) {
            string = st.nextToken().trim();
            try {
                // Each token is first tried as given and only a failing token is patched. If the
                // patched form also fails, the AddressException escapes and the whole list is
                // abandoned.
                v.addElement(new InternetAddress(string));
            } catch (AddressException e) {
                // With angle brackets, the domain goes before the first '>', e.g. "Bob <bob>"
                // becomes "Bob <bob@localhost>".
                if ((i = string.indexOf('>')) > -1) {
                    sb = new StringBuffer();
                    sb.append(string.substring(0, i));
                    sb.append('@');
                    sb.append(domain);
                    sb.append(string.substring(i));
                    v.addElement(new InternetAddress(sb.toString()));
                } else if ((i = string.indexOf(" (")) > -1) {
                    sb = new StringBuffer();
                    sb.append(string.substring(0, i));
                    sb.append('@');
                    sb.append(domain);
                    sb.append(string.substring(i));
                    v.addElement(new InternetAddress(sb.toString()));
                } else
                    v.addElement(new InternetAddress(string + "@" + domain));
            }
        }
        Address a[] = new Address[v.size()];
        v.copyInto(a);
        return a;
    }

    /**
     * Maps the four recipient types to their header names and rejects any other type with
     * MessagingException.
     */
    protected String getHeaderKey(RecipientType type) throws MessagingException {
        if (type == RecipientType.TO)
            return "To";
        if (type == RecipientType.CC)
            return "Cc";
        if (type == RecipientType.BCC)
            return "Bcc";
        if (type == RecipientType.NEWSGROUPS)
            return "Newsgroups";
        throw new MessagingException("Invalid recipient type: " + type);
    }

    public void setFrom(Address address) throws MessagingException {
        // Each mutator reports the message number so the failing message can be identified, and
        // none of them changes a header.
        throw new IllegalWriteException("SocketMessage[" + getMessageNumber()
                + "] is read-only");
    }

    public void addFrom(Address[] addrs) throws MessagingException {
        throw new IllegalWriteException("SocketMessage[" + getMessageNumber()
                + "] is read-only");
    }

    public void setRecipients(Message.RecipientType type, Address[] addrs)
            throws MessagingException {
        throw new IllegalWriteException("SocketMessage[" + getMessageNumber()
                + "] is read-only");
    }

    public void addRecipients(Message.RecipientType type, Address[] addrs)
            throws MessagingException {
        throw new IllegalWriteException("SocketMessage[" + getMessageNumber()
                + "] is read-only");
    }

    public void setReplyTo(Address[] addrs) throws MessagingException {
        throw new IllegalWriteException("SocketMessage[" + getMessageNumber()
                + "] is read-only");
    }

    public void setSubject(String subject, String charset)
            throws MessagingException {
        throw new IllegalWriteException("SocketMessage[" + getMessageNumber()
                + "] is read-only");
    }

    public void setSentDate(Date d) throws MessagingException {
        throw new IllegalWriteException("SocketMessage[" + getMessageNumber()
                + "] is read-only");
    }

    public void setDisposition(String disposition) throws MessagingException {
        throw new IllegalWriteException("SocketMessage[" + getMessageNumber()
                + "] is read-only");
    }

    public void setContentID(String cid) throws MessagingException {
        throw new IllegalWriteException("SocketMessage[" + getMessageNumber()
                + "] is read-only");
    }

    public void setContentMD5(String md5) throws MessagingException {
        throw new IllegalWriteException("SocketMessage[" + getMessageNumber()
                + "] is read-only");
    }

    public void setDescription(String description, String charset)
            throws MessagingException {
        throw new IllegalWriteException("SocketMessage[" + getMessageNumber()
                + "] is read-only");
    }

    public void setDataHandler(DataHandler content) throws MessagingException {
        throw new IllegalWriteException("SocketMessage[" + getMessageNumber()
                + "] is read-only");
    }

    /**
     * Overrides the inherited protected setter with a public one, so SocketFolder can renumber a
     * message to its one-based position.
     */
    public void setMessageNumber(int number) {
        super.setMessageNumber(number);
    }
}

/*
 * Represents one read-only MIME message built from a byte stream. The constructor parses the
 * header block with InternetHeaders, then passes the rest of the same stream to
 * IOHelper.loadUntilFrom, whose result becomes the raw content. Address getters read headers
 * directly and chain fallbacks: Reply-To falls back to From, which falls back to Sender. Parsing
 * is strict, but when the parse error mentions "@domain" each address lacking a domain is retried
 * with "localhost" appended. Each setter overridden here throws IllegalWriteException.
 */
package com.telnorix.mail.trans;

import com.telnorix.util.IOHelper;

import java.io.IOException;
import java.io.InputStream;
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

public class TransientMessage extends MimeMessage {
    protected TransientMessage(Folder folder, InputStream ins)
            throws MessagingException {
        // Every message is given message number 1, which is the number shown in the read-only
        // errors below.
        super(folder, 1);

        // Header parsing must come first: it leaves the stream just past the blank line, so
        // loadUntilFrom starts at the body.
        headers = new InternetHeaders(ins);
        try {
            content = IOHelper.loadUntilFrom(ins);
        } catch (IOException ex) {
            throw new MessagingException("I/O error", ex);
        }
    }

    public Address[] getFrom() throws MessagingException {
        Address[] addresses = getAddressHeader("From");

        // If neither From nor Sender is present the result is null.
        if (addresses == null) {
            addresses = getAddressHeader("Sender");
        }

        return addresses;
    }

    public Address[] getRecipients(MimeMessage.RecipientType type)
            throws MessagingException {
        // Newsgroups are not mail addresses, so they are parsed as NewsAddress values; other types
        // map to a header name through getHeaderKey, which throws for an unknown type.
        if (type == RecipientType.NEWSGROUPS) {
            String newsgroups = getHeader("Newsgroups", ",");
            if (newsgroups == null) {
                return null;
            } else {
                return NewsAddress.parse(newsgroups);
            }
        } else {
            return getAddressHeader(getHeaderKey(type));
        }
    }

    /**
     * Entry point for the standard message API; applies the handling above.
     */
    public Address[] getRecipients(Message.RecipientType type)
            throws MessagingException {
        // MIME recipient types take the overload above; other types are compared with the TO, CC
        // and BCC constants, and anything left goes to the superclass.
        if (type instanceof MimeMessage.RecipientType) {
            return getRecipients((MimeMessage.RecipientType) type);
        } else if (type == RecipientType.TO) {
            return getAddressHeader("To");
        } else if (type == RecipientType.CC) {
            return getAddressHeader("Cc");
        } else if (type == RecipientType.BCC) {
            return getAddressHeader("Bcc");
        } else {
            return super.getRecipients(type);
        }
    }

    public Address[] getReplyTo() throws MessagingException {
        Address[] addresses = getAddressHeader("Reply-To");

        // Through getFrom this falls back further to Sender, so the result is null only when none
        // of Reply-To, From and Sender is present.
        if (addresses == null) {
            addresses = getFrom();
        }

        return addresses;
    }

    protected Address[] getAddressHeader(String name)
            throws MessagingException {
        // Repeated headers of the same name are joined with commas into one list; a missing header
        // returns null rather than an empty array.
        String header = getHeader(name, ",");

        if (header == null) {
            return null;
        }
        try {
            return InternetAddress.parse(header);
        } catch (AddressException ex) {
            String msg = ex.getMessage();

            // Only errors whose message contains "@domain" get the localhost retry; any other
            // AddressException propagates unchanged.
            if ((msg != null) && (msg.indexOf("@domain") > -1)) {
                try {
                    return parseAddress(header, "localhost");
                } catch (AddressException iex) {
                    // The retry's own exception is dropped and the first parse error is kept as
                    // the cause.
                    throw new MessagingException("Invalid address: " + header,
                            ex);
                }
            } else {
                throw ex;
            }
        }
    }

    protected Address[] parseAddress(String addresses, String defaultDomain)
            throws AddressException {
        Vector<InternetAddress> vec = new Vector<InternetAddress>();

        // Tokens are split at every comma and trimmed, and each is first tried as it stands.
        StringTokenizer tokens = new StringTokenizer(addresses, ",");

        while (tokens.hasMoreTokens()) {
            String token = tokens.nextToken().trim();

            try {
                vec.addElement(new InternetAddress(token));
            } catch (AddressException ex) {
                // add the default domain to addresses that lack one
                int index = token.indexOf('>');

                if (index > -1) {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(token.substring(0, index));
                    buffer.append('@').append(defaultDomain);
                    buffer.append(token.substring(index));
                    vec.addElement(new InternetAddress(buffer.toString()));
                } else {
                    index = token.indexOf(" (");
                    if (index > -1) {
                        StringBuffer buffer = new StringBuffer();
                        buffer.append(token.substring(0, index));
                        buffer.append('@').append(defaultDomain);
                        buffer.append(token.substring(index));
                        vec.addElement(new InternetAddress(buffer.toString()));
                    } else {
                        vec.addElement(new InternetAddress(token + "@"
                                + defaultDomain));
                    }
                }
            }
        }

        Address[] result = new Address[vec.size()];
        vec.copyInto(result);

        return result;
    }

    protected String getHeaderKey(MimeMessage.RecipientType type)
            throws MessagingException {
        if (type == RecipientType.TO) {
            return "To";
        } else if (type == RecipientType.CC) {
            return "Cc";
        } else if (type == RecipientType.BCC) {
            return "Bcc";
        } else if (type == RecipientType.NEWSGROUPS) {
            return "Newsgroups";
        } else {
            throw new MessagingException("Invalid recipient type: " + type);
        }
    }

    /**
     * Each mutator below throws IllegalWriteException naming the message number, leaving headers
     * and content unchanged.
     */
    public void setFrom(Address address) throws MessagingException {
        throw new IllegalWriteException("TransientMessage[" + getMessageNumber()
                + "] is read-only");
    }

    public void addFrom(Address[] addresses) throws MessagingException {
        throw new IllegalWriteException("TransientMessage[" + getMessageNumber()
                + "] is read-only");
    }

    public void setRecipients(Message.RecipientType type, Address[] addresses)
            throws MessagingException {
        throw new IllegalWriteException("TransientMessage[" + getMessageNumber()
                + "] is read-only");
    }

    public void addRecipients(Message.RecipientType type, Address[] addresses)
            throws MessagingException {
        throw new IllegalWriteException("TransientMessage[" + getMessageNumber()
                + "] is read-only");
    }

    public void setReplyTo(Address[] addresses)
            throws MessagingException {
        throw new IllegalWriteException("TransientMessage[" + getMessageNumber()
                + "] is read-only");
    }

    public void setSubject(String subject, String charset)
            throws MessagingException {
        throw new IllegalWriteException("TransientMessage[" + getMessageNumber()
                + "] is read-only");
    }

    public void setSentDate(Date date) throws MessagingException {
        throw new IllegalWriteException("TransientMessage[" + getMessageNumber()
                + "] is read-only");
    }

    public void setDisposition(String disposition) throws MessagingException {
        throw new IllegalWriteException("TransientMessage[" + getMessageNumber()
                + "] is read-only");
    }

    public void setContentID(String cid) throws MessagingException {
        throw new IllegalWriteException("TransientMessage[" + getMessageNumber()
                + "] is read-only");
    }

    public void setContentMD5(String md5) throws MessagingException {
        throw new IllegalWriteException("TransientMessage[" + getMessageNumber()
                + "] is read-only");
    }

    public void setDescription(String description, String charset)
            throws MessagingException {
        throw new IllegalWriteException("TransientMessage[" + getMessageNumber()
                + "] is read-only");
    }

    public void setDataHandler(DataHandler data)
            throws MessagingException {
        throw new IllegalWriteException("TransientMessage[" + getMessageNumber()
                + "] is read-only");
    }
}

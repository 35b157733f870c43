/*
 * Runs an SMTP server inside the test on a free port and sends through BulkMailer to it, capturing
 * each accepted recipient with the raw message. The session's mail.smtp.port points at that
 * server, so "localhost" as the mail host reaches it. The tests check that a binary attachment and
 * a non-ASCII text arrive unchanged, and that a refused recipient is reported without stopping the
 * others.
 */
package com.telnorix.mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telnorix.mail.icep.util.ByteDataSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.subethamail.smtp.helper.SimpleMessageListener;
import org.subethamail.smtp.server.SMTPServer;

public class BulkMailerTest {
    /**
     * Filled from the server's delivery threads, which is why the add is synchronized. Each entry
     * holds the recipient and then the message text.
     */
    private final List<String[]> delivered = new ArrayList<>();
    private SMTPServer server;
    private Session session;

    @Before
    public void startServer() {
        server = SMTPServer.port(0).simpleMessageListener(new SimpleMessageListener() {
            public boolean accept(String from, String recipient) {
                // Refusing every "nobody@" recipient when the recipient is given lets a test
                // produce a failure for one recipient only.
                return !recipient.startsWith("nobody@");
            }

            public void deliver(String from, String recipient, InputStream data) throws java.io.IOException {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                data.transferTo(out);
                synchronized (delivered) {
                    // ISO-8859-1 maps each byte to one char and back, so the raw message,
                    // eight-bit bytes included, survives the round trip through a String.
                    delivered.add(new String[] { recipient, out.toString("ISO-8859-1") });
                }
            }
        }).build();
        server.start();
        Properties props = new Properties();
        // Port 0 let the server take any free port; this reads the one it got, so that connections
        // from the session reach it.
        props.setProperty("mail.smtp.port", String.valueOf(server.getPortAllocated()));
        session = Session.getInstance(props);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Builds a multipart with the plain text first and then the attachment, sent as
     * application/octet-stream and named report.bin; the tests read the attachment as body part 1.
     */
    private MimeMessage message(byte[] attachment) throws Exception {
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress("jobs@example.org"));
        message.setRecipient(Message.RecipientType.TO, new InternetAddress("ann@example.org"));
        message.setSubject("Job report");
        MimeBodyPart text = new MimeBodyPart();
        text.setText("The job has finished.");
        MimeBodyPart file = new MimeBodyPart();
        file.setDataHandler(new DataHandler(new ByteDataSource(attachment, "application/octet-stream")));
        file.setFileName("report.bin");
        Multipart mp = new MimeMultipart();
        mp.addBodyPart(text);
        mp.addBodyPart(file);
        message.setContent(mp);
        return message;
    }

    @Test
    public void deliversMessageWithAttachmentThroughGivenServer() throws Exception {
        // The bytes include 0, 0xff, a dot at the start of a line and a bare \n, all of which the
        // transfer has to carry unchanged.
        byte[] attachment = { 0, 1, 2, (byte) 0xff, '.', '\n', 'x' };
        // The returned list holds the failed recipients, so an empty list means every recipient
        // was accepted.
        ArrayList failed = BulkMailer.sendEmails(new String[] { "ann@example.org" }, "example.org",
                new String[] { "localhost" }, message(attachment), session, null);

        assertEquals(0, failed.size());
        assertEquals(1, delivered.size());
        assertEquals("ann@example.org", delivered.get(0)[0]);
        // The captured text is turned back into bytes the same way and parsed, so the attachment
        // is compared after MIME decoding.
        MimeMessage received = new MimeMessage(session,
                new java.io.ByteArrayInputStream(delivered.get(0)[1].getBytes("ISO-8859-1")));
        MimeBodyPart part = (MimeBodyPart) ((Multipart) received.getContent()).getBodyPart(1);
        assertEquals("report.bin", part.getFileName());
        assertArrayEquals(attachment, part.getInputStream().readAllBytes());
    }

    @Test
    public void reportsTheRecipientTheServerRefuses() throws Exception {
        // Of the two recipients, the server refuses the first, yet the message still reaches the
        // second.
        ArrayList failed = BulkMailer.sendMessage(
                new String[] { "nobody@example.org", "ann@example.org" }, null, message(new byte[] { 1 }),
                new String[] { "localhost" }, session, null);

        assertEquals(1, failed.size());
        // Each failure is a String array: the recipient, then a text that mentions the address.
        assertEquals("nobody@example.org", ((String[]) failed.get(0))[0]);
        assertTrue(((String[]) failed.get(0))[1].contains("nobody@example.org"));
        assertEquals(1, delivered.size());
        assertEquals("ann@example.org", delivered.get(0)[0]);
    }

    /** A one-part text mostly in Cyrillic (so sent base64-encoded) arrives as it was written. */
    @Test
    public void deliversNonAsciiTextIntact() throws Exception {
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress("jobs@example.org"));
        message.setRecipient(Message.RecipientType.TO, new InternetAddress("ann@example.org"));
        message.setSubject("Reminder");
        // The euro sign is outside ISO-8859-1, so this body needs UTF-8. The later comparison
        // trims because the received text may end in a line break.
        message.setText("Цена 5 € = пять", "UTF-8");
        BulkMailer.sendEmails(new String[] { "ann@example.org" }, "example.org",
                new String[] { "localhost" }, message, session, null);

        MimeMessage received = new MimeMessage(session,
                new java.io.ByteArrayInputStream(delivered.get(0)[1].getBytes("ISO-8859-1")));
        // getContent decodes the body using the charset named in the part's header.
        assertEquals("Цена 5 € = пять", ((String) received.getContent()).trim());
    }
}

/*
 * Checks that a file uuencoded into a message's plain text comes back as an attachment with its
 * exact bytes. One AttachmentManager instance collects the attachments from the received message
 * and then adds them to a new message. The test then looks for the part named data.bin in the new
 * message and compares its content with the original bytes.
 */
package com.telnorix.mail.icep.util;

import static org.junit.Assert.assertArrayEquals;

import com.sun.mail.util.UUEncoderStream;
import com.telnorix.mail.MailLibrarySetup;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.junit.Test;

/** The attachments the library finds in a message. */
public class AttachmentManagerTest {
    /** A file uuencoded into the text of a message becomes an attachment with the file's bytes. */
    @Test
    public void uuencodedFileKeepsItsBytes() throws Exception {
        MailLibrarySetup.init();
        // Each byte value from 0 to 255 appears once, so any byte the encoding or decoding altered
        // would show up in the comparison.
        byte[] data = new byte[256];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        ByteArrayOutputStream uu = new ByteArrayOutputStream();
        // The try block closes the encoder before uu is read, so the encoded text is finished when
        // it goes into the message.
        try (OutputStream out = new UUEncoderStream(uu, "data.bin")) {
            out.write(data);
        }
        Session session = Session.getInstance(new Properties());
        MimeMessage received = new MimeMessage(session);
        received.setText("Here it is:\n" + uu.toString("US-ASCII"));
        received.saveChanges();
        AttachmentManager attachments = new AttachmentManager();
        attachments.addAttachmentsFromMessage(received);

        MimeMessage forward = new MimeMessage(session);
        forward.setText("Forwarded");
        attachments.addAttachmentsToMessage(forward);
        forward.saveChanges();
        Multipart parts = (Multipart) forward.getContent();
        // If no part is named data.bin, file stays null and the read below fails with a
        // NullPointerException; if several parts match, the last one wins.
        BodyPart file = null;
        for (int i = 0; i < parts.getCount(); i++) {
            if ("data.bin".equals(parts.getBodyPart(i).getFileName())) {
                file = parts.getBodyPart(i);
            }
        }
        try (InputStream in = file.getInputStream()) {
            assertArrayEquals(data, in.readAllBytes());
        }
    }
}

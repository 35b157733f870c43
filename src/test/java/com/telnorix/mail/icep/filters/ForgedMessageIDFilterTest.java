/*
 * Builds messages from raw header text that differs only in its Message-ID, and runs
 * ForgedMessageIDFilter.accept on each. A bare number with no angle brackets or @ is flagged:
 * accept returns true, sets the holder and adds an X-Filter-Matched header. A bracketed id with a
 * host passes, and the holder stays false. MailLibrarySetup.init runs once, before any test.
 */
package com.telnorix.mail.icep.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telnorix.mail.MailLibrarySetup;
import com.telnorix.util.holder.BooleanHolder;

import java.io.ByteArrayInputStream;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.junit.BeforeClass;
import org.junit.Test;

public class ForgedMessageIDFilterTest {
    @BeforeClass
    public static void setUp() throws Exception {
        MailLibrarySetup.init();
    }

    /**
     * The headers end in CRLF, as on the wire, and stop at the blank line, so the message parses
     * with a one-line body.
     */
    private static MimeMessage message(String messageId) throws Exception {
        String text = "From: Offers <offers@deals.example.com>\r\n"
                + "To: bob@example.net\r\n"
                + "Subject: Your offer\r\n"
                + "Message-ID: " + messageId + "\r\n"
                + "\r\n"
                + "Reply today.\r\n";
        return new MimeMessage(Session.getInstance(System.getProperties()),
                new ByteArrayInputStream(text.getBytes("US-ASCII")));
    }

    @Test
    public void flagsForgedMessageIdAndPassesCleanOne() throws Exception {
        ForgedMessageIDFilter filter = new ForgedMessageIDFilter();

        MimeMessage forged = message("1234567");
        BooleanHolder handled = new BooleanHolder();
        assertTrue(filter.accept(forged, handled));
        assertTrue(handled.getValue());
        // The header's value names the rule that matched.
        assertEquals("Forged Message-ID Header", forged.getHeader("X-Filter-Matched")[0]);

        MimeMessage clean = message("<20260302.4711@mail.example.com>");
        // A fresh holder is used, so the false read next comes from the second call alone.
        handled = new BooleanHolder();
        assertFalse(filter.accept(clean, handled));
        assertFalse(handled.getValue());
    }
}

package com.telnorix.mail.icep.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telnorix.mail.MailLibrarySetup;
import com.telnorix.mail.icep.ApplicationModel;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** RazorClient against the Razor server stand-in (stubs/razor), started on a free port. */
public class RazorClientTest {
    private static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        MailLibrarySetup.init();
        // Uses the running JVM's own java launcher, which can run a .java file directly. The
        // argument 0 lets the server take any free port.
        server = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin"
                + File.separator + "java", "stubs/razor/RazorServer.java", "0")
                .redirectErrorStream(true).start();
        // Blocks until the server prints its first line; the port is the second space-separated
        // word of that line.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        // The settings are written before any RazorClient call, so discovery and the port both
        // point at this server.
        ApplicationModel.getConfig().setProperty("mailicep.filter.razor.discovery.host", "127.0.0.1");
        ApplicationModel.getConfig().setProperty("mailicep.filter.razor.port", line.split(" ")[1]);
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    private static MimeMessage message(String subject, String body) throws Exception {
        String text = "From: sender@example.com\r\nTo: bob@example.net\r\nSubject: " + subject
                + "\r\nMessage-ID: <" + subject.hashCode() + "@example.com>\r\n\r\n" + body + "\r\n";
        return new MimeMessage(Session.getInstance(System.getProperties()),
                new ByteArrayInputStream(text.getBytes("US-ASCII")));
    }

    @Test
    public void reportedMessageIsKnownSpamAndOthersAreNot() throws Exception {
        // doRegister returns the user and password it registered, here the same ones that were
        // asked for.
        assertArrayEquals(new String[] { "carol", "pw" }, RazorClient.doRegister("carol", "pw"));
        MimeMessage spam = message("Cheap watches", "Buy cheap watches here, today only.");
        MimeMessage ham = message("Lunch", "Shall we have lunch at noon?");

        // The check before the report must be false, so the true that follows can only come from
        // doReport.
        assertFalse(RazorClient.doCheck(spam));
        assertTrue(RazorClient.doReport("carol", "pw", spam));
        assertTrue(RazorClient.doCheck(spam));
        assertFalse(RazorClient.doCheck(ham));
    }
}

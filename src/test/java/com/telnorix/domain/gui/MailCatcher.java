package com.telnorix.domain.gui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.subethamail.smtp.auth.EasyAuthenticationHandlerFactory;
import org.subethamail.smtp.auth.LoginFailedException;
import org.subethamail.smtp.helper.SimpleMessageListener;
import org.subethamail.smtp.server.SMTPServer;

/**
 * The test's own SMTP server. The program sends its mail to port mail.smtp.port (a system
 * property) of the SMTP server in its settings or of the recipient's mail exchanger, all of which
 * are this machine, so while it runs the program's mail comes here.
 */
class MailCatcher implements AutoCloseable {
    /** Each message received, with its envelope recipient in the header X-Rcpt-To. */
    final List<MimeMessage> messages = new ArrayList<>();
    private final SMTPServer server;

    /** @param user with a password, the login the server requires; null for none */
    MailCatcher(final String user, final String password) {
        // Port 0 lets the system pick a free port; the port actually taken is published below.
        SMTPServer.Builder b = SMTPServer.port(0).simpleMessageListener(new SimpleMessageListener() {
            public boolean accept(String from, String recipient) {
                // Every recipient is accepted, so mail for any address lands here.
                return true;
            }

            public void deliver(String from, String recipient, InputStream data)
                    throws java.io.IOException {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The envelope recipient is not part of the message data, so it is prepended as a
                // header line.
                out.write(("X-Rcpt-To: " + recipient + "\r\n").getBytes());
                data.transferTo(out);
                try {
                    MimeMessage m = new MimeMessage(Session.getInstance(new Properties()),
                            new ByteArrayInputStream(out.toByteArray()));
                    // deliver runs on the server's threads; this lock and notifyAll pair with the
                    // wait in await.
                    synchronized (messages) {
                        messages.add(m);
                        messages.notifyAll();
                    }
                } catch (javax.mail.MessagingException e) {
                    throw new java.io.IOException(e);
                }
            }
        });
        if (user != null) {
            b.requireAuth().authenticationHandlerFactory(new EasyAuthenticationHandlerFactory(
                    (u, p, context) -> {
                        // password must not be null whenever user is not.
                        if (!user.equals(u) || !password.equals(p)) {
                            throw new LoginFailedException();
                        }
                    }));
        }
        server = b.build();
        server.start();
        // Set only after start, when the allocated port is known; the program reads it when it
        // sends.
        System.setProperty("mail.smtp.port", String.valueOf(server.getPortAllocated()));
    }

    /** Waits up to 60 s for the n-th message and returns it. */
    MimeMessage await(int n) throws InterruptedException {
        synchronized (messages) {
            // wait can return early or on any message, so the count and the deadline are rechecked
            // each time.
            for (long end = System.currentTimeMillis() + 60000; messages.size() < n
                    && System.currentTimeMillis() < end;) {
                messages.wait(500);
            }
            if (messages.size() < n) {
                throw new AssertionError("only " + messages.size() + " messages arrived");
            }
            // n counts from 1: await(1) returns the first message.
            return messages.get(n - 1);
        }
    }

    /** The HTML report of a job's mail: its first part. */
    static String report(MimeMessage m) throws Exception {
        // Assumes a multipart message whose first part is text.
        return (String) ((Multipart) m.getContent()).getBodyPart(0).getContent();
    }

    public void close() {
        server.stop();
        // Cleared so that later tests do not send to a stopped server.
        System.clearProperty("mail.smtp.port");
    }
}

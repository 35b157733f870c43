package com.telnorix.util;

import com.telnorix.mail.MxHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

import javax.mail.Address;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * Static helpers for e-mail addresses: the bare address of an Address or text, syntax checks,
 * and asking a domain's mail exchanger whether it takes mail for an address.
 */
public class SmtpUtil {
    /** The SMTP port used when the system property mail.smtp.port is not set. */
    public static final int SMTP_PORT = 25;

    private SmtpUtil() {
    }

    /**
     * The bare address of the text in lower case: the part in angle brackets if there is one,
     * else the trimmed text. "John &lt;John@X.com&gt;" gives "john@x.com".
     */
    public static String getEmail(String address) {
        String email = address;
        // The last brackets are used, so a name holding '<' still yields the final address;
        // without a '>' after the '<' the whole text is kept.
        int open = email.lastIndexOf('<');
        int close = email.lastIndexOf('>');
        if (open != -1 && close > open) {
            email = email.substring(open + 1, close);
        }
        // The whole address is lower-cased, the part before '@' included.
        return email.trim().toLowerCase();
    }

    public static String getEmail(Address address) {
        if (address instanceof InternetAddress) {
            return getEmail((InternetAddress) address);
        }
        // Address kinds other than InternetAddress go by their text form.
        return getEmail(address.toString());
    }

    public static String getEmail(InternetAddress address) {
        // getAddress is already bare; this only trims and lower-cases it.
        return getEmail(address.getAddress());
    }

    /**
     * The bare address of the first address, or null if there is none.
     */
    public static String getEmail(Address[] addresses) {
        if (addresses == null || addresses.length == 0) {
            return null;
        }
        return getEmail(addresses[0]);
    }

    /**
     * The personal name of the address, or its bare address if it has no name.
     */
    public static String getName(Address address) {
        if (address instanceof InternetAddress
                && ((InternetAddress) address).getPersonal() != null) {
            return ((InternetAddress) address).getPersonal();
        }
        // Falls back to the bare address when there is no personal name or the address is not an
        // InternetAddress.
        return getEmail(address);
    }

    /**
     * A name for the address: its personal name if the text has one ("John &lt;j@x.com&gt;"
     * gives "John"), else the part before the '@'.
     */
    public static String getNameForEmail(String email) throws AddressException {
        InternetAddress address = new InternetAddress(email);
        if (address.getPersonal() != null) {
            return address.getPersonal();
        }
        String bare = address.getAddress();
        int at = bare.indexOf('@');
        // With no '@' the bare address is returned whole.
        return at == -1 ? bare : bare.substring(0, at);
    }

    /**
     * True if the text is one address that passes the strict RFC 822 syntax check.
     */
    public static boolean validateEmail(String email) {
        try {
            new InternetAddress(email, true);
            return true;
        } catch (AddressException e) {
            return false;
        }
    }

    /**
     * Makes an address from text that the InternetAddress parser rejects: the bare address of
     * the text is taken as it is, without any check.
     */
    public static InternetAddress parseEmail(String email) {
        InternetAddress address = new InternetAddress();
        // Any personal name in the text is dropped; only the bare address is kept.
        address.setAddress(getEmail(email));
        return address;
    }

    /**
     * Asks the mail exchangers of the address's domain, in turn, whether they accept mail for it
     * (SMTP HELO, MAIL FROM:&lt;&gt;, RCPT TO). The port is the system property mail.smtp.port
     * (default 25).
     *
     * @return the name of the first exchanger that accepted the recipient, or null if none did
     */
    public static Object emailExists(String email) {
        // With no '@', indexOf gives -1 and the whole text is taken as the domain.
        String domain = email.substring(email.indexOf('@') + 1);
        String[] exchangers = MxHelper.lookup(domain);
        // Integer.getInteger also falls back to 25 when the property is set but not a number.
        int port = Integer.getInteger("mail.smtp.port", SMTP_PORT).intValue();
        for (int i = 0; i < exchangers.length; i++) {
            // A refusal or a failure with one exchanger moves on to the next; only an acceptance
            // ends the search.
            try {
                if (acceptsRecipient(exchangers[i], port, email)) {
                    return exchangers[i];
                }
            } catch (IOException e) {
                // this exchanger cannot be asked; the next one is tried
            }
        }
        // Also null when lookup returns no exchangers.
        return null;
    }

    /**
     * One SMTP conversation that ends before DATA: true if the server answers RCPT TO with a
     * 2xx reply.
     */
    protected static boolean acceptsRecipient(String host, int port, String email)
            throws IOException {
        Socket socket = new Socket(host, port);
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket
                    .getInputStream()));
            OutputStream out = socket.getOutputStream();
            // The server's greeting comes first; any reply other than 2xx ends the conversation.
            if (reply(in) != 2) {
                return false;
            }
            // The empty reverse-path <> means no sender address is given.
            if (command(in, out, "HELO " + LocalHost.getHostName()) != 2
                    || command(in, out, "MAIL FROM:<>") != 2) {
                return false;
            }
            // Only a 2xx reply counts, so a 4xx temporary refusal counts as not accepted.
            boolean accepted = command(in, out, "RCPT TO:<" + email + ">") == 2;
            // An IOException here loses the answer already got, and emailExists tries the next
            // exchanger.
            command(in, out, "QUIT");
            return accepted;
        } finally {
            // Closed on every path, the early false returns included.
            socket.close();
        }
    }

    /**
     * Sends one command line and returns the first digit of the reply code.
     */
    protected static int command(BufferedReader in, OutputStream out, String line)
            throws IOException {
        // Each line ends in CRLF, as SMTP requires.
        out.write((line + "\r\n").getBytes());
        out.flush();
        return reply(in);
    }

    /**
     * Reads a reply, which may span lines ("250-..." lines go on until "250 ..."), and returns
     * the first digit of its code.
     */
    protected static int reply(BufferedReader in) throws IOException {
        String line;
        // A line like "250-SIZE" has '-' in the fourth place and more lines follow; "250 OK" or a
        // line of three characters or fewer ends the reply.
        do {
            line = in.readLine();
            if (line == null) {
                throw new IOException("connection closed by the SMTP server");
            }
        } while (line.length() > 3 && line.charAt(3) == '-');
        // Example: "550 no such user" gives 5. A first character that is not a digit gives -1.
        return Character.digit(line.charAt(0), 10);
    }
}

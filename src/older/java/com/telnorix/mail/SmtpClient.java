package com.telnorix.mail;

import com.telnorix.util.SmtpUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Header;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimePart;
import javax.mail.internet.MimeUtility;

import sun.misc.BASE64Encoder;

/**
 * The SMTP Session deals with a single session with a single directly
 * connectable SMTP server.
 * 
 */
public class SmtpClient {
	public static final int SMTP_PORT = 25;
	public static final int RETRY_COUNT = 10;
	public static final String EOL = "\r\n";
	public static final String HELO = "HELO";
	public static final String AUTH_LOGIN = "AUTH LOGIN";
	public static final String QUIT = "QUIT";
	public static final String DATA = "DATA";
	public static final String END_OF_DATA = ".";

	protected int port;
	protected String domain;

	protected String[] mxServers;

	/**
	 * The hostname of the SMTP server currently in session.
	 */
	protected String hostname;

	/**
	 * the socket connection to the SMTP server.
	 */
	protected Socket socket;

	/**
	 * The input stream that's attached the socket.
	 */
	protected BufferedReader in;
	/**
	 * The output stream that's attached the socket.
	 */
	protected OutputStream out;
	/**
	 * The last command written to the server.
	 */
	protected String lastRequest;

	private Properties properties;
	private Session session;
	private Store store;
	private PasswordAuthentication auth;

	public SmtpClient() {
		// Uses the local domain and its MX hosts on port 25, with no session and no
		// authentication.
		this(MxHelper.getLocalDomain(), MxHelper.lookupLocal(), SMTP_PORT, null, null);
	}

	public SmtpClient(final String domain) {
		this(domain, MxHelper.lookup(domain), SMTP_PORT, null, null);
	}

	public SmtpClient(final String domain, final String mxServer) {
		this(domain, new String[] { mxServer }, SMTP_PORT, null, null);
	}

	public SmtpClient(final String domain, final String[] mxServers) {
		this(domain, mxServers, SMTP_PORT, null, null);
	}

	public SmtpClient(final String domain, final String[] mxServers, final int port,
			final Session iSession, final PasswordAuthentication auth) {
		if (domain == null) {
			throw new IllegalArgumentException("No domain");
		}
		if (mxServers == null || mxServers.length == 0) {
			throw new IllegalArgumentException("No MX servers");
		}
		final int atIndex = domain.indexOf('@');
		if (atIndex != -1) {
			// extract the domain name after the @
			this.domain = domain.substring(atIndex + 1);
		} else {
			this.domain = domain;
		}
		this.mxServers = mxServers;
		this.port = port;
		this.session = iSession;
		this.auth = auth;
	}

	/**
	 * This method is synchronized so that the session is created only once.
	 * Session.getDefaultInstance returns the shared default session of the process, so these
	 * properties take effect only if no default session existed before.
	 */
	public synchronized Session getSession() {
		if (session == null) {
			properties = new Properties();
			properties.setProperty("mail.transport.protocol", "smtp");
			properties.setProperty("mail.smtp.connectiontimeout", "60000");
			properties.setProperty("mail.smtp.sendpartial", "true");
			session = Session.getDefaultInstance(properties, null);
		}
		return session;
	}

	public Message newMessage() {
		return new MimeMessage(getSession());
	}

	public ArrayList send(final String[] toList, final Message msg) throws IOException,
			MessagingException {
		// The sender address is used both for MAIL FROM and for the mail.* properties that
		// connect() sets.
		final String from = SmtpUtil.getEmail(msg.getFrom());
		// send one letter to the first SMTP server that accepts it
		// fails if all servers reject it
		try {
			connect(from);
			sendHeader();
			final ArrayList bounces = sendBody(toList, from, msg);
			sendFooter();
			return bounces;
		} finally {
			close();
		}
	}

	/**
	 * Open a socket to the first accessible SMTP server.
	 * 
	 * @param from
	 *            the address from which to send this mail.
	 * @exception IOException
	 *                if all SMTP servers fail
	 */
	protected void connect(final String from) throws IOException {
		// Servers are tried in array order, and the first socket that opens is used. Failures on
		// earlier servers are only printed; the exception from the last server is rethrown.
		for (int i = 0; i < mxServers.length; i++) {
			try {
				socket = new Socket(mxServers[i], port);
				try {
					in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					out = socket.getOutputStream();
				} catch (final IOException e) {
					close();
				}
				hostname = mxServers[i];
				break;
			} catch (final IOException e) {
				System.out.println("Unable to connect to " + mxServers[i] + ": " + e);
				if (i == mxServers.length - 1) {
					throw e;
				}
			}
		}
		// properties is non-null only when getSession() built the session itself. Otherwise these
		// values go into the JVM-wide system properties and are seen by every other JavaMail user
		// in the process.
		if (properties != null) {
			properties.setProperty("mail.from", from);
			properties.setProperty("mail.user", from);
			properties.setProperty("mail.name", from);
			properties.setProperty("mail.smtp.user", from);
			properties.setProperty("mail.smtp.host", hostname);
			properties.setProperty("mail.host", hostname);
		} else {
			System.getProperties().setProperty("mail.from", from);
			System.getProperties().setProperty("mail.user", from);
			System.getProperties().setProperty("mail.name", from);
			System.getProperties().setProperty("mail.smtp.user", from);
			System.getProperties().setProperty("mail.smtp.host", hostname);
			System.getProperties().setProperty("mail.host", hostname);
		}
	}

	/**
	 * Close the network connection to the SMTP server. This method is safe to
	 * call at any time. If it returns normally, the network connection is
	 * closed.
	 * 
	 */
	protected void close() {
		// Each stream is closed separately and its IOException ignored, so a failure on one still
		// lets the others close.
		try {
			if (in != null) {
				in.close();
			}
		} catch (final IOException ex) {
		}
		try {
			if (out != null) {
				out.close();
			}
		} catch (final IOException ex) {
		}
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (final IOException ex) {
		}
		in = null;
		out = null;
		socket = null;
		hostname = null;
	}

	/**
	 * Open a session with the connected host.
	 * 
	 * @exception IOException
	 *                for any input/output or unexpected SMTP errors
	 */
	protected String sendHeader() throws IOException {
		// The server speaks first after connecting, so its greeting is read before HELO. A bad
		// greeting or a bad HELO reply throws here, outside the try below.
		String result = response();
		result = request(HELO + " " + domain);
		try {
			if (session != null && auth != null) {
				final String smtpAuthProp = "mail.smtp.auth";
				final String smptpAuth = session.getProperties().getProperty(smtpAuthProp, "false");
				// Authentication happens only when both a session and credentials were supplied
				// and that session has mail.smtp.auth set to true. AUTH LOGIN then sends the
				// Base64 user name and the Base64 password, each on its own line.
				final boolean smtpAuth = new Boolean(smptpAuth).booleanValue();
				if (smtpAuth) {
					final String user = new String(new BASE64Encoder().encode(auth.getUserName()
							.getBytes()));

					final String password = new String(
							new BASE64Encoder().encode(auth.getPassword().getBytes()));

					result = request(AUTH_LOGIN);
					result = request(user);
					result = request(password);
				}
			}

		} catch (final Exception e) {
			// Any failure during authentication is printed and swallowed, and the session carries
			// on unauthenticated.
			System.out.println("sendHeader failed: " + e);
		}
		return result;
	}

	/**
	 * Build the MAIL FROM command for the given sender address.
	 * 
	 * @param from
	 *            the sender address, may be null or empty
	 */
	protected String FROM(final String from) {
		final String address = stripLineBreaks(from);
		// A null or empty sender gives the empty reverse path "<>".
		return address != null && address.length() > 0 ? "MAIL FROM: <" + address + ">" : "MAIL FROM: <>";
	}

	protected String RCPT(final String to) {
		return "RCPT TO: <" + stripLineBreaks(to) + ">";
	};

	/**
	 * Remove CR and LF characters so that a value stays within a single
	 * command line.
	 * 
	 * @param value
	 *            the value to process, may be null
	 * @return the value without line break characters, or null
	 */
	private static String stripLineBreaks(final String value) {
		// CR and LF are removed so that an address can't end the command line and start another
		// command.
		if (value == null) {
			return null;
		}
		final StringBuffer buffer = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			final char c = value.charAt(i);
			if (c != '\r' && c != '\n') {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}

	/**
	 * Iterate through the message and send it one line at a time, bufferring
	 * appropriately.
	 * 
	 * @exception IOException
	 *                for any input/output or unexpected SMTP errors
	 * @param from
	 *            the address from which to send this mail
	 * @param tos
	 *            the addresses to which to send this mail
	 * @param msg
	 *            the Mailer message to send.
	 */
	protected ArrayList sendBody(final String[] tos, final String from, final Message msg)
			throws IOException, MessagingException {
		if (tos == null || tos.length == 0) {
			throw new IllegalArgumentException("No recipients");
		}
		// saveChanges() brings the headers up to date, including Message-ID in PlexMimeMessage,
		// before they are read below.
		msg.saveChanges();

		request(FROM(from));

		final ArrayList bounces = new ArrayList();
		boolean send = false;
		final int toSize = tos.length;
		// Each rejected recipient is recorded as a pair {address, server reply}. One accepted
		// recipient is enough to go on and send the data.
		for (int i = 0; i < toSize; i++) {
			try {
				request(RCPT(tos[i]));
				send = true;
			} catch (final BadResponseException e) {
				bounces.add(new String[] { tos[i], e.getMessage() });
			}
		}
		// If no recipient was accepted, DATA is never sent, and the caller still goes on to QUIT.
		if (!send) {
			return bounces;
		}

		request(DATA);

		final Enumeration headers = msg.getAllHeaders();
		while (headers.hasMoreElements()) {
			final Header h = (Header) headers.nextElement();
			write(addEOL(h.getName() + ": " + h.getValue()));
		}
		// An empty line separates the headers from the body.
		write(addEOL(""));

		final ByteArrayOutputStream body = new ByteArrayOutputStream();
		final OutputStream encoded = MimeUtility.encode(body,
				msg instanceof MimePart ? ((MimePart) msg).getEncoding() : null);
		msg.getDataHandler().writeTo(encoded);
		encoded.close();
		final BufferedReader in = new BufferedReader(new InputStreamReader(
				new ByteArrayInputStream(body.toByteArray())));
		String line;
		while ((line = in.readLine()) != null) {
			// Every body line is sent as it is, leading and trailing whitespace included.
			// Dot-stuffing: a line that starts with '.' gets an extra '.', so that a body line "."
			// can't end the data early.
			if (line.length() > 0 && line.charAt(0) == '.') {
				write(addEOL("." + line));
			} else {
				write(addEOL(line));
			}
		}

		// A lone "." ends the DATA section, and the server's reply to it is checked like any other
		// reply.
		request(END_OF_DATA);
		return bounces;
	}

	/**
	 * End the SMTP session. Write QUIT to the connected server. Wait for the
	 * server to respond.
	 * 
	 * @exception IOException
	 *                for any unexpected SMTP errors
	 */
	protected String sendFooter() throws IOException {
		return request(QUIT);
	}

	/**
	 * Write a single command and then read and return the response.
	 * 
	 * @param cmd
	 *            the command to send
	 * @return the response line from the server
	 * @exception IOException
	 *                for any input/output or unexpected SMTP errors
	 */
	protected String request(String cmd) throws IOException {
		if (debug) {
			System.out.println("command: " + cmd);
		}
		write(addEOL(cmd));
		final String response = response();
		if (debug) {
			System.out.println("reply: " + response);
		}
		return response;
	}

	/**
	 * Check to see whether a response is acceptable. Only 2xx and 3xx replies
	 * are considered good.
	 * 
	 * @param response
	 *            The response from the mail server
	 * @return boolean indicating if the response is acceptable
	 */
	protected static boolean isResponseOk(final String response) {
		if (response == null || response.length() == 0) {
			return false;
		}
		// Only the first digit is checked: 2xx and 3xx pass, and 354 after DATA and 334 during
		// AUTH count as good.
		return (response.charAt(0) == '2' || response.charAt(0) == '3');
	}

	/**
	 * Check to see what has been sent back from the SMTP server in the socket.
	 * If an error occurs, a BadResponseException will be thrown...
	 * 
	 * @exception BadResponseException
	 *                if an invalid response is encountered
	 * @exception IOException
	 *                for any unexpected SMTP error, socket error,
	 *                etc.
	 */
	protected String response() throws IOException {
		final StringBuffer response = new StringBuffer(1024);
		String line = null;
		do {
			line = in.readLine();
			if (line == null) {
				// end of stream: the server closed the connection before replying
				throw new IOException("Connection closed by " + hostname + " in response to "
						+ lastRequest);
			}
			// A line shorter than 3 characters can't hold a reply code.
			if (line.length() < 3) {
				throw new IOException("Bad Response: " + line);
			}
			response.append(addEOL(line));
			// Loop until we're at the end of a multi-line response
			// this happens if the 4th character of the response is a
			// dash (-)
		} while (line.length() != 3 && line.charAt(3) == '-');
		final String resp = response.toString();
		if (isResponseOk(resp) == false) {
			throw new BadResponseException("Bad response from Mail Server(" + hostname
					+ ") in response to " + lastRequest + ": " + resp + ")");
		}
		return resp;
	}

	/**
	 * If the end-of-line signal of a string isn't right reset it to the value
	 * used throughout the smtp session.
	 * 
	 * @param str
	 *            the string to add an end of line to
	 * @return the string with the appropriate end of line characters
	 */
	protected String addEOL(String str) {
		// Cuts a trailing CRLF and then appends exactly one. "abc\r\n" stays "abc\r\n", and
		// "a\r\nb" becomes "a\r\nb\r\n".
		int lastEOL = str.lastIndexOf(EOL);
		if (lastEOL != -1 && lastEOL == str.length() - EOL.length()) {
			str = str.substring(0, lastEOL);
		}
		str += EOL;
		return str;
	}

	/**
	 * Write the given string to the client socket.
	 * 
	 * @param str
	 *            the string to send on the socket
	 */
	protected void write(final String str) throws IOException {
		// Converts to bytes with the platform default charset.
		write(str.getBytes());
	}

	/**
	 * Write the given byte[] to the client socket
	 * 
	 * @param bytes
	 *            the byte[] to dump out on the socket
	 */
	protected void write(final byte[] bytes) throws IOException {
		// The text written last is kept so that response() can name it in its error message.
		lastRequest = new String(bytes);
		out.write(bytes);
	}

	public static void main(final String[] args) throws Exception {
		final String from = "from@sender.example";
		final String[] tos = new String[] { "user@mail.example", "root@mail.example" };

		final SmtpClient se = new SmtpClient("ai.campus.example", "mx.ai.campus.example");

		final Message msg = se.newMessage();
		msg.setFrom(new InternetAddress(from));
		final InternetAddress[] recipients = {
				new InternetAddress("Undisclosed-Recipients@mail.example") };
		msg.setRecipients(Message.RecipientType.TO, recipients);
		msg.setSentDate(new Date());
		msg.setHeader("X-Mailer", "main tis-sec");
		if (args.length == 0) {
			msg.setSubject("main subject - " + new Date());
			msg.setText("main -my text");
		} else {
			msg.setSubject("main subject w/att - " + new Date());
			// Load in a message body part, with some text.
			final MimeBodyPart aBodyPart = new MimeBodyPart();
			aBodyPart.setText("main -my text/w att");

			// New MimeBodyPart to be our attachment.
			final MimeBodyPart aFilePart = new MimeBodyPart();
			final FileDataSource aFileDataSource = new FileDataSource(args[0]);

			// Set the file to be attached.
			aFilePart.setDataHandler(new DataHandler(aFileDataSource));

			// Make the attachment look like a valid attachment.
			aFilePart.setFileName(aFileDataSource.getName());

			// Add the parts to the MimeMessage.
			final Multipart aNewMPp = new MimeMultipart();
			aNewMPp.addBodyPart(aBodyPart);
			aNewMPp.addBodyPart(aFilePart);
			msg.setContent(aNewMPp);
		}

		final ArrayList bounces = se.send(tos, msg);
		for (int i = 0; i < bounces.size(); i++) {
			final String[] bounce = (String[]) bounces.get(i);
			System.out.println("Bounced: " + bounce[0] + " due to " + bounce[1]);
		}
		System.out.println("Sent completed");

	}

	/**
	 * Tracing of commands and replies is turned on by setting the system property sessionDebug to
	 * true.
	 */
	private static final boolean debug = System.getProperty("sessionDebug", "false")
			.equalsIgnoreCase("true");
}

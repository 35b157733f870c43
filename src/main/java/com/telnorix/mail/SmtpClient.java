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
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import java.util.Base64;

/**
 * The SmtpClient is responsible for delivering email to target primary MX
 * server of the domain.
 */
public class SmtpClient {
	/**
	 * Standard SMTP port; used by the constructors that take no explicit port.
	 */
	public static final int SMTP_PORT = 25;
	public static final int RETRY_COUNT = 10;
	public static final String EOL = "\r\n";
	public static final String HELO = "HELO";
	public static final String AUTH_LOGIN = "AUTH LOGIN";
	public static final String QUIT = "QUIT";
	public static final String DATA = "DATA";
	public static final String END_OF_DATA = ".";

	/**
	 * Default constructor. It looks up primary MX server for the local domain.
	 */
	public SmtpClient() {
		this(MxHelper.getLocalDomain(), MxHelper.lookupLocal(), SMTP_PORT, null, null);
	}

	/**
	 * Constructor - specifying domain name.
	 * 
	 * @param domain
	 *            of worker e.g. yahoo.com, gmail.com
	 */
	public SmtpClient(final String domain) {
		this(domain, MxHelper.lookup(domain));
	}

	/**
	 * Constructor - specifying domain name and mxServer.
	 * 
	 * @param domain
	 *            of worker e.g. yahoo.com, gmail.com
	 */
	public SmtpClient(final String domain, final String mxServer) {
		this(domain, new String[] { mxServer });
	}

	/**
	 * Constructor - specifying domain name and mxServers.
	 * 
	 * @param domain
	 *            of worker e.g. yahoo.com, gmail.com
	 */
	public SmtpClient(final String domain, final String[] mxServers) {
		this(domain, mxServers, SMTP_PORT, null, null);
	}

	public SmtpClient(String domain, String[] mxServers, int port,
			Session session, PasswordAuthentication auth) {
		if (domain == null)
			throw new IllegalArgumentException("No domain");
		if (mxServers == null || mxServers.length == 0)
			mxServers = MxHelper.lookup(domain);
		int p = domain.indexOf('@');
		if (p != -1)
			domain = domain.substring(p + 1);
		this.domain = domain;
		this.mxServers = mxServers;
		this.port = port;
		this.session = session;
		this.auth = auth;
	}

	/**
	 * Return session.
	 * 
	 * @return session
	 */
	public synchronized Session getSession() {
		// The session is built lazily, once per client, and only when none was passed in. Because
		// it comes from Session.getDefaultInstance, the properties set here stay in the
		// process-wide default session.
		if (this.session == null) {
			this.properties = new Properties();
			this.properties.setProperty("mail.transport.protocol", "smtp");
			// Connection timeout is in milliseconds: 60000 is one minute.
			this.properties.setProperty("mail.smtp.connectiontimeout", "60000");
			this.properties.setProperty("mail.smtp.sendpartial", "true");
			this.session = Session.getDefaultInstance(this.properties, null);
		}
		return this.session;
	}

	/**
	 * Factory method for creating instance of mail message.
	 */
	public Message newMessage() {
		return new MimeMessage(this.getSession());
	}

	/**
	 * Method for sending the message - it returns list of invalid recipients
	 * 
	 * @param recipients
	 *            i.e. recipients
	 * @param from
	 *            i.e. from
	 * @param msg
	 *            i.e. message-body
	 * @return list of bounced items of array of 2 strings - email and problem
	 */
	public ArrayList send(final String[] recipients, String from, Message msg)
			throws IOException, javax.mail.MessagingException {
		if (from == null || from.length() == 0)
			from = SmtpUtil.getEmail(msg.getFrom());
		this.connect(from);
		try {
			this.sendHeader();
			ArrayList list = this.sendBody(recipients, from, msg);
			this.sendFooter();
			return list;
		} finally {
			this.close();
		}
	}

	/**
	 * Connects the client to target MX server
	 */
	protected void connect(String from) throws IOException {
		// Servers are tried in array order; the first that accepts a socket wins. Only a failure
		// on the last server propagates, so callers see just that server's error.
		int i = 0;
		while (i < mxServers.length) {
			try {
				socket = new Socket(mxServers[i], port);
				try {
					in = new BufferedReader(new InputStreamReader(socket
							.getInputStream()));
					out = socket.getOutputStream();
				} catch (IOException ioe) {
					// If stream setup fails, close() clears the socket and hostname, yet the loop
					// still records this server as connected and breaks.
					this.close();
				}

				hostname = mxServers[i];
				break;
			} catch (IOException ioe) {
				System.out.println("Unable to connect to " + mxServers[i]
						+ ": " + ioe);
				if (i == mxServers.length - 1) { // last
					throw ioe;
				}
				i++;
			}
		}
		// The sender and host go into the client's own properties when it built its session,
		// otherwise into JVM-wide system properties that every other mail user in the process
		// shares.
		if (this.properties != null) {
			this.properties.setProperty("mail.from", from);
			this.properties.setProperty("mail.user", from);
			this.properties.setProperty("mail.name", from);
			this.properties.setProperty("mail.smtp.user", from);
			this.properties.setProperty("mail.smtp.host", hostname);
			this.properties.setProperty("mail.host", hostname);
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
	 * Closes client.
	 */
	protected void close() {
		try {
			if (in != null)
				in.close();
		} catch (IOException ignore) {
		}
		try {
			if (out != null)
				out.close();
		} catch (IOException ignore) {
		}
		try {
			if (socket != null)
				socket.close();
		} catch (IOException ignore) {
		}
		in = null;
		out = null;
		socket = null;
		hostname = null;
	}

	/**
	 * Sends the header to MX server.
	 * 
	 * @return response from MX server
	 */
	protected String sendHeader() throws IOException {
		// The server greeting must be read before HELO, or the HELO reply would be misread as the
		// greeting.
		String body = this.response();
		body = this.request(HELO + " " + domain);

		try {
			// AUTH LOGIN runs only when both a session and credentials were supplied and the
			// session sets mail.smtp.auth to "true". User name and password are sent
			// Base64-encoded, one per line.
			if (session != null && auth != null) {
				Boolean smtpAuth = new Boolean(session.getProperties()
						.getProperty("mail.smtp.auth", "false"));
				if (smtpAuth.booleanValue()) {
					String user = new String(Base64.getMimeEncoder(76, new byte[]{'\n'}).encode(auth
							.getUserName().getBytes()));
					String pass = new String(Base64.getMimeEncoder(76, new byte[]{'\n'}).encode(auth
							.getPassword().getBytes()));
					body = this.request(AUTH_LOGIN);
					body = this.request(user);
					body = this.request(pass);
				}
			}
		} catch (Exception ignore) {
			System.out.println("sendHeader failed: " + ignore);
		}
		return body;
	}

	/**
	 * A null or empty sender gives the null reverse path "MAIL FROM: <>".
	 */
	protected String FROM(String from) {
		return from != null && from.length() > 0 ? "MAIL FROM: <" + from + ">"
				: "MAIL FROM: <>";
	}

	protected String RCPT(String rcpt) {
		return "RCPT TO: <" + rcpt + ">";
	}

	/**
	 * Sends the body(recipients, from, msg) to MX server.
	 * 
	 * @return list of bounced recipients with the reason
	 */
	protected ArrayList sendBody(final String[] recipients, final String from,
			final Message msg) throws java.io.IOException,
			javax.mail.MessagingException {
		if (recipients == null || recipients.length == 0)
			throw new IllegalArgumentException("No recipients");

		// saveChanges() is needed so the generated headers exist before getAllHeaders() is
		// streamed below.
		msg.saveChanges();

		this.request(this.FROM(from));

		ArrayList bounced = new ArrayList();
		boolean ok = false;
		// A rejected RCPT is recorded as {address, reply} and the loop carries on. If every
		// recipient fails, DATA is never sent and the bounce list is returned with the connection
		// still open.
		for (int i = 0; i < recipients.length; i++) {
			try {
				this.request(this.RCPT(recipients[i]));
				ok = true;
			} catch (BadResponseException badResponseEx) {
				bounced.add(new String[] { recipients[i],
						badResponseEx.getMessage() });
			}
		}
		if (!ok)
			return bounced;
		this.request(DATA);
		Enumeration headers = msg.getAllHeaders();
		while (headers.hasMoreElements()) {
			Header header = (Header) headers.nextElement();
			this.write(addEOL(header.getName() + ": " + header.getValue()));
		}
		// The blank line ends the header block.
		this.write(addEOL(""));

		String[] cte = msg.getHeader("Content-Transfer-Encoding");
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		OutputStream enc = MimeUtility.encode(bos, cte == null ? null
				: cte[0].trim());
		msg.getDataHandler().writeTo(enc);
		enc.close();
		BufferedReader rdr = new BufferedReader(new InputStreamReader(
				new ByteArrayInputStream(bos.toByteArray())));
		String line = "";
		while ((line = rdr.readLine()) != null) {
			// A line starting with '.' gets an extra '.' so the server doesn't read ".x" as the
			// end of data; for example ".x" is sent as "..x".
			if (line.length() > 0 && line.charAt(0) == '.')
				this.write(addEOL("." + line));
			else
				this.write(addEOL(line));
		}
		// A lone "." ends DATA, and its reply tells whether the message was accepted.
		this.request(END_OF_DATA);

		return bounced;
	}

	/**
	 * Sends QUIT to MX server.
	 * 
	 * @return response from MX server
	 */
	protected String sendFooter() throws IOException {
		return this.request(QUIT);
	}

	/**
	 * Sends command to MX server.
	 * 
	 * @return response from MX server
	 */
	protected String request(final String cmd) throws IOException {
		if (debug)
			System.out.println("command: " + cmd);
		this.write(addEOL(cmd));
		String response = this.response();
		if (debug)
			System.out.println("reply: " + response);
		return response;
	}

	/**
	 * Only 2xx and 3xx replies count as success; 354 after DATA is a 3xx.
	 */
	protected static boolean isResponseOk(final String response) {
		if (response == null || response.length() == 0)
			return false;
		return (response.charAt(0) == '2' || response.charAt(0) == '3') ? true
				: false;
	}

	/**
	 * Reads response from MX server.
	 * 
	 * @return response from MX server
	 */
	protected String response() throws IOException {
		// Multi-line replies use "NNN-" on every line except the last, which has "NNN " or just
		// the 3-digit code. All lines are joined with CRLF. End of stream before a complete reply
		// is an error.
		StringBuffer body = new StringBuffer();
		String line = null;
		for (;;) {
			line = this.in.readLine();
			if (line == null)
				throw new IOException("Connection closed by Mail Server("
						+ this.hostname + ") in response to " + this.lastRequest);
			if (line.length() < 3) {
				throw new IOException("Bad Response: " + line);
			}
			body.append(addEOL(line));
			if (line.length() == 3)
				break;
			if (line.charAt(3) == '-')
				continue;
			else
				break;
		}

		String response = body.toString();
		if (!isResponseOk(response))

			throw new BadResponseException("Bad response from Mail Server("
					+ this.hostname + ") in response to " + this.lastRequest
					+ ": " + response + ")");

		return response;
	}

	/**
	 * Adds CRLF as end of line.
	 * 
	 * @return string ending with CRLF
	 */
	protected String addEOL(String str) {
		int index = str.lastIndexOf(EOL);
		if (index != -1 && index == str.length() - EOL.length())
			str = str.substring(0, index);
		return str + EOL;
	}

	protected void write(final String str) throws IOException {
		this.write(str.getBytes());
	}

	protected void write(final byte[] buf) throws IOException {
		// Records the raw bytes written so error messages can name the command that got a bad
		// reply. Both conversions use the platform default charset.
		this.lastRequest = new String(buf);
		this.out.write(buf);
	}

	/**
	 * Test method.
	 */
	public static void main(final String args[]) throws Exception {
		String from = "from@somehost.com";
		String[] recipients = { "user@company.example",
				"root@company.example" };
		SmtpClient client = new SmtpClient("dept.example", "mx.dept.example");
		Message message = client.newMessage();
		message.setFrom(new InternetAddress(from));
		InternetAddress[] rcps = { new InternetAddress(
				"Undisclosed-Recipients@company.example") };
		message.setRecipients(Message.RecipientType.TO, rcps);
		message.setSentDate(new Date());
		message.setHeader("X-Mailer", "main tis-sec");
		if (args.length == 0) {
			message.setSubject("main subject - " + new Date());
			message.setText("main -my text");
		} else {
			message.setSubject("main subject w/att - " + new Date());
			MimeBodyPart body = new MimeBodyPart();
			body.setText("main -my text/w att");
			MimeBodyPart attachment = new MimeBodyPart();
			FileDataSource fds = new FileDataSource(args[0]);
			attachment.setDataHandler(new DataHandler(fds));
			attachment.setFileName(fds.getName());
			Multipart mp = new MimeMultipart();
			mp.addBodyPart(body);
			mp.addBodyPart(attachment);
			message.setContent(mp);
		}
		ArrayList list = client.send(recipients, null, message);
		for (int i = 0; i < list.size(); i++) {
			String[] bounced = (String[]) list.get(i);
			System.out.println("Bounced: " + bounced[0] + " due to "
					+ bounced[1]);
		}
		System.out.println("Sent completed");
	}

	/**
	 * Set the system property sessionDebug=true to trace each command and reply.
	 */
	private static final boolean debug = System.getProperty("sessionDebug",
			"false").equalsIgnoreCase("true");

	protected int port;

	protected String domain;

	protected String[] mxServers;

	protected String hostname;

	protected java.net.Socket socket;

	protected BufferedReader in;

	protected OutputStream out;

	protected String lastRequest;

	private Properties properties;

	private Session session;
	@SuppressWarnings("unused")
	private Store store;

	private PasswordAuthentication auth;
}

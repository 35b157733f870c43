package com.telnorix.mail.nntp;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;

/**
 * One connection to a news server (RFC 3977): commands, status lines and dot-terminated blocks.
 */
class NNTPConnection {
	static final int NNTP_PORT = 119;

	private Socket socket;
	private BufferedReader in;
	private OutputStream out;

	/**
	 * Connects and reads the greeting; logs in with AUTHINFO when a user is given.
	 */
	NNTPConnection(String host, int port, String user, String password)
			throws MessagingException {
		try {
			// A port of zero or below falls back to the standard port 119.
			socket = new Socket(host, port > 0 ? port : NNTP_PORT);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
			out = socket.getOutputStream();
		} catch (IOException e) {
			throw new MessagingException("Unable to connect to news server " + host, e);
		}
		// The greeting must be read before any command. A 4xx or 5xx greeting ends construction
		// with an exception.
		check(readLine());
		if (user != null && user.length() > 0) {
			// Sent unchecked so that a refusal can close the socket and raise
			// AuthenticationFailedException.
			String reply = command("AUTHINFO USER " + user, false);
			// 381 asks for the password. Any other reply goes straight to the 2xx test.
			if (reply.startsWith("381")) {
				reply = command("AUTHINFO PASS " + password, false);
			}
			if (!reply.startsWith("2")) {
				close();
				throw new AuthenticationFailedException(reply);
			}
		}
	}

	/**
	 * Sends a command and returns its status line; a 4xx or 5xx reply is an error.
	 */
	synchronized String command(String command) throws MessagingException {
		return command(command, true);
	}

	private String command(String command, boolean checked) throws MessagingException {
		write((command + "\r\n").getBytes());
		String reply = readLine();
		return checked ? check(reply) : reply;
	}

	/**
	 * Reads the lines that follow a status line up to the lone ".", undoing the dot-stuffing.
	 */
	synchronized byte[] readBlock() throws MessagingException {
		ByteArrayOutputStream block = new ByteArrayOutputStream();
		for (;;) {
			String line = readLine();
			if (line.equals(".")) {
				return block.toByteArray();
			}
			// A data line starting with '.' was sent with one extra '.', and only that one is
			// removed.
			if (line.startsWith("..")) {
				line = line.substring(1);
			}
			try {
				block.write((line + "\r\n").getBytes("ISO-8859-1"));
			} catch (IOException e) {
				throw new MessagingException("I/O error", e);
			}
		}
	}

	/**
	 * Writes the lines of data dot-stuffed, ends them with a lone "." and returns the status line
	 * that answers them.
	 */
	synchronized String writeBlock(byte[] data) throws MessagingException {
		ByteArrayOutputStream block = new ByteArrayOutputStream(data.length + 16);
		boolean lineStart = true;
		for (int i = 0; i < data.length; i++) {
			if (lineStart && data[i] == '.') {
				block.write('.');
			}
			// A bare LF becomes CRLF, while an LF already preceded by CR is left as it is.
			if (data[i] == '\n' && (i == 0 || data[i - 1] != '\r')) {
				block.write('\r');
			}
			block.write(data[i]);
			lineStart = data[i] == '\n';
		}
		// Ends the last line, so the closing dot stands on a line of its own.
		if (!lineStart) {
			block.write('\r');
			block.write('\n');
		}
		block.write('.');
		block.write('\r');
		block.write('\n');
		write(block.toByteArray());
		return check(readLine());
	}

	void close() {
		try {
			socket.close();
		} catch (IOException ignore) {
		}
	}

	private String readLine() throws MessagingException {
		try {
			String line = in.readLine();
			if (line == null) {
				throw new MessagingException("News server closed the connection");
			}
			return line;
		} catch (IOException e) {
			throw new MessagingException("I/O error", e);
		}
	}

	private void write(byte[] bytes) throws MessagingException {
		try {
			out.write(bytes);
			out.flush();
		} catch (IOException e) {
			throw new MessagingException("I/O error", e);
		}
	}

	private static String check(String reply) throws MessagingException {
		// Only the first digit is tested, so 1xx, 2xx and 3xx replies all pass.
		if (reply.startsWith("4") || reply.startsWith("5")) {
			throw new MessagingException(reply);
		}
		return reply;
	}
}

package com.telnorix.crypto;

import java.io.IOException;
import java.security.Security;

import javax.security.sasl.SaslException;

/**
 * This class implements the client for the CRAM SHA1 authentication scheme.
 */

public class CramSHA1Client {
	/**
	 * Constructor - just executes the superclass's constructor.
	 */
	public CramSHA1Client() {
	}

	/**
	 * evaluate the auth string creating the hmac
	 */

	public String evaluateChallenge(byte[] challenge, byte[] key)
			throws SaslException {

		// A null challenge is rejected here so callers get a SaslException instead of a failure
		// deep inside the HMAC code.
		if (challenge == null) {
			throw new SaslException("null challenge");
		}

		if (key == null) {
			throw new SaslException("null password");
		}

		// The reply is the HMAC of the challenge keyed by the password, turned to a string by
		// CramSHA1Util.
		try {
			return CramSHA1Util.toString(CramSHA1Util
					.createHMac(key, challenge));
		} catch (IOException e) {
			throw new SaslException("evaluateChallenge()", e);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace(System.out);
			throw new SaslException("evaluateChallenge() failed: " + e);
		}
	}

	/**
	 * return the user and hash password as a response to the challenge
	 */
	public String authReply(byte[] challenge, String user, byte[] password)
			throws SaslException {

		if (user == null) {
			throw new SaslException("null username");
		}

		// The challenge and password null checks happen inside evaluateChallenge, so only the user
		// is checked here.
		String digest = evaluateChallenge(challenge, password);

		try {

			// Reply format is "<user> <digest>" with exactly one space between them.
			return new StringBuffer().append(user).append(" ").append(digest)
					.toString();

		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace(System.out);
			throw new SaslException("authReply() failed: " + e);
		}
	}

	/**
	 * test
	 */

	public static void main(String[] args) throws Exception {

		// The provider must be registered before any HMAC is created.
		Security.addProvider(CramSHA1Util.CRYPTO_PROVIDER);

		CramSHA1Client client = new CramSHA1Client();
		String response = client.authReply(args[0].getBytes(), args[1], args[2]
				.getBytes());

		System.out.println(response);

	}
}

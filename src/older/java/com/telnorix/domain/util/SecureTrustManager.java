/*
 * Decides whether an SSL certificate chain is trusted. If a static handler is set, it alone
 * decides. Otherwise the chain is accepted when any certificate's subject DN is listed in
 * ConfigManager and the whole chain passes PKIX validation against the wrapped X509 trust
 * manager's issuers. If neither holds, the trust-all-server-certificates setting decides, for
 * client checks as well. The check methods turn a false result into a SecurityException.
 */
package com.telnorix.domain.util;

import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class SecureTrustManager implements X509TrustManager {
	private X509TrustManager xMgr = null;
	private static SecureTrustHandler handler = null;

	/**
	 * Keeps the last X509TrustManager in the array. If there is none, xMgr stays null and
	 * isChainTrusted always returns false.
	 */
	public SecureTrustManager(TrustManager[] tm) {
		for (int i = 0; i < tm.length; i++) {
			if (tm[i] instanceof X509TrustManager) {
				xMgr = (X509TrustManager) tm[i];
			}
		}
	}

	public boolean isClientTrusted(X509Certificate[] cert) {
		if (handler != null) {
			boolean ret = handler.isClientTrusted(cert);
			System.out
					.println("SecureTrustManager.isClientTrusted() returning (handler) "
							+ ret);
			return ret;
		}
		// A listed subject DN on any certificate in the chain, not only the first, is enough once
		// the chain validates. An exception on one certificate moves on to the next.
		for (int i = 0; i < cert.length; i++) {
			String subjectDN = null;
			try {
				subjectDN = cert[i].getSubjectDN().getName();
				if (ConfigManager.getInstance().hasCertificate(subjectDN)
						&& isChainTrusted(cert)) {
					System.out
							.println("SecureTrustManager.isClientTrusted() returning TRUE");
					return true;
				}
			} catch (Exception ex) {
				// ignore
			}
		}
		// Client checks fall back on the server setting too.
		boolean ret = ConfigManager.getInstance().isTrustAllServerCertificates();
		System.out
				.println("SecureTrustManager.isClientTrusted() returning " + ret);

		return ret;
	}

	public boolean isServerTrusted(X509Certificate[] cert) {
		if (handler != null) {
			boolean ret = handler.isServerTrusted(cert);
			System.out
					.println("SecureTrustManager.isServerTrusted() returning (handler) "
							+ ret);
			return ret;
		}
		for (int i = 0; i < cert.length; i++) {
			String subjectDN = null;
			try {
				subjectDN = cert[i].getSubjectDN().getName();
				if (ConfigManager.getInstance().hasCertificate(subjectDN)
						&& isChainTrusted(cert)) {
					System.out
							.println("SecureTrustManager.isServerTrusted() returning TRUE");
					return true;
				}
			} catch (Exception ex) {
				// ignore
			}
		}
		boolean ret = ConfigManager.getInstance().isTrustAllServerCertificates();
		System.out
				.println("SecureTrustManager.isServerTrusted() returning " + ret);

		return ret;
	}

	/**
	 * The auth type string is not used.
	 */
	public void checkClientTrusted(X509Certificate[] cert, String str) {
		if (!isClientTrusted(cert)) {
			throw new SecurityException("Untrusted client");
		}
	}

	public void checkServerTrusted(X509Certificate[] cert, String str) {
		if (!isServerTrusted(cert)) {
			throw new SecurityException("Untrusted server");
		}
	}

	/**
	 * Returning an empty array means no acceptable issuers are advertised to the peer.
	 */
	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}

	/**
	 * Uses the wrapped manager's accepted issuers as trust anchors, with revocation checking off,
	 * and validates the chain in the order given. Any exception gives false, including the one
	 * PKIXParameters throws for an empty anchor set.
	 */
	private boolean isChainTrusted(X509Certificate[] cert) {
		if (xMgr == null || cert == null || cert.length == 0) {
			return false;
		}
		try {
			Set<TrustAnchor> anchors = new HashSet<TrustAnchor>();
			X509Certificate[] issuers = xMgr.getAcceptedIssuers();
			for (int j = 0; j < issuers.length; j++) {
				anchors.add(new TrustAnchor(issuers[j], null));
			}
			PKIXParameters params = new PKIXParameters(anchors);
			params.setRevocationEnabled(false);
			CertPath path = CertificateFactory.getInstance("X.509")
					.generateCertPath(Arrays.asList(cert));
			CertPathValidator.getInstance("PKIX").validate(path, params);
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Static, so it applies to every instance. Passing null restores the built-in checks.
	 */
	public static void setSecureTrustHandler(SecureTrustHandler h) {
		handler = h;
	}
}

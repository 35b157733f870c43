/*
 * Decides certificate trust in three steps. A static SecureTrustHandler, when set, answers alone;
 * otherwise the wrapped platform X509TrustManager is asked. If that manager rejects the chain, is
 * absent or the chain is empty, ConfigManager's trust-all-server-certificates setting decides, for
 * client chains as well as server chains. The check methods turn a false answer into
 * SecurityException, and each decision is printed to standard output.
 */
package com.telnorix.domain.util;

import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Trust Manager that validates certificate chains against the configured
 * keystore.
 * 
 */
public class SecureTrustManager implements X509TrustManager {
    /**
     * Static, so one handler set through setSecureTrustHandler governs every instance in the JVM;
     * setting null brings back the normal steps.
     */
    private static SecureTrustHandler handler;
    private X509TrustManager xMgr;

    /**
     * Keeps the last X509TrustManager found in the array; if there is none, only the handler and
     * the config setting decide.
     */
    public SecureTrustManager(TrustManager[] tmm) {
        for (int i = 0; i < tmm.length; i++) {
            if (tmm[i] instanceof X509TrustManager) {
                xMgr = (X509TrustManager) tmm[i];
            }
        }
    }

    /**
     * With no auth type from a handshake, the first certificate's key algorithm, e.g. RSA, is
     * passed instead.
     */
    public boolean isClientTrusted(X509Certificate[] cert) {
        return isClientTrusted(cert, keyAlgorithm(cert));
    }

    private boolean isClientTrusted(X509Certificate[] cert, String authtype) {
        if (handler != null) {
            boolean trusted = handler.isClientTrusted(cert);
            System.out.println("SecureTrustManager.isClientTrusted() "
                    + "returning (handler) " + trusted);
            return trusted;
        }
        if (xMgr != null && cert != null && cert.length > 0) {
            try {
                xMgr.checkClientTrusted(cert, authtype);
                System.out
                        .println("SecureTrustManager.isClientTrusted() "
                                + "returning TRUE");
                return true;
            } catch (Exception ex) {
                // ignore
            }
        }
        // A rejection by the platform manager is not final: its exception is dropped and this
        // setting decides.
        boolean trusted = ConfigManager.getInstance()
                .isTrustAllServerCertificates();
        System.out.println("SecureTrustManager.isClientTrusted() returning "
                + trusted);
        return trusted;
    }

    public boolean isServerTrusted(X509Certificate[] cert) {
        return isServerTrusted(cert, serverAuthType(cert));
    }

    private boolean isServerTrusted(X509Certificate[] cert, String authtype) {
        if (handler != null) {
            boolean trusted = handler.isServerTrusted(cert);
            System.out.println("SecureTrustManager.isServerTrusted() "
                    + "returning (handler) " + trusted);
            return trusted;
        }
        if (xMgr != null && cert != null && cert.length > 0) {
            try {
                xMgr.checkServerTrusted(cert, authtype);
                System.out
                        .println("SecureTrustManager.isServerTrusted() "
                                + "returning TRUE");
                return true;
            } catch (Exception ex) {
                // ignore
            }
        }
        boolean trusted = ConfigManager.getInstance()
                .isTrustAllServerCertificates();
        System.out.println("SecureTrustManager.isServerTrusted() returning "
                + trusted);
        return trusted;
    }

    public void checkClientTrusted(java.security.cert.X509Certificate[] cert,
            String authtype) {
        if (!isClientTrusted(cert, authtype)) {
            // Rejection surfaces as SecurityException, which is unchecked.
            throw new SecurityException("Untrusted client");
        }
    }

    public void checkServerTrusted(java.security.cert.X509Certificate[] cert,
            String authtype) {
        if (!isServerTrusted(cert, authtype)) {
            throw new SecurityException("Untrusted server");
        }
    }

    public java.security.cert.X509Certificate[] getAcceptedIssuers() {
        if (xMgr != null) {
            return xMgr.getAcceptedIssuers();
        }
        // An empty array when no platform manager was found.
        return new java.security.cert.X509Certificate[0];
    }

    private static String keyAlgorithm(X509Certificate[] cert) {
        // Returns UNKNOWN for a null or empty chain; such chains skip the platform check anyway.
        if (cert == null || cert.length == 0) {
            return "UNKNOWN";
        }
        return cert[0].getPublicKey().getAlgorithm();
    }

    /**
     * Maps the key algorithm to an auth-type string for the platform check. DSA becomes DHE_DSS,
     * EC becomes ECDHE_ECDSA, and any other name passes unchanged, so RSA stays RSA.
     */
    private static String serverAuthType(X509Certificate[] cert) {
        String algorithm = keyAlgorithm(cert);
        if ("DSA".equals(algorithm)) {
            return "DHE_DSS";
        }
        if ("EC".equals(algorithm)) {
            return "ECDHE_ECDSA";
        }
        return algorithm;
    }

    public static void setSecureTrustHandler(SecureTrustHandler fn) {
        handler = fn;
    }
}

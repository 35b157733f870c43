package com.telnorix.domain.util;

import java.security.cert.X509Certificate;

/**
 * A callback interface used by SecureTrustManager to determine if certain
 * certificate is trusted
 * 
 */
public interface SecureTrustHandler {
    /**
     * Return true to accept the chain; this answer replaces all other checks.
     */
    boolean isServerTrusted(X509Certificate[] cert);

    boolean isClientTrusted(X509Certificate[] cert);
}

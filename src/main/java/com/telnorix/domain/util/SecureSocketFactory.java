/*
 * Builds an SSLSocketFactory that takes its trust decisions from the keystore held by
 * ConfigManager's KeyStoreManager, routed through SecureTrustManager, and whose sockets enable
 * only TLS protocols. The constructor builds one TLS SSLContext and keeps its factory. Every
 * createSocket overload delegates to that factory, then trims the socket's enabled protocols
 * before returning it. A failure during construction surfaces as IllegalStateException, so a
 * usable instance always has a factory.
 */
package com.telnorix.domain.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * SocketFactory based on SSL. It uses the configured keystore to decide which
 * certificates are trusted.
 */
public class SecureSocketFactory extends SSLSocketFactory {
    private SSLSocketFactory factory;

    public SecureSocketFactory() {
        try {
            System.out.println("SecureSocketFactory initializing...");
            System.out.flush();
            SSLContext ctx = SSLContext.getInstance("TLS");

            KeyStore keyStore = ConfigManager.getInstance()
                    .getKeyStoreManager().getKeyStore();

            // The key managers get no keystore, so the configured keystore serves only the trust
            // side below.
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init((KeyStore) null, null);
            KeyManager[] keyManagers = kmf.getKeyManagers();

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            TrustManager[] trustManagers = tmf.getTrustManagers();
            // The platform trust managers built from the keystore are wrapped in one
            // SecureTrustManager, which adds the handler and trust-all fallbacks around them.
            TrustManager[] myTrustManagers = new TrustManager[] { new SecureTrustManager(
                    trustManagers) };

            SecureRandom secureRandom = new SecureRandom();
            ctx.init(keyManagers, myTrustManagers, secureRandom);
            factory = ctx.getSocketFactory();
            System.out.println("SecureSocketFactory initialized");
            System.out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building the context, including loading the keystore, is rethrown
            // with its cause attached.
            throw new IllegalStateException("SecureSocketFactory initialization failed", e);
        }
    }

    /**
     * Returns a new factory on every call, so each call rebuilds the SSL context and reads the
     * keystore again.
     */
    public static SocketFactory getDefault() {
        System.out.println("SecureSocketFactory.getDefault()");
        System.out.flush();
        return new com.telnorix.domain.util.SecureSocketFactory();
    }

    /**
     * Layers TLS over the already connected socket s; with autoClose set, closing the returned
     * socket also closes s.
     */
    public Socket createSocket(Socket s, String host, int port, boolean autoClose)
            throws IOException {
        System.out.println("SecureSocketFactory.createSocket()");
        SSLSocket socket = (SSLSocket) factory.createSocket(s, host, port,
                autoClose);
        // The same protocol filter is applied in every overload, so each socket leaves here with
        // only TLS protocols enabled.
        String[] protocols = tlsProtocols(socket);
        socket.setEnabledProtocols(protocols);
        return socket;
    }

    public Socket createSocket(InetAddress a, int p, InetAddress b, int c)
            throws IOException {
        System.out.println("SecureSocketFactory.createSocket()");
        SSLSocket socket = (SSLSocket) factory.createSocket(a, p, b, c);
        String[] protocols = tlsProtocols(socket);
        socket.setEnabledProtocols(protocols);
        return socket;
    }

    public Socket createSocket(InetAddress host, int port) throws IOException {
        System.out.println("SecureSocketFactory.createSocket()");
        SSLSocket socket = (SSLSocket) factory.createSocket(host, port);
        String[] protocols = tlsProtocols(socket);
        socket.setEnabledProtocols(protocols);

        return socket;
    }

    public Socket createSocket(String host, int port, InetAddress localHost,
            int localPort) throws IOException {
        System.out.println("SecureSocketFactory.createSocket()");
        SSLSocket socket = (SSLSocket) factory.createSocket(host, port,
                localHost, localPort);
        String[] protocols = tlsProtocols(socket);
        socket.setEnabledProtocols(protocols);
        return socket;
    }

    public Socket createSocket(String host, int port) throws IOException {
        System.out.println("SecureSocketFactory.createSocket()");
        SSLSocket socket = (SSLSocket) factory.createSocket(host, port);
        String[] protocols = tlsProtocols(socket);
        
        socket.setEnabledProtocols(protocols);
        
        return socket;
    }

    /**
     * Cipher suites are not filtered; both lists come straight from the wrapped factory.
     */
    public String[] getDefaultCipherSuites() {
        System.out.println("SecureSocketFactory.getDefaultCipherSuites()");
        return factory.getDefaultCipherSuites();
    }

    public String[] getSupportedCipherSuites() {
        System.out.println("SecureSocketFactory.getSupportedCipherSuites()");
        return factory.getSupportedCipherSuites();
    }

    /**
     * Keeps the enabled protocols whose names start with TLS, in their original order. For
     * example, {SSLv3, TLSv1.2, TLSv1.3} becomes {TLSv1.2, TLSv1.3}, and SSLv2Hello is dropped as
     * well. The result can only narrow what the socket already enabled.
     */
    private static String[] tlsProtocols(SSLSocket socket) {
        String[] enabled = socket.getEnabledProtocols();
        java.util.List protocols = new java.util.ArrayList();
        for (int i = 0; i < enabled.length; i++) {
            if (enabled[i].startsWith("TLS")) {
                protocols.add(enabled[i]);
            }
        }
        return (String[]) protocols.toArray(new String[protocols.size()]);
    }
}

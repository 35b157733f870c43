/*
 * Starts a local HttpServer per test with one canned reply, optionally gzip-compressed. The server
 * records the URI of the request it receives, so each test checks both what DomainHelper parsed
 * and what it sent. serve points the proxy properties at the server, and stopServer removes them.
 */
package com.telnorix.domain.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.telnorix.util.holder.IntegerHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Test;

/**
 * Feeds saved search-engine replies to DomainHelper. The JVM's http.proxyHost and http.proxyPort
 * settings send every request to a server on 127.0.0.1 that answers with the saved reply.
 */
public class DomainHelperTest {
    /** A Google result page for a link: query, in the markup DomainHelper parses. */
    private static final String GOOGLE_PAGE = "<html><body>Results <b>1</b> - <b>3</b>"
            + " of about <b>1,230</b> linking to <b>example.com</b>.\n"
            + "<p class=g><a href=http://www.a.org/x.html>A</a>\n"
            + "<p class=g><a href=http://b.net/>B</a><p class=g><a href=http://www.a.org/y.html>C</a>\n"
            + "</body></html>\n";

    /**
     * Created by serve; it stays null in tests that never call it, such as the GoDaddy one, hence
     * the null check in stopServer.
     */
    private HttpServer server;
    /**
     * Written on the server's handler thread and read by the test after the DomainHelper call has
     * returned.
     */
    private String requested;

    private void serve(final String reply, final boolean gzip) throws IOException {
        // Port 0 lets the system pick a free port, which is read back through getAddress for
        // http.proxyPort.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                requested = exchange.getRequestURI().toString();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // close must come before size: it finishes the gzip stream and writes the trailer,
                // so the length is known only then.
                OutputStream out = gzip ? new GZIPOutputStream(bytes) : bytes;
                out.write(reply.getBytes("UTF-8"));
                out.close();
                // The length sent is that of the bytes actually written, compressed or not.
                exchange.sendResponseHeaders(200, bytes.size());
                exchange.getResponseBody().write(bytes.toByteArray());
                exchange.close();
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopServer() {
        // Cleared so that requests in later tests do not go to a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (server != null) {
            // A delay of 0 stops the server without waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void googleLinksReadsTotalAndLinkingPages() throws Exception {
        serve(GOOGLE_PAGE, true);
        IntegerHolder found = new IntegerHolder();
        String[] links = DomainHelper.googleLinks("www.example.com", 10, found, null);
        // The total comes from "about 1,230" in the page, read as 1230 without the comma.
        assertEquals(1230, found.getValue());
        // All three result links in page order, the a.org host appearing twice.
        assertArrayEquals(new String[] { "http://www.a.org/x.html", "http://b.net/",
                "http://www.a.org/y.html" }, links);
        assertTrue(requested, requested.indexOf("q=link%3Aexample.com") != -1);
    }

    @Test
    public void linktoGoogleKeepsEachLinkingHostOnce() throws Exception {
        serve(GOOGLE_PAGE, true);
        assertArrayEquals(new String[] { "www.a.org", "b.net" },
                DomainHelper.linktoGoogle("example.com", 10, null, null));
    }

    @Test
    public void pageRankReadsRankLineAndSendsChecksum() throws Exception {
        serve("Rank_1:1:7\n", false);
        // The rank is the last field of "Rank_1:1:7", which is 7.
        assertEquals(7, DomainHelper.pageRank("http://www.example.com/", "8a1b2c3", null));
        // The checksum is passed through unchanged as the ch parameter.
        assertTrue(requested, requested.indexOf("&ch=8a1b2c3") != -1);
    }

    /** Resources > Registration > GoDaddy asks for the name with domainToCheck=. */
    @Test
    public void godaddyUrlAsksForTheName() {
        // The name goes without its .com: acmewidgets.com is sent as acmewidgets.
        assertTrue(DomainHelper.godaddy("acmewidgets.com").contains(
                "&domainToCheck=acmewidgets&"));
    }
}

/*
 * Runs a local HTTP server that answers POST /order with 303 and a Location of /result, and
 * answers every other request with its own method and path. It then submits one UrlSubmission
 * twice. Each response's first line must be "GET /result", and the recorded requests must show
 * that each submit posted the form and then fetched the result. Redirect following is switched off
 * for the whole JVM during the test and switched back on in finally, where the server is also
 * stopped.
 */
package com.telnorix.web;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class UrlSubmissionTest {
    /**
     * A form POST answered with 303 fetches the result page with a GET, and the next submit posts
     * the form again.
     */
    @Test
    public void postAnsweredWithSeeOtherFetchesTheResultWithAGet() throws Exception {
        // The server's handler thread adds to this list, and the test reads it after both submits
        // have returned.
        final List<String> requests = new ArrayList<String>();
        // Port 0 lets the system pick a free port, which getAddress().getPort() reads back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", (HttpExchange exchange) -> {
            String request = exchange.getRequestMethod() + " " + exchange.getRequestURI();
            requests.add(request);
            boolean form = request.equals("POST /order");
            if (form) {
                exchange.getResponseHeaders().add("Location", "/result");
            }
            // For anything but the form post, the body is the request line itself, so the client's
            // first line tells which request was served.
            byte[] body = (form ? "see result" : request).getBytes();
            exchange.sendResponseHeaders(form ? 303 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        HttpURLConnection.setFollowRedirects(false); // as after the program's first request
        try {
            UrlSubmission submission = new UrlSubmission(new URL("http://127.0.0.1:"
                    + server.getAddress().getPort() + "/order"));
            submission.addParam("item", "widget");
            for (int i = 0; i < 2; i++) {
                assertEquals("GET /result", new BufferedReader(new InputStreamReader(
                        submission.submit())).readLine());
                // The URL is rebuilt from whatever URL the submission now holds, which keeps the
                // host and port, so the second submit posts to /order again.
                submission.setUrl(new URL(submission.getUrl(), "/order"));
            }
            assertEquals("[POST /order, GET /result, POST /order, GET /result]",
                    requests.toString());
        } finally {
            // setFollowRedirects is static, so the default of true is restored for the rest of the
            // JVM.
            HttpURLConnection.setFollowRedirects(true);
            server.stop(0);
        }
    }
}

/*
 * Stand-in for the web sites that PlexDomain reads: one HTTP server on 127.0.0.1:80 that picks
 * the site by the Host header (or by an absolute request URI, when the program's HTTP proxy
 * setting points here) and computes each page from the data files in stubs/web/data/, read afresh
 * at each request. Only the pages the program asks for, in the layout its parser for each reads.
 *
 *   java -Djdk.net.hosts.file=target/stubs/hosts stubs/web/WebServer.java [port]
 *
 * stubs/start runs it; `-Dweb.data=<folder>` names another data folder.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public class WebServer {
    static final Path DATA = Path.of(System.getProperty("web.data", "stubs/web/data"));

    /** One request: the site, the path, and the parameters of its query and of a form body. */
    static class Request {
        final String method;
        final String host;
        final String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, List<String>> headers;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            headers = exchange.getRequestHeaders();
            URI uri = exchange.getRequestURI();
            String site = uri.getHost();
            if (site == null) {
                site = exchange.getRequestHeaders().getFirst("Host");
            }
            site = site == null ? "" : site.toLowerCase(Locale.ROOT);
            host = site.replaceFirst(":\\d+$", "");
            path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
            parse(uri.getRawQuery());
            if ("POST".equals(method)) {
                try (InputStream in = exchange.getRequestBody()) {
                    parse(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
                }
            }
        }

        private void parse(String query) {
            if (query == null) {
                return;
            }
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(decode(name), decode(value));
            }
        }

        /** The parameter's value, or "" when the request has none. */
        String param(String name) {
            return params.getOrDefault(name, "");
        }

        /** The parameter's value as a number, or the default when absent or not a number. */
        int number(String name, int otherwise) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }

        public String toString() {
            return method + " http://" + host + path + " " + params;
        }
    }

    static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.ISO_8859_1);
    }

    /** The lines of a data file, without blank lines and # comments; read at each call. */
    static List<String> lines(String file) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(DATA.resolve(file), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                lines.add(line);
            }
        }
        return lines;
    }

    /** The rows of a data file, each line split on '|' into trimmed fields. */
    static List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : lines(file)) {
            String[] fields = line.split("\\|", -1);
            for (int i = 0; i < fields.length; i++) {
                fields[i] = fields[i].trim();
            }
            rows.add(fields);
        }
        return rows;
    }

    static String html(String title, String body) {
        return "<html><head><title>" + title + "</title></head>\n<body>\n" + body
                + "\n</body></html>\n";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.createContext("/", WebServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("web stand-in on 127.0.0.1:" + port + ", data in " + DATA);
    }

    static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String page;
        try {
            Request request = new Request(exchange);
            page = Part1.answer(request);
            if (page == null) {
                page = Part2.answer(request);
            }
            if (page == null) {
                status = 404;
                page = html("Not Found", "<h1>Not Found</h1>");
            }
            System.out.println(status + " " + request);
        } catch (Exception e) {
            e.printStackTrace(System.out);
            status = 500;
            page = html("Error", "<h1>" + e + "</h1>");
        }
        byte[] body = page.getBytes(StandardCharsets.ISO_8859_1);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=ISO-8859-1");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ============================================================================================
    // Part 1: deleted-domain lists and searches, statistics, directory crawl pages, name
    // suggestions, ARIN's and NIPRNET's whois forms, NSWhoisClient's page, plain pages for the
    // test names' web sites, and the upgrade files.
    // ============================================================================================

    static class Part1 {
        /** The page for the request, or null when the site is not one of this part's. */
        static String answer(Request request) throws IOException {
            switch (request.host) {
            default:
                return null;
            }
        }
    }

    // ============================================================================================
    // Part 2: the search engines (link popularity, rank, back links, sub-domains, similar sites),
    // PageRank, keyword suggestions, top searches, people search and translation.
    // ============================================================================================

    static class Part2 {
        /** The page for the request, or null when the site is not one of this part's. */
        static String answer(Request request) throws IOException {
            switch (request.host) {
            default:
                return null;
            }
        }
    }
}
